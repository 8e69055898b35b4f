/*
 * The typed handle for the carousel_item layout: it holds the three views a caller works with (a
 * ViewPager2, its TabLayout and the enclosing UserEventConstraintLayout) and offers static
 * factories that inflate the layout or attach to an existing view of it. Each overload without a
 * component argument supplies DataBindingUtil's default component and passes the call to the
 * matching deprecated overload. Those overloads hand R.layout.carousel_item to ViewDataBinding's
 * inflate and bind helpers. CarouselItemBindingImpl supplies the update logic.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melmetro.app.R;
import com.melmetro.app.widget.UserEventConstraintLayout;

public abstract class CarouselItemBinding extends ViewDataBinding {
    @NonNull
  public final ViewPager2 carouselViewPager;
    @NonNull
  public final UserEventConstraintLayout parentLayout;
    @NonNull
  public final TabLayout tabLayout;

  /**
   * The three views are stored as given, and _localFieldCount passes straight to the base class to
   * size its table of observed fields.
   */
  public CarouselItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 carouselViewPager, UserEventConstraintLayout parentLayout, TabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.carouselViewPager = carouselViewPager;
    this.parentLayout = parentLayout;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container; use the three-argument overload when a parent is known.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CarouselItemBinding>inflateInternal(inflater, R.layout.carousel_item, null, false, component);
  }

  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CarouselItemBinding>inflateInternal(inflater, R.layout.carousel_item, root, attachToRoot, component);
  }

  public static CarouselItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CarouselItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from carousel_item, whose layout id selects the
    // binding class to build.
    return (CarouselItemBinding)bind(component, view, R.layout.carousel_item);
  }
}
