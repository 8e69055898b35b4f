/*
 * Draws the splash error state from SplashViewModel's uiStateFlow as a centred column on a
 * full-screen background. The column can hold an icon, a message and a Retry button that calls
 * refresh on the model. Each part shows only when its state field is set.
 */
package com.melmetro.app.activities.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.theme.body
import com.melmetro.compose.theme.white

/**
 * The default viewModel() returns the instance scoped to the current ViewModelStoreOwner, so other
 * screens under that owner share its state.
 */
@Composable
fun SplashErrorScreen(
    model: SplashViewModel = viewModel()
) {
    // Each new value emitted by uiStateFlow recomposes the screen, so parts appear or vanish as
    // the model updates.
    val state = model.uiStateFlow.collectAsState()

    SplashScreenBackground {
        Column(
            modifier = Modifier.padding(36.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each optional part brings its own 8dp spacer, so gaps appear only below parts that
            // are shown.
            state.value.errorIconVector?.let {
                Icon(imageVector = it, contentDescription = null, modifier = Modifier.size(64.dp), tint = MaterialTheme.colors.white)
                Spacer(Modifier.height(8.dp))
            }
            state.value.errorText?.let {
                Text(
                    it,
                    color = MaterialTheme.colors.white,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body()
                )
                Spacer(Modifier.height(8.dp))
            }
            // Whether retry is offered depends only on isRetryVisible, even when no icon or text
            // is present.
            if (state.value.isRetryVisible) {
                MelmetroOutlinedButton(
                    modifier = Modifier
                        .fillMaxWidth(),
                    text = "Retry",
                    onClick = { model.refresh() }
                )
            }
        }
    }
}

@Composable
fun SplashScreenBackground(content: @Composable () -> Unit) {
    // The surface fills the screen with the theme's background colour and draws the given content
    // inside it.
    androidx.compose.material.Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background
    ) {
        content()
    }
}
