/*
 * Declares the views of the promo_video_tile layout, among them a preview image, play icon and
 * label, progress bar, overlay and subtitle, and two bindable variables, tileInfo and autoPlay. A
 * subclass supplies the view references and the abstract setters; the getters only return the
 * stored fields. The static inflate and bind overloads resolve a default binding component when
 * none is passed and hand the layout id to ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;
import com.melmetro.app.widget.UserEventFrameLayout;

public abstract class PromoVideoTileBinding extends ViewDataBinding {
  /**
   * Boxed Boolean, so it may be null as well as true or false; set it through setAutoPlay so the
   * subclass sees the change.
   */
  @Bindable
  public Boolean autoPlay;

  @NonNull
  public final View playIcon;

  @NonNull
  public final SKTextView playLabel;

  @NonNull
  public final ProgressBar requestProgressBar;

  @NonNull
  public final UserEventFrameLayout videoOverlay;

  @NonNull
  public final UserEventImageView videoPreviewImage;

  @NonNull
  public final SKTextView videoSubtitle;

  @NonNull
  public final UserEventConstraintLayout videoView;

  /**
   * Null until setTileInfo is called; assigning the field directly skips whatever the subclass
   * does in that setter.
   */
  @Bindable
  public TileInfoV2 tileInfo;

  /**
   * Views are stored as passed; playIcon is typed as a plain View, so callers get no
   * widget-specific methods on it.
   */
  public PromoVideoTileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View playIcon, SKTextView playLabel, ProgressBar requestProgressBar,
      UserEventFrameLayout videoOverlay, UserEventImageView videoPreviewImage,
      SKTextView videoSubtitle, UserEventConstraintLayout videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playIcon = playIcon;
    this.playLabel = playLabel;
    this.requestProgressBar = requestProgressBar;
    this.videoOverlay = videoOverlay;
    this.videoPreviewImage = videoPreviewImage;
    this.videoSubtitle = videoSubtitle;
    this.videoView = videoView;
  }

  /**
   * Abstract so the subclass decides how a new value reaches the views.
   */
  public abstract void setAutoPlay(@Nullable Boolean autoPlay);

  @Nullable
  public Boolean getAutoPlay() {
    return autoPlay;
  }

  public abstract void setTileInfo(@Nullable TileInfoV2 tileInfo);

  @Nullable
  public TileInfoV2 getTileInfo() {
    return tileInfo;
  }

  @NonNull
  public static PromoVideoTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PromoVideoTileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes root and attachToRoot on unchanged; with attachToRoot true the inflated tree is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromoVideoTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here or in the two-argument variant below, both with this layout
    // id.
    return ViewDataBinding.inflateInternal(inflater, R.layout.promo_video_tile, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PromoVideoTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.promo_video_tile, null, false, component);
  }

  public static PromoVideoTileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromoVideoTileBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view is the root of this layout.
    return (PromoVideoTileBinding)ViewDataBinding.bind(component, view, R.layout.promo_video_tile);
  }
}
