package com.belritra.datacapture.barcode

/** States of the scan view and its button. */
enum class ViewState {
    INITIAL,
    IDLE,
    STARTING,
    ACTIVE_COLLAPSED,
    ACTIVE_EXPANDED,
    STOPPING,
    RESTARTING,
    INACTIVE,
    ERROR,
}
