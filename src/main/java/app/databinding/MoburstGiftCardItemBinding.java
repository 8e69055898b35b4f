/*
 * Abstract data-binding base for a gift card item layout. It holds the card and image views and
 * three bindable values: a gift card detail, Glide RequestOptions and a GiftCardPickerViewModel.
 * The setters are left to a concrete subclass, while the getters only return the stored fields.
 * Static inflate and bind helpers create instances for R.layout.moburst_gift_card_item through
 * ViewDataBinding, and the overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail;
import com.melmetro.app.launch.GiftCardPickerViewModel;

public abstract class MoburstGiftCardItemBinding extends ViewDataBinding {

    @NonNull
    public final CardView giftCardView;
    @Bindable
    public FirstUseGiftCardPickerDetail mGiftCardDetail;
    @Bindable
    public com.bumptech.glide.request.RequestOptions mRequestManager;
    @Bindable
    public GiftCardPickerViewModel mLaunchHandler;
    @NonNull
    public final ImageView giftCardImageView;

    /**
     * A subclass passes in the views it has already resolved for this layout; the local field
     * count goes straight to ViewDataBinding.
     */
    public MoburstGiftCardItemBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView giftCard, ImageView giftCardImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.giftCardView = giftCard;
        this.giftCardImageView = giftCardImage;
    }

    /**
     * The getters return only what a subclass setter stored, so they return null until the
     * matching setter runs.
     */
    public abstract void setGiftCardDetail(@Nullable FirstUseGiftCardPickerDetail giftCardDetail);

    @Nullable
    public FirstUseGiftCardPickerDetail getGiftCardDetail() {
        return mGiftCardDetail;
    }

    public abstract void setRequestManager(@Nullable com.bumptech.glide.request.RequestOptions requestManager);

    @Nullable
    public com.bumptech.glide.request.RequestOptions getRequestManager() {
        return mRequestManager;
    }

    public abstract void setLaunchHandler(@Nullable GiftCardPickerViewModel launchHandler);

    @Nullable
    public GiftCardPickerViewModel getLaunchHandler() {
        return mLaunchHandler;
    }

    @NonNull
    public static MoburstGiftCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MoburstGiftCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if the binding generated for this layout is a subclass of this type.
        return (MoburstGiftCardItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.moburst_gift_card_item, root, attachToRoot, component);
    }

    @NonNull
    public static MoburstGiftCardItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MoburstGiftCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attach set to false, the inflated view is detached and the caller
        // must add it.
        return (MoburstGiftCardItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.moburst_gift_card_item, null, false, component);
    }

    public static MoburstGiftCardItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoburstGiftCardItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view that was already inflated from this layout instead of inflating a new one.
        return (MoburstGiftCardItemBinding) bind(component, view, R.layout.moburst_gift_card_item);
    }
}
