/*
 * Declares the binding for the physical store details screen layout: fields expose the mapped
 * views, the stub proxies and the included kicks info binding, and @Bindable fields hold the
 * screen's variables behind getters and abstract setters that a concrete subclass implements.
 * Every inflate overload routes to inflateInternal with physical_store_details_screen; the
 * overloads without a component first fill in DataBindingUtil's default component. bind casts the
 * binding that ViewDataBinding.bind returns for an already inflated view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.view.recyclerView.SKWidgetRecyclerView;
import com.melmetro.app.viewmodel.PhysicalStoreDetailsScreenViewModel;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

/**
 * Being abstract, it cannot be instantiated itself; inflate and bind hand back the concrete
 * subclass that implements the setters.
 */
public abstract class PhysicalStoreDetailsScreenBinding extends ViewDataBinding {

  /**
   * Stub-backed views are held through ViewStubProxy, which gives access to the stub before it
   * inflates and to the inflated view or binding afterwards.
   */
  @NonNull
  public final ViewStubProxy scanLimitFooterView;

  @NonNull
  public final ViewStubProxy bonusCountdownFooterView;

  @NonNull
  public final TabLayout categoryIndicator;

  @NonNull
  public final ConstraintLayout contentContainer;

  /**
   * Binding of an included layout, so its views are reached through this nested binding rather
   * than as fields of this class.
   */
  @NonNull
  public final PhysicalStoreDetailsKicksInfoBinding kicksInfo;

  @NonNull
  public final FrameLayout largePromoContainer;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final SKWidgetRecyclerView promoRecyclerView;

  @NonNull
  public final SKTextView promoSectionTitle;

  @NonNull
  public final SKSwipeRefreshLayout pullToRefresh;

  @NonNull
  public final ViewStubProxy reloadLayout;

  @NonNull
  public final SKTextView scanAllItems;

  @NonNull
  public final ImageView scanItemIcon;

  @NonNull
  public final ViewPager2 scanItemViewpager;

  @NonNull
  public final SKTextView scanSectionTitle;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Typed as a plain View, so only generic View operations are available without a cast.
   */
  @NonNull
  public final View shimmerLoadingSection;

  @Bindable
  public PhysicalStoreDetailsScreenViewModel physicalStoreViewModel;

  @Bindable
  public CountdownBonusViewModel countdownBonusViewModel;

  /**
   * Boxed Boolean and Integer variables may be null, so callers of the getters must handle null as
   * well as a true, false or count value.
   */
  @Bindable
  public Boolean hasScanLimit;

  @Bindable
  public Boolean hasBonusCountdown;

  @Bindable
  public Integer badgeCount;

  @Bindable
  public String sectionTitle;

  @Bindable
  public View.OnClickListener onActionClick;

