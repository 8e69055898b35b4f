/*
 * Drives a countdown banner for a time-limited bonus, exposing its mode, availability, banner text
 * and remaining days, hours, minutes and seconds as LiveData for a view to observe. It listens to
 * the shared CountdownBonusStore, and on every store change refreshAvailability picks scan or
 * walk-in mode, records the matching expiry timestamp and restarts a one-second TickTimer, or
 * cancels the timer when neither bonus is active. Each tick splits the remaining milliseconds into
 * parts through updateCountdown, and the timer's finish calls markExpired. onCleared detaches the
 * store listener and stops the timer, and setEventLogger must be called before the logging methods
 * record anything.
 */
package com.melmetro.app.store

import analytics.EventData
import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import androidx.databinding.Observable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.SKApp
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.url.DeepLinkRouter
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import app.tutorial.CountdownBonusScanTutorialScreen
import app.tutorial.CountdownBonusTutorialScreen

class CountdownBonusViewModel(application: Application) : AndroidViewModel(application) {
    enum class Mode {
        WALK_IN,
        SCAN
    }

    val mode = MutableLiveData<Mode?>()
    val availability = MutableLiveData<Boolean?>()
    val expired = MutableLiveData<Boolean?>()
    val days = MutableLiveData<Long?>()
    val hours = MutableLiveData<Long?>()
    val minutes = MutableLiveData<Long?>()
    val seconds = MutableLiveData<Long?>()
    val banner = MutableLiveData<BannerContent?>()

    val navigator: DeepLinkRouter

    private var targetTimeMillis = -1L // timestamp when countdown finishes (epoch msec)
    /**
     * At most one timer is held: start cancels any previous timer before creating a new one, and
     * cancelTimer clears the reference.
     */
    private var countDownTimer: TickTimer? = null
    private var eventLogger: ScreenLogger? = null

