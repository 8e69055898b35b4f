package com.melmetro.app.debug.blink

import androidx.compose.runtime.Composable
import com.melmetro.app.invite.copyText
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class BlinkAccountLinkingDebugScreen : BlinkAccountLinkingDebugBase() {
    override val content: @Composable () -> Unit = {
        MelmetroTheme {
            // A null value is copied as an empty string, under the label "Order UUID".
            BlinkAccountLinkingDebugView(
                onCopy = {
                    this@BlinkAccountLinkingDebugScreen.copyText(it ?: "", "Order UUID")
                }
            )
        }
    }

    override fun x1() {
        // The base x1 runs before the extra calls; i0 is skipped when Q0() returns null.
        super.x1()
        Q0()?.i0()
        L1("Blink Account Linking Debug")
    }
}
