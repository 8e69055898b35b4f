/*
 * Holds typed references to the two views of the fragment_success_dialog layout, a button and a
 * message text, so callers reach them without looking up ids. Each static inflate overload either
 * fills in the default binding component from DataBindingUtil or passes a given one through, and
 * all of them end in ViewDataBinding.inflateInternal with this layout id. bind attaches to an
 * already inflated view in the same way.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

public abstract class FragmentSuccessDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button gotItButton;

  @NonNull
  public final SKTextView successMessage;

  /**
   * The message view arrives as successMagId but is stored in successMessage, so callers of the
   * constructor pass the message text view in that position.
   */
  public FragmentSuccessDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button gotItButton, SKTextView successMagId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gotItButton = gotItButton;
    this.successMessage = successMagId;
  }

  @NonNull
  public static FragmentSuccessDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSuccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSuccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_success_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentSuccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the returned root is not attached to any view group.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_success_dialog, null, false, component);
  }

  public static FragmentSuccessDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSuccessDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning this binding type for this layout id.
    return (FragmentSuccessDialogBinding)ViewDataBinding.bind(component, view, R.layout.fragment_success_dialog);
  }
}
