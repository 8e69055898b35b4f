/*
 * Hosts the receipts Compose UI inside the app theme and closes the activity when that UI asks to
 * finish.
 */
package com.melmetro.receipts

import android.os.Bundle
import androidx.activity.compose.setContent
import com.melmetro.compose.theme.NewMelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The annotation generates the Hilt_ReceiptsActivity base class that this activity extends for
 * injection.
 */
@AndroidEntryPoint
class ReceiptsActivity: Hilt_ReceiptsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            NewMelmetroTheme {
                // Passing finish() lets the composable tree close the activity without holding a
                // reference to it.
                ReceiptsScreen(
                    onFinishReceiptsActivity = {
                        finish()
                    },
                )
            }
        }
    }
}
