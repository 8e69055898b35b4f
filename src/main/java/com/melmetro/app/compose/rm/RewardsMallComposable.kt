/*
 * Hosts the rewards mall navigation: a remembered controller starts at home and maps each route to
 * one screen.
 */
package com.melmetro.app.compose.rm

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun RewardsMall() {
  val navController = rememberNavController()
  NavHost(navController = navController, startDestination = "home") {
    composable("home") {
      RewardsMallHome(navController)
    }
    // Must match the route string that RewardsMallHome navigates to.
    composable("screen2") {
      RewardsMallScreen2(navController)
    }
  }
}
