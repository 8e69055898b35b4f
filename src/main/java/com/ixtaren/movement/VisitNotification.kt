package com.ixtaren.movement

/**
 * A visit that has just been detected.
 */
data class VisitNotification(val visit: Visit)
