/*
 * Binds a promo tile layout to two variables, a tile configurator and a TileInfoV2, and turns a
 * click on the root container into an age-gate request on the configurator. Each setter stores its
 * value, sets its own bit in dirtyFlags and requests a rebind. executeBindings takes and clears
 * the flags under the lock, then copies the tile's subtitle, title, image URL and button title
 * into the views. The container's click listener and rounded corners are applied only on a full
 * invalidate, and the listener routes back through onSourceClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;


import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public class LookbookTileBindingImpl extends PromoReceiptKickTileBinding implements app.click.ViewClickListener.ClickCallback {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Only the scale layout is found by id, in slot 5. Slots 0 to 4 hold the views that carry
        // binding expressions, so six slots are mapped.
        viewsWithIds.put(com.melmetro.app.R.id.scale_layout, 5);
    }
    // views
    @NonNull
    public final UserEventConstraintLayout container;
    // listeners
    @androidx.annotation.Nullable
    public final android.view.View.OnClickListener callback;

    public LookbookTileBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    public LookbookTileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SKTextView) bindings[4]
            , (UserEventImageView) bindings[1]
            , (SKTextView) bindings[2]
            , (SKTextView) bindings[3]
            , (RelativeLayout) bindings[5]
            );
        // The views with expressions lose their binding tag here. The scale layout in slot 5 is
        // not cleared because nothing is bound to it.
        this.learnMore.setTag(null);
        this.container = (UserEventConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.promoKeyView.setTag(null);
        this.promoLabelDescription.setTag(null);
        this.promoLabelSubtitle.setTag(null);
        setRootTag(root);
        // listeners
        callback = new app.click.ViewClickListener(this, 1);
        // invalidateAll runs after callback is created, so the first executeBindings attaches a
        // non-null listener to the container.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x4 stands for a full rebind; bits 0x1 and 0x2 are left for the configurator and
            // tile info setters.
            dirtyFlags = 0x4L;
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
        // Ids 22 and 59 route to the two setters. Any other id leaves the binding untouched and
        // returns false.
        if (22 == variableId) {
            setConfigurator((com.melmetro.app.tileViewHolderConfigurators.PromoReceiptKickTileConfigurator) variable);
        }
        else if (59 == variableId) {
            setTileInfo((TileInfoV2) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfigurator(@androidx.annotation.Nullable com.melmetro.app.tileViewHolderConfigurators.PromoReceiptKickTileConfigurator Configurator) {
        this.mConfigurator = Configurator;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // The same id is sent to property-change listeners before the rebind is scheduled.
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setTileInfo(@androidx.annotation.Nullable TileInfoV2 TileInfo) {
        this.mTileInfo = TileInfo;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared inside the lock, so a setter running meanwhile sets
            // its bit for the next pass rather than losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TileInfoV2 tileinfov2 = this.mTileInfo;
        String tileinfov2Subtitle = null;
        java.lang.String tileinfov2ButtonTitle = null;
        java.lang.String tileinfov2Title = null;
        java.lang.String tileinfov2MainImageUrl = null;

        // Mask 0x6 covers a tile info change or a full rebind. With flags 0x2 after setTileInfo,
        // 0x2 & 0x6 is 2, so the texts are reread. With flags 0x1 after setConfigurator alone, 0x1
        // & 0x6 is 0 and no view changes.
        if ((dirtyFlags & 0x6L) != 0) {
            // A null tile leaves every string null, so the texts below are set to null and the
            // image is loaded with a null URL.
            if (tileinfov2 != null) {
                // read tileInfo.subtitle
                tileinfov2Subtitle = tileinfov2.subtitle;
                // read tileInfo.title
                tileinfov2Title = tileinfov2.title;
                // read tileInfo.mainImageUrl
                tileinfov2MainImageUrl = tileinfov2.mainImageUrl;
                // read tileInfo.buttonTitle
                tileinfov2ButtonTitle = tileinfov2.buttonTitle;
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            this.learnMore.setText(tileinfov2ButtonTitle);
            UserEventImageView view = this.promoKeyView;
            // Both drawables come from the white colour resource, read once through the local
            // variable and once through the field that holds the same view.
            BindingAdaptersKt.loadImage(view, tileinfov2MainImageUrl,
                    androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.getColorFromResource(view, com.melmetro.app.R.color.white)),
                    androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.getColorFromResource(this.promoKeyView, com.melmetro.app.R.color.white)), null);
            this.promoLabelDescription.setText(tileinfov2Title);
            this.promoLabelSubtitle.setText(tileinfov2Subtitle);
        }
        // Only the 0x4 full-rebind bit reaches this block, so a later setTileInfo does not
        // reattach the listener or the corners.
        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(this.callback);
            BindingAdaptersKt.applyRoundedCorners(this.container, 8, false, false, false, false);
        }
    }
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        // configurator != null
        boolean configuratorJavaLangObjectNull = false;
        // tileInfo
        TileInfoV2 tileinfo = this.mTileInfo;
        // configurator
        com.melmetro.app.tileViewHolderConfigurators.PromoSimpleTileConfigurator configurator = this.mConfigurator;

        // The click is dropped while no configurator is set. Tile info is passed as read, even
        // when null, and the source id is not checked.
        configuratorJavaLangObjectNull = (configurator) != (null);
        if (configuratorJavaLangObjectNull) {
            configurator.showAgeGate(callbackArg_0, tileinfo);
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
