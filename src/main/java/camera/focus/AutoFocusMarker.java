package camera.focus;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.markers.AutoFocusTrigger;

/**
 * A special {@link FocusMarker} that listens for auto focus events, i.e. when focus starts
 * or ends.
 */
public interface AutoFocusMarker extends FocusMarker {

    /**
     * An auto focus has now started.
     *
     * @param trigger the source that caused this event.
     * @param point location in this view's coords
     */
    void onAutoFocusStart(@NonNull AutoFocusTrigger trigger, @NonNull PointF point);

    /**
     * An auto focus has now ended.
     *
     * @param trigger the source that caused this event.
     * @param successful whether the focus ended successfully or not
     * @param point location in this view's coords
     */
    void onAutoFocusEnd(@NonNull AutoFocusTrigger trigger,
                        boolean successful,
                        @NonNull PointF point);
}
