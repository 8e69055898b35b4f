/*
 * Binds one lookbook feed row in a fixed-height collapsed form: a cover image, a title, a save
 * count with a heart icon, and a read or new badge. getFeedRow inflates or reuses the row, fills
 * every view from the row's first tile, and uses the cover bitmap only if the image cache already
 * holds it. urlsForFeedRow names the single cover URL for the adapter to load, and
 * responseReceived crops the loaded bitmap into the same view through the ViewHolder stored as the
 * row's tag. invalidatesOnEvent marks rows invalid after "storiesSaveDoneEvent", so the heart, the
 * count and the logging state are set again on the next bind.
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
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.lookbooks.HorizontalLookbookScreen;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Holds the collaborators that every bound row shares; only the AppScreen is held weakly, so this
 * configurator does not keep a screen alive.
 */
public class LookbookCollapsedTileConfigurator extends TileConfigurator implements FeedAdapter.FeedAdapterNotificationObserver {
  
  /**
   * In dp; getFeedRow multiplies it by the display density, e.g. 268 at density 2.0 gives 536 px.
   */
  private static final int COLLAPSED_HEIGHT = 268;
  
  // 1x size of the cover crop; only the top part of the cover image is shown
  private static final int COVER_CARD_1X_WIDTH = 266;
  /**
   * The crop keeps this width-to-height ratio, scaled by the bitmap's own width rather than by the
   * screen density.
   */
  private static final int COVER_CARD_1X_HEIGHT = 190;
  
  private ImageManager imageManager;
  private StoriesDataSource storiesDataSource;
  private OfferCardToastController offerCardToastController;
  private WeakReference<AppScreen> appScreenRef;
  
  public LookbookCollapsedTileConfigurator(Context context, ImageManager imageManager, UserEventLogger userEventLogger, UserEventListViewCoordinator listViewCoordinator, StoriesDataSource storiesDataSource, AppScreen appScreen, OfferCardToastController offerCardToastController) {
    super(context, userEventLogger, listViewCoordinator);
    this.imageManager = imageManager;
    this.storiesDataSource = storiesDataSource;
    // This one weak reference is shared by every CollapsedLookbookClick, so a click after the
    // screen is gone does nothing.
    this.appScreenRef = new WeakReference<AppScreen>(appScreen);
    this.offerCardToastController = offerCardToastController;
  }//constructor
    
