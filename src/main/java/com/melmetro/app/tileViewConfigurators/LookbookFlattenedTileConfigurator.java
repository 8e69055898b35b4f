/*
 * Binds a flattened lookbook feed row in one of two modes fixed at construction. A FEED_TILE row
 * has vertical padding, a title, a read or unread marker, and opens LookbookScreen when clicked. A
 * FEED_HEADER row has none of these and, when clicked, opens the story's skLink through the
 * URLDispatcher if that link is non-empty. Each row uses two images, the cover and a chain logo;
 * urlsForFeedRow names both, getFeedRow shows whichever is already cached, and responseReceived
 * routes each loaded bitmap by view id. The cover is handed to BitmapHelpers with sizes chosen by
 * the tile's lookbookTileImageSize, and the save state is worked out as in the collapsed
 * configurator.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Every row bound by one instance uses the same LookbookConfiguration.
 */
public class LookbookFlattenedTileConfigurator extends TileConfigurator implements FeedAdapter.FeedAdapterNotificationObserver {
  
  /**
   * getFeedRow checks this mode for the padding, the read markers, the title and the click target.
   */
  public static enum LookbookConfiguration {
    FEED_TILE,
    FEED_HEADER
  }
  
  // 1x sizes of the lookbook tile and of the cropped cover card
  private static final int LOOKBOOK_TILE_PADDING = 10; // padding to add around flattened lookbook tiles on the feed (but not the feed header)
  /**
   * 1x tile size handed to BitmapHelpers when the tile's image size is 2.
   */
  public static final int LOOKBOOK_TILE_1X_WIDTH = 320;
  public static final int LOOKBOOK_TILE_1X_HEIGHT = 190;
  /**
   * 1x cover card size handed to BitmapHelpers when the tile's image size is 1.
   */
  private static final int COVER_CARD_1X_WIDTH = 266;
  private static final int COVER_CARD_1X_HEIGHT = 190;
  
  private ImageManager imageManager;
  private StoriesDataSource storiesDataSource;
  private OfferCardToastController offerCardToastController;
  private BitmapHelpers bitmapHelpers;
  private WeakReference<AppScreen> appScreenRef;
  private URLDispatcher urlDispatcher;
  /**
   * Set once in the constructor and never changed.
   */
  private LookbookConfiguration configuration;
  
  public LookbookFlattenedTileConfigurator(Context context, ImageManager imageManager, UserEventLogger userEventLogger,
                                           UserEventListViewCoordinator listViewCoordinator, StoriesDataSource storiesDataSource, 
                                           OfferCardToastController offerCardToastController, BitmapHelpers bitmapHelpers, AppScreen appScreen,
                                           URLDispatcher urlDispatcher, LookbookConfiguration configuration) {
    super(context, userEventLogger, listViewCoordinator);
    this.imageManager = imageManager;
    this.storiesDataSource = storiesDataSource;
    this.offerCardToastController = offerCardToastController;
    this.bitmapHelpers = bitmapHelpers;
    this.appScreenRef = new WeakReference<AppScreen>(appScreen);
    this.urlDispatcher = urlDispatcher;
    this.configuration = configuration;
  }//constructor
    
