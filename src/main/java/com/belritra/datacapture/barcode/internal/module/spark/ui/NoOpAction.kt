/*
 * Supplies a file-private callback that does nothing when invoked.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

private object NoOpAction : () -> Unit {

  override fun invoke() {
    // Intentionally empty.
  }
}
