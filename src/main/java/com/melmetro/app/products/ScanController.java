/*
 * Wraps a Belritra barcode picker view and turns its callbacks into ScanListener events on the
 * main thread. initializeAndStartBarcodeScanning builds the picker, sets up the overlay and
 * QR/DataMatrix support, registers this object for scan and capture callbacks, and puts the view
 * behind the parent's other children. Each scan is paired with the next camera frame: didScan
 * stores the first new code and pauses scanning, then didCaptureImage compresses that frame to
 * JPEG and posts both to the listener. While one barcode waits for its frame, further scans are
 * ignored. The control methods use the picker, so they belong between initialization and
 * onDestroy.
 */
package com.melmetro.app.products;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.view.ViewGroup;

import com.mirasense.scanditsdk.BelritraSDKBarcodePicker;
import com.mirasense.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.mirasense.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.mirasense.scanditsdk.interfaces.BelritraSDKOverlay;
import com.mirasense.scanditsdk.interfaces.BelritraSDKScanSession;
import com.belritra.base.camera.SbICamera;
import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SIP;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class ScanController implements BelritraSDKOnScanListener, BelritraSDKCaptureListener {

	
	public static final int BELRITRA_LOGO_HEIGHT = 6;
	public static final float SCANNING_HOT_SPOT_X = 0.5f;
	public static final float SCANNING_HOT_SPOT_Y = 0.385f;
	public static final float VIEW_FINDER_WIDTH = 0.93f;
	public static final float VIEW_FINDER_HEIGHT = 0.43f;
	public static int sessionScanCount = 0;
	
	private static final String sBelritraSdkAppKey = "YOUR_BELRITRA_APP_KEY";

	/**
	 * Non-null only while a decoded barcode waits for its camera frame; both SDK callbacks check
	 * it to pair a scan with an image.
	 */
	private String barcodeWaitingForImage;
	private ViewGroup parentView;
	private SKBarcodePicker mBarcodePicker;
	private ScanListener scanListener;
	/**
	 * Runs listener callbacks on the main looper; it is created before the picker because both
	 * callback paths post through it.
	 */
	private Handler mainHandler;

	public static interface ScanListener {
		public void didInitializeCamera();
		public void didScanBarcode(String data, byte[] image);
	}
	
	public void startScanning() {
		mBarcodePicker.startScanning();
	}

	public void stopScanning() {
		mBarcodePicker.stopScanning();
		// Resets the picker after stopping it.
		mBarcodePicker.reset();
	}

	public void pauseScanning() {
		mBarcodePicker.pauseScanning();
	}
	
	public void resumeScanning() {
		mBarcodePicker.resumeScanning();
	}
	
	public void setScanListener(ScanListener scanListener) {
		this.scanListener = scanListener;
	}

	public void initializeAndStartBarcodeScanning(Context context, ViewGroup parentView, AppPreferences appPrefs) {
		mainHandler = new Handler(context.getMainLooper());
		
		// Initialize the scanner view
		SKBarcodePicker picker = new SKBarcodePicker(context, sBelritraSdkAppKey, this);
		mBarcodePicker = picker;
		
		// Setup the barcode picker
		configureBarcodePicker(context, appPrefs);

	    this.parentView = parentView;
	    mBarcodePicker.setPadding(1, 1, 1, 1);
	    // Index 0 puts the picker first in the parent's child order, so it is drawn underneath the
	    // other children.
	    this.parentView.addView(mBarcodePicker, 0);
	}
	
	
	public void onDestroy() {
		if (mainHandler != null) {
			// A null token drops every pending runnable, so no listener call queued before
			// destruction still runs.
			mainHandler.removeCallbacksAndMessages(null);
		}
		if (mBarcodePicker != null) {
			BelritraSDKOverlay overlayView = mBarcodePicker.getOverlayView();
			if (overlayView != null) {
				overlayView.removeAllListenes();
			}
			if (mBarcodePicker.isScanning()) {
				mBarcodePicker.stopScanning();
			}
			parentView.removeView(mBarcodePicker);
			parentView = null;
			mBarcodePicker = null;
			// Clearing the listener makes any runnable already running skip delivery through its
			// null check.
			scanListener = null;
		}
	}
	
	private void configureBarcodePicker(Context context, AppPreferences appPrefs) {
	    // Set overlay properties
	    BelritraSDKOverlay overlayView = mBarcodePicker.getOverlayView();
	    // Overlay settings apply only when an overlay exists; symbologies and listeners below are
	    // set either way.
	    if (overlayView != null) {
	    	mBarcodePicker.setScanningHotSpot(SCANNING_HOT_SPOT_X, SCANNING_HOT_SPOT_Y);
	    	overlayView.setViewfinderDimension(VIEW_FINDER_WIDTH, VIEW_FINDER_HEIGHT, 0, 0);
	    	
	        // Don't draw the viewfinder rectangle
	        overlayView.drawViewfinder(false);
	        
	        // Move the flash button and set its images
	        overlayView.setTorchButtonPosition(0f, 0.08f, 0x43, 0x21);
			Bitmap blueBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flash_blue);
			Bitmap grayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flash);
			// flash_blue is shown while the torch is on and flash while it is off.
			overlayView.setTorchOnImage(blueBitmap, blueBitmap);
			overlayView.setTorchOffImage(grayBitmap, grayBitmap);
	        
	        // Enable the flash button.
	        overlayView.setTorchEnabled(true);
	        
	        // Beep and vibrate follow the preferences as read once, at configuration time.
	        overlayView.setBeepEnabled(appPrefs.isSoundEnabled());
	        overlayView.setVibrateEnabled(appPrefs.isVibrateEnabled());
	    }
	
	    // Support QR and DataMatrix codes
	    mBarcodePicker.setQrEnabled(true);
	    mBarcodePicker.setDataMatrixEnabled(true);
	    
	    mBarcodePicker.addOnScanListener(this);
	    // Both registrations are needed: didScan picks the barcode and didCaptureImage supplies
	    // the frame that goes with it.
	    mBarcodePicker.setCaptureListener(this);
	}

	public void setScanningHotSpot(float x, float y) {
		
		mBarcodePicker.setScanningHotSpot(x, y);
	}
		
	/**
	 * Holds the controller through a WeakReference, so the picker view does not keep the
	 * controller reachable by itself.
	 */
	private class SKBarcodePicker extends BelritraSDKBarcodePicker {
		private WeakReference<ScanController> scanControllerRef;
		
		public SKBarcodePicker(Context context, String appKey, ScanController scanController) {
			super(context, appKey);
			this.scanControllerRef = new WeakReference<ScanController>(scanController);
		}
	
		@Override
		public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing cameraFacing,
				int width, int height) {			
			super.didInitializeCamera(camera, cameraFacing, width, height);
			// The controller may already have been collected, and then the camera event is
			// dropped.
			final ScanController scanController = scanControllerRef.get();
			if (scanController != null) {
				scanController.mainHandler.post(new Runnable() {
					@Override public void run() {
						if (scanController.scanListener != null) {
							scanController.scanListener.didInitializeCamera();
						}
					}
				});
			}
		}
	};

	@Override
	public void didScan(BelritraSDKScanSession session) {
		if (barcodeWaitingForImage == null) {
			if (scanListener != null) {
				// Only the first newly decoded code is kept; clearing the session discards the
				// rest.
				barcodeWaitingForImage = session.getNewlyDecodedCodes().get(0).getData();
				session.pauseScanning();
				session.clear();
			} else {
				// With no listener set, the scan is only reported to SIP and scanning is not
				// paused.
				SIP.onEndEvent(1025);
			}
		}
	}

	@Override
	public void didCaptureImage(byte[] data, int width, int height) {
		// Frames that arrive while no barcode is pending are ignored.
		if (barcodeWaitingForImage != null) {
			final String barcodeToSend = barcodeWaitingForImage;
			// Clearing the field before compressing lets didScan accept a new barcode as soon as
			// this frame is taken.
			barcodeWaitingForImage = null;
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream(data.length);
			YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
			Rect rectangle = new Rect(0,0, width, height);
			// The whole frame, read as NV21 at the given size, is encoded at JPEG quality 30 on a
			// 0 to 100 scale.
			yuvimage.compressToJpeg(rectangle, 30, bos2);
			final byte[] compressedData = bos2.toByteArray(); 
			mainHandler.post(new Runnable() {
				@Override public void run() {
					// The listener is checked when the runnable runs, because onDestroy may have
					// cleared it since the post.
					if (scanListener != null) {
						scanListener.didScanBarcode(barcodeToSend, compressedData);
					}
				}
			});
		}
	}
}
