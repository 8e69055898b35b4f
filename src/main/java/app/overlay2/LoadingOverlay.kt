/*
 * Builds a fading loading overlay that shows one rounded image with a spinner and up to three text
 * lines, each hidden when its spec field is empty. The image comes from mainImageUrl and falls
 * back to chainLogoUrl. A Glide listener hides the spinner once the load succeeds or fails. The
 * text lines follow the same empty-check pattern: message before subtitle for the description,
 * awardExtraMessage for the sub line, and title for the destination. Log records get the chain and
 * product family ids when the spec has them.
 */
package app.overlay2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.overlay6.AbstractOverlay
import analytics.EventData
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.MyAppGlideModule
import com.melmetro.app.util.SKColor
import com.melmetro.app.util.StringUtils
import com.bumptech.glide.request.target.Target as GlideTarget

class LoadingOverlay : AbstractOverlay() {
    lateinit var chainLogo: ImageView
    private lateinit var contentView: ViewGroup
    private val IMAGE_SIZE = 144
    /**
     * Half of IMAGE_SIZE, so the 144 dp image is cropped to a circle.
     */
    private val IMAGE_RADIUS = 72

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
    }

    override fun getThemeResId() = R.style.Theme_OverlayWithFadeAnimation
    override fun getLayoutResId() = R.layout.online_store_loading_overlay
    override fun buildView() = contentView

    override fun createView(context: Context): View {
        contentView = super.createView(context) as ViewGroup

        chainLogo = contentView.findViewById(R.id.chain_logo)

        if (!StringUtils.isEmpty(spec?.backgroundColor)) {
            // Only a non-empty backgroundColor replaces the layout's background. SKColor turns the
            // string into a color int.
            contentView.setBackgroundColor(SKColor.toColorInt(spec?.backgroundColor))
        }

        if (!StringUtils.isEmpty(spec?.mainImageUrl)) {
            loadMainImage(spec?.mainImageUrl)
            chainLogo.visibility = View.VISIBLE
        } else if (!StringUtils.isEmpty(spec?.chainLogoUrl)) {
            loadMainImage(spec?.chainLogoUrl)
            chainLogo.visibility = View.VISIBLE
        } else {
            // With no image URL at all nothing will load and neither Glide callback will run, so
            // the spinner is hidden here.
            chainLogo.visibility = View.GONE
            contentView.findViewById<View>(R.id.image_loading_spinner).visibility = View.GONE
        }

        contentView.findViewById<TextView>(R.id.description).run {
            if (!StringUtils.isEmpty(spec?.message)) {
                this.text = spec?.message
                this.visibility = View.VISIBLE
            } else if (!StringUtils.isEmpty(spec?.subtitle)) {
                this.text = spec?.subtitle
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }

        contentView.findViewById<TextView>(R.id.sub_description).run {
            if (!StringUtils.isEmpty(spec?.awardExtraMessage)) {
                this.text = spec?.awardExtraMessage
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }

        contentView.findViewById<TextView>(R.id.destination).run {
            if (!StringUtils.isEmpty(spec?.title)) {
                this.text = spec?.title
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }

        return contentView
    }

    /**
     * Loads imageUrl into chainLogo as a 144 dp square, center-cropped and then rounded with a 72
     * dp radius. The listener only toggles the spinner. Because both callbacks return false, Glide
     * still sets the drawable itself.
     */
    private fun loadMainImage(imageUrl: String?) {
        val logoRadius = FrameConfigurator.viewDipsToPixels(IMAGE_RADIUS, chainLogo)
        val logoSize = FrameConfigurator.viewDipsToPixels(IMAGE_SIZE, chainLogo)
        val glideCallback = object :
            RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: GlideTarget<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide go on with its normal failure handling; the spinner
                // is hidden on failure as well.
                contentView.findViewById<View>(R.id.image_loading_spinner).visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: GlideTarget<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The spinner goes away on success too. Returning false below leaves it to Glide
                // to put the drawable into chainLogo.
                contentView.findViewById<View>(R.id.image_loading_spinner).visibility = View.GONE
                return false
            }
        }
        // Nothing is loaded when contextRef is null or its context is gone, and in that case the
        // spinner stays visible.
        contextRef?.get()?.let {
            GlideApp.with(it)
                .load(imageUrl)
                .override(logoSize, logoSize)
                .transforms(
                    CenterCrop(),
                    RoundedCorners(logoRadius)
                )
                .listener(glideCallback)
                .into(chainLogo)
        }
    }

    override fun clearReferences() {
        contextRef?.get()?.let {
            // Glide clearing is skipped when no context is available. chainLogo must already have
            // been set by createView.
            MyAppGlideModule.clearImage(it, chainLogo)
        }

        super.clearReferences()
    }

    override fun updateClientLogRecord(clientLogRecordToUpdate: EventData) {
        super.updateClientLogRecord(clientLogRecordToUpdate)
        spec?.chainId?.let {
            clientLogRecordToUpdate.setChainId(it)
        }
        // Each id is set only when non-null, so a missing one is simply not written to the record.
        spec?.productFamilyId?.let {
            clientLogRecordToUpdate.setProductFamilyId(it)
        }
    }
}
