package app.model.kickrate

/**
 * Sealed class representing various states of the KickRate value.
 * This class allows for flexible handling of the KickRate's value and its associated denominator.
 */
sealed class KickRateValue {

    /**
     * Represents an empty state for KickRate.
     * This can be used when there is no value available yet.
     */
    object KickRateEmpty : KickRateValue()

    /**
     * Represents a basic KickRate value without labels.
     * This class holds the value as a string and the associated KickRateDenominator.
     *
     * @param value The string representation of the KickRate value.
     * @param kickRateDenominator The denominator used in the KickRate calculation.
     */
    class KickRateBasic(
        val value: String,
        val kickRateDenominator: KickRateDenominator
    ) : KickRateValue()

    /**
     * Represents a KickRate value that includes labels.
     * This class extends KickRateValue and adds a flag to indicate whether labels should be hidden.
     *
     * @param value The string representation of the KickRate value.
     * @param kickRateDenominator The denominator used in the KickRate calculation.
     * @param hideLabels A boolean indicating whether to hide the labels in the UI.
     */
    class KickRateWithLabels(
        val value: String,
        val kickRateDenominator: KickRateDenominator,
        val hideLabels: Boolean = false
    ) : KickRateValue()
}
