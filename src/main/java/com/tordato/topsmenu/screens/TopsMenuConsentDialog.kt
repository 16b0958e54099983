package com.tordato.topsmenu.screens

/**
 * The TopsMenu consent dialog; only its listener type is used in this build.
 */
class TopsMenuConsentDialog {

    /**
     * Has no abstract members: a host implements only the callbacks it needs.
     */
    interface Listener
}
