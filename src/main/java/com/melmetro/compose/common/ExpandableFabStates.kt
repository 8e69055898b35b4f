/*
 * Private two-value enum, Collapsed or Extended, visible only in this file.
 */
package com.melmetro.compose.common

private enum class ExpandableFabStates {
    Collapsed, Extended
}
