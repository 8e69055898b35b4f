package com.melmetro.app.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.viewModels
import app.databinding.UserMenuScreenBinding
import com.melmetro.app.R
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The user menu of the "more" tab: the profile summary, the number of friends the user has
 * invited, and the way to the settings. The debug features stay hidden.
 */
@AndroidEntryPoint
class UserMenuScreen : UserMenuScreenBase() {

    private val viewModel: UserMenuViewModel by viewModels()

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = UserMenuScreenBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        binding.moreDebugFeatures.visibility = View.GONE
        binding.moreAboutItem.setOnClickListener {
            goToScreen(UserSettingsScreen::class.java, null)
        }
        binding.settingsScreenComposeView.setContent {
            val state by viewModel.uiState.collectAsState()
            MelmetroTheme {
                Text(
                    text = LocalContext.current.resources.getQuantityString(
                        R.plurals.user_menu_invited_friends,
                        state.invitedFriendsCount,
                        state.invitedFriendsCount,
                    )
                )
            }
        }
        return binding.root
    }
}
