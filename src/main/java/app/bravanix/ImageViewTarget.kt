package app.bravanix

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.lang.ref.WeakReference

/**
 * Glide listener for loads started with submit(): shows the loaded bitmap in the image view, on
 * the view's thread. The view is held weakly, so a closed overlay is not kept alive by the load.
 */
class ImageViewTarget(imageView: ImageView) : RequestListener<Bitmap> {
    private val viewRef = WeakReference(imageView)

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        viewRef.get()?.let { view -> view.post { view.setImageBitmap(resource) } }
        return true
    }
}
