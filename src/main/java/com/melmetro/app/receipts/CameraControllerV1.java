package com.melmetro.app.receipts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * This camera controller uses only the {@link android.hardware.Camera} API,
 * and displays that in a surface view.
 */
public class CameraControllerV1 extends AbstractCameraController {

	private static final String LOG_TAG = CameraControllerV1.class.getSimpleName();

	// Member variables

	private AppPreferences appPrefs = null;
	/* what state are we in now */
	private CameraState currentCameraState = CameraState.TAKE;
	/* what state were we in before, for undo */
	private CameraState previousCameraState = currentCameraState;

	private ReceiptScanCameraSurface cameraUISurface = null;

	volatile private boolean isTakingPhoto = false;

	public CameraControllerV1(ReceiptScanScreen theFragment, ScreenGlobals globals, Map<String, String> requestParams, RelativeLayout mainView) {
		super(theFragment, globals, requestParams);

		appPrefs = globals.appPrefs;

		this.cameraUISurface = (ReceiptScanCameraSurface) mainView.findViewById(R.id.cameraUISurface);
		cameraUISurface.setVisibility(View.VISIBLE);
		scanCount = 1;
		cameraUISurface.setRequestedImageSize(requestedImageSize);

		// clear any cached photos from a previous session
		ReceiptScanImageCache.getInstance().clearCache(receiptScanScreenFragment.get().getContext().getApplicationContext());

		currentCameraState = CameraState.TAKE;
	}

	@Override
	protected boolean canCancel() {
		return CameraState.TAKE.equals(currentCameraState);
	}

	@Override
	public void addSection() {
		// Once scanCount has reached maxScanCount no preview restart happens; the fragment is told
		// the limit is hit and the state stays as it is.
		if(scanCount >= maxScanCount) {
			receiptScanScreenFragment.get().imageCountThresholdHit();
		} else {
			// Camera view is reset below for re-takes AND add "sections" for take "another" case
			cameraUISurface.restartPreview();
			updateUi(CameraState.TAKE_ANOTHER.ordinal());
		}
	}

	@Override
	public void reTake() {
		// lastImageCache is only set by the picture callback, so a retake before any photo was
		// processed deletes nothing and only logs.
		if(lastImageCache != null){
			ReceiptScanImageCache.getInstance().deleteImage(receiptScanScreenFragment.get().getContext().getApplicationContext(), lastImageCache);
		} else {
			Log.w(LOG_TAG, "reTake() called with no previous image set");
		}
		cameraUISurface.restartPreview();

		// return to the proper "take photo" screen
		if(previousCameraState.equals(CameraState.TAKE)) {
			updateUi(CameraState.TAKE.ordinal());
		} else {
			--scanCount;
			updateUi(CameraState.TAKE_ANOTHER.ordinal());
		}
	}

	/**
	 * Takes an ordinal rather than the enum because the fragment's updateUi is keyed by the same
	 * int; the value must be a valid CameraState ordinal or values()[] throws.
	 */
	private void updateUi(int currentState) {
		// The old state is kept first so reTake can tell which take screen to return to.
		previousCameraState = currentCameraState;
		currentCameraState = CameraState.values()[currentState];

		if (receiptScanScreenFragment.get() != null) {
			// have the fragment update the UI
			receiptScanScreenFragment.get().updateUi(currentState);
		}
	}

	public static Bitmap rotate(Bitmap bitmap, int degree) {
		if(bitmap == null) {
			throw new IllegalArgumentException("'bitmap' can not be NULL");
		}

		Matrix mtx = new Matrix();
		mtx.postRotate(degree);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
	}

