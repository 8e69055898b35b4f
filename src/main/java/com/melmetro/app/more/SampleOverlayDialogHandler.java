/*
 * Shows a dialog where the user taps option rows to build a comma-separated list of integer
 * overlay type codes, then sends that list as an overlay-samples request through the API manager
 * and reports the result in an alert. showDialog builds and wires the dialog the first time it is
 * called and reuses it afterwards, clearing the selection on every show. One click listener
 * handles all option rows and the submit and cancel buttons. The current request is kept in a
 * field so that a new submit or destroy can cancel it, and completedResponse reacts only to that
 * request.
 */
package com.melmetro.app.more;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;

public class SampleOverlayDialogHandler implements IAPICallback {

    /********************************************************************************
     * Member Variables
     *******************************************************************************/
    SKAPI.GetOverlaySamplesRequest overlaySamplesRequest = null;
    /**
     * Used only to show the outcome text of the overlay-samples request.
     */
    AlertViewFactory alertFactory = null;

    /**
     * Supplied by the constructor: the API manager sends and cancels requests, and the context is
     * used to inflate the layout and create the dialog.
     */
    APIManager apiManager = null;
    Context context = null;
    
    /**
     * The scroll view that holds the option rows; the rows are looked up inside it rather than on
     * the root view.
     */
    ScrollView dialogLayout = null;
    /**
     * Holds the growing comma-separated code list, the only state carried from option clicks to
     * submit.
     */
    TextView overlaysToAdd = null;
    SKButton submitButton = null;
    SKButton cancelButton = null;
    
    /**
     * Created lazily by showDialog and then reused; null means the dialog has not been built yet
     * or destroy has dropped it.
     */
    Dialog d = null;
    
    /**
     * Option rows, assigned only in showDialog; the click listener compares against these
     * references, so each one maps to exactly one code.
     */
    TextView globalLayered = null;
    TextView globalDelayedLayered = null;
    TextView globalAutoDismissLayered = null;
    TextView localTopScreenLayered = null;
    TextView localDelayedLayered = null;
    TextView localAutoDismissLayered = null;
    TextView globalTapToDismissLayered = null;
    TextView globalWebviewLayered = null;
    TextView globalBallAnimation = null;
    TextView globalInstantBonus = null;
    TextView globalClearBg = null;
    TextView globalYellowBg = null;   
    TextView globalPostScan = null;
    TextView globalPostScanSurvey = null;
    TextView globalScanMissionCompleted = null;
    TextView globalBirthday = null;
    TextView globalReceiptScanReminder = null;
    TextView globalCelebratoryReceiptKicks = null;
    TextView globalCelebratoryEscrowMaturedKicks = null;
    TextView globalKicksOnTheWay = null;
    TextView globalMikaReceiver = null;
    TextView globalReceiptScanReminderV2 = null;

