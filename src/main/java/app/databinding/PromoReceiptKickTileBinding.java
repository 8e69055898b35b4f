/*
 * Abstract binding for the promo receipt tile layout. It keeps final references to a learn-more
 * text, a promo image (a UserEventImageView), label subtitle and description texts, and a
 * RelativeLayout. It also has two bindable variables: a PromoReceiptKickTileConfigurator and a
 * TileInfoV2. The static inflate and bind overloads resolve to R.layout.promo_receipt_kick_tile,
 * using DataBindingUtil's default component when none is passed. Each variable has a plain getter
 * here and an abstract setter for subclasses.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.tileViewHolderConfigurators.PromoReceiptKickTileConfigurator;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

public abstract class PromoReceiptKickTileBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final SKTextView learnMore;

  @NonNull
  public final UserEventImageView promoKeyView;

  @NonNull
  public final SKTextView promoLabelDescription;

  @NonNull
  public final SKTextView promoLabelSubtitle;

  @NonNull
  public final RelativeLayout scaleLayout;

  /**
   * Both bindable fields start as null, and the getters return them unchecked, so callers must
   * handle null until a setter has run.
   */
  @androidx.databinding.Bindable
  public PromoReceiptKickTileConfigurator mConfigurator;

  @androidx.databinding.Bindable
  public TileInfoV2 mTileInfo;

  /**
   * Views arrive already located in the inflated tree and are stored in parameter order.
   */
  public PromoReceiptKickTileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView learnMore, UserEventImageView promoKeyView, SKTextView promoLabelDescription,
      SKTextView promoLabelSubtitle, RelativeLayout scaleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.learnMore = learnMore;
    this.promoKeyView = promoKeyView;
    this.promoLabelDescription = promoLabelDescription;
    this.promoLabelSubtitle = promoLabelSubtitle;
    this.scaleLayout = scaleLayout;
  }

  @NonNull
  public static PromoReceiptKickTileBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the component overload, which inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PromoReceiptKickTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the tree is added to root or root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromoReceiptKickTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.promo_receipt_kick_tile, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PromoReceiptKickTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The caller must add the returned root view to a parent itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.promo_receipt_kick_tile, null, false, component);
  }

  public static PromoReceiptKickTileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromoReceiptKickTileBinding bind(@NonNull View view, @Nullable Object component) {
    // Reuses a tile view already inflated from this layout, casting the library's result to this
    // type.
    return (PromoReceiptKickTileBinding)bind(component, view, R.layout.promo_receipt_kick_tile);
  }

  @Nullable
  public PromoReceiptKickTileConfigurator getConfigurator() {
    return mConfigurator;
  }

  /**
   * Subclasses decide how a new configurator reaches the views. Null is allowed, per the
   * annotation.
   */
  public abstract void setConfigurator(@Nullable PromoReceiptKickTileConfigurator configurator);

  @Nullable
  public TileInfoV2 getTileInfo() {
    return mTileInfo;
  }

  /**
   * Subclasses decide the same for tile info. This setter also accepts null.
   */
  public abstract void setTileInfo(@Nullable TileInfoV2 tileInfo);
}
