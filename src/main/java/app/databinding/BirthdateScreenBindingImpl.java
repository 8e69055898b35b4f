package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import app.click.ViewClickListener;

import com.melmetro.app.launch.MoburstBirthdateViewModel;
import com.melmetro.app.widget.MultiScreenProgressBar;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

/**
 * Two-way binds the day, month and year fields to the view model's LiveData and sends the next
 * button click to submitBirthdate. Dirty bits: 0x1 day, 0x2 year, 0x4 month, 0x8 view model, 0x10
 * full refresh.
 */
public class BirthdateScreenBindingImpl extends BirthdateScreenBinding implements ViewClickListener.ClickCallback {

  // views
  @androidx.annotation.Nullable public static final ViewDataBinding.IncludedLayouts includes = null;
  /**
   * Maps view ids that have no binding expression to their slot in the bindings array. Slots 1 to
   * 4 hold the bound views.
   */
  @androidx.annotation.Nullable public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.progress, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.title, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.subtitle, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.month_label, 8);
        sViewsWithIds.put(com.melmetro.app.R.id.month_error_label, 9);
        sViewsWithIds.put(com.melmetro.app.R.id.day_label, 10);
        sViewsWithIds.put(com.melmetro.app.R.id.day_error_label, 11);
        sViewsWithIds.put(com.melmetro.app.R.id.year_label, 12);
        sViewsWithIds.put(com.melmetro.app.R.id.year_error_label, 13);
        sViewsWithIds.put(com.melmetro.R.id.barrier, 14);
        sViewsWithIds.put(com.melmetro.app.R.id.loading, 15);
  }

  @NonNull public final ScrollView scrollView;
  // OnClickListener
  @androidx.annotation.Nullable
  public final View.OnClickListener onClickListener;

  // data change listeners
  public InverseBindingListener dayTextWatcher =
      new InverseBindingListener() {
        @Override
        public void onChange() {
          // Writes user edits back to the view model. Nothing happens while the model or its
          // LiveData is null.
          String dayInputValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dayEditText);
          MoburstBirthdateViewModel viewModel = BirthdateScreenBindingImpl.this.viewModel;
          boolean viewModelNonNull = viewModel != null;
          if (viewModelNonNull) {
            MutableLiveData<String> viewModelDay = viewModel.getDayInput();
            boolean viewModelDayNonNull = viewModelDay != null;
            if (viewModelDayNonNull) {
              viewModelDay.setValue(dayInputValue);
            }
          }
        }
      };
  public InverseBindingListener monthTextWatcher =
      new InverseBindingListener() {
        @Override
        public void onChange() {
          // Same write-back as the day watcher, but for the month field.
          String monthInputValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(monthEditText);
          MoburstBirthdateViewModel viewModel = BirthdateScreenBindingImpl.this.viewModel;
          boolean viewModelNonNull = viewModel != null;
          if (viewModelNonNull) {
            MutableLiveData<String> viewModelMonth = viewModel.getMonthInput();
            boolean viewModelMonthNonNull = viewModelMonth != null;
            if (viewModelMonthNonNull) {
              viewModelMonth.setValue(monthInputValue);
            }
          }
        }
      };
  public InverseBindingListener yearTextWatcher =
      new InverseBindingListener() {
        @Override
        public void onChange() {
          // Same write-back as the day watcher, but for the year field.
          String yearInputValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(yearEditText);
          MoburstBirthdateViewModel viewModel = BirthdateScreenBindingImpl.this.viewModel;
          boolean viewModelNonNull = viewModel != null;
          if (viewModelNonNull) {
            MutableLiveData<String> viewModelYear = viewModel.getYearInput();
            boolean viewModelYearNonNull = viewModelYear != null;
            if (viewModelYearNonNull) {
              viewModelYear.setValue(yearInputValue);
            }
          }
        }
      };

  // property field ids
  private static final int VIEWMODEL_DAY_INPUT = 0;

  /**
   * These ids are slots in the LiveData registration table, so they must stay below the local
   * field count of 3 passed to super.
   */
  private static final int VIEWMODEL_YEAR_INPUT = 1;

  private static final int VIEWMODEL_MONTH_INPUT = 2;

  // binding flags
  public long dirtyFlags = -1L;

  public BirthdateScreenBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Sixteen is the number of binding slots, indices 0 to 15. That covers bindings[15], the
    // loading view, and bindings[0], the root scroll view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, includes, sViewsWithIds));
  }

  public BirthdateScreenBindingImpl(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(
        bindingComponent,
        root,
        3
        , (Barrier) bindings[14]
        , (SKEditText) bindings[2]
        , (SKTextView) bindings[11]
        , (SKTextView) bindings[10]
        , (ProgressBar) bindings[15]
        , (SKEditText) bindings[1]
        , (SKTextView) bindings[9]
        , (SKTextView) bindings[8]
        , (SKButton) bindings[4]
        , (MultiScreenProgressBar) bindings[5]
        , (SKTextView) bindings[7]
        , (SKTextView) bindings[6]
        , (SKEditText) bindings[3]
        , (SKTextView) bindings[13]
        , (SKTextView) bindings[12]
    );
    // Clears the layout tags used while mapping bindings, so later tag reads do not see them.
    this.dayEditText.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.monthEditText.setTag(null);
    this.nextButton.setTag(null);
    this.yearEditText.setTag(null);
    setRootTag(root);
    // listeners
    onClickListener = new ViewClickListener(this, 1);
    // Forces a first full bind, which attaches the watchers and the click listener.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
          // Overwrites, not ORs, the pending bits: 0x10 alone selects every branch in
          // executeBindings.
          dirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
    boolean variableSet = true;
    // Only this variable id is accepted. For any other id the method returns false and the value
    // is ignored.
    if (61 == variableId) {
      setViewModel((MoburstBirthdateViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case VIEWMODEL_DAY_INPUT :
        {
          // Each LiveData change marks only its own field dirty, so one edit rebinds one text
          // view.
          return onChangeDay((MutableLiveData<String>) object, fieldId);
        }
      case VIEWMODEL_YEAR_INPUT :
        {
          return onChangeYear((MutableLiveData<String>) object, fieldId);
        }
      case VIEWMODEL_MONTH_INPUT :
        {
          return onChangeMonth((MutableLiveData<String>) object, fieldId);
        }
    }
    return false;
  }

  public final boolean onChangeDay(MutableLiveData<String> ViewmodelDay, int fieldId) {
    // Field id 0 is the whole-value change. Other field ids are not handled and return false.
    if (fieldId == 0)  {
       {
        synchronized(this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    
    return false;
  }

  public final boolean onChangeYear(MutableLiveData<String> ViewmodelYear, int fieldId) {
    if (fieldId == 0)  {
       {
        synchronized(this) {
          dirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    
    return false;
  }

  public final boolean onChangeMonth(MutableLiveData<String> ViewmodelMonth, int fieldId) {
    if (fieldId == 0)  {
       {
        synchronized(this) {
          dirtyFlags |= 0x4L;
        }
        return true;
      }
    }
    
    return false;
  }


  // callback impls
  @Override
  public final void onSourceClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    MoburstBirthdateViewModel viewModel = BirthdateScreenBindingImpl.this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel != null
    viewModelJavaLangObjectNull = (viewModel) != (null);
    // Clicks made before a view model is set are dropped.
    if (viewModelJavaLangObjectNull) {
      viewModel.submitBirthdate();
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Takes and clears the pending bits under the lock. Changes arriving during the bind set
      // fresh bits and schedule another pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String dayInputJavaLangStringGet = null;
    String yearInputJavaLangStringGet = null;
    String monthInputJavaLangStringGet = null;
    MutableLiveData<String> viewModelDayInput = null;
    MoburstBirthdateViewModel viewModel = BirthdateScreenBindingImpl.this.viewModel;
    MutableLiveData<String> viewModelYearInput = null;
    MutableLiveData<String> viewModelMonthInput = null;


    // 0x1f is the union of every bit this pass can act on.
    if ((dirtyFlags & 0x1fL) != 0) {

        // 0x19 = day (0x1) | view model (0x8) | full (0x10). A new model re-reads and re-registers
        // the day LiveData.
        if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.dayInput
                    viewModelDayInput = viewModel.getDayInput();
                }
            // Registering null drops observation of the previous model's LiveData, so a replaced
            // model stops driving the views.
            updateLiveDataRegistration(VIEWMODEL_DAY_INPUT, viewModelDayInput);


            if (viewModelDayInput != null) {
                // read viewModel.dayInput.get()
                dayInputJavaLangStringGet = viewModelDayInput.getValue();
            }
        }
        // 0x1a = year (0x2) | view model | full.
        if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.yearInput
                    viewModelYearInput = viewModel.getYearInput();
                }
            updateLiveDataRegistration(VIEWMODEL_YEAR_INPUT, viewModelYearInput);


            if (viewModelYearInput != null) {
                // read viewModel.yearInput.get()
                yearInputJavaLangStringGet = viewModelYearInput.getValue();
            }
        }
        // 0x1c = month (0x4) | view model | full.
        if ((dirtyFlags & 0x1cL) != 0) {

                if (viewModel != null) {
                    // read viewModel.monthInput
                    viewModelMonthInput = viewModel.getMonthInput();
                }
            updateLiveDataRegistration(VIEWMODEL_MONTH_INPUT, viewModelMonthInput);


            if (viewModelMonthInput != null) {
                // read viewModel.monthInput.get()
                monthInputJavaLangStringGet = viewModelMonthInput.getValue();
            }
        }
    }
    // batch finished
    if ((dirtyFlags & 0x19L) != 0) {

        // A null value reaches the adapter when the model or its LiveData is absent.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dayEditText, dayInputJavaLangStringGet);
    }
    if ((dirtyFlags & 0x10L) != 0) {

        // Watchers and the click listener are attached only on a full refresh, because they do not
        // depend on any variable.
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dayEditText, null, null, null, dayTextWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.monthEditText, null, null, null, monthTextWatcher);
        this.nextButton.setOnClickListener(onClickListener);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.yearEditText, null, null, null, yearTextWatcher);
    }
    if ((dirtyFlags & 0x1cL) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.monthEditText, monthInputJavaLangStringGet);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.yearEditText, yearInputJavaLangStringGet);
    }
  }

  @Override
  public void setViewModel(@androidx.annotation.Nullable MoburstBirthdateViewModel Viewmodel) {
    this.viewModel = Viewmodel;
    synchronized(this) {
      // Bit 0x8 makes all three inputs re-read from the new model, including a null one.
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(61);
    super.requestRebind();
  }

}
