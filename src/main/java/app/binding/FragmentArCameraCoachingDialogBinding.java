package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrario.camera.R;

import androidx.annotation.Nullable;

/**
 * Binding for the AR camera coaching dialog layout: no variables, no named views.
 */
public final class FragmentArCameraCoachingDialogBinding extends ViewDataBinding {

    public long dirtyFlags = -1;

    public FragmentArCameraCoachingDialogBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
    }

    public FragmentArCameraCoachingDialogBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        ((View) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @NonNull
    public static FragmentArCameraCoachingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflateInternal(inflater, R.layout.fragment_ar_camera_coaching_dialog, root, false, DataBindingUtil.getDefaultComponent());
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
