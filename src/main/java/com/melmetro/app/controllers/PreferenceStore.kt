/*
 * Key-value string store contract; put takes nullable values, get and remove take nullable keys.
 */
package com.melmetro.app.controllers

interface PreferenceStore {
    fun put(variable: String, value: String?)
    fun get(variable: String?): String?
    fun remove(variable: String?)

    companion object {
        const val FIRST_NAME_KEY = "first_name"
        const val EMAIL_ADDRESS_KEY = "email_address"
    }
}