  @Override
  public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayListPos, int dataListPos, int groupDataPos, View feedRowLayout, ViewGroup viewGroup) {
    ViewHolder viewHolder;
    
    if( feedRowLayout == null ) {
      LayoutInflater inflater = LayoutInflater.from(context);
      feedRowLayout = inflater.inflate(R.layout.home_feed_flattened_lookbook, viewGroup, false);
      viewHolder = new ViewHolder();
      viewHolder.populate(feedRowLayout);
      feedRowLayout.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder)feedRowLayout.getTag();
    }
    
    // non-header lookbook cells have padding around them
    if (configuration == LookbookConfiguration.FEED_TILE) {
      // Adding 0.5 before the cast rounds to the nearest pixel, e.g. density 1.75 gives 17.5 + 0.5
      // = 18 px, where plain truncation would give 17.
      int paddingPixels = (int) (LOOKBOOK_TILE_PADDING * context.getResources().getDisplayMetrics().density + 0.5f);
      // Only the top and bottom are padded; FEED_HEADER rows are not padded here.
      feedRowLayout.setPadding(0, paddingPixels, 0, paddingPixels);
    }
    
    UserEventImageView lookbookCover = (UserEventImageView)viewHolder.getView(R.id.lookbook_cover);
    // Logging is set up before the cover image is chosen.
    setupFlattenedLookbookLogging(feedRow, feedRowLayout, displayListPos, dataListPos, lookbookCover);
    
    // Now go setup the lookbook cover
    lookbookCover.setImageDrawable(null);
    Bitmap fullBitmap = imageManager.findBitmapInCache(feedRow.firstTile.mainImageUrl);
    
    // On a cache hit the loading spinner and background are hidden at once; on a miss they stay
    // visible until responseReceived hides them.
    if (fullBitmap != null) {
      viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
      viewHolder.getView(R.id.background).setVisibility(View.GONE);
      // Nothing is drawn if the tile's image size is neither 1 nor 2.
      cropFullImageBitmapForFlattenedLookbook(viewHolder, fullBitmap, feedRow.firstTile.lookbookTileImageSize);
    } else {
      viewHolder.getView(R.id.background).setVisibility(View.VISIBLE);
      viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
    }
    
    // now setup read status icon, or unread label
    ImageView lookbookTagIcon = (ImageView) viewHolder.getView(R.id.lookbook_tag);
    TextView unreadLabel = viewHolder.getTextView(R.id.unread_label);
    // Both markers are made visible first so a recycled row starts from one state; the branches
    // below then hide what each case does not need.
    lookbookTagIcon.setVisibility(View.VISIBLE);
    unreadLabel.setVisibility(View.VISIBLE);
    
    if (configuration == LookbookConfiguration.FEED_HEADER) { // the feed lookbook header has no read marker
      lookbookTagIcon.setVisibility(View.GONE);
      unreadLabel.setVisibility(View.GONE);
    } else if( storiesDataSource.storyHasBeenRead(feedRow.firstTile.token.cacheKey)) { // read feed tile
      // A read tile shows the check badge with no unread label; an unread tile shows the new badge
      // and the label.
      lookbookTagIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_badge));
      unreadLabel.setVisibility(View.GONE);
    } else { // unread feed tile
      lookbookTagIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_badge));
      unreadLabel.setVisibility(View.VISIBLE);
    }
    
    // now setup favorite button
    setupFlattenedLookbookFavButton(feedRow, viewHolder, displayListPos);
    
    // now setup lookbook title
    TextView lookbookTitle = viewHolder.getTextView(R.id.lookbook_title);
    
    // The header hides the title; a tile shows it and sets its text on each bind.
    if (configuration == LookbookConfiguration.FEED_HEADER) {
      lookbookTitle.setVisibility(View.GONE);
    } else {
      lookbookTitle.setVisibility(View.VISIBLE);
      lookbookTitle.setText(feedRow.firstTile.title);
    }
    
    // now setup chain logo
    ImageView chainLogo = viewHolder.getImageView(R.id.chain_logo);
    chainLogo.setImageDrawable(null);
    // A cache miss sets a null bitmap, so the logo stays empty until responseReceived delivers it.
    Bitmap chainLogoBitmap = imageManager.findBitmapInCache(feedRow.firstTile.chainImageUrl);
    chainLogo.setImageBitmap(chainLogoBitmap);
    
    // set the click listener on the whole cell
    if (configuration == LookbookConfiguration.FEED_HEADER) {
      // In header mode the proxy is used only for its skLink.
      StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(feedRow.firstTile.token.cacheKey);
      
      // A header without a non-empty link gets no listener, and any listener from a recycled row
      // is cleared.
      if (storyProxy.skLink() != null && !storyProxy.skLink().isEmpty()) {
        // SKLinkClick is given the dispatcher through a weak reference.
        feedRowLayout.setOnClickListener(new SKLinkClick(new WeakReference<URLDispatcher>(urlDispatcher), storyProxy.skLink()));
      } else {
        feedRowLayout.setOnClickListener(null);
      }
      
    } else {
      // Tile mode opens LookbookScreen with the tile's token.
      FlattenedLookbookClick flattenedLookbookClick = new FlattenedLookbookClick(appScreenRef, feedRow);
      feedRowLayout.setOnClickListener(flattenedLookbookClick);
    }
    
    return feedRowLayout;
  }//getFeedRow
  
  @Override
  public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow) {
    HashMap<ViewId,String> feedRowBitmapUrls = new HashMap<ViewId, String>();
    
    // Two entries, which responseReceived tells apart by view id.
    feedRowBitmapUrls.put(new ViewId(R.id.lookbook_cover), feedRow.firstTile.mainImageUrl);
    feedRowBitmapUrls.put(new ViewId(R.id.chain_logo), feedRow.firstTile.chainImageUrl);
    
    return feedRowBitmapUrls;
  }//urlsForFeedRow
  
  @Override
  public void responseReceived(FeedAdapter.FeedRow feedRow, ViewId idOfViewToUpdate, View feedRowLayout, String url, Bitmap imageLoaded) {
    // Only chain_logo is matched by id; any other id is treated as the cover.
    if (idOfViewToUpdate.intValue() == R.id.chain_logo) {
      ImageView chainLogo = (ImageView) feedRowLayout.findViewById(idOfViewToUpdate.intValue());
      chainLogo.setImageBitmap(imageLoaded);
    } else {
      // The loading state is hidden before the cover is cropped, the same order getFeedRow uses on
      // a cache hit.
      feedRowLayout.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
      feedRowLayout.findViewById(R.id.background).setVisibility(View.GONE);
      ViewHolder viewHolder = (ViewHolder)feedRowLayout.getTag();
      cropFullImageBitmapForFlattenedLookbook(viewHolder, imageLoaded, feedRow.firstTile.lookbookTileImageSize);
    }
  }//responseReceived
  
  @Override
  public boolean invalidatesOnEvent(String eventName, HashMap<String, Object> args, ArrayList<FeedAdapter.FeedRow> affectedFeedRows) {
    if( eventName.equals("storiesSaveDoneEvent") ) {
      return true;
    }
    return false;
  }//invalidatesOnEvent
  
  
