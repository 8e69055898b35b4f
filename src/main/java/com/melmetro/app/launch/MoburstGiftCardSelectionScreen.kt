/*
 * Shows the first-use gift card choice and moves the flow on once a card is picked; it also
 * defines awaitEnd, a suspending wait on an Animator. init must run before createScreen, because
 * createScreen reads the first-use controller and preferences that init stored. createScreen
 * builds one card row per gift card detail in the experiment data and wires each click to the view
 * model. It also observes selectedRewardId, so a non-null id saves the selection flag and advances
 * the flow.
 */
package com.melmetro.app.launch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.databinding.MoburstGiftCardItemBinding
import app.databinding.MoburstGiftCardSelectionBinding
import com.melmetro.app.R
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the animator ends; resumes only if it was not cancelled.
suspend fun Animator.awaitEnd() = suspendCancellableCoroutine<Unit> { continuation ->
    continuation.invokeOnCancellation { cancel() }
    // Only registers a listener; the caller still has to start the animator.
    addListener(object : AnimatorListenerAdapter() {
        // Android calls onAnimationEnd after onAnimationCancel as well, so this flag tells a
        // finished run apart from a cancelled one.
        private var endNormally = true

        override fun onAnimationCancel(animation: Animator) {
            endNormally = false
        }

        override fun onAnimationEnd(animation: Animator) {
            // Removed on the first end, so this continuation is handled at most once even if the
            // animator runs again.
            animation.removeListener(this)
            // Skipped when the coroutine was cancelled first; that path's cancel() on the animator
            // also leads here.
            if (continuation.isActive) {
                if (endNormally) {
                    continuation.resume(Unit, onCancellation = {})
                } else {
                    continuation.cancel()
                }
            }
        }
    })
}

/**
 * Reward step of first use: the gift cards the first-use configuration offers; picking one makes it
 * the user's reward goal and the flow moves on.
 */
class MoburstGiftCardSelectionScreen : AppScreen() {
    private lateinit var binding: MoburstGiftCardSelectionBinding
    private lateinit var viewModel: GiftCardPickerViewModel
    private var firstUseController: FirstUseControllerV2? = null
    private var appPrefs: AppPreferences? = null

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
        appPrefs = screenGlobals.appPrefs
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this).get(GiftCardPickerViewModel::class.java)
        binding = MoburstGiftCardSelectionBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        firstUseController?.let {
            binding.progress.setScreenProgress(it.getScreenNumber(MoburstGiftCardSelectionScreen::class.java), it.getScreenCount())
        }

        val cards = LinearLayout(inflater.context)
        cards.orientation = LinearLayout.VERTICAL
        // below the title and subtitle, down to the bottom, scrolling
        val scroll = NestedScrollView(inflater.context)
        scroll.addView(cards)
        // A height of 0, with the top tied to the subtitle and the bottom to the parent, makes the
        // scroll view fill exactly the space between them.
        binding.sceneRoot.addView(scroll, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            .apply { topToBottom = R.id.subtitle_text; bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID })
        // With no controller or no details, the list stays empty and no card can be picked.
        val details = firstUseController?.experimentData?.firstUseGiftCardPickerDetails ?: emptyList()
        for (detail in details) {
            val item = MoburstGiftCardItemBinding.inflate(inflater, cards, false)
            item.setGiftCardDetail(detail)
            item.setLaunchHandler(viewModel)
            item.root.findViewById<TextView>(R.id.gift_card_name).text = detail.displayName
            item.giftCardView.setOnClickListener { viewModel.onRewardSelected(detail) }
            cards.addView(item.root)
        }

        viewModel.selectedRewardId.observe(viewLifecycleOwner) { rewardId ->
            if (rewardId != null) {
                appPrefs?.setMoburstGiftCardSelected()
                firstUseController?.gotoNextScreen()
            }
        }
        return binding.root
    }

    override fun onBackPressed(): AppScreen.BackPressedState {
        // A back press never leaves this step.
        return AppScreen.BackPressedState.DONT_GO_BACK
    }
}
