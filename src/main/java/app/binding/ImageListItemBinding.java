/*
 * Abstract binding holding a title text view and two image views of a list item; inflate builds it
 * from the list_item_view_image layout using the app-wide default binding component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrario.camera.R;

import androidx.annotation.Nullable;

public abstract class ImageListItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView thumbnailView;

    @NonNull
    public final ImageView overlayView;

    public ImageListItemBinding(Object _bindingComponent, View _root, TextView titleView,
                                ImageView thumbnailView, ImageView overlayView) {
        // Passes 0 observable fields, so the base class keeps no listener slots for this binding.
        super(_bindingComponent, _root, 0);
        this.titleView = titleView;
        this.thumbnailView = thumbnailView;
        this.overlayView = overlayView;
    }

    @NonNull
    public static ImageListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        DataBindingComponent bindingComponent = DataBindingUtil.getDefaultComponent();
        // attachToParent is false, so root only supplies layout parameters and the caller must add
        // the returned root view itself.
        return (ImageListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_view_image, root, false, bindingComponent);
    }
}
