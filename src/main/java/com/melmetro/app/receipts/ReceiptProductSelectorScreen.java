/*
 * Lets the user pick the products bought on a scanned receipt, then uploads the cached receipt
 * images together with the chosen product ids. init stores the location, chain and app services,
 * and createScreen builds the tile list, the adapter and the submit button. The first
 * onScreenDidShow fetches tiles, and each tile tap goes through toggleItem, which keeps the
 * selected ids and the running kick total and updates the button. A button tap may first show a
 * warning, then done() shows a progress dialog and queues an UploadTask on a single background
 * thread. The task's callback posts uploadFinished back to the UI thread, which either reports an
 * error or clears the image cache and leaves the screen.
 */
package com.melmetro.app.receipts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.products.CategoryJumper;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKButton;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.receipts.categoryjump.GenericCategoryJumpAdapter;
import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanRequest;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Acts as the button's click listener and as the JumpCapableScreen that the adapter and
 * CategoryJumper report tile loading to.
 */
public class ReceiptProductSelectorScreen extends AppScreen implements View.OnClickListener, JumpCapableScreen {

    
    /**
     * One static worker thread shared by every instance, so uploads run off the UI thread one at a
     * time, in the order they are queued.
     */
    private static final ExecutorService executor                       = Executors.newSingleThreadExecutor();
    /**
     * Tile types the adapter is given to render; 48 is also registered in createScreen as the
     * category header type.
     */
    private static final List<Integer>   supportedTileTypes             = Arrays.asList(
                                                                            Integer.valueOf(-1),
                                                                            Integer.valueOf(-2),
                                                                            Integer.valueOf(50),
                                                                            Integer.valueOf(48),
                                                                            Integer.valueOf(49));

    private GenericCategoryJumpAdapter                  adapter;

    /**
     * Non-null means an upload is running, and done() uses it as its only guard against a second
     * upload; volatile lets the unlocked check in done() see writes made under the lock or in
     * uploadFinished.
     */
    private volatile ProgressDialog                     receiptUploadDialog = null;
    private SubmitReceiptScanRequest              submitReceiptScanRequest;
    private APIManager                                  apiManager = null;
    private Context                                     applicationContext;
    private RelativeLayout                              mainView;
    private boolean                                     firstFetchMade;
    private boolean                                     loading = false;
    private CategoryJumper                    categoryJumperController;
    private SKButton                                    button;
    private GenericCategoryJumpAdapter.IItemStateCallback   itemStateCallback;

    /**
     * Ids of the selected products, created in createScreen; the upload sends them as Longs, so
     * each must be a numeric string.
     */
    private HashSet<String>                             productsListed;
    private String                                      locationId;
    private String                                      chainId;
    private SKRecyclerView                              recyclerView;

    private volatile Object                             receiptScanUploadLock = new Object();
    private AlertViewFactory                            alertFactory = null;
    private NotificationCenter                          notificationCenter = null;
    private AlarmScheduler                              alarmScheduler = null;
    private AppPreferences                              appPreferences = null;

