package images;

import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Binding adapter that loads an image url into an ImageView through Glide, with the request
 * options the layout passes (placeholder, transforms). A null url clears the view.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    @BindingAdapter(value = {"imageUrl", "requestOptions"}, requireAll = false)
    public static void loadImage(ImageView imageView, @Nullable String imageUrl, @Nullable RequestOptions requestOptions) {
        if (imageUrl == null) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView)
                .load(imageUrl)
                .apply(requestOptions != null ? requestOptions : new RequestOptions())
                .into(imageView);
    }
}
