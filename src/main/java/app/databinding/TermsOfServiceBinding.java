/*
 * Connects the terms-of-service screen's views to the fields of TosScreenBinding and binds no
 * data. The constructor maps eleven slots, keeps the root ScrollView here and queues one pass with
 * invalidateAll; executeBindings only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;

public class TermsOfServiceBinding extends TosScreenBinding {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 10 are found by view id. Slot 0 is the root ScrollView, which has no entry
        // here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.providerLogoImageView, 1);
        sViewsWithIds.put(com.melmetro.app.R.id.terms_of_service_title, 2);
        sViewsWithIds.put(com.melmetro.app.R.id.terms_of_service_desc, 3);
        sViewsWithIds.put(com.melmetro.app.R.id.specific_email_title, 4);
        sViewsWithIds.put(com.melmetro.app.R.id.specific_email_dec, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.kicks_coming_title, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.kicks_coming_desc, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.tos_text_bottom, 8);
        sViewsWithIds.put(com.melmetro.app.R.id.tosCheckBox, 9);
        sViewsWithIds.put(com.melmetro.app.R.id.continueBtn, 10);
    }
    // views
    @NonNull
    public final android.widget.ScrollView scrollView;

    public TermsOfServiceBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 11 covers the root plus the ten id slots.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public TermsOfServiceBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no local fields are observed, matching onFieldChange. The casts follow the
        // superclass's parameter order, not the slot order.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[10]
            , (com.melmetro.app.widget.SKTextView) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            , (android.widget.CheckBox) bindings[9]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            );
        // The root is kept as a field here because the superclass takes no slot 0. Its tag is the
        // only one cleared.
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag. It keeps hasPendingBindings true until executeBindings
                // clears it.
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
            return true;
    }


    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // There is nothing to bind, so a pass only resets the flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