    /**
     * Shared by every row and both buttons, and dispatches on object identity against the fields,
     * so the fields must be assigned before any click arrives.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            // Cancel only dismisses, and the typed selection stays in the field until the next
            // showDialog clears it.
            if (v == cancelButton) {
                
                if (d != null) {
                    d.dismiss();
                }
                
            } else if (v == submitButton) {
                
                String overlayTypeStr = overlaysToAdd.getText().toString();
                // With an empty selection nothing is sent and the dialog stays open.
                if (overlayTypeStr != null && overlayTypeStr.length() > 0) {
                    
                    // For example "1,100" splits into "1" and "100", which the loop parses into
                    // the list [1, 100].
                    String[] types = overlayTypeStr.split(",");
                
                    // Cancels any earlier in-flight request, so completedResponse, which checks
                    // identity against this field, reports only the newest one.
                    if (overlaySamplesRequest != null) {
                        apiManager.cancel(overlaySamplesRequest, SampleOverlayDialogHandler.this);
                    }
                    overlaySamplesRequest = new SKAPI.GetOverlaySamplesRequest();
                    overlaySamplesRequest.overlayTypes = new ArrayList<Integer>();
                    for (String str : types) {
                        overlaySamplesRequest.overlayTypes.add(Integer.parseInt(str));
                    }
                    // The dialog is dismissed right after fetching; the result arrives later
                    // through completedResponse as an alert, which does not need the dialog.
                    apiManager.fetch(overlaySamplesRequest, SampleOverlayDialogHandler.this);
                    d.dismiss();
                }
                
            } else {
                
                // Stays -1 if the clicked view matches none of the rows below, and -1 is then
                // appended like any other code.
                int toAdd = -1;
                String overlayTypeStr = overlaysToAdd.getText().toString();
                if (overlayTypeStr == null) {
                    overlayTypeStr = "";
                }
                
                // Codes do not follow declaration order: globalClearBg gives 9 even though it is
                // declared after globalInstantBonus, which gives 200.
                if (v == globalLayered) {
                    toAdd = 1;
                } else if (v == globalDelayedLayered) {
                    toAdd = 2;
                } else if (v == globalAutoDismissLayered) {
                    toAdd = 3;
                } else if (v == localTopScreenLayered) {
                    toAdd = 4;
                } else if (v == localDelayedLayered) {
                    toAdd = 5;
                } else if (v == localAutoDismissLayered) {
                    toAdd = 6;
                } else if (v == globalTapToDismissLayered) {
                    toAdd = 7;
                } else if (v == globalWebviewLayered) {
                    toAdd = 8;
                } else if (v == globalBallAnimation) {
                    toAdd = 100;
                } else if (v == globalInstantBonus) {
                    toAdd = 200;
                } else if (v == globalClearBg) {
                    toAdd = 9;
                } else if (v == globalYellowBg) {
                    toAdd = 10;
                } else if (v == globalPostScan) {
                    toAdd = 300;
                } else if (v == globalPostScanSurvey) {
                    toAdd = 301;
                } else if (v == globalScanMissionCompleted) {
                    toAdd = 302;
                } else if (v == globalBirthday) {
                    toAdd = 400;
                } else if (v == globalReceiptScanReminder) {
                    toAdd = 304;
                } else if (v == globalCelebratoryReceiptKicks) {
                    toAdd = 305;
                } else if (v == globalCelebratoryEscrowMaturedKicks) {
                    toAdd = 306;
                } else if (v == globalKicksOnTheWay) {
                    toAdd = 307;
                } else if (v == globalMikaReceiver) {
                    toAdd = 401;
                } else if (v == globalReceiptScanReminderV2) {
                    toAdd = 308;
                }
                
                // A comma is added only between entries: an empty field becomes "1", then clicking
                // the 100 row gives "1,100". Repeated clicks on one row add duplicates such as
                // "1,1".
                if (overlayTypeStr.length() != 0) {
                    overlayTypeStr += ",";
                }
                overlayTypeStr += toAdd;
                
                overlaysToAdd.setText(overlayTypeStr);
            }
        }
    };
    
    /********************************************************************************
     * Public Interface
     *******************************************************************************/
    public SampleOverlayDialogHandler(
            Context ctx,
            APIManager apiMan,
            AlertViewFactory alertFact) {
        // Only stores the collaborators; no views or dialog exist until showDialog runs.
        context = ctx;
        apiManager = apiMan;
        alertFactory = alertFact;
    }
    
    /**
     * Dismisses and drops the dialog so the next showDialog rebuilds it, and cancels any pending
     * request so no result alert appears after teardown.
     */
    public void destroy() {
        
        dialogLayout = null;
        
        if (d != null) {
            d.dismiss();
        }
        d = null;
        
        if (overlaySamplesRequest != null) {
            apiManager.cancel(overlaySamplesRequest, this);
        }
    }
    
