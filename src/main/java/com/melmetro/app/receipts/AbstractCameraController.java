package com.melmetro.app.receipts;

import android.text.TextUtils;
import android.view.View;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.ImageDimension;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Abstract class for anything that controls the behavior of the central portion of the
 * {@link ReceiptScanScreen}, when scanning a receipt.
 *  
 *
 */
public abstract class AbstractCameraController {
    /**
     * Logs under the screen's class name, not this controller's.
     */
    protected static final String LOG_TAG = ReceiptScanScreen.class.getSimpleName();
    
    /**
     * Default page limit, replaced when the maxReceiptScanPages flag is present.
     */
    protected int maxScanCount = 15;
    
    // Protected members:

    /**
     * scanCount is the count of the pages of the receipt taken thus far.
     */
    protected int scanCount = 0;
    /**
     * JPEG quality on a 0 to 100 scale.
     */
    protected int jpegCompressionLevel = 60;
    protected ImageDimension requestedImageSize = new ImageDimension() {{
        // Some failsafe defaults in case config values are missing or invalid
        width = 1024;
        height = 768;
    }};
    protected File lastImageCache = null;
    protected int lastWidthCache = 0;
    protected int lastHeightCache = 0;
    protected boolean hasCleanedUp = false;
    /**
     * Held weakly so the controller does not keep the screen alive; get() may return null after it
     * is collected.
     */
    protected WeakReference<ReceiptScanScreen> receiptScanScreenFragment;
    protected String chainId;
    
    // Private members:
    private String locationId;
    
    /**
     * Constructor expecting a reference to the parent receiptScanFragment, {@link ScreenGlobals}
     * for its globalUtils, and the init params passed from the parent fragment.
     * 
     * The init params should have values for the "chain_id" and "location_id" keys.
     * 
     * @param theFragment Parent {@link ReceiptScanScreen} whose state this Controller shares.
     * @param globals The {@link ScreenGlobals} used by the parent fragment and this Controller.
     * @param initParams Key/Value pairs representing the parameters with which we are initialized.
     */
    public AbstractCameraController(ReceiptScanScreen theFragment, ScreenGlobals globals, Map<String, String> initParams) {
        this.receiptScanScreenFragment = new WeakReference<ReceiptScanScreen>(theFragment);
        
        ClientFlagsManager clientFlagsManager = globals.clientFlagsManager;
        // The flag is used as given, with no range check.
        if (clientFlagsManager.clientFlags.maxReceiptScanPages != null) {
            this.maxScanCount = clientFlagsManager.clientFlags.maxReceiptScanPages;
        }
        
        // Set the chain and location IDs:
        this.chainId = initParams.get("chain_id");
        this.locationId = initParams.get("location_id");
        // Both ids are required; construction fails fast when either is null or empty.
        if (TextUtils.isEmpty(this.chainId)) {
            throw new IllegalStateException("ReceiptScanScreen.init() called with params that have no chain ID");
        }
        if (TextUtils.isEmpty(this.locationId)) {
            throw new IllegalStateException("ReceiptScanScreen.init() called with params that have no location ID");
        }
        
        // Set the desired image size on server:
        ImageDimension configSize = clientFlagsManager.clientFlags.androidReceiptScanImageSize;
        // The configured size is used only when both dimensions are present and positive;
        // otherwise the 1024x768 default stays.
        if ((configSize != null)
                && (configSize.width != null) && (configSize.height != null)
                && (configSize.width > 0) && (configSize.height > 0)) {
            this.requestedImageSize = configSize;
        }
        
        // Set the desired JPEG compression level:
        if ((clientFlagsManager.clientFlags.androidReceiptScanJpegCompression != null)
                && (clientFlagsManager.clientFlags.androidReceiptScanJpegCompression > 0.0)
                && (clientFlagsManager.clientFlags.androidReceiptScanJpegCompression <= 1.0)) {
            // The flag is a fraction in (0, 1] scaled to 0 to 100, e.g. 0.75 gives 75. A value
            // below 0.01 floors to 0 and is replaced with 50.
            this.jpegCompressionLevel = (int) Math.floor(clientFlagsManager.clientFlags.androidReceiptScanJpegCompression * 100.0);
            this.jpegCompressionLevel = (this.jpegCompressionLevel <= 0) ? 50 : this.jpegCompressionLevel; 
            this.jpegCompressionLevel = (this.jpegCompressionLevel > 100) ? 100 : this.jpegCompressionLevel;
        }
    }
    
