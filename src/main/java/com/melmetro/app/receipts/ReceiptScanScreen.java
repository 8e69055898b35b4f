/*
 * Runs a receipt-scanning screen. It inflates the layout and builds a camera controller, using the
 * camera2-based one only when the platform, a feature flag and the first camera's hardware level
 * allow it. It then moves the visible buttons and messages between capture, preview and
 * add-another modes through updateUi. The screen passes itself to the controller it builds, and
 * its public image setters, size getters and updateUi are how the display is driven. When the user
 * finishes, the cached images are either uploaded here, base64-encoded into a
 * SubmitReceiptScanRequest behind a single progress dialog, or the user is sent to a product
 * selector screen with chain and location ids. A callback holding a weak reference hands the API
 * result to uploadFinished, which shows errors or notifies listeners and flags the screen for
 * removal once it hides.
 */
package com.melmetro.app.receipts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.permissions.PermissionsRequestController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import receiptscan.ReceiptScanController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanRequest;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse;

public class ReceiptScanScreen extends AppScreen {
    
    private static final String LOG_TAG = "RECEIPT SCAN SCREEN";

	/**
	 * Posted through the notification center only when an upload returns status 0.
	 */
	public static final String RECEIPT_SCAN_UPLOADED_EVENT = "receiptScanUploadedEvent";
	
    /**
     * Modes accepted by updateUi; any other value hides the mode-specific views and shows nothing
     * new.
     */
    public static final int READY_TO_TAKE = 0;
    public static final int PREVIEW_TAKEN_IMAGE = 1;
    public static final int TAKE_ANOTHER = 2;
    public static final int ERROR = -1;
	/**
	 * Labels longer than this many characters are shrunk: a 16-character label drops to
	 * SMALLER_TEXT_SIZE, a 15-character one keeps its size.
	 */
	private static final int MAX_LENGTH_BEFORE_SHRINK = 15;
	private static final float SMALLER_TEXT_SIZE = 8f;
	/**
	 * Converted with FrameConfigurator.pixelDimension into the hanging indent used for numbered
	 * paragraphs in the instruction dialog.
	 */
	private static final int PARAGRAPH_INDENTATION = 18;
	
	private PermissionsRequestController cameraPermissionController;
	
    /**
     * Stays null until initCamera runs, so click handlers, back handling and hide handling check
     * it or run only after it is set.
     */
    private AbstractCameraController controller;
    protected RelativeLayout mainView = null;

	private UserEventImageView btnSnap = null;
	private UserEventImageView btnAddSection = null;
	private UserEventImageView btnCancel = null;
	/**
	 * Updated on every layout change of the align-here preview and read back through
	 * getAlignHereHeight.
	 */
	private int alignHereHeight = 0;
	private SKTextView addSectionText = null;
	private SKButton btnReTake = null;
	private SKButton btnDone = null;
	private View scanAnotherMessage = null;
	private View alignHereMessage = null;
	private View dashedLine = null;
	private TextView topBorder = null;
	private TextView bottomMessage = null;
	private TextView scanCountUi = null;
    
	private URLDispatcher urlDispatcher;
	private APIManager apiManager = null;
	private ClientFlagsManager clientFlagsManager;
	private SubmitReceiptScanRequest submitReceiptScanRequest;
	
	private ImageView previewImage = null;
	private ImageView alignHerePreviewImage = null;
	
	/**
	 * Also serves as the in-progress marker: while it is non-null, done returns without starting a
	 * second upload.
	 */
	private volatile ProgressDialog receiptScanUploadDialog = null;
	
	private AlertViewFactory alertFactory = null;
	private NotificationCenter notificationCenter = null;
	private AlarmScheduler alarmScheduler = null;
	/**
	 * Makes the instruction dialog appear only on the first show of this screen instance.
	 */
	private boolean isInstructionAlreadySeen = false;
	/**
	 * Set when leaving for the product selector from another activity, or after a successful
	 * upload, and consumed once in onScreenDidHide.
	 */
	private boolean shouldRemoveScreenFromContext = false;
	/**
	 * Guards only the check-and-create of the upload dialog in done, so two quick taps cannot both
	 * start an upload.
	 */
	private final Object receiptScanUploadLock = new Object();
	
