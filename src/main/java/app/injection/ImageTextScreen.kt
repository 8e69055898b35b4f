/*
 * Base screen that takes its text, image URL, screen name and flow id from init parameters, loads
 * the image into mainImageView with Glide while a spinner shows, and tags analytics events with
 * the screen name. init has to run before loadImage or bindActionButton for those values to be
 * set. mainImageView is lateinit, so it must be assigned before loadImage is called.
 */
package app.injection

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import analytics.EventData
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.melmetro.app.application.ScreenDrawTracker
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.StringUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import com.bumptech.glide.request.target.Target as GlideTarget

abstract class ImageTextScreen : AppScreen() {
    @JvmField
    var screenText: String? = null

    var imageUrl: String? = null

    @JvmField
    var screenName: String? = null

    @JvmField
    var flowId: String? = null

    @JvmField
    var progressBar: ProgressBar? = null

    lateinit var mainImageView: ImageView

    lateinit var mainTextView: SKTextView

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        // Both flowId and screenName are copied only when flowId is non-empty, so a screen without
        // a flow id leaves the record's screen name untouched here.
        if (!StringUtils.isEmpty(flowId)) {
            clientLogRecordToUpdate.flowId = flowId
            clientLogRecordToUpdate.screenName = screenName
        }
    }

    fun loadImage() {
        // Shows the spinner only if it is not already visible; when progressBar is null the safe
        // call makes this a no-op.
        if (progressBar == null || progressBar!!.getVisibility() != View.VISIBLE) {
            progressBar?.setVisibility(View.VISIBLE)
        }
        val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: GlideTarget<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide carry on with its normal failure handling; the
                // spinner is hidden after a failed load.
                progressBar?.setVisibility(View.INVISIBLE)
                return false
            }

            override fun onResourceReady(
                drawable: Drawable,
                model: Any,
                target: GlideTarget<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The draw-tracking event is reported as possibly complete only on a successful
                // load, never on failure.
                ScreenDrawTracker.completeEventIfReady(490002)
                progressBar?.setVisibility(View.INVISIBLE)
                // Returning false leaves Glide to put the drawable into mainImageView itself.
                return false
            }
        }

        GlideApp.with(requireContext())
            .load(imageUrl)
            .listener(listener)
            .into(mainImageView)
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        // A null map leaves all four fields as they were, while a map that lacks a key sets that
        // field to null.
        if (params != null) {
            screenText = params.get(KEY_SCREEN_TEXT)
            imageUrl = params.get(KEY_IMAGE_URL)
            screenName = params.get(KEY_SCREEN_NAME)
            flowId = params.get(KEY_FLOW_ID)
        }
    }

    fun bindActionButton(button: SKButton, element: Int) {
        // Button events carry the screen name but not the flow id, unlike the records filled in
        // addLogFields.
        var eventData = EventData(element, 7)
        eventData.screenName = screenName
        button.bindElement(eventData, getEventLogger(), null)
    }

    companion object {
        const val KEY_SCREEN_TEXT: String = "screen_text"
        const val KEY_IMAGE_URL: String = "image_url"
        const val KEY_SCREEN_NAME: String = "screen_name"
        const val KEY_FLOW_ID: String = "flow_id"
        const val TEXT_SIZE_SP: Int = 18
        const val IMAGE_SIZE_DP: Int = 50
    }
}
