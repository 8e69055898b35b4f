/*
 * Shows a full-span offline notice whose message depends on whether AwardsManager has any location
 * wrappers. It shrinks long messages, registers the tile for element logging and wires a rewards
 * button. The nested click listener holds the logger, router and data position captured at bind
 * time; on click it logs an element event and then routes to RewardsScreen through a ScreenLink
 * URI. defaultTextSizePx is captured on the first bind and reused by every later bind of this
 * configurator instance.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.UserEventFrameLayout;
import app.rewards2.RewardsScreen;
import app.feed.decoration.TileViewHolder;

public class OfflineEducationV2Configurator extends TileViewHolderConfigurator {

    public static final int SMALL_TEXT_SIZE = 14;
    /**
     * Compared against the character count of the resolved message text, not against the resource
     * id.
     */
    public static final int MAX_TEXT_LENGTH = 110;
    public DeepLinkRouter urlDispatcher;
    public AwardsManager awardsManager;
    /**
     * -1 marks that no size has been captured yet, since a real text size is never negative.
     */
    private float defaultTextSizePx = -1;

    public OfflineEducationV2Configurator(DeepLinkRouter urlDispatcher, AwardsManager awardsManager) {
        this.urlDispatcher = urlDispatcher;
        this.awardsManager = awardsManager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offline_education_tile_v2;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);

        // fill in the text
        TextView offlineMessage = viewHolder.findTextView(R.id.offline_message);

        // find the proper offline education string
        int currentElement = 82;
        int message = R.string.offline_education_v2_tile_default_message;

        // Any non-empty wrapper list switches both the logged element id and the message.
        if (awardsManager.getLocationWrappers().size() != 0) {
            // we have walkin awards, use another message
            currentElement = 48;
            message = R.string.offline_education_v2_tile_walkin_message;
        }

        offlineMessage.setText(message);
        // Captured once, on the first bind and before this method changes any text size, so it
        // holds the layout's own size.
        if (defaultTextSizePx < 0) {
            defaultTextSizePx = offlineMessage.getTextSize();
        }
        // The length check is made on the resolved string, not on the resource id. Shorter
        // messages get the layout's original size back, so a recycled view does not stay small.
        if (offlineMessage.getText().length() > MAX_TEXT_LENGTH) {
            // The single-argument setTextSize uses scaled pixels. For example, a 120-character
            // message drops to 14 sp, while an 80-character message takes the else branch.
            offlineMessage.setTextSize(SMALL_TEXT_SIZE);
        } else {
            // COMPLEX_UNIT_PX is needed because getTextSize returned pixels; passing that value as
            // sp would scale it a second time.
            offlineMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSizePx);
        }

        // set up event logging for the tile
        EventData eventData = new EventData();
        eventData.setElement(currentElement);
        // The logged position comes from the tile data, while actionId below uses the holder's
        // current layout position.
        eventData.setVerticalListDataPos(tileInfo.dataPos);

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = viewHolder.itemView;
        params.actionId = viewHolder.getLayoutPosition();
        ((UserEventFrameLayout) viewHolder.itemView).bindElement(eventData, eventLogger, params);
        // A new listener is created on each bind, so it always carries the current tile's dataPos.
        viewHolder.findView(R.id.rewards_section_button).setOnClickListener(
                new OfflineEducationV2ClickListener(eventLogger, urlDispatcher, tileInfo.dataPos));
    }

    public static class OfflineEducationV2ClickListener implements View.OnClickListener {
        public ScreenLogger eventLogger;
        public DeepLinkRouter urlDispatcher;
        public int dataPosition;

        public OfflineEducationV2ClickListener(ScreenLogger eventLogger, DeepLinkRouter urlDispatcher, int dataPosition) {
            this.eventLogger = eventLogger;
            this.urlDispatcher = urlDispatcher;
            this.dataPosition = dataPosition;
        }

        @Override
        public void onClick(View view) {
            EventData detectRewardsCTAData = new EventData(Integer.valueOf(83), Integer.valueOf(4));
            detectRewardsCTAData.setVerticalListDataPos(dataPosition);
            // The element event is logged before the navigation call, so the log entry is recorded
            // even if routing leaves the screen.
            eventLogger.onElementDetected(detectRewardsCTAData);
            // The URI built from the activity and screen classes, with a null third argument, is
            // handed to the router like any other link.
            ScreenLink rewardsScreen = new ScreenLink(DetailsActivity.class, RewardsScreen.class, null);
            urlDispatcher.handleUrl(rewardsScreen.toUriString());
        }
    }
}
