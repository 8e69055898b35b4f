/*
 * Abstract binding for the lookbook_screen layout that exposes its container, recycler list,
 * loading spinner and share button as final fields set once in the constructor. Every static
 * factory ends in ViewDataBinding.inflateInternal or bind with that layout id. The overloads
 * without a component argument supply DataBindingUtil.getDefaultComponent().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

public abstract class LookbookScreenBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout containerView;

  @NonNull
  public final SKRecyclerView recyclerView;

  @NonNull
  public final ProgressBar screenLoadingSpinner;

  @NonNull
  public final ImageView shareLookbookButton;

  /**
   * Stores the views supplied by the concrete subclass; _localFieldCount is the number of observed
   * fields that subclass tracks.
   */
  public LookbookScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout containerView, SKRecyclerView recyclerView, ProgressBar screenLoadingSpinner,
      ImageView shareLookbookButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerView = containerView;
    this.recyclerView = recyclerView;
    this.screenLoadingSpinner = screenLoadingSpinner;
    this.shareLookbookButton = shareLookbookButton;
  }

  @NonNull
  public static LookbookScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the component overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LookbookScreenBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LookbookScreenBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // The parent and the attach flag are forwarded unchanged to inflateInternal.
    return ViewDataBinding.<LookbookScreenBinding>inflateInternal(inflater, R.layout.lookbook_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LookbookScreenBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.<LookbookScreenBinding>inflateInternal(inflater, R.layout.lookbook_screen, null, false, component);
  }

  /**
   * Binds an already inflated view with the default component; the cast assumes the view was built
   * from lookbook_screen.
   */
  public static LookbookScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LookbookScreenBinding bind(@NonNull View view, @androidx.annotation.Nullable Object component) {
    return (LookbookScreenBinding)bind(component, view, R.layout.lookbook_screen);
  }
}
