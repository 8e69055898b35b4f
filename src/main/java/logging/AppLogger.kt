package logging

import timber.log.Timber

/**
 * The app's debug log: messages go to the planted Timber trees (none in a release build).
 */
object AppLogger {

    @JvmStatic
    fun log(message: String) {
        Timber.d(message)
    }

    @JvmStatic
    fun d(tag: String, message: String?) {
        Timber.tag(tag).d(message)
    }

    @JvmStatic
    fun i(throwable: Throwable) {
        Timber.i(throwable)
    }
}
