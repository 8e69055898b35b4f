package com.melmetro.compose.common

import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.melmetro.compose.theme.AppColors

/** Applies secondary error text color to all descendants */
@Composable
fun SecondaryErrorTextColor(content: @Composable () -> Unit) {
  // Only LocalContentColor changes here; descendants that set their own color keep it, and the
  // rest turn orange.
  CompositionLocalProvider(LocalContentColor provides (AppColors.orange), content = { content() })
}

/** Applies secondary text color to all descendants */
@Composable
fun SecondaryTextColor(content: @Composable () -> Unit) {
  // Nested providers override outer ones, so the innermost wrapper decides the color.
  CompositionLocalProvider(LocalContentColor provides (AppColors.gray5), content = { content() })
}

/** Applies tertiary text color to all descendants */
@Composable
fun TertiaryTextColor(content: @Composable () -> Unit) {
  CompositionLocalProvider(LocalContentColor provides (AppColors.gray4), content = { content() })
}
