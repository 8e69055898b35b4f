/*
 * A stateless singleton click handler that does nothing when invoked.
 */
package com.melmetro.invitefriends

internal object CopyPromoCodeButtonEmptyAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
