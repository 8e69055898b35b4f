/*
 * Holds the SDK's configuration and builds it through a fluent builder that starts either from
 * fixed defaults or from a copy of existing options. User info given at build time wins; otherwise
 * resolveUserInfo reads JSON saved in the SDK's shared preferences. The default exception and
 * notification handlers do nothing, so both handler fields are never null. The companion keeps a
 * mutable shared default built from the builder's defaults.
 */
package tracking

import android.app.PendingIntent
import android.content.Context
import android.content.pm.ApplicationInfo
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.pilgrim.PilgrimStateStore
import com.ixtaren.movement.ExceptionHandler
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.NotificationHandler
import com.ixtaren.movement.UserInfo
import com.ixtaren.movement.VisitNotification
import com.google.gson.reflect.TypeToken
import androidx.annotation.Keep

/**
 * userInfo is private, so callers outside reach it only through resolveUserInfo, which can fall
 * back to stored data.
 */
data class PilgrimSdkOptions(
        val logLevel: LogLevel,
        val isDebugLoggingEnabled: Boolean,
        val exceptionHandler: ExceptionHandler,
        val notificationHandler: NotificationHandler,
        private val userInfo: UserInfo?,
        @param:androidx.annotation.StringRes val foregroundNotificationText: Int,
        @param:androidx.annotation.DrawableRes val foregroundNotificationIcon: Int,
        val isForegroundServiceEnabled: Boolean,
        val foregroundNotificationTarget: PendingIntent?,
        val foregroundNotificationChannelId: String,
        @param:androidx.annotation.StringRes val foregroundNotificationTitle: Int,
        val liveConsoleEventsEnabled: Boolean,
        val allowAdIdTracking: Boolean
) {

    /**
     * Uses the userInfo given at construction when it is non-null, and only otherwise reads the
     * stored JSON. For example, with no userInfo and no saved key the stored value is empty and
     * the result is null.
     */
    fun resolveUserInfo(sdkPreferences: PilgrimStateStore): UserInfo? {
        return userInfo ?: run {
            // Both a missing key (default "") and a null result (via the elvis) become an empty
            // string, so one isEmpty check covers both.
            val json = sdkPreferences.sharedPreferences().getString("pilgrimsdk_user_info", "") ?: ""
            if (json.isEmpty()) {
                null
            } else {
                Fson.fromJson(json, TypeToken.get(UserInfo::class.java))
            }
        }
    }

    /**
     * Setters change the builder in place and return the same instance for chaining; nothing is
     * checked until build.
     */
    class PilgrimSdkOptionsBuilder {
        private var logLevel: LogLevel = LogLevel.INFO
        private var isDebugLoggingEnabled = false
        private var exceptionHandler: ExceptionHandler = DefaultExceptionHandler()
        private var notificationHandler: NotificationHandler = DefaultNotificationHandler()
        private var userInfo: UserInfo? = null
        @androidx.annotation.StringRes private var foregroundNotificationText: Int = 0
        @androidx.annotation.DrawableRes private var foregroundNotificationIcon: Int = 0
        private var isForegroundServiceEnabled: Boolean = false
        private var foregroundNotificationTarget: PendingIntent? = null
        /**
         * Until setForegroundNotification is called, the channel id stays empty and the three
         * resource ids stay 0.
         */
        private var foregroundNotificationChannelId: String = ""
        @androidx.annotation.StringRes private var foregroundNotificationTitle: Int = 0
        private var liveConsoleEventsEnabled = false
        /**
         * Ad ID tracking starts enabled; disableAdIdTracking is the only setter that changes it,
         * and only to false.
         */
        private var allowAdIdTracking = true

        constructor() {}

        /**
         * Copies every field, including the private userInfo, so calling build() with no changes
         * gives options equal to the source.
         */
        constructor(source: PilgrimSdkOptions) {
            this.logLevel = source.logLevel
            this.isDebugLoggingEnabled = source.isDebugLoggingEnabled
            this.exceptionHandler = source.exceptionHandler
            this.notificationHandler = source.notificationHandler
            this.userInfo = source.userInfo
            this.foregroundNotificationIcon = source.foregroundNotificationIcon
            this.foregroundNotificationText = source.foregroundNotificationText
            this.isForegroundServiceEnabled = source.isForegroundServiceEnabled
            this.foregroundNotificationTarget = source.foregroundNotificationTarget
            this.foregroundNotificationChannelId = source.foregroundNotificationChannelId
            this.foregroundNotificationTitle = source.foregroundNotificationTitle
            this.liveConsoleEventsEnabled = source.liveConsoleEventsEnabled
            this.allowAdIdTracking = source.allowAdIdTracking
        }

        /**
         * The requested value is kept only when the app is debuggable. In a build without
         * FLAG_DEBUGGABLE, passing true still leaves the setting false.
         */
        fun setLiveConsoleEventsEnabled(context: Context, liveConsoleEventsEnabled: Boolean): PilgrimSdkOptionsBuilder {
            this.liveConsoleEventsEnabled = liveConsoleEventsEnabled
            if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                this.liveConsoleEventsEnabled = false
            }
            return this
        }

        fun setExceptionHandler(exceptionHandler: ExceptionHandler): PilgrimSdkOptionsBuilder {
            this.exceptionHandler = exceptionHandler
            return this
        }

        fun setLogLevel(logLevel: LogLevel): PilgrimSdkOptionsBuilder {
            this.logLevel = logLevel
            return this
        }

        fun setNotificationHandler(notificationHandler: NotificationHandler): PilgrimSdkOptionsBuilder {
            this.notificationHandler = notificationHandler
            return this
        }

        fun setUserInfo(userInfo: UserInfo?): PilgrimSdkOptionsBuilder {
            this.userInfo = userInfo
            return this
        }

        fun setDebugLoggingEnabled(debugLoggingEnabled: Boolean): PilgrimSdkOptionsBuilder {
            this.isDebugLoggingEnabled = debugLoggingEnabled
            return this
        }

        /**
         * Sets the channel, text, title, icon and tap target together and turns the foreground
         * service on, whatever the other arguments are.
         */
        fun setForegroundNotification(channelId: String,
                                      @androidx.annotation.StringRes foregroundNotificationText: Int,
                                      @androidx.annotation.StringRes foregroundNotificationTitle: Int,
                                      @androidx.annotation.DrawableRes foregroundNotificationIcon: Int,
                                      notificationTarget: PendingIntent): PilgrimSdkOptionsBuilder {
            this.foregroundNotificationChannelId = channelId
            this.isForegroundServiceEnabled = true
            this.foregroundNotificationText = foregroundNotificationText
            this.foregroundNotificationIcon = foregroundNotificationIcon
            this.foregroundNotificationTarget = notificationTarget
            this.foregroundNotificationTitle = foregroundNotificationTitle
            return this
        }

        /**
         * Clears only the flag. Channel, texts, icon and target keep their earlier values.
         */
        fun disableForegroundService(): PilgrimSdkOptionsBuilder {
            this.isForegroundServiceEnabled = false
            return this
        }

        fun disableAdIdTracking(): PilgrimSdkOptionsBuilder {
            this.allowAdIdTracking = false
            return this
        }

        /**
         * Arguments are positional and must follow the constructor's order. The text and title
         * ints share a type, so swapping them would still compile.
         */
        fun build(): PilgrimSdkOptions {
            return PilgrimSdkOptions(logLevel, isDebugLoggingEnabled, exceptionHandler, notificationHandler,
                    userInfo, foregroundNotificationText, foregroundNotificationIcon, isForegroundServiceEnabled,
                    foregroundNotificationTarget, foregroundNotificationChannelId, foregroundNotificationTitle,
                    liveConsoleEventsEnabled, allowAdIdTracking)
        }
    }

    /**
     * Ignores every visit. This is the handler used when none is set.
     */
    class DefaultNotificationHandler : NotificationHandler {
        override fun handleVisit(context: Context, notification: VisitNotification) {

        }
    }

    /**
     * Drops every exception. This is the handler used when none is set.
     */
    class DefaultExceptionHandler : ExceptionHandler {
        override fun logException(t: Throwable) {

        }
    }

    companion object {
        @Keep
        var default: PilgrimSdkOptions = PilgrimSdkOptionsBuilder().build()
    }
}
