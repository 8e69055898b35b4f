/*
 * Abstract binding for the e-receipts details layout. It holds final references to that layout's
 * text views, seven images, buttons and linked-email card, plus a bindable PelmedorViewModel.
 * Every static inflate and bind method ends in the library's inflateInternal or bind with
 * R.layout.fragment_ereceipts_details and casts the result to this type. The overloads that take
 * no component fill in DataBindingUtil's default. Writing the view model is left to subclasses
 * through setViewModel, while getViewModel only reads the field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

public abstract class EreceiptsDetailsBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final SKTextView emailTitleTextView;

  @NonNull
  public final SKTextView ereceiptsTitle;

  @NonNull
  public final SKButton getStartButton;

  @NonNull
  public final SKTextView getYourKickTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final SKTextView linkedEmail;

  @NonNull
  public final CardView linkedEmailLayout;

  @NonNull
  public final SKTextView linkedEmailTitle;

  @NonNull
  public final SKTextView onLineTitleTextView;

  @NonNull
  public final SKTextView returnToMelmetroTextView;

  @NonNull
  public final SKTextView shoppingTitleTextView;

  @NonNull
  public final SKTextView textView10;

  @NonNull
  public final SKTextView textView11;

  @NonNull
  public final SKTextView textView12;

  @NonNull
  public final SKTextView textView13;

  @NonNull
  public final SKTextView textView14;

  @NonNull
  public final SKTextView textView7;

  @NonNull
  public final SKTextView textView8;

  @NonNull
  public final Button unlinkButton;

  /**
   * Starts as null. getViewModel returns it as is, so callers must handle null until a subclass's
   * setViewModel has stored a model.
   */
  @androidx.databinding.Bindable
  public PelmedorViewModel mViewModel;

  /**
   * Receives views that are already located in the inflated tree. _localFieldCount tells the base
   * class how many observable fields the subclass tracks. Each argument is stored unchanged, so
   * swapping two arguments of the same type would bind the wrong view to a field without any
   * error.
   */
  public EreceiptsDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView emailTitleTextView, SKTextView ereceiptsTitle, SKButton getStartButton,
      SKTextView getYourKickTextView, ImageView imageView, ImageView imageView2,
      ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6,
      ImageView imageView7, SKTextView linkedEmail, CardView linkedEmailLayout,
      SKTextView linkedEmailTitle, SKTextView onLineTitleTextView,
      SKTextView returnToMelmetroTextView, SKTextView shoppingTitleTextView,
      SKTextView textView10, SKTextView textView11, SKTextView textView12, SKTextView textView13,
      SKTextView textView14, SKTextView textView7, SKTextView textView8, Button unlinkButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailTitleTextView = emailTitleTextView;
    this.ereceiptsTitle = ereceiptsTitle;
    this.getStartButton = getStartButton;
    this.getYourKickTextView = getYourKickTextView;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.linkedEmail = linkedEmail;
    this.linkedEmailLayout = linkedEmailLayout;
    this.linkedEmailTitle = linkedEmailTitle;
    this.onLineTitleTextView = onLineTitleTextView;
    this.returnToMelmetroTextView = returnToMelmetroTextView;
    this.shoppingTitleTextView = shoppingTitleTextView;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.unlinkButton = unlinkButton;
  }

  @NonNull
  public static EreceiptsDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload, which inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EreceiptsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the new tree is added to root. With false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EreceiptsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here, returning the binding for this layout as this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ereceipts_details, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static EreceiptsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller must add the returned root view to a parent
    // itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ereceipts_details, null, false, component);
  }

  public static EreceiptsDetailsBinding bind(@NonNull View view) {
    // Uses the default component. The view is expected to be the root of a
    // fragment_ereceipts_details tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EreceiptsDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the library's generic result to this type.
    return (EreceiptsDetailsBinding)bind(component, view, R.layout.fragment_ereceipts_details);
  }

  @Nullable
  public PelmedorViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Left to subclasses. getViewModel reads whatever they store in mViewModel.
   */
  public abstract void setViewModel(@Nullable PelmedorViewModel viewModel);
}
