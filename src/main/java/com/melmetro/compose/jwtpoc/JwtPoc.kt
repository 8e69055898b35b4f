/*
 * Renders a JWT test screen whose state is held by the caller: the tokens come in as parameters
 * and each button reports clicks through an optional callback, which does nothing when left null.
 * Token values decide what is shown. A non-null refresh token enables the Refresh and Clear
 * buttons, and each non-null token is shown in its own TokenCard below the buttons.
 */
package com.melmetro.compose.jwtpoc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme

/**
 * JWT Proof of Concept composable that allows generating and refreshing JWTs.
 */
@Composable
fun JwtPoc(
    modifier: Modifier = Modifier,
    accessToken: String? = null,
    refreshToken: String? = null,
    onCreateTokens: (() -> Unit)? = null,
    onRefreshTokens: (() -> Unit)? = null,
    onClearTokens: (() -> Unit)? = null,
    onTestApi: (() -> Unit)? = null,
) {
    // The scroll modifier comes before the padding, so the padding scrolls with the content. Long
    // token strings can push the cards past the screen edge, and scrolling is the only way to
    // reach them.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Create Tokens button - always enabled
        Button(
            onClick = { onCreateTokens?.invoke() },
        ) {
            Text("Create Tokens")
        }
        
        Spacer(Modifier.height(16.dp))
        
        // Refresh Tokens button - disabled when no refresh token exists
        Button(
            onClick = { onRefreshTokens?.invoke() },
            enabled = refreshToken != null,
        ) {
            Text("Refresh Tokens")
        }
        
        Spacer(Modifier.height(16.dp))
        
        // Clear Tokens button - disabled when no refresh token exists
        Button(
            onClick = { onClearTokens?.invoke() },
            enabled = refreshToken != null,
        ) {
            // Both Refresh and Clear depend only on refreshToken. If an access token is present
            // but refreshToken is null, the access card still shows, but Clear stays disabled.
            Text("Clear Tokens")
        }
        
        Spacer(Modifier.height(16.dp))
        
        // Test API button - always enabled
        Button(
            onClick = { onTestApi?.invoke() },
        ) {
            Text("Test API")
        }
        
        // Display access token if present
        if (accessToken != null) {
            // The spacer sits inside the condition, so no empty gap is left when the token is
            // absent.
            Spacer(Modifier.height(16.dp))
            TokenCard(
                title = "Access Token",
                token = accessToken,
            )
        }
        
        // Display refresh token if present
        if (refreshToken != null) {
            Spacer(Modifier.height(16.dp))
            TokenCard(
                title = "Refresh Token",
                token = refreshToken,
            )
        }
    }
}

/**
 * Shows a themed card with a title and the full token text, with no truncation or line limit
 * applied.
 */
@Composable
fun TokenCard(
    modifier: Modifier = Modifier,
    title: String,
    token: String,
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        elevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.subtitle1,
            )
            Text(
                text = token,
                style = MaterialTheme.typography.body2,
            )
        }
    }
}

@Preview(name = "JwtPoc")
@Composable
private fun JwtPocPreview() {
    MelmetroTheme {
        // Uses all defaults. Both tokens are null, so only the four buttons render, with Refresh
        // and Clear disabled, and clicks have no effect.
        JwtPoc()
    }
}
