/*
 * Holds a mutable data string with an optional type, null by default.
 */
package app.lookbook.model

data class ButtonModel(
    var data: String,
    val type: String? = null
)
