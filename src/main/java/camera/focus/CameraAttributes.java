package camera.focus;

import android.content.res.TypedArray;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.R;

import androidx.annotation.Nullable;

/**
 * Attributes related to the {@link CameraView} feature.
 */
@SuppressWarnings("unused")
public class CameraAttributes {
    /**
     * Stays null when the attribute is absent or instantiation fails.
     */
    public AutoFocusMarker autoFocusMarker = null;

    /**
     * The attribute must name a class with a public no-argument constructor that implements
     * AutoFocusMarker. Any failure, including a ClassCastException, is swallowed.
     */
    @SuppressWarnings("ConstantConditions")
    public CameraAttributes(@NonNull TypedArray a) {
        // The attribute holds the class name of the marker to instantiate
        String markerClass = a.getString(R.styleable.CameraView_cameraAutoFocusMarker);
        if (markerClass != null) {
            try {
                //noinspection unchecked
                Class<AutoFocusMarker> clazz = (Class<AutoFocusMarker>) Class.forName(markerClass);
                autoFocusMarker = clazz.newInstance();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns the {@link AutoFocusMarker} instance created from the attributes. Can be null.
     *
     * @return an AutoFocusMarker instance, or null
     */
    @Nullable
    public AutoFocusMarker getAutoFocusMarker() {
        return autoFocusMarker;
    }
}
