/*
 * Answers the LogFilter checks by fetching an AppenderConfig through getSettings on each call and
 * delegating to that config's matching method, leaving log and getSettings to subclasses.
 */
package com.melmetro.logging

abstract class BaseLogFilter : LogFilter {
    override fun isAreaActive2(areas: Long, configurationProvider: ConfigurationProvider): Boolean =
            with (getSettings(configurationProvider)) {
                isAreaActive(areas)
            }

    override fun shouldLog2(message: LogMessage, configurationProvider: ConfigurationProvider): Boolean =
            with (getSettings(configurationProvider)) {
                shouldLog(message)
            }

    override fun isEnabled2(configurationProvider: ConfigurationProvider): Boolean =
            with (getSettings(configurationProvider)) {
                isEnabled()
            }

    /**
     * Invoked anew by every check; no result is cached here.
     */
    abstract fun getSettings(configurationProvider: ConfigurationProvider): AppenderConfig
}
