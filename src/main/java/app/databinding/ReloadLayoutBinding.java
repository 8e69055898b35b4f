package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import annotations.Nullable2;
import com.melmetro.app.R;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

/**
 * Base binding for the reload layout: a button and a description text, with nullable Boolean
 * visibility flags and a click listener.
 */
public abstract class ReloadLayoutBinding extends androidx.databinding.c0_2 {

  @NonNull
  public final SKButton reloadButton;

  @NonNull
  public final SKTextView reloadDescriptionText;

  /**
   * A Boolean, not a boolean, so an unset flag stays null instead of becoming false.
   */
  @androidx.databinding.c_2
  public Boolean mShowReloadButton;

  @androidx.databinding.c_2
  public Boolean mShowDescription;

  @androidx.databinding.c_2
  public View.OnClickListener mReloadClickListener;

  public ReloadLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKButton reloadButton, SKTextView reloadDescriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reloadButton = reloadButton;
    this.reloadDescriptionText = reloadDescriptionText;
  }

  /**
   * The setters are abstract so that the subclass can schedule a rebind. The getters only return
   * the stored values.
   */
  public abstract void setShowReloadButton(@Nullable2 Boolean showReloadButton);

  @Nullable2
  public Boolean getShowReloadButton() {
    return mShowReloadButton;
  }

  public abstract void setShowDescription(@Nullable2 Boolean showDescription);

  @Nullable2
  public Boolean getShowDescription() {
    return mShowDescription;
  }

  public abstract void setReloadClickListener(@Nullable2 View.OnClickListener reloadClickListener);

  @Nullable2
  public View.OnClickListener getReloadClickListener() {
    return mReloadClickListener;
  }

  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.m_2.i());
  }

  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable2 ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.m_2.i());
  }

  @Deprecated
  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable2 ViewGroup root, boolean attachToRoot, @Nullable2 Object component) {
    // Inflation returns a binding typed by R.layout.reload_layout, so the cast matches only that
    // layout.
    return (ReloadLayoutBinding) androidx.databinding.c0_2.g0(inflater, R.layout.reload_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable2 Object component) {
    // Inflates detached, with no parent for layout params.
    return (ReloadLayoutBinding) androidx.databinding.c0_2.g0(inflater, R.layout.reload_layout, null, false, component);
  }

  public static ReloadLayoutBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.m_2.i());
  }

  @Deprecated
  public static ReloadLayoutBinding bind(@NonNull View view, @Nullable2 Object component) {
    // Binds an already inflated reload_layout root view.
    return (ReloadLayoutBinding) androidx.databinding.c0_2.u(component, view, R.layout.reload_layout);
  }
}
