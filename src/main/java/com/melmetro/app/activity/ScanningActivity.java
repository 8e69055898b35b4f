/*
 * Full-screen scanning flow built on a StackScreen: a details screen is pushed first and, when the
 * product allows scanning, a capture screen on top of it. Its arguments come from the application,
 * set by whoever launched it. When the activity is recreated without them, they are rebuilt from
 * the location id and product JSON stored in onSaveInstanceState. With no arguments from either
 * source, the activity finishes.
 */
package com.melmetro.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.SKAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanningActivity extends BaseActivity {
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in createScreen.
	 */
	private static final String BUNDLE_LOC_ID = "locId";
	private static final String BUNDLE_PRODUCT_INFO = "productInfo";
	
	StackScreen stack;
	ScreenArgs args;

	public static final String SCAN_SUCCEEDED = "ScanSucceeded";


	@Override
	public boolean blocksPopups() {
		return true;
	}

	@Override
	protected IScreen createScreen(Bundle savedInstanceState) {
		this.stack = new StackScreen();
		SKApp app = (SKApp) getApplication();
		// Read before the bundle, so args from the app take precedence over saved ones.
		this.args = (ScreenArgs) app.getScreenArgs();
		
		//if we are resetting, recreate the product info that was passed in
		if (args == null && savedInstanceState != null){
			String savedLocId = savedInstanceState.getString(BUNDLE_LOC_ID);
			String savedProductInfoJSON = savedInstanceState.getString(BUNDLE_PRODUCT_INFO);
			if (savedLocId != null && savedProductInfoJSON != null){
				try {
					JSONObject productJSON = new JSONObject(savedProductInfoJSON);
					SKAPI.ProductFamilyInfo savedProductInfo = new SKAPI.ProductFamilyInfo();
					savedProductInfo.populateUsingJSONObject(productJSON);
					
					args = new ScreenArgs();
					args.productInfo = savedProductInfo;
					args.locationId = savedLocId;
				} catch (JSONException e){
					Log.e(ScanningActivity.class.getName(), "JSON EXCEPTION trying to load scan product info from bundle state");
				}
			}
		}

		if (args == null){
			Log.e(ScanningActivity.class.getName(), " ARGS WERE NULL and we didn't have any product info in the bundle");
			this.finish();
			// Returns before the stack is filled; at this point the activity has only requested to
			// finish.
			return screen;
		}
		this.stack.onCreate(this, savedInstanceState, null, null, null);
		// The details screen is pushed first so it sits under the camera screen.
		this.stack.pushScreenFromOnCreate(ScanDetailsScreen.class, args);
		if (args.productInfo.canScan){
			pushCameraScreen(true);
		}
		return stack;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		stack = null;
	}

	@Override
	protected View getContentView() {
		return this.stack.getView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Written only when both parts exist, matching the check on restore; product info is
		// stored as a JSON string.
		if (args != null && args.locationId != null && args.productInfo != null){
			try {
				outState.putCharSequence(BUNDLE_PRODUCT_INFO, args.productInfo.toJSONObject().toString());
				outState.putCharSequence(BUNDLE_LOC_ID, args.locationId);
			} catch (JSONException e){
				Log.e(StoreDetailsActivity.class.getName(), "JSON EXCEPTION trying to save scan product info to bundle state");
			}
		}
	}
	
	/**
	 * fromOnCreate selects the push variant used while the stack is being built in createScreen;
	 * the capture screen receives the product's whatYouEarnText.
	 */
	public void pushCameraScreen(boolean fromOnCreate){
		if (fromOnCreate){this.stack.pushScreenFromOnCreate(CaptureScreen.class, this.args.productInfo.whatYouEarnText);}
		else {this.stack.pushScreen(CaptureScreen.class, this.args.productInfo.whatYouEarnText);}
	}


	/**
	 * Arguments handed to this activity through the application: the location id, and the product
	 * family info whose canScan decides whether the camera screen is pushed.
	 */
	public static class ScreenArgs{
		public String locationId;
		public SKAPI.ProductFamilyInfo productInfo;
	}
}
