/*
 * Puts the controller's frame source into standby, then runs the wrapped callback. With no frame
 * source, only the callback runs.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import com.belritra.datacapture.core.source.FrameSourceState

internal class StandbyThenCallback(
    private val presenter: SparkScanFrameSourceController,
    private val callback: () -> Unit
) : () -> Unit {

  override fun invoke() {
    presenter.getFrameSource()?.apply {
      setDesiredState(FrameSourceState.STANDBY)
    }
    callback()
  }
}
