/*
 * Lets a component receive an Analytics instance through a single setter.
 */
package com.microblink.linking.order

interface AnalyticsAware {
    fun setAnalytics(analytics: Analytics)
}