    /**
     * Registered on the store in init and removed in onCleared, so store changes re-evaluate
     * availability for as long as this model lives.
     */
    private val availabilityListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            refreshAvailability()
        }
    }

    init {
        // The application must be an SKApp, or this cast throws a ClassCastException.
        navigator = (application as SKApp).screenGlobals.urlHandler.createRouter()

        val countdownBonusStore = CountdownBonusStore.instance
        countdownBonusStore.addOnPropertyChangedCallback(availabilityListener)

        // postValue delivers later on the main thread, whereas availability is written with
        // setValue directly inside refreshAvailability.
        expired.postValue(false)
        refreshAvailability()
    }

    fun refreshAvailability() {
        val countdownBonusStore = CountdownBonusStore.instance
        // Available when either bonus is active; when both are, applyAvailability gives scan mode
        // priority.
        val isAvailable = (countdownBonusStore.isWalkinBonusActive() || countdownBonusStore.isScanBonusActive())
        applyAvailability(isAvailable)
    }

    /**
     * The target timestamp is stored before start() is called, because start computes the timer
     * length from it. availability is written with setValue, so this must run on the main thread.
     */
    fun applyAvailability(isAvailable: Boolean) {
        if (isAvailable) {
            val app: Context = getApplication<SKApp>()
            val countdownBonusStore = CountdownBonusStore.instance
            val isScanBonusActive = countdownBonusStore.isScanBonusActive()
            if (isScanBonusActive) {
                mode.postValue(Mode.SCAN)
                targetTimeMillis = countdownBonusStore.getScanBonusExpirationTimestamp()
                // The header embeds this model's localized multiplier text, while the third banner
                // field carries the store's own formatting of it.
                banner.postValue(
                    BannerContent(
                        app.getString(R.string.countdown_bonus_scan_view_header, formatMultiplier()),
                        app.getString(R.string.countdown_bonus_scan_view_subheader),
                        countdownBonusStore.formatMultiplier()
                    )
                )
            } else if (!isScanBonusActive) {
                mode.postValue(Mode.WALK_IN)
                targetTimeMillis = countdownBonusStore.getBonusExpirationTimestamp()
                banner.postValue(
                    BannerContent(
                        app.getString(R.string.countdown_bonus_view_header, countdownBonusStore.getWalkinKickAmount()),
                        app.getString(R.string.countdown_bonus_view_subheader),
                        null
                    )
                )
            }
            start()
        } else {
            // With no bonus active the countdown stops, but the time parts keep their last posted
            // values.
            cancelTimer()
        }
        availability.setValue(isAvailable)
    }

    /**
     * Pads to at least two digits in the default locale: 5 gives "05", while 123 stays "123".
     */
    fun formatTwoDigits(number: Long): String {
        return String.format(Locale.getDefault(), "%02d", number)
    }

    /**
     * The time left as days:hours:minutes:seconds, each part two digits, for example
     * "01:05:09:30". Parts not set yet count as zero.
     */
    fun formatCountdownText(): String {
        return listOf(days, hours, minutes, seconds).joinToString(":") { formatTwoDigits(it.value ?: 0L) }
    }

    /**
     * The whole multipliers 2, 3 and 4 get dedicated localized strings. compareTo is used so that
     * 2.0 and 2 count as equal regardless of scale. Any other value, such as 1.5, falls back to
     * the store's formatter.
     */
    fun formatMultiplier(multiplier: BigDecimal = CountdownBonusStore.instance.getScanBonusMultiplier()): String {
        val app: Context = getApplication<SKApp>()
        val str: String
        if (multiplier.compareTo(BigDecimal(2)) == 0) {
            str = app.getString(R.string.common_multiple_2)
        } else if (multiplier.compareTo(BigDecimal(3)) == 0) {
            str = app.getString(R.string.common_multiple_3)
        } else if (multiplier.compareTo(BigDecimal(4)) == 0) {
            str = app.getString(R.string.common_multiple_4)
        } else {
            str = CountdownBonusStore.instance.formatMultiplier(multiplier)
        }
        return str
    }

    override fun onCleared() {
        super.onCleared()
        val countdownBonusStore = CountdownBonusStore.instance
        countdownBonusStore.removeOnPropertyChangedCallback(availabilityListener)
        cancelTimer()
    }

    /**
     * Picks the tutorial screen by current mode: any mode other than WALK_IN, including null,
     * leads to the scan tutorial. Remaining time is measured against the store's timestamp at this
     * moment and can be negative once the bonus has expired.
     */
    fun openDetails() {
        var link: ScreenLink
        val eventData = EventData(394, 4)
        val mode = mode.value
        if (mode == Mode.WALK_IN) {
            link =
                ScreenLink(
                    DetailsActivity::class.java,
                    CountdownBonusTutorialScreen::class.java,
                    null
                )
            val countdownBonusStore = CountdownBonusStore.instance
            eventData.setCountdownBonusKickAmount(countdownBonusStore.getWalkinKickAmount())
            eventData.setCountdownBonusTimeRemaining(
                countdownBonusStore.getBonusExpirationTimestamp() - System.currentTimeMillis()
            )
        } else {
            link =
                ScreenLink(
                    DetailsActivity::class.java,
                    CountdownBonusScanTutorialScreen::class.java,
                    null
                )
            eventData.setCountdownBonusTimeRemaining(
                CountdownBonusStore.instance.getScanBonusExpirationTimestamp() - System.currentTimeMillis()
            )
        }

        // Without a logger the event is skipped, but navigation below still happens.
        eventLogger?.logRecord(eventData)

        navigator.handleUrl(link.toUriString())
    }

    fun start() {
        cancelTimer()
        // A target already in the past gives a negative span. It is clamped to zero, so the timer
        // finishes almost at once and triggers markExpired. For example, a target 90,500 ms ahead
        // yields a 90,500 ms timer ticking every 1000 ms.
        val millis = targetTimeMillis - System.currentTimeMillis()
        countDownTimer = TickTimer(max(0L, millis), 1000, this)
        countDownTimer!!.start()
        expired.postValue(false)
    }

    fun logBannerView() {
        val eventData = EventData(394, 3)
        val mode = mode.value
        // Only walk-in mode adds the kick amount to the event.
        if (mode == Mode.WALK_IN) {
            val countdownBonusStore = CountdownBonusStore.instance
            eventData.setCountdownBonusKickAmount(countdownBonusStore.getWalkinKickAmount())
        }

        eventLogger?.logRecord(eventData)
    }

    /**
     * Called from TickTimer.onFinish. It hides the banner synchronously, replaces the target with
     * Long.MIN_VALUE and drops the timer reference.
     */
    fun markExpired() {
        availability.setValue(false)
        targetTimeMillis = Long.MIN_VALUE
        expired.postValue(true)
        cancelTimer()
    }

    /**
     * Peels off whole days first, then hours, minutes and seconds, subtracting the larger units
     * each time so every part holds only its remainder; fractions of a second are dropped. For
     * example, 90,061,500 ms gives 1 day, 1 hour, 1 minute and 1 second.
     */
    fun updateCountdown(millisUntilFinished: Long) {
        val daysCount = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        val hoursCount = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(
            daysCount
        )
        val minutesCount = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.DAYS.toMinutes(
            daysCount
        ) - TimeUnit.HOURS.toMinutes(
            hoursCount
        )
        val secondsCount =
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.DAYS.toSeconds(
                daysCount
            ) - TimeUnit.HOURS.toSeconds(hoursCount) - TimeUnit.MINUTES.toSeconds(minutesCount)

        setTimeParts(daysCount, hoursCount, minutesCount, secondsCount)
    }

    /**
     * Each part is posted to its own LiveData, so this can be called from any thread, and
     * observers receive the four updates separately.
     */
    fun setTimeParts(_days: Long, _hours: Long, _mins: Long, _secs: Long) {
        days.postValue(_days)
        hours.postValue(_hours)
        minutes.postValue(_mins)
        seconds.postValue(_secs)
    }

    fun setEventLogger(eventLogger: ScreenLogger) {
        this.eventLogger = eventLogger
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    class BannerContent {
        var header: String?
        var subheader: String?
        var multiplier: String?

        constructor(headerText: String?, subheaderText: String?, multiplierText: String?) {
            this.header = headerText
            this.subheader = subheaderText
            this.multiplier = multiplierText
        }
    }

    /**
     * Holds the view model only weakly, so a running timer does not keep it alive. Once the view
     * model has been collected, the next tick cancels the timer and onFinish does nothing.
     */
    class TickTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        viewModel: CountdownBonusViewModel
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        private val viewModelRef = WeakReference<CountdownBonusViewModel?>(viewModel)

        override fun onTick(millisUntilFinished: Long) {
            val viewModel = viewModelRef.get()
            if (viewModel != null) {
                viewModel.updateCountdown(millisUntilFinished)
            } else {
                cancel()
            }
        }

        override fun onFinish() {
            val viewModel = viewModelRef.get()
            viewModel?.markExpired()
        }
    }
}