    /**
     * Sum of kicks for the current selection, changed by toggleItem and also raised by the
     * adapter's setReceiptKicks callback.
     */
    private int                                         numOfKicks = 0;
    /**
     * Set only after the user confirms quitting while the host is not ReceiptScanActivity, so a
     * later back press on this screen goes back without asking again.
     */
    private boolean                                     cancelFromBack = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

 
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String,String> params) {
        // Either id is null when its param is absent, and both are passed unchanged to the adapter
        // and the upload.
        locationId = params.get("location_id");
        chainId = params.get("chain_id");
        apiManager = screenGlobals.apiManagerV2;
        alertFactory = screenGlobals.alertFactory;
        alarmScheduler = screenGlobals.alarmScheduler;
        notificationCenter = screenGlobals.notificationCenter;
        appPreferences = screenGlobals.appPrefs;
    }

 
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        setAppScreenTitle(R.string.product_selector_screen_title);
        productsListed = new HashSet<String>();
        mainView        = (RelativeLayout) inflater.inflate(R.layout.receipt_product_selector_screen, container, false);
        recyclerView    = (SKRecyclerView) mainView.findViewById(R.id.receipt_product_selector_items_recycler_view);
        applicationContext = getContext().getApplicationContext();
        // The adapter holds this callback only through a WeakReference, so this field is what
        // keeps it alive while the screen exists.
        itemStateCallback = new GenericCategoryJumpAdapter.IItemStateCallback() {
            @Override 
            public boolean toggle(String id, String kickAmount) {
                return toggleItem(id, kickAmount);
            }
            // Adds to the kick total without touching productsListed and enables the button
            // whatever the resulting total is.
            public void setReceiptKicks(Integer kickAmount) {
                numOfKicks += kickAmount;
                button.setEnabled(true);
            }
        };
        button = (SKButton) mainView.findViewById(R.id.action_button);
        button.setOnClickListener(this);
        // Starts disabled, so nothing can be submitted until a product is selected or kicks are
        // reported.
        button.setEnabled(false);

        this.adapter = new GenericCategoryJumpAdapter(screenGlobals, this, this.locationId, this.recyclerView, supportedTileTypes, null);
        this.adapter.setItemStateCallbackRef(new WeakReference<>(itemStateCallback));
        // Header tiles of type 48 are the ones the adapter treats as categories, which
        // CategoryJumper later builds its list from.
        this.adapter.removeDefaultItemDecoration();
        HashSet<Integer> headerTiles = new HashSet<Integer>();
        headerTiles.add(48);
        this.adapter.setCategoryTileTypes(headerTiles);
        this.recyclerView.setAdapter(this.adapter);

        LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // The jumper gets its categories in onTilesLoaded, once the first page has arrived.
        this.categoryJumperController = new CategoryJumper(this, null, this.mainView, this.recyclerView);
        return mainView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if createScreen never ran, so destroy is only called when it exists.
        if (this.adapter != null) {
            this.adapter.destroy();
        }
    }


    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        // Only the first show starts a fetch, so showing the screen again keeps the tiles already
        // loaded.
        if (!this.firstFetchMade) {
            this.startRequest();
        }
    }


    @Override
    public void onScreenDidHide() {
        super.onScreenDidHide();
        // Whenever this screen is hidden while the base activity's top screen is a different one,
        // the cached images are cleared and the screen exits.
        if(!getBaseActivity().getTopScreen().equals(this)){
            cleanUpAndExit();
        }
    }

    private void startRequest() {

        try {

            // Stays true until onTilesLoaded, and while it is true a back press is swallowed
            // without a dialog.
            loading = true;
            this.adapter.fetchNextPage();
            this.firstFetchMade = true;

        } catch (Exception ex) {
            // Any failure starting the fetch is rethrown unchecked, so it is not silently ignored.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onClick(View v) {

        // The warning appears only when at most one product is selected and it has been shown
        // fewer than 3 times; the count is raised first, so with counts 0, 1 and 2 the dialog
        // shows and from count 3 on the tap goes straight to done().
        if (productsListed.size() <= 1 && appPreferences.getProductSelectorWarnings() < 3) {

            appPreferences.incrementProductSelectorWarnings();
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.product_selector_screen_warning_tite);
            dialog.setMessage(R.string.product_selector_screen_warning_body);
            dialog.setNegativeButton(R.string.product_selector_screen_warning_button_back, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            // Submit proceeds with the current selection; the negative button only closes the
            // dialog and keeps the user on the screen.
            dialog.setPositiveButton(R.string.product_selector_screen_warning_button_submit, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    done();
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else {
            done();
        }
    }

    private void done() {
        
        // Checked once without the lock to skip locking when an upload is already running, then
        // again under the lock so two quick taps cannot both create the dialog and start an
        // upload.
        if (receiptUploadDialog == null) {
            synchronized (receiptScanUploadLock) {
                if (receiptUploadDialog != null) {
                    return;
                } else {
                    receiptUploadDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.receipt_scan_screen_uploading_receipt));
                }
            }
            try {
                receiptUploadDialog.show();
                // Read here only to decide whether anything can be sent; UploadTask reads the
                // cache again on the worker thread.
                final List<File> cachedImages = ReceiptScanImageCache.getInstance().getImages(getContext());
                RECEIPT_SCAN_UPLOAD_CALLBACK callback = new RECEIPT_SCAN_UPLOAD_CALLBACK(this);
                // With no cached images the dialog is cleared and nothing is sent, and the button
                // keeps its current state so the user can tap again.
                if (cachedImages.size() <= 0) {
                    receiptUploadDialog.dismiss();
                    receiptUploadDialog = null;
                } else {
                    // Disabled for the duration of the upload; each error path in uploadFinished
                    // enables it again.
                    button.setEnabled(false);
                    executor.execute(new UploadTask(chainId, locationId, callback));
                }
            } catch (final Exception ex) {
                // The guard is reset before rethrowing so it is not left set with no upload
                // running.
                if (receiptUploadDialog != null) {
                    receiptUploadDialog.dismiss();
                    receiptUploadDialog = null;
                }
                throw new RuntimeException(ex);
            }
        }
    }


    /**
     * Runs on the executor thread, reading productsListed and the screen's services from there,
     * and hands the server reply to the callback.
     */
    private class UploadTask implements Runnable {
        private RECEIPT_SCAN_UPLOAD_CALLBACK callback;
        private String                       chainId;
        private String                       locationId;

        public UploadTask(String chainId, String locationId, RECEIPT_SCAN_UPLOAD_CALLBACK callback){
            this.callback = callback;
            this.chainId = chainId;
            this.locationId = locationId;
        }
        
        public void run(){

            List<File> cachedImages = ReceiptScanImageCache.getInstance().getImages(getContext());
            // Logs one event for this submission, carrying the chain, the location and, as its
            // count, the number of images.
            SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
            clientLogRecord.element = 16;
            clientLogRecord.action = 4;
            clientLogRecord.chainId = this.chainId;
            clientLogRecord.locationId = this.locationId;
            Iterator<String> iterator = productsListed.iterator();
            ArrayList<Long> items = new ArrayList<Long>();
            // Long.valueOf throws NumberFormatException for any id that is not a plain number.
            while (iterator.hasNext()) {
                items.add(Long.valueOf(iterator.next()));
            }
            clientLogRecord.count = cachedImages.size();
            eventLogger.detectedEvent(clientLogRecord);

            // Each file becomes one Base64 string, kept in the cache's order, and
            // numberOfReceiptImages is set from the size of this list.
            ArrayList<String> imageJpegDataList = new ArrayList<String>(cachedImages.size());
            for (final File file : cachedImages) {
                imageJpegDataList.add(getBase64FromFile(file));
            }
            submitReceiptScanRequest = new SubmitReceiptScanRequest();
            submitReceiptScanRequest.chainId = this.chainId;
            // A single width and height pair, taken from the cache, is sent for the whole request.
            submitReceiptScanRequest.imageWidth = ReceiptScanImageCache.getInstance().getLastWidth();
            submitReceiptScanRequest.imageHeight = ReceiptScanImageCache.getInstance().getLastHeight();
            submitReceiptScanRequest.imageDataList = imageJpegDataList;
            submitReceiptScanRequest.numberOfReceiptImages = imageJpegDataList.size();
            submitReceiptScanRequest.selectedProductFamilyIds = items;
            // DO_NOT_CACHE makes every submission reach the server, and the reply goes to the
            // callback's completedResponse.
            apiManager.fetch(submitReceiptScanRequest, callback, true, Priority.StartingPriority.LOW, CachePriority.LOW, CacheBehavior.DO_NOT_CACHE);

        }
    }


    @Override
    public BackPressedState onBackPressed() {
        if (cancelFromBack) {

            // This is the only branch that lets the back press leave the screen.
            return BackPressedState.PERFORM_SCREEN_BACK;                                               // cancellation already confirmed, go back

        } else {

            // While tiles are still loading no dialog is shown and the press is simply swallowed.
            if (!loading) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.product_selector_screen_cancellation_dlg_title);
                dialog.setMessage(R.string.product_selector_screen_cancellation_dlg_body);
                dialog.setNegativeButton(R.string.product_selector_screen_cancellation_dlg_dismiss_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.product_selector_screen_cancellation_dlg_quit_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // applicationContext is only set in createScreen, so it is checked before
                        // clearing the image cache.
                        if (applicationContext != null) {
                            ReceiptScanImageCache.getInstance().clearCache(applicationContext);
                        }
                        // Inside ReceiptScanActivity the whole activity is finished; elsewhere
                        // only this screen is removed, with cancelFromBack set so a later back
                        // press here is not blocked again.
                        if (getBaseActivity().getClass() == ReceiptScanActivity.class) {
                            getBaseActivity().finish();
                        } else {
                            cancelFromBack = true;
                            removeScreen();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
            // Returned both after showing the dialog and while loading; actual leaving happens in
            // the quit button's handler.
            return BackPressedState.DONT_GO_BACK;
        }
    }


    /**
     * The array is sized from File.length() cast to int and filled by a single read call; Base64
     * output is plain ASCII, so the conversion to String loses nothing.
     */
    private String getBase64FromFile(File imageFile) {

        int size = (int) imageFile.length();
        byte[] bytes = new byte[size];
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(imageFile));
            buf.read(bytes, 0, bytes.length);
            return new String(Base64.encode(bytes), "ASCII");

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // A failure while closing is ignored, because by then the data has been read or an
            // exception is already on its way out.
            if (buf != null) try {
                buf.close();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Static, so it holds no implicit reference to a screen instance; the screen is reached only
     * through a WeakReference.
     */
    private static class RECEIPT_SCAN_UPLOAD_CALLBACK implements IAPICallback {
        /**
         * Static, so each new callback replaces it for all instances, and a reply goes to the
         * screen passed to the most recent constructor.
         */
        private static WeakReference<ReceiptProductSelectorScreen> receiptPSScreen = null;

        private RECEIPT_SCAN_UPLOAD_CALLBACK(final ReceiptProductSelectorScreen receiptPSScreen) {
            RECEIPT_SCAN_UPLOAD_CALLBACK.receiptPSScreen = new WeakReference<ReceiptProductSelectorScreen>(receiptPSScreen);
        }
        @Override
        public void receivedResponse(IAPIObject request, DataResponse response) {
            // nothing to do here as of yet
        }

        @Override
        public void completedResponse(IAPIObject request, final DataResponse response) {
            // If the screen has been collected or has no activity, the reply is dropped with no
            // further action.
            final ReceiptProductSelectorScreen screen = RECEIPT_SCAN_UPLOAD_CALLBACK.receiptPSScreen.get();
            final Activity activity = (screen != null) ? screen.getActivity() : null;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                       // Read again on the UI thread because the screen may have gone between
                       // posting and running.
                       final ReceiptProductSelectorScreen current = RECEIPT_SCAN_UPLOAD_CALLBACK.receiptPSScreen.get();
                       if (current != null && current.getActivity() != null) {
                           current.uploadFinished(response);
                       }
                    }
                });
            }
        }
    }


    /**
     * Returns true when the product is selected by this call. For example, selecting A with "3"
     * then B with "2" gives 5 and an enabled button; deselecting A gives 2; deselecting B gives 0,
     * shows the none text and disables the button. numKicks must parse as an int.
     */
    public boolean toggleItem(String productId, String numKicks) {

        boolean selected = false;
        int numOfItemKicks = Integer.valueOf(numKicks);
        if(productsListed.contains(productId)) {
            numOfKicks -= numOfItemKicks;
            if (numOfKicks > 0) {
                button.setButtonText(String.format(getString(R.string.product_selector_screen_claim_button), numOfKicks));
                button.setEnabled(true);
            } else {
                button.setButtonText(String.format(getString(R.string.product_selector_screen_claim_none_button)));
                button.setEnabled(false);
            }
            productsListed.remove(productId);
        } else {
            numOfKicks += numOfItemKicks;
            selected = true;
            productsListed.add(productId);
            button.setButtonText(String.format(getString(R.string.product_selector_screen_claim_button), numOfKicks));
            button.setEnabled(true);
        }
        return selected;
    }


    /**
     * Runs on the UI thread. Status 0 counts as success, any other status shows the server message
     * or a generic error, and status 1 also ends the scan.
     */
    protected void uploadFinished(final DataResponse response){
        try{
            if (response.success){
                // The cast assumes a successful reply always carries a SubmitReceiptScanResponse.
                final SubmitReceiptScanResponse scanResp = (SubmitReceiptScanResponse) response.responseData;
                if(scanResp.status == 0){
                    // Listeners are notified and the reminder alarm is cancelled before the screen
                    // is torn down.
                    notificationCenter.notifyEvent("receiptScanUploadedEvent");
                    alarmScheduler.cancelAlarm("receipt_scan_reminder");
                    cleanUpAndExit();

                }else{
                    if(!TextUtils.isEmpty(scanResp.errorMessage)){
                        alertFactory.showCustomAlert(scanResp.errorMessage);
                        button.setEnabled(true);
                    }else{
                        alertFactory.showGenericError();
                        button.setEnabled(true);
                    }
                    if(scanResp.status == 1){                // status 1 also ends the scan
                        alarmScheduler.cancelAlarm("receipt_scan_reminder");
                        cleanUpAndExit();
                    }
                }
            }else{
                alertFactory.showResponseErrorAlert(response);
                button.setEnabled(true);
            }
        }finally{
            // Cleared in finally so every path, including an exception, releases the guard that
            // done() checks.
            if(receiptUploadDialog != null){
                receiptUploadDialog.dismiss();
                receiptUploadDialog = null;
            }
        }
    }


    /**
     * Clears the cached receipt images, then finishes ReceiptScanActivity or, in any other host,
     * removes only this screen.
     */
    private void cleanUpAndExit() {

        ReceiptScanImageCache.getInstance().clearCache(applicationContext);
        if (getBaseActivity().getClass() == ReceiptScanActivity.class) {
                 getBaseActivity().finish();
        } else {
                 removeScreen();
        }
    }
    

    @Override
    public void onTilesLoaded(ArrayList<TileInfoV2> tiles, HashMap<String, Object> controllerCategoryJumpingInputs) {
         // Uses the adapter's full tile list rather than the tiles argument, and clearing loading
         // lets back presses open the cancellation dialog.
         categoryJumperController.updateCategories(this.adapter.getTiles());
        loading = false;

    }

    /**
     * Both category jump hooks do nothing on this screen.
     */
    @Override
    public void showJumpToCategory() {

    }

    @Override
    public void checkJumpHeaderTile() {

    }


}
