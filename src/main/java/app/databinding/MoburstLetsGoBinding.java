/*
 * Holds typed references to the six views of the moburst_lets_go_screen layout and one bindable
 * CarouselViewModel. It also offers static factories that either inflate that layout or attach to
 * an existing view. Every inflate overload ends in inflateInternal with
 * R.layout.moburst_lets_go_screen, using DataBindingUtil's default component when none is given;
 * bind does the same through ViewDataBinding.bind. setPageData is left to a subclass, which
 * decides how the model reaches the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.melmetro.app.R;
import com.melmetro.app.launch.CarouselViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public abstract class MoburstLetsGoBinding extends ViewDataBinding {
  @NonNull
  public final SKButton goButton;

  @NonNull
  public final RelativeLayout indicatorLayout;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final SKTextView switchButton;

  @NonNull
  public final SKTextView switchPromptText;

  /**
   * This class never assigns the field; getPageData only returns its current value, which is null
   * by default.
   */
  @Bindable
  public CarouselViewModel mPageData;

  /**
   * Some parameter names differ from the fields: indicator is stored in indicatorLayout and
   * switchPrompt in switchPromptText. Callers must pass the views in exactly this order.
   */
  public MoburstLetsGoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKButton goButton, RelativeLayout indicator, ViewPager2 pager,
      ConstraintLayout parentLayout, SKTextView switchButton, SKTextView switchPrompt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.goButton = goButton;
    this.indicatorLayout = indicator;
    this.pager = pager;
    this.parentLayout = parentLayout;
    this.switchButton = switchButton;
    this.switchPromptText = switchPrompt;
  }

  public abstract void setPageData(@Nullable CarouselViewModel pageData);

  @Nullable
  public CarouselViewModel getPageData() {
    return mPageData;
  }

  @NonNull
  public static MoburstLetsGoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the (inflater, component) overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MoburstLetsGoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoburstLetsGoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the parent is used only for layout parameters, and the binding's
    // root is returned unattached.
    return ((MoburstLetsGoBinding)inflateInternal(inflater, R.layout.moburst_lets_go_screen, root, attachToRoot, component));
  }

  @NonNull
  @Deprecated
  public static MoburstLetsGoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((MoburstLetsGoBinding)inflateInternal(inflater, R.layout.moburst_lets_go_screen, null, false, component));
  }

  /**
   * The view must be the root of a moburst_lets_go_screen layout, because the result is cast to
   * this type.
   */
  public static MoburstLetsGoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoburstLetsGoBinding bind(@NonNull View view, @Nullable Object component) {
    return (MoburstLetsGoBinding)ViewDataBinding.bind(component, view, R.layout.moburst_lets_go_screen);
  }
}
