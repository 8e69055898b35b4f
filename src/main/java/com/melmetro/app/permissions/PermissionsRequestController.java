package com.melmetro.app.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import androidx.core.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Each instance handles one permission and drives one popup view, showing it only while that
 * permission is not usable.
 */
public class PermissionsRequestController implements PermissionsCallback {
	
	//view associated with the permission to handle
	//we set this view's onclick when this class determines permission needs to be granted
	//we set this view's onclick when popup needs showing
	private WeakReference<View> mainView;
	
	//need a reference to the app's context
	private WeakReference<AppScreen> context;
	
	//logger for user events
	private WeakReference<UserEventLogger> logger;
	
	//needed for request codes
	public final static int BLUETOOTH_PERMISSION = 1;
	public final static int MICROPHONE_PERMISSION = 2;
	public final static int LOCATION_PERMISSION = 3;
	public final static int CAMERA_PERMISSION = 4;
	
	//needed to keep track of which permission you are handling because there are multiple instances of this class
	private String thePermission;
	
	/**
	 * 
	 * @param v, the popup view
	 * @param c,context, the context that contains the view
	 * @param permission, the permission that this Ctrl handles
	 * @param userEventLogger, a logger
	 */
	
	public PermissionsRequestController(View v, AppScreen c, String permission, UserEventLogger userEventLogger) {
		// Weak references keep this controller from holding the screen, view or logger alive;
		// every use must allow for them being cleared.
		context = new WeakReference<AppScreen>(c);
		mainView = new WeakReference<View>(v);
		logger = new WeakReference<UserEventLogger>(userEventLogger);
		thePermission = permission;
		
		SKTextView instructionsTxt = (SKTextView)v.findViewById(R.id.instructions_text);
		ImageView img = (ImageView)v.findViewById(R.id.image_view);
		ImageView cancelBtn = (ImageView)v.findViewById(R.id.close_button);
		
		
		//bluetooth type is handled slightly differently from remaining ones so we need the case for it
		switch(permission) {
		// Location uses a separate action button rather than a click on the whole popup, and sets
		// no image.
		case Manifest.permission.ACCESS_COARSE_LOCATION:
			v.setBackgroundColor(Color.WHITE);
			
			instructionsTxt.setText(R.string.permission_location_denied);
			
			SKButton locButton = (SKButton)v.findViewById(R.id.action_button);
			
			locButton.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onClick(View view) {
					if (null == context || context.get() == null) return;
					SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
					rec.element = 214;
					rec.action = 4;
					try {
						logRecord(rec);
					} catch(JSONException e) {}
					// LOCATION_PERMISSION comes back as theRequest in processPermissionResponse,
					// which picks the log element from it.
					context.get().requestPermissions(new String[]{permission}, LOCATION_PERMISSION);
				}
			});
			
			SKAPI.ClientLogRecord locRec = new SKAPI.ClientLogRecord();
			// Logged once at construction time, only when the permission is already missing.
			if(isPermissionDenied()) {
				locRec.element = 214;
				locRec.action = 3;
				try {
					logRecord(locRec);
				} catch(JSONException e) {}
			}
			
