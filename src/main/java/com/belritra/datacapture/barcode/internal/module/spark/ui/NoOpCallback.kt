/*
 * Provides a file-private () -> Unit whose invocation has no effect.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

private object NoOpCallback : () -> Unit {

  override fun invoke() {
    // Intentionally empty.
  }
}
