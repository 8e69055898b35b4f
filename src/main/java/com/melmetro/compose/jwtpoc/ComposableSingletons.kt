/*
 * Keeps each composable lambda of the JWT screen as one shared object field; four of them are
 * row-scoped text labels, and lambda-6 reads lambda-5 each time it runs to show sample tokens
 * inside a default Surface.
 */
package com.melmetro.compose.jwtpoc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import sampledata.SampleData

/** Shared composable lambdas of the JWT proof-of-concept screen. */
object `ComposableSingletons$JwtPocKt` {
    /**
     * Text label for creating tokens; its RowScope receiver means it only runs inside a row scope.
     */
    @JvmField
    public val `lambda-1`: @Composable (RowScope.() -> Unit) = {
        Text("Create Tokens")
    }

    /**
     * Same row-scoped pattern, labelled for refreshing tokens.
     */
    @JvmField
    public val `lambda-2`: @Composable (RowScope.() -> Unit) = {
        Text("Refresh Tokens")
    }

    /**
     * Row-scoped label for clearing tokens.
     */
    @JvmField
    public val `lambda-3`: @Composable (RowScope.() -> Unit) = {
        Text("Clear Tokens")
    }

    /**
     * Row-scoped label for testing the API.
     */
    @JvmField
    public val `lambda-4`: @Composable (RowScope.() -> Unit) = {
        Text("Test API")
    }

    /** Preview content built from sample tokens. */
    @JvmField
    public val `lambda-5`: @Composable () -> Unit = {
        JwtPoc(
            accessToken = SampleData.expiringToken,
            refreshToken = SampleData.longLivedToken
        )
    }

    /** Wraps the preview content in a default surface. */
    @JvmField
    public val `lambda-6`: @Composable () -> Unit = {
        Surface(content = `lambda-5`)
    }
}
