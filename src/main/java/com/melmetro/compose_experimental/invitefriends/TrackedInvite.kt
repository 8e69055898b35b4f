/*
 * Shows a list of invited friends as cards, each in one of three states: kicks awarded, still
 * pending, or expired. TrackedInvites fades the section in only when the list has entries, then
 * picks one of the three card composables per friend. All three cards wrap their content in
 * TrackedInviteCard and share TrackedInviteTitle on the left of their header row. Only the pending
 * card forwards a click handler, which comes from TrackedInvites' onClick.
 */
package com.melmetro.compose_experimental.invitefriends

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.lookbook.model.InvitedFriend
import com.melmetro.compose.R
import com.melmetro.compose.common.SecondaryErrorTextColor
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray5
import com.melmetro.compose.theme.green
import java.util.Locale
import sampledata.SampleData
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send

@Composable
fun TrackedInvites(
    modifier: Modifier = Modifier,
    list: List<InvitedFriend> = emptyList(),
    onClick: (() -> Unit)? = null,
) {
    // An empty list composes nothing at all, not even the heading. The fade starts from fully
    // transparent.
    AnimatedVisibility(
        visible = list.isNotEmpty(),
        enter = fadeIn(initialAlpha = 0F)
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Text(
                text = "Track your invites",
                style = MaterialTheme.typography.h5
            )
            Spacer(modifier = Modifier.height(24.dp))
            list.forEach { item ->
                when {
                    // The branch order decides the state. Awarded kicks win even if time is still
                    // left, and a timeLeftInMillis of 0 or below falls to expired. For example,
                    // kicksAwarded false with timeLeftInMillis 0 shows the expired card.
                    item.kicksAwarded -> TrackedInviteComplete(
                        modifier = Modifier.padding(bottom = 24.dp),
                        title = item.joinedLabel(),
                        name = item.displayName(),
                        kicks = item.kicksAward
                    )
                    // The shown time is timeRemaining() with " left" appended. The lambda wrapper
                    // turns a null onClick into a call that does nothing.
                    item.timeLeftInMillis > 0 -> TrackedInvitePending(
                        modifier = Modifier.padding(bottom = 24.dp),
                        title = item.joinedLabel(),
                        name = item.displayName(),
                        timeLeft = item.timeRemaining() + " left",
                        onClick = { onClick?.invoke() },
                    )
                    else -> ExpiredTrackedInvite(
                        modifier = Modifier.padding(bottom = 24.dp),
                        title = item.joinedLabel(),
                        name = item.displayName(),
                    )
                }
            }
        }
    }
}

@Preview(name = "TrackedInvites (340w)", widthDp = 340)
@Composable
private fun TrackedInvitesPreview340() {
    MelmetroTheme {
        TrackedInvites(modifier = Modifier.padding(16.dp), list = FIRST_FRIEND_LIST)
    }
}

@Preview(name = "TrackedInvites (480w)", widthDp = 480)
@Composable
private fun TrackedInvitesPreview480() {
    MelmetroTheme {
        TrackedInvites(modifier = Modifier.padding(16.dp), list = FRIEND_LIST)
    }
}

/**
 * Holds the shared card frame: 16dp inner padding, the theme's medium shape, and a 1dp shadow with
 * no tonal elevation.
 */
@Composable
private fun TrackedInviteCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Surface(
        onClick = onClick ?: {},
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 0.dp,
        shadowElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Callers' Rows, Spacers and Texts are emitted into this Column, so they stack top to
            // bottom.
            content.invoke()
        }
    }
}

@Composable
fun TrackedInviteComplete(
    modifier: Modifier = Modifier,
    title: String,
    name: String,
    kicks: Int,
) {
    TrackedInviteCard(modifier = modifier) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title all width the trailing label doesn't use, which pushes
            // that label to the end of the row. For example, kicks = 50 reads "+50 kicks".
            TrackedInviteTitle(title, Modifier.weight(1f))
            Text(
                text = "+$kicks kicks",
                color = MaterialTheme.colors.green,
                fontSize = 14.sp,
                style = MaterialTheme.typography.h6,
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.invite_friends_both_earned_bonus, name),
            color = MaterialTheme.colors.gray5,
            style = MaterialTheme.typography.body1,
        )
    }
}

