package com.ixtaren.api.types.events

/**
 * Severity of an SDK event.
 */
enum class EventLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
