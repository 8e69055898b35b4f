/*
 * Turns invited-friend data into short display strings: a first name, a joined label or a
 * remaining-time text.
 */
package com.melmetro.compose_experimental.invitefriends

import com.melmetro.compose.common.formatDate
import app.lookbook.model.InvitedFriend

/**
 * Splits on single spaces only, so "Ann Lee" gives "Ann", while "" or a leading space gives "".
 */
fun String.firstWord(): String = split(" ").first()

/**
 * A null name or one reserved name string falls back to the formatted join date.
 */
fun InvitedFriend.joinedLabel(): String =
    if (name == null || name == "Shopkicker") {
        "Friend joined on ${joinedTimestamp.formatDate()}"
    } else {
        name?.firstWord() ?: ""
    }

fun InvitedFriend.displayName(): String =
    if (name == null || name == "Shopkicker") "your friend" else name?.firstWord() ?: ""

/**
 * Both values are truncated, so 90,000,000 ms is 25 hours, which is 1 day and gives "1 day". Zero
 * or under one hour gives "1 hour".
 */
fun InvitedFriend.timeRemaining(): String {
    val hours = (timeLeftInMillis / (1000f * 60 * 60)).toInt()
    val days = (hours / 24f).toInt()

    return when {
        days > 1 -> "$days days"
        days > 0 -> "1 day"
        hours > 1 -> "$hours hours"
        else -> "1 hour"
    }
}
