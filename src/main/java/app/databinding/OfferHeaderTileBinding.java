/*
 * Binds an offer header's category, product name and expiration text to a configurator model
 * reached through an OfferHeaderViewModel, in both directions. Setters and property notifications
 * set bits in mDirtyFlags, and executeBindings clears them and writes only to the views whose
 * masks are hit. Three text watchers, attached on a full rebind, run the inverse listeners, which
 * copy edited text back into the configurator model. Two observer slots are registered: slot 1 for
 * the view model and slot 0 for its current configurator model, which each pass looks up again.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;

public class OfferHeaderTileBinding extends OfferHeaderTileBindingBase {

    /**
     * No included sub-layouts, so only tagged views and the ids below are resolved.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by resource id rather than tag, placed at slots 5 to 7 of the bindings
        // array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.product_image_container, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.product_image_scroll_view, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.product_image_paging_indicator, 7);
    }
    // views
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout root;
    // listeners
    public androidx.databinding.InverseBindingListener titleListener = new androidx.databinding.InverseBindingListener() {
        // Run by the watcher on categoryText; reads the view's current text and stores it as the
        // configurator model's categoryText.
        @Override
        public void onChange() {
            // Inverse of viewModel.configuratorModel.categoryText
            String categoryTextinputValue = TextViewBindingAdapter.getTextString(categoryText);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.melmetro.app.viewmodel.OfferHeaderViewModel viewModel = OfferHeaderTileBinding.this.viewModel;
            // viewModel.configuratorModel
            com.melmetro.app.model.ChainOfferModel viewModelConfiguratorModel = null;
            // viewModel.configuratorModel != null
            boolean viewModelConfiguratorModelJavaLangObjectNull = false;



            // Both null checks end the write-back quietly, so text typed while no view model or
            // configurator model is bound is kept only in the view.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelConfiguratorModel = viewModel.getConfiguratorModel();

                viewModelConfiguratorModelJavaLangObjectNull = (viewModelConfiguratorModel) != (null);
                if (viewModelConfiguratorModelJavaLangObjectNull) {




                    // If the model reports field 20 for this write,
                    // onChangeViewModelConfiguratorModel marks 0x4 and the next pass sets the same
                    // text back on this view.
                    viewModelConfiguratorModel.setCategoryText(((categoryTextinputValue)));
                }
            }
        }
    };
    /**
     * Same write-back pattern as titleListener, from expirationText into setExpiration.
     */
    public androidx.databinding.InverseBindingListener expirationListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.configuratorModel.expiration
            String expirationinputValue = TextViewBindingAdapter.getTextString(expirationText);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.melmetro.app.viewmodel.OfferHeaderViewModel viewModel = OfferHeaderTileBinding.this.viewModel;
            // viewModel.configuratorModel
            com.melmetro.app.model.ChainOfferModel viewModelConfiguratorModel = null;
            // viewModel.configuratorModel != null
            boolean viewModelConfiguratorModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelConfiguratorModel = viewModel.getConfiguratorModel();

                viewModelConfiguratorModelJavaLangObjectNull = (viewModelConfiguratorModel) != (null);
                if (viewModelConfiguratorModelJavaLangObjectNull) {




                    viewModelConfiguratorModel.setExpiration(((expirationinputValue)));
                }
            }
        }
    };
    /**
     * Same pattern again, copying productNameText into setProductName.
     */
    public androidx.databinding.InverseBindingListener descriptionListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.configuratorModel.productName
            String productNameinputValue = TextViewBindingAdapter.getTextString(productNameText);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.melmetro.app.viewmodel.OfferHeaderViewModel viewModel = OfferHeaderTileBinding.this.viewModel;
            // viewModel.configuratorModel
            com.melmetro.app.model.ChainOfferModel viewModelConfiguratorModel = null;
            // viewModel.configuratorModel != null
            boolean viewModelConfiguratorModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelConfiguratorModel = viewModel.getConfiguratorModel();

                viewModelConfiguratorModelJavaLangObjectNull = (viewModelConfiguratorModel) != (null);
                if (viewModelConfiguratorModelJavaLangObjectNull) {




                    viewModelConfiguratorModel.setProductName(((productNameinputValue)));
                }
            }
        }
    };

    public OfferHeaderTileBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The slot count 8 covers the root at slot 0, the tagged views at slots 1 to 4 and the
        // id-mapped views at slots 5 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, sViewsWithIds));
    }
    public OfferHeaderTileBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observer slots: 0 for the configurator model and 1 for the view
        // model, matching the switch in onFieldChange.
        super(bindingComponent, root, 2
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            , (android.widget.ProgressBar) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            , (com.melmetro.app.widget.UserEventFrameLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.melmetro.app.widget.SKViewPager) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            );
        this.categoryText.setTag(null);
        this.loadingSpinner.setTag(null);
        // The root container is not handed to the base constructor; this class keeps it in its own
        // field.
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.expirationText.setTag(null);
        this.productNameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces that with 0x40 alone.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x40 is part of every mask tested in executeBindings, so this bit rewrites every
            // view and also attaches the text watchers.
            mDirtyFlags = 0x40L;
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
        // 42 is the id setViewModel passes to notifyPropertyChanged; any other id returns false.
        if (42 == variableId) {
            setViewModel((com.melmetro.app.viewmodel.OfferHeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.melmetro.app.viewmodel.OfferHeaderViewModel viewModel) {
        // Registering before storing puts this binding's listener on the new view model at slot 1
        // and drops it from the previous one, so a replaced view model stops marking bits.
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelConfiguratorModel((com.melmetro.app.model.ChainOfferModel) object, fieldId);
            case 1 :
                return onChangeViewModel((com.melmetro.app.viewmodel.OfferHeaderViewModel) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModel(com.melmetro.app.viewmodel.OfferHeaderViewModel viewModel, int fieldId) {
        // Only fieldId 0, a change of the whole object, is handled; other view model properties
        // are ignored, so the configurator model is looked up again only after such a notification
        // or a new setViewModel.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelConfiguratorModel(com.melmetro.app.model.ChainOfferModel viewModelConfiguratorModel, int fieldId) {
        // field 0 is the whole object, the other ids are its bound properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 20) {
            // categoryText
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 47) {
            // productName
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 30) {
            // expirationVisible
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 29) {
            // expiration
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Any other property id of the model leaves the views as they are.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field names
        com.melmetro.app.viewmodel.OfferHeaderViewModel viewModel = this.viewModel;
        // Nonzero only on a full rebind.
        long invalidateAllFlags = dirtyFlags & 0x40L;
        int intExpirationTextViewConfiguratorModelExpirationVisibleAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        int progressBarVisibility;
        if (invalidateAllFlags != 0L) {
            // read com.melmetro.app.viewmodel.OfferHeaderViewModel.headerVisibleByDefault
            boolean headerVisibleByDefault = com.melmetro.app.viewmodel.OfferHeaderViewModel.headerVisibleByDefault;
            if (invalidateAllFlags != 0L) {
                dirtyFlags |= headerVisibleByDefault ? 256L : 128L;
            }
            progressBarVisibility = headerVisibleByDefault
                ? android.view.View.VISIBLE
                : android.view.View.GONE;
        } else {
            // Placeholder only: the spinner is written under the same 0x40 test.
            progressBarVisibility = 0;
        }

        // read text
        java.lang.String viewModelConfiguratorModelExpiration;
        java.lang.String viewModelConfiguratorModelCategoryText;
        java.lang.String viewModelConfiguratorModelProductName;
        // 0x7f covers bits 0 to 6, so any pending change leads to the configurator model being
        // read.
        if ((dirtyFlags & 0x7fL) != 0) {
            // read viewModel.configuratorModel
            com.melmetro.app.model.ChainOfferModel viewModelConfiguratorModel;
            if (viewModel != null) {
                viewModelConfiguratorModel = viewModel.getConfiguratorModel();
            } else {
                viewModelConfiguratorModel = null;
            }
            // Re-registering on every pass keeps slot 0 on the view model's current configurator
            // model; with a null view model, null is registered and a former model's changes stop
            // arriving.
            updateRegistration(0, viewModelConfiguratorModel);

            // read viewModel.configuratorModel.categoryText
            viewModelConfiguratorModelCategoryText = (dirtyFlags & 0x47L) != 0 && viewModelConfiguratorModel != null
                ? viewModelConfiguratorModel.getCategoryText() : null;
            // read viewModel.configuratorModel.productName
            viewModelConfiguratorModelProductName = (dirtyFlags & 0x4bL) != 0 && viewModelConfiguratorModel != null
                ? viewModelConfiguratorModel.getProductName() : null;
            // 0x53 is expirationVisible (0x10) plus configuratorModel, viewModel and
            // invalidate-all (0x43); masks 0x47, 0x4b and 0x63 follow the same pattern with 0x4,
            // 0x8 and 0x20.
            long expirationVisibleFlags = dirtyFlags & 0x53L;
            if (expirationVisibleFlags != 0) {
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.configuratorModel.expirationVisible)
                boolean expirationVisible = androidx.databinding.ViewDataBinding.safeUnbox(viewModelConfiguratorModel != null
                    ? viewModelConfiguratorModel.getExpirationVisible() : null);
                if(expirationVisibleFlags != 0) {
                    if(expirationVisible) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.configuratorModel.expirationVisible) ? View.VISIBLE : View.GONE
                intExpirationTextViewConfiguratorModelExpirationVisibleAndroidViewViewGONEAndroidViewViewVISIBLE = ((expirationVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // read viewModel.configuratorModel.expiration
            viewModelConfiguratorModelExpiration = (dirtyFlags & 0x63L) != 0 && viewModelConfiguratorModel != null
                ? viewModelConfiguratorModel.getExpiration() : null;
        } else {
            // With no bit set nothing below writes to a view, so these nulls are never applied.
            viewModelConfiguratorModelExpiration = null;
            viewModelConfiguratorModelCategoryText = null;
            viewModelConfiguratorModelProductName = null;
        }

        if ((dirtyFlags & 0x47L) != 0) {
            this.categoryText.setText(viewModelConfiguratorModelCategoryText);
        }
        // The watchers are attached only on a full rebind. Because the texts are filled with plain
        // setText, each later write also runs the watcher, which copies the same text back into
        // the model.
        if ((0x40L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setTextWatcher(this.categoryText, null, null, null, titleListener);
                this.loadingSpinner.setVisibility(progressBarVisibility);
                TextViewBindingAdapter.setTextWatcher(this.expirationText, null, null, null, expirationListener);
                TextViewBindingAdapter.setTextWatcher(this.productNameText, null, null, null, descriptionListener);
        }
        if ((dirtyFlags & 0x53L) != 0) {
            // A new configurator model or view model also reaches this, so visibility follows
            // whichever model is current.
            this.expirationText.setVisibility(intExpirationTextViewConfiguratorModelExpirationVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        if ((dirtyFlags & 0x63L) != 0) {
            // Written under mask 0x63, separately from visibility, so a text change does not touch
            // visibility and the reverse.
            this.expirationText.setText(viewModelConfiguratorModelExpiration);
        }
        if ((dirtyFlags & 0x4bL) != 0) {
            // Under mask 0x4b, which a categoryText or expiration change does not hit.
            this.productNameText.setText(viewModelConfiguratorModelProductName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.configuratorModel
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): viewModel.configuratorModel.categoryText
        flag 3 (0x8L): viewModel.configuratorModel.productName
        flag 4 (0x10L): viewModel.configuratorModel.expirationVisible
        flag 5 (0x20L): viewModel.configuratorModel.expiration
        flag 6 (0x40L): invalidate all
        flag 7 (0x80L): !OfferHeaderViewModel.headerVisibleByDefault
        flag 8 (0x100L): OfferHeaderViewModel.headerVisibleByDefault
        flag 9 (0x200L): !viewModel.configuratorModel.expirationVisible
        flag 10 (0x400L): viewModel.configuratorModel.expirationVisible
    flag mapping end*/
}
