/*
 * Supplies a composable lambda that shows the sample bonus kicks banner.
 */
package com.melmetro.storelistscreens.promounits

import androidx.compose.runtime.Composable
import sampledata.SampleData

val earnBonusKicksBannerLambda: @Composable () -> Unit =
    { EarnBonusKicksBannerView(banner = SampleData.earnBonusKicksBanner()) }
