/*
 * Drives the store details header: it copies the address and chain name strings into their text
 * views, shows the location button only when a chain name is set and the view model's observed
 * LiveData<Boolean> holds true, and on click opens nearby locations from the view model's current
 * store info. Setters and the LiveData observer only mark bits in dirtyFlags and request a rebind;
 * executeBindings later takes and clears those bits under the object lock and updates only the
 * views whose bits are set. Bit 0x1 is the LiveData, 0x2 address, 0x4 chain name, 0x8 view model
 * and 0x10 full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.click.ViewClickListener;

import com.melmetro.app.model.TileFeedState;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.viewmodel.PhysicalStoreDetailsScreenViewModel;
import com.melmetro.app.widget.SKTextView;

public class PhysicalStoreDetailsBinding extends PhysicalStoreDetailsHeaderBinding implements ViewClickListener.ClickCallback {

  // views
  @androidx.annotation.Nullable public static final ViewDataBinding.IncludedLayouts includes = null;
  @androidx.annotation.Nullable public static final SparseIntArray sViewsWithIds = null;

  @NonNull public final ConstraintLayout constraintLayout;
  // OnClickListener
  @androidx.annotation.Nullable
  public final View.OnClickListener onClickListener;

  // property field ids
  private static final int VIEWMODEL_SHOW_NEARBY_LOCATIONS = 0;

  // binding flags
  public long dirtyFlags = -1L;

  public PhysicalStoreDetailsBinding(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root for 4 tagged views; with no includes and no id-only views, both
    // lookup tables are null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
  }

  public PhysicalStoreDetailsBinding(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Index order matters: bindings[2] is the address view, bindings[1] the chain name and
    // bindings[3] the location button, and the 1 is the count of observed local fields, matching
    // the single LiveData slot 0.
    super(
        bindingComponent,
        root,
        1
        , (SKTextView) bindings[2]
        , (SKTextView) bindings[1]
        , (ImageView) bindings[3]
    );
    this.address.setTag(null);
    this.chainName.setTag(null);
    this.locationButton.setTag(null);
    this.constraintLayout = (ConstraintLayout) bindings[0];
    this.constraintLayout.setTag(null);
    setRootTag(root);
    // listeners
    onClickListener = new ViewClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
          // Assigns rather than ORs, so pending bits are dropped; 0x10 alone is enough because
          // each mask in executeBindings includes it.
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
    // Ids 1, 39 and 51 select address, chain name and view model; a value of the wrong type throws
    // ClassCastException, and any other id returns false.
    if (1 == variableId) {
      setAddressText((String) variable);
    }
    else if (39 == variableId) {
      setChainNameText((String) variable);
    }
    else if (51 == variableId) {
      setViewModel((PhysicalStoreDetailsScreenViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only observed field, so any other localFieldId reports no change.
    switch (localFieldId) {
      case VIEWMODEL_SHOW_NEARBY_LOCATIONS :
        {
          return onChangeShowNearbyLocations((LiveData<Boolean>) object, fieldId);
        }
    }
    return false;
  }

  public final boolean onChangeShowNearbyLocations(LiveData<Boolean> ScreenViewModelShowNearbyLocations, int fieldId) {
    // Only fieldId 0 marks bit 0x1 and returns true, reporting that the binding is dirty; other
    // field ids are ignored.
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


  // callback impls
  @Override
  public final void onSourceClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    PhysicalStoreDetailsScreenViewModel viewModel = PhysicalStoreDetailsBinding.this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // sourceId and the clicked view are ignored; the store info LiveData is read at click time,
    // and a null view model, LiveData or value makes the click do nothing.
    LiveData<TileFeedState> viewModelStoreInfo = null;
    // viewModel != null
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
      viewModelStoreInfo = viewModel.getStoreInfo();
      // viewModel.storeInfo != null
      boolean viewModelStoreInfoJavaLangObjectNull = false;
      // viewModel.storeInfo.getValue() != null
      boolean storeInfoValueJavaLangObjectNull = false;
      TileFeedState storeInfoValue = null;

      viewModelStoreInfoJavaLangObjectNull = (viewModelStoreInfo) != (null);
      if (viewModelStoreInfoJavaLangObjectNull) {

        storeInfoValue = viewModelStoreInfo.getValue();

        storeInfoValueJavaLangObjectNull = (storeInfoValue) != (null);
        if (storeInfoValueJavaLangObjectNull) {

          CommonClickUtils.showNearbyLocations(storeInfoValue.getCursor(), storeInfoValue.getTitle(), storeInfoValue.getSubtitle());

        }
      }
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags under the lock means a setter that runs during this pass
      // marks new bits for the next rebind instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String addressString = this.addressText;
    String locationName = this.chainNameText;
    PhysicalStoreDetailsScreenViewModel viewModel = PhysicalStoreDetailsBinding.this.viewModel;
    boolean showNearbyLocationsValueNull = true;
    boolean locationButtonVisible = false;
    // read addressString != null
    boolean addressStringNonNull = (dirtyFlags & 0x12L) != 0 && addressString != null;
    boolean locationNameNonNull;
    Boolean showNearbyLocationsValue = null;

    // Runs when the chain name, view model, LiveData or full-invalidate bit changed: a non-null
    // chain name sets scratch bit 0x40 so the LiveData is read, and a null one sets 0x20 and skips
    // it.
    if ((dirtyFlags & 0x1dL) != 0) {
        locationNameNonNull = locationName != null;
        // the nearby locations state is only read when a location name is set
        if (locationNameNonNull) {
            dirtyFlags |= 0x40L;
        } else {
            dirtyFlags |= 0x20L;
        }
    } else {
        locationNameNonNull = false;
    }
    if ((dirtyFlags & 0x40L) != 0) {
        LiveData<Boolean> viewModelShowNearbyLocations;
        if (viewModel != null) {
            // read viewModel.showNearbyLocations
            viewModelShowNearbyLocations = viewModel.getMultiLocation();
        } else {
            viewModelShowNearbyLocations = null;
        }
        // Registers getMultiLocation's LiveData in slot 0, so later changes to its value come back
        // through onFieldChange.
        updateLiveDataRegistration(VIEWMODEL_SHOW_NEARBY_LOCATIONS, viewModelShowNearbyLocations);
        if (viewModelShowNearbyLocations != null) {
            showNearbyLocationsValue = viewModelShowNearbyLocations.getValue();
        }
        showNearbyLocationsValueNull = showNearbyLocationsValue == null;
        if (showNearbyLocationsValueNull) {
            dirtyFlags |= 0x100L;
        } else {
            dirtyFlags |= 0x80L;
        }
    } else {
        showNearbyLocationsValueNull = false;
    }
    // Example: with a chain name set and the LiveData holding true, 0x40 is set and the value is
    // non-null, so the result is true; a null LiveData value or a null name gives false.
    boolean showNearbyLocations = (dirtyFlags & 0x40L) != 0 && !showNearbyLocationsValueNull
        ? showNearbyLocationsValue.booleanValue() : false;
    if ((dirtyFlags & 0x1dL) != 0 && locationNameNonNull) {
        locationButtonVisible = showNearbyLocations;
    }
    // batch finished
    if ((dirtyFlags & 0x12L) != 0) {

        // Example: setAddressText alone leaves only 0x2, so this block runs and the chain name,
        // button and listener blocks are skipped.
        this.address.setText(addressString);
        BindingAdaptersKt.applyVisibility(this.address, addressStringNonNull);
    }
    if ((dirtyFlags & 0x14L) != 0) {

        this.chainName.setText(locationName);
    }
    if ((dirtyFlags & 0x1dL) != 0) {

        BindingAdaptersKt.applyVisibility(this.locationButton, locationButtonVisible);
    }
    if ((dirtyFlags & 0x10L) != 0) {

        this.locationButton.setOnClickListener(onClickListener);
    }
  }

  @Override
  public void setAddressText(@androidx.annotation.Nullable String AddressString) {
    // Each setter stores the value, marks its own bit, notifies observers of its property id and
    // requests a rebind; the view update itself waits for executeBindings.
    this.addressText = AddressString;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Override
  public void setChainNameText(@androidx.annotation.Nullable String LocationName) {
    this.chainNameText = LocationName;
    synchronized(this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(39);
    super.requestRebind();
  }
  @Override
  public void setViewModel(@androidx.annotation.Nullable PhysicalStoreDetailsScreenViewModel ScreenViewModel) {
    this.viewModel = ScreenViewModel;
    synchronized(this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(51);
    super.requestRebind();
  }

}
