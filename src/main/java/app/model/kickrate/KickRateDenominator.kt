package app.model.kickrate

/**
 * Sealed class representing the denominator for KickRate,
 * indicating whether it is explicitly unspecified or defaults to a standard format.
 * This allows for flexible definitions of KickRate's denominator in various contexts.
 */
sealed class KickRateDenominator {

    /**
     * Indicates that the KickRate's denominator is explicitly unspecified.
     * This is useful when the value of the denominator is not relevant in certain scenarios.
     */
    object Unspecified : KickRateDenominator()

    /**
     * Represents the default KickRate denominator.
     * This might be used to signify a common or expected format within the application context.
     */
    object Default : KickRateDenominator()
}
