/*
 * Binds the earlier offline education tile. Its message, and the element code logged for
 * impressions, depend on whether AwardsManager has any visible location requests. Long messages
 * are drawn in a smaller font, and the original size is restored when a recycled view gets a short
 * message. A rewards section button logs a tap and opens RedeemedRewardsScreen inside
 * DetailsActivity.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class OfflineEducationTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Applied through setTextSize(int), which reads the value in scaled pixels (sp).
     */
    private final static int EXPLANATION_TEXT_FONT_SIZE_SMALL = 14;
    /**
     * Messages longer than this many characters get the small font; a length of exactly 110 keeps
     * the original size.
     */
    private final static int EXPLANATION_TEXT_LENGTH_THRESHOLD = 110;

    private URLDispatcher urlDispatcher;
    private AwardsManager awardsManager;



    public OfflineEducationTileViewHolderConfigurator(URLDispatcher urlDispatcher,
                                                      AwardsManager awardsManager) {
        this.urlDispatcher = urlDispatcher;
        this.awardsManager = awardsManager;
    }

    @Override
    public int getLayout() {
        return R.layout.offline_education_tile_v2;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        fillRow(holder);

        TextView explanationText = holder.getTextView(R.id.offline_message);

        int element;

        // Any visible location request selects the walk-in message with element 48; an empty list
        // selects the default message with element 82.
        if (awardsManager.getVisibleLocationRequests().size() != 0) {
            explanationText.setText(R.string.offline_education_v2_tile_walkin_message);
            element = 48;
        }
        else {
            explanationText.setText(R.string.offline_education_v2_tile_default_message);
            element = 82;
        }

        // Measures the text just set, so it must run after the message is chosen. A recycled view
        // that was shrunk earlier is reset to the layout's original size.
        if (explanationText.getTag() == null) {
            // getTextSize returns pixels, so the cached tag is a Float in px and is restored below
            // with COMPLEX_UNIT_PX. Only the first bind of a view stores it.
            explanationText.setTag(explanationText.getTextSize());
        }
        if (explanationText.getText().length() > EXPLANATION_TEXT_LENGTH_THRESHOLD) {
            // Example: a 120-character message is set to 14 sp, and rebinding the same view with a
            // 90-character message restores the cached pixel size.
            explanationText.setTextSize(EXPLANATION_TEXT_FONT_SIZE_SMALL);
        } else {
            explanationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) explanationText.getTag());
        }

        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = element;
        logRecord.verticalListDataPos = tileInfo.dataPos;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = holder.itemView;
        optionalSetupParams.displayPos = holder.getLayoutPosition();

        ((UserEventFrameLayout) holder.itemView).setupEventLog(logRecord, eventLogger, optionalSetupParams);

        View sectionButton = holder.getView(R.id.rewards_section_button);
        // The listener is rebuilt on each bind so it carries this tile's data position.
        sectionButton.setOnClickListener(new OfflineRewardsEducationClick(eventLogger, urlDispatcher,
                tileInfo.dataPos));
    }

    /**
     * Logs action 4 with element 83 whichever message the tile showed, then dispatches the rewards
     * screen's sk URL.
     */
    private static class OfflineRewardsEducationClick implements View.OnClickListener {
        private UserEventLogger eventLogger;
        private URLDispatcher urlDispatcher;
        private int dataPosition;

        public OfflineRewardsEducationClick(UserEventLogger eventLogger,
                                            URLDispatcher urlDispatcher,
                                            int dataPosition) {
            this.eventLogger = eventLogger;
            this.urlDispatcher = urlDispatcher;
            this.dataPosition = dataPosition;
        }
        @Override
        public void onClick(View v) {
            SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
            logRecord.action = 4;
            logRecord.element = 83;
            logRecord.verticalListDataPos = dataPosition;

            eventLogger.detectedEvent(logRecord);

            PageIdentifierV2 rewards = new PageIdentifierV2(DetailsActivity.class, RedeemedRewardsScreen.class, null);

            urlDispatcher.dispatchURL(rewards.skUrl());
        }
    }
}