    public void showDialog() {
        
        LayoutInflater inflater = LayoutInflater.from(context);
        
        // The views are inflated and listeners attached only once; later calls reuse the same
        // dialog and views.
        if (d == null) {
            
            // Inflated without a parent because the view is attached to the dialog afterwards with
            // explicit layout params.
            View view = inflater.inflate(R.layout.get_sample_overlays_dialog, null);
            // The selection text and both buttons are found on the root view, and the option rows
            // inside the scroll view.
            dialogLayout = (ScrollView)view.findViewById(R.id.get_sample_overlays_dialog_scrollview);
            overlaysToAdd = (TextView)view.findViewById(R.id.selected_overlays);
            
            submitButton = (SKButton)view.findViewById(R.id.dialog_ok);
            cancelButton = (SKButton)view.findViewById(R.id.dialog_cancel);
            
            globalLayered = (TextView)dialogLayout.findViewById(R.id.global_layered);
            globalDelayedLayered = (TextView)dialogLayout.findViewById(R.id.global_layered_delayed);
            globalAutoDismissLayered = (TextView)dialogLayout.findViewById(R.id.global_auto_dismissed_layered);
            localTopScreenLayered = (TextView)dialogLayout.findViewById(R.id.local_top_screen_layered);
            localDelayedLayered = (TextView)dialogLayout.findViewById(R.id.local_delayed_layered);
            localAutoDismissLayered = (TextView)dialogLayout.findViewById(R.id.local_auto_dismissed_layered);
            globalTapToDismissLayered = (TextView)dialogLayout.findViewById(R.id.global_tap_to_dismiss_layered);
            globalWebviewLayered = (TextView)dialogLayout.findViewById(R.id.global_webview_layered);
            globalBallAnimation = (TextView)dialogLayout.findViewById(R.id.global_ball_animation);
            globalInstantBonus = (TextView)dialogLayout.findViewById(R.id.global_instant_bonus);
            globalClearBg = (TextView)dialogLayout.findViewById(R.id.global_clear_bg);
            globalYellowBg = (TextView)dialogLayout.findViewById(R.id.global_yellow_bg);
            globalPostScan = (TextView)dialogLayout.findViewById(R.id.global_post_scan);
            globalPostScanSurvey = (TextView)dialogLayout.findViewById(R.id.global_post_scan_survey);
            globalScanMissionCompleted = (TextView)dialogLayout.findViewById(R.id.global_scan_mission_completed);
            globalBirthday = (TextView)dialogLayout.findViewById(R.id.global_birthday);
            globalReceiptScanReminder = (TextView)dialogLayout.findViewById(R.id.global_receipt_scan_reminder);
            globalCelebratoryReceiptKicks = (TextView)dialogLayout.findViewById(R.id.global_celebratory_receipt_kicks);
            globalCelebratoryEscrowMaturedKicks = (TextView)dialogLayout.findViewById(R.id.global_celebratory_escrow_matured_kicks);
            globalKicksOnTheWay = (TextView)dialogLayout.findViewById(R.id.global_kicks_on_the_way);
            globalMikaReceiver = (TextView)dialogLayout.findViewById(R.id.global_mika_receiver);
            globalReceiptScanReminderV2 = (TextView)dialogLayout.findViewById(R.id.global_receipt_scan_reminder_v2);
            
            globalLayered.setOnClickListener(clickListener);
            globalDelayedLayered.setOnClickListener(clickListener);
            globalAutoDismissLayered.setOnClickListener(clickListener);
            localTopScreenLayered.setOnClickListener(clickListener);
            localDelayedLayered.setOnClickListener(clickListener);
            localAutoDismissLayered.setOnClickListener(clickListener);
            localAutoDismissLayered.setOnClickListener(clickListener);
            globalTapToDismissLayered.setOnClickListener(clickListener);
            globalWebviewLayered.setOnClickListener(clickListener);
            globalBallAnimation.setOnClickListener(clickListener);
            globalInstantBonus.setOnClickListener(clickListener);
            globalClearBg.setOnClickListener(clickListener);
            globalYellowBg.setOnClickListener(clickListener);
            globalPostScan.setOnClickListener(clickListener);
            globalPostScanSurvey.setOnClickListener(clickListener);
            globalScanMissionCompleted.setOnClickListener(clickListener);
            globalBirthday.setOnClickListener(clickListener);
            // globalReceiptScanReminder is assigned in the lookups above, like the other option
            // rows.
            globalReceiptScanReminder.setOnClickListener(clickListener);
            globalCelebratoryReceiptKicks.setOnClickListener(clickListener);
            globalCelebratoryEscrowMaturedKicks.setOnClickListener(clickListener);
            globalKicksOnTheWay.setOnClickListener(clickListener);
            globalMikaReceiver.setOnClickListener(clickListener);
            globalReceiptScanReminderV2.setOnClickListener(clickListener);
            
            submitButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            
            // Being cancelable lets the back key close the dialog, just as the cancel button does.
            d = new Dialog(context);
            d.setCancelable(true);
            
            d.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        // Clears the previous selection on every show, including when the dialog is reused.
        overlaysToAdd.setText(null);
        
        d.show();
    }
    
    /********************************************************************************
     * Member Functions
     *******************************************************************************/
    
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        
        //fall through if notified of intermediate content
    }

    /**
     * Responses are matched by identity, so callbacks for a replaced request are ignored; on
     * failure the alert includes the HTTP status code.
     */
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        
        if (request == overlaySamplesRequest) {
            if (response.success) {
                alertFactory.showCustomAlert("GET OVERLAY SAMPLES DONE!");
            } else {
                alertFactory.showCustomAlert("GET OVERLAY SAMPLES FAILED: "+ response.httpStatusCode);
            }
        }
    }
}
