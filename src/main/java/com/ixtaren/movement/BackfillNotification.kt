package com.ixtaren.movement

/**
 * A visit completed after the fact (its venue found later).
 */
data class BackfillNotification(val visit: Visit)
