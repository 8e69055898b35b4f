/*
 * Connects the first-run lesson overlay to an FTUELessonViewModel. setViewModel, or a change in
 * either observed LiveData (isLastPage, currentPage), sets bits in mDirtyFlags and requests a
 * rebind, and executeBindings then updates only the views those bits cover. isLastPage picks the
 * next button's label and hides the skip button on the last page, while currentPage selects the
 * ViewPager2 item. Traffic also runs back to the view model: button clicks reach onSourceClick
 * through ViewClickListener ids, and page changes flow into currentPage through
 * currentItemListener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import app.click.ViewClickListener;

import com.melmetro.app.R;
import com.melmetro.app.ftue.FTUESpotlight;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.viewmodel.FTUELessonViewModel;
import com.melmetro.app.widget.SKTextView;

/**
 * Implements ClickCallback so the two ViewClickListener instances can route their clicks into
 * onSourceClick with their ids.
 */
public class FtueLessonBinding extends FtueLessonOverlayBinding implements ViewClickListener.ClickCallback {

  public FtueLessonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 7 slots: the four views whose tags the constructor clears (0 to 3) plus the three ids in
      // VIEWS_WITH_IDS (4 to 6).
      this(bindingComponent, root, mapBindings(bindingComponent, root, 7, INCLUDES, VIEWS_WITH_IDS));
  }
  public FtueLessonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observed fields, the isLastPage and currentPage LiveData slots that
    // onFieldChange switches on.
    super(bindingComponent, root, 2
        , (ConstraintLayout) bindings[0]
        , (ConstraintLayout) bindings[4]
        , (RelativeLayout) bindings[5]
        , (SKTextView) bindings[3]
        , (ViewPager2) bindings[1]
        , (SKTextView) bindings[2]
        , (FTUESpotlight) bindings[6]
        );
    this.mainContainer.setTag(null);
    this.nextLessonButton.setTag(null);
    this.viewPager.setTag(null);
    this.skipLessonButton.setTag(null);
    setRootTag(root);
    // Ids 1 and 2 are the sourceId values onSourceClick switches on; executeBindings gives id 2 to
    // the next button and id 1 to the skip button.
    mCallback2 = new ViewClickListener(this, 2);
    mCallback1 = new ViewClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x8 means full setup. Both masks, 0xd and 0xe, include it, so this one bit
        // recomputes every value and also attaches the click and page listeners.
        mDirtyFlags = 8L;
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
    // 61 is the same id setViewModel passes to notifyPropertyChanged; any other id returns false
    // without effect.
    if (61 == variableId) {
      setViewModel((FTUELessonViewModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setViewModel(@Nullable FTUELessonViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x4 falls under both the 0xd and 0xe masks, so a new view model re-reads and re-registers
      // both LiveData values. It does not re-attach listeners, which only 0x8 does.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(61);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewmodelIsLastPage((LiveData<Boolean>) object, fieldId);
      case 1 :
        return onChangeViewmodelPage((MutableLiveData<Integer>) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeViewmodelIsLastPage(LiveData<Boolean> ViewmodelIsLastPage, int fieldId) {
    // fieldId 0 is the id a LiveData value change reports; other ids return false so no rebind is
    // requested.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeViewmodelPage(MutableLiveData<Integer> ViewmodelPage, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock means a change that arrives while the views are
      // updated sets fresh bits and gets its own pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Integer viewModelPageGetValue = null;
    MutableLiveData<Integer> viewModelPage = null;
    LiveData<Boolean> viewModelIsLastPage = null;
    int viewModelPageValue = 0;
    String androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValu = null;
    FTUELessonViewModel viewModel = mViewModel;
    int viewModelIsLastPageJava1MelmetroAppBindingAdaptersKtGone8 = 0;
    Boolean viewModelIsLastPageGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValue = false;

    // 0xd is 0x1|0x4|0x8 and 0xe is 0x2|0x4|0x8, which splits the work by source. For example, a
    // page change alone (0x2) skips the isLastPage block entirely.
    if ((dirtyFlags & 0xfL) != 0) {
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLastPage
                    viewModelIsLastPage = viewModel.isLastPage();
                }
                // With no view model this passes null, which drops the slot-0 observer, so an old
                // view model's isLastPage stops triggering rebinds.
                updateLiveDataRegistration(0, viewModelIsLastPage);


                if (viewModelIsLastPage != null) {
                    // read viewModel.isLastPage.getValue()
                    viewModelIsLastPageGetValue = viewModelIsLastPage.getValue();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLastPage.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValue = ViewDataBinding.safeUnbox(viewModelIsLastPageGetValue);
            // Records the branch taken: 0x20 and 0x80 for the last page, 0x10 and 0x40 otherwise.
            if((dirtyFlags & 0xdL) != 0) {
                // safeUnbox turns null into false. Until isLastPage holds a value, the next button
                // reads common_button_next and the skip button stays VISIBLE; true gives
                // common_button_done and GONE.
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValue) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLastPage.getValue()) ? View.GONE : View.VISIBLE
                viewModelIsLastPageJava1MelmetroAppBindingAdaptersKtGone8 = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValue) ? (View.GONE) : (View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLastPage.getValue()) ? nextButton.getResources().getString(R.string.common_button_done) : nextButton.getResources().getString(R.string.common_button_next)
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValu = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValue) ? (nextLessonButton.getResources().getString(R.string.common_button_done)) : (nextLessonButton.getResources().getString(R.string.common_button_next)));
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getPage
                    viewModelPage = viewModel.getCurrentPage();
                }
                updateLiveDataRegistration(1, viewModelPage);


                // A missing view model or a null page value unboxes to 0, so the pager is sent to
                // item 0.
                if (viewModelPage != null) {
                    // read viewModel.getPage.getValue()
                    viewModelPageGetValue = viewModelPage.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getPage.getValue())
                viewModelPageValue = ViewDataBinding.safeUnbox(viewModelPageGetValue);
        }
    }
    // Listeners are attached only on full setup, because the click callbacks and
    // currentItemListener read mViewModel when an event fires, not when they are attached.
    if ((dirtyFlags & 0x8L) != 0) {
        this.nextLessonButton.setOnClickListener(mCallback2);
        BindingAdaptersKt.addPageChangeListener(this.viewPager, currentItemListener);
        this.skipLessonButton.setOnClickListener(mCallback1);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        this.nextLessonButton.setText(androidxDatabindingViewDataBindingSafeUnboxViewModelIsLastPageGetValu);
            this.skipLessonButton.setVisibility(viewModelIsLastPageJava1MelmetroAppBindingAdaptersKtGone8);
    }
    if ((dirtyFlags & 0xeL) != 0) {
        BindingAdaptersKt.applyCurrentItem(this.viewPager, viewModelPageValue);
    }
  }
  @Override
  public final void onSourceClick(int sourceId, View callbackArg_0) {
    // mViewModel is read at click time, so a click with no view model set does nothing. Id 1 comes
    // from the skip button and completes the lesson; id 2 comes from the next button.
    FTUELessonViewModel viewModel = mViewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel != null
    viewModelJavaLangObjectNull = (viewModel) != (null);



    switch(sourceId) {
      case 1: {
        // viewModel != null
        if (viewModelJavaLangObjectNull) {
          viewModel.completeLesson();
        }
        break;
      }
      case 2: {
        // viewModel != null
        if (viewModelJavaLangObjectNull) {
          viewModel.onNextPressed();
        }
        break;
      }
    }
  }
  @Nullable
  public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
  @Nullable
  public static final SparseIntArray VIEWS_WITH_IDS;
  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    // Views found by resource id, each mapped to its slot in the bindings array; slots 0 to 3 are
    // the views whose tags the constructor clears.
    VIEWS_WITH_IDS.put(R.id.container, 4);
    VIEWS_WITH_IDS.put(R.id.indicator, 5);
    VIEWS_WITH_IDS.put(R.id.spot_light_circle, 6);
  }
  /**
   * Bits: 0x1 isLastPage changed, 0x2 currentPage changed, 0x4 view model replaced, 0x8 full
   * setup. Higher bits are set only on the local copy in executeBindings.
   */
  public long mDirtyFlags = -1L;
  @Nullable
  public final View.OnClickListener mCallback2;
  @Nullable
  public final View.OnClickListener mCallback1;
  /**
   * The inverse side of the page binding reads the pager's current item and stores it in
   * currentPage with setValue, so it must run on the main thread. While slot 1 is observed, that
   * write sets 0x2 and leads to applyCurrentItem with the same index. It does nothing if the view
   * model or its currentPage is null.
   */
  public InverseBindingListener currentItemListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.page
      int currentItem = BindingAdaptersKt.getCurrentItem(viewPager);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.page != null
      boolean viewModelPageJavaLangObjectNull = false;
      // viewModel
      FTUELessonViewModel viewModel = mViewModel;



      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
                  MutableLiveData<Integer> viewModelPage = viewModel.getCurrentPage();
                  // viewModel.page != null
                  viewModelPageJavaLangObjectNull = (viewModelPage) != (null);
                  if (viewModelPageJavaLangObjectNull) {

                      viewModelPage.setValue(currentItem);
                  }
      }
    }
  };

}
