/*
 * Binds one scan item row: a product image and title, a barcode kick count tinted by kicks, a
 * receipt kick count tinted by multiplier, an optional bonus multiplier label, and a lock overlay
 * held in a ViewStub. Each of the five setters stores its value, sets one bit in mDirtyFlags
 * (kicks 0x1, scanItem 0x2, multiplier 0x4, locked 0x8, title 0x10) and requests a rebind, while
 * invalidateAll sets 0x20. executeBindings takes and clears the flags under lock, updates each
 * view only when its own bit or 0x20 is set, and forwards scanItem and locked into the lock's own
 * binding once the stub is inflated.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

public class ReceiptScanBinding extends ScanItemLayoutBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 10 to 13, the receipt lock ViewStub and three chain padding views, are found by
     * resource id; slots 0 to 9 are found through binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.melmetro.app.R.id.receipt_lock, 10);
        sViewsWithIds.put(com.melmetro.app.R.id.chain_padding_start, 11);
        sViewsWithIds.put(com.melmetro.app.R.id.chain_padding_middle, 12);
        sViewsWithIds.put(com.melmetro.app.R.id.chain_padding_end, 13);
    }

    public ReceiptScanBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots cover indices 0 to 13.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, sViewsWithIds));
    }
    public ReceiptScanBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the superclass that no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[11]
            , (com.melmetro.app.widget.UserEventConstraintLayout) bindings[0]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (com.melmetro.app.logging.UserEventImageView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[10])
            , (com.melmetro.app.widget.SKTextView) bindings[9]
            , (androidx.constraintlayout.widget.Group) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[7]
            );
        this.barcodeImage.setTag(null);
        this.barcodeScanGroup.setTag(null);
        this.container.setTag(null);
        this.numBarcodeKicks.setTag(null);
        this.productImage.setTag(null);
        this.productTitle.setTag(null);
        this.receiptImage.setTag(null);
        // Linking the ViewStubProxy to this binding lets the layout it inflates get its own
        // binding, which executeBindings then feeds with variables.
        this.receiptLock.setContainingBinding(this);
        this.receiptNumKicks.setTag(null);
        this.receiptScanGroup.setTag(null);
        this.scanBonusMultiplier.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x20, a bit that
     * every mask in executeBindings includes.
     */
    public long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 32L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids map to setters: 9 kicks, 50 scanItem, 48 multiplier, 57 locked and 24 title. Any
        // other id returns false, and a value of another type fails the cast.
        if (9 == variableId) {
            setKicks((java.lang.Integer) variable);
        }
        else if (50 == variableId) {
            setScanItem((com.melmetro.app.model.ScanItem) variable);
        }
        else if (48 == variableId) {
            setMultiplier((java.lang.Integer) variable);
        }
        else if (57 == variableId) {
            setLocked((java.lang.Boolean) variable);
        }
        else if (24 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setKicks(@Nullable Integer BarcodeScanTintColor) {
        this.kicks = BarcodeScanTintColor;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Each setter reports the same id that setVariable uses for its property.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setMultiplier(@Nullable Integer ReceiptScanTintColor) {
        this.multiplier = ReceiptScanTintColor;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setScanItem(@Nullable com.melmetro.app.model.ScanItem ScanItemInfo) {
        this.scanItem = ScanItemInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setLocked(boolean ShowReceiptLock) {
        this.locked = ShowReceiptLock;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String CountdownBonusScanMultiplier) {
        this.title = CountdownBonusScanMultiplier;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields or LiveData are registered, so there are no field changes to
        // handle.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags together under the lock means a setter called during this
        // pass leaves its bit set for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer multiplier = this.multiplier;
        com.melmetro.app.model.ScanItem scanItem = this.scanItem;
        java.lang.Integer kicks = this.kicks;
        int androidTintColorKicks = 0;
        int androidTintColorMultiplier = 0;
        boolean receiptKickAmountText0Equals0 = false;
        java.lang.String receiptKickAmountText0 = null;
        java.lang.String scanItemMainImageUrl = null;
        int scanItemLastKickAmount = 0;
        boolean locked = this.locked;
        java.lang.String scanItemTitle = null;
        int scanItemAccumulatedKicks = 0;
        boolean receiptKickAmountText0EqualsString0 = false;
        java.lang.String title = this.title;
        boolean scanItemAccumulatedKicksGtInt0 = false;
        boolean titleNullFalseTrue = false;
        java.lang.String androidIntegerToStringKicks = null;
        boolean scanItemLastKickAmountGtInt0 = false;

        // safeUnbox turns a null kicks into 0 for the text color, while applyTintColor below still
        // gets the raw, possibly null, Integer.
        if ((dirtyFlags & 0x21L) != 0) {
                // read kicks as a color, 0 when null
                androidTintColorKicks = androidx.databinding.ViewDataBinding.safeUnbox(kicks);
        }
            if ((dirtyFlags & 0x22L) != 0) {

                    // With a null scanItem the text, title and URL stay null and both amounts stay
                    // 0; "0".equals(null) is false, so receiptScanGroup is then passed true.
                    if (scanItem != null) {
                        // read scanItem.getReceiptKickAmountText()
                        receiptKickAmountText0 = scanItem.getReceiptKickAmountText();
                        // read scanItem.getLastKickAmount()
                        scanItemLastKickAmount = scanItem.getLastKickAmount();
                        // read scanItem.getAccumulatedKicks()
                        scanItemAccumulatedKicks = scanItem.getAccumulatedKicks();
                        // read scanItem.getTitle()
                        scanItemTitle = scanItem.getTitle();
                        // read scanItem.getMainImageUrl()
                        scanItemMainImageUrl = scanItem.getMainImageUrl();
                    }


                // read "0".equals(scanItem.getReceiptKickAmountText())
                receiptKickAmountText0Equals0 = "0".equals(receiptKickAmountText0);
                // read scanItem.getLastKickAmount() > 0
                scanItemLastKickAmountGtInt0 = (scanItemLastKickAmount) > (0);
                // read scanItem.getAccumulatedKicks() > 0
                scanItemAccumulatedKicksGtInt0 = (scanItemAccumulatedKicks) > (0);
            if((dirtyFlags & 0x22L) != 0) {
                if(scanItemAccumulatedKicksGtInt0) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                    // read !"0".equals(scanItem.getReceiptKickAmountText())
                    receiptKickAmountText0EqualsString0 = !receiptKickAmountText0Equals0;
            }
            // A null multiplier also unboxes to 0 for the receipt count's text color.
            if ((dirtyFlags & 0x24L) != 0) {

                // read multiplier as a color, 0 when null
                androidTintColorMultiplier = androidx.databinding.ViewDataBinding.safeUnbox(multiplier);
            }
            // Any non-null title, even an empty string, makes the label's visibility flag true.
            if ((dirtyFlags & 0x30L) != 0) {

                    // read title != null ? true : false
                    titleNullFalseTrue = ((title != null) ? (true) : (false));
            }
            // Example: accumulated kicks 3 and last kick amount 5 give "3"; accumulated 0 and last
            // 5 give "5"; both 0 give "0".
            if ((dirtyFlags & 0x22L) != 0) {

                    // read Integer.toString(
                    //                    scanItem.getAccumulatedKicks() > 0 ?
                    //                        scanItem.getAccumulatedKicks() :
                    //                        scanItem.getLastKickAmount()
                    //                )
                    androidIntegerToStringKicks = java.lang.Integer.toString(((scanItemAccumulatedKicksGtInt0) ? (scanItemAccumulatedKicks) : (scanItemLastKickAmount)));
            }
        if ((dirtyFlags & 0x21L) != 0) {

            com.melmetro.app.util.BindingAdaptersKt.applyTintColor(this.barcodeImage, kicks);
            this.numBarcodeKicks.setTextColor(androidTintColorKicks);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            // barcodeScanGroup is passed true only when the last kick amount is above 0, and
            // receiptScanGroup whenever the receipt text is anything but "0", null included.
            com.melmetro.app.util.BindingAdaptersKt.applyVisibility(this.barcodeScanGroup, scanItemLastKickAmountGtInt0);
            this.numBarcodeKicks.setText(androidIntegerToStringKicks);
            com.melmetro.app.util.BindingAdaptersKt.loadImage(this.productImage, scanItemMainImageUrl, null, null, 8);
            this.productTitle.setText(scanItemTitle);
            // The lock's binding exists only after its stub is inflated, so until then scanItem is
            // not forwarded.
            if (this.receiptLock.isInflated()) {
                // read scanItem
                this.receiptLock.getBinding().setVariable(50, scanItem);
            }
            this.receiptNumKicks.setText(receiptKickAmountText0);
            com.melmetro.app.util.BindingAdaptersKt.applyVisibility(this.receiptScanGroup, receiptKickAmountText0EqualsString0);
        }
        // Bit 0x20 is set only by invalidateAll, so the fixed corner settings are applied on the
        // first pass and after full invalidations, not on item changes.
        if ((dirtyFlags & 0x20L) != 0) {

            com.melmetro.app.util.BindingAdaptersKt.applyRoundedCorners(this.productImage, 8, false, false, false, false);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            com.melmetro.app.util.BindingAdaptersKt.applyTintColor(this.receiptImage, multiplier);
            this.receiptNumKicks.setTextColor(androidTintColorMultiplier);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            // Before inflation locked drives the stub's own visibility; after inflation it goes to
            // the inner binding as variable 57 instead.
            if (!this.receiptLock.isInflated()) {
                    com.melmetro.app.util.BindingAdaptersKt.applyVisibility(this.receiptLock.getViewStub(), locked);
            }
            if (this.receiptLock.isInflated()) {
                // read locked
                this.receiptLock.getBinding().setVariable(57, locked);
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {

            com.melmetro.app.util.BindingAdaptersKt.applyVisibility(this.scanBonusMultiplier, titleNullFalseTrue);
            this.scanBonusMultiplier.setText(title);
        }
        // Running the inner binding's pending work here keeps the lock overlay in step with this
        // pass instead of leaving it to a later rebind.
        if (this.receiptLock.getBinding() != null) {
            androidx.databinding.ViewDataBinding.executeBindingsOn(this.receiptLock.getBinding());
        }
    }
}