			break;
		case Manifest.permission.BLUETOOTH:
			// Bluetooth's popup click handler is not set here; checkBluetooth sets it, depending
			// on whether the permission or the adapter is the problem.
			v.setBackgroundColor(c.getResources().getColor(R.color.gray_122_133_141));
			instructionsTxt.setText(R.string.permission_bluetooth_denied);
			img.setImageResource(R.drawable.bluetooth_white_circle_icon);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
					rec.element = 212;
					rec.action = 5;
					try {
						logRecord(rec);
					} catch(JSONException e) {}
					// The dismissal is logged even when the view is already gone.
					if(null == mainView || mainView.get() == null) return;
					View v = mainView.get();
					v.setVisibility(View.GONE);
				}
			});
			
			// Called here for the logging side effect and to attach the click handler; visibility
			// is left to managePermission.
			if(!checkBluetooth()) {
				SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
				rec.element = 212;
				rec.action = 3;
				try {
					logRecord(rec);
				} catch(JSONException e) {}
			}
			break;
		case Manifest.permission.CAMERA:
			v.setBackgroundColor(c.getResources().getColor(R.color.red_232_76_61));
			img.setImageResource(R.drawable.camera);
			
			v.setOnClickListener(new View.OnClickListener() {

				
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onClick(View view) {
					if (null == context || context.get() == null) return;
				
					
					SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
					rec.element = 213;
					rec.action = 4;
					try {
						logRecord(rec);
					} catch(JSONException e) {}
					context.get().requestPermissions(new String[]{permission}, CAMERA_PERMISSION);
					
				}
			});
			
			if(isPermissionDenied()) {
				SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
				rec.element = 213;
				rec.action = 3;
				try {
					logRecord(rec);
				} catch(JSONException e) {}
			}
			
			instructionsTxt.setText(R.string.permission_camera_denied);
			
			break;
		case Manifest.permission.RECORD_AUDIO:
			v.setBackgroundColor(c.getResources().getColor(R.color.red_232_76_61));
			img.setImageResource(R.drawable.microphone_white_circle_icon);
			instructionsTxt.setText(R.string.permission_microphone_denied);
			
			v.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onClick(View view) {
					if (null == context || context.get() == null) return;
					SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
					rec.element = 211;
					rec.action = 4;
					try {
						logRecord(rec);
					} catch(JSONException e) {}
					// Asked through the base activity, unlike location and camera, which ask
					// through the screen itself.
					context.get().getBaseActivity().requestPermissions(new String[]{permission}, MICROPHONE_PERMISSION);
				}
			});
			
			if(isPermissionDenied()) {
				SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
				rec.element = 211;
				rec.action = 3;
				try {
					logRecord(rec);
				} catch(JSONException e) {}
			}
			break;
		default:
			// An unsupported permission gets no handlers and stays hidden.
			v.setVisibility(View.GONE);
			break;
		}
	}
	
	
	/*
	 * manages whether or not we are to show the permission popup, 
	 * its decision is independent from managing any click handling
	 */
	public void managePermission() {
		// Every change goes through the view returned by mainView.get(), so the view must still be
		// alive when this runs.
		if(null == context || context.get() == null) return;
		
		// all popups are defaulted to be invisible
		mainView.get().setVisibility(View.GONE);
		
		// Bluetooth is never shown on the permission check alone; it also shows when the adapter
		// is missing or switched off.
		if(isPermissionDenied() && !thePermission.equals(Manifest.permission.BLUETOOTH))  mainView.get().setVisibility(View.VISIBLE);
		else if(thePermission.equals(Manifest.permission.BLUETOOTH)) {
			if(!checkBluetooth()) mainView.get().setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * checks if bluetooth permission and adapter is on, what to do in each case
	 */
	private boolean checkBluetooth() {
		// Returns false when there is no adapter, when the permission is missing, or when the
		// adapter is off; each case leaves the popup shown.
		boolean result = true;
		if(null == mainView || mainView.get() == null) return false;
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) { 
			result = false;
		} else {
			if(null == context || context.get() == null) return false;
			// The permission is checked before the adapter state, so a missing permission always
			// wins over a switched-off adapter.
			if(isPermissionDenied()) { 
				result = false;
				mainView.get().setOnClickListener(new View.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onClick(View view) {
						context.get().getBaseActivity().requestPermissions(new String[]{Manifest.permission.BLUETOOTH}, BLUETOOTH_PERMISSION);
						SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
						rec.element = 212;
						rec.action = 4;
						try {
							logRecord(rec);
						} catch(JSONException e) {}
					}
				});
			} else if (!mBluetoothAdapter.isEnabled()) {
				result = false;
				mainView.get().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
						rec.element = 212;
						rec.action = 4;
						try {
							logRecord(rec);
						} catch(JSONException e) {}
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Request code BLUETOOTH_PERMISSION is reused for the enable-adapter
						// activity result, so both arrive under the same code.
						context.get().startActivityForResult(enableBtIntent, PermissionsRequestController.BLUETOOTH_PERMISSION);
					}
				});
			}
		}

		return result;
		
	}
	
	/*
	 * returns whether or not the permission is ask or denied, true if ask or deny, false otherwise
	 * always false below android API 23
	 */
	public boolean isPermissionDenied() {
		boolean result = false;
		
		// Runtime permissions only exist from API 23, so older versions always count as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    // With no context, the result stays as granted, so a cleared screen reads as not
		    // denied.
		    int innerResult = PackageManager.PERMISSION_GRANTED;
		    
		    if(null != context && context.get() != null) {
		    	innerResult = PermissionChecker.checkSelfPermission(context.get().getBaseActivity().getApplicationContext(), thePermission);
		    }
		    
		    result = innerResult != PackageManager.PERMISSION_GRANTED;
		}
		
		return result;
	}
	

	
	@Override
	public void processPermissionResponse(int theRequest, int theResult) {
		SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
		
		// An unknown request code leaves element at its default and is still logged.
		switch(theRequest) {
			case BLUETOOTH_PERMISSION:
				rec.element = 212;
				break;
			case MICROPHONE_PERMISSION:
				rec.element = 211;
				break;
			case LOCATION_PERMISSION:
				rec.element = 214;
				break;
			case CAMERA_PERMISSION:
				rec.element = 213;
				break;
		}
		
		switch(theResult) {
		// Any result other than granted, including an empty or cancelled one, is logged as denied.
		case 0: //PackageManager.PERMISSION_GRANTED
			rec.action = 8;
			break;
		default:
			rec.action = 9;
			break;
		}
		
		try {
			logRecord(rec);
		} catch(JSONException e) {}
		
		// The popup is re-evaluated so it hides once the permission is granted.
		managePermission(); //when android response to the user has been made, manage whether the permission is still denied or not
	}

	private void logRecord(SKAPI.ClientLogRecord rec) throws JSONException {
		UserEventLogger l = logger.get();
		if (l != null) l.logEventRecord(rec);
	}

	//the following static methods check in a single call whether a permission is granted
	public static boolean checkPermission(String permission, Context context) {
		return (permission != null && context != null && PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
	}
	
	public static boolean checkBluetooth(Context context) {
		// The first condition is always true; only the permission check and adapter state decide
		// the result.
		if (Manifest.permission.BLUETOOTH.equals(Manifest.permission.BLUETOOTH) && 
				PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
		}
		return false;
	}
	
	
	
}
