/*
 * Concrete binding for the gift-card selection screen, with no binding expressions. It maps five
 * id-tagged views plus the root into a six-slot array, hands them to the base class, and keeps one
 * dirty bit. invalidateAll sets the bit and requests a rebind, and executeBindings clears it.
 * setVariable routes one variable id to setViewModel, which stores the model without touching the
 * flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melmetro.app.R;
import com.melmetro.app.launch.GiftCardPickerViewModel;
import com.melmetro.app.widget.MultiScreenProgressBar;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

public class MoburstGiftCardSelectionBindingImpl extends MoburstGiftCardSelectionBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  public long mDirtyFlags = -1L;

  static {
    // There are no included layouts.
    sIncludes = null;
    // Slot 0 is the root ConstraintLayout and these ids take slots 1 to 5, so mapBindings needs 6
    // slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_text, 1);
    sViewsWithIds.put(R.id.subtitle_text, 2);
    sViewsWithIds.put(R.id.guideline, 3);
    sViewsWithIds.put(R.id.confetti_burst, 4);
    sViewsWithIds.put(R.id.progress, 5);
  }

  public MoburstGiftCardSelectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public MoburstGiftCardSelectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 0 means nothing observable is tracked, which is why onFieldChange
    // returns false. Arguments follow the base constructor's order; for example, slot 4
    // (confetti_burst) comes first.
    super(bindingComponent, root, 0
        , (LottieAnimationView) bindings[4]
        , (Guideline) bindings[3]
        , (MultiScreenProgressBar) bindings[5]
        , (ConstraintLayout) bindings[0]
        , (SKTextView) bindings[2]
        , (SKTextView) bindings[1]
        );
    // Clears the mapping tag on the root, then stores this binding on the root view so it can be
    // looked up later.
    this.sceneRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Single bit 0x2. Any nonzero value counts as pending.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only id 61 is handled. A value that is not a GiftCardPickerViewModel throws
    // ClassCastException.
    if (61 == variableId) {
      setViewModel((GiftCardPickerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable GiftCardPickerViewModel ViewModel) {
    // Stores the field only. No dirty bit or rebind follows, and executeBindings reads nothing
    // from the model.
    this.mViewModel = ViewModel;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // With nothing to bind, clearing the flag keeps hasPendingBindings false until the next
      // invalidateAll.
      mDirtyFlags = 0;
    }
  }
}
