/*
 * Adapts the analytics interface to the New Relic agent's static API. Breadcrumbs, handled
 * exceptions and interactions map one to one, and logMessage becomes a breadcrumb with no
 * attributes.
 */
package crashreporting

import app.analytics.NewRelicAnalytics
import com.newrelic.agent.android.NewRelic

class NewRelicReporter : NewRelicAnalytics {

    override fun recordBreadcrumb(breadcrumbName: String, attributes: Map<String, Any>?) {
        NewRelic.recordBreadcrumb(breadcrumbName, attributes)
    }

    override fun noticeError(throwable: Throwable) {
        NewRelic.recordHandledException(throwable)
    }

    override fun startTrace(name: String) {
        NewRelic.startInteraction(name)
    }

    override fun stopTrace(name: String) {
        NewRelic.endInteraction(name)
    }

    override fun logMessage(message: String) {
        NewRelic.recordBreadcrumb(message, null)
    }
}
