/*
 * Wraps an Int as a typed input mode; only Touch and Keyboard can be created.
 */
package app.input

import kotlin.jvm.JvmInline

@JvmInline
value class InputMode private constructor(private val value: Int) {
    companion object {
        val Touch = InputMode(1)
        val Keyboard = InputMode(2)
    }

    /**
     * A when over a value class needs an else branch.
     */
    override fun toString(): String = when (this) {
        Touch -> "Touch"
        Keyboard -> "Keyboard"
        else -> "Error"
    }
}
