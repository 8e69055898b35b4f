/*
 * Adapts a (Boolean) -> Unit call into a torch update followed by a wrapped callback. The Boolean
 * argument is not read: the torch is set from the presenter's settings model, then the callback
 * runs.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

internal class PresenterSettingsCallback(
    private val presenter: SparkScanViewPresenter,
    private val callback: () -> Unit
) : (Boolean) -> Unit {

  override fun invoke(desiredState: Boolean) {
    presenter.frameSourceController.setTorchState(presenter.settingsModel.torchState)
    callback()
  }
}
