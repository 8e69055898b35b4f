/*
 * Composable that ignores its navigation controller and shows fixed placeholder text.
 */
package com.melmetro.app.compose.rm

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun RewardsMallScreen2(navController: NavHostController) {
    Text("Screen2!")
}
