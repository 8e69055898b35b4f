/*
 * Shows a full-screen overlay that slides in from the bottom, with an optional round chain logo
 * and a description whose product name is set in bold. createView must run before clearReferences.
 * Both use the lateinit chainLogo, and reading it earlier throws
 * UninitializedPropertyAccessException. The spec drives everything: chainLogoUrl decides whether
 * the logo shows, message and productName shape the text, and chainId goes into log records.
 */
package app.overlay2

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.EventData
import app.overlay6.AbstractOverlay
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.MyAppGlideModule
import com.melmetro.app.util.StringUtils

class ChainLogoOverlay : AbstractOverlay() {
    private lateinit var chainLogo: ImageView
    private lateinit var contentView: ViewGroup
    private val LOGO_SIZE = 40
    /**
     * Half the side length, so RoundedCorners turns the 40 dp square into a circle.
     */
    private val LOGO_RADIUS = LOGO_SIZE / 2

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)

        // Runs after super.initialize and sets verticalAlignType to 2 on the stored spec, whatever
        // value it arrived with. Nothing changes when spec is null.
        this.spec?.verticalAlignType = 2
    }

    override fun isFullScreen() = true
    override fun getThemeResId() = R.style.Theme_OverlayWithSlideInBottomAnimation
    override fun getLayoutResId() = R.layout.online_store_landing_overlay
    override fun buildView() = contentView

    override fun createView(context: Context): View {
        contentView = super.createView(context) as ViewGroup

        chainLogo = contentView.findViewById(R.id.chain_logo)
        // Clears any earlier bitmap, so an old logo never shows while the new one loads or while
        // the view is hidden.
        chainLogo.setImageBitmap(null)

        if (!StringUtils.isEmpty(spec?.chainLogoUrl)) {
            val logoSize = FrameConfigurator.viewDipsToPixels(LOGO_SIZE, chainLogo)
            val logoRadius = FrameConfigurator.viewDipsToPixels(LOGO_RADIUS, chainLogo)

            GlideApp.with(chainLogo)
                .load(spec?.chainLogoUrl)
                .override(logoSize, logoSize)
                .transforms(
                    CenterCrop(),
                    RoundedCorners(logoRadius)
                )
                .into(chainLogo)
            chainLogo.visibility = View.VISIBLE
        } else {
            chainLogo.visibility = View.GONE
        }

        val descriptionText = contentView.findViewById<TextView>(R.id.description_text)
        if (!StringUtils.isEmpty(spec?.message)) {
            // Bold is applied only when message actually contains productName. Otherwise the plain
            // message is shown.
            if (!StringUtils.isEmpty(spec?.productName) &&
                spec?.message?.contains(spec?.productName.toString()) == true) {

                spec?.let { spec ->
                    val productNameIndex = spec.message.indexOf(spec.productName)

                    // highlighting the product name in the overlay by making it bold
                    val spannable = SpannableStringBuilder(spec.message).apply {
                        // Only the first occurrence is bolded. For message "Fresh Milk and Milk"
                        // and productName "Milk", indexOf gives 6 and the span covers 6 to 10.
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            productNameIndex,
                            productNameIndex + spec.productName.length,
                            0
                        )
                    }
                    descriptionText.text = spannable
                }
            } else {
                descriptionText.text = spec?.message
            }
        } else {
            // With an empty or null message, the view gets that value unchanged.
            descriptionText.text = spec?.message
        }

        return contentView
    }

    override fun clearReferences() {
        // Clears Glide's image for chainLogo before the base cleanup runs.
        MyAppGlideModule.clearImageForView(chainLogo, chainLogo)
        super.clearReferences()
    }

    override fun updateClientLogRecord(clientLogRecordToUpdate: EventData) {
        super.updateClientLogRecord(clientLogRecordToUpdate)
        spec?.chainId?.let {
            clientLogRecordToUpdate.setChainId(it)
        }
    }
}
