package com.melmetro.storedetails.quantityawarding

import android.os.Handler
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.quantityAwardingIntroDoneFlow
import com.melmetro.datastore.stores.setQuantityAwardingIntroDone
import com.melmetro.storedetails.quantityawarding.ui.IntroDialogState
import dagger.hilt.android.lifecycle.HiltViewModel
import app.model.kickrate.ViewCoordinate
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.lookbook.model.ViewPositionInfo

@HiltViewModel
class QuantityAwardingIntroductionViewModel @Inject constructor(
    val dataStore: MelmetroDataStore
) : ViewModel() {

    private val _state = MutableStateFlow(
        IntroDialogState()
    )
    val state: StateFlow<IntroDialogState>
        get() = _state
    private var closed: Boolean = false
    private val list = ArrayList<ViewPositionInfo>()
    var scrolled: Boolean = false
    private val handler = Handler()
    private val _introductionState = MutableStateFlow(QuantityAwardingIntroductionState.StateIdle)

    fun introductionState(): Flow<QuantityAwardingIntroductionState> = _introductionState

    fun isIntroShown(): Boolean = getIntroDone()

    /** The screen first scrolls to the intro tiles; startIntroAnimation follows once they show. */
    fun enqueueIntroduction() {
        _introductionState.value = QuantityAwardingIntroductionState.StateEnqueuedToAnimate
    }

    /** Marks the intro done, builds the highlight from the tiles' positions and shows the dialog. */
    fun startIntroAnimation() {
        scrollDone()
        _introductionState.value = QuantityAwardingIntroductionState.StateEnqueuedToShow
    }

    private fun ViewPositionInfo.computeRect(): ViewCoordinate {
        // small views count with twice their height
        val height = if (height < 30) height * 2 else height
        // Example: y=500, height=20 gives height 40 and top 460.
        val top = y - height
        // Midpoint of the view's horizontal span, shifted left by 100; x=100, width=60 gives 30.
        val x = (x + (x + width)) / 2 - 100
        // Midpoint between y and top, shifted up by 100; y=500, top=460 gives 380.
        val y = (y + top) / 2 - 100
        return ViewCoordinate(x, y)
    }

    fun getIntroDone(): Boolean {
        // Blocks the calling thread until the store emits once; a null value counts as not done.
        return runBlocking {
            dataStore.quantityAwardingIntroDoneFlow.first() ?: false
        }
    }

    fun close() {
        // After this, addInfo ignores new positions.
        closed = true
        _state.value = IntroDialogState(
            closeDialog = true,
        )
    }

    fun markScrolled() {
        if (!scrolled) {
            scrolled = true
        }
    }

    fun addInfo(info: ViewPositionInfo) {
        if (closed) return
        list += info
    }

    /**
     * Marks the intro done at once, but builds the highlight only after 200 ms so late positions
     * can still arrive.
     */
    fun scrollDone() {
        viewModelScope.launch {
            dataStore.setQuantityAwardingIntroDone()
        }
        handler.postDelayed({
            // Needs two positions; the last two recorded are used, in order of arrival.
            if (list.size < 2) return@postDelayed
            val first = list[list.size - 2].computeRect()
            val second = list[list.size - 1].computeRect()
            _state.value = IntroDialogState(
                showCircleView = true,
                coordinates = arrayListOf(
                    first, second
                )
            )
        }, 200)
    }
}

/**
 * Steps of the quantity-awarding introduction on the store details screen: the screen scrolls to
 * the intro tiles when the introduction is enqueued to animate, then shows the intro dialog over
 * them.
 */
enum class QuantityAwardingIntroductionState {
    StateIdle,
    StateEnqueuedToAnimate,
    StateEnqueuedToShow
}
