package com.melmetro.app.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.activity.IActivityResultListener;
import com.melmetro.app.activity.IWebViewLinkHandler;
import com.melmetro.app.activity.IWebViewLinkHandlerCallback;
import com.melmetro.app.activity.WebViewActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.IAppActivity;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.network.INetworkCallback;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.fetchers.network.NetworkRequest;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKMediaScannerConnectionClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;
import com.melmetro.app.fetchers.api.skapi.WhateverCallRequest;

/**
 * Class that handles all the native links coming in through the WebView.
 */
public class SKUrlHandler implements IWebViewLinkHandler, INotificationObserver, IAPICallback, IActivityResultListener, INetworkCallback, MediaScannerConnection.MediaScannerConnectionClient {
	/** The notification center */
	NotificationCenter notificationCenter;
	
	/** The user registration controller */
	UserRegistrationController userRegController;
	
	/** The user account */
	UserAccount userAcct;
	
	/** The activity manager */
	AppActivityManager appActivityMgr;
	
	/** The facebook connect controller */
	FBConnectController fbConnectController;
	
	/** The API manager */
	APIManager apiManager;
	
	/** The network manager */
	NetworkManager networkMgr;
	
	/** The media scanner connection */
	MediaScannerConnection mediaConnection;
	
	/** Media scanner connection client */
	SKMediaScannerConnectionClient mediaConnectionClient;
	
	/** Device info */
	DeviceInfo deviceInfo;
	
	/** Client flags manager */
	ClientFlagsManager clientFlagsMgr;
	
	/** The Melmetro logger */
	SKLogger logger;
	
	/** The WebView callback */
	IWebViewLinkHandlerCallback webViewCallback;
	
	/** The activity launching the camera */
	IAppActivity activityLaunchingCamera;
	
	/** The camera file */
	File cameraCaptureFile;
	
	/** The camera temporary file to use for cropped images */
	File cameraCropFile;
	
	/** The 'should write to the crop file' flag */
	boolean shouldWriteCropFile;
	
	/** URL */
	public static final String URL = "url";
	
	/** type */
	public static final String TYPE = "type";
	
	/** The temporary file to use for the photo */
	public final static String SD_CARD_TEMP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "melmetroImg";
	
	/** The temporary file to use for the cropped photo */
	public final static String SD_CARD_TEMP_CROP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "melmetroCropImg";
	
	/** The SD card temporary file extension */
	public final static String SD_CARD_IMAGE_EXT = ".jpg";
	
	/** The camera capture request code */
	public final static int CAPTURE_REQUEST_CODE = 1;
	
	/** The camera crop request code */
	public final static int CROP_REQUEST_CODE = 2;
	
	/** The default crop width */
	public final static int DEFAULT_CROP_WIDTH = 320;
	
	/** The default crop height */
	public final static int DEFAULT_CROP_HEIGHT = 320;
	
	/** The camera capture progress UI */
	ProgressDialog cameraCaptureProgress;
	
	/** The camera capture gallery URI */
	Uri cameraCaptureGalleryUri;
	
