/*
 * Shows a product tile's kick details in a dialog. The constructor caps the window width, inflates
 * a layout holding a list and a bottom button, and builds a KickDetailsPageAdapter from the given
 * services and tile. onCreate attaches that prebuilt view, show sends a log record built from the
 * tile, and dismiss closes the dialog and then destroys the adapter. A scroll listener slides the
 * bottom button by changing its vertical translation, and the button is given its own log record
 * and closes the dialog when clicked.
 */
package com.melmetro.app.products;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.cpg.LocationDataSource;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * This is a class for displaying the kick details page as a dialog
 */

public class KickDetailsPageDialog extends Dialog {

    /**
     * Both sizes are converted to pixels through FrameConfigurator.pixelDimension before use.
     */
    private static final int POPUP_MAX_WIDTH = 365;
    private static final int POPUP_MARGIN = 22;

    private SKRecyclerView recyclerView;
    private TileInfoV2 tileInfoV2;
    private KickDetailsPageAdapter adapter;
    private View contentView;
    private UserEventLogger eventLogger;
    /**
     * Shared with BottomButtonScrollListener so that the end-of-list check runs only once per
     * dialog.
     */
    private boolean hasCheckedBottomButtonVisible;

    public KickDetailsPageDialog(Context context,
                                 ImageManager imageManager,
                                 TileInfoV2 tileInfoV2,
                                 UserEventLogger eventLogger,
                                 LocationNotifier locationNotifier,
                                 LocationDataSource locationDataSource,
                                 NotificationCenter notificationCenter,
                                 ClientFlagsManager clientFlagsManager,
                                 View.OnClickListener scanButtonOnClickListener,
                                 View.OnClickListener receiptScanButtonOnClickListener) {

        super(context, R.style.Theme_LocationDialog);
        setCanceledOnTouchOutside(true);

        int maxWidth = FrameConfigurator.maxScreenWidth(context);
        int margin = FrameConfigurator.pixelDimension(POPUP_MARGIN, context);
        // The width is changed only when the screen width minus a margin on each side exceeds the
        // converted maximum. Otherwise the theme's own width is kept.
        int dialogWidth = maxWidth - 2 * margin;
        int maxDialogWidth = FrameConfigurator.pixelDimension(POPUP_MAX_WIDTH , context);
        if (dialogWidth > maxDialogWidth) {
           getWindow().getAttributes().width = maxDialogWidth;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated here rather than in onCreate so the adapter, scroll listener and button can be
        // wired before the dialog is shown.
        contentView = inflater.inflate(R.layout.kick_details_page_dialog, null);
        recyclerView = (SKRecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new KickDetailsPageAdapter(this,
                                             getContext(),
                                             locationNotifier,
                                             locationDataSource,
                                             clientFlagsManager,
                                             imageManager,
                                             eventLogger,
                                             notificationCenter,
                                             tileInfoV2,
                                             recyclerView,
                                             scanButtonOnClickListener,
                                             receiptScanButtonOnClickListener);
        recyclerView.setAdapter(adapter);
        this.eventLogger = eventLogger;
        this.tileInfoV2 = tileInfoV2;
        View bottomButton = contentView.findViewById(R.id.bottom_button);
        recyclerView.addOnScrollListener(new BottomButtonScrollListener(bottomButton));
        // Each tap on the button is logged with this record. Impressions for it are suppressed,
        // since show already logs one for the dialog.
        setupButtomButtonLogRecord(((SKButton)bottomButton),eventLogger,this.tileInfoV2);
        ((SKButton)bottomButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Goes through the overridden dismiss, so a button tap also destroys the adapter.
                KickDetailsPageDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the view built in the constructor. Inflating again here would lose the adapter and
        // listener wiring.
        setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();

        SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
        log.action = 3;
        log.element = 207;
        log.productFamilyId = tileInfoV2.productFamilyId;
        // Stays null when the tile has no location list, so "unknown" is not reported as zero.
        log.numAvailableLocations = tileInfoV2.locationIds == null ? null : tileInfoV2.locationIds.size();
        if (null != tileInfoV2.kickAmount) {
            // A completed scan is reported as zero kicks still available. When kickAmount is null,
            // the field is left unset.
            log.numScanKicks = tileInfoV2.scanCompleted? 0 : tileInfoV2.kickAmount;
        }
        if (null != tileInfoV2.receiptScanKicks) {
            log.numReceiptScanKicks = tileInfoV2.receiptScanCompleted ? 0 : tileInfoV2.receiptScanKicks;
        }
        eventLogger.detectedEvent(log);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is closed, so adapter cleanup never happens while the list is
        // still on screen.
        adapter.destroy();
    }

    /**
     * Builds the tap record from the same tile fields used in show, but with a different action
     * code.
     */
    protected void setupButtomButtonLogRecord( SKButton bottomButton,
                                                      UserEventLogger eventLogger,
                                                      TileInfoV2 tileInfo){
        SKAPI.ClientLogRecord buttonLogRecord  = new SKAPI.ClientLogRecord();
        buttonLogRecord.action = 48;
        buttonLogRecord.element = 207;
        buttonLogRecord.productFamilyId = tileInfo.productFamilyId;
        buttonLogRecord.numAvailableLocations = tileInfo.locationIds == null ? null : tileInfo.locationIds.size();
        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        optionalSetupParams.suppressImpressions = true;
        bottomButton.setupEventLog(buttonLogRecord,eventLogger,optionalSetupParams);
    }

    private class BottomButtonScrollListener extends RecyclerView.OnScrollListener {

        private View bottomButtonView;
        /**
         * Current translation of the button. onScrolled keeps it between 0 and buttonHeight.
         */
        private int buttonOffset;
        private int buttonHeight;

        public BottomButtonScrollListener(View bottomButtonView) {
            this.bottomButtonView = bottomButtonView;
            this.buttonOffset = (int)bottomButtonView.getTranslationY();
            // Both fields start from the button's translation at construction time, which is also
            // the upper bound for the clamp below.
            this.buttonHeight = (int)bottomButtonView.getTranslationY();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The check runs on the first scroll that moves past the first item.
            if (!hasCheckedBottomButtonVisible && ((SKRecyclerView) recyclerView).findFirstVisibleItemPosition() > 0) {
                hasCheckedBottomButtonVisible = true;
                // the bottom view is already visible, we don't expect a scroll event to do anything to the bottom
                // button after this
                if (((SKRecyclerView)recyclerView).findLastVisibleItemPosition() ==  adapter.getItemCount() - 1) {
                    // Once the last item is visible at that point, the listener removes itself, so
                    // the button keeps its current translation from then on.
                    recyclerView.removeOnScrollListener(this);
                    return;
                }
            }

            // The button moves only while scrolling down past the first item, or while scrolling
            // up with the first item in view. Any other scroll leaves it unchanged.
            if ((((SKRecyclerView) recyclerView).findFirstVisibleItemPosition() > 0 && dy > 0) ||
                    (((SKRecyclerView) recyclerView).findFirstVisibleItemPosition() < 1 && dy < 0)) {

                // Scrolling down (positive dy) lowers the offset and pulls the button up. For
                // example, an offset of 120 with dy of 30 becomes 90.
                buttonOffset -= dy;
                // Clamping keeps the offset between 0 and buttonHeight, so fast flings cannot push
                // the button past either end.
                if (buttonOffset > buttonHeight)
                    buttonOffset = buttonHeight;
                else if (buttonOffset < 0)
                    buttonOffset = 0;

                bottomButtonView.setTranslationY(buttonOffset);
            }
        }
    }
}
