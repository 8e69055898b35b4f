/*
 * Fills one carousel page layout from a PageDataModel. setCallbacks stores the model, sets dirty
 * bit 0x1 and asks for a rebind, and executeBindings later copies the model's title, description
 * and two image resource ids into the views. The dirty flags are a bit set shared by the setter
 * and executeBindings, guarded by a lock on this binding. Bit 0x2 marks a full invalidation, which
 * the constructor triggers so that the first pass binds every view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melmetro.app.util.BindingAdaptersKt;

/**
 * Binding for one carousel page; every view is filled from a single PageDataModel held in
 * callbacks.
 */
public class LaunchPageBindingImpl extends MoburstLetsGoItemBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step, so a setter that runs during binding sets
        // a fresh bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fields
        java.lang.String callbacksGetTitleText = null;
        int callbacksGetImgForegroundResId = 0;
        java.lang.String callbacksGetDescriptionText = null;
        int callbacksGetImgBackgroundResId = 0;
        // The field is read once into a local, so every view in this pass sees the same model even
        // if setCallbacks runs meanwhile.
        com.melmetro.app.launch.CarouselViewModel.PageDataModel callbacks = this.callbacks;

        // Mask 0x3 covers both the callbacks bit 0x1 and the full-rebind bit 0x2. With a null
        // model the texts stay null and both resource ids stay 0.
        if ((dirtyFlags & 0x3L) != 0) {
            if (callbacks != null) {
                callbacksGetTitleText = callbacks.getTitleText();
                callbacksGetImgForegroundResId = callbacks.getImgForegroundResId();
                callbacksGetDescriptionText = callbacks.getDescriptionText();
                callbacksGetImgBackgroundResId = callbacks.getImgBackgroundResId();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // When the flags are 0 no view is touched; otherwise all four views are rewritten
            // together, so a new model replaces every field at once.
            BindingAdaptersKt.applyImageResource(this.backgroundImage, callbacksGetImgBackgroundResId);
            this.description.setText(callbacksGetDescriptionText);
            BindingAdaptersKt.applyImageResource(this.foregroundImage, callbacksGetImgForegroundResId);
            this.title.setText(callbacksGetTitleText);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    public LaunchPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has five slots: index 0 is the root ConstraintLayout and indexes 1 to 4 are
        // the two images and two text views. With no include or id table, every view is found by
        // its binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public LaunchPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            );
        // Clearing the tags that were used to locate these views leaves getTag free for other
        // uses.
        this.backgroundImage.setTag(null);
        this.description.setTag(null);
        this.foregroundImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // This runs after all view fields are assigned and their tags cleared, because the rebind
        // it queues reads those fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces any earlier bits with the single full-rebind bit,
                // which still passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 44 is the only variable id this binding accepts; any other id returns false, and a value
        // that is not a PageDataModel fails the cast.
        if (44 == variableId) {
            setCallbacks((com.melmetro.app.launch.CarouselViewModel.PageDataModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallbacks(@Nullable com.melmetro.app.launch.CarouselViewModel.PageDataModel PageData) {
        this.callbacks = PageData;
        synchronized(this) {
            // Bit 0x1 is one of the two bits executeBindings tests; notifyPropertyChanged(44) then
            // tells observers of this binding that the variable changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable field is tracked, so there is nothing to
        // react to.
        return false;
    }

}
