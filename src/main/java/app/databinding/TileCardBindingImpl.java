/*
 * Binds a lookbook tile card from a TileInfoV2 and sends taps on its container to a
 * PromoLookbookTileConfigurator. Each setter stores its value, sets dirty bit 0x1 for tile info or
 * 0x2 for the configurator, and requests a rebind. executeBindings then rewrites the cover image,
 * title, subtitle and purchase flag from the tile info, while the click listener and rounded
 * corners are set only on a full rebind (bit 0x4). The configurator is never read during binding:
 * onSourceClick reads it and the tile info at tap time, so a new configurator takes effect without
 * any view update.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.util.TypeUtils;

public class TileCardBindingImpl extends PromoSimpleLookbookTileBinding implements app.click.ViewClickListener.ClickCallback {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Created once in the constructor, with this binding as its callback and source id 1, and
     * attached to the container only during a full rebind.
     */
    @Nullable
    public final android.view.View.OnClickListener mCallback3;


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so bits set during this pass are kept for the
        // next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fields
        com.melmetro.app.fetchers.api.skapi.TileInfoV2 tileInfo = this.tileInfo;
        java.lang.String tileInfoGetFlagText = null;
        java.lang.String tileInfoGetSubtitle = null;
        java.lang.String tileInfoGetTitle = null;
        java.lang.String tileInfoGetMainImageUrl = null;
        boolean tileInfoGetSubtitleIsBlankJavaLangString = false;
        boolean tileInfoGetFlagTextIsBlankJavaLangString = false;

        // Mask 0x5 means tile info (0x1) or a full rebind (0x4); a change to the configurator
        // alone (0x2) skips this block.
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null tile, all four strings stay null and are still passed to
            // TypeUtils.isBlank below.
            if (tileInfo != null) {
                // read tileInfo.flagText
                tileInfoGetFlagText = tileInfo.flagText;
                // read tileInfo.subtitle
                tileInfoGetSubtitle = tileInfo.subtitle;
                // read tileInfo.title
                tileInfoGetTitle = tileInfo.title;
                // read tileInfo.mainImageUrl
                tileInfoGetMainImageUrl = tileInfo.mainImageUrl;
            }


            // read TypeUtils.isBlank(tileInfo.flagText)
            tileInfoGetFlagTextIsBlankJavaLangString = TypeUtils.isBlank(tileInfoGetFlagText);
            // read TypeUtils.isBlank(tileInfo.subtitle)
            tileInfoGetSubtitleIsBlankJavaLangString = TypeUtils.isBlank(tileInfoGetSubtitle);
            // read !TypeUtils.isBlank(tileInfo.flagText)
            tileInfoGetFlagTextIsBlankJavaLangString = !tileInfoGetFlagTextIsBlankJavaLangString;
            // read !TypeUtils.isBlank(tileInfo.subtitle)
            tileInfoGetSubtitleIsBlankJavaLangString = !tileInfoGetSubtitleIsBlankJavaLangString;
        }
        // After the flips, both IsBlank locals hold the negated result, so true means the text is
        // not blank. If TypeUtils.isBlank reports the subtitle as blank, applyVisibility receives
        // false for the subtitle view.
        if ((dirtyFlags & 0x5L) != 0) {
            // A null mainImageUrl, as from a null tile, is still passed to loadImage along with
            // the two white drawables.
            BindingAdaptersKt.loadImage(this.lookbookCover, tileInfoGetMainImageUrl, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.lookbookCover, R.color.white)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.lookbookCover, R.color.white)), null);
            this.lookbookSubtitle.setText(tileInfoGetSubtitle);
            BindingAdaptersKt.applyVisibility(this.lookbookSubtitle, tileInfoGetSubtitleIsBlankJavaLangString);
            this.lookbookTitle.setText(tileInfoGetTitle);
            // The flag icon and the flag text share one visibility value, so they show or hide
            // together.
            BindingAdaptersKt.applyVisibility(this.purchaseFlagIcon, tileInfoGetFlagTextIsBlankJavaLangString);
            this.purchaseFlagText.setText(tileInfoGetFlagText);
            BindingAdaptersKt.applyVisibility(this.purchaseFlagText, tileInfoGetFlagTextIsBlankJavaLangString);
        }
        // Only invalidateAll sets bit 0x4, so the listener and rounded corners are applied once
        // per full rebind rather than on every tile change. For example, after setTileInfo alone
        // the flags are 0x1 and this block is skipped.
        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(mCallback3);
            BindingAdaptersKt.applyRoundedCorners(this.container, 8, false, false, false, false);
        }
    }
    /**
     * Handles a tap on the container and ignores sourceId, since this binding creates only one
     * listener. With a null configurator the tap does nothing; otherwise openLookbook receives the
     * tapped view and the current tile info, which may be null.
     */
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.melmetro.app.fetchers.api.skapi.TileInfoV2 tileInfo = this.tileInfo;
        // configurator != null
        boolean configuratorJavaLangObjectNull = false;
        // configurator
        com.melmetro.app.tileViewHolderConfigurators.PromoLookbookTileConfigurator configurator = this.configurator;



        configuratorJavaLangObjectNull = (configurator) != (null);
        if (configuratorJavaLangObjectNull) {




            configurator.openLookbook(callbackArg_0, tileInfo);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tileInfo
        flag 1 (0x2L): configurator
        flag 2 (0x4L): null
    flag mapping end*/

    public TileCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has six slots, all located by tag because there is no id table; slot 0 is the
        // root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public TileCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.melmetro.app.widget.UserEventConstraintLayout) bindings[0]
            , (com.melmetro.app.logging.UserEventImageView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            );
        // The tags that located the views are cleared once the fields are set.
        this.container.setTag(null);
        this.lookbookCover.setTag(null);
        this.lookbookSubtitle.setTag(null);
        this.lookbookTitle.setTag(null);
        this.purchaseFlagIcon.setTag(null);
        this.purchaseFlagText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new app.click.ViewClickListener(this, 1);
        // This call comes after mCallback3 is built, because the full rebind it queues attaches
        // that listener to the container.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with just 0x4, which passes both the 0x5
                // and the 0x4 tests, so every view is bound.
                mDirtyFlags = 0x4L;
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
        // 59 selects tile info and 22 the configurator. Any other id returns false, and a value of
        // the wrong type fails the cast.
        if (59 == variableId) {
            setTileInfo((com.melmetro.app.fetchers.api.skapi.TileInfoV2) variable);
        }
        else if (22 == variableId) {
            setConfigurator((com.melmetro.app.tileViewHolderConfigurators.PromoLookbookTileConfigurator) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTileInfo(@Nullable com.melmetro.app.fetchers.api.skapi.TileInfoV2 TileInfo) {
        this.tileInfo = TileInfo;
        synchronized(this) {
            // Bit 0x1 triggers the 0x5 block in executeBindings, so only the views derived from
            // the tile are redone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    @Override
    public void setConfigurator(@Nullable com.melmetro.app.tileViewHolderConfigurators.PromoLookbookTileConfigurator Configurator) {
        this.configurator = Configurator;
        synchronized(this) {
            // executeBindings does not test bit 0x2, so this only notifies observers and schedules
            // a pass with nothing to bind for the configurator. The new value is used at the next
            // tap.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so nothing here triggers a rebind.
        return false;
    }

}
