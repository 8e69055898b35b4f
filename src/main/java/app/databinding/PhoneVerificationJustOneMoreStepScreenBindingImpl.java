package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.annotation.Nullable;
import app.click.ViewClickListener;
import com.melmetro.app.R;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;
import com.melmetro.app.fetchers.Resource;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import kotlin.Unit;

/**
 * Bit map of mDirtyFlags: 0x1 title LiveData, 0x2 call status, 0x4 text status, 0x8 viewModel,
 * 0x10 full invalidate; 0x20-0x100 are per-pass branch bits set inside executeBindings.
 */
public class PhoneVerificationJustOneMoreStepScreenBindingImpl extends PhoneVerificationJustOneMoreStepScreenBinding implements ViewClickListener.ClickCallback {
	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	public long mDirtyFlags;
	@NonNull
	public final ScrollView mboundView0;
	@Nullable
	public final View.OnClickListener mCallback2;
	@Nullable
	public final View.OnClickListener mCallback3;
	@Nullable
	public final View.OnClickListener mCallback1;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Slots 7 and 8 are only looked up by id; slots 1-6 are reached through tags on the views,
		// which the constructor clears after mapping.
		sViewsWithIds.put(R.id.subtitle, 7);
		sViewsWithIds.put(R.id.paragraph, 8);
	}

	public PhoneVerificationJustOneMoreStepScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
	}

	public PhoneVerificationJustOneMoreStepScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Index order must match mapBindings: 4 call button, 5 call progress, 6 link text, 8
		// paragraph, 7 subtitle, 2 text button, 3 text progress, 1 title. The 3 is the number of
		// LiveData fields observed.
		super(bindingComponent, root, 3, (SKButton) bindings[4], (ProgressBar) bindings[5], (SKTextView) bindings[6], (SKTextView) bindings[8], (SKTextView) bindings[7], (SKButton) bindings[2], (ProgressBar) bindings[3], (SKTextView) bindings[1]);
		mDirtyFlags = -1;
		callButton.setTag(null);
		callLoadingSpinner.setTag(null);
		linkButton.setTag(null);
		mboundView0 = (ScrollView) bindings[0];
		mboundView0.setTag(null);
		textButton.setTag(null);
		textLoadingSpinner.setTag(null);
		title.setTag(null);
		setRootTag(root);
		// listeners
		mCallback2 = new ViewClickListener(this, 2);
		mCallback3 = new ViewClickListener(this, 3);
		mCallback1 = new ViewClickListener(this, 1);
		// rebind dirty flags
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Only the invalidate bit; since 0x19, 0x1a and 0x1c all include 0x10, this alone
			// refreshes every view and also rewires the click listeners.
			mDirtyFlags = 0x10;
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
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		// 61 is the variable id for viewModel; the same id is sent to notifyPropertyChanged in
		// setViewModel.
		if (61 == variableId) {
			setViewModel((PhoneVerificationEnterPhoneNumberViewModel) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable PhoneVerificationEnterPhoneNumberViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized(this) {
			// 0x8 is in every group mask, so a new viewModel re-reads all three LiveData sources
			// but does not reset click listeners.
			mDirtyFlags |= 0x8;
		}
		notifyPropertyChanged(61);
		super.requestRebind();
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// localFieldId matches the first argument of updateLiveDataRegistration in
		// executeBindings: 0 title, 1 call status, 2 text status.
		switch (localFieldId) {
			case 0 :
				return onJustOneMoreStepTitleChanged((MutableLiveData<String>) object, fieldId);
			case 1 :
				return onCallVerificationStatusChanged((MutableLiveData<Resource<Unit>>) object, fieldId);
			case 2 :
				return onTextVerificationStatusChanged((MutableLiveData<Resource<Unit>>) object, fieldId);
		}
		return false;
	}
	public final boolean onJustOneMoreStepTitleChanged(MutableLiveData<String> ViewModelJustOneMoreStepTitle, int fieldId) {
		// Only fieldId 0 means the whole value changed; other ids are ignored and return false so
		// no rebind happens.
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x1;
			}
			return true;
		}
		return false;
	}
	public final boolean onCallVerificationStatusChanged(MutableLiveData<Resource<Unit>> ViewModelRequestCallVerificationStatus, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x2;
			}
			return true;
		}
		return false;
	}
	public final boolean onTextVerificationStatusChanged(MutableLiveData<Resource<Unit>> ViewModelRequestTextVerificationStatus, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x4;
			}
			return true;
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		String viewModelJustOneMoreStepTitleGet = null;
		Resource<Unit> viewModelRequestCallVerificationStatusGet = null;
		int callVerificationProgressVisibility = 0;
		Resource<Unit> viewModelRequestTextVerificationStatusGet = null;
		int textVerificationProgressVisibility = 0;
		PhoneVerificationEnterPhoneNumberViewModel viewModel = this.mViewModel;
		LiveData<String> viewModelJustOneMoreStepTitle = null;
		boolean viewModelRequestCallVerificationStatusIsLoading = false;
		LiveData<Resource<Unit>> viewModelRequestCallVerificationStatus = null;
		boolean viewModelRequestTextVerificationStatusIsLoading = false;
		LiveData<Resource<Unit>> viewModelRequestTextVerificationStatus = null;
		// Taking and clearing the flags under the lock means a change arriving during this pass
		// sets new bits and triggers another pass rather than being lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		if ((dirtyFlags & 0x1fL) != 0) {
			if ((dirtyFlags & 0x19L) != 0) {
				if (viewModel != null) {
					// read viewModel.justOneMoreStepTitle
					viewModelJustOneMoreStepTitle = viewModel.getTitleText();
				}
				// Called even with null so a previously observed LiveData is unregistered when the
				// viewModel goes away.
				updateLiveDataRegistration(0, viewModelJustOneMoreStepTitle);

				if (viewModelJustOneMoreStepTitle != null) {
					// read viewModel.justOneMoreStepTitle.get()
					viewModelJustOneMoreStepTitleGet = viewModelJustOneMoreStepTitle.getValue();
				}
			}
			if ((dirtyFlags & 0x1aL) != 0) {
				if (viewModel != null) {
					// read viewModel.requestCallVerificationStatus
					viewModelRequestCallVerificationStatus = viewModel.getPlaceCallData();
				}
				updateLiveDataRegistration(1, viewModelRequestCallVerificationStatus);

				if (viewModelRequestCallVerificationStatus != null) {
					// read viewModel.requestCallVerificationStatus.get()
					viewModelRequestCallVerificationStatusGet = viewModelRequestCallVerificationStatus.getValue();
				}


				// A null Resource or null LiveData counts as not loading, so the spinner is
				// hidden.
				if (viewModelRequestCallVerificationStatusGet != null) {
					// read viewModel.requestCallVerificationStatus.get().isLoading
					viewModelRequestCallVerificationStatusIsLoading = viewModelRequestCallVerificationStatusGet.isLoading();
				}
				if((dirtyFlags & 0x1aL) != 0) {
					if(viewModelRequestCallVerificationStatusIsLoading) {
							dirtyFlags |= 0x40L;
					}
					else {
							dirtyFlags |= 0x20L;
					}
				}
				// the progress bar shows only while the request is loading
				callVerificationProgressVisibility = viewModelRequestCallVerificationStatusIsLoading ? View.VISIBLE : View.GONE;
			}
			if ((dirtyFlags & 0x1cL) != 0) {
				if (viewModel != null) {
					// read viewModel.requestTextVerificationStatus
					viewModelRequestTextVerificationStatus = viewModel.getSendCodeData();
				}
				updateLiveDataRegistration(2, viewModelRequestTextVerificationStatus);

				if (viewModelRequestTextVerificationStatus != null) {
					// read viewModel.requestTextVerificationStatus.get()
					viewModelRequestTextVerificationStatusGet = viewModelRequestTextVerificationStatus.getValue();
				}


				if (viewModelRequestTextVerificationStatusGet != null) {
					// read viewModel.requestTextVerificationStatus.get().isLoading
					viewModelRequestTextVerificationStatusIsLoading = viewModelRequestTextVerificationStatusGet.isLoading();
				}
				if((dirtyFlags & 0x1cL) != 0) {
					if(viewModelRequestTextVerificationStatusIsLoading) {
							dirtyFlags |= 0x100L;
					}
					else {
							dirtyFlags |= 0x80L;
					}
				}
				textVerificationProgressVisibility = viewModelRequestTextVerificationStatusIsLoading ? View.VISIBLE : View.GONE;
			}
		}
		// Listeners are attached only on a full invalidate; they read this.mViewModel at click
		// time, so they need no re-attach when it changes.
		if ((dirtyFlags & 0x10L) != 0) {
			this.callButton.setOnClickListener(mCallback2);
			this.linkButton.setOnClickListener(mCallback3);
			this.textButton.setOnClickListener(mCallback1);
		}
		if ((dirtyFlags & 0x1aL) != 0) {
			this.callLoadingSpinner.setVisibility(callVerificationProgressVisibility);
		}
		if ((dirtyFlags & 0x1cL) != 0) {
			this.textLoadingSpinner.setVisibility(textVerificationProgressVisibility);
		}
		if ((dirtyFlags & 0x19L) != 0) {
			this.title.setText(viewModelJustOneMoreStepTitleGet);
		}
	}
	@Override
	public final void onSourceClick(int sourceId, View callbackArg_0) {
		int __num;
			PhoneVerificationEnterPhoneNumberViewModel viewModel;
		switch(sourceId)
		{
			case 1:
				// Reads the current viewModel on each click; with none set, the click does
				// nothing.
				viewModel = this.mViewModel;
				__num = 0;
				if ((viewModel != null ? 1 : __num) != 0) {
					viewModel.advanceStep();
				}
				break;
			case 2:
				viewModel = this.mViewModel;
				__num = 0;
				if ((viewModel != null ? 1 : __num) != 0) {
					viewModel.placeCall();
				}
				break;
			case 3:
				viewModel = this.mViewModel;
				__num = 0;
				if ((viewModel != null ? 1 : __num) != 0) {
					viewModel.navigateBack();
				}
				break;
		}
	}
}
