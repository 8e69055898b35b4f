/*
 * Holds the views of the offer scan tile layout and a slot for an OfferDetailsScanTileViewModel.
 * It also gives static ways to inflate that layout or to bind a view that is already inflated. The
 * overloads without a component argument fetch DataBindingUtil.getDefaultComponent() and forward
 * to the overloads that take one. Those call ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.offer_details_scan_tile. setViewModel is left to the concrete
 * subclass, and getViewModel returns mViewModel as it stands.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public abstract class OfferDetailsScanTileBinding extends ViewDataBinding {

    @NonNull
    public final ImageView barcodeImage;

    @NonNull
    public final SKTextView barcodeKicksLabel;

    @NonNull
    public final SKTextView barcodeNumKicks;

    @NonNull
    public final RelativeLayout odsBcRow;

    @NonNull
    public final View odsDividerTop;

    @NonNull
    public final ImageView odsScanTileBonusImage;

    @NonNull
    public final SKTextView odsScanTileBonusKicksLabel;

    @NonNull
    public final RelativeLayout odsScanTileBonusRow;

    @NonNull
    public final SKTextView scanBarcodeTitle;

    @NonNull
    public final SKTextView scanBonusMultiplier;

    @NonNull
    public final SKButton scanButton;

    /**
     * Null until something assigns it; getViewModel returns it without checks.
     */
    @Bindable
    public OfferDetailsScanTileViewModel mViewModel;

    /**
     * Keeps each view found in the inflated layout in a final field, so the references never
     * change for the life of the binding. _localFieldCount goes to ViewDataBinding unchanged.
     */
    public OfferDetailsScanTileBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView barcodeImage, SKTextView barcodeKicksLabel, SKTextView barcodeNumKicks,
        RelativeLayout odsBcRow, View odsDividerTop, ImageView odsScanTileBonusImage,
        SKTextView odsScanTileBonusKicksLabel, RelativeLayout odsScanTileBonusRow,
        SKTextView scanBarcodeTitle, SKTextView scanBonusMultiplier, SKButton scanButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barcodeImage = barcodeImage;
        this.barcodeKicksLabel = barcodeKicksLabel;
        this.barcodeNumKicks = barcodeNumKicks;
        this.odsBcRow = odsBcRow;
        this.odsDividerTop = odsDividerTop;
        this.odsScanTileBonusImage = odsScanTileBonusImage;
        this.odsScanTileBonusKicksLabel = odsScanTileBonusKicksLabel;
        this.odsScanTileBonusRow = odsScanTileBonusRow;
        this.scanBarcodeTitle = scanBarcodeTitle;
        this.scanBonusMultiplier = scanBonusMultiplier;
        this.scanButton = scanButton;
    }

    public abstract void setViewModel(@Nullable OfferDetailsScanTileViewModel viewModel);

    @Nullable
    public OfferDetailsScanTileViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static OfferDetailsScanTileBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component and no parent, so the returned root view is detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OfferDetailsScanTileBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Only the component is filled in; root and attachToRoot pass through unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OfferDetailsScanTileBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Following LayoutInflater rules, attachToRoot true adds the inflated view to root. With
        // false, root only supplies layout parameters.
        return ViewDataBinding.<OfferDetailsScanTileBinding>inflateInternal(inflater, R.layout.offer_details_scan_tile, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static OfferDetailsScanTileBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent and false give a detached view with no parent layout parameters.
        return ViewDataBinding.<OfferDetailsScanTileBinding>inflateInternal(inflater, R.layout.offer_details_scan_tile, null, false, component);
    }

    public static OfferDetailsScanTileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static OfferDetailsScanTileBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind returns the base type, so the result is cast to this class using
        // this layout's id.
        return (OfferDetailsScanTileBinding)bind(component, view, R.layout.offer_details_scan_tile);
    }
}
