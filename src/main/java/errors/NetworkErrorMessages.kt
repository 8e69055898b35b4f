package errors

import android.content.Context
import com.melmetro.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The text shown for a failed request of the program's API, chosen by the HTTP status code of the
 * failure (null when the request got no response at all).
 */
class NetworkErrorMessages @Inject constructor(@ApplicationContext private val context: Context) {

    fun messageFor(errorCode: Int?): String {
        val id = when (errorCode) {
            null -> R.string.network_error_no_connection
            401, 403 -> R.string.network_error_unauthorized
            in 500..599 -> R.string.network_error_server_down
            else -> R.string.network_error_request_failed
        }
        return context.getString(id)
    }
}
