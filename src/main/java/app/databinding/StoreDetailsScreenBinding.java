package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

/**
 * Abstract base for the store details screen; only the countdown bonus view model is bindable
 * here.
 */
public abstract class StoreDetailsScreenBinding extends ViewDataBinding {

  /**
   * An included layout held as its own binding, unlike the stub proxy used in the physical store
   * screen.
   */
  @NonNull
  public final BbyScanLimitBinding scanLimitView;

  /**
   * Also a nested binding, so its views are reached through that binding's fields.
   */
  @NonNull
  public final CountdownBonusFooterBinding bonusCountdownFooterView;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final RoundImageView pauseButton;

  @NonNull
  public final ConstraintLayout pauseIconLayout;

  @NonNull
  public final RoundImageView pauseIconRedDot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SKRecyclerView storeDetailsListView;

  @NonNull
  public final SKTextView videoOttTip;

  /** The store's scan summary, intro button and image, looked up by id in the inflated layout. */
  @Nullable
  public final TextView scanSummaryText;

  @Nullable
  public final ConstraintLayout introButton;

  @Nullable
  public final RoundImageView storeImage;

  /**
   * Null until the setter runs; the getter returns it unchanged.
   */
  @Bindable
  public CountdownBonusViewModel countdownBonusViewModel;

  /**
   * The parameter named bbyScanLimitView is stored in scanLimitView; arguments are assigned in the
   * order given.
   */
  public StoreDetailsScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BbyScanLimitBinding bbyScanLimitView, CountdownBonusFooterBinding bonusCountdownFooterView,
      RelativeLayout contentContainer, RoundImageView pauseButton,
      ConstraintLayout pauseIconLayout, RoundImageView pauseIconRedDot,
      ProgressBar progressBar, SKRecyclerView storeDetailsListView,
      SKTextView videoOttTip) {
    // The base constructor runs first, as Java requires, before the final view fields are
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.scanLimitView = bbyScanLimitView;
    this.bonusCountdownFooterView = bonusCountdownFooterView;
    this.contentContainer = contentContainer;
    this.pauseButton = pauseButton;
    this.pauseIconLayout = pauseIconLayout;
    this.pauseIconRedDot = pauseIconRedDot;
    this.progressBar = progressBar;
    this.storeDetailsListView = storeDetailsListView;
    this.videoOttTip = videoOttTip;
    this.scanSummaryText = _root.findViewById(R.id.scan_summary_text);
    this.introButton = _root.findViewById(R.id.intro_button);
    this.storeImage = _root.findViewById(R.id.store_image);
  }

  @NonNull
  public static StoreDetailsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StoreDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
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
  public static StoreDetailsScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Every inflate path uses store_details_screen, so the fields above always refer to views from
    // that one layout.
    return ViewDataBinding.inflateInternal(inflater, R.layout.store_details_screen, root, attachToRoot, component);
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
  public static StoreDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.store_details_screen, null, false, component);
  }

  public static StoreDetailsScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated View using the given binding component.
   *
   * @deprecated Prefer {@link #bind(View)}.
   */
  @Deprecated
  public static StoreDetailsScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from store_details_screen.
    return (StoreDetailsScreenBinding)ViewDataBinding.bind(component, view, R.layout.store_details_screen);
  }

  @Nullable
  public CountdownBonusViewModel getCountdownBonusViewModel() {
    return countdownBonusViewModel;
  }

  /**
   * Abstract; the subclass stores the value and triggers a rebind.
   */
  public abstract void setCountdownBonusViewModel(
      @Nullable CountdownBonusViewModel countdownBonusViewModel);
}