	@Override
	public void onActivityResult(IAppActivity activity, int requestCode, int resultCode, Intent data) {
		if (activity == activityLaunchingCamera) {
			switch (requestCode) {
				case CAPTURE_REQUEST_CODE:
					if (resultCode == Activity.RESULT_OK) {
						if (cameraCaptureFile.canRead()) {
							// Start crop activity
							// Load the file to the MediaScanner
							mediaConnectionClient.setDelegate(this);
							mediaConnection.connect();
							Activity parentActivity = (Activity)activityLaunchingCamera;
							cameraCaptureProgress = ProgressDialog.show(parentActivity, parentActivity.getString(R.string.photo_crop_title), parentActivity.getString(R.string.photo_crop_message), true, false);
						}
						else {
							HashMap<String, String> parameters = new HashMap<String, String>();
							parameters.put("DeviceString", deviceInfo.getDeviceString());
							parameters.put("OSString", deviceInfo.getOsString());
							logger.onEvent("Camera|CaptureError", parameters);
							
							// Error, let the user know
							String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_ERROR);
							if ((urlString != null) && (this.webViewCallback != null)) {
								this.webViewCallback.loadUrl(urlString);
							}
							
							// Clean up the temp files and unregister from activity result
							cameraCaptureFile.delete();
							cameraCaptureFile = null;
							cameraCropFile.delete();
							cameraCropFile = null;
							this.activityLaunchingCamera.removeActivityResultListener(this);
							this.activityLaunchingCamera = null;
						}
					}
					else {
						// User cancelled
						String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_CANCELED);
						if ((urlString != null) && (this.webViewCallback != null)) {
							this.webViewCallback.loadUrl(urlString);
						}
						
						// Clean up the temp files and unregister from activity result
						cameraCaptureFile.delete();
						cameraCaptureFile = null;
						cameraCropFile.delete();
						cameraCropFile = null;
						this.activityLaunchingCamera.removeActivityResultListener(this);
						this.activityLaunchingCamera = null;
					}
					break;
				
				case CROP_REQUEST_CODE:
					boolean hasSucceeded = false;
					if (resultCode == Activity.RESULT_OK) {
						hasSucceeded = handleCroppedImage(data);
					}
					
					if (!hasSucceeded) {
						// Let the WebView know the photo was not uploaded
						String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_CANCELED);
						if ((urlString != null) && (this.webViewCallback != null)) {
							this.webViewCallback.loadUrl(urlString);
						}
					}
					
					// Delete the file
					cameraCaptureFile.delete();
					cameraCaptureFile = null;
					cameraCropFile.delete();
					cameraCropFile = null;
					
					// Cleanup the MediaScanner
					mediaConnection.disconnect();
					mediaConnectionClient.setDelegate(null);
					
					// Cleanup the MediaStore gallery
					if (this.cameraCaptureGalleryUri != null) {
						((Activity)this.activityLaunchingCamera).getContentResolver().delete(this.cameraCaptureGalleryUri, null, null);
						this.cameraCaptureGalleryUri = null;
					}
					
