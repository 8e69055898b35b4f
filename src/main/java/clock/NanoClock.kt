package clock

/**
 * The monotonic clock the timing helpers read, in nanoseconds.
 */
object NanoClock {
    fun now(): Long = System.nanoTime()
}
