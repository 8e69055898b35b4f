/*
 * Constant keys for the location, background-location and Bluetooth permission-granted flags.
 */
package com.melmetro.app.launch

object PermissionKeys {
    const val LOCATION_GRANTED_KEY: String = "permission_location_granted"
    const val BACKGROUND_LOCATION_GRANTED_KEY: String = "permission_background_location_granted"
    const val BLUETOOTH_GRANTED_KEY: String = "permission_bluetooth_granted"
}
