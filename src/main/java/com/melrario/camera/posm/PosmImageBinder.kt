package com.melrario.camera.posm

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

/**
 * Bitmap decoding goes through the New Relic instrumentation wrapper so it can be measured.
 */
@Instrumented
class PosmImageBinder(
    private val activity: PosmActivity
) : (List<Any>) -> Unit {

    override fun invoke(it: List<Any>) {
        // With no snapshot probe the path is empty, the decode is expected to return null, and the
        // image is cleared.
        val path = activity.viewModel.snapshotProbe?.imagePath.orEmpty()
        val bitmap = BitmapFactoryInstrumentation.decodeFile(path)

        activity.binding.posmImage.setImageBitmap(bitmap)

        // Tags are wired to the view model only once locations exist; before that the image shows
        // without touch handling.
        activity.viewModel.locations.value?.let {
            activity.binding.posmImage.configure(
                activity.viewModel.posmConfig,
                it,
                activity.viewModel::addOrUpdatePosmTag,
                activity.viewModel::deletePosmTag,
                activity.viewModel::finalDeletePosmTag,
                activity::showDeleteView,
                activity::hideDeleteView
            )
        }
    }
}
