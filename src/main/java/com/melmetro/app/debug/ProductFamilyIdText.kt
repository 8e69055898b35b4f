/*
 * Composable that renders one fixed text label and takes no parameters or state.
 */
package com.melmetro.app.debug

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun ProductFamilyIdText() {
    Text(text = "ProductFamilyId")
}
