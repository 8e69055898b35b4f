/*
 * Binds a three-view tile layout to a tile data object and a configurator. It shows the tile's
 * image and title, and makes the text view visible only for one type value. Setters store the
 * value, set a dirty bit and request a rebind. executeBindings takes and clears those bits under
 * the object lock and updates only the views the bits cover. The configurator never reaches the
 * views; it is read only when the tile is clicked, to call showAgeGate with the clicked view and
 * the current tile data.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;


import app.click.ViewClickListener;

import com.melmetro.app.R;

public class TileBinding extends PromoSimpleTileBinding implements ViewClickListener.ClickCallback {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null because every view here carries a binding tag, so mapBindings fills all three slots
     * from tags.
     */
    @androidx.annotation.Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    @androidx.annotation.Nullable
    public final android.view.View.OnClickListener clickListener;
    // views
    @NonNull
    public final com.melmetro.app.widget.UserEventConstraintLayout tileLayout;

    public TileBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root tile layout, 1 the image view and 2 the text view.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public TileBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observer slots, since nothing here is observed; for the same reason the switch in
        // onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (com.melmetro.app.logging.UserEventImageView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            );
        // The root view is kept as a field of this class rather than passed to the superclass.
        this.tileLayout = (com.melmetro.app.widget.UserEventConstraintLayout) bindings[0];
        this.tileLayout.setTag(null);
        this.promoKeyView.setTag(null);
        this.rewardTextView.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ViewClickListener(this, 1);
        // Replaces the all-ones initial flags with 0x4, so the first pass also attaches the click
        // listener.
        invalidateAll();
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 22 and 59 are the only variables taken; any other id returns false.
        if (22 == variableId) {
            setConfigurator((com.melmetro.app.tileViewHolderConfigurators.PromoSimpleTileConfigurator) variable);
        }
        else if (59 == variableId) {
            setTileInfo((com.melmetro.app.fetchers.api.skapi.TileInfoV2) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfigurator(@androidx.annotation.Nullable com.melmetro.app.tileViewHolderConfigurators.PromoSimpleTileConfigurator Configurator) {
        this.mConfigurator = Configurator;
        synchronized(this) {
            // Example: setConfigurator alone leaves the flags at 0x1, and 0x1 & 0x6 is zero, so
            // the next pass changes no view.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setTileInfo(@androidx.annotation.Nullable com.melmetro.app.fetchers.api.skapi.TileInfoV2 TileInfo) {
        this.mTileInfo = TileInfo;
        synchronized(this) {
            // 0x2 falls within the 0x6 mask, so the next pass redraws the image, the text and the
            // visibility.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then clearing under the lock keeps bits set by a concurrent setter for
            // the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Integer tileInfoType = null;
        java.lang.String tileInfoTitle = null;
        java.lang.String tileInfoMainImageUrl = null;
        com.melmetro.app.fetchers.api.skapi.TileInfoV2 tileInfo = this.mTileInfo;
        boolean tileInfoTypeEquals106JavaLangObjectNull = false;
        int rewardTextViewAndroidVisibility = 0;

        if ((dirtyFlags & 0x6L) != 0) {



                if (tileInfo != null) {
                    // read tileInfo.type
                    tileInfoType = tileInfo.type;
                    // read tileInfo.title
                    tileInfoTitle = tileInfo.title;
                    // read tileInfo.mainImageUrl
                    tileInfoMainImageUrl = tileInfo.mainImageUrl;
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(tileInfo.type)
                tileInfoTypeEquals106JavaLangObjectNull = (androidx.databinding.ViewDataBinding.safeUnbox(tileInfoType)) == (106);
            if((dirtyFlags & 0x6L) != 0) {
                if(tileInfoTypeEquals106JavaLangObjectNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read tileInfo.type == 106
                rewardTextViewAndroidVisibility = tileInfoTypeEquals106JavaLangObjectNull ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // The click listener and the corner call run only on a full invalidate, never on data
        // changes.
        if ((dirtyFlags & 0x4L) != 0) {

            this.tileLayout.setOnClickListener(clickListener);
            com.melmetro.app.util.BindingAdaptersKt.applyRoundedCorners(this.tileLayout, 8, false, false, false, false);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // With a null tileInfo the URL passed is null. Both drawable arguments are built from
            // R.color.white, and the last argument is null.
            com.melmetro.app.util.BindingAdaptersKt.loadImage(this.promoKeyView, tileInfoMainImageUrl, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.getColorFromResource(promoKeyView, R.color.white)), androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.getColorFromResource(promoKeyView, R.color.white)), null);
            this.rewardTextView.setText(tileInfoTitle);
            // Example: a type of 106 shows the title. Any other type still sets the text but hides
            // the view with GONE.
            this.rewardTextView.setVisibility(rewardTextViewAndroidVisibility);
        }
    }
    // callback impls
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // tileConfigurator
        com.melmetro.app.tileViewHolderConfigurators.PromoSimpleTileConfigurator tileConfigurator = this.mConfigurator;
        // tileInfo
        com.melmetro.app.fetchers.api.skapi.TileInfoV2 tileInfo = this.mTileInfo;

        // tileConfigurator != null
        boolean tileConfiguratorJavaLangObjectNull = false;



        // sourceId is not checked because only one listener, id 1, exists. A click before a
        // configurator is set does nothing, while a null tileInfo is still passed on.
        tileConfiguratorJavaLangObjectNull = (tileConfigurator) != (null);
        if (tileConfiguratorJavaLangObjectNull) {


            tileConfigurator.showAgeGate(callbackArg_0, tileInfo);
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tileConfigurator
        flag 1 (0x2L): tileInfo
        flag 2 (0x4L): all bindings
        flag 3 (0x8L): tileInfo.type == 106 ? View.VISIBLE : View.GONE
        flag 4 (0x10L): tileInfo.type == 106 ? View.VISIBLE : View.GONE
    flag mapping end*/
}
