/*
 * Base binding for the promo_simple_tile layout. It keeps the promo key image view, the reward
 * text view and two bindable inputs: a configurator and a TileInfoV2. The static inflate and bind
 * helpers all resolve to that layout id and cast the result to this type. Setting either input is
 * left to a subclass, while the getters only read the stored fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.tileViewHolderConfigurators.PromoSimpleTileConfigurator;
import com.melmetro.app.widget.SKTextView;

public abstract class PromoSimpleTileBinding extends ViewDataBinding {
  @NonNull
  public final UserEventImageView promoKeyView;

  @NonNull
  public final SKTextView rewardTextView;

  /**
   * getConfigurator reads this field, but nothing in this class assigns it.
   */
  @Bindable
  public PromoSimpleTileConfigurator mConfigurator;

  /**
   * Follows the same pattern as mConfigurator: it holds whatever tile data a subclass stores when
   * setTileInfo is called.
   */
  @Bindable
  public TileInfoV2 mTileInfo;

  /**
   * The local field count is passed unchanged to ViewDataBinding, which sizes its observer slots
   * from it.
   */
  public PromoSimpleTileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      UserEventImageView promoKeyView, SKTextView rewardTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.promoKeyView = promoKeyView;
    this.rewardTextView = rewardTextView;
  }

  public abstract void setConfigurator(@Nullable PromoSimpleTileConfigurator configurator);

  @Nullable
  public PromoSimpleTileConfigurator getConfigurator() {
    return mConfigurator;
  }

  public abstract void setTileInfo(@Nullable TileInfoV2 tileInfo);

  @Nullable
  public TileInfoV2 getTileInfo() {
    return mTileInfo;
  }

  @NonNull
  public static PromoSimpleTileBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the shortest overload: no parent, not attached, and the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PromoSimpleTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromoSimpleTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ((PromoSimpleTileBinding)inflateInternal(inflater, R.layout.promo_simple_tile, root, attachToRoot, component));
  }

  @NonNull
  @Deprecated
  public static PromoSimpleTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((PromoSimpleTileBinding)inflateInternal(inflater, R.layout.promo_simple_tile, null, false, component));
  }

  /**
   * Binds to an already inflated promo_simple_tile root instead of inflating a new one.
   */
  public static PromoSimpleTileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromoSimpleTileBinding bind(@NonNull View view, @Nullable Object component) {
    return (PromoSimpleTileBinding)ViewDataBinding.bind(component, view, R.layout.promo_simple_tile);
  }
}
