package com.melmetro.app.logging

import analytics.VideoAnalytics
import com.newrelic.agent.android.NewRelic

class NewRelicExceptionReporter() : VideoAnalytics {
    override fun reportException(throwable: Throwable) {
        // Each reported exception goes to New Relic as a handled exception.
        NewRelic.recordHandledException(throwable)
    }
}
