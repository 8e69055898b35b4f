/*
 * Tile kinds with a string type; None takes the default "None".
 */
package com.melmetro.models

enum class LookbookTileType(val type: String = "None") {
    Video("Video"),
    Quiz("Quiz"),
    None;
}