    // Public Methods:
    
    /**
     * Method to retake a picture. Implemented by sub classes
     */
    public abstract void reTake();
    
    /**
     * Method to take a picture
     */
    public abstract void takePhoto();
    
    /**
     * Method to perform any actions that have to be performed by the controller when the fragment
     * is returning to focus.
     */
    public void performResumeActions() { }
    
    /** 
     * Checks if we are allowed to cancel, prompts user to confirm if not,
     * and exits if the user taps the "Yes" option in that confirmation dialog.
     */
    public void cancel() {
        if (canCancel()) {
            cleanUpAndExit();
        } else {
            showConfirmCancelDialog();
        }
    }
    
    /**
     * Called if user presses the back button. Cleans up if we can cancel, otherwise asks the
     * user to confirm.
     * @return True if the back press may proceed, false if a confirmation dialog was shown.
     */
    public boolean cancelFromBack() {
        boolean result = true;
        // When cleanup has already run the back press is allowed at once, with no second cleanup
        // or dialog.
        if (!hasCleanedUp) {
        	if (canCancel()) {
        		cleanUp();
        	} else {
                showConfirmCancelDialog();
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Shows a confirmation dialog to user asking them to confirm they want to cancel.
     * Gives the user the choice to stop scanning receipts and exit
     */
    private void showConfirmCancelDialog() {
        // Assumes the screen is still reachable; get() returning null here would throw.
        ReceiptScanCancelConfirmDialog confirmDialog = new ReceiptScanCancelConfirmDialog(
                receiptScanScreenFragment.get().getContext(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanUpAndExit();
                    }
                },
                receiptScanScreenFragment.get().eventLogger,
                chainId);
        confirmDialog.show();
    }
    
    /**
     * Frees any private resources allocated during the camera preview.
     * Default implementation does nothing, leaving memory freeing to any garbage collection.
     */
    public void freeResourcesForPause() { }
    
    /**
     * Method to add section. Implemented by sub classes
     */
    public abstract void addSection();
    
    /**
     * Returns whether we can currently cancel.
     * @return True if we can immediately cancel.
     * False if we should ask the user to confirm cancelation.
     */
    protected abstract boolean canCancel();
    
    /**
     * Clears the image cache and marks this controller as cleaned up
     */
    private void cleanUp(){
    	// Without the screen there is no context, so the cache is left as is, but the controller
    	// is still marked cleaned up.
    	if (receiptScanScreenFragment != null && receiptScanScreenFragment.get() != null) {
            // Clear the cache of JPEG image data:
            ReceiptScanImageCache.getInstance().clearCache(receiptScanScreenFragment.get().getContext().getApplicationContext());
        }
    	hasCleanedUp = true;
    }
    
    /**
     * cleanup and exit
     */
    protected void cleanUpAndExit() {
        cleanUp();
        if (receiptScanScreenFragment != null && receiptScanScreenFragment.get() != null) {
        	// Marked for removal before the screen's own exit runs.
        	receiptScanScreenFragment.get().setShouldRemoveFromContext(true);
        	receiptScanScreenFragment.get().cleanUpAndExit();
        }
    }
    
    public void setScanCount(int toSet) {
    	scanCount = toSet;
    }
    
    public void incrementScanCount() {
    	scanCount += 1;
    }
    
    public String getChainId() {
    	return this.chainId;
    }
    
    public int getlastWidthCache() {
    	return lastWidthCache;
    }
    
    public int getlastHeightCache() {
    	return lastHeightCache;
    }
    
    public int getScanCount() {
    	return scanCount;
    }

    public String getLocationId() {
        return locationId;
    }
}
