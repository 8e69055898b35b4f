package app.model.kickrate

/**
 * Sealed class representing the status of the KickRate operation.
 * This class enables tracking of the operation's state, including loading,
 * idle, and completed states, facilitating better management of UI updates
 * and user feedback during asynchronous operations.
 */

sealed class KickRateStatus {
    /**
     * These states are singletons, so they can be compared by identity.
     */
    object Idle : KickRateStatus()

    object Loading : KickRateStatus()

    object Completed : KickRateStatus()
}
