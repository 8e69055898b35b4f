/*
 * Holds the view references of the camera fragment layout for data binding and declares the camera
 * view model variable. Each final field is assigned once, from the views passed to the
 * constructor. inflate builds the binding from the fragment_camera layout, while the setter that
 * feeds the model to the views is left abstract.
 */
package app.binding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.otaliastudios.cameraview.CameraView;
import com.melrario.camera.R;
import com.melrario.camera.ui.CameraViewModel;
import com.melrario.camera.ui.CropImageView;

import androidx.annotation.Nullable;

public abstract class CameraFragmentBinding extends ViewDataBinding {

    @NonNull
    public final CameraView cameraView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ConstraintLayout cameraControlsLayout;
    @NonNull
    public final ConstraintLayout previewLayout;
    @NonNull
    public final ConstraintLayout galleryLayout;
    @NonNull
    public final ConstraintLayout settingsLayout;
    @NonNull
    public final ConstraintLayout overlayLayout;
    @NonNull
    public final FrameLayout containerLayout;
    @NonNull
    public final ImageView captureButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final GLSurfaceView glSurfaceView;
    @NonNull
    public final ImageView flashButton;
    @NonNull
    public final ImageView switchCameraButton;
    @NonNull
    public final ImageView settingsButton;
    @NonNull
    public final ImageView galleryButton;
    @NonNull
    public final CropImageView cropPreviewLeft;
    @NonNull
    public final CropImageView cropPreviewRight;
    @NonNull
    public final CropImageView cropPreviewTop;
    @NonNull
    public final CropImageView cropPreviewBottom;
    @NonNull
    public final ImageView thumbnailView;
    @NonNull
    public final ImageView retryButton;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView counterText;
    @NonNull
    public final View borderView;
    @NonNull
    public final View toolbarBorderView;

    public CameraFragmentBinding(Object component, View root,
        CameraView cameraView, ProgressBar progressBar,
        ConstraintLayout cameraControlsLayout, ConstraintLayout previewLayout,
        ConstraintLayout galleryLayout, ConstraintLayout settingsLayout,
        ConstraintLayout overlayLayout, FrameLayout containerLayout,
        ImageView captureButton, TextView titleText, GLSurfaceView glSurfaceView,
        ImageView flashButton, ImageView switchCameraButton,
        ImageView settingsButton, ImageView galleryButton,
        CropImageView cropPreviewLeft, CropImageView cropPreviewRight,
        CropImageView cropPreviewTop, CropImageView cropPreviewBottom,
        ImageView thumbnailView, ImageView retryButton, TextView labelText,
        TextView hintText, TextView counterText, View borderView,
        View toolbarBorderView, View dividerView, View shutterView,
        View focusView, TextureView previewTexture) {
        // The third argument is the number of observed-field slots the base class reserves, here
        // 24, numbered 0 to 23 for field observers.
        super(component, root, 24);
        // The assignments follow the constructor's parameter order. Several views share a type,
        // such as the four CropImageViews, so a call that swaps two of them still compiles but
        // binds the wrong view.
        this.cameraView = cameraView;
        this.progressBar = progressBar;
        this.cameraControlsLayout = cameraControlsLayout;
        this.previewLayout = previewLayout;
        this.galleryLayout = galleryLayout;
        this.settingsLayout = settingsLayout;
        this.overlayLayout = overlayLayout;
        this.containerLayout = containerLayout;
        this.captureButton = captureButton;
        this.titleText = titleText;
        this.glSurfaceView = glSurfaceView;
        this.flashButton = flashButton;
        this.switchCameraButton = switchCameraButton;
        this.settingsButton = settingsButton;
        this.galleryButton = galleryButton;
        this.cropPreviewLeft = cropPreviewLeft;
        this.cropPreviewRight = cropPreviewRight;
        this.cropPreviewTop = cropPreviewTop;
        this.cropPreviewBottom = cropPreviewBottom;
        this.thumbnailView = thumbnailView;
        this.retryButton = retryButton;
        this.labelText = labelText;
        this.hintText = hintText;
        this.counterText = counterText;
        this.borderView = borderView;
        this.toolbarBorderView = toolbarBorderView;
        this.dividerView = dividerView;
        this.shutterView = shutterView;
        this.focusView = focusView;
        this.previewTexture = previewTexture;
    }
    /**
     * These four fields sit after the constructor but, being final, are still assigned there; Java
     * ties definite assignment to the constructor, not to declaration order.
     */
    @NonNull
    public final View dividerView;
    @NonNull
    public final View shutterView;
    @NonNull
    public final View focusView;
    @NonNull
    public final TextureView previewTexture;

    /**
     * Declared abstract so each concrete binding decides how a model reaches the views; this class
     * only provides the field below.
     */
    public abstract void setCameraViewModel(@Nullable CameraViewModel cameraViewModel);

    @Bindable
    public CameraViewModel cameraViewModel;

    /**
     * attachToRoot is false, so the parent only supplies layout parameters and adding the view
     * stays with the caller. With a null parent, the root's layout attributes are dropped.
     */
    @NonNull
    public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflateInternal(inflater, R.layout.fragment_camera, root, false, DataBindingUtil.getDefaultComponent());
    }
}
