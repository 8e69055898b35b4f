package app.location3

import androidx.annotation.Keep
import kotlin.math.exp
import kotlin.random.Random

/**
 * Statistical helpers.
 */
object StatsMath {

    private val random: Random = Random.Default

    /**
     * Exponentially decayed weighted average of two values.
     *
     * @param value1 value weighted by the decay factor
     * @param timestamp1 timestamp of [value1] in milliseconds
     * @param value2 value weighted by the complement of the decay factor
     * @param windowStart reference timestamp in milliseconds
     * @param timeConstant time constant in seconds controlling decay speed
     */
    @Keep
    @JvmStatic
    fun decayWeighted(
        value1: Double,
        timestamp1: Double,
        value2: Double,
        windowStart: Double,
        timeConstant: Double
    ): Double {
        // Times are converted from ms to seconds. Example: windowStart 10000 ms after timestamp1
        // with timeConstant 10 gives x = -1, weight1 ≈ 0.368. Weights stay within 0..1 only while
        // windowStart ≥ timestamp1.
        val x = -1.0 * ((windowStart / 1000.0) - (timestamp1 / 1000.0)) / timeConstant
        val weight1 = exp(x)
        val weight2 = 1.0 - weight1
        return (value1 * weight1) + (value2 * weight2)
    }

    /**
     * Median of a sorted list of doubles.
     *
     * @param numbers a **sorted** list of at least two values
     */
    @Keep
    @JvmStatic
    fun median(@androidx.annotation.Size(min = 2) numbers: List<Double>): Double {
        val half = numbers.size / 2
        val median: Double

        // Even sizes average the two middle entries ([1,2,3,4] gives 2.5). Odd sizes take the
        // middle one ([1,2,3] gives 2).
        if (numbers.size % 2 == 0) {
            val temp = numbers[half]
            median = (temp + numbers[half - 1]) / 2.0
        } else {
            median = numbers[half]
        }

        return median
    }

    fun getRandom(): Random = random

    /**
     * Holder for a list of sample values.
     */
    class SampleHolder {
        var values: List<Double> = emptyList()
    }
}
