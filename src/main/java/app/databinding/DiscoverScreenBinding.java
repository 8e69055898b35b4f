/*
 * Holds the views of the discover screen layout and the static methods that inflate or bind that
 * layout. The views are a recycler list, a swipe-refresh container, two image views, a text view,
 * a progress bar and a plain view. It declares no bindable variables, so a subclass only supplies
 * these views through the constructor. The overloads without a component argument pass
 * DataBindingUtil's default component to the deprecated overloads. Those give the layout resource
 * to inflateInternal or bind and cast the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.app.widget.SKTextView;

public abstract class DiscoverScreenBinding extends ViewDataBinding {
  @NonNull
  public final SKRecyclerView discoverFeed;

  @NonNull
  public final ImageView loadingImage;

  @NonNull
  public final SKTextView loadingText;

  /**
   * Typed as a plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View locationPermission;

  @NonNull
  public final SKSwipeRefreshLayout pullToRefresh;

  @NonNull
  public final ProgressBar screenLoadingSpinner;

  @NonNull
  public final ImageView scrollUp;

  /**
   * The seven views, all marked non-null, are stored as given; the local field count is passed
   * through for the subclass's observable tracking.
   */
  public DiscoverScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKRecyclerView discoverFeed, ImageView loadingImage, SKTextView loadingText,
      View locationPermission, SKSwipeRefreshLayout pullToRefresh,
      ProgressBar screenLoadingSpinner, ImageView scrollUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.discoverFeed = discoverFeed;
    this.loadingImage = loadingImage;
    this.loadingText = loadingText;
    this.locationPermission = locationPermission;
    this.pullToRefresh = pullToRefresh;
    this.screenLoadingSpinner = screenLoadingSpinner;
    this.scrollUp = scrollUp;
  }

  @NonNull
  public static DiscoverScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DiscoverScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root is used for attaching only when attachToRoot is true; otherwise it just supplies layout
   * params, and a null root leaves them unset.
   */
  @NonNull
  @Deprecated
  public static DiscoverScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiscoverScreenBinding>inflateInternal(inflater, R.layout.discover_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DiscoverScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DiscoverScreenBinding>inflateInternal(inflater, R.layout.discover_screen, null, false, component);
  }

  /**
   * The cast assumes the view was inflated from the discover screen layout.
   */
  public static DiscoverScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DiscoverScreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiscoverScreenBinding)bind(component, view, R.layout.discover_screen);
  }
}
