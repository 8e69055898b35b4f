/*
 * Drives a paged lesson: currentPage holds the shown index, and LiveData derived from it expose
 * whether it is the last page, the next-button label and a spotlight position taken from the
 * lesson list. Back, next and swipe handlers move the page through goToPreviousPage and
 * goToNextPage. A permanent observer on currentPage logs forward or backward page changes unless a
 * handler set isNavigating just before, and it clears that flag after every emission. Advancing
 * past the last page, or calling completeLesson, marks the lesson in progress as complete in
 * preferences, logs an event and sets lessonCompleted.
 */
package com.melmetro.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.SKApp
import com.melmetro.app.ftue.FtueStateManager
import com.melmetro.app.ftue.createPages
import com.melmetro.app.logging.ScreenLogger

class FTUELessonViewModel(
    application: Application,
    val eventLogger: ScreenLogger
) : AndroidViewModel(application) {

    private val progressStore: AppPreferences = (application as SKApp).appPrefs
    private val ftueStateManager: FtueStateManager = (application as SKApp).screenGlobals.ftueStateManager
    val lessons = createPages(application, ftueStateManager)

    private val _lessonCompleted = MutableLiveData(false)
    val lessonCompleted: LiveData<Boolean> = _lessonCompleted

    /**
     * The last index the observer accepted, compared with each new value to tell a forward move
     * from a backward one.
     */
    private var committedPage = 0
    /**
     * Set by a handler just before it changes the page, so the observer skips its own direction
     * log for that change.
     */
    private var isNavigating = false

    val currentPage = MutableLiveData(0)

    private val pageChangeObserver = Observer<Int> { page ->
        when {
            committedPage < page -> {
                if (!isNavigating) logEvent(415, 112)
                committedPage = page
            }
            committedPage > page -> {
                if (!isNavigating) logEvent(415, 113)
                committedPage = page
            }
        }
        isNavigating = false
    }

    init {
        // observeForever has no lifecycle owner, so it delivers the initial 0 at once, which logs
        // nothing because committedPage is also 0; onCleared must remove it.
        currentPage.observeForever(pageChangeObserver)
    }

    data class Position(val x: Float, val y: Float)

    val isLastPage: LiveData<Boolean> = currentPage.map { it == lessons.size - 1 }

    val nextButtonText: LiveData<String> = isLastPage.map { isLast ->
        if (isLast) application.getString(R.string.common_button_done)
        else application.getString(R.string.common_button_next)
    }

    /**
     * Built on first access and then reused, so every caller of spotLightPosition observes the
     * same mapped LiveData.
     */
    private val spotLightPositionLazy = lazy {
        currentPage.map { index ->
            Position(
                x = lessons[index].positionX,
                y = lessons[index].positionY
            )
        }
    }

    val spotLightPosition: LiveData<Position> get() = spotLightPositionLazy.value

    /** Log Component APIs **/
    fun logEvent(eventElement: Int, eventAction: Int) {
        val eventData = EventData(eventElement, eventAction).apply {
            // Panel type 8 while the kicks lesson is in progress, 9 otherwise
            lessonPanelType = if (ftueStateManager.isKicksLessonInProgress()) 8
            else 9
        }
        eventLogger.logRecord(eventData)
    }

    /** Paging Controls **/
    fun goToPreviousPage() {
        val current = currentPage.value ?: return
        if (current > 0) currentPage.value = current - 1
    }

    fun goToNextPage(): Unit? {
        val current = currentPage.value ?: return null
        // On the last page, for example index 4 of 5 lessons, the page stays put and the lesson in
        // progress is recorded as done instead.
        if (current == lessons.size - 1) {
            when {
                // Kicks is checked first, so if both lessons report in progress, only the kicks
                // flag is set.
                ftueStateManager.isKicksLessonInProgress() ->
                    progressStore.setFtueKicksLessonCompleted(true)
                ftueStateManager.isMcommLessonInProgress() -> {
                    progressStore.setFtueMcommLessonCompleted(true)
                    ftueStateManager.setMcommLessonCompletedByDoneButton(true)
                }
            }
            logEvent(16, 38)
            _lessonCompleted.value = true
        } else {
            currentPage.value = current + 1
        }
        return Unit
    }

    fun completeLesson() {
        when {
            ftueStateManager.isKicksLessonInProgress() -> progressStore.setFtueKicksLessonCompleted(true)
            ftueStateManager.isMcommLessonInProgress() -> progressStore.setFtueMcommLessonCompleted(true)
        }
        logEvent(32, 38)
        _lessonCompleted.value = true
    }

    /** Callbacks **/
    fun onBackPressed() {
        // On page 0 the page does not change, so the flag is left clear for the next page change.
        if ((currentPage.value ?: 0) > 0) isNavigating = true
        goToPreviousPage()
        logEvent(415, 25)
    }

    fun onNextPressed(): Unit? {
        val current = currentPage.value ?: return null
        // The flag is set only when the page will actually advance, because on the last page no
        // emission would come to clear it.
        if (current != lessons.size - 1) {
            isNavigating = true
            logEvent(29, 7)
        }
        return goToNextPage()
    }

    fun onSwipeNext() {
        val current = currentPage.value ?: return
        if (current != lessons.size - 1) {
            // The flag must be set before goToNextPage, because setting the value notifies the
            // always-active observer synchronously.
            isNavigating = true
            goToNextPage()
            logEvent(415, 7)
        }
    }

    override fun onCleared() {
        currentPage.removeObserver(pageChangeObserver)
        super.onCleared()
    }
}
