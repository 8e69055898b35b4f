/*
 * Concrete binding for the provider login layout that only locates views. Its id table maps ten
 * view ids to slots 1 to 10 of an 11-slot array, with slot 0 holding the root ScrollView, and the
 * constructor passes those slots to the base class in that class's parameter order. With no
 * variables and no observed fields, the dirty-flag cycle only reports a first pending rebind and
 * then clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melmetro.app.R;

public class ProviderLoginBindingImpl extends ProviderLoginBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These slot numbers must match the bindings indexes the constructor reads. For example,
        // R.id.continueBtn maps to 9, and bindings[9] is passed first as the Button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.providerLogoImageView, 1);
        sViewsWithIds.put(R.id.linkAccountTextView, 2);
        sViewsWithIds.put(R.id.textViewEmail, 3);
        sViewsWithIds.put(R.id.editTextEmail, 4);
        sViewsWithIds.put(R.id.textViewEmailError, 5);
        sViewsWithIds.put(R.id.textViewPassword, 6);
        sViewsWithIds.put(R.id.editTextPassword, 7);
        sViewsWithIds.put(R.id.textViewPasswordError, 8);
        sViewsWithIds.put(R.id.continueBtn, 9);
        sViewsWithIds.put(R.id.progressBar, 10);
    }
    // views
    @NonNull
    public final android.widget.ScrollView mboundView0;


    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole bind pass, so hasPendingBindings returns false
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    public ProviderLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is one more than the highest slot in sViewsWithIds, so index 10, the progress bar,
        // fits in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ProviderLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of zero means no observable inputs are registered for this binding.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            );
        // The root is not in the id table, so it is located by its tag, and that tag is cleared
        // here.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 marks the pending first pass; the constructor's call here replaces the
                // all-ones starting value.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is no change to handle.
        return false;
    }

}