  @Override
  public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayListPos, int dataListPos, int groupDataPos, View feedRowLayout, ViewGroup viewGroup) {
    ViewHolder viewHolder;
    
    // A new row gets its ViewHolder stored as the tag, and a recycled row reads it back;
    // responseReceived depends on that tag too.
    if( feedRowLayout == null ) {
      LayoutInflater inflater = LayoutInflater.from(context);
      feedRowLayout = inflater.inflate(R.layout.home_feed_lookbook_collapsed, viewGroup, false);
      viewHolder = new ViewHolder();
      viewHolder.populate(feedRowLayout);
      feedRowLayout.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder)feedRowLayout.getTag();
    }
    
    // A recycled view may still be running an animation from its previous use, so it is stopped
    // before the row is rebound.
    feedRowLayout.clearAnimation();
    
    // Fixed collapsed height, scaled to the screen density.
    {
      float densityMultiplier = feedRowLayout.getResources().getDisplayMetrics().density;
      // The cast truncates, e.g. density 1.5 gives 402.0 and 402 px.
      int heightPx = (int)( COLLAPSED_HEIGHT * densityMultiplier );
      // The params are changed in place; inflating against viewGroup gives a new row its params,
      // and a recycled row already has them.
      feedRowLayout.getLayoutParams().height = heightPx;
    }
    
    TileInfoV2 tile = feedRow.firstTile;
    
    // setup image logging
    {
      // The cast requires cover_preview in this layout to be a UserEventImageView.
      UserEventImageView coverPreview = (UserEventImageView)viewHolder.getView(R.id.cover_preview);
      
      SKAPI.ClientLogRecord toLog = new SKAPI.ClientLogRecord();
      // The cover's record sets no action and does not suppress impressions; the row record below
      // does both.
      toLog.element = 93;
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
      
      coverPreview.setupEventLog(toLog, this.userEventLogger , optionalParams);
      // Cleared so a recycled row shows no earlier tile's cover; the crop below returns early on a
      // cache miss, so the view stays empty until responseReceived.
      coverPreview.setImageDrawable(null);
    }
    
    // logging for whole layout
    {
      SKAPI.ClientLogRecord toLog = new SKAPI.ClientLogRecord();
      toLog.element = 93;
      toLog.action = 4;
      toLog.storyId = tile.token.entityId;
      toLog.verticalListDataPos = dataListPos;
      
      IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
      {
        optionalParams.userEventCoordinator = listViewCoordinator;
        // Impressions are suppressed for the whole row, leaving the cover record as the one set up
        // to log them.
        optionalParams.suppressImpressions = true;
        optionalParams.verticalListViewCell = feedRowLayout;
        optionalParams.verticalListDisplayPos = displayListPos;;
      }
      
      // The cast requires the root view of home_feed_lookbook_collapsed to be a
      // UserEventRelativeLayout.
      UserEventRelativeLayout feedRowLayoutLogging = (UserEventRelativeLayout) feedRowLayout;
      feedRowLayoutLogging.setupEventLog(toLog, this.userEventLogger , optionalParams);
    }
    
    // Now go setup the cover bitmap.
    {
      // A cache lookup only; a null result leaves the crop to responseReceived once the URL from
      // urlsForFeedRow has loaded.
      Bitmap fullBitmap = imageManager.findBitmapInCache(feedRow.firstTile.mainImageUrl);
      cropFullImageBitmap(viewHolder, fullBitmap);
      
      // Now set up the on click listener for the whole view
      CollapsedLookbookClick lookbookClick = new CollapsedLookbookClick(appScreenRef, feedRow);
      // A new listener on each bind replaces the one on a recycled view, so a click opens the tile
      // currently shown.
      feedRowLayout.setOnClickListener(lookbookClick);
    }
    
    // Now set up the lookbook title and favorite area
    {
      setupLookbookTitleArea(viewHolder, feedRow, displayListPos);
    }
    
    return feedRowLayout;
  }//getFeedRow
  
  @Override
  public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow) {
    HashMap<ViewId,String> feedRowBitmapUrls = new HashMap<ViewId, String>();
    
    // The only entry, so responseReceived ignores which view id it is given.
    feedRowBitmapUrls.put(new ViewId(R.id.cover_preview), feedRow.firstTile.mainImageUrl);
    
    return feedRowBitmapUrls;
  }//urlsForFeedRow
  
  @Override
  public void responseReceived(FeedAdapter.FeedRow feedRow, ViewId idOfViewToUpdate, View feedRowLayout, String url, Bitmap imageLoaded) {
    // A row without a ViewHolder tag gives null here, and the crop then does nothing.
    ViewHolder viewHolder = (ViewHolder)feedRowLayout.getTag();
    cropFullImageBitmap(viewHolder, imageLoaded);
  }//responseReceived
  
  @Override
  public boolean invalidatesOnEvent(String eventName, HashMap<String, Object> args, ArrayList<FeedAdapter.FeedRow> affectedFeedRows) {
    // All other events leave the row valid.
    if( eventName.equals("storiesSaveDoneEvent") ) {
      return true;
    }
    return false;
  }//invalidatesOnEvent
  
  
