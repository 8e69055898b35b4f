/*
 * Binds a large story card: a scaled image frame with a details page that slides in over it, an
 * expiry overlay and text, a use button that routes a link, and a share button, each bound for
 * event logging. createViewHolder scales the frame once per holder from the screen size, and
 * bindViewHolder fills content per tile, calling bindButtons first and bindImageLogging last.
 * bindImage loads the picture and onViewRecycled clears it. In each bind, the show and hide
 * listeners share one SlideAnimationController, and their animation-end callbacks swap
 * showingConstraintKey and hidingConstraintKey between the logged views.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import storycard.SlideAnimationController;
import storycard.StoryCardSaveController;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The item view configurator for the story card tile
 *
 */
public class StoryCardTileConfigurator extends TileViewHolderConfigurator {

    /**
     * Routes the use button's link directly and is handed to each ShareClickListener, which keeps
     * only a weak reference to it.
     */
    public DeepLinkRouter urlDispatcher;
    /**
     * Used to load the use button's border drawable and the expired label logged as the button
     * title.
     */
    public Context context;

    /**
     * Frame size in dp fed to FrameConfigurator.computeScaleToFit; these fields are static and not
     * final, so changing one affects every instance.
     */
    public static int frameWidthDp = 276;
    public static int frameHeightDp = 386;

    public static int edgePaddingDp = 5;

    /**
     * Together with marginDp, this is added only in computeDetailHeight, which is the extra height
     * a card with a button link gets.
     */
    public static int descriptionPaddingDp = 44;
    public static int contentWidthDp = 312;
    public static int marginDp = 13;

    public static int horizontalPaddingDp = 22;
    public static int verticalPaddingDp = 15;

    /**
     * Keys moved between logged views when the details page finishes sliding. Binding gives the
     * share button and details page the hiding key; slide-in adds it to them and removes the
     * showing key from the image, save and use buttons; slide-out does the reverse.
     */
    public static final String showingConstraintKey = "ShowingOfferDetailsConstraintKey";
    public static final String hidingConstraintKey = "HidingOfferDetailsConstraintKey";

    /**
     * Null until setStoryId is called; createLogAction copies whatever value it holds at bind
     * time, so set it before binding.
     */
    public String storyId;

    public StoryCardTileConfigurator(StoryCardSaveController storyCardDataSource, DeepLinkRouter urlDispatcher,
                                     Context context) {
        this.urlDispatcher = urlDispatcher;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.story_card_large_tile;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfoV2) {
        // A null tile leaves the image view untouched.
        if (tileInfoV2 == null) {
            return;
        }
        ImageView view = viewHolder.findImageView(R.id.story_card_image);
        // dontAnimate makes Glide show the loaded picture without a transition.
        GlideApp.withView(viewHolder.itemView)
                .load(tileInfoV2.mainImageUrl)
                .dontAnimate()
                .into(view);
    }

