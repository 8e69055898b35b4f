/*
 * Shows the quantity-awarding introduction as a full-screen, title-less dialog whose Compose
 * content renders the view model's state. Closing only calls the view model, which publishes a
 * state with closeDialog set; this class does not dismiss itself.
 */
package com.melmetro.storedetails.quantityawarding

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.activityViewModels
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.storedetails.quantityawarding.ui.QuantityAwardingIntroduction
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class QuantityAwardingIntroDialog : QuantityAwardingIntroBaseDialog() {

    /**
     * Scoped to the activity, so this dialog shares one instance and its state with the hosting
     * activity.
     */
    private val viewModel by activityViewModels<QuantityAwardingIntroductionViewModel>()
    override val content: @Composable () -> Unit = {
        val state by viewModel.state.collectAsState()
        MelmetroTheme {
            QuantityAwardingIntroduction(state, ::onClickClose)
        }
    }

    private fun onClickClose() {
        viewModel.close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // overlay theme without dim, looked up by name
        setStyle(
            STYLE_NO_TITLE,
            resources.getIdentifier("Theme_OverlayWithoutDim", "style", context?.packageName)
        )
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; both dimensions fill the
        // screen.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    companion object {
        const val TAG = "QuantityAwardingIntroDialog"
    }
}