@Preview(name = "TrackedInvite - Complete (480w)", widthDp = 480)
@Composable
private fun TrackedInviteCompletePreview480() {
    MelmetroTheme {
        // first throws NoSuchElementException if no sample friend has kicksAwarded set.
        TrackedInviteComplete(modifier = Modifier.padding(16.dp), title ="ðŸ—“ ", name = "some friend", kicks = FRIEND_LIST.first { it.kicksAwarded }.kicksAward)
    }
}

@Composable
fun TrackedInvitePending(
    modifier: Modifier = Modifier,
    title: String,
    name: String,
    timeLeft: String,
    onClick: (() -> Unit)? = null,
) {
    TrackedInviteCard(
        modifier = modifier,
        onClick = { onClick?.invoke() }
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TrackedInviteTitle(title, Modifier.weight(1f))
            // SendReminder has no container of its own, so its icon, spacer and text become direct
            // children of this Row.
            SendReminder()
        }

        Spacer(modifier = Modifier.height(4.dp))

        // This Text sets no color of its own and is composed inside SecondaryErrorTextColor.
        SecondaryErrorTextColor {
            Text(
                text = timeLeft,
                fontSize = 14.sp,
                style = MaterialTheme.typography.h6,
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.invite_friends_waiting_for_kicks, name),
            color = MaterialTheme.colors.gray5,
            style = MaterialTheme.typography.body1,
        )
    }
}

@Preview(name = "TrackedInvite - Pending (480w)", widthDp = 480)
@Composable
private fun TrackedInvitePendingPreview480() {
    MelmetroTheme {
        // Uses the same test that selects the pending branch in TrackedInvites. first throws if no
        // sample friend matches.
        TrackedInvitePending(modifier = Modifier.padding(16.dp), title ="ðŸ—“ ", name = "some friend", timeLeft = FRIEND_LIST.first { !it.kicksAwarded && it.timeLeftInMillis > 0 }.timeRemaining() + " left")
    }
}

@Composable
fun ExpiredTrackedInvite(
    modifier: Modifier = Modifier,
    title: String,
    name: String,
) {

    // Only the expired card capitalizes the name, using the default locale. "sam" becomes "Sam",
    // "Sam" is unchanged, and an empty name stays empty. The other cards pass the name as given.
    val nameFormat = name.replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(
            Locale.getDefault()
        ) else it.toString()
    }

    TrackedInviteCard(modifier = modifier) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TrackedInviteTitle(title, Modifier.weight(1f))
            Text(
                text = "Invite expired",
                fontSize = 14.sp,
                style = MaterialTheme.typography.h6,
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.invite_friends_didnt_earn_kicks, nameFormat),
            color = MaterialTheme.colors.gray5,
            style = MaterialTheme.typography.body1,
        )
    }
}

@Composable
private fun TrackedInviteTitle(text: String, modifier: Modifier) {
    // The weighted Box centers a 128dp-wide Text inside the leftover row width. Titles longer than
    // 128dp wrap inside that fixed width instead of growing into the trailing label.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            modifier = Modifier.width(128.dp),
            fontSize = 16.sp,
            style = MaterialTheme.typography.h6,
        )
    }
}

@Composable
private fun SendReminder() {
    // The icon and text share the theme's primary color, and the text sits 4dp after the 16dp
    // icon.
    Icon(
        imageVector = Icons.Default.Send,
        contentDescription = "send reminder",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colors.primary
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "Send reminder",
        color = MaterialTheme.colors.primary,
        fontSize = 14.sp,
        style = MaterialTheme.typography.h6,
    )
}

// Preview lists: one friend in each invite state, and only the first of them.
private val FRIEND_LIST: List<InvitedFriend> = SampleData.sampleUsers
/**
 * take(1) returns at most one friend. If sampleUsers were empty, this preview would render
 * nothing, because TrackedInvites hides itself for an empty list.
 */
private val FIRST_FRIEND_LIST: List<InvitedFriend> = SampleData.sampleUsers.take(1)
