/*
 * Lookbook kinds, each carrying a type string equal to its name.
 */
package com.melmetro.models

enum class LookbookType(val type: String) {
    Image("Image"),
    InstantSurprise("InstantSurprise"),
    Quiz("Quiz");
}
