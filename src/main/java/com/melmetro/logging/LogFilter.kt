/*
 * Declares checks for an areas value, single messages and enablement, plus log, each given a
 * ConfigurationProvider per call.
 */
package com.melmetro.logging

interface LogFilter {
    fun isAreaActive2(areas: Long, configurationProvider: ConfigurationProvider): Boolean
    fun shouldLog2(message: LogMessage, configurationProvider: ConfigurationProvider): Boolean
    fun log(message: LogMessage, configurationProvider: ConfigurationProvider)
    fun isEnabled2(configurationProvider: ConfigurationProvider): Boolean
}
