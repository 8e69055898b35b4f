/*
 * Hosts the RewardsMall composable as an app screen through its content lambda.
 */
package com.melmetro.app.compose.rm

import androidx.compose.runtime.Composable
import com.melmetro.app.compose.ComposeableAppScreen

class RewardsMallAppScreen : ComposeableAppScreen() {
    override val content: @Composable () -> Unit = {
        RewardsMall()
    }
}
