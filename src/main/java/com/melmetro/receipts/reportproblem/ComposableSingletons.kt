/*
 * Holds composable lambdas as object-level values, so each block of UI content is one fixed
 * instance that screens and previews can pass by reference instead of building a new lambda each
 * time. The report problem group supplies the loading content, the top bar title, the back and
 * filter icons, an empty slot and a screen preview for receipt 1. The product row group supplies a
 * selected-row preview, which a second lambda wraps in a Surface.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.melmetro.compose.theme.navigationBarTitle
import com.melmetro.receipts.R
import com.melmetro.receipts.ReceiptPreviews

/**
 * lambda1 takes AnimatedVisibilityScope as its receiver, so it fits only where an
 * animated-visibility content slot is expected.
 */
object `ComposableSingletons$ReceiptsReportProblemKt` {
    // Content shown inside the AnimatedVisibility of the report problem screen
    val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
        ReceiptsReportProblemLoading()
    }

    // Top bar title
    val lambda2: @Composable () -> Unit = {
        Text(
            stringResource(R.string.receipts_report_problem_screen_name),
            style = MaterialTheme.typography.navigationBarTitle()
        )
    }

    // Navigation icon
    val lambda3: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, stringResource(R.string.common_back_label))
    }

    // Filter action icon
    val lambda4: @Composable () -> Unit = {
        Icon(Icons.Default.FilterList, stringResource(R.string.common_filter_label))
    }

    /**
     * Emits no UI, for a slot that must be filled but should show nothing.
     */
    val lambda5: @Composable () -> Unit = {
    }

    // Preview content
    val lambda6: @Composable () -> Unit = {
        ReceiptsReportProblem(
            receiptId = 1L,
            onProductSelected = {},
            onBack = {}
        )
    }
}

object `ComposableSingletons$ReceiptsReportProblemProductRowKt` {
    /**
     * Shows a row in its selected state with sample product data and a click that does nothing.
     * lambda2 reads this value, and declaring it first ensures it is initialized before lambda2
     * uses it.
     */
    val lambda1: @Composable () -> Unit = {
        ReceiptsReportProblemProductRow(
            product = ReceiptPreviews.product,
            selected = true,
            onClick = {}
        )
    }

    // Preview content wrapped in a surface
    val lambda2: @Composable () -> Unit = {
        Surface(content = lambda1)
    }
}
