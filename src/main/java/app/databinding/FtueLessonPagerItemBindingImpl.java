/*
 * Copies page data into the image and text of ftue_lesson_pager_item and routes taps on the left
 * and right areas to the view model. Setters record a dirty bit (0x1 view model, 0x2 page data,
 * 0x4 full refresh), notify the property id and request a rebind. executeBindings later reads and
 * clears those bits under the lock and updates only the views they cover. Clicks arrive through
 * onSourceClick, keyed by the ids given to the two click listeners.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.click.ViewClickListener.ClickCallback;
import com.melmetro.app.ftue.FtuePageConstants.PageDataModel;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.viewmodel.FTUELessonViewModel;
import com.melmetro.app.widget.SKTextView;

public class FtueLessonPagerItemBindingImpl extends FtueLessonPagerItemBinding implements ClickCallback {

  @androidx.annotation.Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @androidx.annotation.Nullable
  public static final SparseIntArray sViewsWithIds = null;

  @NonNull
  public final ConstraintLayout rootLayout;

  @androidx.annotation.Nullable
  public final View.OnClickListener leftTapCallback;

  @androidx.annotation.Nullable
  public final View.OnClickListener rightTapCallback;

  /**
   * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x4.
   */
  public long mDirtyFlags = -1L;

  public FtueLessonPagerItemBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Maps five tagged views from root into an array: index 0 is the root layout, 1 the image, 2
    // the text, 3 leftTap and 4 rightTap.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, sViewsWithIds));
  }

  public FtueLessonPagerItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (View) bindings[3]
        , (View) bindings[4]
        , (SKTextView) bindings[2]
        );
    // Clears the tag of every bound view once mapping has located it.
    this.image.setTag(null);
    this.leftTap.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.rightTap.setTag(null);
    this.text.setTag(null);
    setRootTag(root);
    // Source ids 1 and 2 are the values onSourceClick switches on: 1 for the left tap, 2 for the
    // right.
    this.leftTapCallback = new app.click.ViewClickListener(this, 1);
    this.rightTapCallback = new app.click.ViewClickListener(this, 2);
    invalidateAll();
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
  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
    boolean variableSet = true;
    // Ids 60 and 44 match those notified in setViewModel and setPageData. Any other id returns
    // false, and a value of the wrong type throws ClassCastException at the cast.
    if (60 == variableId) {
      setViewModel((FTUELessonViewModel) variable);
    }
    else if (44 == variableId) {
      setPageData((PageDataModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@androidx.annotation.Nullable FTUELessonViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(60);
    super.requestRebind();
  }

  @Override
  public void setPageData(@androidx.annotation.Nullable PageDataModel PageData) {
    this.pageData = PageData;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(44);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    PageDataModel pageData = this.pageData;
    int pageDataImageResId = 0;
    String pageDataTextValue = null;

    // Mask 0x6 covers a page data change (0x2) and a full refresh (0x4). For example, setPageData
    // leaves 0x2, and 0x2 & 0x6 = 2, so the image and text update. A view model change alone (0x1)
    // skips this block, because clicks read the view model at click time.
    if ((dirtyFlags & 0x6L) != 0) {



        // With null page data the defaults stand, so image resource 0 and null text are applied
        // below.
        if (pageData != null) {
          // read pageData.textValue
          pageDataTextValue = pageData.getText();
          // read pageData.imageResId
          pageDataImageResId = pageData.getImg();
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {

      BindingAdaptersKt.applyImageResource(this.image, pageDataImageResId);
      this.text.setText(pageDataTextValue);
    }
    // Only a full refresh attaches the listeners, so a page data change (0x2 & 0x4 = 0) leaves
    // them in place.
    if ((dirtyFlags & 0x4L) != 0) {

      this.leftTap.setOnClickListener(leftTapCallback);
      this.rightTap.setOnClickListener(rightTapCallback);
    }
  }

  @Override
  public final void onSourceClick(int sourceId, View callbackArg_0) {
    switch (sourceId) {
      case 1: {
        // localize variables for thread safety
        // viewModel
        FTUELessonViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The field was copied to a local, so the null check and the call act on the same object
        // even if setViewModel runs meanwhile. With no view model the tap is ignored; case 2
        // follows the same rule.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




          viewModel.onBackPressed();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // viewModel
        FTUELessonViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull_1 = false;



        viewModelJavaLangObjectNull_1 = (viewModel) != (null);
        if (viewModelJavaLangObjectNull_1) {




          viewModel.onSwipeNext();
        }
        break;
      }
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  /**
   * No observable fields are tracked (the super constructor received a count of 0), so this never
   * triggers a rebind.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
