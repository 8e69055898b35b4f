/*
 * Adapts a ComposeableDialogFragment into a composable lambda that renders its content.
 */
package com.melmetro.compose.common

import androidx.compose.runtime.Composable

internal class ComposeableDialogFragmentContent(
    private val fragment: ComposeableDialogFragment
): @Composable () -> Unit {
    @Composable
    override fun invoke() = fragment.content()
}
