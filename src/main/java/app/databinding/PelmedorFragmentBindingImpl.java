/*
 * Binds a scrolling receipts screen whose root scroll view and twenty-five id-tagged views are
 * located once and handed over as typed fields. A view-model variable can be set by id or
 * directly, but it is only stored: no dirty bit is set and executeBindings reads none of it. The
 * dirty flag therefore cycles between the constructor's invalidateAll, which sets bit 0x2 and
 * requests a rebind, and executeBindings, which clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;


import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public class PelmedorFragmentBindingImpl extends EreceiptsDetailsBinding  {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 25 come from these ids and slot 0 is the root, giving the 26 slots passed to
        // mapBindings.
        viewsWithIds.put(com.melmetro.app.R.id.imageView, 1);
        viewsWithIds.put(com.melmetro.app.R.id.ereceipts_title, 2);
        viewsWithIds.put(com.melmetro.app.R.id.textView7, 3);
        viewsWithIds.put(com.melmetro.app.R.id.getStartButton, 4);
        viewsWithIds.put(com.melmetro.app.R.id.linkedEmailLayout, 5);
        viewsWithIds.put(com.melmetro.app.R.id.linkedEmailTitle, 6);
        viewsWithIds.put(com.melmetro.app.R.id.linkedEmail, 7);
        viewsWithIds.put(com.melmetro.app.R.id.unlinkButton, 8);
        viewsWithIds.put(com.melmetro.app.R.id.textView8, 9);
        viewsWithIds.put(com.melmetro.app.R.id.imageView2, 10);
        viewsWithIds.put(com.melmetro.app.R.id.emailTitleTextView, 11);
        viewsWithIds.put(com.melmetro.app.R.id.textView10, 12);
        viewsWithIds.put(com.melmetro.app.R.id.imageView3, 13);
        viewsWithIds.put(com.melmetro.app.R.id.imageView4, 14);
        viewsWithIds.put(com.melmetro.app.R.id.shoppingTitleTextView, 15);
        viewsWithIds.put(com.melmetro.app.R.id.textView11, 16);
        viewsWithIds.put(com.melmetro.app.R.id.imageView5, 17);
        viewsWithIds.put(com.melmetro.app.R.id.onLineTitleTextView, 18);
        viewsWithIds.put(com.melmetro.app.R.id.textView12, 19);
        viewsWithIds.put(com.melmetro.app.R.id.imageView6, 20);
        viewsWithIds.put(com.melmetro.app.R.id.returnToMelmetroTextView, 21);
        viewsWithIds.put(com.melmetro.app.R.id.textView13, 22);
        viewsWithIds.put(com.melmetro.app.R.id.imageView7, 23);
        viewsWithIds.put(com.melmetro.app.R.id.getYourKickTextView, 24);
        viewsWithIds.put(com.melmetro.app.R.id.textView14, 25);
    }
    // views
    @NonNull
    public final ScrollView scrollView;

    public PelmedorFragmentBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 26, includes, viewsWithIds));
    }
    public PelmedorFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, so slot 11 comes first and slot 8
        // comes last, cast to a plain Button.
        super(bindingComponent, root, 0
            , (SKTextView) bindings[11]
            , (SKTextView) bindings[2]
            , (SKButton) bindings[4]
            , (SKTextView) bindings[24]
            , (ImageView) bindings[1]
            , (ImageView) bindings[10]
            , (ImageView) bindings[13]
            , (ImageView) bindings[14]
            , (ImageView) bindings[17]
            , (ImageView) bindings[20]
            , (ImageView) bindings[23]
            , (SKTextView) bindings[7]
            , (CardView) bindings[5]
            , (SKTextView) bindings[6]
            , (SKTextView) bindings[18]
            , (SKTextView) bindings[21]
            , (SKTextView) bindings[15]
            , (SKTextView) bindings[12]
            , (SKTextView) bindings[16]
            , (SKTextView) bindings[19]
            , (SKTextView) bindings[22]
            , (SKTextView) bindings[25]
            , (SKTextView) bindings[3]
            , (SKTextView) bindings[9]
            , (Button) bindings[8]
            );
        // The root scroll view gets its own field because the superclass takes no parameter for
        // it. Its binding tag is cleared on the next line.
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 is the full-rebind bit; bit 0x1 is not set anywhere in the class.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Id 61 is the only one accepted. Other ids return false, so a caller can tell the
        // variable does not belong to this layout.
        if (61 == variableId) {
            setViewModel((PelmedorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable PelmedorViewModel ViewModel) {
        // The value is stored without marking a dirty bit or requesting a rebind, so the views
        // stay as they are. Even when another rebind runs, nothing reads this value.
        this.mViewModel = ViewModel;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears all bits under the same lock the flag writers use. hasPendingBindings then
            // returns false until invalidateAll runs again.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
