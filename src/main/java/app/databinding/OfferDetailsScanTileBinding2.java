/*
 * Binds an offer-details scan tile to an OfferDetailsScanTileViewModel and the
 * BarcodeBonusCardModel it exposes. It copies text, text colours, alpha, visibility and the
 * button's enabled state onto the tile's views. Both objects are observed: the view model under
 * local id 1 from setViewModel, and the card model under local id 0, registered again on every
 * executeBindings pass. Each card-model property has its own dirty bit, so a property change
 * rewrites only the views that depend on it. The model bits 0x1 and 0x2 and the invalidate-all bit
 * 0x4000 appear in every view mask, so replacing either object or invalidating rewrites every
 * view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.melmetro.app.widget.SKButton;

public class OfferDetailsScanTileBinding2 extends OfferDetailsScanTileBinding {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only slots 9 to 11 are found by id. Slots 0 to 8 are the nine views whose tags the
        // constructor clears after mapping.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.ods_divider_top, 9);
        sViewsWithIds.put(com.melmetro.app.R.id.ods_bc_row, 10);
        sViewsWithIds.put(com.melmetro.app.R.id.barcode_image, 11);
    }
    // views
    @NonNull
    public final RelativeLayout rootLayout;

    public OfferDetailsScanTileBinding2(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds 12 slots, indexes 0 to 11.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public OfferDetailsScanTileBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves observer slots for local id 0 (the card model) and local id 1 (the view
        // model). The casts follow the superclass's parameter order rather than the slot order.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[11]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (SKButton) bindings[1]
            );
        this.barcodeKicksLabel.setTag(null);
        this.barcodeNumKicks.setTag(null);
        // The root RelativeLayout is kept here because the superclass does not take slot 0.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.odsScanTileBonusImage.setTag(null);
        this.odsScanTileBonusKicksLabel.setTag(null);
        this.odsScanTileBonusRow.setTag(null);
        this.scanBarcodeTitle.setTag(null);
        this.scanBonusMultiplier.setTag(null);
        this.scanButton.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with the single invalidate-all bit and queues the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4000 lies in every view mask below, so the next pass reapplies every view.
                mDirtyFlags = 0x4000L;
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
        boolean variableSet = true;
        // Only id 40 is handled; any other id returns false and leaves the view model unchanged.
        if (40 == variableId) {
            setViewModel((com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel ViewModel) {
        // Registering under local id 1 sends the view model's property notifications to
        // onFieldChange. Registering a different object, or null, drops the previous observer.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 is part of every mask, so a new view model re-reads configuratorModel and
            // rewrites every view on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the card model registered in executeBindings; local id 1 is the view model
        // registered in setViewModel.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelConfiguratorModel((com.melmetro.app.model.BarcodeBonusCardModel) object, fieldId);
            case 1 :
                return onChangeViewModel((com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel) object, fieldId);
        }
        return false;
    }
    // fieldId values are generated BR ids
    public final boolean onChangeViewModelConfiguratorModel(com.melmetro.app.model.BarcodeBonusCardModel ViewModelConfiguratorModel, int fieldId) {
        // fieldId 0 means the whole card model changed and sets 0x1, which, like 0x2, is in every
        // mask. Every other listed id sets one property bit. For example, 23 sets 0x200, and only
        // the masks 0x7fff and 0x4203 contain 0x200, so the next pass refreshes only
        // scanBonusMultiplier's text and visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 16) {
            // Property bits and the views they drive: 0x4 button enabled, 0x8 button text,
            // 0x10/0x20/0x40 amount alpha, colour and text, 0x80/0x100 label alpha and colour,
            // 0x200 multiplier, 0x400 bonus amount and row visibility, 0x800 bonus image alpha,
            // 0x1000 bonus text alpha, 0x2000 bonus text colour.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // Ids not listed leave the flags unchanged and report no change, so they request no
        // rebind.
        return false;
    }
    public final boolean onChangeViewModel(com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel ViewModel, int fieldId) {
        // A whole-object change sets 0x2, which re-reads configuratorModel and rewrites every
        // view.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 41) {
            // fieldId 41 sets the card-model bit 0x1 rather than a view-model bit. Replacing
            // configuratorModel needs the same work as a whole-model change, including registering
            // the new object.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshot and cleared under the lock, so bits set while this pass runs
            // are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults remain when the view model or card model is null: null text, 0 colours,
        // 0f alpha, a disabled button, and GONE for the two views whose visibility needs a
        // non-null value.
        java.lang.String bonusKickAmount = null;
        java.lang.String multiplier = null;
        int barcodeKicksAmountTextColor = 0;
        boolean isButtonEnable = false;
        float barcodeKicksLabelAlpha = 0f;
        java.lang.String buttonText = null;
        float barcodeKicksAmountAlpha = 0f;
        float bonusImageAlpha = 0f;
        int bonusKickAmountTextColor = 0;
        int barcodeKicksLabelTextColor = 0;
        float bonusTextAlpha = 0f;
        int multiplierVISIBLEGONE = 0;
        java.lang.String barcodeKicksAmount = null;
        int bonusKickAmountVISIBLEGONE = 0;
        com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel viewModel = this.mViewModel;
        com.melmetro.app.model.BarcodeBonusCardModel viewModelConfiguratorModel = null;

        // 0x7fff covers flags 0 to 14, so any model bit, property bit or invalidate-all bit enters
        // this block.
        if ((dirtyFlags & 0x7fffL) != 0) {



                if (viewModel != null) {
                    // read viewModel.configuratorModel
                    viewModelConfiguratorModel = viewModel.getConfiguratorModel();
                }
            // Registering again on each pass keeps local id 0 on whichever card model the view
            // model holds now. The observer moves when that model is replaced and is dropped when
            // it is null.
            updateRegistration(0, viewModelConfiguratorModel);
            int viewModelConfiguratorModelMultiplierINTMULTIPLIERVISIBLEGONE = 0;
            int viewModelConfiguratorModelBonusKickAmountVISIBLEGONE = 0;
            boolean viewModelConfiguratorModelBonusKickAmountGetBoolean = false;
            boolean viewModelConfiguratorModelMultiplierGetBoolean = false;


            // Each block below reads one property only when its own bit, one of the model bits
            // 0x3, or invalidate-all is set.
            if ((dirtyFlags & 0x4083L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.barcodeKicksLabelAlpha
                        barcodeKicksLabelAlpha = viewModelConfiguratorModel.getBarcodeKicksLabelAlpha();
                    }
            }
            if ((dirtyFlags & 0x4203L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.multiplier
                        multiplier = viewModelConfiguratorModel.getMultiplier();
                    }
                    // read viewModelConfiguratorModel.multiplier != null
                    viewModelConfiguratorModelMultiplierGetBoolean = multiplier != null;
                // Example: a null multiplier gives GONE; any non-null string gives VISIBLE and is
                // also shown as the text. The branch bits set here live only on the local copy.
                if((dirtyFlags & 0x4203L) != 0) {
                    if(viewModelConfiguratorModelMultiplierGetBoolean) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // read viewModelConfiguratorModel.multiplier != null ? View.VISIBLE : View.GONE
                    viewModelConfiguratorModelMultiplierINTMULTIPLIERVISIBLEGONE = ((viewModelConfiguratorModelMultiplierGetBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x4403L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.bonusKickAmount
                        bonusKickAmount = viewModelConfiguratorModel.getBonusKickAmount();
                    }
                    // read viewModelConfiguratorModel.bonusKickAmount != null
                    viewModelConfiguratorModelBonusKickAmountGetBoolean = bonusKickAmount != null;
                // The same null test drives the whole bonus row, so a null bonusKickAmount hides
                // odsScanTileBonusRow and not just its label.
                if((dirtyFlags & 0x4403L) != 0) {
                    if(viewModelConfiguratorModelBonusKickAmountGetBoolean) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }


                    // read viewModelConfiguratorModel.bonusKickAmount != null ? View.VISIBLE : View.GONE
                    viewModelConfiguratorModelBonusKickAmountVISIBLEGONE = ((viewModelConfiguratorModelBonusKickAmountGetBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x4013L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.barcodeKicksAmountAlpha
                        barcodeKicksAmountAlpha = viewModelConfiguratorModel.getBarcodeKicksAmountAlpha();
                    }
            }
            if ((dirtyFlags & 0x4023L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.barcodeKicksAmountTextColor
                        barcodeKicksAmountTextColor = viewModelConfiguratorModel.getBarcodeKicksAmountTextColor();
                    }
            }
            if ((dirtyFlags & 0x4043L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.barcodeKicksAmount
                        barcodeKicksAmount = viewModelConfiguratorModel.getBarcodeKicksAmount();
                    }
            }
            if ((dirtyFlags & 0x4803L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.bonusImageAlpha
                        bonusImageAlpha = viewModelConfiguratorModel.getBonusImageAlpha();
                    }
            }
            if ((dirtyFlags & 0x5003L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.bonusTextAlpha
                        bonusTextAlpha = viewModelConfiguratorModel.getBonusTextAlpha();
                    }
            }
            if ((dirtyFlags & 0x4103L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.barcodeKicksLabelTextColor
                        barcodeKicksLabelTextColor = viewModelConfiguratorModel.getBarcodeKicksLabelTextColor();
                    }
            }
            if ((dirtyFlags & 0x6003L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.bonusKickAmountTextColor
                        bonusKickAmountTextColor = viewModelConfiguratorModel.getBonusKickAmountTextColor();
                    }
            }
            // buttonEnable and buttonText each have their own bit, 0x4 and 0x8, so the button's
            // state and its text refresh independently.
            if ((dirtyFlags & 0x4007L) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.buttonEnable
                        isButtonEnable = viewModelConfiguratorModel.isButtonEnable();
                    }
            }
            if ((dirtyFlags & 0x400bL) != 0) {



                    if (viewModelConfiguratorModel != null) {
                        // read viewModelConfiguratorModel.buttonText
                        buttonText = viewModelConfiguratorModel.getButtonText();
                    }
            }
            // These copies hold computed values only if their blocks ran. The setters that use
            // them are guarded by the same masks, so the default 0, which equals View.VISIBLE, is
            // never applied on its own.
            multiplierVISIBLEGONE = viewModelConfiguratorModelMultiplierINTMULTIPLIERVISIBLEGONE;
            bonusKickAmountVISIBLEGONE = viewModelConfiguratorModelBonusKickAmountVISIBLEGONE;
        }
        // batch finished
        if ((dirtyFlags & 0x4083L) != 0) {
            // api target 11

            if(getBuildSdkInt() >= 11) {
                // On builds below API 11 the alpha is left as it was.
                this.barcodeKicksLabel.setAlpha(barcodeKicksLabelAlpha);
            }
        }
        if ((dirtyFlags & 0x4103L) != 0) {

            // Text colours are applied as raw colour ints read from the card model.
            this.barcodeKicksLabel.setTextColor(barcodeKicksLabelTextColor);
        }
        if ((dirtyFlags & 0x4013L) != 0) {
            // api target 11

            if(getBuildSdkInt() >= 11) {
                this.barcodeNumKicks.setAlpha(barcodeKicksAmountAlpha);
            }
        }
        if ((dirtyFlags & 0x4023L) != 0) {

            this.barcodeNumKicks.setTextColor(barcodeKicksAmountTextColor);
        }
        if ((dirtyFlags & 0x4043L) != 0) {

            this.barcodeNumKicks.setText(barcodeKicksAmount);
        }
        if ((dirtyFlags & 0x4803L) != 0) {
            // api target 11

            if(getBuildSdkInt() >= 11) {
                this.odsScanTileBonusImage.setAlpha(bonusImageAlpha);
            }
        }
        if ((dirtyFlags & 0x5003L) != 0) {
            // api target 11

            if(getBuildSdkInt() >= 11) {
                this.odsScanTileBonusKicksLabel.setAlpha(bonusTextAlpha);
            }
        }
        if ((dirtyFlags & 0x4403L) != 0) {

            // Text and row visibility share mask 0x4403 because both come from bonusKickAmount.
            this.odsScanTileBonusKicksLabel.setText(bonusKickAmount);
            this.odsScanTileBonusRow.setVisibility(bonusKickAmountVISIBLEGONE);
        }
        if ((dirtyFlags & 0x6003L) != 0) {

            this.odsScanTileBonusKicksLabel.setTextColor(bonusKickAmountTextColor);
        }
        if ((dirtyFlags & 0x400bL) != 0) {

            this.scanBarcodeTitle.setText(buttonText);
            // The same buttonText feeds both the title and the scan button.
            this.scanButton.setButton_text(buttonText);
        }
        if ((dirtyFlags & 0x4203L) != 0) {

            // Text and visibility share mask 0x4203 because both come from multiplier.
            this.scanBonusMultiplier.setText(multiplier);
            this.scanBonusMultiplier.setVisibility(multiplierVISIBLEGONE);
        }
        if ((dirtyFlags & 0x4007L) != 0) {

            // The enabled state goes through the applyButtonState adapter. With a null card model
            // it receives false.
            com.melmetro.app.util.BindingAdaptersKt.applyButtonState(this.scanButton, isButtonEnable);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.configuratorModel
        flag 1 (0x2L): viewModel
        flags 2-13 (0x4L-0x2000L): viewModel.configuratorModel properties
        flag 14 (0x4000L): null
        flags 15-18 (0x8000L-0x40000L): visibility branches
    flag mapping end*/
    //end
}
