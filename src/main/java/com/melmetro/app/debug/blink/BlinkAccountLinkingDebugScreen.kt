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
                onCopyUuid = {
                    this@BlinkAccountLinkingDebugScreen.copyText(it ?: "", "Order UUID")
                }
            )
        }
    }

    override fun onResume() {
        // The base onResume runs before the extra calls, which refresh the header and set the title.
        super.onResume()
        refreshScreen()
        setAppScreenTitle("Blink Account Linking Debug")
    }
}
