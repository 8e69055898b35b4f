package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The kind of network the device is on now, which decides which auto-play setting applies to
 * videos. Both flags are false while the device is offline.
 */
class VideoPlaybackConfig @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private val capabilities: NetworkCapabilities?
        get() {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return null
            return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
        }

    val isOnWifi: Boolean
        get() = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    val isOnCellular: Boolean
        get() = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
}
