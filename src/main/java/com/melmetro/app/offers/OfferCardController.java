/*
 * Builds and rebinds offer cards placed by vertical row and horizontal position. getOfferView
 * inflates a card or reuses one, keeping its child lookups in a ViewHolder tag, then fills the
 * image, fave and use buttons, corner tag, chain logo and distance, and a details face that a tap
 * flips to. Each bound control gets a client log record stamped with the story, list and friend
 * ids last given to setStoryInfo. Taps are handled by static listener classes that hold the
 * controller weakly and act only while isCurrentOffer accepts the offer's cache key. destroy()
 * tears down the shared description animator and drops the callback.
 */
package com.melmetro.app.offers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.PageIdentifier;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.books.MoveUserBookScreen;
import com.melmetro.app.books.UserBooksDataSource;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationsListScreen;
import com.melmetro.app.location.NearbyLocationsDataSource;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.webview.SKWebView;
import com.melmetro.app.widget.NoResizeView;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.OfferUsageInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * One controller serves many cards. Per-card state lives in each card's ViewHolder and listeners.
 * The fields hold only what every card shares: ids, data sources, the dispatcher and the animator.
 */
public class OfferCardController
{
    /**
     * Impression constraint keys swapped as the details face opens and closes. Share and
     * more-details start with the hiding key. When expanding finishes, the hiding key is removed
     * from share and more-details and the showing key is added to the like and use buttons.
     * Contracting reverses both.
     */
    public static final String HIDING_OFFER_DETAILS_CONSTRAINT_KEY = "HidingOfferDetailsConstraintKey";
    public static final String SHOWING_OFFER_DETAILS_CONSTRAINT_KEY = "ShowingOfferDetailsConstraintKey";

    private AlertViewFactory alertFactory;
    private ImageManager imageManager;
    private UserBooksDataSource userBooksDataSource;
    private UserAccount userAccount;
    private IOfferCardCallback callback;
    private UserEventLogger eventLogger;
    /**
     * Copied into each log record by createClientLogRecordForOffer; null until setStoryInfo is
     * called.
     */
    private String storyId;
    private String userListId;
    private String friendId;
    /**
     * Stored by reference and placed into every card's base setup params at bind time; null if
     * setCoordinators was never called.
     */
    private ArrayList<IUserEventCoordinator> coordinators;
    private SKWebView sharingJsWebview;
    /**
     * A single animator used by the details listener of every card bound by this controller.
     */
    private OfferDescAnimationController offerDescAnimController;
    private OfferCardToastController offerCardToastController;
    private URLDispatcher urlDispatcher;
    /**
     * When non-null, this id is used for nearby-location lookups, logo and distance in place of
     * the offer's first chain.
     */
    private String chainId;
    private NearbyLocationsDataSource nearbyLocationsDataSource;
    /**
     * Used for string lookups in the use button, distance text and the chain alert.
     */
    private Context context;
    private String districtId;

    public OfferCardController(Activity activity,
                                AlertViewFactory alertFactory,
                                ImageManager imageManager,
                                URLDispatcherFactory urlDispatcherFactory,
                                UserBooksDataSource userBooksDataSource,
                                UserAccount userAccount,
                                IOfferCardCallback callback,
                                UserEventLogger eventLogger,
                                OfferCardToastController offerCardToastController,
                                String chainId,
                                NearbyLocationsDataSource nearbyLocationsDataSource,
                                String districtId,
                                Context context){
        this.alertFactory = alertFactory;
        this.imageManager = imageManager;

        this.userBooksDataSource = userBooksDataSource;
        this.userAccount = userAccount;
        this.callback = callback;
        this.eventLogger = eventLogger;
        this.offerCardToastController = offerCardToastController;
        this.chainId = chainId;
        this.nearbyLocationsDataSource = nearbyLocationsDataSource;
        this.districtId = districtId;

        this.context = context;

        sharingJsWebview = new SKWebView(context);
        sharingJsWebview.setup(activity, urlDispatcherFactory);
        offerDescAnimController = new OfferDescAnimationController();

        // One dispatcher is taken from the factory here, and every listener created by this
        // controller dispatches through it.
        urlDispatcher = urlDispatcherFactory.dispatcher();
    }

    /**
     * After this, isCurrentOffer returns true for any key, because it falls back to true when the
     * callback is null. Listeners bound earlier still hold their own weak reference to the old
     * callback.
     */
    public void destroy()
    {
        offerDescAnimController.destroy();
        this.callback = null;
    }

    /**
     * Only records created after this call see the new ids, since each record copies the fields
     * when it is built.
     */
    public void setStoryInfo(String storyId, String userListId, String friendId)
    {
        this.storyId = storyId;
        this.userListId = userListId;
        this.friendId = friendId;
    }
    
    /**
     * Only cards bound after the call use the new id; listeners and logos already set keep the
     * chain chosen at their bind.
     */
    public void setChainId(String chainId) {
      this.chainId = chainId;
    }

    /**
     * The list is not copied here; each bind puts this same list into the base params.
     */
    public void setCoordinators(ArrayList<IUserEventCoordinator> coordinators)
    {
        this.coordinators = coordinators;
    }

    /**
     * Gate checked by each static listener class before it logs or acts. The owner can refuse taps
     * on a card whose offer is no longer current. With no callback, every key passes.
     */
    private boolean isCurrentOffer(String cacheKey)
    {
        return callback != null ? callback.isCurrentOffer(cacheKey) : true;
    }

    /**
     * Paints the heart from the saved state: a pink heart and pink count when saved, a brown icon
     * and brown count otherwise. A new listener replaces the old one. The log record's
     * element/action pair is also chosen from the saved state at bind time: 4/15 when saved, 3/16
     * when not.
     */
    private void configureFaveButton(OfferProxy offer,
                                     final ViewHolder offerViewHolder,
                                     final Integer verticalListDataPos,
                                     final Integer horizontalListDataPos,
                                     IUserEventView.OptionalSetupParams baseOptionalParams)
    {
        SKButton offerFaveButton = (SKButton)offerViewHolder.getView(R.id.offer_like_button);

        offerFaveButton.setButtonIcon(offer.isSaved()?R.drawable.heart_pink:R.drawable.icon_heart_brown);
        offerFaveButton.setButtonText(offer.globalSaveCount());
        offerFaveButton.setButtonTextColor((offer.isSaved()) ? offerFaveButton.getResources().getColor(R.color.pink) : offerFaveButton.getResources().getColor(R.color.brown_120_100_100));

        // The listener captures the callback and toast controller current at this bind. A rebind
        // replaces it, so the button never keeps a listener for an earlier offer.
        offerFaveButton.setOnClickListener(new FaveClickListener(this, callback, offerCardToastController, offer));

        // Setup Necessary Record
        SKAPI.ClientLogRecord elementRecord = offer.isSaved()?
                                              createClientLogRecordForOffer(4, offer.offerId(), 15, verticalListDataPos, horizontalListDataPos):
                                              createClientLogRecordForOffer(3, offer.offerId(), 16, verticalListDataPos, horizontalListDataPos);

        // Works on a copy of the base params, as each control bound in this class does.
        IUserEventView.OptionalSetupParams faveParams = baseOptionalParams.copy();
        offerFaveButton.setupEventLog(elementRecord, eventLogger, faveParams);
    }

