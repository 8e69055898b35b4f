package app.analytics

import app.analytics.AnalyticsKeys.SCREEN_NAME
import app.analytics.AnalyticsKeys.TAPPED
import app.analytics.AnalyticsKeys.TIMESTAMP
import com.melmetro.app.util.DateUtils
import com.melmetro.logging.Area
import com.melmetro.logging.EventLogger
import java.util.Date

/**
 * Both setters must be called before any logging. Otherwise the lateinit properties throw when
 * first read.
 */
object AnalyticsTracker {

    lateinit var newRelic: NewRelicAnalytics

    fun logScreenView(screenName: String?) {

        logScreenViewWithProps(screenName, hashMapOf())
    }

    /**
     * This adds the timestamp and the screen name to the caller's map, so the map is changed by the
     * call. The category argument is not sent.
     */
    fun logScreenCategoryView(screenName: String?, category: String?, properties: HashMap<String, out Any?>) {
        // Maps with nullable values (most property builders) and without are both taken.
        @Suppress("UNCHECKED_CAST") val props = properties as HashMap<String, Any?>

        props.put(TIMESTAMP, DateUtils.formatDate(Date(System.currentTimeMillis())))
        props.put(SCREEN_NAME, screenName)
        // 20001: screen view event type
        eventLogger.logEventTypeAsync(Area.ANALYTIC.value, null, 20001, props)

    }

    fun logScreenViewWithProps(screenName: String?, props: HashMap<String, out Any?>) {

        logScreenCategoryView(screenName, null, props)
    }

    /**
     * The caller's map gets the timestamp and the event name added to it. The same map then goes
     * to both the event log and New Relic.
     */
    fun logTapEvent(eventName: String, properties: HashMap<String, out Any?>) {
        @Suppress("UNCHECKED_CAST") val props = properties as HashMap<String, Any?>

        props.put(TIMESTAMP, DateUtils.formatDate(Date(System.currentTimeMillis())))

        props.put(TAPPED, eventName)
        // 35: tap event type
        eventLogger.logEventTypeAsync(Area.ANALYTIC.value, null, 35, props)
        // This runs after the async log call, so New Relic always sees the added keys.
        @Suppress("UNCHECKED_CAST")
        newRelic.recordBreadcrumb(eventName, props as Map<String, Any>)

    }

    fun setEventLogger(eventLogger: EventLogger) {
        AnalyticsTracker.eventLogger = eventLogger
    }

    fun setNewRelicAnalytics(newRelicAnalytics: NewRelicAnalytics) {
        newRelic = newRelicAnalytics
    }

    private lateinit var eventLogger: EventLogger

}
