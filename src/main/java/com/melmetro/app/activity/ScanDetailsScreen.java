/*
 * Shows a product's scan details inside ScanningActivity and validates barcodes returned from the
 * capture screen. onResume receives the capture result, shows a progress dialog and sends a
 * ProductsScanRequest, adding location data and, when a client flag is set, a JPEG of the scan; it
 * then lays the screen out according to the product's canScan value. completedResponse turns
 * server status 0 or 1 into lastStatus, and both setImages and showDetailsForProduct switch on
 * lastStatus. Between them they choose which header, shadows and wrong-barcode button are visible
 * and which view the scroll area sits below. A cached small product image is shown while the large
 * one is fetched in the background, and onDestroy cancels the outstanding image and scan requests.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.PointsView;
import com.melmetro.app.widget.PointsViewFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.bouncycastle.util.encoders.Base64;

public class ScanDetailsScreen extends BaseScreen implements IAPICallback, IImageCallback {

	/**
	 * Cast from the host activity in onCreateScreen, so this screen only works when hosted by
	 * ScanningActivity.
	 */
	private ScanningActivity activity;
	/**
	 * args.productInfo is read without a null check in onResume, setImages and validateBarcode, so
	 * the screen args must carry it.
	 */
	private ScanningActivity.ScreenArgs args;
	private RelativeLayout mainView;

	private TextView headerText;
	private ImageView headerImg;
	private Button wrongBarcodeButton;

	private TextView titleText;
	private ImageView productImage;
	private TextView descriptionText;
	private ScrollView scanDetails;
	private RelativeLayout scanBackground;
	private RelativeLayout scanContent;
	private ImageView shadowHeader;
	private ImageView shadowTop;

	private ProgressDialog validatingScanDialog;

	private SKLogger logger;
	private APIManager apiManager;
	private ImageManager imageManager;
	private AlertViewFactory alertFactory;
	private LocationNotifier locNotifier;
	private NotificationCenter notificationCenter;
	private ClientFlagsManager clientFlagsMgr;
	private SKAPI.ProductsScanRequest scanRequest;

	private static final int STATUS_CAN_NOT_SCAN = 0;
	private static final int STATUS_WRONG_BARCODE = 1;
	private static final int STATUS_NO_ERROR = 2;

	/**
	 * -1 matches no case in either switch, so layout calls made before onResume sets a status
	 * leave the header, shadows and button as inflated.
	 */
	int lastStatus = -1;

	private DeviceInfo deviceInfo;


	private PointsViewFactory pointsViewFactory;
	private PointsView pointsView;

    View.OnClickListener clickListener = new View.OnClickListener() {
        // The wrong-barcode button sends the user back to the camera screen.
        public void onClick(View v) {
			if(v == wrongBarcodeButton) {
				activity.pushCameraScreen(false);
			}
        }
    };

	@Override
	public void onCreateScreen(Activity activity,  Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {
	    this.activity = (ScanningActivity) activity;
	    this.args = (ScanningActivity.ScreenArgs) screenArgs;

	    SKApp app = (SKApp)activity.getApplication();

	    this.logger = app.logger;
	    this.apiManager = app.apiManager;
	    this.alertFactory = app.alertFactory;
	    this.locNotifier = app.locNotifier;
	    this.clientFlagsMgr = app.clientFlagsManager;
	    this.imageManager = app.imageManager;
	    this.notificationCenter = app.notificationCenter;
	    this.pointsViewFactory = app.pointsViewFactory;
	    this.deviceInfo = app.deviceInfo;

	    mainView = (RelativeLayout)LayoutInflater.from(activity).inflate(
	    		R.layout.scan_details_screen, parentView, false);

	    this.wrongBarcodeButton = (Button)mainView.findViewById(R.id.scan_wrong_barcode);
	    this.headerImg = (ImageView)mainView.findViewById(R.id.scan_header_img);
	    this.headerText = (TextView)mainView.findViewById(R.id.scan_header_text);
	    this.titleText = (TextView)mainView.findViewById(R.id.scan_details_title);
	    this.productImage = (ImageView) mainView.findViewById(R.id.scan_details_img);
	    this.descriptionText = (TextView) mainView.findViewById(R.id.scan_details_desc);
	    this.scanDetails = (ScrollView)mainView.findViewById(R.id.scan_details);
	    this.shadowHeader = (ImageView)mainView.findViewById(R.id.shadow_header);
	    this.shadowTop = (ImageView)mainView.findViewById(R.id.shadow_top);
	    this.scanBackground = (RelativeLayout)mainView.findViewById(R.id.scan_background);
	    this.scanContent = (RelativeLayout)mainView.findViewById(R.id.scan_content);
	    
	    RelativeLayout pointsViewLayout = (RelativeLayout)mainView.findViewById(R.id.app_points_view);
	    // Created through the factory and handed back to the same factory in onDestroy.
	    this.pointsView = pointsViewFactory.createPointsView( activity );
	    pointsViewLayout.addView( pointsView );

		this.wrongBarcodeButton.setOnClickListener( clickListener );
	}
	
	@Override
	public View getView() {
		return this.mainView;
	}

	/**
	 * Validate the barcode by contacting the server.
	 */
	private void validateBarcode(String barcode, Bitmap image) {
		// A null barcode sends nothing and shows no dialog.
		if ( barcode != null ) {
			// The dialog is created once and re-shown on later scans; completedResponse dismisses
			// it.
			if ( validatingScanDialog == null ) {
				this.validatingScanDialog  = ProgressDialog.show( activity, "", activity.getString(R.string.scan_validating) );
			} else {
				this.validatingScanDialog.show();
			}
			
			//prefix another zero when the barcode starts with a single leading zero
			String barcodeToValidate = barcode;
			// Example: "0123" becomes "00123", while "00123" and the single character "0" are sent
			// unchanged.
			if (barcode.length() > 1 && '0' == barcode.charAt(0) && '0' != barcode.charAt(1)) {
				barcodeToValidate = "0" + barcode;
			}
			
			this.scanRequest = new SKAPI.ProductsScanRequest();
			this.scanRequest.productFamilyId = args.productInfo.productFamilyId;
			this.scanRequest.barcode = barcodeToValidate;
			this.scanRequest.locationId = args.locationId;
			this.scanRequest.add = deviceInfo.getAdd();
			this.scanRequest.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);

			// When no last location is known, the latitude, longitude, accuracy and timestamp
			// fields are left at the request's defaults.
			Location loc = locNotifier.getLastLocation();
			if(loc != null) {
				this.scanRequest.lat = loc.getLatitude();
				this.scanRequest.lng = loc.getLongitude();
				this.scanRequest.accuracy = new Double(loc.getAccuracy());
				this.scanRequest.coordTimestamp = loc.getTime();
				this.scanRequest.currTimestamp = System.currentTimeMillis();
			}
			
			if (clientFlagsMgr.clientFlags.sendScanImage) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The flag's fraction is scaled to a JPEG quality, so a value of 0.8 gives quality
				// 80; the bytes are then Base64-encoded into imageData.
				image.compress(Bitmap.CompressFormat.JPEG, (int)Math.round(100.0 * clientFlagsMgr.clientFlags.scanImageCompression.doubleValue()), baos);

				byte[] imageBytes = baos.toByteArray();
				String imageDataBase64 = new String(Base64.encode(imageBytes));
				
				this.scanRequest.imageData = imageDataBase64;
			}
						
			// The reply arrives in completedResponse, which matches it against scanRequest by
			// identity.
			apiManager.fetch( this.scanRequest , this );
		}
	}

	/**
	 * Show the details for this product. 
	 */
	private void showDetailsForProduct(boolean shouldSetText) {		
		setImages();
		
		// Fresh params on each call ensure that a BELOW rule from an earlier status does not carry
		// over.
		RelativeLayout.LayoutParams scanDetails_params = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The scroll area is anchored below the header text, the wrong-barcode button or the app
		// header, depending on the status.
		switch(this.lastStatus) {
		case STATUS_CAN_NOT_SCAN:			
			this.headerText.setVisibility(View.VISIBLE);
			if (args.productInfo != null)
				this.headerText.setText(args.productInfo.whereToScanText);
			
			scanDetails_params.addRule(RelativeLayout.BELOW,this.headerText.getId());
			this.scanDetails.setLayoutParams(scanDetails_params);
			
			break;
		case STATUS_WRONG_BARCODE:
			this.headerText.setVisibility(View.GONE);
			scanDetails_params.addRule(RelativeLayout.BELOW,this.wrongBarcodeButton.getId());
			this.scanDetails.setLayoutParams(scanDetails_params);
			break;
		case STATUS_NO_ERROR:
			this.headerText.setVisibility(View.GONE);
			scanDetails_params.addRule(RelativeLayout.BELOW,R.id.app_header);
			this.scanDetails.setLayoutParams(scanDetails_params);
			break;
		}

		// Server replies pass false, which keeps the title and description set by onResume.
		if( shouldSetText ) {
			this.titleText.setText(args.productInfo.title);				
			this.descriptionText.setText( args.productInfo.descriptionText );
		}		
	}

	/**
	 * Validate a barcode returned by the capture screen, then show the product details
	 */
	@Override
	public void onResume(Object result) {
		super.onResume(result);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The result is non-null only when returning from the capture screen. Validation runs
		// asynchronously, so the layout below first reflects canScan and may later be switched by
		// completedResponse.
		if ( result != null ) {
			CaptureScreen.ScreenResult r = (CaptureScreen.ScreenResult) result;	
			validateBarcode( r.scanBarcode, r.scanImage );
		}  
		if (args.productInfo.canScan ) {
			lastStatus = STATUS_NO_ERROR;
			showDetailsForProduct( true  );
		} else {
			lastStatus = STATUS_CAN_NOT_SCAN;
			showDetailsForProduct( true  );
		}
	}

	/**
	 * Setup the images to be displayed 
	 */
	private void setImages() {
		// The backgrounds are set on every call because releaseImageData clears mainView's
		// background, and refreshImageData restores it by calling this method.
		this.scanBackground.setBackgroundResource(R.drawable.scan_stretchable_background);
		this.mainView.setBackgroundResource(R.drawable.background);
		
		switch(this.lastStatus) {
		case STATUS_CAN_NOT_SCAN:
			this.shadowTop.setVisibility(View.GONE);
			this.shadowTop.setImageDrawable(null);
			this.shadowHeader.setVisibility(View.VISIBLE);
			this.shadowHeader.setImageResource(R.drawable.shadow_fade_top);
			this.headerImg.setVisibility(View.VISIBLE);
			this.headerImg.setImageResource(R.drawable.scan_header);
			this.wrongBarcodeButton.setVisibility(View.GONE);
			this.wrongBarcodeButton.setBackgroundDrawable(null);
			break;
		case STATUS_WRONG_BARCODE:
			this.shadowTop.setVisibility(View.VISIBLE);
			this.shadowTop.setImageResource(R.drawable.shadow_fade_top);
			this.shadowHeader.setVisibility(View.GONE);
			this.shadowHeader.setImageDrawable(null);
			this.headerImg.setVisibility(View.GONE);
			this.headerImg.setImageDrawable(null);
			this.wrongBarcodeButton.setVisibility(View.VISIBLE);
			this.wrongBarcodeButton.setBackgroundResource(R.drawable.scan_wrong_barcode_button);
			break;
		case STATUS_NO_ERROR:
			this.shadowTop.setVisibility(View.VISIBLE);
			this.shadowTop.setImageResource(R.drawable.shadow_fade_top);
			this.shadowHeader.setVisibility(View.GONE);
			this.shadowHeader.setImageDrawable(null);
			this.headerImg.setVisibility(View.GONE);
			this.headerImg.setImageDrawable(null);
			this.wrongBarcodeButton.setVisibility(View.GONE);
			this.wrongBarcodeButton.setBackgroundDrawable(null);
			break;
		}
		
		// On a large-image cache miss, the small image is shown and the large one is fetched and
		// later applied in receivedResponse; if the small image is not cached either, the image
		// view is cleared.
		Bitmap b= imageManager.findBitmapInCache(args.productInfo.largeImageUrl);
		if ( b == null) {
			b = imageManager.findBitmapInCache(args.productInfo.smallImageUrl);	
			imageManager.fetch(args.productInfo.largeImageUrl, this);
			//we want to set the small image first
			this.productImage.setImageBitmap(b);
		} else {
			this.productImage.setImageBitmap(b);
		}
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();	
		// Cancelling here stops late image callbacks from touching views after teardown.
		imageManager.cancel(this);
		if ( this.scanRequest != null ) {
			apiManager.cancel(this.scanRequest, this);
		}
		// Dismissed here so a dialog still showing does not outlive the screen.
		if ( this.validatingScanDialog != null && this.validatingScanDialog.isShowing() ) {
			this.validatingScanDialog.dismiss();
		}
		this.scanRequest = null;
		this.pointsViewFactory.destroyPointsView(this.pointsView);
		this.pointsView = null;
		this.scanRequest = null;
		this.mainView = null;
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if ( request == this.scanRequest ) {
			// The dialog is dismissed before the reply is handled, whether the request succeeded
			// or not.
			validatingScanDialog.dismiss();			
			if ( response.success) {
				SKAPI.ProductsScanResponse resp = (SKAPI.ProductsScanResponse) response.responseData;		
				logScanResult(resp);
				// Status 0 opens the partner web view if there is one, broadcasts "ScanSucceeded"
				// and shows the no-error layout. Status 1 shows the wrong-barcode layout. Any
				// other status is only logged.
				if ( resp.status == 0 ) {
					if(args.productInfo.partnerWebviewData != null) {
						WebViewActivity.handleWebView(args.productInfo.partnerWebviewData, activity);
					}
					notificationCenter.notifyEvent("ScanSucceeded");
					lastStatus = STATUS_NO_ERROR;
					showDetailsForProduct(false);
				} else if ( resp.status == 1 ){
					lastStatus = STATUS_WRONG_BARCODE;
					showDetailsForProduct(false);
				}
			} else {				
				// On failure an alert is shown and the layout is left as it was.
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared so onDestroy does not cancel a finished request.
			scanRequest = null;
		} 
	}



	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		//no-op; 
	}

	@Override
	public void receivedResponse(String imageUrl, DataResponse response) {
		// Failed fetches and bitmaps for any URL other than the large image are ignored.
		if ( response.success ) {
			if ( imageUrl.equals(args.productInfo.largeImageUrl) ) {				
				this.productImage.setImageBitmap( (Bitmap) response.responseData );
			}
		}
	}

	private void logScanResult(SKAPI.ProductsScanResponse response) {
		String status = "";
		// Maps the server status to the label sent with the analytics event; any value other than
		// 0 or 1 becomes "UnknownStatus".
		switch(response.status) {
			case 0:
				status = "Success";
				break;
			case 1:
				status = "WrongBarcode";
				break;
			default:
				status = "UnknownStatus";
				break;
		}
		HashMap<String, String> eventArgs = new HashMap<String, String>();
		eventArgs.put("Status", status);
		logger.onEvent("Scans|ScanResult",eventArgs);
	}

	@Override
	public void refreshImageData() {
		setImages();
	}

	@Override
	public void releaseImageData() {
		// Frees the images under scanContent and the screen background; refreshImageData rebuilds
		// both through setImages.
		ImagePruner.releaseImages(scanContent);
		mainView.setBackgroundDrawable(null);
	}

}
