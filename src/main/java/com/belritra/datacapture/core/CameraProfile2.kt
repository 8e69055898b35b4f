package com.belritra.datacapture.core

/** The focus configuration of a camera profile. */
data class CameraProfile2(
    val useOtsInsteadOfNativeFocus: Boolean = false,
    val focusBias: Float = 0f,
    val preferSmoothAutoFocus: Boolean = false,
    val useMacroFocus: Boolean = false,
) {
    companion object {
        /**
         * A copy of [base] with the given values; a set bit of [keep] keeps the base's value
         * instead (bit 0: [useOtsInsteadOfNativeFocus], 3: [focusBias], 4: [preferSmoothAutoFocus],
         * 5: [useMacroFocus]).
         */
        @JvmStatic
        fun copy(
            base: CameraProfile2,
            useOtsInsteadOfNativeFocus: Boolean,
            focusBias: Float,
            preferSmoothAutoFocus: Boolean,
            useMacroFocus: Boolean,
            keep: Int,
        ): CameraProfile2 = CameraProfile2(
            if (keep and 1 != 0) base.useOtsInsteadOfNativeFocus else useOtsInsteadOfNativeFocus,
            if (keep and 8 != 0) base.focusBias else focusBias,
            if (keep and 16 != 0) base.preferSmoothAutoFocus else preferSmoothAutoFocus,
            if (keep and 32 != 0) base.useMacroFocus else useMacroFocus,
        )
    }
}
