/*
 * Sends matching log messages to Braze as custom events. log first checks shouldLog2, then looks
 * up a rule in this appender's configuration. It switches the Braze user when needed and logs the
 * rule's event name, with the message params turned into JSON through Gson.
 */
package com.melmetro.app.logging

import android.content.Context
import com.braze.Braze
import com.braze.models.outgoing.BrazeProperties
import com.google.gson.Gson
import com.melmetro.app.util.StringUtils
import com.melmetro.logging.AppenderConfig
import com.melmetro.logging.BaseLogFilter
import com.melmetro.logging.ConfigurationProvider
import com.melmetro.logging.LogMessage
import org.json.JSONObject

class BrazeAppender(appContext: Context) : BaseLogFilter() {
    private val applicationContext: Context = appContext.applicationContext

    override fun log(message: LogMessage, configurationProvider: ConfigurationProvider) {
        if (!shouldLog2(message, configurationProvider)) {
            return
        }

        // When no rule matches, the message is dropped and nothing reaches Braze.
        val match = (getSettings(configurationProvider) as LogConfigFilter).let {
            it.findMatchingRule(message)
        } ?: return

        // The user is switched only for a non-empty user id that differs from Braze's current
        // user, so the event is recorded under the message's user.
        if (!StringUtils.isEmpty(message.userId) &&
            Braze.getInstance(applicationContext).currentUser?.userId != message.userId
        ) {
            Braze.getInstance(applicationContext).changeUser(message.userId)
        }

        Braze.getInstance(applicationContext).logCustomEvent(
            match.eventName,
            BrazeProperties(JSONObject(Gson().toJson(message.params)))
        )
    }

    override fun getSettings(configurationProvider: ConfigurationProvider): AppenderConfig {
        // Configuration is looked up by this class's canonical name.
        return configurationProvider.getAppenderConfig(APPENDER_TAG)
    }

    companion object {
        @JvmField
        val APPENDER_TAG: String = BrazeAppender::class.java.canonicalName
    }
}