    /**
     * Pairs with bindImage, so a recycled holder drops the picture it loaded.
     */
    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        clearImage(viewHolder, R.id.story_card_image);
    }

    /**
     * Reached only through the listener set in bindButtons, which is set only when buttonSkLink is
     * non-null.
     */
    private void openButtonLink(TileInfoV2 tileInfo, View view) {
        urlDispatcher.handleUrl(tileInfo.buttonSkLink);
    }

    /**
     * Shows or hides the floating buttons and sizes the details page by whether the tile has a
     * button link, and binds link logging when it has one.
     */
    public final void bindButtons(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        // The save button is always hidden; without a button link the floating buttons are hidden too.

        viewHolder.findView(R.id.floating_buttons).setVisibility(View.VISIBLE);
        // The VISIBLE call above undoes a GONE left by an earlier bind of a card without a link.
        SKButton saveButton = viewHolder.findButton(R.id.save_button);
        saveButton.setVisibility(View.GONE);
        SKButton useButton = viewHolder.findButton(R.id.usage_button);
        useButton.setButtonText(tileInfo.buttonTitle);

        // we need to dynamically adjust height depending on available space
        float density = viewHolder.itemView.getResources().getDisplayMetrics().density;
        float screenWidth = FrameConfigurator.getScreenWidth(viewHolder.itemView.getContext());
        float availableHeight = FrameConfigurator.getAvailableHeight(viewHolder.itemView.getContext());
        // Uses the same inputs as createViewHolder, so this scale matches the one the frame was
        // built with.
        float scaleFactor = FrameConfigurator.computeScaleToFit(density, screenWidth, availableHeight,
                frameWidthDp, frameHeightDp,
                horizontalPaddingDp, verticalPaddingDp,
                horizontalPaddingDp, verticalPaddingDp);
        ViewGroup.LayoutParams params = viewHolder.findView(R.id.story_card_detail_page).getLayoutParams();

        // Only null counts as no link; an empty string still takes the link branch.
        if (tileInfo.buttonSkLink == null) {
            useButton.setBackground(null);
            viewHolder.findView(R.id.floating_buttons).setVisibility(View.GONE);

            // Without a link the page is shorter, because computeContentHeight leaves out marginDp
            // and descriptionPaddingDp (644 px versus 758 px at density 2 and scale 1).
            params.height = (int) computeContentHeight(
                    viewHolder.itemView.getResources().getDisplayMetrics().density,
                    scaleFactor);

            viewHolder.findView(R.id.story_card_detail_page).setLayoutParams(params);

        } else {
            // Both branches set the background, so a reused holder never keeps the other branch's
            // look.
            useButton.setBackground(context.getResources().getDrawable(R.drawable.button_gray_2_of_6_border_white_background, null));
            // The lambda captures this bind's tileInfo; the next bind replaces the listener.
            useButton.setOnClickListener(v -> openButtonLink(tileInfo, v));
            params.height = (int) computeDetailHeight(density, scaleFactor);
            viewHolder.findView(R.id.story_card_detail_page).setLayoutParams(params);

            // link out logging
            {
                EventData linkingData = createLogAction(6,
                        tileInfo.storyCardId, 13, tileInfo.dataPos);

                // Expired cards log the expired label as the title instead of the button title.
                if (tileInfo.isExpired) {
                    linkingData.setTitle(context.getString(R.string.offer_card_use_button_expired));
                } else {
                    linkingData.setTitle(tileInfo.buttonTitle);
                }

                ViewLoggable.LogElementParams logParams = createLogParams(viewHolder);
                useButton.bindElement(linkingData, eventLogger, logParams);

                // Marks the same action code that was passed to createLogAction as repeatable for
                // this button.
                ArrayList<Integer> repeatActions = new ArrayList<>();
                repeatActions.add(13);
                useButton.setRepeatableLogActions(repeatActions);
            }
        }
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        final UserEventImageView imageView = viewHolder.findUserEventImageView(R.id.story_card_image);
        final SKButton useButton = viewHolder.findButton(R.id.usage_button);
        final SKButton saveButton = viewHolder.findButton(R.id.save_button);

        // Runs first, so button visibility and details-page height are settled before the content
        // below is set.
        bindButtons(viewHolder, tileInfo);
        // Drops the previous tile's picture; bindImage loads the new one separately.
        imageView.setImageDrawable(null);

        View expiredOverlay = viewHolder.findView(R.id.expired_overlay);
        if (tileInfo.isExpired) {
            expiredOverlay.setVisibility(View.VISIBLE);
        } else {
            expiredOverlay.setVisibility(View.GONE);
        }

        TextView expiredText = viewHolder.findTextView(R.id.expired_text);
        // An empty expiredText still shows the view; only null hides it.
        if (tileInfo.expiredText != null) {
            expiredText.setText(tileInfo.expiredText);
            expiredText.setVisibility(View.VISIBLE);
        } else {
            expiredText.setVisibility(View.GONE);
        }

        if (tileInfo.descriptionHtml != null) {
            // One new controller per bind, shared by the show and hide listeners so both drive the
            // same page.
            final SlideAnimationController animationController = new SlideAnimationController();

            final UserEventRelativeLayout detailsLayout =
                    (UserEventRelativeLayout) viewHolder.findView(R.id.story_card_detail_page);
            // Tapping the image slides the details page in; tapping the page slides it out.
            imageView.setOnClickListener(new ShowDescriptionClickListener(animationController, viewHolder, saveButton, useButton));
            detailsLayout.setOnClickListener(new HideDescriptionClickListener(animationController, viewHolder, saveButton, useButton));

            TextView descriptionTitle = viewHolder.findTextView(R.id.story_card_desc_title);
            descriptionTitle.setText(buildTitleText(tileInfo));

            TextView storyCardDetailContainer = viewHolder.findTextView(R.id.story_card_details_container);
            // ScrollingMovementMethod lets the description scroll inside its TextView.
            storyCardDetailContainer.setText(Html.fromHtml(tileInfo.descriptionHtml));
            storyCardDetailContainer.setMovementMethod(new ScrollingMovementMethod());
            // Asks every ancestor not to intercept this gesture, so an enclosing scrolling
            // container does not take the scroll; returning false lets the TextView still handle
            // the event.
            storyCardDetailContainer.setOnTouchListener((view, motionEvent) -> {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });

        } else { // tileInfo.descriptionHtml == null
            // Without a description the tap listeners and texts are cleared, so a reused holder
            // cannot open the previous card's details.
            imageView.setOnClickListener(null);
            viewHolder.findView(R.id.story_card_detail_page).setOnClickListener(null);
            viewHolder.findTextView(R.id.story_card_desc_title).setText(null);
            viewHolder.findTextView(R.id.story_card_details_container).setText(null);
        }

        SKButton shareButton = viewHolder.findButton(R.id.share_button);
        if (tileInfo.sharingSkLink != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new ShareClickListener(tileInfo, urlDispatcher));

            // share logging
            {
                EventData linkingData = createLogAction(22,
                        tileInfo.storyCardId, 14, tileInfo.dataPos);
                ViewLoggable.LogElementParams logParams = createLogParams(viewHolder);
                // Gets the hiding key, the same one the details page gets in bindImageLogging.
                ArrayList<String> constraints = new ArrayList<>();
                constraints.add(hidingConstraintKey);
                logParams.constraintKeys = constraints;
                shareButton.bindElement(linkingData, eventLogger, logParams);

                ArrayList<Integer> repeatActions = new ArrayList<>();
                repeatActions.add(14);
                shareButton.setRepeatableLogActions(repeatActions);
            }
        } else {
            // The listener is removed as well as the button hidden, so a reused holder cannot
            // share a previous card.
            shareButton.setVisibility(View.GONE);
            shareButton.setOnClickListener(null);
        }

        bindImageLogging(viewHolder, tileInfo);

    }

    /**
     * Binds logging on the image, with its own constraint key and the tile's trackingUrl as
     * tracking key, and on the details page, with the hiding key; each marks its own action code
     * as repeatable.
     */
    public final void bindImageLogging(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        // The image and details-page views must implement ViewLoggable, or these casts throw
        // ClassCastException.
        ViewLoggable loggableView = (ViewLoggable) viewHolder.findView(R.id.story_card_image);
        {
            EventData imageData = createLogAction(174,
                    tileInfo.storyCardId, 4, tileInfo.dataPos);
            ViewLoggable.LogElementParams logParams = createLogParams(viewHolder);
            ArrayList<String> constraints = new ArrayList<>();
            constraints.add("ImageConstraintKey");
            logParams.constraintKeys = constraints;
            logParams.trackingKey = tileInfo.trackingUrl;
            loggableView.bindElement(imageData, eventLogger, logParams);
            ArrayList<Integer> logActions = new ArrayList<>();
            logActions.add(4);
            loggableView.setRepeatableLogActions(logActions);
        }

        loggableView = (ViewLoggable) viewHolder.findView(R.id.story_card_detail_page);
        {
            EventData showingData = createLogAction(5,
                    tileInfo.storyCardId, 5, tileInfo.dataPos);
            ViewLoggable.LogElementParams logParams = createLogParams(viewHolder);
            ArrayList<String> constraints = new ArrayList<>();
            constraints.add(hidingConstraintKey);
            logParams.constraintKeys = constraints;
            loggableView.bindElement(showingData, eventLogger, logParams);
            ArrayList<Integer> logActions = new ArrayList<>();
            logActions.add(5);
            loggableView.setRepeatableLogActions(logActions);
        }
    }

    /**
     * Scales the frame once when a holder is created rather than on every bind: the image, item
     * view, overlay, title, details text and share button are scaled, and the item view and
     * details page get the full detail height.
     */
    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        TileViewHolder viewHolder = super.createViewHolder(parent);
        View itemView = viewHolder.itemView;

        float density = itemView.getResources().getDisplayMetrics().density;
        float screenWidth = FrameConfigurator.getScreenWidth(itemView.getContext());
        float availableHeight = FrameConfigurator.getAvailableHeight(itemView.getContext());
        float scaleFactor = FrameConfigurator.computeScaleToFit(density, screenWidth, availableHeight,
                frameWidthDp, frameHeightDp,
                horizontalPaddingDp, verticalPaddingDp,
                horizontalPaddingDp, verticalPaddingDp);

        FrameConfigurator.scaleLayoutParams(viewHolder.findUserEventImageView(R.id.story_card_image),
                scaleFactor, false);
        FrameConfigurator.scaleLayoutParams(itemView, scaleFactor, true);
        // Read after scaleLayoutParams on itemView, so whatever height that call set is replaced
        // by computeDetailHeight.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = (int) computeDetailHeight(itemView.getResources().getDisplayMetrics().density,
                scaleFactor);
        itemView.setLayoutParams(params);
        FrameConfigurator.scaleLayoutParams(viewHolder.findView(R.id.expired_overlay),
                scaleFactor, false);

        // The details page starts at the full detail height; bindButtons shortens it for cards
        // without a link.
        ViewGroup.LayoutParams detailsParams = viewHolder.findView(R.id.story_card_detail_page).getLayoutParams();
        detailsParams.height = (int) computeDetailHeight(itemView.getResources().getDisplayMetrics().density,
                scaleFactor);
        viewHolder.findView(R.id.story_card_detail_page).setLayoutParams(detailsParams);
        FrameConfigurator.scaleLayoutParams(viewHolder.findTextView(R.id.story_card_desc_title),
                scaleFactor, true);
        FrameConfigurator.scaleLayoutParams(viewHolder.findTextView(R.id.story_card_details_container),
                scaleFactor, true);
        FrameConfigurator.scaleLayoutParams(viewHolder.findButton(R.id.share_button),
                scaleFactor, true);

        return viewHolder;
    }

    /**
     * Builds one log event from an element and an action code, stamping the current storyId, the
     * card id and the position within the horizontal list.
     */
    public final EventData createLogAction(Integer element, String storyCardId, Integer action,
                                           Integer horizontalListDataPos) {
        EventData data = new EventData(element, action);
        data.setStoryId(storyId);
        data.setStoryCardId(storyCardId);
        data.setHorizontalListDataPos(horizontalListDataPos);
        return data;
    }

    /**
     * Fresh params for each bound view: base coordinators applied, anchored to the tile root, and
     * keyed by the holder's layout position at bind time.
     */
    public final ViewLoggable.LogElementParams createLogParams(TileViewHolder viewHolder) {
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = viewHolder.itemView;
        params.actionId = viewHolder.getLayoutPosition();
        return params;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
     * Joins title and subtitle with a newline and bolds only the title; e.g. "Sale" and "Today"
     * give "Sale\nToday" with characters 0 to 4 bold, and both null give an empty, unstyled
     * result.
     */
    public final Spannable buildTitleText(TileInfoV2 tileInfo) {
        String formattedText = "";
        if (tileInfo.title != null) {
            formattedText += tileInfo.title + '\n';
        }
        if (tileInfo.subtitle != null) {
            formattedText += tileInfo.subtitle;
        }
        SpannableString spannableText = new SpannableString(formattedText);
        if (tileInfo.title != null) {
            if (tileInfo.title.length() > 0) {
                // Skipped for an empty title, which would give a zero-length span;
                // INCLUSIVE_EXCLUSIVE lets text inserted at the start join the bold span but not
                // text inserted at its end.
                spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, tileInfo.title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableText;
    }

    /**
     * Two edge paddings plus the scaled content width, in pixels; e.g. density 2 and scale 1 give
     * 5*2*2 + 312*2*1 = 644.
     */
    public static float computeContentHeight(float density, float scaleFactor) {
        return edgePaddingDp * density * 2f + contentWidthDp * density * scaleFactor;
    }

    /**
     * Adds marginDp and descriptionPaddingDp to the content height; e.g. density 2 and scale 1
     * give 624 + 26 + 20 + 88 = 758.
     */
    public static float computeDetailHeight(float density, float scaleFactor) {
        return contentWidthDp * density * scaleFactor + marginDp * density + edgePaddingDp * density * 2f
                + descriptionPaddingDp * density;
    }


    /**
     * Routes the tile's sharing link through a weakly held router; if the router has been
     * garbage-collected, the click does nothing.
     */
    public static class ShareClickListener implements View.OnClickListener {

        public WeakReference<DeepLinkRouter> urlDispatcherRef;
        public TileInfoV2 tileInfo;


        public ShareClickListener(TileInfoV2 tileInfo, DeepLinkRouter urlDispatcher) {
            urlDispatcherRef = new WeakReference<>(urlDispatcher);
            this.tileInfo = tileInfo;
        }

        @Override
        public void onClick(View v) {
            // Read at click time, so it reflects the tile object's field as it is then.
            String sharingLink = tileInfo.sharingSkLink;
            if (sharingLink != null) {
                DeepLinkRouter urlDispatcher;
                urlDispatcher = urlDispatcherRef.get();
                if (urlDispatcher != null) {
                    urlDispatcher.handleUrl(sharingLink);
                }
            }
        }
    }

    /**
     * Slides the details page back out when it is tapped while visible, re-enabling the save and
     * use buttons first; when the slide finishes it removes the hiding key and restores the
     * showing key.
     */
    public static class HideDescriptionClickListener implements View.OnClickListener,
            SlideAnimationController.Callback {

        public SKButton saveButton;
        public SKButton usageButton;
        public TileViewHolder viewHolder;

        public SlideAnimationController animationController;

        public HideDescriptionClickListener(SlideAnimationController descAnimationController, TileViewHolder viewHolder,
                                            SKButton saveButton, SKButton usageButton) {
            this.animationController = descAnimationController;
            this.viewHolder = viewHolder;
            this.saveButton = saveButton;
            this.usageButton = usageButton;
        }

        /**
         * Slide-in completion goes to ShowDescriptionClickListener, which passes itself to
         * slideIn, so there is nothing to do here.
         */
        @Override
        public void onSlideInEnd() {
        }

        @Override
        public void onSlideOutEnd() {
            ((SKButton) viewHolder.findView(R.id.share_button)).removeConstraint(hidingConstraintKey);
            ((ViewLoggable) viewHolder.findView(R.id.story_card_detail_page))
                    .removeConstraint(hidingConstraintKey);
            ((ViewLoggable) viewHolder.findView(R.id.story_card_image))
                    .addConstraint(showingConstraintKey);
            viewHolder.findButton(R.id.save_button).addConstraint(showingConstraintKey);
            viewHolder.findButton(R.id.usage_button).addConstraint(showingConstraintKey);
        }

        public final void enableButtons() {
            saveButton.setClickable(true);
            usageButton.setClickable(true);
        }

        @Override
        public void onClick(View view) {
            boolean layoutIsShown = viewHolder.findView(R.id.story_card_detail_page).getVisibility() == View.VISIBLE;
            if (!layoutIsShown) {
                return;
            }
            UserEventRelativeLayout storyCardLayout =
                    (UserEventRelativeLayout) viewHolder.findView(R.id.story_card_detail_page);
            int currentHeight = viewHolder.findView(R.id.story_card_image).getBottom();

            enableButtons();

            animationController.slideOut(this, storyCardLayout, currentHeight);

        }

    }

    /**
     * Slides the details page in over the image when the image is tapped and the page is not
     * already visible, making save and use unclickable; when the slide finishes it adds the hiding
     * key and removes the showing key.
     */
    public static class ShowDescriptionClickListener implements View.OnClickListener,
            SlideAnimationController.Callback {

        public SKButton saveButton;
        public SKButton usageButton;
        public TileViewHolder viewHolder;

        public SlideAnimationController animationController;


        public ShowDescriptionClickListener(SlideAnimationController descAnimationController, TileViewHolder viewHolder,
                                            SKButton saveButton, SKButton usageButton) {
            this.animationController = descAnimationController;
            this.viewHolder = viewHolder;
            this.saveButton = saveButton;
            this.usageButton = usageButton;
        }

        @Override
        public void onSlideInEnd() {
            ((SKButton) viewHolder.findView(R.id.share_button)).addConstraint(hidingConstraintKey);
            ((ViewLoggable) viewHolder.findView(R.id.story_card_detail_page))
                    .addConstraint(hidingConstraintKey);
            ((ViewLoggable) viewHolder.findView(R.id.story_card_image))
                    .removeConstraint(showingConstraintKey);
            viewHolder.findButton(R.id.save_button).removeConstraint(showingConstraintKey);
            viewHolder.findButton(R.id.usage_button).removeConstraint(showingConstraintKey);
        }

        @Override
        public void onSlideOutEnd() {
        }

        /**
         * Undone by enableButtons in the hide listener, which runs before the page slides out.
         */
        public final void disableButtons() {
            saveButton.setClickable(false);
            usageButton.setClickable(false);
        }

        @Override
        public void onClick(View view) {
            boolean layoutIsShown = viewHolder.findView(R.id.story_card_detail_page).getVisibility() == View.VISIBLE;
            if (layoutIsShown) {
                return;
            }
            UserEventRelativeLayout storyCardLayout =
                    (UserEventRelativeLayout) viewHolder.findView(R.id.story_card_detail_page);
            int currentHeight = viewHolder.findView(R.id.story_card_image).getBottom();
            // The page may be INVISIBLE or GONE here; forcing GONE gives the slide-in the same
            // starting state either way.
            storyCardLayout.setVisibility(View.GONE);

            disableButtons();

            animationController.slideIn(this, storyCardLayout, currentHeight);
        }
    }
}
