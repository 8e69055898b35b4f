package app.braze

/**
 *
 * An internal, non-serializable event that contains information about a failed triggered action for a trigger event.
 */
internal data class TriggeredActionRetryEvent(
    val originalTriggerEvent: TriggerEvent,
    val failedTriggeredAction: TriggerAction
)
