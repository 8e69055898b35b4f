/*
 * Hosts a preview from the legacy camera API for photographing receipts, with its lifecycle driven
 * by the surface holder's callbacks. surfaceCreated opens the back-facing camera, or the last
 * camera tried if none faces back, and rotates the preview to portrait. surfaceChanged picks the
 * largest picture size within the requested size and the largest preview size, resizes this view
 * to the rotated preview's shape, and starts the preview. surfaceDestroyed stops and releases the
 * camera. setRequestedImageSize must be called before surfaceChanged runs, because that method
 * reads the size without a null check. takePhoto focuses and then hands the JPEG to the caller's
 * callback.
 */
package com.melmetro.app.receipts;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.List;
import com.melmetro.app.fetchers.api.skapi.ImageDimension;

public class ReceiptScanCameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	private static final String LOG_TAG = ReceiptScanCameraSurface.class.getSimpleName();

	/**
	 * The preview is turned a quarter turn for portrait, which is why adjustPreviewSurfaceSize
	 * swaps the preview's width and height.
	 */
	private static final int PREVIEW_ROTATION_DEGREES = 90;

	/**
	 * An empty shutter callback, passed to takePicture only when sound is enabled; otherwise
	 * takePhoto passes null.
	 */
	private static final Camera.ShutterCallback NoOpShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	private final SurfaceHolder 		surfaceHolder;

	// camera/preview state
	private ImageDimension 				requestedImageSize = null;
	private Camera 						camera;
	Camera.CameraInfo 					cameraInfo;

	public ReceiptScanCameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.surfaceHolder 					= getHolder();

		this.surfaceHolder.addCallback(this);
		// Older Android versions require this surface type for camera preview; newer versions set
		// it on their own.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Rejects a null size or any width or height that is null, zero or negative, so surfaceChanged
	 * can compare picture sizes against it.
	 */
	protected void	setRequestedImageSize (ImageDimension imageDimension) {
		if (imageDimension == null) {
			throw new IllegalArgumentException("'requestedImageSize' can not be NULL");
		}
		if (imageDimension.width == null || imageDimension.width <= 0
				|| imageDimension.height == null || imageDimension.height <= 0) {
			throw new IllegalArgumentException("'requestedImageSize' must have valid image dimensions");
		}

		this.requestedImageSize 		= imageDimension;
	}

	protected void takePhoto(final Camera.PictureCallback	jpegCallback, final AppPreferences appPrefs) {

		try {
			// Makes sure the preview is running before capture; an exception here, such as when
			// the preview is already running, is ignored.
			this.camera.startPreview();
		} catch (Exception ignored) { }

		// enableShutterSound exists only from API level 17, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 17) {
			this.camera.enableShutterSound(appPrefs.isSoundEnabled());
		}

		final Camera.ShutterCallback 	callback 	= appPrefs.isSoundEnabled() ? NoOpShutterCallback : null;

		try {
			// The picture is taken in the focus callback whether focusing succeeded or not; if
			// autoFocus itself throws, the picture is taken at once.
			this.camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus (boolean success, Camera camera) {
					ReceiptScanCameraSurface.this.camera.takePicture(callback, null, null, jpegCallback);
				}
			});
		} catch (Exception e) {
            Log.w(LOG_TAG, "autoFocus() failed", e);
			this.camera.takePicture(callback, null, null, jpegCallback);
		}
	}

	protected void restartPreview()  {
		try {
			this.camera.stopPreview();
			this.camera.startPreview();
		} catch (Exception e) {
			Log.e(LOG_TAG, "startPreview() failed", e);
		}
	}

	/**
	 * Picks the supported preview size with the largest area, and on a tie keeps the first.
	 * Example: 640x480 (307200) against 1280x720 (921600) gives 1280x720. An empty list returns
	 * null.
	 */
	private Camera.Size getBestPreviewSize(int inWidth, int inHeight, Camera.Parameters parameters) {
		Camera.Size result = null;
		int resultArea = 0;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (result == null) {
				result = size;
				resultArea = (result.width * result.height);
			} else {
				int newArea = size.width * size.height;

				if (newArea > resultArea) {
					result = size;
					resultArea = (result.width * result.height);
				}
			}
		}

		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera and set the
		// display orientation.
		try {
			this.cameraInfo = new Camera.CameraInfo();
			// Opens each camera in turn and keeps the first back-facing one; others are released
			// except the last, so a device with no back camera keeps its last camera. Example:
			// camera 0 faces front and is released, then camera 1 faces back and is kept.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
		        this.camera = Camera.open(i);
		        if (this.camera != null) {
		        	Camera.getCameraInfo(i, cameraInfo);
		        	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
		        		break;
		        	}
		        	if (i < Camera.getNumberOfCameras() - 1) {
		        		this.camera.release();
		        		this.camera = null;
		        	}
		        }
		    }
			// With no cameras at all, camera is still null here, so this call throws and the catch
			// below handles it.
			this.camera.setDisplayOrientation(PREVIEW_ROTATION_DEGREES);
		} catch (Exception e) {
			// Releasing and clearing the camera on failure lets surfaceChanged and
			// surfaceDestroyed return early.
			if (this.camera != null) {
				try {
					this.camera.release();
				} catch (Exception ignored) { }
				this.camera = null;
			}
			Log.e(LOG_TAG, "startPreview() failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// nothing to do without a surface
		if (this.surfaceHolder.getSurface() == null || this.camera == null){
			return;
		}

		// stop preview before making changes
		try {
			this.camera.stopPreview();
		} catch (Exception e){
			// ignore: tried to stop a non-existent preview
		}

		// set preview size and make any resize, rotate or reformatting changes here
		Camera.Parameters cameraParameters = camera.getParameters();

		// Prefers the largest supported size that fits within the requested size; if none fits,
		// the first supported size is kept. Example: requested 1600x1200, supported 4000x3000,
		// 1280x960, 1600x1200: 4000x3000 is taken first but does not fit, 1280x960 replaces it,
		// then 1600x1200 replaces that.
		Camera.Size selectedPictureSize = null;
		List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
		for (Camera.Size pictureSize : pictureSizes) {
			if (selectedPictureSize == null) selectedPictureSize = pictureSize;
			if (pictureSize.width <= this.requestedImageSize.width
					&& pictureSize.height <= this.requestedImageSize.height) {
				if (selectedPictureSize.width > this.requestedImageSize.width
						|| selectedPictureSize.height > this.requestedImageSize.height) {
					selectedPictureSize = pictureSize;
				} else if (selectedPictureSize.width <= pictureSize.width
						&& selectedPictureSize.height <= pictureSize.height) {
					selectedPictureSize = pictureSize;
				}
			}
		}
		cameraParameters.setPictureSize(selectedPictureSize.width, selectedPictureSize.height);
		// Passes the sensor orientation of the opened camera as the JPEG rotation.
		cameraParameters.setRotation(cameraInfo.orientation);

		// choose appropriate preview size based on hardware capabilities
		Camera.Size optimalPreviewSize = getBestPreviewSize(width, height, cameraParameters);
		cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

		// Resizes this view to the rotated preview's aspect ratio, so the preview is not
		// stretched.
		adjustPreviewSurfaceSize(width, height, optimalPreviewSize.width, optimalPreviewSize.height);

		// set focus mode
		if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		try {
			// Parameters are applied before the display is attached and the preview restarted; any
			// failure releases the camera.
			this.camera.setParameters(cameraParameters);
			// start preview with new settings
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch (Exception e) {
			if (this.camera != null) {
				try {
					this.camera.release();
				} catch (Exception ignored) { }
				this.camera = null;
			}
			Log.e(LOG_TAG, "startPreview() failed", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Nothing to stop when opening the camera failed or no camera was found.
		if (this.camera == null) {
			return;
		}
		// finally releases the camera even if stopPreview throws.
		try {
			// Call stopPreview() to stop updating the preview surface.
			this.camera.stopPreview();
		} finally {
			// release camera now that we're done with it
			this.camera.release();
		}
	}

	/**
	 * Width and height are swapped to match the preview rotated a quarter turn. Example: surface
	 * 1080x1800 (ratio 0.6) and preview 1280x720 give a target of 720x1280 (ratio 0.5625). Since
	 * 0.6 > 0.5625, the scale is max(1080/720, 1800/1280) = 1.5, giving 1080x1920, which fills the
	 * surface and spills past it.
	 */
	private void adjustPreviewSurfaceSize (int surfaceWidth, int surfaceHeight, int previewWidth, int previewHeight) {

		int		targetWidth		= previewHeight;
		int 	targetHeight	= previewWidth;

		float 	myRatio 		= ((float)surfaceWidth)/((float)surfaceHeight);
		float 	targetRatio 	= ((float)targetWidth)/((float)targetHeight);

		// if aspect ratios match there is nothing to adjust
		if (myRatio != targetRatio) {
			float 	scaleFactor;

			// When the surface is narrower than the target, the smaller scale keeps the whole
			// preview inside the surface.
			if (myRatio < targetRatio) {
				// target width is current width
				// we want the target height to fall within 'my height'

				scaleFactor = Math.min(((float)surfaceWidth)/((float)targetWidth), ((float)surfaceHeight)/((float)targetHeight));
			} else {
				// target height is current height
				// we want the target width to fall within 'my width'

				scaleFactor = Math.max(((float)surfaceWidth)/((float)targetWidth), ((float)surfaceHeight)/((float)targetHeight));
			}

			int 	newTargetWidth		= (int)(((float)targetWidth)*scaleFactor);
			int 	newTargetHeight		= (int)(((float)targetHeight)*scaleFactor);

			RelativeLayout.LayoutParams 	newLayoutParams = new RelativeLayout.LayoutParams(newTargetWidth, newTargetHeight);
			// -1 is RelativeLayout.TRUE; the view is centered, so any overflow is split evenly on
			// both sides.
			newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			this.setLayoutParams(newLayoutParams);
		}
	}
}
