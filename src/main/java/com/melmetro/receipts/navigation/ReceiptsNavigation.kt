/*
 * Builds the receipts navigation graph, which opens on the camera screen. Capture leads to details
 * for a receipt id, details can open report-problem, and report-problem can open details again.
 * Each route is built by swapping the "{receiptId}" placeholder in a route constant for the id,
 * and the id is read back as a Long from the entry's arguments. The graph handles exit and submit
 * by calling onFinishReceiptsActivity rather than navigating anywhere.
 */
package com.melmetro.receipts.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.melmetro.receipts.capture.ReceiptsCaptureScreen
import com.melmetro.receipts.details.ReceiptsDetailsScreen
import com.melmetro.receipts.reportproblem.ReceiptsReportProblem

@Composable
public fun ReceiptsNavHost(
    navController: NavHostController,
    onFinishReceiptsActivity: () -> Unit,
    modifier: Modifier = Modifier
) {
    NavHost(
        navController = navController,
        startDestination = ReceiptsNavRoutes.CAMERA_ROUTE,
        modifier = modifier
    ) {
        composable(ReceiptsNavRoutes.CAMERA_ROUTE) {
            ReceiptsCaptureScreen(
                onNavigateToSubmit = { receiptId ->
                    // The capture screen is removed from the back stack once a receipt is shown
                    navController.navigate(ReceiptsNavRoutes.DETAILS_ROUTE.replace("{receiptId}", receiptId.toString())) {
                        popUpTo(ReceiptsNavRoutes.CAMERA_ROUTE) {
                            inclusive = true
                        }
                    }
                },
                onNavigateToExit = onFinishReceiptsActivity
            )
        }

        composable(
            ReceiptsNavRoutes.DETAILS_ROUTE,
            arguments = listOf(
                navArgument("receiptId") {
                    // When details is reached without an id, 0L is used. The entry body below also
                    // falls back to 0L if the arguments bundle is null.
                    defaultValue = 0L
                    type = NavType.LongType
                }
            ),
            deepLinks = listOf(
                navDeepLink {
                    // A link matching this pattern opens details directly, with the id taken from
                    // the last path segment.
                    uriPattern = "https://app.receipts.example/receipts/{receiptId}"
                }
            )
        ) { backStackEntry ->
            val receiptId = backStackEntry.arguments?.getLong("receiptId") ?: 0L
            // Inside the report-problem lambda, receiptId shadows the outer value, so the route
            // gets whatever id the details screen passes to the callback.
            ReceiptsDetailsScreen(
                receiptId,
                onNavigateToExit = onFinishReceiptsActivity,
                onNavigateToReportProblem = { receiptId ->
                    navController.navigate(ReceiptsNavRoutes.REPORT_PROBLEM_ROUTE.replace("{receiptId}", receiptId.toString()))
                },
                onSubmit = onFinishReceiptsActivity
            )
        }

        // Going to details from here pushes a new details entry on top of report-problem, with no
        // popUpTo, so each round trip adds entries to the stack. onNavigateBack uses navigateUp,
        // which returns to the entry below report-problem.
        composable(
            ReceiptsNavRoutes.REPORT_PROBLEM_ROUTE,
            arguments = listOf(
                navArgument("receiptId") {
                    defaultValue = 0L
                    type = NavType.LongType
                }
            )
        ) { backStackEntry ->
            ReceiptsReportProblem(
                backStackEntry.arguments?.getLong("receiptId") ?: 0L,
                onNavigateToDetails = { receiptId ->
                    navController.navigate(ReceiptsNavRoutes.DETAILS_ROUTE.replace("{receiptId}", receiptId.toString()))
                },
                onNavigateBack = { navController.navigateUp() }
            )
        }
    }
}
