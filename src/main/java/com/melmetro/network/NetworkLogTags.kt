package com.melmetro.network

/**
 * Log tag used to group NetworkBoundResource logs
 */
object NetworkLogTags {
    /**
     * Every NetworkBoundResource log shares this one tag, so logcat filtering on it shows the
     * whole group.
     */
    const val TAG = "NetworkBoundResource"
}
