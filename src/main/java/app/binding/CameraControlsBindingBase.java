package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrario.camera.ui.CameraViewModel;

/**
 * Base binding for the camera controls layout: the capture, flash and settings buttons and the
 * title, bound to a CameraViewModel by CameraControlsBinding (eleven observed fields).
 */
public abstract class CameraControlsBindingBase extends ViewDataBinding {
    /** The number of LiveData/observable slots CameraControlsBinding registers (0 to 10). */
    private static final int LOCAL_FIELD_COUNT = 11;

    @NonNull
    public final ImageView captureButton;

    @NonNull
    public final ImageView flashButton;

    @NonNull
    public final ImageView settingsButton;

    @NonNull
    public final TextView titleView;

    @Bindable
    protected CameraViewModel viewModel;

    protected CameraControlsBindingBase(DataBindingComponent bindingComponent, View root,
            ImageView captureButton, ImageView flashButton, ImageView settingsButton, TextView titleView) {
        super(bindingComponent, root, LOCAL_FIELD_COUNT);
        this.captureButton = captureButton;
        this.flashButton = flashButton;
        this.settingsButton = settingsButton;
        this.titleView = titleView;
    }

    public abstract void setCameraViewModel(@Nullable CameraViewModel cameraViewModel);

    @Nullable
    public CameraViewModel getCameraViewModel() {
        return viewModel;
    }
}
