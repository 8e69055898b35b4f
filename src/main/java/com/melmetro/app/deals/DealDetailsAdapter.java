/*
 * Builds one swipeable page per deal for a ViewPager, filling each page with the deal tile, paging
 * dots, chain logo, distance, summary, details text and a usage area whose buttons depend on which
 * redemption data the deal carries. instantiateItem tags every page with its position, so
 * maybeUpdateDealSavedState, onPageSelected and resetImpressionConstraints can later find live
 * pages through viewPager.findViewWithTag. Cached bitmaps are set straight away; the
 * ViewPagerImageController, which has this adapter as its callback, is asked to fetch each page's
 * images, and responseReceived puts each returned bitmap on the view keyed in urlsForPage.
 * shouldDisplayDealDetailsV2 chooses between a floating usage-and-save button layout and the older
 * in-page usage button. Click listeners are static nested classes holding weak references to the
 * adapter or the screen, and the details toggle runs two slide animations before it moves the view
 * with layout rules.
 */
package com.melmetro.app.deals;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.ViewPagerImageController;
import com.melmetro.app.controllers.ViewPagerImageControllerCallback;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.tileViewConfigurators.DealTileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

/**
 * Besides paging, implements the image controller callback (urlsForPage, responseReceived,
 * onPageSelected), so the controller decides when page images load and when selection events are
 * logged.
 */
public class DealDetailsAdapter extends PagerAdapter implements ViewPagerImageControllerCallback {

  // pager objects and views
  private LayoutInflater inflater;
  /**
   * Kept so live pages can be looked up by the Integer position tag set in instantiateItem.
   */
  private ViewPager viewPager;
  /**
   * Created in the constructor with this adapter as callback; destroyAdapter cancels its pending
   * work.
   */
  private ViewPagerImageController imageController;

  /**
   * Starts empty, so getCount is zero until addDeals supplies a list.
   */
  private ArrayList<SKAPI.Deal> deals;


  // managers and controllers
  private ImageManager imageManager;
  private UserAccount userAccount;
  private DealTileConfigurator dealTileConfigurator;
  private FrameConfigurator frameConfigurator;
  private LocationNotifier locationNotifier;
  private ClientFlagsManager clientFlagsManager;
  private DealsDataSource dealsDataSource;
  private UserEventLogger eventLogger;
  private Context context;
  private URLDispatcher urlDispatcher;
  /**
   * Weak so the adapter and its click listeners do not keep the screen alive; every use checks
   * get() for null and does nothing once the screen is gone.
   */
  private WeakReference<DealDetailsScreen> dealDetailsScreenRef;



  /**
   * Paging dot width and height in dip, converted to pixels per dot in createPagingDots.
   */
  private static final int PAGING_DOT_SIZE = 10;
  /**
   * Duration in milliseconds of each slide animation in the details toggle.
   */
  private static final int SLIDE_ANIMATION_DURATION = 300;

  public DealDetailsAdapter(LayoutInflater inflater,
                            ViewPager viewPager,
                            ImageManager imageManager,
                            UserAccount userAccount,
                            DealDetailsScreen dealDetailsScreen,
                            LocationNotifier locationNotifier,
                            FrameConfigurator frameConfigurator,
                            Context context,
                            URLDispatcher urlDispatcher,
                            UserEventLogger eventLogger,
                            ClientFlagsManager clientFlagsManager,
                            DealsDataSource dealsDataSource) {
    super();
    this.inflater = inflater;
    this.viewPager = viewPager;
    this.imageManager = imageManager;
    this.userAccount = userAccount;
    // The controller gets this adapter as its callback, so it can ask for page URLs and hand
    // bitmaps back.
    imageController = new ViewPagerImageController(imageManager, viewPager, this);

    this.dealDetailsScreenRef = new WeakReference<DealDetailsScreen>(dealDetailsScreen);
    this.locationNotifier = locationNotifier;
    this.frameConfigurator = frameConfigurator;
    this.clientFlagsManager = clientFlagsManager;

    // The tile configurator takes its context from the screen rather than from the context
    // parameter; the three null arguments are passed as they stand.
    dealTileConfigurator = new DealTileConfigurator(
            dealDetailsScreen.getContext(),
            imageManager,
            eventLogger,
            null,
            null,
            null,
            frameConfigurator,
            clientFlagsManager,
            dealsDataSource);

    if (shouldDisplayDealDetailsV2()) {
      dealTileConfigurator.setDisplayType(DealTileConfigurator.DealTileDisplayType.NoHeart);
    }
    // Assigned after the tile configurator is built; that is harmless because the configurator
    // received the parameter directly.
    this.dealsDataSource = dealsDataSource;
    this.context = context;
    this.urlDispatcher = urlDispatcher;
    this.eventLogger = eventLogger;

    deals = new ArrayList<SKAPI.Deal>();
  }

