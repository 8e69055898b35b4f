/*
 * Keeps each fixed Compose lambda in a field of one object, so every use gets the same instance
 * rather than a new lambda.
 */
package com.melmetro.app.debug.blink

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Static button contents and text field labels of the Blink account linking debug view.
 */
internal object `ComposableSingletons$BlinkAccountLinkingDebugViewKt` {
  /**
   * The RowScope receiver matches the content slot of a Material button, which lays its children
   * out in a row.
   */
  val clearOrderHistoryButtonContent: @Composable RowScope.() -> Unit = {
    Text("Clear Order History")
  }

  val loadOrderButtonContent: @Composable RowScope.() -> Unit = {
    Text("Load Order")
  }

  /**
   * There is no receiver here, because a text field's label slot takes a plain composable lambda.
   */
  val usernameLabel: @Composable () -> Unit = {
    Text("Username")
  }

  val passwordLabel: @Composable () -> Unit = {
    Text("Password")
  }

  val loginButtonContent: @Composable RowScope.() -> Unit = {
    Text("Login")
  }

  val copyOrderUuidButtonContent: @Composable RowScope.() -> Unit = {
    Text("Copy Order UUID")
  }
}
