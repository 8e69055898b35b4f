/*
 * Lets an AppScreen draw its UI with Compose: createScreen returns a new ComposeView whose content
 * is the lambda each subclass supplies.
 */
package com.melmetro.app.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen

abstract class ComposeableAppScreen : AppScreen() {
  abstract val content: @Composable () -> Unit

  override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val composeView = ComposeView(requireContext())
    // setContent stores the lambda, and content is read when the view composes, so a subclass must
    // have it initialized by then.
    composeView.setContent {
      content()
    }
    return composeView
  }

  override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
    super.init(screenGlobals, params)
  }
}