  /**
   * Cancels outstanding image fetches so no callbacks arrive for pages of a pager that is going
   * away.
   */
  public void destroyAdapter() {
    imageController.cancelAll();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Safe to cast because instantiateItem returns the page view itself as the item object.
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return deals.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Identity check works because each item object is the inflated page view.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Starts image fetching for this position before the page is built; bitmaps that arrive later
    // are applied by responseReceived.
    imageController.fetchImages(position);

    // Inflated without a parent so the page can be fully configured first; it is attached to the
    // container at the end.
    View mainView = inflater.inflate(R.layout.deal_details_page, null);

    SKAPI.Deal deal = deals.get(position);

    // set deal tile
    FrameLayout dealTileView = (FrameLayout)mainView.findViewById(R.id.deal_tile);
    // Sizes the tile from a 320 by 160 base, keeping that 2:1 shape when scaled to the screen.
    frameConfigurator.setLayoutParamsWithEqualDimensionScaling(dealTileView, 320, 160);
    dealTileConfigurator.setUpDealTile(dealTileView, deal);

    // create paging dots
    LinearLayout pagingDots = (LinearLayout)mainView.findViewById(R.id.paging_dots);
    // One deal needs no dots, so the strip is hidden; otherwise createPagingDots adds one dot per
    // deal with this page's dot active.
    if (deals.size() == 1) {
      pagingDots.setVisibility(View.GONE);
    }
    else {
      createPagingDots(pagingDots, position);
    }

    // set chain logo and distance
    if (deal.location != null) {

      // set chain logo
      ImageView chainLogoImage = (ImageView)mainView.findViewById(R.id.chain_logo);
      // Only the cached bitmap is used here; if it is missing the logo stays empty until
      // responseReceived fills chain_logo, which urlsForPage lists whenever the deal has a
      // location.
      Bitmap chainLogoBitmap = imageManager.findBitmapInCache(deal.location.chainLogoImageUrl);
      if (chainLogoBitmap != null) {
        chainLogoImage.setImageBitmap(chainLogoBitmap);
      }

      // Distance is only shown when both coordinates exist; otherwise the distance view keeps its
      // layout default and has no click listener.
      if (deal.location.latitude != null && deal.location.longitude != null) {
        TextView distanceText = (TextView)mainView.findViewById(R.id.distance);
        String distanceString = NumberFormatter.formatDistance(
                locationNotifier.getDistanceInMetersFrom(deal.location.latitude.doubleValue(),
                        deal.location.longitude.doubleValue()),
                userAccount);
        distanceText.setText(distanceString);

        // Tapping the distance opens the map for this location; the listener shares the adapter's
        // weak screen reference.
        DistanceClick distanceListener = new DistanceClick(dealDetailsScreenRef,
                deal.location,
                deal.dealId);
        distanceText.setOnClickListener(distanceListener);
      }
    }

    // set deal description
    TextView dealDescription = (TextView)mainView.findViewById(R.id.deal_description);
    dealDescription.setText(deal.summary);

    // set deal details text
    TextView detailsAndExclusions = (TextView)mainView.findViewById(R.id.details_and_exclusions);
    detailsAndExclusions.setText(deal.details);

    // set up details and exclusion button
    View detailsAndExclusionsClick = mainView.findViewById(R.id.details_and_exclusions_click);
    // Each page gets its own listener, so the expanded or collapsed state and the animation guard
    // are tracked per page.
    DetailsAndExclusionsClick detailsClickListener = new DetailsAndExclusionsClick(mainView, this, deal.dealId);
    detailsAndExclusionsClick.setOnClickListener(detailsClickListener);

    // set up deal usage button
    View floatingButtons = mainView.findViewById(R.id.floating_buttons);

    // V2 shows the floating bar and its padding and wires both floating buttons; the older layout
    // hides the bar and sets up the in-page usage button instead.
    if (shouldDisplayDealDetailsV2()) {
      floatingButtons.setVisibility(View.VISIBLE);
      View floatingButtonsPadding = mainView.findViewById(R.id.floating_buttons_padding);
      floatingButtonsPadding.setVisibility(View.VISIBLE);

      setUpFloatingUsageButton(deal, mainView);
      setUpFloatingSaveButton(deal, mainView);
    }
    else {
      floatingButtons.setVisibility(View.GONE);
      setUpDealUsageButton(deal, mainView);
    }


    // The position tag is how findViewWithTag(i) finds this page again in the saved-state,
    // selection and impression methods.
    mainView.setTag(position);
    container.addView(mainView);

    return mainView;
  }

  /**
   * Builds the dot strip. If the screen has been collected no dots are added and the strip stays
   * empty.
   */
  private void createPagingDots(LinearLayout pagingDots, int pagePosition) {
    if (dealDetailsScreenRef.get() != null) {
      Context context = dealDetailsScreenRef.get().getContext();

      // One dot per deal; for example with 4 deals and pagePosition 2, the dots are inactive,
      // inactive, active, inactive.
      int numDotsToDisplay = getCount();
      for (int i = 0; i < numDotsToDisplay; i++) {
        View dot = new View(context);
        // 10 dip converted to pixels, with a 5 dip margin on every side, so dot centres sit 20 dip
        // apart.
        int size = frameConfigurator.convertDipToPx(PAGING_DOT_SIZE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        int margin = frameConfigurator.convertDipToPx(5);
        layoutParams.setMargins(margin, margin, margin, margin);
        dot.setLayoutParams(layoutParams);

        if (i == pagePosition) {
          dot.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.deal_details_circle_active));
        }
        else {
          dot.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.deal_details_circle_inactive));
        }

