/*
 * Backs a carousel of five fixed pages: it builds their image and text models from resources,
 * keeps the shown position in currentIndex, and can move that position forward on a timer.
 * startAutoAdvance posts autoAdvanceRunnable on handler, the runnable bumps the index and posts
 * itself again, and stopAutoAdvance removes it, so those two calls bracket the rotation.
 * requestScroll and requestReset call clearValue on the single-event holders exposed as
 * scrollEvents and resetEvents.
 */
package com.melmetro.app.launch

import android.app.Application
import android.content.Context
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.R

class CarouselViewModel(application: Application): AndroidViewModel(application) {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view model, so
     * the runnable, and with it the LiveData write in advanceIndex, runs on that thread.
     */
    val handler = Handler()
    private var context: Context = application.applicationContext
    private val mutableScrollEvents = SingleLiveEvent<Unit>()
    val scrollEvents: LiveData<Unit> = mutableScrollEvents
    private val mutableResetEvents = SingleLiveEvent<Unit>()
    val resetEvents: LiveData<Unit> = mutableResetEvents

    val currentIndex: MutableLiveData<Int> = MutableLiveData<Int>(0)
    var pageModels: List<PageDataModel>

    /**
     * Each run advances once and then posts itself again, so after one post it repeats every 4000
     * ms until its callbacks are removed.
     */
    val autoAdvanceRunnable = object : Runnable {
        override fun run() {
            advanceIndex()
            // Reschedule the runnable after the specified interval
            handler.postDelayed(this, ROTATE_INTERVAL_MS)
        }
    }

    init {
        // Only the second page carries a subtitle; the other four pass an empty description.
        pageModels = listOf(
            PageDataModel(
                R.drawable.ic_moburst_letsgo_item_background_one,
                R.drawable.ic_moburst_letsgo_item_foreground_one,
                context.getString(R.string.moburst_letsgo_item_title_one),
                ""
            ),
            PageDataModel(
                R.drawable.ic_moburst_letsgo_item_background_two,
                R.drawable.ic_moburst_letsgo_item_foreground_two,
                context.getString(R.string.moburst_letsgo_item_title_two),
                context.getString(R.string.moburst_letsgo_item_subtitle_two)
            ),
            PageDataModel(
                R.drawable.ic_moburst_letsgo_item_background_three,
                R.drawable.ic_moburst_letsgo_item_foreground_three,
                context.getString(R.string.moburst_letsgo_item_title_three),
                ""
            ),
            PageDataModel(
                R.drawable.ic_moburst_letsgo_item_background_four,
                R.drawable.ic_moburst_letsgo_item_foreground_four,
                context.getString(R.string.moburst_letsgo_item_title_four),
                ""
            ),
            PageDataModel(
                R.drawable.ic_moburst_letsgo_item_background_five,
                R.drawable.ic_moburst_letsgo_item_foreground_five,
                context.getString(R.string.moburst_letsgo_item_title_five),
                ""
            ),
        )
    }

    fun requestScroll() {
        mutableScrollEvents.clearValue()
    }

    /**
     * Counts up to COUNTER_LIMIT - 1 and then wraps: 5 becomes 6, 49999 becomes 0, and a null
     * value is read as 0 and becomes 1. The bound is COUNTER_LIMIT, not the number of pages.
     */
    fun advanceIndex() {
        currentIndex.value =
            if (currentIndex.value == COUNTER_LIMIT - 1) 0
            else (currentIndex.value ?: 0) + 1
    }

    fun requestReset() {
        mutableResetEvents.clearValue()
    }

    /**
     * The first advance comes a full interval after this call, not at once.
     */
    fun startAutoAdvance() {
        handler.removeCallbacks(autoAdvanceRunnable) // To avoid multiple callbacks
        handler.postDelayed(autoAdvanceRunnable, ROTATE_INTERVAL_MS)
    }

    fun stopAutoAdvance() {
        handler.removeCallbacks(autoAdvanceRunnable)
    }

    data class PageDataModel(
        private val imgBackground: Int,
        private val imgForeground: Int,
        private val title: String,
        private val description: String
    ) {
        fun getImgBackgroundResId(): Int {
            return imgBackground
        }

        fun getImgForegroundResId(): Int {
            return imgForeground
        }

        fun getTitleText(): String {
            return title
        }
        fun getDescriptionText(): String {
            return description
        }
    }

    companion object {
        const val ROTATE_INTERVAL_MS = 4000L
        const val COUNTER_LIMIT = 50_000
    }
}
