/*
 * Names the two states a button can be in: idle or pressed.
 */
package com.melmetro.compose.common

enum class ButtonState {
    IDLE,
    PRESSED
}
