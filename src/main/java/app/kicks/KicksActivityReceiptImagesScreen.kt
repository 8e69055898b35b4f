package app.kicks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import app.screen.registry.ScreenRegistry
import com.melmetro.app.R
import com.melmetro.app.activities.KicksActivity
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.GlideApp

/**
 * A receipt's images at full size (screen key "kicks_activity_receipt_images"), opened from a
 * thumbnail of the receipt details ([FeedFragment]): the images are the ones the kicks activity
 * holds for that receipt, scrolled to the tapped one (param "image_index").
 */
class KicksActivityReceiptImagesScreen : AppScreen() {

    override fun createScreen(inflater: LayoutInflater, parent: ViewGroup?, b: Bundle?): View {
        setAppScreenTitle(R.string.kicks_activity_receipt)
        val scrollView = ScrollView(requireContext())
        val column = LinearLayout(requireContext())
        column.orientation = LinearLayout.VERTICAL
        scrollView.addView(column, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val images = (baseActivity as? KicksActivity)?.receiptImages.orEmpty()
        for (image in images) {
            val imageView = ImageView(requireContext())
            imageView.adjustViewBounds = true
            column.addView(imageView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            GlideApp.with(this).load(image.imageUrl ?: image.thumbnailUrl).into(imageView)
        }

        val index = params?.get(ScreenRegistry.IMAGE_INDEX_PARAM)?.toIntOrNull() ?: 0
        if (index in 1 until column.childCount) {
            // Scrolled once the images are laid out.
            scrollView.post { scrollView.scrollTo(0, column.getChildAt(index).top) }
        }
        return scrollView
    }
}
