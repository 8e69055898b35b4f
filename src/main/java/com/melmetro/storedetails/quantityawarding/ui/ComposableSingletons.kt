/*
 * Holds reusable composable lambdas: the text of the outlined "got it" button, and a call that
 * renders QuantityAwardingIntroduction with an empty state.
 */
package com.melmetro.storedetails.quantityawarding.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.melmetro.compose.theme.sixteenExtraBoldWhite

internal object `ComposableSingletons$QuantityAwardingIntroductionKt` {
	// Label of the outlined "got it" button
	public val `lambda-1`: @Composable RowScope.() -> Unit = {
		Text(
			stringResource(com.melmetro.compose.R.string.got_it),
			style = MaterialTheme.typography.sixteenExtraBoldWhite()
		)
	}
	/**
	 * Passes both flags as false with no coordinates, the same values as IntroDialogState's
	 * defaults.
	 */
	public val `lambda-2`: @Composable () -> Unit = {
		QuantityAwardingIntroduction(IntroDialogState(false, false, arrayListOf()))
	}
}
