/*
 * Click handler that passes the current user id, read from the State when tapped, to copyText. It
 * then shows a short confirmation toast and logs action 36 through the view model.
 */
package com.melmetro.app.settings

import android.widget.Toast
import androidx.compose.runtime.State
import com.melmetro.app.R
import com.melmetro.app.invite.copyText

internal class CopyUserIdAction(
    private val screen: UserSettingsScreen,
    private val userId: State<String>
) : () -> Unit {
    override fun invoke() {
        screen.copyText(userId.value, "user id")
        Toast.makeText(
            screen.context,
            screen.getString(R.string.settings_screen_user_id_copied_toast),
            Toast.LENGTH_SHORT
        ).show()
        screen.viewModel.logAction(36)
    }
}
