/*
 * Log tag for tracker warnings, such as failed setUserInfo calls.
 */
package com.melmetro.app.location.tracker

const val LOG_TAG = "FoursquareLocationTracker"
