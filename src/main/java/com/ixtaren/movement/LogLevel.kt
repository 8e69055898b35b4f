package com.ixtaren.movement

/**
 * Level of an SDK log entry.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    ERROR
}
