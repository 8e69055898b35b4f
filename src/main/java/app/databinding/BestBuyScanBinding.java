/*
 * Binds a scan-limit count, a description string and a footer flag onto a fixed set of views
 * inflated from a layout. Each setter stores its value, sets one bit in mDirtyFlags under the
 * instance lock and asks for a rebind. executeBindings later takes a copy of those bits, clears
 * them and writes only to the views whose bits are set. The scan limit drives four views at once:
 * a plural label, a count string and two groups whose visibilities are always opposite. The
 * constructor ends with invalidateAll, so the first pass writes every view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import com.melmetro.app.util.BindingAdaptersKt;

public class BestBuyScanBinding extends BbyScanLimitBinding {

    /**
     * No included sub-layouts, so mapBindings resolves only the tagged views and the ids listed
     * below.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by resource id rather than by binding tag, mapped to slots 6 to 8 of the
        // array handed to the second constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.divider, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.bby_first_section_text, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.bby_come_back_later_text, 8);
    }

    public BestBuyScanBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The slot count 9 covers the root at slot 0, the tagged views at slots 1 to 5 and the
        // three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, sViewsWithIds));
    }
    public BestBuyScanBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed fields: none of this binding's variables is watched for
        // later changes, so new values arrive only through the setters.
        super(bindingComponent, root, 0
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            , (com.melmetro.app.widget.SKTextView) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            , (androidx.constraintlayout.widget.Group) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[1]
            );
        // Clears the tags the views carried for mapping; the root instead gets this binding's tag
        // from setRootTag.
        this.bestBuyScanLimitText.setTag(null);
        this.bestBuyScanDescriptionText.setTag(null);
        this.divider.setTag(null);
        this.scanLimitCountText.setTag(null);
        this.comeBackLaterGroup.setTag(null);
        this.scanLimitGroup.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces that with only the
     * invalidate-all bit 0x8.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: 0x8 is part of every mask tested in executeBindings (0x9,
            // 0xa, 0xc), so this bit alone makes the next pass rewrite all views.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one left by a setter that ran after the
            // last pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each id is the same one its setter passes to notifyPropertyChanged; an unknown id
        // returns false instead of throwing.
        if (11 == variableId) {
            setBestBuyScanLimit((java.lang.Integer) variable);
        }
        else if (56 == variableId) {
            setShowFooter((java.lang.Boolean) variable);
        }
        else if (10 == variableId) {
            setBestBuyScanDescription((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setBestBuyScanDescription(@Nullable String bestBuyScanDescription) {
        this.bestBuyScanDescription = bestBuyScanDescription;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter running during this pass leaves its
        // bit for the next pass instead of having it wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field names
        java.lang.Integer bestBuyScanLimit = this.bestBuyScanLimit;
        java.lang.Boolean showFooter = this.showFooter;
        java.lang.String bestBuyScanDescription = this.bestBuyScanDescription;
        // Nonzero when the scan limit changed (0x1) or everything was invalidated (0x8).
        long bestBuyScanLimitFlags = dirtyFlags & 0x9L;
        boolean showFooterValue = false;
        boolean bestBuyScanLimitNotNull;
        int scanLimitGroupVisibility;
        java.lang.String scanLimitCountString;
        int comeBackLaterGroupVisibility;
        if (bestBuyScanLimitFlags != 0L) {
            bestBuyScanLimitNotNull = bestBuyScanLimit != null;
            // read androidx.databinding.ViewDataBinding.safeUnbox(bestBuyScanLimit)
            int bestBuyScanLimitValue = androidx.databinding.ViewDataBinding.safeUnbox(bestBuyScanLimit);
            if (bestBuyScanLimitFlags != 0L) {
                if(bestBuyScanLimitNotNull) {
                        // Bit 0x80 is what later allows the plural label to be read. It is set
                        // only for a non-null limit, because the label lookup calls intValue on
                        // the boxed value.
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            // Both tests are on the same value, so exactly one group is VISIBLE. A limit of 3
            // shows the scan-limit group and hides the other; a limit of 0 or -1 does the reverse.
            boolean hasScansLeft = bestBuyScanLimitValue > 0;
            boolean noScansLeft = bestBuyScanLimitValue <= 0;
            scanLimitCountString = Integer.toString(bestBuyScanLimitValue);
            if ((dirtyFlags & 0x9L) != 0) {
                dirtyFlags |= hasScansLeft ? 512L : 256L;
            }
            if ((dirtyFlags & 0x9L) != 0) {
                dirtyFlags |= noScansLeft ? 32L : 16L;
            }
            scanLimitGroupVisibility = hasScansLeft ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            comeBackLaterGroupVisibility = noScansLeft ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
        } else {
            // Placeholders only: the views they feed are written under the same 0x9 test, so these
            // values never reach a view.
            scanLimitGroupVisibility = 0;
            comeBackLaterGroupVisibility = 0;
            bestBuyScanLimitNotNull = false;
            scanLimitCountString = null;
        }
        // Set by showFooter (0x2) or invalidate-all (0x8); a null showFooter unboxes to false.
        long showFooterFlags = dirtyFlags & 0xaL;
        if (showFooterFlags != 0L) {
            // read androidx.databinding.ViewDataBinding.safeUnbox(showFooter)
            showFooterValue = androidx.databinding.ViewDataBinding.safeUnbox(showFooter);
        }
        // Set by a new description (0x4) or invalidate-all (0x8).
        long bestBuyScanDescriptionFlags = dirtyFlags & 0xcL;
        // the plural label is only read when bestBuyScanLimit is not null
        java.lang.String bestBuyScanLimitLabel = (0x80L & dirtyFlags) != 0L
                ? this.bestBuyScanLimitText.getResources()
                .getQuantityString(com.melmetro.app.R.plurals.bby_barcode_scan_limit_label, bestBuyScanLimit.intValue()) : null;
        // For a limit of 3 the label is the plural resource for quantity 3. For a null limit it
        // becomes the empty string here, so the label view is cleared rather than keeping an older
        // count.
        long scanLimitFlags = dirtyFlags & 0x9L;
        if (scanLimitFlags != 0L) {
            if (!bestBuyScanLimitNotNull) {
                bestBuyScanLimitLabel = "";
            }
        } else {
            // When the limit bits are clear the label is never applied, so this null has no
            // effect.
            bestBuyScanLimitLabel = null;
        }
        if (scanLimitFlags != 0L) {
            this.bestBuyScanLimitText.setText(bestBuyScanLimitLabel);
            this.scanLimitCountText.setText(scanLimitCountString);
            this.comeBackLaterGroup.setVisibility(comeBackLaterGroupVisibility);
            this.scanLimitGroup.setVisibility(scanLimitGroupVisibility);
        }
        if (bestBuyScanDescriptionFlags != 0L) {
            this.bestBuyScanDescriptionText.setText(bestBuyScanDescription);
        }
        if (showFooterFlags != 0L) {
            // The divider's visibility follows showFooter through the applyVisibility helper in
            // BindingAdaptersKt.
            BindingAdaptersKt.applyVisibility(this.divider, showFooterValue);
        }
    }

    @Override
    public void setBestBuyScanLimit(@Nullable java.lang.Integer bestBuyScanLimit) {
        // Stores the field before marking bit 0x1, so the pass started by requestRebind reads the
        // new value.
        this.bestBuyScanLimit = bestBuyScanLimit;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setShowFooter(@Nullable java.lang.Boolean showFooter) {
        // Marks bit 0x2, which only the 0xa mask in executeBindings tests, so only the divider is
        // touched.
        this.showFooter = showFooter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    /* flag mapping
        flag 0 (0x1L): bestBuyScanLimit
        flag 1 (0x2L): showFooter
        flag 2 (0x4L): bestBuyScanDescription
        flag 3 (0x8L): invalidate all
        flag 4 (0x10L): !(androidx.databinding.ViewDataBinding.safeUnbox(bestBuyScanLimit) <= 0)
        flag 5 (0x20L): androidx.databinding.ViewDataBinding.safeUnbox(bestBuyScanLimit) <= 0
        flag 6 (0x40L): bestBuyScanLimit == null
        flag 7 (0x80L): bestBuyScanLimit != null
        flag 8 (0x100L): !(androidx.databinding.ViewDataBinding.safeUnbox(bestBuyScanLimit) > 0)
        flag 9 (0x200L): androidx.databinding.ViewDataBinding.safeUnbox(bestBuyScanLimit) > 0
    flag mapping end*/
}
