/*
 * Holds the views of the camera settings dialog layout and declares the settings view model
 * variable. The views are its slider, three switches, their labels and two groups. inflate creates
 * it from fragment_camera_dialog_settings with no parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.melrario.camera.R;
import com.melrario.camera.ui.CameraViewModel2;

import androidx.annotation.Nullable;

public abstract class CameraSettingsDialogBinding extends ViewDataBinding {

    @NonNull
    public final Group sliderGroup;
    @NonNull
    public final Group switchGroup;
    @NonNull
    public final Slider zoomSlider;
    @NonNull
    public final SwitchMaterial gridSwitch;
    @NonNull
    public final SwitchMaterial levelSwitch;
    @NonNull
    public final SwitchMaterial soundSwitch;
    @NonNull
    public final TextView sliderLabel;
    @NonNull
    public final TextView gridLabel;
    @NonNull
    public final TextView levelLabel;
    @NonNull
    public final TextView soundLabel;

    public CameraSettingsDialogBinding(Object component, View root, Group sliderGroup,
        Group switchGroup, Slider zoomSlider, SwitchMaterial gridSwitch,
        SwitchMaterial levelSwitch, SwitchMaterial soundSwitch, TextView sliderLabel,
        TextView gridLabel, TextView levelLabel, TextView soundLabel) {
        // Reserves 8 observed-field slots, numbered 0 to 7, in the base class.
        super(component, root, 8);
        this.sliderGroup = sliderGroup;
        this.switchGroup = switchGroup;
        this.zoomSlider = zoomSlider;
        this.gridSwitch = gridSwitch;
        this.levelSwitch = levelSwitch;
        this.soundSwitch = soundSwitch;
        this.sliderLabel = sliderLabel;
        this.gridLabel = gridLabel;
        this.levelLabel = levelLabel;
        this.soundLabel = soundLabel;
    }

    public abstract void setSettingsViewModel(@Nullable CameraViewModel2 viewModel);

    @Bindable
    public CameraViewModel2 viewModel;

    @NonNull
    public static CameraSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout's root layout attributes are not applied, and
        // attachToRoot false leaves placement to the caller.
        return inflateInternal(inflater, R.layout.fragment_camera_dialog_settings, null, false, DataBindingUtil.getDefaultComponent());
    }
}
