/*
 * Binds a camera controls layout to a CameraViewModel, driving the capture, flash and settings
 * buttons and a title text. Observers that executeBindings registers on the model's LiveData and
 * ObservableField sources call onFieldChange, which sets one dirty bit per source, while
 * setCameraViewModel and invalidateAll set bits that every group checks. executeBindings takes and
 * clears the bits under the object lock and recomputes only the groups whose mask meets them. Each
 * group re-registers its observers against the current model, and its value is then written to the
 * view under the same mask. The flash click listener is created once and shared across passes.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.otaliastudios.cameraview.controls.Flash;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.melrario.camera.R;
import com.melrario.camera.sensorManager.ScreenRotation;
import com.melrario.camera.ui.CameraViewModel;

import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;
import camerabinding.CameraControlAdapters;
import camerabinding.VisibilityAdapters;
import resources.DrawableResources;
import sensorevents.SensorEventResult;
import viewutils.ViewUtils2;

public final class CameraControlsBinding extends CameraControlsBindingBase {

    /**
     * Maps the IDs of views that carry no binding expression to slots 5 to 9 of the array filled
     * by mapBindings; slots 0 to 4 hold the tagged root layout, the title text and the three image
     * buttons that the constructor casts.
     */
    @Nullable
    public static final SparseIntArray cameraViewIdIndices;
    /**
     * Created on the first pass that recomputes the capture group with a non-null model, then
     * reused; each such pass points its viewModel at the current model.
     */
    public FlashClickListener flashClickListener;
    // One bit per observed field (0x1 .. 0x400), 0x800 for the view model, 0x1000 for a full rebind.
    public long dirtyFlags = -1L;

    static {
        cameraViewIdIndices = new SparseIntArray();
        cameraViewIdIndices.put(R.id.cameraLayout, 5);
        cameraViewIdIndices.put(R.id.cl_title_placeholder, 6);
        cameraViewIdIndices.put(R.id.guideline_control_widgets_top_margin, 7);
        cameraViewIdIndices.put(R.id.guideline_control_widgets_bottom_margin, 8);
        cameraViewIdIndices.put(R.id.guideline_control_widgets_end_margin, 9);
    }

    /**
     * The slot count of 10 covers indices 0 to 9: five tagged views plus the five ID-mapped ones.
     * If the layout's view at a slot has another type, the casts below throw ClassCastException.
     */
    public CameraControlsBinding(@Nullable DataBindingComponent bindings,
                                @NonNull View root) {
        this(bindings, root, ViewDataBinding.mapBindings(bindings, root, 10, null, cameraViewIdIndices));
    }

    public CameraControlsBinding(DataBindingComponent bindings, View root, Object[] objects) {
        super(bindings, root
                , (ImageView) objects[3]
                , (ImageView) objects[2]
                , (ImageView) objects[4]
                , (TextView) objects[1]
        );
        FrameLayout cameraLayout = (FrameLayout) objects[5];
        ConstraintLayout titlePlaceholder = (ConstraintLayout) objects[6];
        Guideline bottomMargin = (Guideline) objects[8];
        Guideline endMargin = (Guideline) objects[9];
        Guideline topMargin = (Guideline) objects[7];
        // mapBindings finds these views through their binding tags, so the tags are cleared once
        // mapping is done; setRootTag then records this binding on the root so it can be looked up
        // from that view.
        this.captureButton.setTag(null);
        this.flashButton.setTag(null);
        ((ConstraintLayout) objects[0]).setTag(null);
        this.settingsButton.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Schedules the first full pass; the views show their layout defaults until
        // executeBindings runs.
        invalidateAll();
    }
    /**
     * Assigns the 0x1000 bit rather than ORing it in; every mask in executeBindings includes that
     * bit, so the next pass recomputes and writes every view.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1000L; }
        requestRebind();
    }

    /**
     * Any set bit, including the initial -1, means a pass is still owed.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L; }
    }

    /**
     * Only variable id 1 is handled; other ids return false so the caller knows the layout lacks
     * that variable. An object of another type for id 1 throws ClassCastException.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) { setCameraViewModel((CameraViewModel) variable); }
        else { variableSet = false; }
        return variableSet;
    }

    /**
     * The 0x800 bit is in every mask, so the next pass re-reads every source from the new model
     * and re-registers its observers, or drops them all when the model is null.
     * notifyPropertyChanged reports id 1 to property listeners before the rebind is requested.
     */
    @Override public final void setCameraViewModel(@Nullable CameraViewModel cameraViewModel) {
        this.viewModel = cameraViewModel;
        synchronized (this) { dirtyFlags |= 0x800L; }
        notifyPropertyChanged(1);
        requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateLiveDataRegistration or updateRegistration in
     * executeBindings. A true result makes the base class schedule a rebind; slots outside 0 to 10
     * return false.
     */
    @Override public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 : return onChangeSystemImageProcessingDone((LiveData<Boolean>) object, fieldId);
            case 1 : return onChangeOneImageProcessedEnabled((LiveData<Boolean>) object, fieldId);
            case 2 : return onChangeFlashModeLd((MutableLiveData) object, fieldId);
            case 3 : return onChangeTextTitleObservable((ObservableField<String>) object, fieldId);
            case 4 : return onChangeEnableUploadImages((LiveData<Boolean>) object, fieldId);
            case 5 : return onChangeSensorEventsResult((MediatorLiveData) object, fieldId);
            case 6 : return onChangeFlashEnabled((MutableLiveData) object, fieldId);
            case 7 : return onChangeCameraConfigured((MutableLiveData) object, fieldId);
            case 8 : return onChangeOrientationMismatch((MutableLiveData) object, fieldId);
            case 9 : return onChangeHeavyProbesProcessing((MutableLiveData) object, fieldId);
            case 10 : return onChangeCurrentScreenRotationLd((MutableLiveData) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler acts only on fieldId 0, the whole-value change reported by LiveData and
     * ObservableField observers. It sets the bit for its slot, slot n giving 1 shifted left by n,
     * from 0x1 for slot 0 to 0x400 for slot 10. Any other fieldId returns false and leaves the
     * flags unchanged.
     */
    private boolean onChangeOneImageProcessedEnabled(LiveData<Boolean> oneImageProcessedEnabled, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x2L; }
        return true;
    }

    private boolean onChangeSystemImageProcessingDone(LiveData<Boolean> systemImageProcessingDone, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { dirtyFlags |= 0x1L; }
        return true;
    }
    private boolean onChangeFlashModeLd(MutableLiveData flashModeLd, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x4L; }
        return true;
    }
    private boolean onChangeTextTitleObservable(ObservableField<String> textTitleObservable, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x8L; }
        return true;
    }
    private boolean onChangeEnableUploadImages(LiveData<Boolean> enableUploadImages, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x10L; }
        return true;
    }
    private boolean onChangeSensorEventsResult(MediatorLiveData sensorEventsResult, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x20L; }
        return true;
    }
    private boolean onChangeFlashEnabled(MutableLiveData flashEnabled, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x40L; }
        return true;
    }
    private boolean onChangeCameraConfigured(MutableLiveData cameraConfigured, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x80L; }
        return true;
    }
    private boolean onChangeOrientationMismatch(MutableLiveData orientationMismatch, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x100L; }
        return true;
    }
    private boolean onChangeHeavyProbesProcessing(MutableLiveData heavyProbesProcessing, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x200L; }
        return true;
    }
    private boolean onChangeCurrentScreenRotationLd(MutableLiveData currentScreenRotationLd, int fieldId) {
        if (fieldId != 0) { return false; }
        synchronized (this) { this.dirtyFlags |= 0x400L; }
        return true;
    }

    /**
     * The flags are copied and cleared inside the lock so a change that arrives during this pass
     * sets fresh bits and schedules another pass instead of being lost.
     */
    @Override public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CameraViewModel cameraViewModel = this.viewModel;
        FlashClickListener clickable;
        boolean orientationMatches;
        boolean captureEnabled;
        Drawable flashDrawable;
        String textTitle;
        int uploadVisibility;
        int flashVisibility;
        int settingsVisibility;
        ScreenRotation currentScreenRotation;
        // 0x1fff covers all thirteen defined bits; with none set, every computation is skipped and
        // the guarded writes at the end do nothing.
        if ((dirtyFlags & 0x1fffL) != 0L) {
            // 0x1ba3 combines slots 0, 1, 5, 7, 8 and 9 with the model and full-rebind bits, the
            // six inputs of captureEnabled. Example: a change to orientationMismatch alone gives
            // 0x100, which meets this mask and 0x1900 but not the flash, title, upload, settings
            // or rotation masks. Only capture state and flash clickability are then rewritten.
            if ((dirtyFlags & 0x1ba3L) != 0L) {
                LiveData<Boolean> systemImageProcessingDone;
                LiveData<Boolean> oneImageProcessedEnabled;
                LiveData sensorEventsResult;
                LiveData cameraConfigured;
                LiveData orientationMismatch;
                LiveData heavyProbesProcessing;
                if (cameraViewModel != null) {
                    systemImageProcessingDone = cameraViewModel.getSystemImageProcessingDone();
                    oneImageProcessedEnabled = cameraViewModel.getOneImageProcessedEnabled();
                    sensorEventsResult = cameraViewModel.getSensorEventsResult();
                    cameraConfigured = cameraViewModel.isCameraConfigured();
                    orientationMismatch = cameraViewModel.getOrientationMismatch();
                    heavyProbesProcessing = cameraViewModel.getHeavyProbesProcessing();
                    // Only the viewModel field changes between passes, so the flash button keeps
                    // the same listener object.
                    clickable = flashClickListener;
                    if (clickable == null) {
                        clickable = new FlashClickListener();
                        flashClickListener = clickable;
                    }
                    clickable.viewModel = cameraViewModel;
                } else {
                    heavyProbesProcessing = null;
                    systemImageProcessingDone = null;
                    oneImageProcessedEnabled = null;
                    clickable = null;
                    sensorEventsResult = null;
                    cameraConfigured = null;
                    orientationMismatch = null;
                }
                // Registration replaces whatever observer held the slot; LiveData observers only
                // receive changes once a lifecycle owner is set on the binding.
                updateLiveDataRegistration(0, systemImageProcessingDone);
                updateLiveDataRegistration(1, oneImageProcessedEnabled);
                updateLiveDataRegistration(5, sensorEventsResult);
                updateLiveDataRegistration(7, cameraConfigured);
                updateLiveDataRegistration(8, orientationMismatch);
                updateLiveDataRegistration(9, heavyProbesProcessing);
                Boolean systemImageProcessingDoneValue = systemImageProcessingDone != null ? systemImageProcessingDone.getValue() : null;
                Boolean oneImageProcessedEnabledValue = oneImageProcessedEnabled != null ? oneImageProcessedEnabled.getValue() : null;
                SensorEventResult sensorEventsResultValue = sensorEventsResult != null ? (SensorEventResult) sensorEventsResult.getValue() : null;
                Boolean cameraConfiguredValue = cameraConfigured != null ? (Boolean) cameraConfigured.getValue() : null;
                Boolean orientationMismatchValue = orientationMismatch != null ? (Boolean) orientationMismatch.getValue() : null;
                Boolean heavyProbesProcessingValue = heavyProbesProcessing != null ? (Boolean) heavyProbesProcessing.getValue() : null;
                // safeUnbox maps null to false, so a missing mismatch value counts as matching:
                // null gives !false, which is true, and TRUE gives false. The false default for a
                // clean 0x1900 mask is never written, since setOrientationValid is guarded by the
                // same mask.
                orientationMatches = (dirtyFlags & 0x1900L) != 0L
                        ? ViewDataBinding.safeUnbox(Boolean.valueOf(!ViewDataBinding.safeUnbox(orientationMismatchValue))) : false;
                // The raw, possibly null values go to CameraControlAdapters unchanged, so null
                // handling is left to that adapter.
                captureEnabled = CameraControlAdapters.isCaptureEnabled(orientationMismatchValue, systemImageProcessingDoneValue, sensorEventsResultValue, heavyProbesProcessingValue, oneImageProcessedEnabledValue, cameraConfiguredValue);
            } else {
                orientationMatches = false;
                captureEnabled = false;
                clickable = null;
            }
            long flashModeDirty = dirtyFlags & 0x1804L;
            if (flashModeDirty != 0L) {
                LiveData flashModeLd;
                if (cameraViewModel != null) {
                    flashModeLd = cameraViewModel.getFlashModeLd();
                } else {
                    flashModeLd = null;
                }
                updateLiveDataRegistration(2, flashModeLd);
                // Only Flash.OFF selects the off icon; any other mode, and a null value, pick
                // flash_auto_icon. Example: Flash.ON shows the auto icon.
                boolean flashOff = (flashModeLd != null ? (Flash) flashModeLd.getValue() : null) == Flash.OFF;
                if (flashModeDirty != 0L) {
                    dirtyFlags |= flashOff ? 0x10000L : 0x8000L;
                }
                flashDrawable = DrawableResources.getDrawable(this.flashButton.getContext(), flashOff ? R.drawable.flash_off_icon : R.drawable.flash_auto_icon);
            } else {
                flashDrawable = null;
            }
            if ((dirtyFlags & 0x1808L) != 0L) {
                ObservableField<String> textTitleObservable;
                if (cameraViewModel != null) {
                    textTitleObservable = cameraViewModel.getTextTitleObservable();
                } else {
                    textTitleObservable = null;
                }
                // The title is an ObservableField, so it uses updateRegistration instead of the
                // LiveData variant; its changes still arrive at slot 3.
                updateRegistration(3, textTitleObservable);
                if (textTitleObservable != null) {
                    textTitle = textTitleObservable.get();
                } else {
                    textTitle = null;
                }
            } else {
                textTitle = null;
            }
            long uploadDirty = dirtyFlags & 0x1810L;
            if (uploadDirty != 0L) {
                LiveData<Boolean> enableUploadImages;
                if (cameraViewModel != null) {
                    enableUploadImages = cameraViewModel.getEnableUploadImages();
                } else {
                    enableUploadImages = null;
                }
                updateLiveDataRegistration(4, enableUploadImages);
                boolean enableUploadImagesBoolean = ViewDataBinding.safeUnbox(enableUploadImages != null ? enableUploadImages.getValue() : null);
                if (uploadDirty != 0L) {
                    dirtyFlags |= enableUploadImagesBoolean ? 0x4000L : 0x2000L;
                }
                // safeUnbox turns a missing value into false, so the capture button stays GONE
                // until enableUploadImages holds true.
                uploadVisibility = enableUploadImagesBoolean ? View.VISIBLE : View.GONE;
            } else {
                uploadVisibility = 0;
            }
            if ((dirtyFlags & 0x1840L) != 0L) {
                LiveData flashEnabled;
                if (cameraViewModel != null) {
                    flashEnabled = cameraViewModel.isFlashEnabled();
                } else {
                    flashEnabled = null;
                }
                updateLiveDataRegistration(6, flashEnabled);
                // A null flashEnabled value unboxes to false before VisibilityAdapters converts
                // it.
                flashVisibility = VisibilityAdapters.toVisibility(ViewDataBinding.safeUnbox(flashEnabled != null ? (Boolean) flashEnabled.getValue() : null));
            } else {
                flashVisibility = 0;
            }
            if ((dirtyFlags & 0x1800L) != 0L) {
                // showSettingsWheelView is read through a plain getter, not an observable, so a
                // change reaches the settings button only when a model is set again or
                // invalidateAll runs.
                boolean showSettingsWheelView = false;
                if (cameraViewModel != null) {
                    showSettingsWheelView = cameraViewModel.getShowSettingsWheelView();
                }
                settingsVisibility = ViewUtils2.toVisibility(showSettingsWheelView, 8);
            } else {
                settingsVisibility = 0;
            }
            if ((dirtyFlags & 0x1c00L) != 0L) {
                LiveData currentScreenRotationLd;
                if (cameraViewModel != null) {
                    currentScreenRotationLd = cameraViewModel.getCurrentScreenRotationLd();
                } else {
                    currentScreenRotationLd = null;
                }
                // Without a model the rotation stays null and is still passed to the rotate
                // adapter below.
                updateLiveDataRegistration(10, currentScreenRotationLd);
                if (currentScreenRotationLd != null) {
                    currentScreenRotation = (ScreenRotation) currentScreenRotationLd.getValue();
                } else {
                    currentScreenRotation = null;
                }
            } else {
                currentScreenRotation = null;
            }
        } else {
            settingsVisibility = 0;
            orientationMatches = false;
            captureEnabled = false;
            uploadVisibility = 0;
            flashVisibility = 0;
            flashDrawable = null;
            currentScreenRotation = null;
            textTitle = null;
            clickable = null;
        }
        // Every write below uses the same mask as the computation of its value, so the
        // placeholders assigned in skipped branches never reach a view. All three buttons receive
        // one rotation; the title is not rotated.
        if ((dirtyFlags & 0x1c00L) != 0L) {
            CameraControlAdapters.rotate(this.captureButton, currentScreenRotation);
            CameraControlAdapters.rotate(this.flashButton, currentScreenRotation);
            CameraControlAdapters.rotate(this.settingsButton, currentScreenRotation);
        }
        if ((dirtyFlags & 0x1ba3L) != 0L) {
            this.captureButton.setClickable(captureEnabled);
            // setOnClick attaches the listener and sets the flash button's clickable state from
            // captureEnabled, so flash toggling follows the same conditions as capture.
            ViewBindingAdapter.setOnClick(this.flashButton, clickable, captureEnabled);
        }
        if ((dirtyFlags & 0x1900L) != 0L) {
            // Receives true when the mismatch value is false or null.
            CameraControlAdapters.setOrientationValid(this.captureButton, orientationMatches);
        }
        if ((dirtyFlags & 0x1810L) != 0L) {
            // The capture button's visibility follows enableUploadImages, while its clickability
            // follows captureEnabled.
            this.captureButton.setVisibility(uploadVisibility);
        }
        if ((dirtyFlags & 0x1804L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.flashButton, flashDrawable);
        }
        if ((dirtyFlags & 0x1840L) != 0L) {
            this.flashButton.setVisibility(flashVisibility);
        }
        if ((dirtyFlags & 0x1800L) != 0L) {
            this.settingsButton.setVisibility(settingsVisibility);
        }
        if ((dirtyFlags & 0x1808L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, textTitle);
        }
    }

    /**
     * Forwards flash button clicks to viewModel; executeBindings sets that field to a non-null
     * model before the listener can be attached to the button.
     */
    public static final class FlashClickListener implements View.OnClickListener {
        public CameraViewModel viewModel;

        @Override
        public final void onClick(View flashControlClicked) { viewModel.onFlashClicked(flashControlClicked); }
    }
}
