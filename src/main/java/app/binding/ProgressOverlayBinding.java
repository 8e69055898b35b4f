/*
 * Binds a progress overlay's title and subtitle, showing or hiding each text view by the text it
 * already holds. Nothing is observed and no variable is stored, so the only pass comes from the
 * 0x1 bit that invalidateAll sets. Text changed later does not update visibility until
 * invalidateAll runs again.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrario.camera.R;

import androidx.annotation.Nullable;
import textadapters.TextVisibilityAdapters;

public final class ProgressOverlayBinding extends TwoTextViewBinding {

    /**
     * Maps the progress bar ID to slot 3; slots 0 to 2 hold the tagged root, subtitle and title.
     */
    @Nullable
    public static final SparseIntArray progressViewIdIndices;
    public long dirtyFlags = -1L;


    static {
        progressViewIdIndices = new SparseIntArray();
        progressViewIdIndices.put(R.id.pb_progress, 3);
    }
    public ProgressOverlayBinding(@Nullable DataBindingComponent bindingComponent,
                                  @NonNull View root) {
        // Four slots cover indices 0 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, progressViewIdIndices));
    }
    public ProgressOverlayBinding(DataBindingComponent bindings, View root, Object[] objects) {
        // The base takes the title first, so slot 2 becomes titleView and slot 1 subtitleView.
        super(bindings, root, (TextView) objects[2], (TextView) objects[1]);
        ProgressBar progressView = (ProgressBar) objects[3];
        ConstraintLayout rootPlaceholder = (ConstraintLayout) objects[0];
        rootPlaceholder.setTag(null);
        titleView.setTag(null);
        subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit executeBindings checks.
            dirtyFlags = 0x1L; }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L; }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * The base class reserves no observed-field slots, so no observer can deliver a change here.
     */
    @Override public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The flags are taken and cleared under the lock before any view is updated.
     */
    @Override public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 0x1L) != 0L) {
            // Each text view is shown or hidden according to its current text.
            TextView title = this.titleView;
            title.setVisibility(TextVisibilityAdapters.visibilityForText(title.getText().toString()));
            TextView subtitle = this.subtitleView;
            subtitle.setVisibility(TextVisibilityAdapters.visibilityForText(subtitle.getText().toString()));
        }
    }
}
