package com.melmetro.app.logging

/**
 * Log tag used by the install referrer client's debug output.
 */
val TAG = "SKInstallReferrerClient"
