package app.screen.registry

import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import com.melmetro.app.screens.AppScreen
import analytics.EventData

/**
 * Logs the event through the screen's event logger, warning when the logger is null.
 */
fun AppScreen.logAction(actionOptionType: Int) {
    // With no logger the warning is the only effect and nothing is recorded.
    if (getEventLogger() == null) {
        Log.w("AppScreen", "EventLogger was null")
    }
    getEventLogger()?.logRecord(EventData(428, 35).apply {
        accountOptionType = actionOptionType
    })
}

/**
 * Logs the event through the screen's event logger, warning when the logger is null.
 */
fun AppScreen.logElement(elementAccountOption: Int, action: Int) {
    if (getEventLogger() == null) {
        Log.w("AppScreen", "EventLogger was null")
    }
    getEventLogger()?.logRecord(EventData(elementAccountOption, action))
}

/**
 * Logs the event through the screen's event logger, warning when the logger is null.
 */
fun AppScreen.logElementWithParams(elementAccountOption: Int, action: Int, params: Map<String, Any?>) {
    if (getEventLogger() == null) {
        Log.w("AppScreen", "EventLogger was null")
    }
    // The params are merged into the event's values, so a key already set there is overwritten.
    getEventLogger()?.logRecord(EventData(elementAccountOption, action).apply { values.putAll(params) })
}

fun AppScreen.hideKeyboard() {
    // Without a focused view there is no window token to hide, so this does nothing.
    val view = activity?.currentFocus ?: return
    val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}
