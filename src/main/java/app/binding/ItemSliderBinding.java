/*
 * Abstract binding whose only exposed view is a BigImageView; inflate builds it from the
 * fragment_item_slider layout with the app-wide default binding component and leaves attaching to
 * the caller, since attachToParent is false.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.piasy.biv.view.BigImageView;
import com.melrario.camera.R;

import androidx.annotation.Nullable;

public abstract class ItemSliderBinding extends ViewDataBinding {

    @NonNull
    public final BigImageView bigImageView;

    public ItemSliderBinding(Object _bindingComponent, View _root,
                       BigImageView bigImageView) {
        // Zero observable fields, so no change listeners are reserved.
        super(_bindingComponent, _root, 0);
        this.bigImageView = bigImageView;
    }

    @NonNull
    public static ItemSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        DataBindingComponent bindingComponent = DataBindingUtil.getDefaultComponent();
        return (ItemSliderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_item_slider, root, false, bindingComponent);
    }
}
