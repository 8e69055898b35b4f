/*
 * Sizes and fills one large story-card tile in a recycler list from a TileInfoV2.
 * onCreateViewHolder runs once per holder: it computes a single screen-fit scale factor and
 * applies it to the card's image, overlay, text, share button and overall height. onBindViewHolder
 * runs on every reuse and resets each optional part (expired overlay, description panel, share and
 * usage buttons) to either a filled or a cleared state, so nothing from a previous tile carries
 * over. Tapping the image expands the detail page and tapping the detail page contracts it,
 * through one animation controller shared by both listeners. When an animation finishes, its
 * callback swaps impression constraint keys between the front views and the detail views, and each
 * view's event log is built from createClientLog plus a fresh createOptionalSetupParams.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import storycard.StoryCardSaveController;
import com.melmetro.app.storycards.StoryCardDetailsAnimationController;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Holds the save-state source, URL dispatcher and context used by every bind; the layout
 * dimensions below are static and shared by all instances.
 */
public class StoryCardLargeTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Added to the share button, image, buttons and detail page, or removed from them, as the
     * detail page is shown or hidden; see the two click listeners at the end.
     */
    public static final String SHOWING_OFFER_DETAILS_CONSTRAINT_KEY = "ShowingOfferDetailsConstraintKey";
    public static final String HIDING_OFFER_DETAILS_CONSTRAINT_KEY = "HidingOfferDetailsConstraintKey";
    private StoryCardSaveController storyCardDataSource;
    private URLDispatcher urlDispatcher;
    private Context context;
    // the max size of the story card in dp
    public static int STORY_CARD_WIDTH = 276;
    public static int STORY_CARD_HEIGHT = 386;
    public static int BORDER_SPACING = 5;
    public static int SAVE_BUTTON_HEIGHT = 44;
    public static int STORY_CARD_IMAGE_HEIGHT = 312;
    public static int STORY_CARD_IMAGE_BOTTOM_SPACING = 13;
    public static int CARD_TO_SCREEN_EDGE_SPACING = 22;
    public static int CARD_TO_SCREEN_TOP_SPACING = 15;

    /**
     * The dispatcher is held strongly here and by the usage-button listener, but only weakly by
     * ShareClickListener.
     */
    public StoryCardLargeTileViewHolderConfigurator(StoryCardSaveController storyCardDataSource, URLDispatcher urlDispatcher, Context context) {
        this.storyCardDataSource = storyCardDataSource;
        this.urlDispatcher = urlDispatcher;
        this.context = context;
    }

    // calculate the height of the entire tile in pixels using the density of the phone and the fudge factor.
    public static float getTileHeight(float density, float fudgeFactor) {
        // Only the image height is multiplied by the fudge factor; the spacings and the save
        // button scale with density alone. For example, density 2 and factor 1 give 624 + 26 +
        // 2*10 + 88 = 758 px, and factor 0.5 at the same density gives 312 + 26 + 20 + 88 = 446
        // px.
        float storyCardImageHeight = STORY_CARD_IMAGE_HEIGHT * density * fudgeFactor;
        float image_spacing = STORY_CARD_IMAGE_BOTTOM_SPACING * density;
        float border_spacing = BORDER_SPACING * density;
        float save_button_height = SAVE_BUTTON_HEIGHT * density;
        // scaled image, spacing below it, a border on each side and the save button
        return storyCardImageHeight + image_spacing + 2*border_spacing + save_button_height ;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent) {
        // The base class inflates getLayout(); all sizing below changes only the layout params of
        // that inflated view tree.
        RecyclerViewHolder vh = super.onCreateViewHolder(parent);
        View view = vh.itemView;

        // scale factor that fits the card on screen with the given margins
        float maxItemsPerScreenWidth = FrameConfigurator.getMaxScaleFactor(
                view.getResources().getDisplayMetrics().density,
                FrameConfigurator.maxScreenWidth(view.getContext()),
                FrameConfigurator.screenHeightWithoutStatusBar(view.getContext()),
                STORY_CARD_WIDTH, STORY_CARD_HEIGHT,
                CARD_TO_SCREEN_EDGE_SPACING, CARD_TO_SCREEN_TOP_SPACING,
                CARD_TO_SCREEN_EDGE_SPACING, CARD_TO_SCREEN_TOP_SPACING);

        // The image, overlay, title, details text and share button all take the same factor, so
        // they stay in proportion to each other.
        UserEventImageView imageView = vh.getUserEventImageView(R.id.story_card_image);
        FrameConfigurator.setLayoutParamsWithScaleFactor(imageView, maxItemsPerScreenWidth, false);

        FrameConfigurator.setLayoutParamsWithScaleFactor(view, maxItemsPerScreenWidth, true);

        // The item height is replaced by getTileHeight, not left to the scale call above. The cast
        // truncates, so 758.9 px becomes 758.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) getTileHeight(view.getResources().getDisplayMetrics().density, maxItemsPerScreenWidth);
        view.setLayoutParams(layoutParams);

        FrameConfigurator.setLayoutParamsWithScaleFactor(vh.getView(R.id.expired_overlay), maxItemsPerScreenWidth, false);

        // The detail page gets the same computed height as the item view, so when it is shown it
        // covers the whole tile.
        View storyCardDetails = vh.getView(R.id.story_card_detail_page);
        ViewGroup.LayoutParams storyCardLayoutParams = storyCardDetails.getLayoutParams();
        storyCardLayoutParams.height = (int) getTileHeight(view.getResources().getDisplayMetrics().density, maxItemsPerScreenWidth);
        storyCardDetails.setLayoutParams(storyCardLayoutParams);

        FrameConfigurator.setLayoutParamsWithScaleFactor(vh.getTextView(R.id.story_card_desc_title), maxItemsPerScreenWidth, true);

        FrameConfigurator.setLayoutParamsWithScaleFactor(vh.getTextView(R.id.story_card_details_container), maxItemsPerScreenWidth, true);

        FrameConfigurator.setLayoutParamsWithScaleFactor(vh.getSKButton(R.id.share_button), maxItemsPerScreenWidth, true);
        return vh;
    }

    @Override
    public int getLayout() {
        return R.layout.story_card_large_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, final TileInfoV2 tileInfo) {
        // Runs on every bind of a possibly recycled holder, so each view's visibility, listener
        // and log setup is written in both branches of every check.
        UserEventImageView storyCardImageView = vh.getUserEventImageView(R.id.story_card_image);
        SKButton usageButton = vh.getSKButton(R.id.usage_button);
        SKButton saveButton = vh.getSKButton(R.id.save_button);
        // Done first so the save and usage buttons get their state and logging before the overlay
        // and detail panel are set up.
        setupFrontButtons(vh, tileInfo);
        // Clears any image left from the tile this holder showed before; the new image comes from
        // the URL that urlsForViewHolder maps to this view.
        storyCardImageView.setImageDrawable(null);
        View expiredOverlay = vh.getView(R.id.expired_overlay);
        if (tileInfo.isExpired) {
            expiredOverlay.setVisibility(View.VISIBLE);
        } else {
            expiredOverlay.setVisibility(View.GONE);
        }
        TextView expiredText = vh.getTextView(R.id.expired_text);
        if (tileInfo.expiredText != null) {
            expiredText.setText(tileInfo.expiredText);
            expiredText.setVisibility(View.VISIBLE);
        } else {
            expiredText.setVisibility(View.GONE);
        }
        // The expand and contract listeners are attached only when a description exists. A tile
        // without one has them cleared from the recycled holder.
        if (tileInfo.descriptionHtml != null) {
            // One controller per bind, shared by the expand and contract listeners so both act on
            // the same animation.
            StoryCardDetailsAnimationController storyCardDetailsAnimationController = new StoryCardDetailsAnimationController();
            UserEventRelativeLayout storyCardDetails = (UserEventRelativeLayout) vh.getView(R.id.story_card_detail_page);
            storyCardImageView.setOnClickListener(
                    new StoryCardExpandDetailsClickListener(storyCardDetailsAnimationController, vh, saveButton, usageButton)
            );
            storyCardDetails.setOnClickListener(
                    new StoryCardContractDetailsClickListener(storyCardDetailsAnimationController, vh, saveButton, usageButton)
            );
            TextView storyCardDetailsTitleTextView = vh.getTextView(R.id.story_card_desc_title);
            storyCardDetailsTitleTextView.setText(getSpannableTitleCaption(tileInfo));
            TextView storyCardDetailsTextView = vh.getTextView(R.id.story_card_details_container);
            // Html.fromHtml turns the description markup into styled text; together with the
            // scrolling movement method, long descriptions scroll inside the panel.
            storyCardDetailsTextView.setText(Html.fromHtml(tileInfo.descriptionHtml));
            storyCardDetailsTextView.setMovementMethod(new ScrollingMovementMethod());
            // Stops the enclosing views from taking over the gesture, so dragging scrolls the
            // description instead of the list. Returning false lets the TextView still handle the
            // event itself.
            storyCardDetailsTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

        } else {
            storyCardImageView.setOnClickListener(null);
            vh.getView(R.id.story_card_detail_page).setOnClickListener(null);
        }
        SKButton shareButton = vh.getSKButton(R.id.share_button);
        // The share button is shown only when the tile has a share link; otherwise it is hidden
        // and its listener removed.
        if (tileInfo.sharingSkLink != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new ShareClickListener(tileInfo, urlDispatcher));
            SKAPI.ClientLogRecord clientLogRecord = createClientLog(
                    22,
                    tileInfo.storyCardId,
                    14,
                    tileInfo.dataPos
            );
            IUserEventView.OptionalSetupParams optionalSetupParams = createOptionalSetupParams(vh);
            // The share button starts with the hiding key because details begin hidden;
            // viewDoneExpanding removes it and viewDoneContracting adds it back.
            optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
            optionalSetupParams.extraImpressionConstraintKeys.add(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);
            shareButton.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
            ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
            // Marks the share button's action code as repeatable, so it is not limited to a single
            // log.
            repeatableLogActions.add(14);
            shareButton.setRepeatableLogActions(repeatableLogActions);
        } else {
            shareButton.setVisibility(View.GONE);
            shareButton.setOnClickListener(null);
        }

        // Runs last, after the click listeners are attached, and sets up logging for the image and
        // the detail page.
        setupMoreLogging(vh, tileInfo);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder vh, TileInfoV2 item) {
        // A null item gives a null map rather than an empty one; otherwise the map has exactly one
        // entry, which holds a null value when mainImageUrl is null.
        if (item == null) {
            return null;
        }
        HashMap<ViewId, String> urlMap = new HashMap<ViewId, String>();
        urlMap.put(new ViewId(R.id.story_card_image), item.mainImageUrl);
        return urlMap;
    }

    /**
     * Sets up logging for the front image and the detail page, each with its own constraint keys
     * and repeatable action.
     */
    private void setupMoreLogging(RecyclerViewHolder vh, final TileInfoV2 tileInfo) {
        IUserEventView storyCardImageEventLogView = (IUserEventView) vh.getView(R.id.story_card_image);
        SKAPI.ClientLogRecord imageLog = createClientLog(
                174,
                tileInfo.storyCardId,
                4,
                tileInfo.dataPos
        );
        IUserEventView.OptionalSetupParams optionalSetupParams = createOptionalSetupParams(vh);
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
        // The image carries its own constraint key plus the tile's tracking URL and viewability
        // details, which none of the other views get.
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        storyCardImageEventLogView.setupEventLog(
                imageLog,
                eventLogger,
                optionalSetupParams
        );
        ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
        repeatableLogActions.add(4);
        storyCardImageEventLogView.setRepeatableLogActions(repeatableLogActions);

        SKAPI.ClientLogRecord detailedCardImpressionLog = createClientLog(
                5,
                tileInfo.storyCardId,
                5,
                tileInfo.dataPos
        );

        IUserEventView.OptionalSetupParams optionalSetupParamsForDetailedImpression = createOptionalSetupParams(vh);
        optionalSetupParamsForDetailedImpression.extraImpressionConstraintKeys = new ArrayList<String>();
        // The detail page starts with the hiding key, matching its initial hidden state, like the
        // share button.
        optionalSetupParamsForDetailedImpression.extraImpressionConstraintKeys.add(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);
        IUserEventView detailedIEventView = (IUserEventView) vh.getView(R.id.story_card_detail_page);

        detailedIEventView.setupEventLog(
                detailedCardImpressionLog,
                eventLogger,
                optionalSetupParamsForDetailedImpression
        );
        ArrayList<Integer> actions = new ArrayList<Integer>();
        actions.add(5);
        detailedIEventView.setRepeatableLogActions(actions);
    }

    /**
     * Sets up the two buttons on the card front; the save button is delegated to updateSaveButton.
     */
    private void setupFrontButtons(RecyclerViewHolder vh, final TileInfoV2 tileInfo) {

        updateSaveButton(vh, tileInfo);

        SKButton usageButton = vh.getSKButton(R.id.usage_button);
        // The text is set whether or not a link exists, so a button without a link still shows its
        // title with no background and no click action.
        usageButton.setButtonText(tileInfo.buttonTitle);
        // The bordered background and click handling are set only when the button has a link.
        // Otherwise the background and click listener are cleared.
        if (tileInfo.buttonSkLink != null) {
            usageButton.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.button_gray_239_239_239_border_white_background));
            // The anonymous listener captures tileInfo and the outer instance, so it always
            // dispatches the link of the tile bound when it was created.
            usageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    urlDispatcher.dispatchURL(tileInfo.buttonSkLink);
                }
            });
            SKAPI.ClientLogRecord clientLog = createClientLog(
                    6,
                    tileInfo.storyCardId,
                    13,
                    tileInfo.dataPos
            );
            // Expired tiles log a fixed resource string as the title instead of the button title,
            // so the log shows the expired state.
            if (tileInfo.isExpired) {
                clientLog.title = context.getString(R.string.offer_card_use_button_expired);
            } else {
                clientLog.title = tileInfo.buttonTitle;
            }
            IUserEventView.OptionalSetupParams params = createOptionalSetupParams(vh);
            usageButton.setupEventLog(clientLog, eventLogger, params);
            ArrayList<Integer> actions = new ArrayList<Integer>();
            actions.add(13);
            usageButton.setRepeatableLogActions(actions);
        } else {
            usageButton.setBackgroundDrawable(null);
            usageButton.setOnClickListener(null);
        }
    }

    /**
     * The icon and both log codes depend on one saved flag. Saved gives the filled heart with
     * element 4 and action 15; not saved gives the outline heart with element 3 and action 16.
     */
    private void updateSaveButton(RecyclerViewHolder vh, final TileInfoV2 tileInfo) {
        SKButton saveButton = vh.getSKButton(R.id.save_button);

        int element;
        int action;
        // Asks the data source for the card's save state, passing the tile's own isSaved value
        // along with the card id.
        boolean isSaved = storyCardDataSource.getSaveState(tileInfo.storyCardId, tileInfo.isSaved);
        if (isSaved) {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_filled);
            element = 4;
            action = 15;
        } else {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_outline);
            element = 3;
            action = 16;
        }

        saveButton.setButtonText(NumberFormatter.formatIfAtLeast(tileInfo.globalSaveCount, 0));
        saveButton.setVisibility(View.VISIBLE);
        // The click listener gets the data source and tile; the icon for the new state is drawn on
        // the next bind, when this method runs again.
        saveButton.setOnClickListener(new CommonClickUtils.StoryCardSaveClickListener(storyCardDataSource,
                tileInfo));
        SKAPI.ClientLogRecord clientLogRecord = createClientLog(
                element,
                tileInfo.storyCardId,
                action,
                tileInfo.dataPos
        );
        IUserEventView.OptionalSetupParams optionalSetupParams = createOptionalSetupParams(vh);
        saveButton.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
        ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
        // Both action codes are repeatable, so saving and unsaving can be logged again each time
        // the user toggles.
        repeatableLogActions.add(15);
        repeatableLogActions.add(16);
        saveButton.setRepeatableLogActions(repeatableLogActions);
    }

    /**
     * Returns a new object on every call, so each view gets its own constraint key list and later
     * add or remove calls on one view do not touch another's.
     */
    private IUserEventView.OptionalSetupParams createOptionalSetupParams(RecyclerViewHolder vh) {
        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = vh.itemView;
        // Records the layout position at bind time; it is not updated if the item later moves
        // without being bound again.
        optionalSetupParams.displayPos = vh.getLayoutPosition();
        return optionalSetupParams;
    }

    /**
     * Fills only the element, card id, action and list-position fields; other fields such as the
     * title are left for callers like setupFrontButtons to set.
     */
    private SKAPI.ClientLogRecord createClientLog(
            Integer element,
            String storyCardId,
            Integer action,
            Integer horizontalListDataPos) {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = element;
        clientLogRecord.storyCardId = storyCardId;
        clientLogRecord.action = action;
        clientLogRecord.horizontalListDataPos = horizontalListDataPos;
        return clientLogRecord;
    }

    /**
     * Builds "title\nsubtitle" with only the title in bold. For title "Sale" and subtitle "Today"
     * the text is "Sale\nToday" with bold over 0..4, which leaves out the newline. A null title
     * gives just the subtitle with no bold, an empty title gives a leading newline with no bold,
     * and both null give an empty string.
     */
    private Spannable getSpannableTitleCaption(TileInfoV2 tileInfo) {
        String formattedText = "";
        if (tileInfo.title != null) {
            formattedText += (tileInfo.title + '\n');
        }
        if (tileInfo.subtitle != null) {
            formattedText += tileInfo.subtitle;
        }
        SpannableString spannableString = new SpannableString(formattedText);
        if (tileInfo.title != null && tileInfo.title.length() > 0) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, tileInfo.title.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Static with a weak dispatcher reference, so the listener does not keep the dispatcher alive.
     */
    private static class ShareClickListener implements View.OnClickListener {

        private WeakReference<URLDispatcher> urlDispatcherRef;
        private TileInfoV2 tileInfo;

        public ShareClickListener(TileInfoV2 tileInfo, URLDispatcher urlDispatcher) {
            urlDispatcherRef = new WeakReference<URLDispatcher>(urlDispatcher);
            this.tileInfo = tileInfo;
        }

        @Override
        public void onClick(View view) {
            // Reads the link again at click time and does nothing if it is now null or the
            // dispatcher has been collected.
            String sharingSkLink = tileInfo.sharingSkLink;
            if (sharingSkLink != null) {
                URLDispatcher urlDispatcher = urlDispatcherRef.get();
                if (urlDispatcher != null) {
                    urlDispatcher.dispatchURL(sharingSkLink);
                }
            }
        }
    }

    /**
     * Starts the expansion of the detail page and, when it finishes, moves the impression
     * constraint keys to the "details showing" state. Its contract callback is empty because
     * contraction is handled by the other listener.
     */
    private static class StoryCardExpandDetailsClickListener implements
            View.OnClickListener, StoryCardDetailsAnimationController.IOfferDescAnimCallback {

        private StoryCardDetailsAnimationController storyCardDetailsAnimationController = null;
        private RecyclerViewHolder storyCardViewHolder = null;
        private SKButton saveButton;
        private SKButton usageButton;


        public StoryCardExpandDetailsClickListener(
                StoryCardDetailsAnimationController descAnimationController, RecyclerViewHolder storyCardViewHolder, SKButton saveButton, SKButton usageButton) {
            this.storyCardDetailsAnimationController = descAnimationController;
            this.storyCardViewHolder = storyCardViewHolder;
            this.saveButton = saveButton;
            this.usageButton = usageButton;
        }

        @Override
        public void onClick(View view) {
            // Ignores taps while the detail page is already visible, so a second tap cannot
            // restart the expansion.
            boolean descVisibility = storyCardViewHolder.getView(R.id.story_card_detail_page).getVisibility() == View.VISIBLE;
            if (descVisibility) {
                return;
            }
            UserEventRelativeLayout viewToToggle = (UserEventRelativeLayout) storyCardViewHolder.getView(R.id.story_card_detail_page);
            // The floating buttons' top is read before the animation starts and passed to the
            // controller with the detail page.
            int floatingButtonsTop = storyCardViewHolder.getView(R.id.floating_buttons).getTop();
            // Sets the detail page to GONE, whatever its non-visible state was, before the
            // controller animates it.
            viewToToggle.setVisibility(View.GONE);
            // The save and usage buttons stop taking clicks as soon as expansion begins, before
            // the animation ends, so taps meant for the details do not reach them.
            disableButtons();
            storyCardDetailsAnimationController.expand(this, viewToToggle, floatingButtonsTop);
        }

        @Override
        public void viewDoneExpanding() {
            SKButton shareButton = storyCardViewHolder.getSKButton(R.id.share_button);
            shareButton.removeImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            IUserEventView UIEventDetailedView = (IUserEventView) storyCardViewHolder.getView(R.id.story_card_detail_page);
            UIEventDetailedView.removeImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            IUserEventView UIEventFrontView = (IUserEventView) storyCardViewHolder.getView(R.id.story_card_image);
            UIEventFrontView.addImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            final SKButton saveButton = storyCardViewHolder.getSKButton(R.id.save_button);
            saveButton.addImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            final SKButton usageButton = storyCardViewHolder.getSKButton(R.id.usage_button);
            usageButton.addImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);
        }

        @Override
        public void viewDoneContracting() {

        }

        private void disableButtons() {
            saveButton.setClickable(false);
            usageButton.setClickable(false);
        }
    }

    /**
     * Counterpart of the expand listener, attached to the detail page. It hides the details and
     * restores the front view's keys and button clickability.
     */
    private static class StoryCardContractDetailsClickListener implements
            View.OnClickListener, StoryCardDetailsAnimationController.IOfferDescAnimCallback {

        private StoryCardDetailsAnimationController storyCardDetailsAnimationController = null;
        private RecyclerViewHolder storyCardViewHolder = null;
        private SKButton saveButton;
        private SKButton usageButton;


        public StoryCardContractDetailsClickListener(
                StoryCardDetailsAnimationController descAnimationController, RecyclerViewHolder storyCardViewHolder, SKButton saveButton, SKButton usageButton) {
            this.storyCardDetailsAnimationController = descAnimationController;
            this.storyCardViewHolder = storyCardViewHolder;
            this.saveButton = saveButton;
            this.usageButton = usageButton;
        }

        @Override
        public void onClick(View view) {
            boolean descVisibility = storyCardViewHolder.getView(R.id.story_card_detail_page).getVisibility() == View.VISIBLE;
            // Ignores taps when the detail page is not visible, so contraction runs only from the
            // expanded state.
            if (!descVisibility) {
                return;
            }
            UserEventRelativeLayout viewToToggle = (UserEventRelativeLayout) storyCardViewHolder.getView(R.id.story_card_detail_page);
            int floatingButtonsTop = storyCardViewHolder.getView(R.id.floating_buttons).getTop();
            // Buttons become clickable again at the start of contraction, not when it finishes.
            enableButtons();
            storyCardDetailsAnimationController.contract(this, viewToToggle, floatingButtonsTop);
        }

        @Override
        public void viewDoneExpanding() {

        }

        @Override
        public void viewDoneContracting() {
            SKButton shareButton = storyCardViewHolder.getSKButton(R.id.share_button);
            shareButton.addImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            IUserEventView UIEventDetailedView = (IUserEventView) storyCardViewHolder.getView(R.id.story_card_detail_page);
            UIEventDetailedView.addImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            IUserEventView UIEventFrontView = (IUserEventView) storyCardViewHolder.getView(R.id.story_card_image);
            UIEventFrontView.removeImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            final SKButton saveButton = storyCardViewHolder.getSKButton(R.id.save_button);
            saveButton.removeImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            final SKButton usageButton = storyCardViewHolder.getSKButton(R.id.usage_button);
            usageButton.removeImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);
        }

        private void enableButtons() {
            saveButton.setClickable(true);
            usageButton.setClickable(true);
        }
    }
}
