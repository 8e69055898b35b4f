/*
 * Asks ARCore, through ArCoreApk.requestInstall, whether it is installed and maps the install
 * status onto an ArCoreAvailability. Because this is a singleton object, the install-request flag
 * is shared by every caller of checkAvailability.
 */
package app.ar

import android.app.Activity
import ar.ArCoreAvailability
import com.google.ar.core.ArCoreApk
import com.google.ar.core.ArCoreApk.InstallStatus
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import koin.KoinHolder
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.SceneSettings

object ArCoreInstaller : KoinComponent {

    // The user is asked to install ARCore only until an install has been requested once
    private var installRequested: Boolean = true

    private val koinScope: SceneSettings by inject()

    fun checkAvailability(activity: Activity): ArCoreAvailability {
        try {
            // While the flag is true, ARCore may show its install prompt for this activity.
            return when (ArCoreApk.getInstance().requestInstall(activity, installRequested)) {
                InstallStatus.INSTALLED -> ArCoreAvailability.SUPPORTED_DEVICE
                InstallStatus.INSTALL_REQUESTED -> {
                    installRequested = false
                    // An install flow has started, so availability is not known until the user
                    // returns and this is called again.
                    ArCoreAvailability.UNKNOWN
                }
            }
        } catch (unavailableUserDeclinedInstallationException: UnavailableUserDeclinedInstallationException) {
            // A declined install is reported as a value instead of being thrown to the caller.
            return ArCoreAvailability.NOT_INSTALLED
        }
    }

    /**
     * Injected members resolve against the container from KoinHolder.
     */
    override fun getKoin(): Koin = KoinHolder.koin()
}
