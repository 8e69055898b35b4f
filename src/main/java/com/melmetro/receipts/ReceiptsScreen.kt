/*
 * Splits the receipts entry point in two. A wrapper creates and remembers a navigation controller,
 * and a content composable passes that controller and the finish callback to the nav host.
 */
package com.melmetro.receipts

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.melmetro.receipts.navigation.ReceiptsNavHost

@Composable
fun ReceiptsScreen(
    onFinishReceiptsActivity: () -> Unit,
) {
    // rememberNavController keeps the same controller across recompositions, so the back stack
    // survives redraws.
    ReceiptsScreenContent(
        navController = rememberNavController(),
        onFinishReceiptsActivity = onFinishReceiptsActivity,
    )
}

/**
 * Takes the controller as a parameter, so a caller can supply its own instead of the remembered
 * one.
 */
@Composable
fun ReceiptsScreenContent(
    navController: NavHostController,
    onFinishReceiptsActivity: () -> Unit,
) {
    ReceiptsNavHost(navController, onFinishReceiptsActivity)
}
