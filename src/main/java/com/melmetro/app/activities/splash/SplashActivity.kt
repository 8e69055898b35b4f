package com.melmetro.app.activities.splash

import android.content.Intent
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.screens.AppScreen
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The launcher. SplashViewModel decides where the app starts (home for a signed-in user, sign-in
 * or registration, or the first use flow); this activity shows the error screen while a request
 * fails, starts the chosen activity and finishes.
 */
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {

    private val viewModel: SplashViewModel by viewModels()

    override fun showDefaultActivityView(): Boolean = false

    override fun handleOnCreate() {
        super.handleOnCreate()

        // Launched from the launcher while the app already has a task: keep that task as it is.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
            finish()
            return
        }

        val appLaunchController = screenGlobals.appLaunchController
        appLaunchController.onNewIntent(intent)
        viewModel.attachAppLaunchController(appLaunchController)

        setContent { SplashErrorScreen(viewModel) }

        // The view model routes when it sees this activity created.
        lifecycle.addObserver(viewModel)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.navigationStateFlow.collect { state ->
                    if (state != null) {
                        navigate(state)
                    }
                }
            }
        }
    }

    private fun navigate(state: SplashState) {
        val next = when (state) {
            is SplashState.Authenticated -> Intent(this, HomeActivity::class.java)
            is SplashState.Unauthenticated -> Intent(this, MoburstLoginRegistrationActivity::class.java)
                .putExtra(LoginRegistrationActivity.EXTRA_FROM_SPLASH_ACTIVITY, true)
            is SplashState.Screen -> Intent(this, FirstUseActivityV2::class.java).apply {
                state.firstScreen?.let { putExtra("page_identifier", it.toJson()) }
            }
        }
        Log.i(splashActivityTag, "Splash goes on to ${next.component?.className}")
        startActivity(next)
        finish()
    }

    override fun setRootScreenForCurrentActivity(screenClazz: Class<out AppScreen>?, params: Map<String, String>?) {}

    override fun getTopScreen(): AppScreen? = null

    override fun goToScreenInCurrentActivity(pageId: PageIdentifierV2?): Boolean = false
}
