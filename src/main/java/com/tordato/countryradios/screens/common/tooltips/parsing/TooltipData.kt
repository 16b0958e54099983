package com.tordato.countryradios.screens.common.tooltips.parsing

sealed class TooltipData {

    /**
     * Highlights a tab of the home screen, named by its key (e.g. "FAVORITES").
     */
    data class HighlightHomeTab(val key: String) : TooltipData() {
        companion object {
            fun tabKey(key: String) = HighlightHomeTab(key)
        }
    }
}