	@Override
	public void takePhoto() {
		// The flag drops repeat taps while a capture is in flight; it is cleared in the callback's
		// finally, on failure to start, or on pause.
		if(!isTakingPhoto) {
			isTakingPhoto = true;
			try {
				cameraUISurface.takePhoto(jpegCallback, appPrefs);
			} catch (Exception e) {
				// Cleared before rethrowing so a failed start does not lock out every later
				// takePhoto.
				isTakingPhoto = false;
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void freeResourcesForPause() {
		// A pause can drop the pending picture callback, so the flag is cleared here or taking
		// photos would stay blocked after resume.
		if(isTakingPhoto) {
			this.isTakingPhoto = false;
		}
	}

	/**
	 * Caches the taken jpeg and shows a scaled, rotated preview of it.
	 */
	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			try {
				if (data != null && data.length > 0) {

					// show the preview view while the new photo is processed
					receiptScanScreenFragment.get().showPreviewImage();

					// get the image's orientation
					int orientation = getImageOrientation(data);

					// the actual image is a byte array, lets save the raw data.
					File imageCache = ReceiptScanImageCache.getInstance().addImage(receiptScanScreenFragment.get().getContext().getApplicationContext(), data,
							jpegCompressionLevel, 0);

					// bookmark it - this is what we deal with later
					lastImageCache = imageCache;

					int dispWidth = receiptScanScreenFragment.get().getPreviewWidth();
					int dispheight = receiptScanScreenFragment.get().getPreviewHeight();

					BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
					bitmapOpts.inJustDecodeBounds = true;

					// When inJustDecodeBounds is true, this call only decodes the bounds and does not allocate the bitmap.
					// We use it to get the image size needed to scale down the jpeg.
					BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOpts);

					double origWidth = bitmapOpts.outWidth;
					double origHeight = bitmapOpts.outHeight;

					//cache the pic size
					lastWidthCache = (int) origWidth;
					lastHeightCache = (int) origHeight;

					ReceiptScanImageCache.getInstance().setLastHeight((int)origHeight);
					ReceiptScanImageCache.getInstance().setLastWidth((int)origWidth);

					// inSampleSize picks the smaller ratio so the decoded image still covers the
					// preview on one axis, e.g. 3000x4000 on 1080x1920 gives min(3, 3) = 3.
					int scale = Math.min((int) Math.ceil(origWidth/dispWidth), (int) Math.ceil(origHeight/dispheight));

					bitmapOpts.inJustDecodeBounds = false;
					bitmapOpts.inSampleSize = scale;
					// The reduced bitmap is only used for display; the full jpeg bytes were
					// already cached.
					bitmapOpts.inPurgeable = true;

					// decode the image using an inSampleSize to reduce memory requirements; it is only used for display
					Bitmap scaledBmp = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOpts);

					Bitmap rotated = scaledBmp;
					// Only 90, 180 and 270 are handled; any other EXIF value, including flipped
					// ones, leaves the bitmap as decoded.
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotated = rotate(scaledBmp, 90);
							break;

						case ExifInterface.ORIENTATION_ROTATE_270:
							rotated = rotate(scaledBmp, 270);
							break;

						case ExifInterface.ORIENTATION_ROTATE_180:
							rotated = rotate(scaledBmp, 180);
							break;
					}

					//cut the align here section
					Bitmap alignHereBitmap = Bitmap.createBitmap(rotated, 0, rotated.getHeight() - receiptScanScreenFragment.get().getAlignHereHeight(), rotated.getWidth(), receiptScanScreenFragment.get().getAlignHereHeight());
					receiptScanScreenFragment.get().setAlignHerePreviewImage(alignHereBitmap);

					receiptScanScreenFragment.get().setPreviewImage(rotated);

					updateUi(CameraState.PREVIEW.ordinal());

				}
			} finally {
				// Always reset, even for empty data or a thrown error, so the next take is not
				// ignored.
				isTakingPhoto = false;
			}
		}
	};

	/**
	 * Determine the orientation of the picture
	 * ExifInterface reads from a file path, so the data is written to a temp file
	 *
	 * @param jpegData The raw data for the jpeg
	 * @return The EXIF value
	 */
	private int getImageOrientation(final byte[] jpegData) {
		FileOutputStream fos = null;
		File tempImageFile = null;
		try {
			final String tmpFileName = String.format(Locale.US, "receipt_scan_tmp_%1$d.jpeg", System.currentTimeMillis());
			final File cacheDirectory = receiptScanScreenFragment.get().getContext().getApplicationContext().getCacheDir();
			// createTempFile makes the name unique in the cache dir and appends a random part and
			// ".tmp" to the given prefix.
			tempImageFile = File.createTempFile(tmpFileName, null, cacheDirectory);
			// defensive - delete the file .createTempFile already created before writing
			tempImageFile.delete();
			fos = new FileOutputStream(tempImageFile);
			fos.write(jpegData);
			fos.flush();

			final ExifInterface exifInterface = new ExifInterface(tempImageFile.toString());

			// Falls back to ORIENTATION_NORMAL when the jpeg has no orientation tag, which the
			// caller treats as no rotation.
			return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (final IOException e) {
			// An unreadable temp file aborts the whole picture callback; its finally still clears
			// the taking flag.
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final Exception e) {
					Log.e(LOG_TAG, "Closing the file stream failed", e);
				}
			}

			// The temp file is deleted on every path; it is only needed while ExifInterface reads
			// it.
			if (tempImageFile != null) {
				try {
					tempImageFile.delete();
				} catch (final Exception e) {
					Log.e(LOG_TAG, "Deleting the temp file failed", e);
				}
			}
		}
	}

	/**
	 * The order matters: states travel as ordinals to the fragment and back through values().
	 */
	private enum CameraState {
		TAKE,
		PREVIEW,
		TAKE_ANOTHER;
	}
}
