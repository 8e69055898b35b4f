package camera.focus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * An interface for a marker used to identify a point of focus.
 */
public interface FocusMarker {

    /**
     * Returns the view of this marker.
     *
     * @param context a valid context
     * @param parent a parent ViewGroup, useful for inflating the view
     * @return the new View, or null
     */
    @Nullable
    View createView(@NonNull Context context, @NonNull ViewGroup parent);
}
