/*
 * Concrete carousel binding with no variables and no observed fields. The constructor locates the
 * three views, attaches itself to the root and schedules one pass. That pass only resets the dirty
 * flag, because nothing in the layout is bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melmetro.app.R;
import com.melmetro.app.widget.UserEventConstraintLayout;

public class CarouselItemBindingImpl extends CarouselItemBinding  {

  public CarouselItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // mapBindings fills a 3-slot array: slot 0 is the root layout, and slots 1 and 2 are the
      // pager and tab layout found through the ids in VIEWS_WITH_IDS.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
  }
  public CarouselItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ViewPager2) bindings[1]
        , (UserEventConstraintLayout) bindings[0]
        , (TabLayout) bindings[2]
        );
    this.parentLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 1 is the only flag used here; hasPendingBindings reports true until executeBindings
        // zeroes it.
        mDirtyFlags = 1L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  @Nullable
  public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
  @Nullable
  public static final SparseIntArray VIEWS_WITH_IDS;
  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(R.id.carousel_view_pager2, 1);
    VIEWS_WITH_IDS.put(R.id.tab_layout, 2);
  }
  /**
   * Holds -1 (all bits set) from field initialisation until the constructor's invalidateAll sets
   * it to 1.
   */
  public long mDirtyFlags = -1L;

}
