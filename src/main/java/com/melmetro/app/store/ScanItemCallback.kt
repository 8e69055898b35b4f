/*
 * Declares one no-argument callback, onCallback, for implementers to supply.
 */
package com.melmetro.app.store

interface ScanItemCallback {
    fun onCallback()
}
