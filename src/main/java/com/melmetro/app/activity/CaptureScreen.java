package com.melmetro.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.application.SKApp;
import com.melmetro.app.products.ScanController;

/**
 * The camera of the scanning activity: scans until a barcode is read, then returns to the screen
 * below (ScanDetailsScreen) with the barcode and the frame it was read in. The screen argument is
 * the product's "what you earn" text, shown over the camera.
 */
public class CaptureScreen extends BaseScreen implements ScanController.ScanListener {

	public static class ScreenResult {
		public String scanBarcode;
		public Bitmap scanImage;
	}

	FrameLayout mainView;
	ScanController scanController;

	@Override
	public View getView() {
		return mainView;
	}

	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup vContainer, Object screenArgs) {
		mainView = new FrameLayout(activity);
		if (screenArgs instanceof String) {
			TextView earnText = new TextView(activity);
			earnText.setText((String) screenArgs);
			mainView.addView(earnText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		scanController = new ScanController();
		scanController.setScanListener(this);
		scanController.initializeAndStartBarcodeScanning(activity, mainView, ((SKApp) activity.getApplication()).appPrefs);
	}

	@Override
	public void onPause() {
		super.onPause();
		scanController.pauseScanning();
	}

	@Override
	public void onResume(Object result) {
		super.onResume(result);
		scanController.resumeScanning();
	}

	@Override
	public void onDestroy() {
		scanController.onDestroy();
		super.onDestroy();
	}

	public void refreshImageData() {
	}

	public void releaseImageData() {
	}

	@Override
	public void didInitializeCamera() {
	}

	@Override
	public void didScanBarcode(String data, byte[] image) {
		scanController.stopScanning();
		ScreenResult result = new ScreenResult();
		result.scanBarcode = data;
		result.scanImage = image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null;
		StackScreen stackScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
		if (stackScreen != null) {
			stackScreen.popScreen(result);
		}
	}
}
