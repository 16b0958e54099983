package com.tordato.countryradios.screens.common

/**
 * Changes that make every list redraw its items.
 */
sealed class UiGenericEvent {
    object UserSelectableChanged : UiGenericEvent()
    object ListPresentationTypeChanged : UiGenericEvent()
}
