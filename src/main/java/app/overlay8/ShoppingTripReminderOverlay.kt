/*
 * Shows a reminder overlay for a scheduled shopping trip. createView reads the scheduled time from
 * the spec's client data and builds a sentence naming today or the weekday plus the time, with
 * that part in bold. It also wires the close and action buttons to this class's onClick, with
 * event logging. initialize must run before a click can navigate, since it creates the deep link
 * router, and buildView only returns the view that createView already made. Any click dismisses
 * the overlay, and the action button also opens the nearby stores screen.
 */
package app.overlay8

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import analytics.EventData
import app.overlay6.AbstractOverlay
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.DateUtils
import com.melmetro.app.widget.SKButton
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class ShoppingTripReminderOverlay : AbstractOverlay(), View.OnClickListener {

    /**
     * Created in initialize and null until then; while it is null, onClick dismisses without
     * navigating.
     */
    private var urlDispatcher: DeepLinkRouter? = null
    /**
     * Set by createView and returned by buildView, so buildView gives null if it is called first.
     */
    private var rootView: View? = null


    override fun createView(context: Context): View? {
        rootView = super.createView(context)

        // The client data must hold this key with a Long value; the non-null cast throws on a
        // missing entry or a value of another type.
        val scheduledReminderTime = spec?.clientData()?.get("paramScheduledTimestampMs") as Long

        var dateStr = context.getString(R.string.reminder_overlay_description_today_text)
        // For example, a timestamp at 17:05 local time formats as 5:05 PM.
        val timeStr = DateUtils.formatTimestamp("h:mm a", scheduledReminderTime)
        // A reminder outside today shows the scheduled day's name in place of "today".
        if (!DateUtils.isSameDay(scheduledReminderTime)) {
            // LONG gives the full weekday name in the device locale, such as Thursday; the
            // Calendar uses the default time zone, so the weekday follows local time.
            dateStr = Calendar.getInstance(Locale.US).apply {
                timeInMillis = scheduledReminderTime
            }.getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.LONG,
                Locale.getDefault()
            )
        }
        val description =
            context.getString(R.string.reminder_overlay_description_text, dateStr, timeStr)

        rootView?.findViewById<TextView>(R.id.description)?.let {
            val ssb = SpannableStringBuilder(description)
            // The bold span runs from the first occurrence of the day text to the end of the first
            // occurrence of the time, so it also covers the words between them and relies on the
            // string putting the day first.
            val dateIndex = description.indexOf(dateStr)
            val timeIndex = description.indexOf(timeStr)
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start take the bold style, but
            // not text inserted at its end.
            ssb.setSpan(
                StyleSpan(Typeface.BOLD),
                dateIndex,
                timeIndex + timeStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.text = ssb
        }

        val actionButton = rootView?.findViewById<SKButton>(R.id.action_button)
        val closeButton = rootView?.findViewById<UserEventImageView>(R.id.btn_close)
        // Both buttons route to onClick, which tells them apart by view id.
        closeButton?.setOnClickListener(this)
        actionButton?.setOnClickListener(this)

        // Bind user event loggers
        logOverlayEvent(
            closeButton,
            129,
            50
        )

        logOverlayEvent(
            actionButton,
            137,
            4
        )

        return rootView
    }

    override fun onClick(v: View?) {
        // Dismisses before checking the id, so the close button needs no branch of its own.
        dismiss()
        v?.let { view ->
            if (view.id == R.id.action_button) {
                // Launch the nearby stores screen with tab 1 selected
                val extras = HashMap<String, String>()
                // The extras travel inside the ScreenLink, which is turned into a URI string and
                // handed to the router.
                extras["default_tab"] = "1"

                val stores = ScreenLink(
                    HomeActivity::class.java,
                    NearbyStoresScreen::class.java,
                    extras
                )
                urlDispatcher?.handleUrl(stores.toUriString())
            }
        }
    }

    override fun buildView(): View? {
        return rootView

    }

    @Override
    override fun initialize(
        screenGlobals: ScreenGlobals,
        spec: OverlaySpec
    ) {
        super.initialize(screenGlobals, spec)
        // The router comes from the screen globals' URL handler; without this call the action
        // button only dismisses.
        urlDispatcher = screenGlobals.urlHandler.createRouter()
    }

    private fun logOverlayEvent(
        view: ViewLoggable?,
        element: Int,
        action: Int
    ) {
        // Each button gets its own element and action numbers, which are wrapped in EventData and
        // bound to the view together with the event logger.
        val eventData = EventData(element, action)
        // For a null view nothing is bound and requireEventLogger is not called, because the safe
        // call skips evaluating its arguments.
        view?.bindElement(eventData, requireEventLogger(), null)
    }

    override fun getThemeResId(): Int {
        return R.style.Theme_Overlay
    }

    override fun getLayoutResId(): Int {
        return R.layout.shopping_trip_reminder_overlay
    }
}