					// Unregister from activity result
					this.activityLaunchingCamera.removeActivityResultListener(this);
					this.activityLaunchingCamera = null;
					break;
			}
		}
	}
	
	/**
	 * Handles the cropped photo from the camera and invokes the upload request to the supplied URL
	 * @param imgIntent Intent returned from crop activity
	 * @return Whether the result has been handled.
	 */
	private boolean handleCroppedImage(Intent imgIntent) {
		if (!this.shouldWriteCropFile) {
			if (imgIntent != null) {
				Bundle extras = imgIntent.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap)extras.get("data");
					if (photo != null) {
						ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, Math.round(this.cameraCompressionQuality*100), byteArray);
						return uploadPhoto(byteArray.toByteArray());
					}
				}
			}
			
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("DeviceString", deviceInfo.getDeviceString());
			parameters.put("OSString", deviceInfo.getOsString());
			logger.onEvent("Camera|CropBitmapError", parameters);
			
			// Let the WebView know about the error
			String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_ERROR);
			if ((urlString != null) && (this.webViewCallback != null)) {
				this.webViewCallback.loadUrl(urlString);
			}
		}
		else {
			// Check if we can read file
			if (cameraCropFile.canRead()) {
				try {
		    		FileInputStream photoStream = new FileInputStream(cameraCropFile);
		    		try {
		    			int length = photoStream.available();
		    			byte[] buffer = new byte[length];
		    			int offset = 0;
		    			int count;
		    			while ((offset < length) && ((count = photoStream.read(buffer, offset, length - offset)) != -1)) {
		    				offset += count;
		    			}
		    			return uploadPhoto(buffer);
		    		}
		    		finally {
		    			try {
		    				photoStream.close();
		    			}
		    			catch (IOException e) {
		    				Log.e(SKUrlHandler.class.getName(), "IOException closing photo: " + e.getMessage());
		    			}
		    		}
		    	}
		    	catch (FileNotFoundException e) {
		    		Log.e(SKUrlHandler.class.getName(), "FileNotFoundException reading photo: " + e.getMessage());
		    	}
		    	catch (IOException e) {
		    		Log.e(SKUrlHandler.class.getName(), "IOException reading photo: " + e.getMessage());
		    	}
			}
			else {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("DeviceString", deviceInfo.getDeviceString());
				parameters.put("OSString", deviceInfo.getOsString());
				logger.onEvent("Camera|CropFileError", parameters);
				
				// Let the WebView know about the error
				String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_ERROR);
				if ((urlString != null) && (this.webViewCallback != null)) {
					this.webViewCallback.loadUrl(urlString);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Uploads photo to the post url
	 * @param photoBytes Bytes of JPEG formatted image
	 * @return Whether the upload was initiated
	 */
	private boolean uploadPhoto(byte[] photoBytes) {
		boolean result = false;
		
		if ((this.cameraPostUrl != null) && (photoBytes.length > 0)) {
			// Upload the file to the post URL
			ByteArrayEntity uploadBytes = new ByteArrayEntity(photoBytes);
			this.cameraRequest = new NetworkRequest(this.cameraPostUrl, true, IMAGE_MIME_TYPE, uploadBytes);
			this.networkMgr.fetch(this.cameraRequest, this);
			
			// Update the WebView
			String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_UPLOADING);
			if ((urlString != null) && (this.webViewCallback != null)) {
				this.webViewCallback.loadUrl(urlString);
			}
			result = true;
		}
		
		return result;
	}
	
	/** The camera JS callback */
	String cameraJSCallback;
	
	/** The camera POST URL */
	String cameraPostUrl;
	
	/** The IMAGE mime type */
	public static final String IMAGE_MIME_TYPE = "image/jpeg";
	
	/** The camera URL request */
	NetworkRequest cameraRequest;
	
	/** Status code */
	public static final String CAMERA_CALLBACK_STATUS_CODE = "status_code";
	
	/** Data */
	public static final String CAMERA_CALLBACK_DATA = "data";
	
	/** The camera upload's answer is kept as raw bytes; receivedResponse decodes it. */
	@Override
	public Object parseResponse(NetworkRequest request, java.io.InputStream inputStream) {
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		byte[] data = new byte[1600];
		int nRead;
		try {
			while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return buffer.toByteArray();
	}

	@Override
	public void receivedResponse(NetworkRequest request, DataResponse response) {
		if (request == this.cameraRequest) {
			try {
				String responseData = null;
				if (response.responseData != null) {
					responseData = new String((byte[])response.responseData, "UTF8");
				}
				if (responseData == null) {
					responseData = "";
				}
				
				JSONObject dataResponse = new JSONObject();
				dataResponse.put(CAMERA_CALLBACK_DATA, responseData);
				dataResponse.put(CAMERA_CALLBACK_STATUS_CODE, response.httpStatusCode);
				
				// JS call is passed a response code + string data
				String urlString = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_UPLOADED, dataResponse);
				if ((urlString != null) && (this.webViewCallback != null)) {
					this.webViewCallback.loadUrl(urlString);
				}
			}
			catch (UnsupportedEncodingException e) {
				Log.e(SKUrlHandler.class.getName(), e.getMessage());
			}
			catch (JSONException e) {
				Log.e(SKUrlHandler.class.getName(), e.getMessage());
			}
			this.cameraRequest = null;
		}
	}
	
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Do nothing
	}
	
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// Do nothing
	}
	
	/** The API request */
	WhateverCallRequest whateverRequest;
	
	/** API */
	public static final String APICALL = "apicall";
	
	/**
	 * Handles apicall: which makes a direct API request with the passed data.
	 * @param urlString URL from WebView callback
	 * @return True if URL was intended for this method.  False otherwise.
	 */
	private boolean handleAPICall(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(APICALL)) {
			// Posting data to the server
			this.whateverRequest = new WhateverCallRequest();
			
			String dataValue = url.getQueryParameter(DATA);
			this.whateverRequest.data = dataValue;
			this.apiManager.fetch(this.whateverRequest, this);
			
			result = true;
		}
		
		return result;
	}
	
	/** The verify phone JS callback */
	String verifyJSCallback;
	
	/** The verify URL */
	public static final String VERIFY = "verify";
	
	@Override
	public void onNotification(String event, HashMap<String, Object> userInfo) {
		if (event == "UserRegistrationCompleteEvent") {
			registrationComplete();
		}
		else if (event == "VerifyPhoneCompleteEvent") {
			verifyPhoneComplete();
		}
		else if (event == "FBConnectControllerConnectedEvent") {
			facebookConnected();
		}
	}
	
	/** The constructor
	 * @param notifCenter Notification center
	 * @param userRegController User registration controller
	 * @param userAcct User account
	 * @param appActivityMgr Activity manager
	 * @param fbConnController Facebook connect controller
	 * @param apiMgr API manager
	 * @param netMgr Network manager
	 * @param mediaConn Media connection
	 * @param mediaConnClient Media connection client
	 * @param devInfo Device information
	 * @param clientFlagsMgr Client flags manager
	 * @param melmeTroLogger Melmetro logger
	 */
	public SKUrlHandler(NotificationCenter notifCenter, UserRegistrationController userRegController, UserAccount userAcct, AppActivityManager appActivityMgr, FBConnectController fbConnController, APIManager apiMgr, 
			NetworkManager netMgr, MediaScannerConnection mediaConn, SKMediaScannerConnectionClient mediaConnClient, DeviceInfo devInfo, ClientFlagsManager clientFlagsMgr, SKLogger melmeTroLogger) {
		this.notificationCenter = notifCenter;
		this.userRegController = userRegController;
		this.userAcct = userAcct;
		this.appActivityMgr = appActivityMgr;
		this.fbConnectController = fbConnController;
		this.apiManager = apiMgr;
		this.networkMgr = netMgr;
		this.mediaConnection = mediaConn;
		this.mediaConnectionClient = mediaConnClient;
		this.deviceInfo = devInfo;
		this.clientFlagsMgr = clientFlagsMgr;
		this.logger = melmeTroLogger;
	}
	
	/**
	 * Clears out all open requests
	 */
	public void destroy() {
		this.notificationCenter.removeObserver(this);
		if (this.whateverRequest != null) {
			this.apiManager.cancel(this.whateverRequest, this);
		}
		
		// Clear out camera variables
		if (activityLaunchingCamera != null) {
			if (this.cameraCaptureGalleryUri != null) {
				((Activity)this.activityLaunchingCamera).getContentResolver().delete(this.cameraCaptureGalleryUri, null, null);
				this.cameraCaptureGalleryUri = null;
			}
			activityLaunchingCamera.removeActivityResultListener(this);
			activityLaunchingCamera = null;
		}
		
		if (cameraRequest != null) {
			this.networkMgr.cancel(cameraRequest);
		}
		
		if (mediaConnection != null) {
			// Stop the connection from calling us
			mediaConnection.disconnect();
			mediaConnectionClient.setDelegate(null);
		}
		
		if (cameraCaptureFile != null) {
			this.cameraCaptureFile.delete();
		}
		
		if (this.cameraCropFile != null) {
			this.cameraCropFile.delete();
		}
		
	}
	
	/** The registration JS callback */
	String registerJSCallback;
	
	/** The registration URL */
	public static final String REGISTER = "register";
	
	/** The callback URL */
	public static final String CALLBACK = "callback";
	
	/**
	 * Handles user registration.  Register URL just invokes the registration activities and returns
	 * the user id upon success
	 * @param urlString URL from WebView callback
	 * @return True if URL was intended for this method.  False otherwise.
	 */
	private boolean handleRegisterUrl(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(REGISTER)) {
			result = true;
			
			this.notificationCenter.addObserver(this, "UserRegistrationCompleteEvent");
			this.registerJSCallback = url.getQueryParameter(CALLBACK); // Keep track of callback
			
			// Invoke the registration activities
			boolean registrationInitiated = this.userRegController.launchRegistration(false, "MelmetroURLHandler");
			if (!registrationInitiated) {
				// If it didn't start up, we won't receive the event so unregister
				this.notificationCenter.removeObserver(this, "UserRegistrationCompleteEvent");
			}
		}
		
		return result;
	}
	
	/**
	 * Handles user phone verification.
	 * @param urlString URL from WebView callback
	 * @return True if URL was intended for this method.  False otherwise.
	 */
	private boolean handleVerifyUrl(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(VERIFY)) {
			result = true;
			
			this.notificationCenter.addObserver(this, "VerifyPhoneCompleteEvent");
			this.verifyJSCallback = url.getQueryParameter(CALLBACK); // Keep track of callback
			
			// Invoke the verify phone flow
			boolean verifyInitiated = this.userRegController.launchVerifyPhoneFlow(null, "MelmetroURLHandler");
			if (!verifyInitiated) {
				// If it didn't start up, we won't receive the event so unregister
				this.notificationCenter.removeObserver(this, "VerifyPhoneCompleteEvent");
			}
		}
		
		return result;
	}
	
	/** The close URL */
	public static final String CLOSE = "close";
	
	/**
	 * Handles closing of the WebView.
	 * @param urlString URL from WebView callback
	 * @return True if URL was intended for this method.  False otherwise.
	 */
	private boolean handleCloseUrl(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(CLOSE)) {
			result = true;
			
			// Verify that we have a closeable WebView
			if (this.webViewCallback != null) {
				this.webViewCallback.closeWebView();
			}
		}
		
		return result;
	}
	
	/** The modal web view URL */
	public static final String MODAL_WEB_VIEW = "modalwebview";
	
	/**
	 * Handles a modal web view URL which just calls WebViewActivity
	 * @param urlString URL from WebView callback
	 * @return True if the URL was handled.  False otherwise.
	 */
	private boolean handleModalWebViewUrl(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(MODAL_WEB_VIEW)) {
			WebviewActionData data = new WebviewActionData();
			data.url = url.getQueryParameter(URL);
			String typeString = url.getQueryParameter(TYPE);
			try {
				data.type = Integer.parseInt(typeString);
			}
			catch (NumberFormatException e) {
				// A missing or non-numeric type opens the page without navigation buttons, as the
				// deep link handlers do.
				data.type = 0;
			}
			Activity currentActivity = this.appActivityMgr.getCurrentActivity();
			if (currentActivity != null) {
				WebViewActivity.handleWebView(data, currentActivity);
				result = true;
			}
		}
		
		return result;
	}
	
	/** The connect to facebook URL */
	public static final String FB_CONNECT = "fb/connect";
	
	/** The success callback URL */
	public static final String SUCCESS_CALLBACK = "success_callback";
	
	
	/** The fb connect success JS callback */
	String fbConnectSuccessJSCallback;
	
	/**
	 * Handles connecting to Facebook
	 * @param urlString URL from WebView callback
	 * @return True if the URL was handled.  False otherwise.
	 */
	private boolean handleFacebookUrl(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(FB_CONNECT)) {
			this.fbConnectSuccessJSCallback = url.getQueryParameter(SUCCESS_CALLBACK); // Keep track of callback
			this.notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");
			
			Activity currentActivity = this.appActivityMgr.getCurrentActivity();
			if (currentActivity != null) {
				this.fbConnectController.startLogin(currentActivity, fbLoginListener);
				result = true;
			}
		}
		
		return result;
	}
	
	/** The camera URL */
	public static final String CAMERA = "camera";
	
	/** Camera compression quality parameter */
	public static final String COMPRESSION_QUALITY = "compression_quality";
	
	/** Post URL */
	public static final String POST_URL = "post_url";
	
	/** The camera callback status shown */
	public static final String CAMERA_STATUS_SHOWN = "shown";
	
	/** The camera callback status canceled */
	public static final String CAMERA_STATUS_CANCELED = "canceled";
	
	/** The camera callback status uploading */
	public static final String CAMERA_STATUS_UPLOADING = "uploading";
	
	/** The camera callback status uploaded */
	public static final String CAMERA_STATUS_UPLOADED = "uploaded";
	
	/** The camera callback status error */
	public static final String CAMERA_STATUS_ERROR = "error";
	
	/** The camera compression quality */
	float cameraCompressionQuality = 1.0f;
	
	/**
	 * Handles camera URL parsing, it launches the camera capture from the current activity if applicable.
	 * @param urlString the URL of the event
	 * @return true if event was processed and false otherwise
	 */
	private boolean handleCameraUrl(String urlString) {
		boolean result = false;
		
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(CAMERA)) {
			// Extract camera params
			this.cameraJSCallback = url.getQueryParameter(CALLBACK);
			this.cameraPostUrl = url.getQueryParameter(POST_URL);
			
			String compressionQualityParam = url.getQueryParameter(COMPRESSION_QUALITY);
			if (compressionQualityParam != null && compressionQualityParam.length() > 0) {
				cameraCompressionQuality = Float.parseFloat(compressionQualityParam);
			}
			
			Activity currentActivity = this.appActivityMgr.getCurrentActivity();
			if (currentActivity != null) {
				// Register for activity result
				this.activityLaunchingCamera = (IAppActivity)currentActivity;
				this.activityLaunchingCamera.addActivityResultListener(this);
				
				// Create filenames using current time
				long currentTime = System.currentTimeMillis();
				String fileName = SD_CARD_TEMP_FILE + currentTime + SD_CARD_IMAGE_EXT;
				String cropFileName = SD_CARD_TEMP_CROP_FILE + currentTime + SD_CARD_IMAGE_EXT;
				
				// Create the camera intent, set the output location
				cameraCaptureFile = new File(fileName);
				cameraCropFile = new File(cropFileName);
				this.shouldWriteCropFile = false;
				
				Intent photoCaptureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
				photoCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraCaptureFile));
				currentActivity.startActivityForResult(photoCaptureIntent, CAPTURE_REQUEST_CODE);
				
				// Update the WebView
				String urlString2 = buildJSWithParam(this.cameraJSCallback, SKUrlHandler.CAMERA_STATUS_SHOWN);
				if ((urlString2 != null) && (this.webViewCallback != null)) {
					this.webViewCallback.loadUrl(urlString2);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/** The action sheet show URL */
	public static final String ACTIONSHEET_SHOW = "actionsheet/show";
	
	/** The action sheet callback JS callback */
	String actionSheetJSCallback;
	
	/**
	 * Records the callback of an action sheet URL; the URL is never consumed here.
	 * @param urlString the URL of the event
	 * @return always false
	 */
	private boolean handleActionSheetUrl(String urlString) {
		// Check if this is for us
		Uri url = Uri.parse(urlString);
		if (url.getPath().equals(ACTIONSHEET_SHOW)) {
			this.actionSheetJSCallback = url.getQueryParameter(CALLBACK);
		}
		
		return false;
	}
	
	/**
	 * Scan URLs are not handled.
	 * @param urlString the URL of the event
	 * @return always false
	 */
	private boolean handleScanUrl(String urlString) {
		return false;
	}
	
	@Override
	public boolean handleNativeLink(String urlString) {
		boolean result = false;
		
		if (!result) {
			result = handleActionSheetUrl(urlString);
		}
		
		if (!result) {
			result = handleScanUrl(urlString);
		}
		
		if (!result) {
			result = handleFacebookUrl(urlString);
		}
		
		if (!result) {
			result = handleModalWebViewUrl(urlString);
		}

		if (!result) {
			result = handleCloseUrl(urlString);
		}
		
		if (!result) {
			result = handleRegisterUrl(urlString);
		}
		
		if (!result) {
			result = handleVerifyUrl(urlString);
		}
		
		if (!result) {
			result = handleAPICall(urlString);
		}
		
		if (!result) {
			result = handleCameraUrl(urlString);
		}
		
		return result;
	}
	
	/** Data */
	public static final String DATA = "data";
	
	/**
	 * Notification handler for completed registration
	 */
	private void registrationComplete() {
		this.notificationCenter.removeObserver(this, "UserRegistrationCompleteEvent");
		if (this.registerJSCallback != null) {
			String urlString = buildJSWithParam(this.registerJSCallback, this.userAcct.getUserId());
			if ((urlString != null) && (this.webViewCallback != null)) {
				this.webViewCallback.loadUrl(urlString);
			}
			
			this.registerJSCallback = null;
		}
	}
	
	/**
	 * Notification handler for completed verify phone
	 */
	private void verifyPhoneComplete() {
		this.notificationCenter.removeObserver(this, "VerifyPhoneCompleteEvent");
		if (this.verifyJSCallback != null) {
			String urlString = buildJSWithParam(this.verifyJSCallback, null);
			if ((urlString != null) && (this.webViewCallback != null)) {
				this.webViewCallback.loadUrl(urlString);
			}
			
			this.verifyJSCallback = null;
		}
	}
	
	/** Told the Facebook login result; a token means connected. Held here because the controller keeps it weakly. */
	private final ScreenActionListener fbLoginListener = new ScreenActionListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onDismiss() {
		}

		@Override
		public void onSelected(String item) {
			facebookConnected();
		}
	};

	/**
	 * Notification handler for Facebook connected
	 */
	private void facebookConnected() {
		this.notificationCenter.removeObserver(this, "FBConnectControllerConnectedEvent");
		if (this.fbConnectSuccessJSCallback != null) {
			String urlString = buildJSWithParam(this.fbConnectSuccessJSCallback, null);
			if ((urlString != null) && (this.webViewCallback != null)) {
				this.webViewCallback.loadUrl(urlString);
			}
			
			this.fbConnectSuccessJSCallback = null;
		}
	}
	
	private String buildJSWithParam(String callbackJS, String param, Object param2) {
		StringBuilder fullUrl = buildJSHelper(callbackJS, param);
		if (fullUrl != null) {
			// finish script up
			fullUrl.append(",");
			fullUrl.append(param2.toString());
			fullUrl.append(")");
			return fullUrl.toString();
		}
		
		return null;
	}
	
	/** JS prefix */
	public static final String JS_PREFIX = "javascript:";
	
	private String buildJSWithParam(String callbackJS, String param) {
		StringBuilder fullUrl = buildJSHelper(callbackJS, param);
		if (fullUrl != null) {
			// finish script up
			fullUrl.append(")");
			return fullUrl.toString();
		}
		
		return null;
		
	}
	
	/**
	 * Starts a "javascript:" call to the callback, with the quoted parameter if given
	 */
	private StringBuilder buildJSHelper(String callbackJS, String param) {
		StringBuilder fullUrl = null;
		
		if ((callbackJS == null)) {
			return null;
		}
		else {
			fullUrl = new StringBuilder(JS_PREFIX);
			fullUrl.append(callbackJS);
			fullUrl.append("(");
			
			if (param != null) {
				fullUrl.append("\"");
				fullUrl.append(param);
				fullUrl.append("\"");
			}
		}
		
		return fullUrl;
	}

	@Override
	public void unregisterWebViewCallback() {
		this.webViewCallback = null;
	}

	@Override
	public void registerWebViewCallback(IWebViewLinkHandlerCallback webViewCallback) {
		this.webViewCallback = webViewCallback;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (activityLaunchingCamera != null) {
			// Launch crop activity
			// Use the file's URI and start the crop job
			cameraCaptureGalleryUri = uri;
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(uri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", DEFAULT_CROP_WIDTH);
			cropIntent.putExtra("outputY", DEFAULT_CROP_HEIGHT);
			if (this.clientFlagsMgr.clientFlags.writeCropImageToFile) {
				cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraCropFile));
				this.shouldWriteCropFile = true;
			}
			else {
				// Use returned bitmap
				cropIntent.putExtra("return-data", true);
			}
			
			Activity parentActivity = (Activity)activityLaunchingCamera;
			parentActivity.startActivityForResult(cropIntent, CROP_REQUEST_CODE);
			
			if (this.cameraCaptureProgress != null) {
				this.cameraCaptureProgress.dismiss();
				this.cameraCaptureProgress = null;
			}
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// Scan the file so that we can reference it by a URI
		mediaConnection.scanFile(cameraCaptureFile.getAbsolutePath(), null);
	}
}
