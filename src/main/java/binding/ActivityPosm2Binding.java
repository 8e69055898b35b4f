package binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrario.camera.R;
import com.melrario.camera.posm.TappableImageView;

import androidx.annotation.Nullable;

/**
 * Binding for activity_posm: the picture the POSM tags are placed on, the tag count and the area a
 * dragged tag is dropped on to delete it. No variables and no observed fields.
 */
public final class ActivityPosm2Binding extends ViewDataBinding {

    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final TappableImageView posmImage;

    @NonNull
    public final TextView posmCount;

    @NonNull
    public final ImageView posmDelete;

    public long dirtyFlags = -1;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.posm_image, 1);
        viewIdMap.put(R.id.posm_count, 2);
        viewIdMap.put(R.id.posm_delete, 3);
    }

    public ActivityPosm2Binding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, viewIdMap));
    }

    public ActivityPosm2Binding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        this.posmImage = (TappableImageView) bindings[1];
        this.posmCount = (TextView) bindings[2];
        this.posmDelete = (ImageView) bindings[3];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @NonNull
    public static ActivityPosm2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflateInternal(inflater, R.layout.activity_posm, null, false, DataBindingUtil.getDefaultComponent());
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