        pagingDots.addView(dot);
      }
    }
  }

  /**
   * Picks the button's role from the deal by priority: redemption code, then barcode URL, then
   * coupon link, then collection link, else no button and a message. For example a deal with both
   * a code and a barcode URL only shows the code.
   */
  private void setUpDealUsageButton(SKAPI.Deal deal, View mainView) {
    SKButton useDealButton = (SKButton)mainView.findViewById(R.id.use_deal_now_button);

    // Code case: the button toggles the redemption view, which shows the code text with the
    // barcode hidden.
    if (deal.redemptionCode != null) {
      useDealButton.setButtonText(R.string.deal_details_usage_flow_show_code);

      RelativeLayout redemptionView = (RelativeLayout)mainView.findViewById(R.id.redemption_view);
      populateRedemptionInstructions(deal, redemptionView);

      // hide barcode
      View barcodeImage = redemptionView.findViewById(R.id.barcode_image);
      barcodeImage.setVisibility(View.GONE);

      TextView couponCode = (TextView)redemptionView.findViewById(R.id.coupon_code);
      couponCode.setVisibility(View.VISIBLE);
      couponCode.setText(deal.redemptionCode);

      // The show and hide labels are passed in so the toggle can switch the button text each time.
      ShowRedemptionViewClick showRedemptionListener = new ShowRedemptionViewClick(
              mainView,
              context.getString(R.string.deal_details_usage_flow_show_code),
              context.getString(R.string.deal_details_usage_flow_hide_code));
      useDealButton.setOnClickListener(showRedemptionListener);
    }
    else if (deal.barcodeImageUrl != null) {
      useDealButton.setButtonText(R.string.deal_details_usage_flow_show_barcode);

      RelativeLayout redemptionView = (RelativeLayout)mainView.findViewById(R.id.redemption_view);
      populateRedemptionInstructions(deal, redemptionView);

      // hide coupon code
      View couponView = redemptionView.findViewById(R.id.coupon_code);
      couponView.setVisibility(View.GONE);

      // A barcode not yet cached leaves the image empty until responseReceived fills
      // barcode_image, which urlsForPage lists for this deal.
      Bitmap b = imageManager.findBitmapInCache(deal.barcodeImageUrl);
      ImageView barcodeImage = (ImageView)redemptionView.findViewById(R.id.barcode_image);
      if (b != null) {
        barcodeImage.setImageBitmap(b);
      }
      // Made visible even when the bitmap is not cached yet, so the later fetched image appears in
      // place.
      barcodeImage.setVisibility(View.VISIBLE);

      ShowRedemptionViewClick showRedemptionListener = new ShowRedemptionViewClick(
              mainView,
              context.getString(R.string.deal_details_usage_flow_show_barcode),
              context.getString(R.string.deal_details_usage_flow_hide_barcode));
      useDealButton.setOnClickListener(showRedemptionListener);
    }
    else if (deal.couponSkLink != null) {
      useDealButton.setButtonText(R.string.deal_details_usage_flow_view_coupon);

      ShowCouponLinkClick showCouponLinkListener = new ShowCouponLinkClick(this,
              deal.couponSkLink);
      useDealButton.setOnClickListener(showCouponLinkListener);

      // The top instructions double as the usage message under the button when the deal has them.
      if (deal.redemptionInstructionsTop != null) {

        TextView printAtHome = (TextView)mainView.findViewById(R.id.usage_message);
        printAtHome.setText(deal.redemptionInstructionsTop);
        printAtHome.setVisibility(View.VISIBLE);
      }
    }
    else if (deal.collectionSkLink != null) {
      useDealButton.setButtonText(R.string.deal_details_usage_flow_see_sale_items);

      ShowCollectionSkLinkClick showCollectionSkLinkListener = new ShowCollectionSkLinkClick(this,
              deal.collectionSkLink);
      useDealButton.setOnClickListener(showCollectionSkLinkListener);
    }
    else {
      // hide button and show text if there is no code, barcode or link
      useDealButton.setVisibility(View.GONE);

      TextView usageMessage = (TextView)mainView.findViewById(R.id.usage_message);
      setUpNoActionMessage(usageMessage);
    }

    // set impression log

    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    // Impression log for the usage button even when the button was hidden above; the element and
    // action numbers are kept as they stand.
    logRecord.element = 106;
    logRecord.action = 36;
    logRecord.dealId = deal.dealId;

    IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();

    ArrayList<String> contraintKeys = new ArrayList<String>();
    // This extra constraint key holds back the impression; onPageSelected removes it for the
    // selected page and resetImpressionConstraints adds it back on the others.
    contraintKeys.add("ViewVisibleConstraintKey");

    setupParams.extraImpressionConstraintKeys = contraintKeys;
    useDealButton.setupEventLog(logRecord, eventLogger, setupParams);

    ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
    // Marks action 3 as repeatable for this button's log setup.
    repeatableLogActions.add(3);
    useDealButton.setRepeatableLogActions(repeatableLogActions);
  }

  /**
   * V2 counterpart of setUpDealUsageButton with the same priority order, but a code or barcode
   * opens the separate code screen for the deal instead of expanding an in-page view.
   */
  private void setUpFloatingUsageButton(SKAPI.Deal deal, View mainView) {
    SKButton useDealButton = (SKButton)mainView.findViewById(R.id.use_deal_now_button);
    SKButton floatingUsageButton = (SKButton)mainView.findViewById(R.id.usage_button);

    // hide the deal usage button
    useDealButton.setVisibility(View.GONE);

    // hide the divider
    View divider = mainView.findViewById(R.id.divider);
    divider.setVisibility(View.GONE);

    // setup the ui for the floating button
    if (deal.redemptionCode != null) {
      floatingUsageButton.setButtonText(R.string.deal_details_usage_flow_show_code);

      // setup click listener to launch the code screen
      ShowDealCodeClick showCode = new ShowDealCodeClick(this, deal.dealId);
      floatingUsageButton.setOnClickListener(showCode);
    }
    else if (deal.barcodeImageUrl != null) {
      floatingUsageButton.setButtonText(R.string.deal_details_usage_flow_show_barcode);

      // setup click listener to launch the code screen
      ShowDealCodeClick showCode = new ShowDealCodeClick(this, deal.dealId);
      floatingUsageButton.setOnClickListener(showCode);
    }
    else if (deal.couponSkLink != null) {
      floatingUsageButton.setButtonText(R.string.deal_details_usage_flow_view_coupon);

      ShowCouponLinkClick showCouponLinkListener = new ShowCouponLinkClick(this,
              deal.couponSkLink);
      floatingUsageButton.setOnClickListener(showCouponLinkListener);

      if (deal.redemptionInstructionsTop != null) {
        // show the divider
        divider.setVisibility(View.VISIBLE);

        // show the print at home text
        TextView printAtHome = (TextView)mainView.findViewById(R.id.usage_message);
        printAtHome.setText(deal.redemptionInstructionsTop);
        printAtHome.setVisibility(View.VISIBLE);
      }
    }
    else if (deal.collectionSkLink != null) {
      floatingUsageButton.setButtonText(R.string.deal_details_usage_flow_see_sale_items);

      ShowCollectionSkLinkClick showCollectionSkLinkListener = new ShowCollectionSkLinkClick(this,
              deal.collectionSkLink);
      floatingUsageButton.setOnClickListener(showCollectionSkLinkListener);
    }
    else {
      // show the divider
      divider.setVisibility(View.VISIBLE);

      TextView usageMessage = (TextView)mainView.findViewById(R.id.usage_message);
      setUpNoActionMessage(usageMessage);

      // remove the extra button
      floatingUsageButton.setVisibility(View.GONE);

      // clear the save button margins
      SKButton saveButton = (SKButton)mainView.findViewById(R.id.save_button);
      // With the usage button gone, the save button's margins are set to zero so it sits on its
      // own without the spacing it kept from its neighbour.
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)saveButton.getLayoutParams();
      lp.setMargins(0, 0, 0, 0);
      saveButton.setLayoutParams(lp);
    }

    // set impression log
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    // Same impression setup as the older usage button, attached to the floating button.
    logRecord.element = 106;
    logRecord.action = 36;
    logRecord.dealId = deal.dealId;

    IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();

    ArrayList<String> contraintKeys = new ArrayList<String>();
    contraintKeys.add("ViewVisibleConstraintKey");

    setupParams.extraImpressionConstraintKeys = contraintKeys;
    floatingUsageButton.setupEventLog(logRecord, eventLogger, setupParams);

    ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
    repeatableLogActions.add(3);
    floatingUsageButton.setRepeatableLogActions(repeatableLogActions);
  }

  /**
   * Shared by both layouts to show the no-coupon-required text.
   */
  private void setUpNoActionMessage(TextView usageMessageTextView) {
    usageMessageTextView.setVisibility(View.VISIBLE);
    usageMessageTextView.setText(R.string.deal_details_usage_flow_no_coupon_required);
    // setTextSize(float) takes scaled pixels, so this is 18 sp.
    usageMessageTextView.setTextSize(18);
    usageMessageTextView.setTextColor(context.getResources().getColor(R.color.gray_80_80_90));
  }

  private void setUpFloatingSaveButton(SKAPI.Deal deal, View mainView) {
    // Reads the current save state from the data source, handing it the deal's own isSaved value
    // along with the id.
    boolean isSaved = dealsDataSource.getSaveStateForDeal(deal.dealId, deal.isSaved);
    SKButton saveButton = (SKButton)mainView.findViewById(R.id.save_button);

    updateFloatingSaveButton(saveButton, isSaved, deal.dealId);

    // The listener gets the deal's original isSaved value and asks the data source again on every
    // tap.
    HeartClickListener heartListener = new HeartClickListener(this, deal.dealId, deal.isSaved);
    saveButton.setOnClickListener(heartListener);
  }

  /**
   * Sets the icon and label for the given state and re-attaches the click log, so the record
   * matches whichever action a tap would now trigger.
   */
  private void updateFloatingSaveButton(SKButton saveButton,
                               boolean isSaved,
                               String dealId) {
    if (isSaved) {
      saveButton.setButtonIcon(R.drawable.heart_icon_blue_filled);
      saveButton.setButtonText(R.string.deal_details_save_button_saved_state_text);
    }
    else {
      saveButton.setButtonIcon(R.drawable.heart_icon_blue_outline);
      saveButton.setButtonText(R.string.deal_details_save_button_unsaved_state_text);
    }

    // log the impression
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    // Both element and action follow the state: saved gives 4 and 40, unsaved gives 3 and 39.
    logRecord.element = isSaved ? 4 : 3;
    logRecord.action = isSaved ? 40 : 39;
    logRecord.dealId = dealId;

    IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();
    // Impressions are suppressed for this button; only the logged click actions apply.
    setupParams.suppressImpressions = true;
    saveButton.setupEventLog(logRecord, eventLogger, setupParams);

    ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
    // Both values the action can take are repeatable, so every save or unsave tap can be logged,
    // not just the first.
    repeatableLogActions.add(39);
    repeatableLogActions.add(40);
    saveButton.setRepeatableLogActions(repeatableLogActions);
  }

  /**
   * Flips a deal's saved state in the data source. It does not touch the button; within this
   * class, maybeUpdateDealSavedState is what redraws it.
   */
  private static class HeartClickListener implements View.OnClickListener {

    private WeakReference<DealDetailsAdapter> dealDetailsAdapterRef;
    private String dealId;
    private boolean initialSaveState;

    public HeartClickListener(DealDetailsAdapter dealDetailsAdapter,
                              String dealId,
                              boolean initialSaveState) {
      dealDetailsAdapterRef = new WeakReference<DealDetailsAdapter>(dealDetailsAdapter);
      this.dealId = dealId;
      this.initialSaveState = initialSaveState;
    }

    @Override
    public void onClick(View v) {
      DealDetailsAdapter dealDetailsAdapter = dealDetailsAdapterRef.get();
      if (dealDetailsAdapter != null) {

        // The state is read fresh on every tap rather than cached, so repeated taps alternate
        // between unsave and save.
        boolean saveState = dealDetailsAdapter.dealsDataSource.getSaveStateForDeal(dealId, initialSaveState);
        if (saveState) {
          dealDetailsAdapter.dealsDataSource.unSaveDeal(dealId);
        } else {
          dealDetailsAdapter.dealsDataSource.saveDeal(dealId);
        }
      }
    }
  }

  /**
   * Fills the redemption view's instructions. The top text is only replaced when present, so a
   * null keeps the layout's text; the bottom text is hidden when null or empty.
   */
  private void populateRedemptionInstructions(SKAPI.Deal deal, View redemptionView) {
    TextView redemptionInstructionsTop =
        (TextView)redemptionView.findViewById(R.id.redemption_instructions_top);
    TextView redemptionInstructionsBottom =
        (TextView)redemptionView.findViewById(R.id.redemption_instructions_bottom);

    // set redemption instructions
    if (deal.redemptionInstructionsTop != null) {
      redemptionInstructionsTop.setText(deal.redemptionInstructionsTop);
    }

    // set redemption instruction bottom, if it exists
    if (deal.redemptionInstructionsBottom != null &&
        !deal.redemptionInstructionsBottom.isEmpty()) {
      redemptionInstructionsBottom.setText(deal.redemptionInstructionsBottom);
    } else {
      redemptionInstructionsBottom.setVisibility(View.GONE);
    }
  }

  /**
   * Toggles the redemption view and swaps the button between its show and hide labels. It holds
   * the page view strongly, and only exists as long as the page's button does.
   */
  private static class ShowRedemptionViewClick implements View.OnClickListener {

    private View mainView, redemptionView;
    private String showText, hideText;

    public ShowRedemptionViewClick(View mainView, String showText, String hideText) {
      this.mainView = mainView;
      this.redemptionView = mainView.findViewById(R.id.redemption_view);
      this.showText = showText;
      this.hideText = hideText;
    }

    @Override
    public void onClick(final View view) {
      // Only VISIBLE and GONE are handled; a view in any other visibility state is left alone.
      if (redemptionView.getVisibility() == View.VISIBLE) {
        redemptionView.setVisibility(View.GONE);
        ((SKButton)view).setButtonText(showText);
      }
      else if (redemptionView.getVisibility() == View.GONE) {
        redemptionView.setVisibility(View.VISIBLE);
        ((SKButton)view).setButtonText(hideText);

        // The scroll is posted so it runs after the newly visible view has been laid out, letting
        // fullScroll reach the real bottom with the code or barcode in view.
        mainView.post(new Runnable() {
          public void run() {
            ScrollView scrollView = (ScrollView)mainView.findViewById(R.id.deal_details);
            scrollView.fullScroll(View.FOCUS_DOWN);
          }
        });
      }
    }
  }

  /**
   * Opens the deal's coupon link through the adapter's URLDispatcher; does nothing if the adapter
   * has been collected.
   */
  private static class ShowCouponLinkClick implements View.OnClickListener {

    private WeakReference<DealDetailsAdapter> dealDetailsAdapterRef;
    private String couponSkLink;

    public ShowCouponLinkClick(DealDetailsAdapter dealDetailsAdapter, String couponSkLink) {
      this.dealDetailsAdapterRef = new WeakReference<DealDetailsAdapter>(dealDetailsAdapter);
      this.couponSkLink = couponSkLink;
    }

    @Override
    public void onClick(View v) {
      DealDetailsAdapter dealDetailsAdapter = dealDetailsAdapterRef.get();
      if (dealDetailsAdapter != null) {
        dealDetailsAdapter.urlDispatcher.dispatchURL(couponSkLink);
      }
    }
  }

  /**
   * Opens the deal's collection link the same way as ShowCouponLinkClick.
   */
  private static class ShowCollectionSkLinkClick implements View.OnClickListener {

    private WeakReference<DealDetailsAdapter> dealDetailsAdapterRef;
    private String collectionSkLink;

    public ShowCollectionSkLinkClick(DealDetailsAdapter dealDetailsAdapter, String collectionSkLink) {
      this.dealDetailsAdapterRef = new WeakReference<DealDetailsAdapter>(dealDetailsAdapter);
      this.collectionSkLink = collectionSkLink;
    }

    @Override
    public void onClick(View v) {
      DealDetailsAdapter dealDetailsAdapter = dealDetailsAdapterRef.get();
      if (dealDetailsAdapter != null) {
        dealDetailsAdapter.urlDispatcher.dispatchURL(collectionSkLink);
      }
    }
  }

  /**
   * Opens DealCodeScreen with the deal id under the "deal_id" key; skipped if the screen is gone.
   */
  private void goToDealCodeScreen(String dealId) {
    DealDetailsScreen dealDetailsScreen = dealDetailsScreenRef.get();
    if (dealDetailsScreen != null) {

      HashMap<String, String> params = new HashMap<String, String>();
      params.put("deal_id", dealId);

      dealDetailsScreen.goToScreen(DealCodeScreen.class, params);
    }
  }

  /**
   * Used by the floating usage button for both code and barcode deals.
   */
  private static class ShowDealCodeClick implements View.OnClickListener {

    private WeakReference<DealDetailsAdapter> dealDetailsAdapterRef;
    private String dealId;

    public ShowDealCodeClick(DealDetailsAdapter dealDetailsAdapter, String dealId) {
      this.dealDetailsAdapterRef = new WeakReference<DealDetailsAdapter>(dealDetailsAdapter);
      this.dealId = dealId;
    }

    @Override
    public void onClick(View view) {
      DealDetailsAdapter dealDetailsAdapter = dealDetailsAdapterRef.get();
      if (dealDetailsAdapter != null) {
        dealDetailsAdapter.goToDealCodeScreen(dealId);
      }
    }
  }


  /**
   * Opens the map activity for the deal's location, passing 104 and the deal id; does nothing once
   * the screen is collected.
   */
  private static class DistanceClick implements View.OnClickListener {
    private WeakReference<DealDetailsScreen> dealDetailsScreenRef;
    private BasicLocationInfoV2 locationInfo;
    private String dealId;

    public DistanceClick(WeakReference<DealDetailsScreen> dealDetailsScreenRef,
                         BasicLocationInfoV2 locationInfo,
                         String dealId) {
      this.dealDetailsScreenRef = dealDetailsScreenRef;
      this.locationInfo = locationInfo;
      this.dealId = dealId;
    }

    @Override
    public void onClick(View view) {
      DealDetailsScreen dealDetailsScreen = dealDetailsScreenRef.get();
      if (dealDetailsScreen != null) {
        dealDetailsScreen.getBaseActivity().launchMapActivity(locationInfo,
                Integer.valueOf(104),
                dealId);
      }
    }
  }

  /**
   * Expands or collapses the details-and-exclusions text under the deal info. The expanded flag is
   * only flipped by the animation listeners after both slides end, not on the click itself.
   */
  private static class DetailsAndExclusionsClick implements View.OnClickListener {

    private View mainView;
    private WeakReference<DealDetailsAdapter> dealDetailsAdapterRef;
    private String dealId;
    private boolean showingDetailsAndExclusions;
    private boolean isAnimating;
    /**
     * Counts the slide animations still running; both share one listener, which acts when this
     * reaches zero.
     */
    private int animsRunning;

    public DetailsAndExclusionsClick(View mainView, DealDetailsAdapter dealDetailsAdapter, String dealId) {
      this.mainView = mainView;
      this.dealDetailsAdapterRef = new WeakReference<DealDetailsAdapter>(dealDetailsAdapter);
      this.dealId = dealId;
    }

    @Override
    public void onClick(View view) {
      // Taps during an animation are ignored, so a second tap cannot start overlapping slides
      // before the layout rules are switched.
      if (!isAnimating) {
        DealDetailsAdapter dealDetailsAdapter = dealDetailsAdapterRef.get();
        if (dealDetailsAdapter != null) {

          isAnimating = true;
          // Set to 2 because exactly two animations start below and both report to the same
          // listener.
          animsRunning = 2;

          RelativeLayout specificInfo = (RelativeLayout) mainView.findViewById(R.id.specific_info);
          View detailsAndExclusions = mainView.findViewById(R.id.details_and_exclusions);

          if (showingDetailsAndExclusions) {

            // Collapse: both views slide up by the details height, for example 240 px moves them
            // from 0 to -240, back to where the details sit behind the general info.
            TranslateAnimation detailsAndExclusionsSlideUp = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, -(detailsAndExclusions.getHeight()));

            SlideUpAnimationListener listener = new SlideUpAnimationListener(detailsAndExclusions, this);
            detailsAndExclusionsSlideUp.setAnimationListener(listener);
            detailsAndExclusionsSlideUp.setDuration(SLIDE_ANIMATION_DURATION);

            TranslateAnimation specificInfoSlideUp = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, -(detailsAndExclusions.getHeight()));

            specificInfoSlideUp.setAnimationListener(listener);
            specificInfoSlideUp.setDuration(SLIDE_ANIMATION_DURATION);

            // The animations do not keep their end position, so the views snap back when they
            // finish; the listener then changes the layout rules to make the new position stick.
            detailsAndExclusions.startAnimation(detailsAndExclusionsSlideUp);
            specificInfo.startAnimation(specificInfoSlideUp);

            ScrollView scrollView = (ScrollView) mainView.findViewById(R.id.deal_details);
            // Collapsing also scrolls the page back to the top.
            scrollView.smoothScrollTo(0, 0);
          }
          else {
            // Expand: both views slide down by the details height; the float constructor here uses
            // absolute pixel values like the typed form below.
            TranslateAnimation detailsAndExclusionsSlideDown = new TranslateAnimation(
                    0.0f, 0.0f, 0.0f, detailsAndExclusions.getHeight());
            SlideDownAnimationListener listener = new SlideDownAnimationListener(detailsAndExclusions, this);
            detailsAndExclusionsSlideDown.setAnimationListener(listener);
            detailsAndExclusionsSlideDown.setDuration(SLIDE_ANIMATION_DURATION);

            TranslateAnimation specificInfoSlideDown = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, detailsAndExclusions.getHeight());

            specificInfoSlideDown.setAnimationListener(listener);
            specificInfoSlideDown.setDuration(SLIDE_ANIMATION_DURATION);

            detailsAndExclusions.startAnimation(detailsAndExclusionsSlideDown);
            specificInfo.startAnimation(specificInfoSlideDown);

            // Only expanding is logged; collapsing sends no event.
            dealDetailsAdapter.logDetailsAndExclusionsClick(dealId);
          }
        }
      }
    }
  }

  /**
   * Sends a single click event for the details toggle, with the element and action numbers as they
   * stand and the deal id.
   */
  private void logDetailsAndExclusionsClick(String dealId) {
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    logRecord.element = 105;
    logRecord.action = 4;
    logRecord.dealId = dealId;

    eventLogger.detectedEvent(logRecord);
  }

  /**
   * Finishes the collapse once both slide-up animations have ended.
   */
  private static class SlideUpAnimationListener implements TranslateAnimation.AnimationListener {

    private View detailsAndExclusions;
    private WeakReference<DetailsAndExclusionsClick> clickListenerRef;

    public SlideUpAnimationListener(View detailsAndExclusions,
                                    DetailsAndExclusionsClick clickListener) {
      this.detailsAndExclusions = detailsAndExclusions;
      clickListenerRef = new WeakReference<DetailsAndExclusionsClick>(clickListener);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {

      DetailsAndExclusionsClick clickListener = clickListenerRef.get();
      if (clickListener != null) {
        // Each of the two animations decrements the shared count; only the second one, reaching 0,
        // goes on.
        clickListener.animsRunning--;
        if (clickListener.animsRunning == 0) {
          // The Handler is created on the thread running the animation callback, and the rule
          // change is posted so it happens after that callback returns.
          Handler handler = new Handler();
          handler.post(new Runnable() {
            public void run() {
              DetailsAndExclusionsClick clickListener = clickListenerRef.get();
              if (clickListener != null) {
                // once both animations are done, align the details and exclusions
                // with the bottom of the general info
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams)detailsAndExclusions.getLayoutParams();
                // A subject of 0 removes the BELOW rule; aligning bottoms with the general info
                // then tucks the details behind it.
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.general_info);

                detailsAndExclusions.setLayoutParams(params);
                // Flags reset only after the layout change, which is what ends the tap guard in
                // DetailsAndExclusionsClick.
                clickListener.showingDetailsAndExclusions = false;
                clickListener.isAnimating = false;
              }
            }
          });
        }
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
  }

  /**
   * Finishes the expand once both slide-down animations have ended.
   */
  private static class SlideDownAnimationListener implements TranslateAnimation.AnimationListener {

    private View detailsAndExclusions;
    private WeakReference<DetailsAndExclusionsClick> clickListenerRef;

    public SlideDownAnimationListener(View detailsAndExclusions,
                                      DetailsAndExclusionsClick clickListener) {
      this.detailsAndExclusions = detailsAndExclusions;
      clickListenerRef = new WeakReference<DetailsAndExclusionsClick>(clickListener);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

      DetailsAndExclusionsClick clickListener = clickListenerRef.get();
      if (clickListener != null) {

        // Same two-step countdown as the slide-up listener; only the last ending animation changes
        // the layout.
        clickListener.animsRunning--;
        if (clickListener.animsRunning == 0) {
          Handler handler = new Handler();
          handler.post(new Runnable() {
            public void run() {
              DetailsAndExclusionsClick clickListener = clickListenerRef.get();
              if (clickListener != null) {
                // once both animations are done, place the details and exclusions
                // below the general info
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams)detailsAndExclusions.getLayoutParams();
                // Drops the bottom alignment and places the details below the general info, the
                // expanded position the animation slid them to.
                params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                params.addRule(RelativeLayout.BELOW, R.id.general_info);

                detailsAndExclusions.setLayoutParams(params);
                clickListener.showingDetailsAndExclusions = true;
                clickListener.isAnimating = false;
              }
            }
          });
        }
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
  }

  /**
   * V2 needs all three: saving deals enabled in the client UI flags, the deal details V2 feature
   * flag, and the client flag for deal details V2. If any is off the older usage button layout is
   * used.
   */
  private boolean shouldDisplayDealDetailsV2() {
    return clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled &&
            SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_DEAL_DETAILS_V2") &&
            clientFlagsManager.clientFlags.dealDetailsV2Enabled;
  }

  /**
   * Replaces the whole list with the caller's list rather than appending, then tells the pager to
   * rebuild its pages.
   */
  public void addDeals(ArrayList<SKAPI.Deal> deals) {
    this.deals = deals;
    notifyDataSetChanged();
  }

  /**
   * Only pages that are currently instantiated are redrawn; a missing page is skipped and gets its
   * state from the data source when it is built again. Every deal with the matching id is checked,
   * so duplicates are all updated.
   */
  public void maybeUpdateDealSavedState(String dealId, boolean isSaved) {
    for (int i = 0; i < deals.size(); i++) {
      SKAPI.Deal deal = deals.get(i);
      if (deal.dealId.equals(dealId)) {
        View dealDetailPage = viewPager.findViewWithTag(i);
        if (dealDetailPage == null) {
          continue;
        }
        // V2 redraws the floating save button, including its click log; the older layout updates
        // the heart inside the deal tile.
        if (shouldDisplayDealDetailsV2()) {
          SKButton saveButton = (SKButton)dealDetailPage.findViewById(R.id.save_button);
          updateFloatingSaveButton(saveButton, isSaved, dealId);
        } else {
          View heartView = dealDetailPage.findViewById(R.id.heart);
          dealTileConfigurator.setupHeartState(heartView, isSaved);
        }
      }
    }
  }

  /**
   * Lists the image URLs for a page keyed by the view that shows them: the main image always, the
   * chain logo only with a location, the barcode only with a barcode URL.
   */
  @Override
  public HashMap<ViewId, String> urlsForPage(int position) {

    HashMap<ViewId, String> positionMap = new HashMap<ViewId, String>();

    SKAPI.Deal deal = deals.get(position);

    // deal image
    positionMap.put(new ViewId(R.id.deal_image), deal.mainImageUrl);

    // chain logo
    if (deal.location != null) {
      positionMap.put(new ViewId(R.id.chain_logo), deal.location.chainLogoImageUrl);
    }

    // barcode
    if (deal.barcodeImageUrl != null) {
      positionMap.put(new ViewId(R.id.barcode_image), deal.barcodeImageUrl);
    }

    return positionMap;
  }

  /**
   * Applies a fetched bitmap to the view named by elemId; a null bitmap or a page that no longer
   * exists is ignored.
   */
  @Override
  public void responseReceived(int position, ViewId elemId, View pageView, String imageUrl, Bitmap bitmap) {
    if (bitmap != null && pageView != null) {
      ImageView imageView = (ImageView)pageView.findViewById(elemId.intValue());
      imageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Logs the page view for the selected deal, then makes sure only this page's usage button lacks
   * the visibility constraint key, so its impression can be logged.
   */
  @Override
  public void onPageSelected(int position) {

    SKAPI.Deal deal = deals.get(position);

    // log page view
    SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
    clientLogRecord.element = 104;
    clientLogRecord.action = 3;
    clientLogRecord.dealId = deal.dealId;
    // Position and total count go with the record, for example position 2 of 5 deals; location and
    // chain ids are added only when the deal has a location.
    clientLogRecord.position = position;
    clientLogRecord.totalNumDeals = deals.size();
    if (deal.location != null) {
      clientLogRecord.locationId = deal.location.locationId;
      clientLogRecord.chainId = deal.location.chainId;
    }
    eventLogger.detectedEvent(clientLogRecord);

    View dealDetailPage = viewPager.findViewWithTag(position);

    // In V2 the constraint is lifted on the floating usage button; in the older layout it is
    // lifted on the in-page button, and only when saving deals is enabled.
    if (shouldDisplayDealDetailsV2()) {
      SKButton useDealButton = (SKButton)dealDetailPage.findViewById(R.id.usage_button);
      useDealButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
    } else if (clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled) {
      SKButton useDealButton = (SKButton)dealDetailPage.findViewById(R.id.use_deal_now_button);
      useDealButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");

      // log the heart state when the page becomes visible
      boolean saveState = dealsDataSource.getSaveStateForDeal(deal.dealId, deal.isSaved);

      SKAPI.ClientLogRecord heartLogRecord = new SKAPI.ClientLogRecord();
      heartLogRecord.element = saveState ? 14 : 13;
      heartLogRecord.action = 3;
      heartLogRecord.dealId = deal.dealId;
      eventLogger.detectedEvent(heartLogRecord);
    }

    // Reset the impression constraints on the other pages.
    resetImpressionConstraints(position);
  }

  /**
   * Adds the visibility constraint key back to the usage button of each live page other than
   * currentPosition; pages not found by tag are skipped.
   */
  private void resetImpressionConstraints(int currentPosition) {
    // Add the impression constraint key back to the usage button of every other page.
    for (int i = 0; i < deals.size(); i++) {
      if (i != currentPosition) {

        View dealDetailPage = viewPager.findViewWithTag(i);
        if (dealDetailPage != null) {
          // Picks the same button as onPageSelected for the active layout; in the older layout
          // with saving disabled nothing is added.
          if (shouldDisplayDealDetailsV2()) {
            SKButton useDealButton = (SKButton)dealDetailPage.findViewById(R.id.usage_button);
            useDealButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
          } else if (clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled) {
            SKButton useDealButton = (SKButton)dealDetailPage.findViewById(R.id.use_deal_now_button);
            useDealButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
          }
        }
      }
    }
  }
}
