/*
 * Abstract binding for a layout with a caption text view and an image view, holding an
 * ItemViewModel that implementations receive through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import viewmodel.ItemViewModel;

public abstract class ImageCaptionBinding extends ViewDataBinding {

    @Bindable
    public ItemViewModel viewModel;

    @NonNull
    public final TextView captionView;

    @NonNull
    public final ImageView imageView;

    public ImageCaptionBinding(Object _bindingComponent, View _root, TextView captionView,
                                  ImageView imageView) {
        // The 3 is the number of observable fields the base class reserves listener slots for.
        super(_bindingComponent, _root, 3);
        this.captionView = captionView;
        this.imageView = imageView;
    }

    public abstract void setViewModel(@Nullable ItemViewModel viewModel);

}