	/**
	 * Set by handleInitError; once true, shouldUseCameraControllerV2 returns false, so a later
	 * initCamera builds CameraControllerV1.
	 */
	private boolean failed = false;
	
	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}

    @Override
    public boolean shouldHideBack() {
        return true;
    }

    @Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		// These services are used later without null checks, for example alertFactory in updateUi
		// and uploadFinished, so init must run before the screen is shown.
		this.apiManager = screenGlobals.apiManager;
		this.alertFactory = screenGlobals.alertFactory;
		this.alarmScheduler = screenGlobals.alarmScheduler;
		this.notificationCenter = screenGlobals.notificationCenter;
        this.clientFlagsManager = screenGlobals.clientFlagsManager;
	}
	
	public void setShouldRemoveFromContext(boolean remove) {
		this.shouldRemoveScreenFromContext = remove;
	}
	
	
	
	@Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is attached by the
        // caller.
        RelativeLayout mainView = (RelativeLayout) inflater.inflate(getLayoutResId(), container, false);
		this.mainView = mainView;
		findViews();

		// Clears the image cache so done counts and uploads only images taken in this session.
		ReceiptScanImageCache.getInstance().clearCache(getContext());

		View cameraSurface = mainView.findViewById(R.id.cameraUISurface);
		cameraSurface.setVisibility(View.GONE);

        // Without the new-permissions flag the permission controller stays null, and
        // onScreenWillShow then treats the camera as permitted.
        if (FeatureFlagHelper.useNewPermissions()) {
            cameraPermissionController = new PermissionsRequestController(
                mainView.findViewById(R.id.camera_permission),
                this,
                Manifest.permission.CAMERA,
                eventLogger);

            setPermissionsCallback(cameraPermissionController, 4);
        }

		alignHerePreviewImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				alignHereHeight = v.getHeight();
			}
		});
		// Cancelling goes through the controller when one exists; otherwise the screen is simply
		// popped.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(controller != null) {
					controller.cancel();
				}
				else {
					cleanUpAndExit();
				}
			}
		});
		return mainView;
	}

	/**
	 * Subclasses may return another layout, but it must contain every id that findViews and
	 * createScreen look up.
	 */
	protected int getLayoutResId() {
		return R.layout.receipt_scan_screen;
	}

	/** Looks up the views of the inflated layout in mainView. */
	protected void findViews() {
		this.scanAnotherMessage = mainView.findViewById(R.id.scanAnotherMessage);
		this.alignHereMessage = mainView.findViewById(R.id.alignHereMessage);
		this.dashedLine = mainView.findViewById(R.id.dashedLine);
		this.topBorder = (TextView) mainView.findViewById(R.id.topBorder);
		this.bottomMessage = (TextView) mainView.findViewById(R.id.bottomMessage);
		this.btnSnap = (UserEventImageView) mainView.findViewById(R.id.btnSnap);
		this.btnAddSection = (UserEventImageView) mainView.findViewById(R.id.btnAddSection);
		this.addSectionText = (SKTextView) mainView.findViewById(R.id.addSectionBtnText);
		this.btnCancel = (UserEventImageView) mainView.findViewById(R.id.btnCancel);
		this.btnReTake = (SKButton) mainView.findViewById(R.id.btnReTake);
		this.btnDone = (SKButton) mainView.findViewById(R.id.btnDone);
        // Runs after addSectionText is looked up, because the resize reads that view's current
        // text.
        this.resizeAddSectionTextIfNecessary(addSectionText);
		this.previewImage = (ImageView) mainView.findViewById(R.id.imageViewPreview);
		this.alignHerePreviewImage = (ImageView) mainView.findViewById(R.id.imageViewAlignHerePreview);
		this.scanCountUi = (TextView) mainView.findViewById(R.id.scanCount);
	}

	public AbstractCameraController getCameraController() {
		return controller;
	}

	protected void setCameraController(AbstractCameraController controller) {
		this.controller = controller;
	}

	/** The uploader of the hosting activity, or null when it is hosted elsewhere. */
	public ReceiptScanController getUploader() {
		return getBaseActivity() instanceof ReceiptScanController ? (ReceiptScanController) getBaseActivity() : null;
	}

	/** Uploads through the hosting activity, or through this screen's own request without one. */
	protected void startUpload() {
		ReceiptScanController uploader = getUploader();
		if (uploader != null) {
			uploader.startUpload();
		} else {
			done();
		}
	}

	/**
	 * The controller is built before the listeners are bound because every listener calls into it.
	 */
	protected void initCamera() {
    	if(shouldUseCameraControllerV2()) {
			controller = new CameraControllerV2(this, this.screenGlobals, this.getParams(), this.mainView);
		}
		else {
			controller = new CameraControllerV1(this, this.screenGlobals, this.getParams(), this.mainView);
		}
    	// bindClickListeners ends with updateUi(READY_TO_TAKE), which resets the controller's scan
    	// count to 1.
    	this.bindClickListeners();
    }

	protected void bindClickListeners() {
    	this.btnSnap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The snap listener removes itself before taking the photo, so a second tap cannot
				// start another capture; updateUi installs it again for READY_TO_TAKE and
				// TAKE_ANOTHER.
				btnSnap.setOnClickListener(null);
				controller.takePhoto();
			}
		});
		
		this.btnAddSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The section is added first and then the counter shown by updateUi is raised.
				controller.addSection();
				controller.incrementScanCount();
			}
		});
		
		this.btnReTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.reTake();
			}
		});
		
		this.btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//need to disable the cancel button to stop the user from cancelling the request
				btnCancel.setEnabled(false);
				submitReceipt();
			}
		});
		
		// Logging is set up after the controller exists, so setupLogging takes the chain id from
		// the controller rather than from the screen parameters.
		setupLogging(btnCancel, 129, true);
		setupLogging(btnSnap, 164, false);
		setupLogging(btnAddSection, 165, false);
		setupLogging(btnReTake, 166, true);
		
		this.updateUi(READY_TO_TAKE);
	}

	protected void submitReceipt() {
				// With the product selector skipped, the upload starts here. Otherwise the user
				// moves on only when the controller has a location id, and when it is null only the
				// cancel button is enabled again.
				if(clientFlagsManager.clientFlags.skipProductSelectorScreen) {
                    done();
                }
                else if(controller.getLocationId() != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Outside ReceiptScanActivity this screen is flagged so that onScreenDidHide
                    // removes it once the product selector covers it.
                    if(getBaseActivity().getClass() != ReceiptScanActivity.class) {
                        shouldRemoveScreenFromContext = true;
                    }
                    params.put("chain_id", controller.getChainId());
                    params.put("location_id", controller.getLocationId());
                    getBaseActivity().navigateTo(new ScreenLink(ReceiptScanActivity.class, ReceiptProductSelectorScreen.class, params));
                }
                else {
                    btnCancel.setEnabled(true);
                }
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean shouldUseCameraControllerV2() {
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            || !SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_CAMERA2_API") || failed) {
            return false;
        }

        try {
            CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            String id = cameraManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Log.d(LOG_TAG, "Camera supported hardware level is: "
                + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                +" Valid choices are Legacy(2), Limited, (0) or full (1)." );
            int supportedLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            return supportedLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch(Exception e) {
            // If camera, camera2, or device information initialization fails, use legacy instead of crashing
            return false;
        }
    }


	/**
	 * Every mode first hides all mode-specific views and resets the top text, then reveals only
	 * its own views, so no view from the previous mode stays visible.
	 */
	public void updateUi(int mode) {
		this.previewImage.setVisibility(View.INVISIBLE);
		this.alignHerePreviewImage.setVisibility(View.INVISIBLE);
		this.btnSnap.setVisibility(View.GONE);
		this.btnAddSection.setVisibility(View.GONE);
		this.addSectionText.setVisibility(View.GONE);
		this.btnReTake.setVisibility(View.GONE);
		this.btnDone.setVisibility(View.GONE);
		this.scanAnotherMessage.setVisibility(View.INVISIBLE);
		this.alignHereMessage.setVisibility(View.INVISIBLE);
		this.dashedLine.setVisibility(View.INVISIBLE);
		this.bottomMessage.setVisibility(View.GONE);
		
		this.topBorder.setText(R.string.receipt_scan_screen_text_top_of_receipt);
		switch (mode) {
		case ERROR:
			// The error mode shows the generic alert and leaves the screen without revealing any
			// view.
			alertFactory.showGenericError();
			popScreen();
			break;
		case READY_TO_TAKE:
			if(controller != null) {
			    // A fresh capture always restarts the visible count at 1.
			    controller.setScanCount(1);
			}
			this.btnSnap.setVisibility(View.VISIBLE);
			this.bottomMessage.setVisibility(View.VISIBLE);
			this.bottomMessage.setText(R.string.receipt_scan_can_add_section);
			this.btnSnap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnSnap.setOnClickListener(null);
					controller.takePhoto();
				}
			});
			break;
		case PREVIEW_TAKEN_IMAGE:
			this.previewImage.setVisibility(View.VISIBLE);
			this.btnReTake.setVisibility(View.VISIBLE);
			this.btnAddSection.setVisibility(View.VISIBLE);
			this.addSectionText.setVisibility(View.VISIBLE);
			this.btnDone.setVisibility(View.VISIBLE);
			this.bottomMessage.setVisibility(View.VISIBLE);
			this.bottomMessage.setText(R.string.receipt_scan_add_section);
			break;

		case TAKE_ANOTHER:
			this.alignHerePreviewImage.setVisibility(View.VISIBLE);
			this.btnSnap.setVisibility(View.VISIBLE);
			this.scanAnotherMessage.setVisibility(View.VISIBLE);
			this.alignHereMessage.setVisibility(View.VISIBLE);
			this.dashedLine.setVisibility(View.VISIBLE);
			this.btnSnap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnSnap.setOnClickListener(null);
					controller.takePhoto();
				}
			});
			break;

		default:
			break;
		}
		// Read after the switch, so the reset done for READY_TO_TAKE is what the counter shows.
		this.scanCountUi.setText(Integer.toString(controller.getScanCount()));
	}
	
	//determine whether we should shrink the text of the add section button
	//we expect the Add Another to always be smaller than the others so base it on that.
	private void resizeAddSectionTextIfNecessary(SKTextView skBtnText) {
		// Length is counted in characters of the current label text.
		if(skBtnText.getText().length() > MAX_LENGTH_BEFORE_SHRINK){
			skBtnText.setTextSize(SMALLER_TEXT_SIZE);
		}
	}
	
	/**
	 * Shows the threshold dialog with the controller's maximum scan count and rebinds the
	 * add-section button so further taps reopen the dialog instead of adding sections.
	 */
	public void imageCountThresholdHit() {
		View.OnClickListener exitFlow = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit path repeats submitReceipt's choice between uploading here and opening
				// the product selector; when the location id is null it does nothing.
				this.exitReceiptScanFlow();
			}

			//TODO dedupe this code, same as what the done button does.
			private void exitReceiptScanFlow(){
				if(clientFlagsManager.clientFlags.skipProductSelectorScreen) {
                    done();
                }
                else if(controller.getLocationId() != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(getBaseActivity().getClass() != ReceiptScanActivity.class) {
                        shouldRemoveScreenFromContext = true;
                    }
                    params.put("chain_id", controller.getChainId());
                    params.put("location_id", controller.getLocationId());
                    getBaseActivity().navigateTo(new ScreenLink(ReceiptScanActivity.class, ReceiptProductSelectorScreen.class, params));
                }
			}
		};
		this.btnAddSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageCountThresholdHit();
			}
		});
		ReceiptScanThresholdHitDialog dialog = new ReceiptScanThresholdHitDialog(getContext(), controller.maxScanCount, exitFlow);
		dialog.show();
	}

	@Override
	public BackPressedState onBackPressed() {
		// Back leaves the screen when there is no controller or when the controller's
		// cancelFromBack returns true; otherwise it is swallowed.
		return (this.controller == null || this.controller.cancelFromBack()) ? BackPressedState.PERFORM_SCREEN_BACK : BackPressedState.DONT_GO_BACK;
	}

    public void cleanUpAndExit() {
        popScreen();
    }

    /** The recognizer could not start: the generic error is shown and the screen is left. */
    protected void handleInitError() {
        // Setting failed before popping means a later initCamera on this instance falls back to
        // the legacy controller.
        failed = true;
        alertFactory.showGenericError();
        popScreen();
    }
    
	@Override
	protected void onScreenDidHide() {
        if (this.controller != null) { //only null if a permission isn't granted
            this.controller.freeResourcesForPause();
        }
		// Camera resources are freed before the base class handles the hide.
		super.onScreenDidHide();
		// The flag is cleared before acting, so removal happens only once per request to remove.
		if(shouldRemoveScreenFromContext){
			this.submitReceiptScanRequest = null;
			shouldRemoveScreenFromContext = false;
			// Inside ReceiptScanActivity the whole activity is finished; elsewhere only this
			// screen is removed from its host.
			if(this.getBaseActivity().getClass() == ReceiptScanActivity.class){
				this.getBaseActivity().finish();
			}
			else{
				this.removeScreen();
			}
		}
	}

	/**
	 * Builds a click log record for the view, taking the chain id from the controller when it
	 * exists and otherwise from the screen's chain_id parameter, and leaves it unset when neither
	 * has one.
	 */
	protected void setupLogging(IUserEventView userEventView, int element, boolean suppressImpressions) {
		SKAPI.ClientLogRecord clientLog = new SKAPI.ClientLogRecord();
		clientLog.element = element;
		clientLog.action = 4;
		if(this.controller != null) {
			clientLog.chainId = controller.getChainId();	
		}
		else if(this.getParams().containsKey("chain_id")) {
			clientLog.chainId = this.getParams().get("chain_id");
		}

		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.suppressImpressions = suppressImpressions;

		// Replaces the dispatcher field on every call with a new one from the factory.
		this.urlDispatcher = this.screenGlobals.urlDispatcherFactory.dispatcher();
		
		userEventView.setRepeatableLogActions(RepeatableLogActions);
		userEventView.setupEventLog(clientLog, this.eventLogger, optionalSetupParams);
    }
	
	/**
	 * Double-brace initialisation makes an anonymous ArrayList subclass; the same static list is
	 * handed to every logged view.
	 */
	private static final ArrayList<Integer> RepeatableLogActions = new ArrayList<Integer>() {{
		add(4);
		add(3);
	}};
	
	public void setAlignHerePreviewImage(Bitmap bitmap) {
		this.alignHerePreviewImage.setImageBitmap(bitmap);
		// Invalidated so the new bitmap is drawn without waiting for another layout pass.
		this.alignHerePreviewImage.invalidate();
    }
	
	public void setPreviewImage(Bitmap bitmap) {
		this.previewImage.setImageBitmap(bitmap);
    }
	
	public void showPreviewImage() {
		this.previewImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both sizes are 0 until the preview view has been laid out.
	 */
	public int getPreviewHeight() {
		return this.previewImage.getHeight();
	}
	public int getPreviewWidth() {
		return this.previewImage.getWidth();
	}

	@Override
	protected void onScreenWillShow() {
        if(!isInstructionAlreadySeen) {
            // The dialog is created and shown only on the first show of this screen instance; it
            // is dismissed only by its own button.
            ReceiptScanScreen.InstructionDialog introDialog = new ReceiptScanScreen.InstructionDialog(getContext());
            SKButton introDismissBtn = (SKButton) introDialog.findViewById(R.id.btn_dismiss);
            introDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    introDialog.dismiss();
                }
            });
            introDialog.show();
            isInstructionAlreadySeen = true;
        }

        // The camera is built only when no permission controller exists or permission is not
        // denied, and only once per instance.
        if (cameraPermissionController == null || !cameraPermissionController.isPermissionDenied()) {
            if (controller == null) {
                initCamera();
            }
        }

        if (controller != null) {
            controller.performResumeActions();
        }

        // The permission controller is non-null here because createScreen builds it under the same
        // flag.
        if (FeatureFlagHelper.useNewPermissions()) {
            cameraPermissionController.managePermission();
        }
    }

	private void done(){
		// The check and the dialog creation share the lock so only one caller gets past this point
		// until the dialog is cleared again.
		synchronized(receiptScanUploadLock) {
			if(this.receiptScanUploadDialog != null) {
				return;
			}
			this.receiptScanUploadDialog = ProgressDialog.show(this.getContext(), "", this.getContext().getString(R.string.receipt_scan_screen_uploading_receipt));
		}

		try {
			this.receiptScanUploadDialog.show();
			// An empty cache clears the dialog and re-enables cancel, so a later tap on Done can
			// try again.
			int numberOfImages = ReceiptScanImageCache.getInstance().getImages(this.getContext()).size();
			// numberOfImages would be 0 if the user does not go though the flow of
			// taking an image but then clicks done
			if (numberOfImages <= 0){
				//nothing for us to call the API to process, so kill the upload dialog
				this.receiptScanUploadDialog.dismiss();
				this.receiptScanUploadDialog = null;
				this.btnCancel.setEnabled(true);
			} else{
				RECEIPT_SCAN_UPLOAD_CALLBACK receiptScanCallback = new ReceiptScanScreen.RECEIPT_SCAN_UPLOAD_CALLBACK(this);
				SKAPI.ClientLogRecord clientLog = new SKAPI.ClientLogRecord();
				clientLog.element = 16;
				clientLog.action = 4;
				clientLog.chainId = this.controller.getChainId();
				clientLog.count = numberOfImages;
				// The images are logged with their count before they are encoded and sent.
				this.eventLogger.detectedEvent(clientLog);

				// Each cached file is read fully into memory and base64-encoded; all encoded
				// strings are kept in one list for the request.
				List<File> images = ReceiptScanImageCache.getInstance().getImages(this.getContext());
				ArrayList<String> base64EncodedImages = new ArrayList<String>(images.size());
				for (File image : images) {
					base64EncodedImages.add(this.getBase64FromFile(image));
				}
				this.submitReceiptScanRequest = new SubmitReceiptScanRequest();
				this.submitReceiptScanRequest.chainId = this.controller.getChainId();
				// Width and height come from the controller's last cached capture size.
				this.submitReceiptScanRequest.imageWidth = this.controller.getlastWidthCache();
				this.submitReceiptScanRequest.imageHeight = this.controller.getlastHeightCache();
				this.submitReceiptScanRequest.imageDataList = base64EncodedImages;
				this.submitReceiptScanRequest.numberOfReceiptImages = base64EncodedImages.size();
				// The fetch returns before the upload finishes; the dialog stays up until
				// uploadFinished dismisses it.
				this.apiManager.fetch(this.submitReceiptScanRequest, receiptScanCallback);
			}
		} catch (Exception e) {
			// On any failure the dialog is cleared so done can run again, then the error is
			// rethrown unchecked.
			if(this.receiptScanUploadDialog != null) {
				this.receiptScanUploadDialog.dismiss();
				this.receiptScanUploadDialog = null;
			}
			throw new RuntimeException(e);
		}
	}
	
    /**
     * Routes the API response back to the screen through a weak reference, so a screen that is
     * already collected gets no call and the response is dropped.
     */
    private static class RECEIPT_SCAN_UPLOAD_CALLBACK implements IAPICallback {
        private static WeakReference<ReceiptScanScreen> receiptScanScreen = null;

        private RECEIPT_SCAN_UPLOAD_CALLBACK(ReceiptScanScreen screen) {
        	ReceiptScanScreen.RECEIPT_SCAN_UPLOAD_CALLBACK.receiptScanScreen = new WeakReference<ReceiptScanScreen>(screen);
        }

        @Override
        public void receivedResponse(IAPIObject request, DataResponse response) {
        }

        @Override
        public void completedResponse(IAPIObject request, DataResponse dataResponse) {
            if (
                ReceiptScanScreen.RECEIPT_SCAN_UPLOAD_CALLBACK.receiptScanScreen.get() != null
            ) {
            	ReceiptScanScreen.RECEIPT_SCAN_UPLOAD_CALLBACK.receiptScanScreen.get().uploadFinished(dataResponse);
            }
        }
    }
    
    /**
     * Status 0 means success: listeners are notified, the reminder alarm is cancelled, the
     * controller exits and the screen is flagged for removal. Any other status shows the server's
     * message or the generic error; status 1 also cancels the alarm and exits.
     */
    protected void uploadFinished(DataResponse dataResponse){
    	try{
    		if(!dataResponse.success){
    			this.alertFactory.showResponseErrorAlert(dataResponse);
    		} else {
    			SubmitReceiptScanResponse response = (SubmitReceiptScanResponse) dataResponse.responseData;
    			if(response.status != 0){
    				if (!TextUtils.isEmpty(response.errorMessage)) {
    					this.alertFactory.showCustomAlert(response.errorMessage);
    				}
    				else {
    					this.alertFactory.showGenericError();
    				}
    				if(response.status == 1) {
    					this.alarmScheduler.cancelAlarm("receipt_scan_reminder");
    					this.controller.cleanUpAndExit();
    				}
    			}
    			else{
    				this.notificationCenter.notifyEvent(RECEIPT_SCAN_UPLOADED_EVENT);
    				this.alarmScheduler.cancelAlarm("receipt_scan_reminder");
    				this.controller.cleanUpAndExit();
    				shouldRemoveScreenFromContext = true;
    			}
    		}
    	}
    	finally{
			//re-enable the cancel button
			this.btnCancel.setEnabled(true);
			// Clearing the dialog here is what lets a later call to done start a new upload.
			if(this.receiptScanUploadDialog != null){
	    		this.receiptScanUploadDialog.dismiss();
				this.receiptScanUploadDialog = null;
	    	}
    	}
    }
    
    /**
     * Reads the whole file into an array of its length and encodes it as base64 text; for example,
     * 3 bytes become 4 ASCII characters. An IOException is rethrown unchecked, and the stream is
     * closed in all cases.
     */
    private synchronized String getBase64FromFile(File f){
    	String returnValue = null;
    	int size = (int)f.length();
    	byte[] bytes = new byte[size];
    	BufferedInputStream buf = null;
    	try {
    	    buf = new BufferedInputStream(new FileInputStream(f));
    	    buf.read(bytes, 0, bytes.length);
    	    byte[] base64Encoded = Base64.encode(bytes);
    	    returnValue = new String(base64Encoded, "ASCII");
    	} catch (IOException e) {
    	    throw new RuntimeException(e);
    	} finally {
    	    if (buf != null) try { buf.close(); } catch (Exception ignored) {}
    	}
    	
    	return returnValue;
    }
    
    public int getAlignHereHeight(){
    	return this.alignHereHeight;
    }

    /**
     * Full-width overlay dialog that renders the instruction string line by line, giving lines
     * that start with a digit a hanging indent and a bold leading number.
     */
    protected class InstructionDialog extends android.app.Dialog{

        public InstructionDialog(Context context) {
            super(context, R.style.Theme_Overlay);
            this.setContentView(R.layout.receipt_scan_first_time_instruction_dialog);
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            int indentValue = FrameConfigurator.pixelDimension(PARAGRAPH_INDENTATION,context);
            TextView instructionTextview = (TextView) this.findViewById(R.id.receipt_scan_instruction);
            String receiptScanInstructionsText = context.getString(R.string.receipt_scan_instruction_widget_instruction_text);
            String[] paragraphs = receiptScanInstructionsText.split("\n");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            int startIndex = stringBuilder.length();
            int endIndex;

            //indent numbered paragraphs and bold their leading number
            for(String paragraph: paragraphs){
                // Each line gets its newline back; for "1. Flatten" starting at 0, the builder
                // ends at 11 and endIndex is 10, so the margin covers the line without its newline
                // and the bold covers "1.".
                stringBuilder.append(paragraph + "\n");
                // Empty lines and lines not starting with a digit get no span, but startIndex
                // still moves past them.
                if (paragraph.length() > 0 && Character.isDigit(paragraph.charAt(0))) {
                    endIndex = stringBuilder.length()-1;
                    stringBuilder.setSpan(
                            new LeadingMarginSpan.Standard(0, indentValue),
                            startIndex,
                            endIndex, 0);

                    stringBuilder.setSpan(
                            new StyleSpan(android.graphics.Typeface.BOLD),
                            startIndex,
                            startIndex+2, 0);
                }
                startIndex = stringBuilder.length();
            }

            instructionTextview.setGravity(Gravity.LEFT);
            instructionTextview.setText(stringBuilder);
        }
    }
}
