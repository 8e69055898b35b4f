package com.melmetro.app.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melmetro.app.R
import com.melmetro.compose.settings.SettingsColumn
import com.melmetro.compose.settings.SettingsHeader
import com.melmetro.compose.settings.UserIdCard

/**
 * The settings list of [UserSettingsScreen]: the three sections of the view model's list under
 * their headers, the user id card (a tap copies the id) and the log-out row.
 */
@Composable
internal fun UserSettingsContent(
    listState: ScrollState,
    itemList: State<UserSettingsViewModel.UserSettingsList>,
    userId: State<String>,
    screen: UserSettingsScreen,
) {
    val list = itemList.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(listState)
            .padding(16.dp)
    ) {
        SettingsHeader(text = stringResource(R.string.settings_screen_my_account_header))
        SettingsColumn(list = list.myAccount)
        SettingsHeader(text = stringResource(R.string.settings_screen_title))
        SettingsColumn(list = list.settings)
        SettingsHeader(text = stringResource(R.string.settings_screen_help_header))
        SettingsColumn(list = list.help)
        Spacer(Modifier.height(16.dp))
        UserIdCard(userId = userId.value, onClick = CopyUserIdAction(screen, userId))
        Spacer(Modifier.height(16.dp))
        TextButton(onClick = LogoutAction(screen)) {
            Text(text = stringResource(R.string.common_log_out))
        }
    }
}
