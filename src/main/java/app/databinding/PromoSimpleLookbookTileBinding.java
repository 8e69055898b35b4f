/*
 * Declares the typed binding for a lookbook promo tile with a root container, a cover image, title
 * and subtitle texts, and a purchase flag icon with its text. It also holds two bindable
 * variables, a configurator and a TileInfoV2. Subclasses supply the two setters, and the getters
 * here return the stored fields. Each bind and inflate overload ends in ViewDataBinding.bind or
 * inflateInternal with the same layout resource, using DataBindingUtil's default component when
 * none is passed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;


import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.tileViewHolderConfigurators.PromoLookbookTileConfigurator;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public abstract class PromoSimpleLookbookTileBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final UserEventConstraintLayout container;

  @NonNull
  public final UserEventImageView lookbookCover;

  @NonNull
  public final SKTextView lookbookSubtitle;

  @NonNull
  public final SKTextView lookbookTitle;

  @NonNull
  public final ImageView purchaseFlagIcon;

  @NonNull
  public final SKTextView purchaseFlagText;

  /**
   * Both bindable fields start null and are returned unchanged by their getters.
   */
  @androidx.databinding.Bindable
  public PromoLookbookTileConfigurator configurator;

  @androidx.databinding.Bindable
  public TileInfoV2 tileInfo;

  public PromoSimpleLookbookTileBinding(Object _bindingComponent, View _root,
      int _localFieldCount, UserEventConstraintLayout container, UserEventImageView lookbookCover,
      SKTextView lookbookSubtitle, SKTextView lookbookTitle, ImageView purchaseFlagIcon,
      SKTextView purchaseFlagText) {
    // The views are assigned only after the base constructor returns, so they are still unset
    // while that constructor runs.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.lookbookCover = lookbookCover;
    this.lookbookSubtitle = lookbookSubtitle;
    this.lookbookTitle = lookbookTitle;
    this.purchaseFlagIcon = purchaseFlagIcon;
    this.purchaseFlagText = purchaseFlagText;
  }

  /**
   * Uses the default component; the deprecated overload below lets a caller pass its own component
   * or null.
   */
  public static PromoSimpleLookbookTileBinding bind(@NonNull View root) {
    return bind(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromoSimpleLookbookTileBinding bind(@NonNull View root, @androidx.annotation.Nullable Object component) {
    // Binds to an already inflated view tree instead of inflating a new one.
    return (PromoSimpleLookbookTileBinding)androidx.databinding.ViewDataBinding.bind(component, root, R.layout.promo_simple_lookbook_tile);
  }

  @NonNull
  public static PromoSimpleLookbookTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PromoSimpleLookbookTileBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot unchanged and supplies the default component.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PromoSimpleLookbookTileBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    return (PromoSimpleLookbookTileBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.promo_simple_lookbook_tile, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PromoSimpleLookbookTileBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view to a container.
    return (PromoSimpleLookbookTileBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.promo_simple_lookbook_tile, null, false, component);
  }

  @androidx.annotation.Nullable
  public PromoLookbookTileConfigurator getConfigurator() {
    return configurator;
  }

  @androidx.annotation.Nullable
  public TileInfoV2 getTileInfo() {
    return tileInfo;
  }

  /**
   * Left abstract so the concrete binding decides how a new value reaches the views.
   */
  public abstract void setConfigurator(@androidx.annotation.Nullable PromoLookbookTileConfigurator configurator);

  public abstract void setTileInfo(@androidx.annotation.Nullable TileInfoV2 tileInfo);
}
