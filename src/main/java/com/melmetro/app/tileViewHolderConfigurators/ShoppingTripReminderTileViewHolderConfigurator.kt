/*
 * Drives a full-width feed tile where the user sets, changes or cancels a shopping trip reminder,
 * showing one of two view groups for that state. bindViewHolder caches the tile's views in the
 * fields, fills the time texts, picks header and cancel texts by whether opt-out is enabled,
 * routes clicks to onClick, binds view logging, and registers with ShoppingTripReminderManager
 * last. The manager then calls onStateChanged, which redraws from the manager's state. All methods
 * read the cached fields, so they act on whichever holder was bound most recently.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import analytics.EventData
import app.feed.decoration.TileViewHolder
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.ftue.ShoppingTripReminderManager
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.logging.ViewLoggable.LogElementParams
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

class ShoppingTripReminderTileViewHolderConfigurator : TileViewHolderConfigurator(), View.OnClickListener,
    ShoppingTripReminderManager.ReminderCallback {
    /**
     * These view fields are replaced on every bind and stay null before the first bind or when the
     * tile lacks that view, so each use goes through a safe call.
     */
    var beforeSettingGroup: Group? = null
    var afterSettingGroup: Group? = null
    var setReminderButton: View? = null
    var dayView: TextView? = null
    var hourView: TextView? = null
    var scheduledTimeView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.shopping_trip_reminder_tile
    }

    override fun bindViewHolder(tileViewHolder: TileViewHolder?, feedItem: TileInfoV2?) {
        setFullSpan(tileViewHolder)
        // The cast to Group? yields null when the view is missing but throws if it is some other
        // view type.
        beforeSettingGroup = tileViewHolder?.findView(R.id.before_setting_group) as Group?
        afterSettingGroup = tileViewHolder?.findView(R.id.after_setting_group) as Group?
        setReminderButton = tileViewHolder?.findView(R.id.set_reminder_button)
        dayView = tileViewHolder?.findTextView(R.id.day)
        hourView = tileViewHolder?.findTextView(R.id.hour)
        scheduledTimeView = tileViewHolder?.findTextView(R.id.scheduled_time)
        // Texts are filled before the section is shown, so the visible group never shows stale
        // times.
        updateTime()
        if (!ShoppingTripReminderManager.isReminderSet()) {
            setSectionVisibility(false)
        } else {
            setSectionVisibility(true)
        }
        // Only the header and cancel label differ by opt-out; the cancel button still calls
        // cancelReminder either way.
        if (ShoppingTripReminderManager.isOptOutEnabled()) {
            val reminderHeaderView = tileViewHolder?.findTextView(R.id.reminder_header)
            reminderHeaderView?.setText(R.string.reminder_widget_reminder_text_auto)
            val cancelButton = tileViewHolder?.findButton(R.id.cancel_button)
            cancelButton?.setButtonText(R.string.common_button_turn_off)
        } else {
            val reminderHeaderView = tileViewHolder?.findTextView(R.id.reminder_header)
            reminderHeaderView?.setText(R.string.reminder_widget_reminder_text)
            val cancelButton = tileViewHolder?.findButton(R.id.cancel_button)
            cancelButton?.setButtonText(R.string.common_button_delete)
        }
        setReminderButton?.setOnClickListener(this)
        dayView?.setOnClickListener(this)
        hourView?.setOnClickListener(this)
        tileViewHolder?.findView(R.id.change_button)?.setOnClickListener(this)
        tileViewHolder?.findView(R.id.cancel_button)?.setOnClickListener(this)
        tileViewHolder?.findView(R.id.dismiss_button)?.setOnClickListener(this)
        logViews(tileViewHolder)
        // Registration comes after the views are cached, so callbacks update the views just bound.
        ShoppingTripReminderManager.registerCallback(this)
    }

    override fun onViewRecycled(holder: TileViewHolder?) {
        // only the holder the views are taken from: another may have been bound since
        if (holder?.findView(R.id.set_reminder_button) === setReminderButton) ShoppingTripReminderManager.unregisterCallback(this)
    }

    /** The reminder set, changed or cancelled: the tile shows its section for the manager's state at once. */
    override fun onStateChanged(dismissed: Boolean) {
        updateTime()
        setSectionVisibility(ShoppingTripReminderManager.isReminderSet())
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.set_reminder_button -> {
                // The scheduling event is logged only when scheduleReminder reports success, with
                // the scheduled time as its expiration.
                if (ShoppingTripReminderManager.scheduleReminder()) {
                    val logger = eventLogger
                    if (logger != null) {
                        val eventData = EventData(395, 49)
                        eventData.expirationTime = ShoppingTripReminderManager.getScheduledCalendar().timeInMillis
                        logger.logRecord(eventData)
                    }
                }
            }

            R.id.change_button -> {
                // Change does not touch the manager; it only brings back the setting section.
                setSectionVisibility(false)
                val logger = eventLogger
                if (logger != null) {
                    val extendData = EventData(395, 25)
                    extendData.expirationTime = ShoppingTripReminderManager.getScheduledCalendar().timeInMillis
                    logger.logRecord(extendData)
                }
                val logger2 = eventLogger
                if (logger2 != null) {
                    // Built after the section switch: the before-setting group is now visible (0),
                    // so the event carries panel 1.
                    logger2.logRecord(buildReminderStateEvent())
                }
            }

            R.id.day -> {
                // Both pickers refresh the day and hour texts through their callbacks and leave
                // the section visibility alone.
                ShoppingTripReminderManager.showDatePicker { updateTime() }
            }

            R.id.hour -> {
                ShoppingTripReminderManager.showTimePicker(null) { updateTime() }
            }

            R.id.dismiss_button -> {
                ShoppingTripReminderManager.showOverlay()
            }

            R.id.cancel_button -> {
                // Nothing in the view is changed here; the tile waits for the manager's
                // onStateChanged call.
                ShoppingTripReminderManager.cancelReminder()
            }
        }
    }
    
    fun buildReminderStateEvent(): EventData {
        val eventData = EventData(395, 3)
        // Visibility 0 is View.VISIBLE, so panel 1 means the setting section is showing; a null
        // group compares unequal and gives 2.
        eventData.panel = if (beforeSettingGroup?.visibility == 0) 1 else 2
        return eventData
    }

    fun logViews(tileViewHolder: TileViewHolder?) {
        // A safe cast: when itemView is not ViewLoggable the tile element is skipped, but the
        // button bindings below still run.
        val viewLoggable = tileViewHolder?.itemView as? ViewLoggable
        if (viewLoggable != null) {
            val params = LogElementParams()
            applyEventCoordinators(params)
            params.headerView = tileViewHolder?.itemView
            params.actionId = tileViewHolder?.layoutPosition
            viewLoggable.bindElement(buildReminderStateEvent(), eventLogger, params)
            viewLoggable.setRepeatableLogActions(arrayListOf(3))
        }
        
        // One params object is shared by the cancel and dismiss bindings, both marked repeatable.
        val params2 = LogElementParams()
        applyEventCoordinators(params2)
        params2.headerView = tileViewHolder?.itemView
        params2.actionId = tileViewHolder?.layoutPosition
        params2.repeatable = true
        
        // A missing button gives null and is skipped; a button that is not ViewLoggable throws
        // ClassCastException.
        val cancelLoggable = tileViewHolder?.findView(R.id.cancel_button) as ViewLoggable?
        if (cancelLoggable != null) {
            cancelLoggable.bindElement(EventData(395, 48), eventLogger, params2)
            cancelLoggable.setRepeatableLogActions(arrayListOf(48))
        }
        
        val dismissLoggable = tileViewHolder?.findView(R.id.dismiss_button) as ViewLoggable?
        if (dismissLoggable != null) {
            dismissLoggable.bindElement(EventData(395, 50), eventLogger, params2)
            dismissLoggable.setRepeatableLogActions(arrayListOf(50))
        }
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE, so exactly one group shows when both exist; true shows
     * the after-setting group.
     */
    fun setSectionVisibility(setReminderEnded: Boolean) {
        beforeSettingGroup?.visibility = if (setReminderEnded) 8 else 0
        afterSettingGroup?.visibility = if (setReminderEnded) 0 else 8
    }

    fun updateTime() {
        val reminderManager = ShoppingTripReminderManager
        val scheduledDate = reminderManager.getScheduledCalendar()
        val selectedDate = reminderManager.getSelectedCalendar()
        
        // Custom short weekday names, indexed from Calendar.SUNDAY (1)
        val dateFormatSymbols = DateFormatSymbols(Locale("en", "US"))
        dateFormatSymbols.setShortWeekdays(arrayOf("", "Sun.", "Mon.", "Tues.", "Wed.", "Thurs.", "Fri.", "Sat."))
        // With the replaced symbols, pattern EEE prints a Tuesday as "Tues." rather than "Tue".
        val dayFormat = SimpleDateFormat("EEE", Locale.US)
        dayFormat.dateFormatSymbols = dateFormatSymbols
        
        val hourFormat = SimpleDateFormat("h:mm a", Locale.US)
        val scheduledFormat = SimpleDateFormat("M/d, h:mm a", Locale.US)
        
        // Day and hour show the selected calendar, the picker choice, while scheduledTimeView
        // shows the scheduled one; a selected time of hour 18, minute 5 gives "6:05 PM".
        dayView?.text = dayFormat.format(selectedDate.time)
        hourView?.text = hourFormat.format(selectedDate.time)
        scheduledTimeView?.text = scheduledFormat.format(scheduledDate.time)
    }
}
