package com.ixtaren.movement

import android.content.Context
import android.util.Log
import com.ixtaren.api.types.Journey
import com.ixtaren.internal.pilgrim.PilgrimStateStore

/**
 * The SDK's entry point: configured once with with(Builder), started with start(context). It
 * keeps the app's user info and answers the current place from the stored current visit.
 */
class MovementSdk private constructor(
    private val context: Context,
    val consumerKey: String?,
    val consumerSecret: String?,
    val notificationHandler: NotificationHandler?,
    val logLevel: LogLevel
) {

    @Volatile
    var userInfo: UserInfo? = null
        private set

    @Volatile
    var isStarted: Boolean = false
        private set

    /**
     * Sets (or with null clears) the app's user info; persisted tells whether it outlives the
     * process.
     */
    fun setUserInfo(userInfo: UserInfo?, persisted: Boolean) {
        this.userInfo = userInfo
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        if (persisted && userInfo != null) {
            prefs.putString(KEY_USER_ID, userInfo.getUserId())
        } else {
            prefs.remove(KEY_USER_ID)
        }
        prefs.apply()
    }

    /**
     * The place of the current visit, or an error while there is none.
     */
    val currentLocation: Result<CurrentLocation, Exception>
        get() {
            val visit = Visit.getCurrentVisit(context)
                ?: return Result.Err(IllegalStateException("No current place known"))
            return Result.Ok(CurrentLocation(visit))
        }

    fun getCurrentJourney(context: Context): Journey? = Journey.getCurrentTrip(context)

    fun log(level: LogLevel, message: String, throwable: Throwable? = null) {
        if (level.ordinal < logLevel.ordinal) return
        when (level) {
            LogLevel.DEBUG -> Log.d(TAG, message, throwable)
            LogLevel.INFO -> Log.i(TAG, message, throwable)
            LogLevel.ERROR -> Log.e(TAG, message, throwable)
        }
    }

    /**
     * How the app configures the SDK.
     */
    class Builder(context: Context) {
        internal val context: Context = context.applicationContext
        internal var consumerKey: String? = null
        internal var consumerSecret: String? = null
        internal var notificationHandler: NotificationHandler? = null
        internal var logLevel: LogLevel = LogLevel.INFO

        fun consumer(key: String, secret: String): Builder = apply {
            consumerKey = key
            consumerSecret = secret
        }

        fun notificationHandler(handler: NotificationHandler): Builder = apply {
            notificationHandler = handler
        }

        fun logLevel(level: LogLevel): Builder = apply {
            logLevel = level
        }
    }

    companion object {
        private const val TAG = "MovementSdk"
        private const val PREFS_NAME = "com.ixtaren.movement.sdk"
        private const val KEY_USER_ID = "user_id"

        @Volatile
        private var instance: MovementSdk? = null

        @JvmStatic
        fun with(builder: Builder) {
            PilgrimStateStore.init(builder.context)
            instance = MovementSdk(
                builder.context,
                builder.consumerKey,
                builder.consumerSecret,
                builder.notificationHandler,
                builder.logLevel
            )
        }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        /**
         * The configured SDK; throws before with(builder).
         */
        @JvmStatic
        fun get(): MovementSdk = instance
            ?: throw IllegalStateException("MovementSdk is not initialized; call MovementSdk.with(builder) first")

        @JvmStatic
        fun start(context: Context) {
            get().isStarted = true
        }
    }
}