///////////////////////
// Private Functions //
///////////////////////
  
  private void setupFlattenedLookbookLogging(FeedAdapter.FeedRow feedRow, View feedRowLayout, int displayListPos, int dataListPos, UserEventImageView lookbookCover) {
    // Both records use element 41; the cover record adds the image constraint key, and the row
    // record sets an action and suppresses impressions.
    TileInfoV2 tile = feedRow.firstTile;
    
    // setup image logging
    {
      SKAPI.ClientLogRecord toLog = new SKAPI.ClientLogRecord();
      toLog.element = 41;
      toLog.storyId = tile.token.entityId;
      toLog.verticalListDataPos = dataListPos;
      
      IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
      {
        optionalParams.userEventCoordinator = listViewCoordinator;
        optionalParams.extraImpressionConstraintKeys = new ArrayList<String>();
        optionalParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        optionalParams.verticalListViewCell = feedRowLayout;
        optionalParams.verticalListDisplayPos = displayListPos;
      }
      
      // The cover view is passed in from getFeedRow, which has already cast it to
      // UserEventImageView.
      lookbookCover.setupEventLog(toLog, this.userEventLogger , optionalParams);
    }
    
    // logging for whole layout
    {
      SKAPI.ClientLogRecord toLog = new SKAPI.ClientLogRecord();
      toLog.element = 41;
      toLog.action = 4;
      toLog.storyId = tile.token.entityId;
      toLog.verticalListDataPos = dataListPos;
      
      IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
      {
        optionalParams.userEventCoordinator = listViewCoordinator;
        optionalParams.suppressImpressions = true;
        optionalParams.verticalListViewCell = feedRowLayout;
        optionalParams.verticalListDisplayPos = displayListPos;;
      }
      
      // The cast requires the root view of home_feed_flattened_lookbook to be a
      // UserEventRelativeLayout.
      UserEventRelativeLayout feedRowLayoutLogging = (UserEventRelativeLayout) feedRowLayout;
      feedRowLayoutLogging.setupEventLog(toLog, this.userEventLogger , optionalParams);
    }
    
  }// setupFlattenedLookbookLogging
  
  private void setupFlattenedLookbookFavButton(FeedAdapter.FeedRow feedRow, ViewHolder viewHolder, int displayListPos) {
    
    // Runs before the proxy is read, which then supplies the count and the user's saved state.
    storiesDataSource.maybeUpdateSocialData(feedRow.firstTile);
    StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(feedRow.firstTile.token.cacheKey);
    
    TextView count = viewHolder.getTextView(R.id.fav_count);
    
    // Now go and set up the save count
    {
      // The raw global save count is passed through NumberFormatter before it is shown.
      count.setText(NumberFormatter.formatGroupedAbbreviated(storyProxy.globalSaveCount()));
    }
    
    SKButton favButton = (SKButton) viewHolder.getView(R.id.fav_button);
    // A new StoryFaveClick on each bind replaces the one on a recycled button.
    favButton.setOnClickListener(new StoryFaveClick(feedRow.firstTile, offerCardToastController));
    
    boolean isSaved = false;
    
    // The proxy's user state wins when it has one; otherwise the tile's flag is used; otherwise
    // the tile counts as not saved.
    if (storyProxy.hasUserState()) {
      isSaved = storyProxy.isSaved();
    } else if (feedRow.firstTile.isSaved) {
      isSaved = feedRow.firstTile.isSaved;
    }
    
    // Set the tile's fave heart icon and color based on the isSaved state
    {
      // Saved gives icon_heart with pink text; not saved gives icon_heart_brown with brown text.
      favButton.setButtonIcon(isSaved ? R.drawable.icon_heart : R.drawable.icon_heart_brown);
      count.setTextColor(count.getResources().getColor(isSaved ? R.color.pink : R.color.brown_120_100_100));
    }
    
    //  Add logging to the favorite view
    {
      SKAPI.ClientLogRecord toLog = new SKAPI.ClientLogRecord();
      // Element and action follow the saved state at bind time and change only when the row is
      // bound again.
      toLog.element = isSaved ? 14 : 13;
      toLog.action = isSaved ? 12 : 11;
      toLog.storyId = feedRow.firstTile.token.entityId;
      // Uses the tile's own dataPos, not the row's dataListPos.
      toLog.verticalListDataPos = feedRow.firstTile.dataPos;

      IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
      {
        optionalParams.userEventCoordinator = listViewCoordinator;
        optionalParams.verticalListViewCell = viewHolder.getView();
        optionalParams.verticalListDisplayPos = displayListPos;;
      }

      favButton.setupEventLog(toLog, this.userEventLogger , optionalParams);
    }
    
  }//setupFlattenedLookbookFavButton

  /**
   * availableImageSize 2 passes the tile's 1x size and 1 passes the cover card's 1x size, each to
   * its own BitmapHelpers method; any other value leaves the cover unset.
   */
  private void cropFullImageBitmapForFlattenedLookbook(ViewHolder viewHolder, Bitmap fullBitmap, int availableImageSize) {
    if( viewHolder == null || fullBitmap == null ) { return; }
    
    // The whole row view is passed on, not only the cover view.
    View lookbookContainer = viewHolder.getView();
    
    if( lookbookContainer == null ) { return; }
    
    if (availableImageSize == 2) { // 2x image size
      bitmapHelpers.setBitmapForLookbookCover(lookbookContainer, fullBitmap, LOOKBOOK_TILE_1X_WIDTH, LOOKBOOK_TILE_1X_HEIGHT);
    } else if (availableImageSize == 1) {
      bitmapHelpers.setBitmapAndCropBottomForLookbookCover(lookbookContainer, fullBitmap, COVER_CARD_1X_WIDTH, COVER_CARD_1X_HEIGHT);
    }
  }//cropFullImageBitmapForFlattenedLookbook
  
  /**
   * Static, so a listener holds neither this configurator nor the screen strongly, only the row it
   * was bound to.
   */
  private static class FlattenedLookbookClick implements View.OnClickListener {

    private WeakReference<AppScreen> appScreenRef;
    private FeedAdapter.FeedRow feedRow;
    
    public FlattenedLookbookClick(WeakReference<AppScreen> appScreenRef, FeedAdapter.FeedRow feedRow) {
      this.appScreenRef = appScreenRef;
      this.feedRow = feedRow;
    }//constructor
    
    @Override
    public void onClick(View view) {
      // Null once the screen has been collected; the click is then ignored.
      AppScreen appScreen = this.appScreenRef.get();
      
      if( appScreen != null ) {
        HashMap<String,String> intentExtras = new HashMap<String, String>();
        EntityToken token = feedRow.firstTile.token;
        intentExtras.put("story_cache_key", token.cacheKey);
        intentExtras.put("story_cache_version", token.cacheVersion);
        intentExtras.put("story_id", token.entityId);
        // Passes the same three token extras as the collapsed row's click, but opens
        // LookbookScreen instead.
        appScreen.goToScreen(LookbookScreen.class, intentExtras);
      }
      
    }//onClick
    
  }//class FlattenedLookbookClick
  
}//class LookbookFlattenedTileConfigurator
