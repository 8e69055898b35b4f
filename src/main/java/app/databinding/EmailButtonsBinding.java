/*
 * Binds a scroll-view screen of nine id-tagged views: a text view, four button rows and four card
 * buttons. It has no variables, includes or expressions. The constructor maps the tree into ten
 * slots, passes the typed views to the superclass and invalidates. The only state is one dirty
 * value, which invalidateAll sets and executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

public class EmailButtonsBinding extends PelmedorEmailProviderBinding  {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ScrollView rootScrollView;

    public long mDirtyFlags = -1;

    static {
        // Slot 0 is the root scroll view, and slots 1 to 9 come from these ids, which is why
        // mapBindings is asked for 10 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.SKTextView2, 1);
        sViewsWithIds.put(R.id.buttonLayout1, 2);
        sViewsWithIds.put(R.id.aolButton, 3);
        sViewsWithIds.put(R.id.buttonLayout2, 4);
        sViewsWithIds.put(R.id.outLookButton, 5);
        sViewsWithIds.put(R.id.buttonLayout3, 6);
        sViewsWithIds.put(R.id.yahooButton, 7);
        sViewsWithIds.put(R.id.buttonLayout4, 8);
        sViewsWithIds.put(R.id.gmailButton, 9);
    }

    public EmailButtonsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public EmailButtonsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's order, not slot order. For example, slot 3
        // (aolButton) is passed second as a CardView and slot 2 (buttonLayout1) is passed third as
        // a LinearLayout.
        super(bindingComponent, root, 0
                , (SKTextView) bindings[1]
                , (androidx.cardview.widget.CardView) bindings[3]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.LinearLayout) bindings[8]
                , (androidx.cardview.widget.CardView) bindings[9]
                , (androidx.cardview.widget.CardView) bindings[5]
                , (androidx.cardview.widget.CardView) bindings[7]
        );
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void executeBindings() {
        // There is nothing to evaluate. Clearing the flag is what makes hasPendingBindings return
        // false afterwards.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending, so setting 1 is enough to schedule the next
            // pass.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no observed fields to report changes for.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
