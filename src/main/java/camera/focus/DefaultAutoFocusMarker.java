/*
 * Draws the default focus marker, a container and an inner fill that scale and fade around each
 * focus event not triggered by METHOD. createView must run first, since it inflates the layout and
 * stores the two views every callback animates. A start resets the marker and animates it in. A
 * success fades it out, while a failure collapses the fill and holds the enlarged container
 * briefly before fading it.
 */
package camera.focus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.R;
import com.otaliastudios.cameraview.markers.AutoFocusTrigger;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public class DefaultAutoFocusMarker implements AutoFocusMarker {

    /**
     * Set by createView and null until then.
     */
    @VisibleForTesting
    public View container;
    @VisibleForTesting
    public View fill;

    public static void animateMarker(final View view, float targetScale, float targetAlpha,
                                     long duration, long delay, Animator.AnimatorListener listener) {
        animateScaleAndAlpha(view, targetScale, targetAlpha, duration, delay, listener);
    }

    /**
     * The same scale is applied to both axes. view.animate() returns the view's shared animator,
     * so passing a null listener also drops a listener set by an earlier call.
     */
    public static void animateScaleAndAlpha(@NonNull View view,
                                            float targetScale,
                                            float targetAlpha,
                                            long duration,
                                            long delay,
                                            @Nullable Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = view.animate()
                .scaleX(targetScale)
                .scaleY(targetScale)
                .alpha(targetAlpha)
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(listener);
        animator.start();
    }

    @Override
    public void onAutoFocusStart(@NonNull AutoFocusTrigger trigger, @NonNull PointF point) {
        // Focus triggered by METHOD draws nothing, and onAutoFocusEnd skips it as well.
        if (trigger == AutoFocusTrigger.METHOD) return;

        container.clearAnimation();
        fill.clearAnimation();
        // Start with the container enlarged to 1.36 and the fill at scale 0, both opaque. The 300
        // ms animations then shrink the container to 1 while the fill grows to 1.
        container.setScaleX(1.36F);
        container.setScaleY(1.36F);
        container.setAlpha(1F);
        fill.setScaleX(0F);
        fill.setScaleY(0F);
        fill.setAlpha(1F);
        animateMarker(container, 1F, 1F, 300L, 0L, null);
        animateMarker(fill, 1F, 1F, 300L, 0L, null);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.cameraview_layout_focus_marker, parent, false);
        container = view.findViewById(R.id.focusMarkerContainer);
        fill = view.findViewById(R.id.focusMarkerFill);
        return view;
    }

    @Override
    public void onAutoFocusEnd(@NonNull AutoFocusTrigger trigger,
                               boolean successful,
                               @NonNull PointF point) {
        if (trigger == AutoFocusTrigger.METHOD) return;

        if (successful) {
            animateMarker(container, 1F, 0F, 500L, 0L, null);
            animateMarker(fill, 1F, 0F, 500L, 0L, null);
        } else {
            // On failure the fill shrinks and fades over 500 ms while the container returns to
            // 1.36 and stays opaque. When that ends, the container waits 1000 ms and then fades
            // over 200 ms.
            animateMarker(fill, 0F, 0F, 500L, 0L, null);
            animateMarker(container, 1.36F, 1F, 500L, 0L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateMarker(container, 1.36F, 0F, 200L, 1000L, null);
                }
            });
        }
    }
}
