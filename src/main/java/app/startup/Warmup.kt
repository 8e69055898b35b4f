/*
 * An init call that performs no work and returns immediately.
 */
package app.startup

object Warmup {
    fun init() {
    }
}
