/*
 * Holds screen-name strings for the scan and splash screens.
 */
package app.analytics

object ScanScreenNames {

    const val SCAN_SCREEN: String = "Scan"
    const val SPLASH_SCREEN: String = "Splash Screen"
}
