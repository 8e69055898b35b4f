/*
 * Refreshes the tappable image when locations change. It decodes the probe image from disk through
 * the instrumented bitmap factory. When the view model has points, it configures the view with
 * edit callbacks wired to the view model and the activity.
 */
package com.melrario.camera.posm

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class PosmImageBinder(
    private val activity: PosmActivity
) : (List<Any>) -> Unit {

    override fun invoke(it: List<Any>) {
        // A missing probe or path gives an empty path, so the decoded bitmap may be null.
        val path = activity.viewModel.probe?.imagePath.orEmpty()
        val bitmap = BitmapFactoryInstrumentation.decodeFile(path)

        activity.binding.posmImage.setImageBitmap(bitmap)

        activity.viewModel.pointsView.value?.let {
            activity.binding.posmImage.configure(
                activity.viewModel.posmConfig,
                it,
                activity.viewModel::addPoint,
                activity.viewModel::temporarilyRemovePoint,
                activity.viewModel::removePoint,
                activity::showDeleteView,
                activity::hideDeleteView
            )
        }
    }
}
