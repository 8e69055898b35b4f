/*
 * Declares two boolean queries an implementer answers: enabled and selected.
 */
package com.melmetro.app.store

interface ScanItemStateProvider {
    fun isEnabled(): Boolean
    fun isSelected(): Boolean
}