///////////////////////
// Private Functions //
///////////////////////
  
  private void setupLookbookTitleArea(ViewHolder viewHolder, FeedAdapter.FeedRow feedRow, int displayListPos ) {
    
    // Runs before the proxy is read, which then supplies the save count and the user's saved state
    // for the rest of this method.
    storiesDataSource.maybeUpdateSocialData(feedRow.firstTile);
    StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(feedRow.firstTile.token.cacheKey);
    
    TextView count = viewHolder.getTextView(R.id.fave_text);
    
    // Now go and set up the title and save count
    {
      TextView title = viewHolder.getTextView(R.id.lookbook_title);
      title.setText(feedRow.firstTile.title);
      
      count.setText(storyProxy.globalSaveCount());
    }
    
    {
      View toSetClickListenerOn = viewHolder.getView(R.id.favorite_wrapper);
      toSetClickListenerOn.setOnClickListener(new StoryFaveClick(feedRow.firstTile, offerCardToastController));
    }
    
    
    // The proxy's user state wins when it has one; otherwise the tile's own flag is used;
    // otherwise the tile counts as not saved.
    boolean isSaved = false;
    
    if (storyProxy.hasUserState()) {
      isSaved = storyProxy.isSaved();
    } else if (feedRow.firstTile.isSaved) {
      isSaved = feedRow.firstTile.isSaved;
    }
    
    // Set the tile's fave heart icon and color based on the isSaved state
    {
      ImageView faveIcon = viewHolder.getImageView(R.id.fave_icon);
      // Saved gives icon_heart with pink text; not saved gives icon_heart_brown with brown text.
      faveIcon.setImageResource(isSaved ? R.drawable.icon_heart : R.drawable.icon_heart_brown);
      count.setTextColor(count.getResources().getColor(isSaved ? R.color.pink : R.color.brown_120_100_100));
    }
    
    //  Add logging to the favorite view
    {
      UserEventRelativeLayout faveWrapper = (UserEventRelativeLayout) viewHolder.getView(R.id.favorite_wrapper);
      SKAPI.ClientLogRecord toLog = new SKAPI.ClientLogRecord();
      // Element and action follow the saved state at bind time, so they change only when the row
      // is bound again.
      toLog.element = isSaved ? 14 : 13;
      toLog.action = isSaved ? 12 : 11;
      toLog.storyId = feedRow.firstTile.token.entityId;
      // Uses the tile's own dataPos, not the dataListPos given to getFeedRow.
      toLog.verticalListDataPos = feedRow.firstTile.dataPos;

      IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
      {
        optionalParams.userEventCoordinator = listViewCoordinator;
        optionalParams.verticalListViewCell = viewHolder.getView();
        optionalParams.verticalListDisplayPos = displayListPos;;
      }

      faveWrapper.setupEventLog(toLog, this.userEventLogger , optionalParams);
    }
    
    // now do the read indicator icon
    {
      ImageView readStateIcon = (ImageView) viewHolder.getView(R.id.lookbook_tag_icon);
      
      // A read story gets the check indicator and an unread one gets the new indicator; one is set
      // on every bind, so a recycled row never keeps the wrong one.
      if( storiesDataSource.storyHasBeenRead(feedRow.firstTile.token.cacheKey)) {
        readStateIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lookbook_indicator_check));
      } else {
        readStateIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lookbook_indicator_new));
      }
    }
    
  }//setupLookbookTitleArea

  private void cropFullImageBitmap(ViewHolder viewHolder, Bitmap fullBitmap) {
    // Called both on a cache hit and from responseReceived; a null bitmap or holder leaves the
    // cover as it is.
    if( viewHolder == null || fullBitmap == null ) { return; }
    
    ImageView coverImageView = viewHolder.getImageView(R.id.cover_preview);
    
    if( coverImageView == null ) { return; }
    
    // Example: a 532 px wide bitmap gives a scale of 2.0.
    float widthDensity = (fullBitmap.getWidth() / (float) COVER_CARD_1X_WIDTH);
    // Example: a 532 px wide bitmap gives a scale of 2.0 and a crop 380 px high. A bitmap shorter
    // than that is kept at its full height.
    int cropHeightPx = Math.min((int) (widthDensity * COVER_CARD_1X_HEIGHT), fullBitmap.getHeight());
    // Keeps the full width and cuts from the top-left corner, so only the bottom of the image is
    // dropped.
    Bitmap croppedBitmap = Bitmap.createBitmap(fullBitmap, 0 , 0 , fullBitmap.getWidth(), cropHeightPx);
    coverImageView.setImageBitmap(croppedBitmap);
  }//cropFullImageBitmap
  
  /**
   * Static, so a listener holds neither this configurator nor the screen strongly, only the row it
   * was bound to.
   */
  private static class CollapsedLookbookClick implements View.OnClickListener {

    private WeakReference<AppScreen> appScreenRef;
    private FeedAdapter.FeedRow feedRow;
    
    public CollapsedLookbookClick(WeakReference<AppScreen> appScreenRef, FeedAdapter.FeedRow feedRow) {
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
        // The three extras come from the tile's token: cache key, cache version and entity id.
        intentExtras.put("story_cache_key", token.cacheKey);
        intentExtras.put("story_cache_version", token.cacheVersion);
        intentExtras.put("story_id", token.entityId);
        appScreen.goToScreen(HorizontalLookbookScreen.class, intentExtras);
      }
      
    }//onClick
    
  }//class CollapsedLookbookClick
  
}//class LookbookCollapsedTileConfigurator
