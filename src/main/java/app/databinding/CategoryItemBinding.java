/*
 * Binds one category row: a title, a plural item-count label and seven included item layouts (six
 * scan items and one see-more item). Setting the view model or invalidating sets bits in
 * mDirtyFlags and requests a rebind. executeBindings then copies and clears those flags under the
 * lock, fills and shows or hides the two text views, and runs each included binding. Lifecycle
 * owner, invalidation and pending-binding checks are passed on to all seven included bindings, and
 * changes from them arrive through onFieldChange, where each one sets its own dirty bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import androidx.annotation.Nullable;
import com.melmetro.app.R;
import com.melmetro.app.model.CategoryItemInfo;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.widget.SKTextView;

public class CategoryItemBinding extends ScanItemPageLayoutBinding {
	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	/**
	 * Bit set of pending work: 0x1 to 0x40 are one bit per included binding, 0x80 is the view
	 * model and 0x100 is a full invalidation; 0x200 and 0x400 appear only in the local copy inside
	 * executeBindings.
	 */
	public long mDirtyFlags;

	static {
		// Twelve slots: index 0 is the root, 1 and 2 are the two text views, 3 to 9 are the
		// included layouts, and 10 and 11 are the barriers.
		sIncludes = new ViewDataBinding.IncludedLayouts(12);
		sIncludes.setIncludes(0, new String[] {"scan_item_layout", "scan_item_layout", "scan_item_layout", "scan_item_layout", "scan_item_layout", "scan_item_layout", "scan_item_see_more_layout"},
		            new int[] {3, 4, 5, 6, 7, 8, 9}, new int[] {R.layout.scan_item_layout, R.layout.scan_item_layout, R.layout.scan_item_layout, R.layout.scan_item_layout,
		                    R.layout.scan_item_layout, R.layout.scan_item_layout, R.layout.scan_item_see_more_layout});
		// Only the two barriers are looked up by id, into slots 10 and 11.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.barrier_row1_row2, 10);
		sViewsWithIds.put(R.id.barrier_row2_row3, 11);
	}
	@NonNull
	public final ConstraintLayout mboundView0;


	public CategoryItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
	}

	public CategoryItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// 7 is the local field count, one per included binding, matching ids 0 to 6 in
		// onFieldChange.
		super(bindingComponent, root, 7, (Barrier) bindings[10], (Barrier) bindings[11], (SKTextView) bindings[1], (SKTextView) bindings[2], (ScanItemLayoutBinding) bindings[3], (ScanItemLayoutBinding) bindings[4], (ScanItemLayoutBinding) bindings[5], (ScanItemLayoutBinding) bindings[6], (ScanItemLayoutBinding) bindings[7], (ScanItemLayoutBinding) bindings[8], (ScanItemSeeMoreLayoutBinding) bindings[9]);
		// -1 sets every bit only until invalidateAll below replaces it with 0x100.
		mDirtyFlags = -1;
		categoryName.setTag(null);
		itemCount.setTag(null);
		mboundView0 = (ConstraintLayout) bindings[0];
		mboundView0.setTag(null);
		setContainedBinding(scanItem1);
		setContainedBinding(scanItem2);
		setContainedBinding(scanItem3);
		setContainedBinding(scanItem4);
		setContainedBinding(scanItem5);
		setContainedBinding(scanItem6);
		setContainedBinding(scanItemSeeMore);
		setRootTag(root);
		// rebind dirty flags
		invalidateAll();
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		scanItem1.setLifecycleOwner(lifecycleOwner);
		scanItem2.setLifecycleOwner(lifecycleOwner);
		scanItem3.setLifecycleOwner(lifecycleOwner);
		scanItem4.setLifecycleOwner(lifecycleOwner);
		scanItem5.setLifecycleOwner(lifecycleOwner);
		scanItem6.setLifecycleOwner(lifecycleOwner);
		scanItemSeeMore.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	public void invalidateAll() {
		// 0x100 falls inside the 0x180 mask that executeBindings tests, so both text views are
		// refreshed on the next pass.
		synchronized(this) {
			mDirtyFlags = 0x100;
		}
		scanItem1.invalidateAll();
		scanItem2.invalidateAll();
		scanItem3.invalidateAll();
		scanItem4.invalidateAll();
		scanItem5.invalidateAll();
		scanItem6.invalidateAll();
		scanItemSeeMore.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		// This binding's own flags are checked first; after that, the first included binding with
		// pending work ends the scan with true.
		if (scanItem1.hasPendingBindings()) {
			return true;
		}
		if (scanItem2.hasPendingBindings()) {
			return true;
		}
		if (scanItem3.hasPendingBindings()) {
			return true;
		}
		if (scanItem4.hasPendingBindings()) {
			return true;
		}
		if (scanItem5.hasPendingBindings()) {
			return true;
		}
		if (scanItem6.hasPendingBindings()) {
			return true;
		}
		if (scanItemSeeMore.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		// 19 is the only id accepted; any other id leaves the view model unchanged and returns
		// false.
		if (19 == variableId) {
			setViewModel((CategoryItemInfo) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable CategoryItemInfo ViewModel) {
		this.mViewModel = ViewModel;
		synchronized(this) {
			// The field is written before 0x80 is set, so a pass that sees the bit also reads the
			// new view model.
			mDirtyFlags |= 0x80;
		}
		notifyPropertyChanged(19);
		super.requestRebind();
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Local ids map to scanItem3, scanItem2, scanItem1, scanItem6, scanItem5, scanItem4 and
		// scanItemSeeMore, in order from 0 to 6; any other id returns false.
		switch (localFieldId) {
			case 0 :
				return onScanItem3Changed((ScanItemLayoutBinding) object, fieldId);
			case 1 :
				return onScanItem2Changed((ScanItemLayoutBinding) object, fieldId);
			case 2 :
				return onScanItem1Changed((ScanItemLayoutBinding) object, fieldId);
			case 3 :
				return onScanItem6Changed((ScanItemLayoutBinding) object, fieldId);
			case 4 :
				return onScanItem5Changed((ScanItemLayoutBinding) object, fieldId);
			case 5 :
				return onScanItem4Changed((ScanItemLayoutBinding) object, fieldId);
			case 6 :
				return onScanItemSeeMoreChanged((ScanItemSeeMoreLayoutBinding) object, fieldId);
		}
		return false;
	}
	public final boolean onScanItem3Changed(ScanItemLayoutBinding ScanItem3, int fieldId) {
		// Only fieldId 0 counts as a change: it sets this include's bit 0x1 and returns true to
		// report it to the base binding. The handlers below follow the same pattern with bits 0x2
		// to 0x40.
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x1;
			}
			return true;
		}
		return false;
	}
	public final boolean onScanItem2Changed(ScanItemLayoutBinding ScanItem2, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x2;
			}
			return true;
		}
		return false;
	}
	public final boolean onScanItem1Changed(ScanItemLayoutBinding ScanItem1, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x4;
			}
			return true;
		}
		return false;
	}
	public final boolean onScanItem6Changed(ScanItemLayoutBinding ScanItem6, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x8;
			}
			return true;
		}
		return false;
	}
	public final boolean onScanItem5Changed(ScanItemLayoutBinding ScanItem5, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x10;
			}
			return true;
		}
		return false;
	}
	public final boolean onScanItem4Changed(ScanItemLayoutBinding ScanItem4, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x20;
			}
			return true;
		}
		return false;
	}
	public final boolean onScanItemSeeMoreChanged(ScanItemSeeMoreLayoutBinding ScanItemSeeMore, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x40;
			}
			return true;
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		String viewModelTitle = null;
		boolean viewModelTitleNonNull = false;
		int viewModelTotalScans = 0;
		boolean moreThanOneScan = true;
		boolean itemCountVisible = false;
		String viewModelTotalScansItemCountAndroidRStringCommonItemAmount1StringAndroidRStringCommonItemAmount = null;
		CategoryItemInfo viewModel = this.mViewModel;
		// Copying and clearing in one locked step means a change that arrives during the pass sets
		// fresh bits for the next pass instead of being lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// The title and totalScans are read only for a new view model (0x80) or a full
		// invalidation (0x100). A null view model leaves the title null and totalScans at 0.
		if ((dirtyFlags & 0x180L) != 0) {
			if (viewModel != null) {
				// read viewModel.title
				viewModelTitle = viewModel.getTitle();
				// read viewModel.totalScans
				viewModelTotalScans = viewModel.getTotalScans();
			}
			if(viewModelTitle != null) {
				viewModelTitleNonNull = true;
			}
			itemCount.getResources().getQuantityString(R.plurals.common_item_amount, viewModelTotalScans, viewModelTotalScans);
			// read itemCount.resources.getQuantityString(R.plurals.common_item_amount, viewModel.totalScans, viewModel.totalScans)
			viewModelTotalScansItemCountAndroidRStringCommonItemAmount1StringAndroidRStringCommonItemAmount = itemCount.getResources().getQuantityString(R.plurals.common_item_amount,
				viewModelTotalScans, viewModelTotalScans);
			// The local copy gains 0x400 for a non-null title or 0x200 for a null one.
			if((dirtyFlags & 0x180L) != 0) {
				if(viewModelTitleNonNull) {
						dirtyFlags |= 0x400L;
				}
				else {
						dirtyFlags |= 0x200L;
				}
			}
		}
		// the item count shows only with a title and more than one scan
		if ((dirtyFlags & 0x400L) == 0 || viewModelTotalScans <= 1) {
			moreThanOneScan = false;
		}
		// Example: a title with totalScans 3 has 0x400 set and 3 > 1, so itemCount is shown.
		// totalScans 1 or a null title keeps itemCountVisible false and hides it.
		if ((dirtyFlags & 0x180L) != 0 && viewModelTitleNonNull) {
			itemCountVisible = moreThanOneScan;
		}
		// When only bits from the includes are set, the text views are left untouched.
		if ((dirtyFlags & 0x180L) != 0) {
			this.categoryName.setText(viewModelTitle);
			BindingAdaptersKt.applyVisibility(this.categoryName, viewModelTitleNonNull);
			this.itemCount.setText(viewModelTotalScansItemCountAndroidRStringCommonItemAmount1StringAndroidRStringCommonItemAmount);
			BindingAdaptersKt.applyVisibility(this.itemCount, itemCountVisible);
		}
		// Each include is bound on every pass, whatever bits were set, and only after this
		// binding's own views.
		executeBindingsOn(scanItem1);
		executeBindingsOn(scanItem2);
		executeBindingsOn(scanItem3);
		executeBindingsOn(scanItem4);
		executeBindingsOn(scanItem5);
		executeBindingsOn(scanItem6);
		executeBindingsOn(scanItemSeeMore);
	}
}
