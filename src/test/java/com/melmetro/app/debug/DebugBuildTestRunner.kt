package com.melmetro.app.debug

import org.robolectric.RobolectricTestRunner
import java.util.Properties

/**
 * Runs a test on the app as a debug build has it: the package that build/prepare-aars.sh links with aapt's
 * --debug-mode (its application debuggable), in place of the release one. The app decides debug from that flag.
 */
class DebugBuildTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun getBuildSystemApiProperties(): Properties = Properties().apply {
        putAll(super.getBuildSystemApiProperties())
        setProperty("android_resource_apk", "target/resources-debug.ap_")
    }
}
