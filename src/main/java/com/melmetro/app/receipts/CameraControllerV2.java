package com.melmetro.app.receipts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * This camera controller uses the {@link android.hardware.camera2} API: the preview runs in a
 * TextureView and stills are taken as JPEG through an ImageReader. Taken photos are cached and
 * previewed as in {@link CameraControllerV1}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraControllerV2 extends AbstractCameraController implements TextureView.SurfaceTextureListener {

	private static final String LOG_TAG = CameraControllerV2.class.getSimpleName();

	private final TextureView textureView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraDevice cameraDevice;
	private CameraCaptureSession captureSession;
	private ImageReader imageReader;
	private Surface previewSurface;
	private int sensorOrientation = 0;
	/* the screen's ui state now and before, for undo (ReceiptScanScreen.READY_TO_TAKE etc.) */
	private int currentState = ReceiptScanScreen.READY_TO_TAKE;
	private int previousState = currentState;

	volatile private boolean isTakingPhoto = false;

	public CameraControllerV2(ReceiptScanScreen theFragment, ScreenGlobals globals, Map<String, String> requestParams, RelativeLayout mainView) {
		super(theFragment, globals, requestParams);
		textureView = (TextureView) mainView.findViewById(R.id.camera2TextureView);
		textureView.setVisibility(View.VISIBLE);
		textureView.setSurfaceTextureListener(this);
		scanCount = 1;

		// clear any cached photos from a previous session
		ReceiptScanImageCache.getInstance().clearCache(theFragment.getContext().getApplicationContext());
		if (textureView.isAvailable()) {
			openCamera();
		}
	}

	@Override
	protected boolean canCancel() {
		return currentState == ReceiptScanScreen.READY_TO_TAKE;
	}

	@Override
	public void addSection() {
		if (scanCount >= maxScanCount) {
			receiptScanScreenFragment.get().imageCountThresholdHit();
		} else {
			startPreview();
			updateUi(ReceiptScanScreen.TAKE_ANOTHER);
		}
	}

	@Override
	public void reTake() {
		if (lastImageCache != null) {
			ReceiptScanImageCache.getInstance().deleteImage(receiptScanScreenFragment.get().getContext().getApplicationContext(), lastImageCache);
		} else {
			Log.w(LOG_TAG, "reTake() called with no previous image set");
		}
		startPreview();

		// return to the proper "take photo" screen
		if (previousState == ReceiptScanScreen.READY_TO_TAKE) {
			updateUi(ReceiptScanScreen.READY_TO_TAKE);
		} else {
			--scanCount;
			updateUi(ReceiptScanScreen.TAKE_ANOTHER);
		}
	}

	@Override
	public void takePhoto() {
		if (isTakingPhoto || captureSession == null) {
			return;
		}
		isTakingPhoto = true;
		try {
			CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			request.addTarget(imageReader.getSurface());
			request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			captureSession.capture(request.build(), null, handler);
		} catch (CameraAccessException e) {
			isTakingPhoto = false;
			throw new RuntimeException(e);
		}
	}

	@Override
	public void performResumeActions() {
		if (textureView.isAvailable()) {
			openCamera();
		}
	}

	@Override
	public void freeResourcesForPause() {
		isTakingPhoto = false;
		closeCamera();
	}

	private void updateUi(int state) {
		previousState = currentState;
		currentState = state;
		if (receiptScanScreenFragment.get() != null) {
			receiptScanScreenFragment.get().updateUi(state);
		}
	}

	private void openCamera() {
		ReceiptScanScreen screen = receiptScanScreenFragment.get();
		if (screen == null || cameraDevice != null) {
			return;
		}
		CameraManager manager = (CameraManager) screen.getContext().getSystemService(Context.CAMERA_SERVICE);
		try {
			String cameraId = manager.getCameraIdList()[0];
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			sensorOrientation = orientation == null ? 0 : orientation;
			Size size = pickJpegSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
			imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
			imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
				@Override
				public void onImageAvailable(ImageReader reader) {
					Image image = reader.acquireLatestImage();
					if (image == null) {
						isTakingPhoto = false;
						return;
					}
					ByteBuffer buffer = image.getPlanes()[0].getBuffer();
					byte[] data = new byte[buffer.remaining()];
					buffer.get(data);
					image.close();
					onPictureTaken(data);
				}
			}, handler);
			manager.openCamera(cameraId, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					cameraDevice = camera;
					startPreview();
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
					camera.close();
					cameraDevice = null;
				}

				@Override
				public void onError(CameraDevice camera, int error) {
					Log.e(LOG_TAG, "camera error " + error);
					camera.close();
					cameraDevice = null;
				}
			}, handler);
		} catch (CameraAccessException | SecurityException | ArrayIndexOutOfBoundsException e) {
			Log.e(LOG_TAG, "openCamera failed", e);
		}
	}

	/**
	 * The smallest JPEG size that covers the requested image size, or the largest one when none
	 * does.
	 */
	private Size pickJpegSize(StreamConfigurationMap map) {
		Size best = null;
		Size largest = null;
		for (Size size : map == null ? new Size[0] : map.getOutputSizes(ImageFormat.JPEG)) {
			long area = (long) size.getWidth() * size.getHeight();
			if (largest == null || area > (long) largest.getWidth() * largest.getHeight()) {
				largest = size;
			}
			if (Math.max(size.getWidth(), size.getHeight()) >= Math.max(requestedImageSize.width, requestedImageSize.height)
					&& Math.min(size.getWidth(), size.getHeight()) >= Math.min(requestedImageSize.width, requestedImageSize.height)
					&& (best == null || area < (long) best.getWidth() * best.getHeight())) {
				best = size;
			}
		}
		if (best != null) {
			return best;
		}
		return largest != null ? largest : new Size(requestedImageSize.width, requestedImageSize.height);
	}

	/**
	 * (Re)starts the repeating preview; the session is created once and kept until pause.
	 */
	private void startPreview() {
		if (cameraDevice == null || !textureView.isAvailable()) {
			return;
		}
		try {
			if (captureSession == null) {
				previewSurface = new Surface(textureView.getSurfaceTexture());
				cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
						new CameraCaptureSession.StateCallback() {
							@Override
							public void onConfigured(CameraCaptureSession session) {
								captureSession = session;
								startPreview();
							}

							@Override
							public void onConfigureFailed(CameraCaptureSession session) {
								Log.e(LOG_TAG, "capture session configuration failed");
							}
						}, handler);
				return;
			}
			CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			request.addTarget(previewSurface);
			request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			captureSession.setRepeatingRequest(request.build(), null, handler);
		} catch (CameraAccessException | IllegalStateException e) {
			Log.e(LOG_TAG, "startPreview failed", e);
		}
	}

	private void closeCamera() {
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
	}

	/**
	 * Caches the taken jpeg and shows a scaled preview of it turned upright, as the V1 controller
	 * does; the preview stops on the taken frame until a retake or another section.
	 */
	private void onPictureTaken(byte[] data) {
		try {
			ReceiptScanScreen screen = receiptScanScreenFragment.get();
			if (screen == null || data.length == 0) {
				return;
			}
			if (captureSession != null) {
				captureSession.stopRepeating();
			}
			screen.showPreviewImage();
			lastImageCache = ReceiptScanImageCache.getInstance().addImage(screen.getContext().getApplicationContext(), data,
					jpegCompressionLevel, sensorOrientation);

			BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
			bitmapOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOpts);
			lastWidthCache = bitmapOpts.outWidth;
			lastHeightCache = bitmapOpts.outHeight;
			ReceiptScanImageCache.getInstance().setLastHeight(lastHeightCache);
			ReceiptScanImageCache.getInstance().setLastWidth(lastWidthCache);

			bitmapOpts.inJustDecodeBounds = false;
			bitmapOpts.inSampleSize = Math.max(1, Math.min((int) Math.ceil((double) lastWidthCache / Math.max(1, screen.getPreviewWidth())),
					(int) Math.ceil((double) lastHeightCache / Math.max(1, screen.getPreviewHeight()))));
			Bitmap scaled = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOpts);
			Bitmap rotated = sensorOrientation == 0 ? scaled : CameraControllerV1.rotate(scaled, sensorOrientation);

			//cut the align here section
			Bitmap alignHereBitmap = Bitmap.createBitmap(rotated, 0, rotated.getHeight() - screen.getAlignHereHeight(), rotated.getWidth(), screen.getAlignHereHeight());
			screen.setAlignHerePreviewImage(alignHereBitmap);
			screen.setPreviewImage(rotated);

			updateUi(ReceiptScanScreen.PREVIEW_TAKEN_IMAGE);
		} catch (CameraAccessException e) {
			Log.e(LOG_TAG, "stopping the preview failed", e);
		} finally {
			isTakingPhoto = false;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		openCamera();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		closeCamera();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
