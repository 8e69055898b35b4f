/*
 * Declares breadcrumb, error, trace and log calls; AnalyticsTracker records each tap event here as
 * a breadcrumb.
 */
package app.analytics

interface NewRelicAnalytics {

    fun recordBreadcrumb(breadcrumbName: String, attributes: Map<String, Any>? = mutableMapOf())

    fun noticeError(throwable: Throwable)

    fun startTrace(name: String)

    fun stopTrace(name: String)

    fun logMessage(message: String)


}