  /**
   * Views arrive in the same order as the fields above, and the bbyScanLimitFooterView argument is
   * stored as scanLimitFooterView, so a subclass passing arguments positionally must keep this
   * order.
   */
  public PhysicalStoreDetailsScreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ViewStubProxy bbyScanLimitFooterView,
      ViewStubProxy bonusCountdownFooterView, TabLayout categoryIndicator,
      ConstraintLayout contentContainer, PhysicalStoreDetailsKicksInfoBinding kicksInfo,
      FrameLayout largePromoContainer, FrameLayout loadingOverlay,
      SKWidgetRecyclerView promoRecyclerView, SKTextView promoSectionTitle,
      SKSwipeRefreshLayout pullToRefresh, ViewStubProxy reloadLayout, SKTextView scanAllItems,
      ImageView scanItemIcon, ViewPager2 scanItemViewpager, SKTextView scanSectionTitle,
      NestedScrollView scrollView, View shimmerLoadingSection) {
    // The superclass records the component, the root and the local field count before the view
    // fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.scanLimitFooterView = bbyScanLimitFooterView;
    this.bonusCountdownFooterView = bonusCountdownFooterView;
    this.categoryIndicator = categoryIndicator;
    this.contentContainer = contentContainer;
    this.kicksInfo = kicksInfo;
    this.largePromoContainer = largePromoContainer;
    this.loadingOverlay = loadingOverlay;
    this.promoRecyclerView = promoRecyclerView;
    this.promoSectionTitle = promoSectionTitle;
    this.pullToRefresh = pullToRefresh;
    this.reloadLayout = reloadLayout;
    this.scanAllItems = scanAllItems;
    this.scanItemIcon = scanItemIcon;
    this.scanItemViewpager = scanItemViewpager;
    this.scanSectionTitle = scanSectionTitle;
    this.scrollView = scrollView;
    this.shimmerLoadingSection = shimmerLoadingSection;
  }

  /**
   * Abstract setters leave to the concrete subclass how a new value reaches the views; the getters
   * here only return the stored field.
   */
  public abstract void setSectionTitle(@Nullable String SectionTitle);

  @Nullable
  public String getSectionTitle() {
    return sectionTitle;
  }

  @Nullable
  public Integer getBadgeCount() {
    return badgeCount;
  }

  @Nullable
  public CountdownBonusViewModel getCountdownBonusViewModel() {
    return countdownBonusViewModel;
  }

  @Nullable
  public View.OnClickListener getOnActionClick() {
    return onActionClick;
  }

  public abstract void setBadgeCount(@Nullable Integer BadgeCount);

  public abstract void setCountdownBonusViewModel(@Nullable CountdownBonusViewModel countdownBonusViewModel);

  public abstract void setOnActionClick(@Nullable View.OnClickListener OnActionClick);

  @Nullable
  public PhysicalStoreDetailsScreenViewModel getPhysicalStoreViewModel() {
    return physicalStoreViewModel;
  }

  @Nullable
  public Boolean getHasBonusCountdown() {
    return hasBonusCountdown;
  }

  public abstract void setPhysicalStoreViewModel(@Nullable PhysicalStoreDetailsScreenViewModel PhysicalStoreViewModel);

  @Nullable
  public Boolean getHasScanLimit() {
    return hasScanLimit;
  }

  public abstract void setHasBonusCountdown(@Nullable Boolean HasBonusCountdown);

  public abstract void setHasScanLimit(@Nullable Boolean HasScanLimit);

  /**
   * Inflates without a parent by delegating to the component overload with the default component,
   * which passes a null root and attachToRoot false.
   */
  @NonNull
  public static PhysicalStoreDetailsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Adds the default component and forwards; with attachToRoot true, the inflated view is added to
   * root.
   */
  @NonNull
  public static PhysicalStoreDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout using the given binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The root View that will be used as the parent of the inflated View.
   * @param attachToRoot Whether the inflated View should be attached to the root.
   * @param component The DataBindingComponent or null.
   * @return The binding for the View that was inflated.
   * @deprecated Prefer {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
   */
  @Deprecated
  @NonNull
  public static PhysicalStoreDetailsScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates physical_store_details_screen and returns its binding, typed to
    // this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.physical_store_details_screen, root, attachToRoot, component);
  }

  /**
   * Inflates the layout without a parent, using the given binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param component The DataBindingComponent or null.
   * @return The binding for the View that was inflated.
   * @deprecated Prefer {@link #inflate(LayoutInflater)}.
   */
  @Deprecated
  @NonNull
  public static PhysicalStoreDetailsScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.physical_store_details_screen, null, false, component);
  }

  /**
   * Binds a view that is already inflated, using the default component.
   */
  public static PhysicalStoreDetailsScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated View using the given binding component.
   *
   * @deprecated Prefer {@link #bind(View)}.
   */
  @Deprecated
  public static PhysicalStoreDetailsScreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Relies on the view having been inflated from physical_store_details_screen, since the
    // returned binding is cast to this type.
    return (PhysicalStoreDetailsScreenBinding)ViewDataBinding.bind(component, view, R.layout.physical_store_details_screen);
  }
}