    /**
     * Three states. An expired offer shows a fixed label, no icon and a no-op listener. Otherwise
     * the usage info (the completed one when showCompletedState is set) supplies the icon, label
     * and link. With no usage info the button is hidden. The visible states remove
     * ViewVisibleConstraintKey and the hidden state adds it, so the key's presence tracks whether
     * the button is hidden.
     */
    private void configureUseButton(OfferProxy offer,
                                    final ViewHolder offerViewHolder,
                                    final Integer verticalListDataPos,
                                    final Integer horizontalListDataPos,
                                    IUserEventView.OptionalSetupParams baseOptionalParams)
    {
        // set the usage info for front card
        OfferUsageInfoV2 offerUsageInfo = offer.usageInfo();
        // The completed info replaces the normal one even when it is null. In that case the button
        // ends up hidden below, unless the offer is expired.
        if(offer.showCompletedState())
        {
            offerUsageInfo = offer.completedUsageInfo();
        }

        SKButton useButton = (SKButton)offerViewHolder.getView(R.id.use_button);
        // Expired wins over both usage infos, so an expired offer shows the expired label whatever
        // its usage info holds.
        if(offer.showExpiredState())
        {
            useButton.setButtonText(context.getString(R.string.offer_card_use_button_expired));
            useButton.setVisibility(View.VISIBLE);
            useButton.setButtonIcon(null);
            // An empty listener still replaces any listener left on this view by the previous
            // offer bound to it.
            useButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // do nothing, expired
                }
            });

            // Same element/action pair as a live use button; only the title differs.
            SKAPI.ClientLogRecord clientLog = createClientLogRecordForOffer(6, offer.offerId(), 13, verticalListDataPos, horizontalListDataPos);
            clientLog.title = context.getString(R.string.offer_card_use_button_expired);

            IUserEventView.OptionalSetupParams useButtonParams = baseOptionalParams.copy();
            useButton.setupEventLog(clientLog, eventLogger, useButtonParams);
            useButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
        }
        else
        {
            if(offerUsageInfo != null)
            {
                // The icon is read from the image cache once, at bind time; nothing in this method
                // updates it afterwards.
                Bitmap b = imageManager.findBitmapInCache(offerUsageInfo.iconUrl);
                useButton.setButtonIcon(new BitmapDrawable(b));
                useButton.setVisibility(View.VISIBLE);
                useButton.setButtonText(offerUsageInfo.buttonText);
                // A tap dispatches the usage link through the controller's dispatcher.
                useButton.setOnClickListener(new UsageClickListener(this, offerUsageInfo.skLink, offer));

                SKAPI.ClientLogRecord clientLog = createClientLogRecordForOffer(6, offer.offerId(), 13, verticalListDataPos, horizontalListDataPos);
                clientLog.title = offerUsageInfo.buttonText;

                IUserEventView.OptionalSetupParams useButtonParams = baseOptionalParams.copy();
                useButton.setupEventLog(clientLog, eventLogger, useButtonParams);
                useButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
            }
            else
            {
                // INVISIBLE rather than GONE keeps the button's space, so the card layout does not
                // shift.
                useButton.setVisibility(View.INVISIBLE);
                useButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
            }
        }
    }
    
    /**
     * Image lookup order: the offer's own image URL, then the tile's main image. The spinner is
     * hidden when a bitmap is found and shown when there is no tile. When the tile's image is
     * missing, the spinner is left as it was. The expired overlay and expired text are then kept
     * mutually exclusive: the overlay for expired offers, the text when expiredText is set, and
     * neither otherwise.
     */
    private void setOfferImage(OfferProxy offer, ViewHolder offerViewHolder, TileInfoV2 tile)
    {
      if (offer == null || offerViewHolder == null)
        return;
        ImageView offerImage = offerViewHolder.getImageView(R.id.offer_image);
        // Cleared first, so a reused view does not keep showing the previous offer's picture when
        // no bitmap is found.
        offerImage.setImageDrawable(null);

        String url = offer.getOfferImageUrlToShow();
        Bitmap b = imageManager.findBitmapInCache(url);
        if(b != null)
        {
            offerImage.setImageBitmap(b);
            hideSpinner(offerViewHolder);
        }
        else
        {
            if(tile != null)
            {
                b = imageManager.findBitmapInCache(tile.mainImageUrl);
                offerImage.setImageBitmap(b);
                if(b != null)
                {
                    hideSpinner(offerViewHolder);
                }
            }
            else
            {
                showSpinner(offerViewHolder);
            }
        }

        View expiredOverlay = offerViewHolder.getView(R.id.expired_overlay);
        TextView expiredText = offerViewHolder.getTextView(R.id.expired_text);
        // Only layouts that include the overlay get the expired states; others skip this block.
        if (expiredOverlay != null) {
            if(offer.showExpiredState())
            {
                expiredOverlay.setVisibility(View.VISIBLE);
                expiredText.setVisibility(View.INVISIBLE);
            }
            else if(offer.expiredText() != null) {
                expiredText.setText(offer.expiredText());
                expiredText.setVisibility(View.VISIBLE);
                expiredOverlay.setVisibility(View.INVISIBLE);
            } else
            {
                expiredOverlay.setVisibility(View.INVISIBLE);
                expiredText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills a new record with the given element, offer id and action, the controller's story and
     * list ids, and the two data positions. The friend id is stored only when it differs from the
     * account's user id. Example: friendId "u1" with getUserId() "u1" leaves record.friendId
     * unset, while a null friendId fails the equality test and so stores null.
     */
    private SKAPI.ClientLogRecord createClientLogRecordForOffer(Integer element,
                                                          String offerId,
                                                          Integer action,
                                                          Integer verticalListDataPos,
                                                          Integer horizontalListDataPos)
    {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = element;
        record.offerId = offerId;
        record.action = action;
        record.storyId = this.storyId;
        record.userListId = this.userListId;

        // if this friend is not the current user
        if(!(userAccount.getUserId().equals(friendId)))
        {
            record.friendId = this.friendId;
        }

        record.verticalListDataPos = verticalListDataPos;
        record.horizontalListDataPos = horizontalListDataPos;
        return record;
    }

    /**
     * Entry point per card. A null convertView inflates one of three layouts and tags it with a
     * new ViewHolder. A non-null one reuses its tag, so the caller should pass back a view made
     * here for the same kind of offer. Image impression logging and whole-card click logging
     * (non-bonus cards only) are set up next. Then either the bonus image tap or both card faces
     * are bound, and non-bonus cards are reset to the front face.
     */
    public View getOfferView(LayoutInflater inflater, ViewGroup parent, OfferProxy offer, View verticalListRowView, Integer verticalListDisplayPos, Integer verticalListDataPos, View convertView, Integer horizontalListDisplayPos, final Integer horizontalListDataPos, TileInfoV2 tile)
    {
        NoResizeView offerView = (NoResizeView)convertView;
        ViewHolder offerViewHolder;
        if(offerView == null)
        {
            // Layout choice: instant bonus first, then display type 1 (list card); display type 2
            // and any other get the full image card, as populateOfferCard treats every type but 1.
            if(offer.isInstantBonus())
            {
                offerView = (NoResizeView) inflater.inflate(R.layout.offer_card_instant_bonus, parent, false);
            }
            else if(offer.displayType() == 1)
            {
                offerView = (NoResizeView) inflater.inflate(R.layout.offer_card, parent, false);
            }
            else {
                offerView = (NoResizeView) inflater.inflate(R.layout.offer_card_full_image, parent, false);
            }

            offerViewHolder = new ViewHolder();
            offerViewHolder.populate(offerView);
            offerView.setTag(offerViewHolder);
        }
        else
        {
            offerViewHolder = (ViewHolder)offerView.getTag();
        }

        IUserEventView offerImageView = (IUserEventView)offerViewHolder.getView(R.id.offer_image);
        // Element 1 for both kinds; the action is 6 for instant bonus cards and 4 otherwise.
        SKAPI.ClientLogRecord elementRecord = createClientLogRecordForOffer(1, offer.offerId(), offer.isInstantBonus() ? 6 : 4, verticalListDataPos, horizontalListDataPos);

        IUserEventView.OptionalSetupParams baseOptionalParams = new IUserEventView.OptionalSetupParams();
        baseOptionalParams.userEventCoordinators = coordinators;
        baseOptionalParams.verticalListDisplayPos = verticalListDisplayPos;
        baseOptionalParams.verticalListViewCell = verticalListRowView;
        baseOptionalParams.horizontalListViewCell = offerView;
        baseOptionalParams.horizontalListDisplayPos = horizontalListDisplayPos;
        // The listeners in this class call triggerEvent on the tapped view themselves, which pairs
        // with this flag.
        baseOptionalParams.suppressActionUntilManuallyTriggered = true;

        IUserEventView.OptionalSetupParams offerImageParams = baseOptionalParams.copy();
        offerImageParams.extraImpressionConstraintKeys = new ArrayList<String>();
        // The image's impressions carry ImageConstraintKey in addition to the base setup.
        offerImageParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        offerImageView.setupEventLog(elementRecord, eventLogger, offerImageParams);

        if(!offer.isInstantBonus())
        {
            IUserEventView.OptionalSetupParams offerClickParams = baseOptionalParams.copy();
            // The whole card logs taps only; impressions for the same record come from the image
            // view above.
            offerClickParams.suppressImpressions = true;
            offerView.setupEventLog(elementRecord, eventLogger, offerClickParams);
        }

        // Clears the card-wide listener from any earlier bind. Non-bonus cards get a new one in
        // populateOfferDescriptionDetails unless hideDetailsArrow is set.
        offerView.setOnClickListener(null);

        if(offer.isInstantBonus())
        {
            setOfferImage(offer, offerViewHolder, tile);
            ImageView offerImage = (ImageView)offerView.findViewById(R.id.offer_image);
            // Once the bonus is awarded, the listener is removed, so a reused view drops any bonus
            // tap handler it had.
            if(!offer.instantBonusAwarded())
            {
                offerImage.setOnClickListener(new InstantBonusClickListener(this, callback, offer));
            }
            else
            {
                offerImage.setOnClickListener(null);
            }
        }
        else
        {
            populateOfferCard(offer, offerViewHolder, tile, verticalListDataPos, horizontalListDataPos, baseOptionalParams);
            populateOfferDescriptionDetails(offer, offerViewHolder, verticalListDataPos, horizontalListDataPos, baseOptionalParams);
            RelativeLayout frontButtons = offerViewHolder.getRelativeLayout(R.id.front_buttons);
            RelativeLayout backButtons = offerViewHolder.getRelativeLayout(R.id.back_buttons);
            // Every rebind shows the front face with details hidden. This matches the new details
            // listener, which starts in its expand state.
            frontButtons.setVisibility(View.VISIBLE);
            backButtons.setVisibility(View.INVISIBLE);
            RelativeLayout details = offerViewHolder.getRelativeLayout(R.id.offer_detail_page);
            details.setVisibility(View.INVISIBLE);
        }

        return offerView;
    }

    /**
     * Fills the front face: title text (display type 1 only), image, fave and use buttons, and
     * corner tag. Chain logo and distance follow. With no chains, both are hidden. With one chain,
     * a nearby location supplies the logo and distance; with none, the offer's logo shows, the
     * distance hides, and a tap shows an alert. With several chains, a controller chainId that has
     * a nearby location shows that chain's logo and distance; otherwise the logo hides and a
     * multi-chain label shows.
     */
    private void populateOfferCard(OfferProxy offer, ViewHolder offerViewHolder, TileInfoV2 tile, Integer verticalListDataPos, Integer horizontalListDataPos, IUserEventView.OptionalSetupParams baseOptionalParams)
    {
        NoResizeView offerView = (NoResizeView)offerViewHolder.getView();

        // only define caption behavior for the list displays
        if (offer.displayType() == 1) {
            TextView offerTitle = offerViewHolder.getTextView(R.id.offer_title);
            offerTitle.setText(this.getSpannableOfferDesc(offer));
        }
        setOfferImage(offer, offerViewHolder, tile);
        configureFaveButton(offer, offerViewHolder, verticalListDataPos, horizontalListDataPos, baseOptionalParams);
        configureUseButton(offer, offerViewHolder, verticalListDataPos, horizontalListDataPos, baseOptionalParams);

        int resource;
        ImageView cardCorner = offerViewHolder.getImageView(R.id.offer_card_corner_image);

        // A null corner type and a type that getCardCorner maps to 0 both clear and hide the
        // corner image.
        if(offer.cardCornerType() != null)
        {
            resource = getCardCorner(offer.cardCornerType());
            if(resource != 0)
            {
                cardCorner.setImageResource(resource);
                cardCorner.setVisibility(View.VISIBLE);
            }
            else
            {
                cardCorner.setImageDrawable(null);
                cardCorner.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            cardCorner.setImageDrawable(null);
            cardCorner.setVisibility(View.INVISIBLE);
        }

        ImageView chainLogo = offerViewHolder.getImageView(R.id.chain_logo);
        TextView distanceText = offerViewHolder.getTextView(R.id.distance_text);

        if(offer.chains() != null && offer.chains().size() > 0){
            int size = offer.chains().size();
            String chainId;
            // The controller's chainId takes precedence over the offer's first chain for the
            // nearby lookup, whatever chains the offer lists.
            if (this.chainId != null) { chainId = this.chainId; }
            else {
              chainId = offer.chains().get(0);
            }
            
            BasicLocationInfoV2 nearestLocation = nearbyLocationsDataSource.getBasicLocationInfo(chainId, null);
            // For a single chain, this decides what a tap does: with no nearby location, the
            // listener shows an alert instead of opening the locations list.
            final boolean existsNearby = nearestLocation != null;
            
            if(size == 1) // single chain
            {
              ChainLogoClick chainClickListener = new ChainLogoClick(this,
                                                                        urlDispatcher,
                                                                        offer.token().cacheKey,
                                                                        districtId,
                                                                        new WeakReference<AlertViewFactory>(alertFactory),
                                                                        offerViewHolder.getView(),
                                                                        offer.offerId(),
                                                                        !existsNearby);
              // Size -1 makes showDistanceText use the chain distance rather than the multi-chain
              // label; a null chain id hides the text.
              showDistanceText(distanceText, -1, existsNearby ? nearestLocation.chainId : null, offerView, chainClickListener);
              showChainLogo(chainLogo, existsNearby ? nearestLocation.chainLogoImageUrl : offer.chainLogoImageUrl(), chainClickListener);
            }
            else // multiple chains
            {
              // With several chains, showErrorAlert is false, so a tap opens the locations list
              // even when nothing is nearby.
              ChainLogoClick chainClickListener = new ChainLogoClick(this,
                                                                      urlDispatcher,
                                                                      offer.token().cacheKey,
                                                                      districtId,
                                                                      new WeakReference<AlertViewFactory>(alertFactory),
                                                                      offerViewHolder.getView(),
                                                                      offer.offerId(),
                                                                      false);
              // Only a controller-level chain id that also has a nearby location shows a single
              // logo and distance. A nearby location found through the offer's first chain is not
              // enough here.
              if(this.chainId != null && existsNearby) 
              {
                showDistanceText(distanceText, -1, this.chainId, offerView, chainClickListener);
                showChainLogo(chainLogo, nearestLocation.chainLogoImageUrl, chainClickListener);
              }
              else 
              {
                hideChainLogo(chainLogo);
                // Size is at least 2 in this branch, so the multi-chain label always shows.
                showDistanceText(distanceText, size, null, offerView, chainClickListener);
              }
            }
        }
        else
        {
          hideChainLogo(chainLogo);
          hideDistanceText(distanceText);
        }
    }
    
    /**
     * Picks the chain the same way populateOfferCard does: the controller chainId, else the
     * offer's first chain. Returns the nearest location's logo URL, falling back to the offer's
     * own logo URL when no location is found. Unlike the card, it ignores how many chains the
     * offer has.
     */
    public String getChainLogoImageUrlForOffer(OfferProxy offer) {
      String chainId = null;
      if(offer.chains() != null && offer.chains().size() > 0){
        chainId = offer.chains().get(0);
      }
      if (this.chainId != null) { chainId = this.chainId; }
      BasicLocationInfoV2 nearestLocation = nearbyLocationsDataSource.getBasicLocationInfo(chainId, null);
      if (nearestLocation != null) { 
        return nearestLocation.chainLogoImageUrl;
      } else {
        return offer.chainLogoImageUrl();
      }
    }
    
    /**
     * Visibility, bitmap and listener are set together, so a rebind never keeps the logo or
     * listener of a previous offer. A missing cache entry leaves the logo visible but empty.
     */
    private void showChainLogo(ImageView chainLogo, String logoURL, View.OnClickListener clickListener) {
      chainLogo.setVisibility(View.VISIBLE);
      Bitmap bm = imageManager.findBitmapInCache(logoURL);
      chainLogo.setImageBitmap(bm);
      chainLogo.setOnClickListener(clickListener);
    }
    
    /**
     * Also drops the listener, so no tap handler from an earlier offer stays attached.
     */
    private void hideChainLogo(ImageView chainLogo) {
      chainLogo.setVisibility(View.INVISIBLE);
      chainLogo.setOnClickListener(null);
    }
    
    /**
     * The case is chosen by the arguments. A positive size shows the multi-chain label. Otherwise
     * a chain id shows that chain's distance if it is non-empty. Anything else hides the text and
     * removes its listener. Example: size 3 shows the label even when chainId is set; size -1 with
     * a chainId whose distance is "" hides the text.
     */
    private void showDistanceText(TextView distanceText, int size, String chainId, NoResizeView offerView, View.OnClickListener clickListener) {
      distanceText.setVisibility(View.VISIBLE);
      distanceText.setOnClickListener(clickListener);
      if (size > 0) {
        distanceText.setText(context.getString(R.string.offer_card_distance_view_multi_chain));
        // Each text change is followed by resetMeasure on the card; the hiding paths skip it.
        offerView.resetMeasure();
      } else if (chainId != null) {
        String distance = nearbyLocationsDataSource.getChainDistance(chainId, userAccount);
        if (distance != null && distance.length() > 0) {
          distanceText.setText(distance);
          offerView.resetMeasure();
        } else {
          distanceText.setVisibility(View.INVISIBLE);
          distanceText.setOnClickListener(null);
        }
      } else {
        distanceText.setVisibility(View.INVISIBLE);
        distanceText.setOnClickListener(null);
      }
    }
    
    private void hideDistanceText(TextView distanceText) {
      distanceText.setVisibility(View.INVISIBLE);
      distanceText.setOnClickListener(null);
    }

    /**
     * Builds up to three lines (title, price line, caption) and styles them by offsets into the
     * built string. The title is bold and the current price is bold. When an original price
     * exists, the current price is also red, and the original price is bold with a strikethrough.
     * Example: title "Tea", current "$2" and original "$4" give "Tea\n$2 $4\n…", so the current
     * price spans 4–6 and the original spans 7–9.
     */
    private Spannable getSpannableOfferDesc(OfferProxy offerProxy) {
        String offerDesc = "";

        if (offerProxy.title() != null) {
            offerDesc += offerProxy.title() + '\n';
        }
        if (offerProxy.currentPrice() != null) {
            if (offerProxy.originalPrice() != null) {
                offerDesc += offerProxy.currentPrice() + ' ' + offerProxy.originalPrice();
            } else {
                offerDesc += offerProxy.currentPrice();
            }
            offerDesc += '\n';
        }
        if (offerProxy.caption() != null) {
            offerDesc += offerProxy.caption();
        }

        SpannableString spannable = new SpannableString(offerDesc);

        if (offerProxy.title() != null && offerProxy.title().length() > 0) {
            // SPAN_INCLUSIVE_EXCLUSIVE grows a span with text inserted at its start but not at its
            // end; each span here uses it.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, offerProxy.title().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (offerProxy.currentPrice() != null && offerProxy.currentPrice().length() > 0) {
            // Span positions follow the order the text was built in, so each price is placed
            // where it was appended.
            int currentPriceIndex = offerProxy.title() != null ? offerProxy.title().length() + 1 : 0;
            spannable.setSpan(new StyleSpan(Typeface.BOLD), currentPriceIndex, currentPriceIndex + offerProxy.currentPrice().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (offerProxy.originalPrice() != null && offerProxy.originalPrice().length() > 0) {
                // 0xFFFF0000 is opaque red in ARGB.
                spannable.setSpan(new ForegroundColorSpan(0xFFFF0000), currentPriceIndex, currentPriceIndex + offerProxy.currentPrice().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The +1 skips the space appended between the two prices.
                int originalPriceIndex = currentPriceIndex + offerProxy.currentPrice().length() + 1;
                spannable.setSpan(new StrikethroughSpan(), originalPriceIndex, originalPriceIndex + offerProxy.originalPrice().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), originalPriceIndex, originalPriceIndex + offerProxy.originalPrice().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /**
     * Binds the details face only when the offer shows a details arrow: a card-wide tap listener
     * that flips faces, the title text, HTML details in a scrolling text view, and the share,
     * more-details and move-list controls. When hideDetailsArrow is set, none of these views are
     * touched.
     */
    private void populateOfferDescriptionDetails(final OfferProxy offer, final ViewHolder offerViewHolder, final Integer verticalListDataPos, final Integer horizontalListDataPos, IUserEventView.OptionalSetupParams baseOptionalParams)
    {
        if(!offer.hideDetailsArrow())
        {
            // A new listener on each bind starts with shouldExpand true, matching the front face
            // that getOfferView restores.
            OfferCardClickListener offerCardClickListener = new OfferCardClickListener(this, offerDescAnimController, offerViewHolder, offer, verticalListDataPos, horizontalListDataPos);
            offerViewHolder.getView().setOnClickListener(offerCardClickListener);

            TextView offerTitle = offerViewHolder.getTextView(R.id.offer_desc_title);
            offerTitle.setText(this.getSpannableOfferDesc(offer));

            TextView offerDetailsText = offerViewHolder.getTextView(R.id.offer_details_container);
            // ScrollingMovementMethod lets the details text scroll within its own bounds.
            offerDetailsText.setMovementMethod(new ScrollingMovementMethod());
            if(offer.detailsHtml() != null)
            {
                Spanned description = Html.fromHtml(offer.detailsHtml());
                offerDetailsText.setText(description);
            }
            else
            {
                // Empty text clears details left from a previous offer when this offer has none.
                offerDetailsText.setText("");
            }

            SKButton shareButton = (SKButton)offerViewHolder.getView(R.id.share_button);
            shareButton.setOnClickListener(new ShareClickListener(this, offer, urlDispatcher));

            // Setup Necessary Record
            SKAPI.ClientLogRecord clientLog = createClientLogRecordForOffer(22, offer.offerId(), 14, verticalListDataPos, horizontalListDataPos);
            IUserEventView.OptionalSetupParams shareParams = baseOptionalParams.copy();
            shareParams.extraImpressionConstraintKeys = new ArrayList<String>();
            // Share starts with the hiding key, in line with the details face starting hidden.
            // viewDoneExpanding removes the key and viewDoneContracting adds it back.
            shareParams.extraImpressionConstraintKeys.add(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);
            shareButton.setupEventLog(clientLog, eventLogger, shareParams);

            SKButton moreDetailsButton = (SKButton)offerViewHolder.getView(R.id.more_details_button);
            // A null or empty buy URL hides the button, drops its listener and adds
            // ViewVisibleConstraintKey, just as the hidden use button does.
            if(offer.buyUrl() == null || offer.buyUrl().equals(""))
            {
                moreDetailsButton.setVisibility(View.INVISIBLE);
                moreDetailsButton.setOnClickListener(null);
                moreDetailsButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
            }
            else
            {
                moreDetailsButton.setVisibility(View.VISIBLE);
                // Reuses UsageClickListener, so a tap dispatches the buy URL the same way the use
                // button dispatches its link.
                moreDetailsButton.setOnClickListener(new UsageClickListener(this, offer.buyUrl(), offer));

                // Reassigning clientLog does not touch the share button, which keeps the record
                // object it was already given.
                clientLog = createClientLogRecordForOffer(23, offer.offerId(), 4, verticalListDataPos, horizontalListDataPos);
                IUserEventView.OptionalSetupParams moreParams = baseOptionalParams.copy();
                moreParams.extraImpressionConstraintKeys = new ArrayList<String>();
                moreParams.extraImpressionConstraintKeys.add(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);
                moreDetailsButton.setupEventLog(clientLog, eventLogger, moreParams);
                moreDetailsButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
            }

            this.configureMoveListButton(offer, offerViewHolder);
        }
    }

    /**
     * With no user list cache key, the container is hidden and the button's listener removed. With
     * one, the book title from userBooksDataSource is shown (empty if the book is not found) and a
     * tap opens the move screen.
     */
    private void configureMoveListButton(OfferProxy offer, ViewHolder offerViewHolder) {
        SKAPI.Book book;
        View moveListContainer = offerViewHolder.getView(R.id.change_list_container);
        View moveListButton = offerViewHolder.getView(R.id.change_list_button);
        if (offer.userListCacheKey() != null) {
            book = userBooksDataSource.getBook(offer.userListCacheKey());
        } else {
            moveListButton.setOnClickListener(null);
            moveListContainer.setVisibility(View.INVISIBLE);
            return;
        }

        TextView listName = offerViewHolder.getTextView(R.id.list_name);
        listName.setText(book != null ? book.title : null);

        moveListButton.setOnClickListener(new MoveUserBookClick(offer, this, urlDispatcher));
        moveListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Maps corner type codes 1–19 to tag drawables; any other code returns 0, which
     * populateOfferCard treats as no corner.
     */
    private int getCardCorner(int cornerType)
    {
        int resource;

        switch(cornerType)
        {
            case 1:
                resource = R.drawable.offer_tag_actquickly;
                break;
            case 2:
                resource = R.drawable.offer_tag_craving;
                break;
            case 3:
                resource = R.drawable.offer_tag_deal;
                break;
            case 4:
                resource = R.drawable.offer_tag_doorbuster;
                break;
            case 5:
                resource = R.drawable.offer_tag_exclusive;
                break;
            case 6:
                resource = R.drawable.offer_tag_greatgift;
                break;
            case 7:
                resource = R.drawable.offer_tag_limited;
                break;
            case 8:
                resource = R.drawable.offer_tag_limitedquantity;
                break;
            case 9:
                resource = R.drawable.offer_tag_limitedtime;
                break;
            case 10:
                resource = R.drawable.offer_tag_mostloved;
                break;
            case 11:
                resource = R.drawable.offer_tag_sale;
                break;
            case 12:
                resource = R.drawable.offer_tag_trending;
                break;
            case 13:
                resource = R.drawable.offer_tag_welove;
                break;
            case 14:
                resource = R.drawable.offer_tag_awardwinner;
                break;
            case 15:
                resource = R.drawable.offer_tag_needitnow;
                break;
            case 16:
                resource = R.drawable.offer_tag_newarrival;
                break;
            case 17:
                resource = R.drawable.offer_tag_onlineonly;
                break;
            case 18:
                resource = R.drawable.offer_tag_onlyinstores;
                break;
            case 19:
                resource = R.drawable.offer_tag_storeexclusive;
                break;
            default:
                resource = 0;
                break;
        }

        return resource;
    }

    /**
     * Unlike createClientLogRecordForOffer, this record carries no story, list or friend ids, only
     * element and action 5, the offer id and the positions. It goes straight to the logger instead
     * of being attached to a view.
     */
    private void logDetailsClosed(String offerId, Integer verticalListDataPos, Integer horizontalListDataPos)
    {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 5;
        logRecord.action = 5;
        logRecord.offerId = offerId;
        logRecord.verticalListDataPos = verticalListDataPos;
        logRecord.horizontalListDataPos = horizontalListDataPos;
        eventLogger.detectedEvent(logRecord);
    }

    /**
     * Layouts without a spinner view are skipped.
     */
    private void hideSpinner(ViewHolder offerViewHolder)
    {
        View offerSpinner = offerViewHolder.getView(R.id.offer_spinner);
        if(offerSpinner != null)
        {
            offerSpinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same null check as hideSpinner, so layouts without a spinner are unaffected.
     */
    private void showSpinner(ViewHolder offerViewHolder)
    {
        View offerSpinner = offerViewHolder.getView(R.id.offer_spinner);
        if(offerSpinner != null)
        {
            offerSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by whoever owns the cards. isCurrentOffer gates the listeners, and the other two
     * methods receive fave and instant bonus taps after each tap has been logged.
     */
    public interface IOfferCardCallback
    {
        public boolean isCurrentOffer(String cacheKey);
        public void frontFaveButtonTapped(OfferProxy offer);
        public void instantBonusClicked(OfferProxy offer);
    }

    /**
     * Holds the shared dependencies once, so each screen only supplies its own activity, callback,
     * logger, toast controller, chain and district.
     */
    public static class OfferCardControllerFactory
    {
        private ImageManager imageManager;
        private URLDispatcherFactory urlDispatcherFactory;
        private UserBooksDataSource userBooksDataSource;
        private NearbyLocationsDataSource nearbyLocationsDataSource;
        private AlertViewFactory alertFactory;
        private UserAccount userAccount;


        public OfferCardControllerFactory(ImageManager imageManager,
                                          URLDispatcherFactory urlDispatcherFactory,
                                          UserBooksDataSource userBooksDataSource,
                                          NearbyLocationsDataSource nearbyLocationsDataSource,
                                          AlertViewFactory alertFactory,
                                          UserAccount userAccount)
        {
            this.imageManager = imageManager;
            this.urlDispatcherFactory = urlDispatcherFactory;
            this.userBooksDataSource = userBooksDataSource;
            this.nearbyLocationsDataSource = nearbyLocationsDataSource;
            this.alertFactory = alertFactory;
            this.userAccount = userAccount;
        }

        public OfferCardController createOfferCardController(Activity activity,
                                                             IOfferCardCallback callback,
                                                             UserEventLogger eventLogger,
                                                             OfferCardToastController offerFaveController,
                                                             String chainId,
                                                             String districtId,
                                                             Context context)
        {
            return new OfferCardController(activity, alertFactory, imageManager, urlDispatcherFactory, userBooksDataSource, userAccount, callback, eventLogger, offerFaveController, chainId, nearbyLocationsDataSource, districtId, context);
        }
    }

    /**
     * All three collaborators are held weakly, so a card view kept by the list does not keep them
     * alive. Each one is checked for null before use.
     */
    private static class FaveClickListener implements View.OnClickListener
    {
        private WeakReference<OfferCardController> controllerRef;
        private WeakReference<IOfferCardCallback> offerCardCallbackRef;
        private WeakReference<OfferCardToastController> offerFaveControllerRef;
        private OfferProxy offer;

        public FaveClickListener(OfferCardController offerCardController, IOfferCardCallback offerCardCallback, OfferCardToastController offerCardToastController, OfferProxy offer)
        {
            this.controllerRef = new WeakReference<OfferCardController>(offerCardController);
            this.offerCardCallbackRef = new WeakReference<IOfferCardCallback>(offerCardCallback);
            this.offerFaveControllerRef = new WeakReference<OfferCardToastController>(offerCardToastController);
            this.offer = offer;
        }

        public void onClick(View v)
        {
            OfferCardController offerCardController = controllerRef.get();
            // Nothing happens, logging included, unless the controller is alive and still reports
            // this offer as current.
            if (offerCardController != null && offerCardController.isCurrentOffer(offer.token().cacheKey)) {
                IUserEventView userEventView = (IUserEventView)v;
                // Logs the record chosen at bind time, which reflects the saved state before this
                // tap.
                userEventView.triggerEvent();

                // Save the offer through the toast controller
                if (this.offerFaveControllerRef.get() != null) {
                    this.offerFaveControllerRef.get().saveOfferCard(this.offer);
                }
                // Invoke the callback function
                if (offerCardCallbackRef.get() != null) {
                    offerCardCallbackRef.get().frontFaveButtonTapped(offer);
                }
            }
        }
    }

    /**
     * Serves both the use button and the more-details button; url is whichever link was passed at
     * bind time.
     */
    private static class UsageClickListener implements View.OnClickListener
    {
        private WeakReference<OfferCardController> controllerRef;
        private String url;
        private OfferProxy offer;

        public UsageClickListener(OfferCardController offerCardController, String url, OfferProxy offer)
        {
            this.controllerRef = new WeakReference<OfferCardController>(offerCardController);
            this.url = url;
            this.offer = offer;
        }

        public void onClick(View v)
        {
            OfferCardController offerCardController = controllerRef.get();
            if(offerCardController != null && offerCardController.isCurrentOffer(offer.token().cacheKey))
            {
                IUserEventView userEventView = (IUserEventView)v;
                userEventView.triggerEvent();
                // Dispatches through the controller's own dispatcher, which is reachable because
                // the check above confirmed the controller is alive.
                offerCardController.urlDispatcher.dispatchURL(this.url);
            }
        }
    }

    /**
     * The share URL is read from the offer when tapped, not at bind time. With no URL or no
     * dispatcher nothing opens, but the tap is still logged.
     */
    private static class ShareClickListener implements View.OnClickListener
    {
        private WeakReference<OfferCardController> controllerRef;
        private OfferProxy offerProxy;
        private WeakReference<URLDispatcher> urlDispatcherRef;

        public ShareClickListener(OfferCardController offerCardController, OfferProxy offerProxy, URLDispatcher urlDispatcher)
        {
            this.controllerRef = new WeakReference<OfferCardController>(offerCardController);
            this.offerProxy = offerProxy;
            this.urlDispatcherRef = new WeakReference<URLDispatcher>(urlDispatcher);
        }

        public void onClick(View v)
        {
            OfferCardController offerCardController = controllerRef.get();
            if(offerCardController != null && offerCardController.isCurrentOffer(offerProxy.token().cacheKey))
            {
                String shareUrl = this.offerProxy.shareUrl();

                if(shareUrl != null)
                {
                    URLDispatcher urlDispatcher = urlDispatcherRef.get();
                    if(urlDispatcher != null)
                    {
                        urlDispatcher.dispatchURL(shareUrl);
                    }
                }

                // Here logging comes after dispatch, whereas the other listeners log first.
                IUserEventView userEventView = (IUserEventView)v;
                userEventView.triggerEvent();
            }
        }
    }

    /**
     * Flips a card between its front and its details. shouldExpand records what the next accepted
     * tap will do, and a tap is taken only when it agrees with the details page's visibility:
     * expanding needs the page hidden, contracting needs it visible. Example: right after an
     * expand, shouldExpand is false, so a tap while the page is still not visible is ignored.
     */
    private static class OfferCardClickListener implements View.OnClickListener, OfferDescAnimationController.IOfferDescAnimCallback
    {
        private WeakReference<OfferCardController> controllerRef;
        private OfferDescAnimationController offerDescAnimController;
        private ViewHolder offerViewHolder;
        private OfferProxy offer;
        private Integer verticalListDataPos;
        private Integer horizontalListDataPos;
        private boolean shouldExpand;

        public OfferCardClickListener(OfferCardController offerCardController, OfferDescAnimationController controller, ViewHolder offerViewHolder, OfferProxy offer, Integer verticalListDataPos, Integer horizontalListDataPos)
        {
            this.controllerRef = new WeakReference<OfferCardController>(offerCardController);
            this.offerDescAnimController = controller;
            this.offerViewHolder = offerViewHolder;
            this.offer = offer;
            this.verticalListDataPos = verticalListDataPos;
            this.horizontalListDataPos = horizontalListDataPos;
            this.shouldExpand = true;
        }

        public void onClick(View v)
        {
            // don't do animations when animating
            OfferCardController offerCardController = controllerRef.get();
            if(offerCardController != null && offerCardController.isCurrentOffer(offer.token().cacheKey))
            {
                // Visibility is read on each tap, so whatever state the animator has left decides
                // whether this tap is taken.
                boolean areDetailsVisible = (offerViewHolder.getView(R.id.offer_detail_page).getVisibility() == View.VISIBLE);
                if((!shouldExpand && areDetailsVisible) || (shouldExpand && !areDetailsVisible))
                {
                    IUserEventView userEventView = (IUserEventView)v;
                    userEventView.triggerEvent();
                    RelativeLayout cardDetails = offerViewHolder.getRelativeLayout(R.id.offer_detail_page);
                    RelativeLayout cardDescContainer = offerViewHolder.getRelativeLayout(R.id.offer_bottom_desc_container);
                    RelativeLayout offerButtons = offerViewHolder.getRelativeLayout(R.id.offer_buttons);
                    RelativeLayout frontButtons = offerViewHolder.getRelativeLayout(R.id.front_buttons);
                    RelativeLayout backButtons = offerViewHolder.getRelativeLayout(R.id.back_buttons);

                    int distanceToAnimate;

                    // Display type 1 animates by the top of the bottom description container;
                    // other types use the top of the button row.
                    if(offer.displayType() == 1)
                    {
                        distanceToAnimate = cardDescContainer.getTop();
                    }
                    else
                    {
                        distanceToAnimate = offerButtons.getTop();
                    }

                    if(shouldExpand)
                    {
                        // The description container is optional in the layouts; when present it is
                        // shown before expanding.
                        if(cardDescContainer != null)
                        {
                            cardDescContainer.setVisibility(View.VISIBLE);
                        }

                        // The page starts invisible and is handed to the animator together with
                        // this listener as the callback that runs when the animation completes.
                        cardDetails.setVisibility(View.INVISIBLE);

                        // Actually show off the description details
                        offerDescAnimController.expand(this, cardDetails, distanceToAnimate);

                        // artificial change the buttons on the bottom of the card
                        frontButtons.setVisibility(View.INVISIBLE);
                        backButtons.setVisibility(View.VISIBLE);

                        // Flipped immediately, before the animation finishes, so the next tap is
                        // taken only once the page is visible.
                        this.shouldExpand = false;

                    }
                    else
                    {
                        // Closing also logs a separate details-closed record, on top of the
                        // triggerEvent above.
                        offerCardController.logDetailsClosed(offer.offerId(), verticalListDataPos, horizontalListDataPos);

                        // hide off the description details
                        offerDescAnimController.contract(this, cardDetails, distanceToAnimate);

                        // artificial change the buttons on the bottom of the card
                        frontButtons.setVisibility(View.VISIBLE);
                        backButtons.setVisibility(View.INVISIBLE);

                        // Reset right away, so a tap during the contract animation is taken only
                        // after the page is no longer visible.
                        this.shouldExpand = true;
                    }
                }
            }
        }

        /**
         * Runs when expanding finishes. The front buttons gain the showing key and the back
         * buttons lose the hiding key, so each side's keys follow the face on screen.
         */
        public void viewDoneExpanding()
        {
            SKButton likeButton = (SKButton)offerViewHolder.getView(R.id.offer_like_button);
            likeButton.addImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            SKButton useButton = (SKButton)offerViewHolder.getView(R.id.use_button);
            useButton.addImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            SKButton shareButton = (SKButton)offerViewHolder.getView(R.id.share_button);
            shareButton.removeImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            SKButton moreDetailsButton = (SKButton)offerViewHolder.getView(R.id.more_details_button);
            moreDetailsButton.removeImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);
        }

        /**
         * Reverses viewDoneExpanding and, when the layout has one, shows the description container
         * again.
         */
        public void viewDoneContracting()
        {
            SKButton likeButton = (SKButton)offerViewHolder.getView(R.id.offer_like_button);
            likeButton.removeImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            SKButton useButton = (SKButton)offerViewHolder.getView(R.id.use_button);
            useButton.removeImpressionConstraintKey(SHOWING_OFFER_DETAILS_CONSTRAINT_KEY);

            SKButton shareButton = (SKButton)offerViewHolder.getView(R.id.share_button);
            shareButton.addImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            SKButton moreDetailsButton = (SKButton)offerViewHolder.getView(R.id.more_details_button);
            moreDetailsButton.addImpressionConstraintKey(HIDING_OFFER_DETAILS_CONSTRAINT_KEY);

            RelativeLayout cardDescContainer = (RelativeLayout)offerViewHolder.getView(R.id.offer_bottom_desc_container);
            if(cardDescContainer != null)
            {
                cardDescContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Attached only to the image of an instant bonus card that has not yet been awarded. It logs
     * the tap and hands the offer to the callback if the callback is still alive.
     */
    private static class InstantBonusClickListener implements View.OnClickListener
    {
        private WeakReference<OfferCardController> controllerRef;
        private WeakReference<IOfferCardCallback> offerCardCallbackRef;
        private OfferProxy offer;

        public InstantBonusClickListener(OfferCardController offerCardController, IOfferCardCallback offerCardCallback, OfferProxy offer)
        {
            this.controllerRef = new WeakReference<OfferCardController>(offerCardController);
            this.offerCardCallbackRef = new WeakReference<IOfferCardCallback>(offerCardCallback);
            this.offer = offer;
        }

        public void onClick(View v)
        {
            OfferCardController offerCardController = controllerRef.get();
            if(offerCardController != null && offerCardController.isCurrentOffer(offer.token().cacheKey))
            {
                IUserEventView userEventView = (IUserEventView)v;
                userEventView.triggerEvent();
                if(offerCardCallbackRef.get() != null)
                {
                    offerCardCallbackRef.get().instantBonusClicked(offer);
                }
            }
        }
    }

    /**
     * Opens the move-to-list screen. It builds a page URL carrying the offer id, cache key and
     * version, and the BackOfCard origin area, then dispatches it. Nothing opens if the dispatcher
     * has been collected.
     */
    private static final class MoveUserBookClick implements View.OnClickListener {
        private OfferProxy offerProxy;
        private WeakReference<OfferCardController> controllerRef;
        private WeakReference<URLDispatcher> urlDispatcherRef;

        public MoveUserBookClick(OfferProxy offerProxy, OfferCardController controller, URLDispatcher urlDispatcher) {
            this.offerProxy = offerProxy;
            controllerRef = new WeakReference<OfferCardController>(controller);
            urlDispatcherRef = new WeakReference<URLDispatcher>(urlDispatcher);
        }

        @Override
        public void onClick(View v) {
            final OfferCardController offerCardController = controllerRef.get();
            if(offerCardController != null
                    && offerCardController.isCurrentOffer(offerProxy.token().cacheKey))
            {
                final URLDispatcher dispatcher = urlDispatcherRef.get();
                if (dispatcher != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("offer_id", this.offerProxy.offerId());
                    params.put("offer_cache_key", this.offerProxy.token().cacheKey);
                    params.put("offer_cache_version", this.offerProxy.token().cacheVersion);
                    params.put("origin_screen_area", MoveUserBookScreen.OriginScreenArea.BackOfCard.name());
                    // PageIdentifier turns the screen class and params into the URL given to the
                    // dispatcher.
                    PageIdentifier pi = new PageIdentifier("anon", MoveUserBookScreen.class, params);
                    dispatcher.dispatchURL(pi.skUrl());
                }
            }
        }
    }

    /**
     * Shared by one card's chain logo and distance text. Taps are ignored while the card's details
     * page is visible. Otherwise showErrorAlert, fixed at bind time, chooses between the
     * no-nearby-stores alert and the locations list for this offer and district.
     */
    private static final class ChainLogoClick implements View.OnClickListener {
      private WeakReference<OfferCardController> controllerRef;
      private WeakReference<URLDispatcher> urlDispatcherRef;
      private String offerCacheKey;
      private String districtId;
      private WeakReference<AlertViewFactory> alertFactoryRef;
      private View offerCard;
      private String offerId;
      private boolean showErrorAlert;
      
      public ChainLogoClick(OfferCardController offerCardController,
                            URLDispatcher urlDispatcher, 
                            String offerCacheKey, 
                            String districtId,
                            WeakReference<AlertViewFactory> alertFactoryRef,
                            View offerCard, 
                            String offerId, 
                            boolean showErrorAlert) {
        this.controllerRef = new WeakReference<OfferCardController>(offerCardController);
        this.urlDispatcherRef = new WeakReference<URLDispatcher>(urlDispatcher);
        this.offerCacheKey = offerCacheKey;
        this.districtId = districtId;
        this.alertFactoryRef = alertFactoryRef;
        this.offerCard = offerCard;
        this.offerId = offerId;
        this.showErrorAlert = showErrorAlert;
      }

      public void onClick(View v) {
        final OfferCardController offerCardController = controllerRef.get();
        if (offerCardController != null && offerCardController.isCurrentOffer(offerCacheKey)) {
          // offerCard is the holder's view captured at bind time; the details page is looked up in
          // it on each tap.
          boolean areDetailsVisible = offerCard.findViewById(R.id.offer_detail_page).getVisibility() == View.VISIBLE;
          if (areDetailsVisible) {
            return;
          } else {
            if (this.showErrorAlert) {
              AlertViewFactory factory = this.alertFactoryRef.get();
              if (factory != null) {
                factory.showCustomAlert(offerCardController.context.getString(R.string.offer_card_error_cannot_find_stores_nearby));
              }
            } else {
              URLDispatcher dispatcher = this.urlDispatcherRef.get();
              // Navigation needs a cache key; the offer id is optional and is added only when set.
              if (dispatcher != null && this.offerCacheKey != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("offer_cache_key", this.offerCacheKey);
                params.put("district_id", this.districtId);
                // These origin values are the same for every chain tap.
                params.put("origin_screen", String.valueOf(41));
                params.put("origin_element", String.valueOf(1));
                if (this.offerId != null) {
                  params.put("origin_element_id", offerId);
                }
                PageIdentifier pi = new PageIdentifier("anon", LocationsListScreen.class, params);
                dispatcher.dispatchURL(pi.skUrl());
              }
            }
          }
        }
      }
    }
}
