/*
 * Applies a test tag of the form "<packageName>/<tag>", reading the package name from the
 * composition's LocalContext.
 */
package com.melmetro.compose.modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag

inline fun Modifier.melmetroTestTag(tag: String) =
  composed {
    then(testTag("${LocalContext.current.packageName}/$tag"))
  }
