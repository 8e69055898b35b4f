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
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The user menu of the "more" tab: the profile summary, the number of friends the user has
 * invited, and the way to the settings. The debug features show only in a debug build.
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
        // A debug build shows its debug features (the settings screen's debug section); a release build hides them.
        binding.moreDebugFeatures.visibility = if ((requireActivity().application as SKApp).debugMode()) View.VISIBLE else View.GONE
        binding.moreDebugFeatures.setOnClickListener {
            goToScreen(MoreScreen::class.java, null)
        }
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
