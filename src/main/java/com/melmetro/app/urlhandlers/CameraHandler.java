/*
 * Runs a photo flow for a web view request: it launches the camera to write a JPEG to external
 * storage, has the media scanner index that file to get a gallery URI, launches a square crop on
 * that URI, then posts the cropped JPEG bytes to the post_url parameter. Progress goes to the
 * callback parameter as shown, uploading, then uploaded with the response body and HTTP status, or
 * else error or canceled. Per-run state (activity, both temp files, gallery URI, progress dialog
 * and pending request) is shared across activity-result, media-scanner and network callbacks, and
 * cleanup releases it. Steps run in order: execute, capture result with request code 3, scanner
 * connect and scan, crop result with request code 4, upload, response.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.network.INetworkCallback;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.fetchers.network.NetworkRequest;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.SKMediaScannerConnectionClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraHandler extends URLHandler implements IActivityResultListener, MediaScannerConnection.MediaScannerConnectionClient, INetworkCallback {
	public static final String DISPATCHER_KEY = "camera";
	private static final String PARAM_POST_URL = "post_url";
	private static final String PARAM_COMPRESSION_QUALITY = "compression_quality";
	private static final String PARAM_CALLBACK = "callback";

	private static final String STATUS_SHOWN = "shown"; // NOT FINAL
	private static final String STATUS_UPLOADING = "uploading"; // NOT FINAL
	private static final String STATUS_ERROR = "error";
	private static final String STATUS_CANCELED = "canceled";
	private static final String STATUS_UPLOADED = "uploaded";

	private static final String CAMERA_CALLBACK_DATA = "data";
	private static final String CAMERA_CALLBACK_STATUS_CODE = "status_code";

	private static final int DEFAULT_CROP_HEIGHT = 320;
	private static final int DEFAULT_CROP_WIDTH = 320;

	/**
	 * Prefixes only; execute appends a timestamp and .jpg to build each run's file names.
	 */
	private static final String SD_CARD_TEMP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "melmetroImg";
	private static final String SD_CARD_TEMP_CROP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "melmetroCropImg";
	private static final String SD_CARD_IMAGE_EXT = ".jpg";
	private static final String IMAGE_MIME_TYPE = "image/jpeg";

	private File cameraCaptureFile;
	private File cameraCropFile;
	private ProgressDialog cameraCaptureProgress;
	private Activity currentActivity;
	private Uri cameraCaptureGalleryUri;
	private NetworkRequest postImageRequest;
	private AppActivityManager appActivityManager;
	private NetworkManager networkManager;
	private MediaScannerConnection mediaConnection;
	private SKMediaScannerConnectionClient mediaConnectionClient;
	private SKLogger logger;
	private DeviceInfo deviceInfo;

	private ClientFlagsManager clientFlagsManager;
	/**
	 * Reset in execute and decided in onScanCompleted from a client flag: true means the crop
	 * activity writes to cameraCropFile, false means it returns a bitmap in the result extras.
	 */
	boolean shouldWriteCropFile;
	
	public CameraHandler(AppActivityManager appActivityManager, ClientFlagsManager clientFlagsManager,
			DeviceInfo deviceInfo, SKLogger logger, MediaScannerConnection mediaConnection,
			SKMediaScannerConnectionClient mediaConnectionClient,
			NetworkManager networkManager) {
		super();
		
		this.appActivityManager = appActivityManager;
		this.clientFlagsManager = clientFlagsManager;
		this.deviceInfo = deviceInfo;
		this.logger = logger;
		this.mediaConnection = mediaConnection;
		this.mediaConnectionClient = mediaConnectionClient;
		this.networkManager = networkManager;
		// Set because completion comes later through activity, scanner and network callbacks, not
		// before execute returns.
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		return new CameraHandler(appActivityManager, clientFlagsManager, deviceInfo, logger, mediaConnection,
				mediaConnectionClient, networkManager);
	}

	@Override
	public void cancel() {
		super.cancel();
		cleanup();
	}

	/**
	 * Most steps null their field afterwards, so a second call skips them; the scanner disconnect
	 * and delegate reset run every time.
	 */
	private void cleanup() {
		// Remove the taken picture from Andoid's gallery database
		if (cameraCaptureGalleryUri != null) {
			currentActivity.getContentResolver().delete(cameraCaptureGalleryUri, null, null);
			cameraCaptureGalleryUri = null;
		}

		// Cancel any pending network requests
		if (postImageRequest != null) {
			networkManager.cancel(postImageRequest);
		}

		// Disconnect any previous connections to the mediaConnection Service
		mediaConnection.disconnect();
		mediaConnectionClient.setDelegate(null);

		// Delete the captured image file
		if (cameraCaptureFile != null) {
			cameraCaptureFile.delete();
			cameraCaptureFile = null;
		}

		// Delete the cropped image file
		if (cameraCropFile != null) {
			cameraCropFile.delete();
			cameraCropFile = null;
		}

		// Dismiss and drop the progress dialog
		if (cameraCaptureProgress != null) {
			cameraCaptureProgress.dismiss();
			cameraCaptureProgress = null;
		}

		// Detaches from the activity last, after the gallery delete above has used it.
		if (currentActivity != null) {
			((BaseActivity) currentActivity).removeActivityResultListener(this);
			currentActivity = null;
		}
	}

	@Override
	public void execute() {
		Activity activity = appActivityManager.getCurrentActivity();
		if (activity == null) {
			finish();
		} else {
			currentActivity = activity;
			((BaseActivity) currentActivity).addActivityResultListener(this);

			// One timestamp names both files, e.g. 1000 gives melmetroImg1000.jpg and
			// melmetroCropImg1000.jpg under the external storage root.
			long imageNumber = System.currentTimeMillis();
			String newFileLocation = CameraHandler.SD_CARD_TEMP_FILE + imageNumber + CameraHandler.SD_CARD_IMAGE_EXT;
			cameraCaptureFile = new File(newFileLocation);
			shouldWriteCropFile = false;
			String newCropFileLocation = CameraHandler.SD_CARD_TEMP_CROP_FILE + imageNumber + CameraHandler.SD_CARD_IMAGE_EXT;
			cameraCropFile = new File(newCropFileLocation);

			appActivityManager.setPendingSession();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// The camera writes the full image to cameraCaptureFile; handleCaptureResult then
			// checks that the file can be read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraCaptureFile));
			activity.startActivityForResult(intent, 3);
			// Reports shown without finishing; the handler stays registered to receive the
			// activity result.
			invokeWebViewCallback(PARAM_CALLBACK, STATUS_SHOWN);
		}
	}

	private void handleCaptureResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK alone is not enough; the captured file must be readable before it is
			// scanned.
			if (cameraCaptureFile.canRead()) {
				// The delegate is set before connecting so the connect and scan callbacks reach
				// this handler.
				mediaConnectionClient.setDelegate(this);
				mediaConnection.connect();

				// Indeterminate, non-cancelable dialog shown while the scan runs; onScanCompleted
				// dismisses it.
				cameraCaptureProgress = ProgressDialog.show(currentActivity,
						currentActivity.getString(R.string.camera_handler_saving_photo_title),
						currentActivity.getString(R.string.camera_handler_saving_photo_please_crop),
						true, false);
			} else {
				cleanup();
				logErrorEvent("Camera|CaptureError");
				finishWithWebViewCallback(PARAM_CALLBACK, STATUS_ERROR);
			}
		} else {
			cleanup();
			finishWithWebViewCallback(PARAM_CALLBACK, STATUS_CANCELED);
		}
	}

	@Override
	public void onMediaScannerConnected() {
		mediaConnection.scanFile(cameraCaptureFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Kept so cleanup can delete the scanned image from the gallery.
		cameraCaptureGalleryUri = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Requests a 1:1 crop with 320 by 320 output.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", DEFAULT_CROP_WIDTH);
		intent.putExtra("outputY", DEFAULT_CROP_HEIGHT);
		// Either the crop activity writes to cameraCropFile or it returns the bitmap inline;
		// shouldWriteCropFile records which, for handleCroppedImage.
		if (clientFlagsManager.clientFlags.writeCropImageToFile) {
			intent.putExtra("output", Uri.fromFile(cameraCropFile));
			shouldWriteCropFile = true;
		} else {
			intent.putExtra("return-data", true);
		}
		appActivityManager.setPendingSession();
		currentActivity.startActivityForResult(intent, 4);
		// The dialog is dismissed only after the crop activity has been launched.
		if (cameraCaptureProgress != null) {
			cameraCaptureProgress.dismiss();
			cameraCaptureProgress = null;
		}
	}

	private void handleCropResult(int resultCode, Intent data) {
		boolean postOccurred = false;

		if (resultCode == Activity.RESULT_OK) {
			postOccurred = handleCroppedImage(data);
		}

		// Without an upload the run ends here: an OK result that produced nothing to post reports
		// error, and any other result reports canceled.
		if (!postOccurred) {
			cleanup();
			finishWithWebViewCallback(PARAM_CALLBACK, resultCode == Activity.RESULT_OK ? STATUS_ERROR : STATUS_CANCELED);
		}
	}

	/**
	 * Returns true only when uploadPhoto started a request; every other path returns false so
	 * handleCropResult cleans up.
	 */
	private boolean handleCroppedImage(Intent data) {
		boolean postOccurred = false;
		byte [] photoBlob;

		if (!shouldWriteCropFile) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = (Bitmap) extras.get("data");
					if (bitmap != null) {
						// Quality defaults to 0 when the parameter is absent or empty; a value
						// such as 0.8 becomes JPEG quality round(80.0) = 80.
						float compressionQuality = 0.0f;
						String compressionQualityString = params.get(PARAM_COMPRESSION_QUALITY);
						if (compressionQualityString != null && compressionQualityString.length() > 0) {
							compressionQuality = Float.parseFloat(compressionQualityString);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, Math.round(100.0f * compressionQuality), baos);
						photoBlob = baos.toByteArray();
						return uploadPhoto(photoBlob);
					}
				}
			}

			logErrorEvent("Camera|CropBitmapError");
		} else {
			// Reads the whole crop file into memory; the stream is closed in finally whether
			// reading succeeds or throws.
			if (cameraCropFile.canRead()) {
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(cameraCropFile);
					int fileLen = inputStream.available();
					photoBlob = new byte[fileLen];
					inputStream.read(photoBlob);
					postOccurred = uploadPhoto(photoBlob);
				} catch (FileNotFoundException e) {
					Log.e(CameraHandler.class.getName(), "FileNotFoundException reading photo: " + e.getMessage());
				} catch (IOException e) {
					Log.e(CameraHandler.class.getName(), "IOException reading photo: " + e.getMessage());
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							Log.e(CameraHandler.class.getName(), "IOException closing photo: " + e.getMessage());
						}
					}
				}
			} else {
				logErrorEvent("Camera|CropFileError");
			}
		}
		return postOccurred;
	}

	/**
	 * Needs post_url and a non-empty body; otherwise it returns false and nothing is sent.
	 */
	private boolean uploadPhoto(byte[] photoBlob) {
		boolean postOccurred = false;
		String postURLString = params.get(PARAM_POST_URL);
		if ((postURLString != null) && (photoBlob.length > 0)) {
			postOccurred = true;
			// Runs cleanup before sending because the bytes are already in memory: the temp files,
			// gallery entry, dialog and activity listener are released while the handler stays
			// alive for the network callback.
			cleanup();
			networkManager.cancel(postImageRequest);
			postImageRequest = new NetworkRequest(postURLString, true, IMAGE_MIME_TYPE, new ByteArrayEntity(photoBlob));
			postImageRequest.setBodyBytes(photoBlob);
			networkManager.fetch(postImageRequest, this);
			invokeWebViewCallback(PARAM_CALLBACK, STATUS_UPLOADING);
		}
		return postOccurred;
	}

	@Override
	public Object parseResponse(NetworkRequest request, InputStream responseStream) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one string; an empty stream gives null.
		Scanner s = new Scanner(responseStream).useDelimiter("\\A");
		return s.hasNext() ? s.next() : null;
	}

	@Override
	public void receivedResponse(NetworkRequest request, DataResponse response) {
		// Cleared first so a later cleanup does not cancel a request that has already completed.
		postImageRequest = null;
		if (response.success) {
			try {
				String responseStr = (String) response.responseData;
				// Wraps the raw body string and the HTTP status as the uploaded payload, e.g. data
				// holding the body and status_code 200.
				JSONObject obj = new JSONObject();
				obj.put(CAMERA_CALLBACK_DATA, responseStr);
				obj.put(CAMERA_CALLBACK_STATUS_CODE, response.httpStatusCode);
				finishWithWebViewCallback(PARAM_CALLBACK, STATUS_UPLOADED, obj);
			} catch (JSONException e) {
				Log.e(CameraHandler.class.getName(), e.getMessage());
				finishWithWebViewCallback(PARAM_CALLBACK, STATUS_ERROR);
			}
		} else {
			finishWithWebViewCallback(PARAM_CALLBACK, STATUS_ERROR);
		}
	}

	@Override
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		// Ignores results delivered to any activity other than the one that launched the flow.
		if (currentActivity == activity) {
			if (requestCode == 3) {
				handleCaptureResult(resultCode, data);
			} else if (requestCode == 4) {
				handleCropResult(resultCode, data);
			}
		}
	}

	/**
	 * Attaches the device and OS strings to each error event.
	 */
	private void logErrorEvent(String errorMessage) {
		HashMap<String, String> debugParams = new HashMap<String, String>();
		debugParams.put("DeviceString", deviceInfo.getDeviceString());
		debugParams.put("OSString", deviceInfo.getOsString());
		logger.onEvent(errorMessage, debugParams);
	}
}
