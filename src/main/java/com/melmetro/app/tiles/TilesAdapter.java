/*
 * Shows tiles two to a row in a paging list, with optional section header rows, an optional list
 * header, and an optional empty view. resetTilesState clears tilesModel and asks the data source
 * for a first page with null cursors; the data source answers through setTilesModel or
 * tilesFetchFailed. Later pages are requested from onNextPageRequested, which uses the last
 * section and tile seen as cursors. Each list position is mapped to a section by walking the
 * sections: one row for each visible header and ceil(tiles/2) rows for its tiles. Image URLs are
 * keyed "left|" or "right|" plus a view resource id, and responseReceived parses that key back to
 * find the image view.
 */
package com.melmetro.app.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI.TileInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.products.INewScanFlowDelegate;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * TilesAdapter is used to render a paginated list of tiles in a SKListView; it can optionally
 * organize the tiles into sections and display section headers, a list header, and an empty view.
 * 
 */
public abstract class TilesAdapter extends PagingListAdapter implements IImageControllerCallback2 {
  /**
   * Consulted only for tiles without an skLink; returning true shows the cell's progress view
   * until tileClickHandled is called.
   */
  public interface ITileClickHandler {
    /**
     * @return true, if a progress indicator should be shown on the cell while the app
     *               clicks off to a different activity, or false, otherwise
     */
    boolean onClick(TileInfo tile, String targetUserId, int position);
  }

  public interface ITilesAdapterListener {
    /**
     * Called on every notifyDataSetChanged with tilesModel.totalCount().
     */
    void tilesUpdated(int totalTiles);
  }

  /**
   * The ordinals are the adapter's item view types, so getViewTypeCount returns the number of
   * constants.
   */
  public enum TilesViewTypes {
    NONE, LIST_HEADER, TILES_HEADER, TILE_PAIR
  }

  /**
   * Image keys take the form prefix plus resource id, e.g. "left|" + R.id.tile_main_image;
   * getResourceId reads back the digits after the first '|'.
   */
  private final static String LEFT_INDICATOR = "left|";
  private final static String RIGHT_INDICATOR = "right|";
  /**
   * Views whose original state ViewDefaults captures, so a reused cell can be restored before it
   * is bound to a different tile.
   */
  private final static int[] TILE_IDS_TO_RESET = new int[]{
    R.id.tile_main_image, R.id.expired_view,
    R.id.tile_tag, R.id.tile_tag_kick_amount,
    R.id.tile_tag_kick_currency, R.id.tile_tag_text, R.id.tile_tag_icon,
    R.id.fave_count, R.id.fave_icon, R.id.fave_total,
    R.id.tile_empty_cell, R.id.tile_content, R.id.tile_cell_selected
  };
  
  /**
   * The weak reference does not keep the screen reachable, so get() may return null;
   * TileClickListener checks for that.
   */
  protected WeakReference<AppScreen> appScreenRef;
  /**
   * Set by tilesFetchFailed and cleared by resetTilesState; while it is set, onNextPageRequested
   * reports that there are no more pages.
   */
  private boolean tilesFetchFailed;
  protected Context context;
  protected ITilesDataSource tilesDataSource;
  protected ITilesAdapterListener listener;
  protected ITileClickHandler tileClickHandler;
  protected TilesModel tilesModel;
  protected ListImageController2 listImageController;
  protected ImageManager imageManager;
  protected URLDispatcher urlDispatcher;

  /** User who's tiles collection we're fetching */
  protected String targetUserId;
  /**
   * Number of list positions before this adapter's first row; it is subtracted in every position
   * mapping.
   */
  protected int startingPositionOffset;
  protected int tileLayout;
  /**
   * True from resetTilesState until setTilesModel, tilesFetchFailed or setTargetUserId runs. While
   * it is true, getCount returns 0 and refreshTiles does nothing.
   */
  protected boolean shouldForceRefetch = false;
  /**
   * Progress view shown by the last click whose handler returned true.
   */
  protected View progressBar;
  
  public TilesAdapter(
      Context context, AppScreen appScreen, ITilesDataSource tilesDataSource,
      ImageManager imageManager, URLDispatcher urlDispatcher,
      SKListView listView, ListImageController2 listImageController,
      ITilesAdapterListener listener, String targetUserId,
      ITileClickHandler tileClickHandler, int tileLayout) {
    // Defaults shouldResetTiles to true, so the first fetch starts during construction.
    this(context, appScreen, tilesDataSource, imageManager, urlDispatcher,
        listView, listImageController, listener, targetUserId, tileClickHandler,
        tileLayout, true);
  }
  
  /**
   * @param shouldResetTiles whether to reset tiles fetching state on init
   */
  public TilesAdapter(Context context, AppScreen appScreen, ITilesDataSource tilesDataSource,
      ImageManager imageManager, URLDispatcher urlDispatcher, SKListView listView,
      ListImageController2 listImageController, ITilesAdapterListener listener,
      String targetUserId, ITileClickHandler tileClickHandler, int tileLayout, boolean shouldResetTiles) {
    this.context = context;
    this.appScreenRef = new WeakReference<AppScreen>(appScreen);
    this.tilesDataSource = tilesDataSource;
    this.imageManager = imageManager;
    this.urlDispatcher = urlDispatcher;
    this.listener = listener;
    this.targetUserId = targetUserId;
    this.tileClickHandler = tileClickHandler;
    this.tileLayout = tileLayout;
    this.tilesModel = new TilesModel();
    // Without a supplied controller, a new one is built with this adapter as its callback, so
    // urlsForPosition and responseReceived serve its requests.
    this.listImageController = listImageController == null ?
        new ListImageController2(imageManager, listView, this) :
        listImageController;
    this.pagingListViewRef = new WeakReference<SKListView>(listView);
    
    // Runs last because it uses tilesModel, tilesDataSource and targetUserId, which are assigned
    // above.
    if (shouldResetTiles) {
      resetTilesState();
    }
  }
  
  @Override
  public void destroyAdapter() {
    // Cancels image work and empties the model; a tiles fetch still pending at the data source is
    // not cancelled here.
    if (listImageController != null) {
      listImageController.cancelAll();
    }
    tilesModel.clear();
  }
  
  public void setStartPositionOffset(int startPositionOffset) {
    this.startingPositionOffset = startPositionOffset;
  }
  
  public void setTargetUserId(String targetUserId) {
    this.targetUserId = targetUserId;
    // Clears the pending flag without fetching, so a following refreshTiles is not ignored.
    shouldForceRefetch = false;
  }

  public void cancelFetches() {
    tilesDataSource.cancelTilesModelFetch();
  }
  
  /**
   * Ignored while a first page is still pending. Otherwise it drops pending work, clears the model
   * and starts over from the first page.
   */
  public void refreshTiles() {
    if (!shouldForceRefetch) {
      // Important: should only fetch new data if we're not already waiting for new data to fetch;
      // otherwise, we're going to try maintain two queues of requests for tiles
      tilesDataSource.cancelTilesModelFetch();
      // Cancel any outstanding image fetches, so that we properly rebind images in each view
      // on a full "refresh" (e.g. tile list update)
      if (listImageController != null) {
        listImageController.cancelImageFetches();
      }
      resetTilesState();
      
      // shouldForceRefetch is now true, so this notify empties the list until data arrives.
      notifyDataSetChanged();
    }
  }
  
  @Override
  public int getCount() {
    int count = 0;
    if (shouldForceRefetch) {
      count = 0;
    } else if (tilesModel.isEmpty()
        && (supportsListHeader() || (supportsEmptyTilesView() && tilesModel.hasNoTilesModel()))) {
      count = 1;
    } else {
      count = getListHeaderCount() + getRowCount();
    }
    return count;
  }
  
  private int getListHeaderCount() {
    return supportsListHeader() ? 1 : 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return TilesViewTypes.values().length;
  }
  
  @Override
  public int getItemViewType(int position) {
    return getTileViewType(position).ordinal();
  }
  
  /**
   * The list header is checked first, so it is drawn even when the model is empty. On an empty
   * model every other position is NONE, and with a model, a row is a section header only if
   * getHeaderSection finds one there.
   */
  private TilesViewTypes getTileViewType(int position) {
    return positionIsListHeader(position) ? TilesViewTypes.LIST_HEADER :
      tilesModel.isEmpty() ? TilesViewTypes.NONE :
        getHeaderSection(positionOfTilePair(position)) != null ? TilesViewTypes.TILES_HEADER :
          TilesViewTypes.TILE_PAIR;
  }

  /**
   * Gives the row index within the sections, header rows included. For example, offset 1 with a
   * list header maps position 5 to 3.
   */
  private int positionOfTilePair(int position) {
    return position - startingPositionOffset - getListHeaderCount();
  }
  
  private boolean positionIsListHeader(int position) {
    return supportsListHeader() && position - startingPositionOffset == 0;
  }

  /**
   * With an empty, incomplete model and no failure, nothing happens, which covers the wait for a
   * first page. Otherwise paging stops on failure or completion, or else the next page is
   * requested after the last section and tile seen.
   */
  @Override
  public void onNextPageRequested(int pageRequested) {
    if (!tilesModel.isEmpty() || tilesModel.isComplete() || tilesFetchFailed) {
      if ((!shouldForceRefetch && tilesModel.isComplete()) || tilesFetchFailed) {
        notifyNoMorePages();
      } else {
        // Specify the next page to fetch from the last section and tile seen
        String uuid1 = tilesModel.lastSectionSeen();
        TileInfo tileInfo = tilesModel.lastTileSeen(uuid1);
        // The second cursor is the last tile's token cacheKey, or null when the section has no
        // tile.
        String uuid2 = tileInfo != null ?
            tileInfo.token.cacheKey :
            null;
        tilesDataSource.fetchTilesModel(uuid1, uuid2, targetUserId, this);
        notifyMayHaveMorePages();
      }
    }
  }
  
  @Override
  public View getRowView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = null;
    switch (getTileViewType(position)) {
      case NONE:
        v = getViewForNoTiles(convertView, tilesModel, inflater);
        break;
      case LIST_HEADER:
        v = getViewForListHeader(convertView, inflater);
        break;
      case TILE_PAIR:
        v = getViewForTilePair(position, convertView, inflater);
        break;
      case TILES_HEADER:
        v = getViewForTilesHeader(position, convertView, inflater);
        break;
    }
    return v;
  }

  @Override
  public HashMap<ViewId, String> urlsForPosition(int position, View forView) {
    HashMap<ViewId, String> urls = new HashMap<ViewId, String>();
    TilesViewTypes type = getTileViewType(position);
    
    if (type == TilesViewTypes.TILE_PAIR) {
      TileInfo leftTile = getLeftTile(positionOfTilePair(position));
      if (leftTile != null) {
        if (leftTile.mainImageUrl != null) {
          ViewId viewId = generateViewId(LEFT_INDICATOR, R.id.tile_main_image);
          urls.put(viewId, leftTile.mainImageUrl);
        }
        if (leftTile.tagImageUrl != null) {
          ViewId viewId = generateViewId(LEFT_INDICATOR, R.id.tile_tag_icon);
          urls.put(viewId, leftTile.tagImageUrl);
        }
      }
      
      TileInfo rightTile = getRightTile(positionOfTilePair(position));
      if (rightTile != null) {
        if (rightTile.mainImageUrl != null) {
          ViewId viewId = generateViewId(RIGHT_INDICATOR, R.id.tile_main_image);
          urls.put(viewId, rightTile.mainImageUrl);
        }
        if (rightTile.tagImageUrl != null) {
          ViewId viewId = generateViewId(RIGHT_INDICATOR, R.id.tile_tag_icon);
          urls.put(viewId, rightTile.tagImageUrl);
        }
      }
    }

    return urls;
  }
  
  @Override
  public void responseReceived(int position, ViewId viewId, View forView, String url, Bitmap bitmap) {
    View cell;
    if (isLeftTileView(viewId)) {
      cell = forView.findViewById(R.id.left_tile);
    } else {
      cell = forView.findViewById(R.id.right_tile);
    }
    ImageView v = (ImageView) cell.findViewById(getResourceId(viewId));
    if (v != null) {
      View loading = cell.findViewById(R.id.tile_cell_loading);
      if (loading != null) {
        loading.setVisibility(View.GONE);
      }
      v.setImageBitmap(bitmap);
      v.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Subclasses return true to reserve position startingPositionOffset for getViewForListHeader;
   * this also makes an empty model count as 1 row.
   */
  protected boolean supportsListHeader() {
    return false;
  }
  
  /**
   * When true, and the model reports hasNoTilesModel, an empty model yields one NONE row drawn by
   * getViewForNoTiles.
   */
  protected boolean supportsEmptyTilesView() {
    return false;
  }

  /**
   * Hides the progress view shown by the last handled click and forgets it.
   */
  public void tileClickHandled() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      progressBar = null;
    }
  }

  /**
   * Hook for logging an impression of a newly received TilesModel.
   */
  protected void logTilesModelViewed(TilesModel model) {
  }

  protected View getViewForNoTiles(View convertView, TilesModel model, LayoutInflater inflater) {
    // Base implementation does nothing
    return null;
  }
  
  protected View getViewForListHeader(View convertView, LayoutInflater inflater) {
    // Base implementation does nothing
    return null;
  }
  
  protected View getViewForTilePair(int position, View convertView, LayoutInflater inflater) {
    // A recycled row keeps its holders in view tags, and getTileViewHolder resets them to their
    // defaults before binding.
    if (convertView == null) {
      convertView = inflater.inflate(tileLayout, null);
    }

    RelativeLayout leftTileLayout = (RelativeLayout) convertView.findViewById(R.id.left_tile);
    ViewHolder leftTileViewHolder = getTileViewHolder(leftTileLayout);
    RelativeLayout rightTileLayout = (RelativeLayout) convertView.findViewById(R.id.right_tile);
    ViewHolder rightTileViewHolder = getTileViewHolder(rightTileLayout);

    // Adapt left cell
    TileInfo leftTile = getLeftTile(positionOfTilePair(position));
    // The cell number passed on is twice the row index (header rows included), plus 1 for the
    // right cell; it reaches the click handler as the position.
    adaptTileCell(leftTile, leftTileViewHolder, positionOfTilePair(position) * 2);

    // Adapt right cell
    TileInfo rightTile = getRightTile(positionOfTilePair(position));
    adaptTileCell(rightTile, rightTileViewHolder, positionOfTilePair(position) * 2 + 1);
    
    // Use ListImageController to download & set tile images for this row's image views
    listImageController.fetchImages(position);
    
    return convertView;
  }
  
  /**
   * The count shown is the number of tiles in the section flagged showSaved, not the section size;
   * for example, 3 saved of 5 gives "(3)".
   */
  protected View getViewForTilesHeader(int position, View convertView, LayoutInflater inflater) {
    TileSection section = getHeaderSection(positionOfTilePair(position));
    
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.tiles_section, null);
    }

    ViewHolder h = getTileViewHolder(convertView);
    
    // set the number of saved tiles for this section
    TextView tag = h.getTextView(R.id.tile_section_size);
    int saved_items = 0;
    for ( TileInfo tile : section.tiles ) {
      if ( tile.showSaved ) 
        saved_items++;
    }
    tag.setText( "(" + saved_items + ")");
    
    // set the title of the section
    tag = h.getTextView(R.id.tile_section_title);
    tag.setText(section.title);
    
    return convertView;
  }

  /**
   * Get the ViewHolder for a tile layout, while initializing the ViewHolder if it
   * doesn't already exist.
   */
  private ViewHolder getTileViewHolder(View tileView) {
    // Get ViewHolder and ViewDefaults from tag, if present; otherwise, populate them
    ViewHolder tileViewHolder = (ViewHolder) tileView.getTag();
    // The holder is cached in the view's tag. On reuse, its views go back to the defaults captured
    // on first creation, so visibility set for a previous tile does not carry over.
    if (tileViewHolder != null) {
      tileViewHolder.resetViewDefaults();
    } else {
      ViewDefaults defaults = new ViewDefaults(tileView, TILE_IDS_TO_RESET);
      tileViewHolder = new ViewHolder();
      tileViewHolder.populate(tileView);
      tileViewHolder.setViewDefaults(defaults);
      tileView.setTag(tileViewHolder);
    }

    return tileViewHolder;
  }

  /**
   * Reset tiles model data structures and begin fetching new tiles data
   */
  private void resetTilesState() {
    // The model is cleared and the flags are set before the request, so the answer is merged into
    // an empty model.
    tilesModel.clear();
    shouldForceRefetch = true;
    tilesFetchFailed = false;
    // Null cursors ask for the first page.
    tilesDataSource.fetchTilesModel(null, null, targetUserId, this);
    notifyMayHaveMorePages();
  }

  private TileInfo getLeftTile(int position) {
    return getCellTile(position, false);
  }

  private TileInfo getRightTile(int position) {
    return getCellTile(position, true);
  }

  /**
   * Walks the sections, taking one row off for each visible header, until the remaining rows fall
   * inside a section; the result is tile 2n or 2n+1 of that section. For example, with A (header,
   * 3 tiles) and B (no header, 4 tiles), row 2 gives A's tile 2 on the left and null on the right,
   * and row 3 gives B's tiles 0 and 1. A header row goes to -1 and yields null.
   */
  private TileInfo getCellTile(int position, boolean getRight) {
    TileInfo tile = null;
    int rowsRemaining = position;
    for (TileSection section : tilesModel.tileSections()) {
      if (section.isHeaderVisible()) {
        rowsRemaining--;
      }

      int sectionRows = getRowCount(section);
      if (rowsRemaining < sectionRows) {
        // Found the right section; position is in the tile array bounds range.
        tile = section.getTile(rowsRemaining * 2 + (getRight ? 1 : 0));
        break;
      } else {
        // No tiles here; decrement tally and increment to next section
        rowsRemaining -= sectionRows;
        if (rowsRemaining < 0) {
          // Trying to access a tile position that exceeds the number of tiles
          break;
        }
      }
    }
    return tile;
  }

  /**
   * Adds up each section's header row and tile rows until the position is passed, and returns the
   * section whose header lands exactly on it. With the sections above, position 0 returns A, while
   * positions 1 and 3 return null.
   */
  private TileSection getHeaderSection(int position) {
    int rowsRemaining = 0;
    for (TileSection section : tilesModel.tileSections()) {
      if (rowsRemaining > position) {
        // We're done evaluating sections; either the position is a tile
        // position, or the caller is passing an invalid position.
        break;
      }

      if (section.isHeaderVisible()) {
        if (position == rowsRemaining) {
          return section;
        }

        // One row for the header
        rowsRemaining++;
      }

      // Make sure to add section rows even when showHeader is false;
      // otherwise, we'll miscount if we walk past it
      rowsRemaining += getRowCount(section);
    }

    return null;
  }

  private int getRowCount() {
    int rowCount = 0;
    for (TileSection section : tilesModel.tileSections()) {
      if (section.isHeaderVisible()) {
        rowCount++;
      }

      rowCount += getRowCount(section);
    }
    return rowCount;
  }
  
  private int getRowCount(TileSection section) {
    // Two tiles per row, rounded up: 3 tiles give 2 rows, and 0 tiles give 0.
    return (int) Math.ceil((float) section.tileCount() / (float) 2);
  }
  
  private void adaptTileCell(TileInfo tile, ViewHolder tileViewHolder, int position) {
    // A null tile, such as the right half of an odd section's last row, gives an empty cell.
    if (tile != null) {
      setCellTitle(tileViewHolder, tile);
      setCellContentWithPosition(tileViewHolder, tile, position);
      setCellTags(tileViewHolder, tile);
    } else {
      setCellEmpty(tileViewHolder);
    }
  }
  
  private void setCellEmpty(ViewHolder tileViewHolder) {
    View v = tileViewHolder.getView(R.id.tile_content);
    if (v != null) {
      v.setVisibility(View.GONE);
    }
    // Removing the listener stops a reused empty cell from reacting with the tile it last showed.
    tileViewHolder.getView(R.id.tile_tap).setOnClickListener(null);
  }
  
  private void setCellContentWithPosition(ViewHolder tileViewHolder, TileInfo tile, int position) {
    setCellContent(tileViewHolder, tile, position);
    View tapView = tileViewHolder.getView(R.id.tile_tap);
    View progressView = tileViewHolder.getView(R.id.tile_progressbar);
    // A new listener is made on each bind, so it always refers to the tile now shown.
    TileClickListener listener =
        new TileClickListener(appScreenRef, this, tile, progressView, position);
    tapView.setOnClickListener(listener);
  }
  
  /**
   * Reads only the image cache. On a miss, it shows the loading view and leaves the image to
   * arrive through responseReceived. Views it does not touch keep the defaults restored by
   * getTileViewHolder.
   */
  protected void setCellContent(ViewHolder tileViewHolder, TileInfo tile, int position) {
    // set main cell image from image cache
    if (tile.mainImageUrl != null) {
      Bitmap bitmap = imageManager.findBitmapInCache(tile.mainImageUrl);
      if (bitmap != null) {
        ImageView imageView = tileViewHolder.getImageView(R.id.tile_main_image);
        imageView.setImageBitmap(bitmap);
      } else {
        View loading = tileViewHolder.getView(R.id.tile_cell_loading);
        if (loading != null) {
          loading.setVisibility(View.VISIBLE);
        }
      }
    }
        
    if (tile.showExpiredState) {
      View view = tileViewHolder.getView(R.id.expired_view);
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    }
    
    // show or hide the fave icon depending on whether this tile is saved
    View v = tileViewHolder.getView(R.id.fave_icon);
    if (v != null) {
      v.setVisibility(tile.showSaved ? View.VISIBLE : View.GONE);
    }
  }

  private void setCellTags(ViewHolder tileViewHolder, TileInfo tile) {
    // The tag container is shown only if there is a kick amount, tag text, or a tag icon already
    // in the cache.
    RelativeLayout tag =
        tileViewHolder.getRelativeLayout(R.id.tile_tag);

    if (tag != null) {
      // show the tag for reward size, if any
      if (tile.tagKickAmount != null) {
        TextView kickValue =
            tileViewHolder.getTextView(R.id.tile_tag_kick_amount);
        if (kickValue != null) {
          kickValue.setText(String.valueOf(tile.tagKickAmount));
          kickValue.setVisibility(View.VISIBLE);
        }

        TextView kickText =
            tileViewHolder.getTextView(R.id.tile_tag_kick_currency);
        if (kickText != null) {
          // The amount picks the plural form and is also the value written into it.
          kickText.setText(context.getResources().getQuantityString(
              R.plurals.common_kick_amount_label, tile.tagKickAmount,
              tile.tagKickAmount));
          kickText.setVisibility(View.VISIBLE);
        }
        tag.setVisibility(View.VISIBLE);
      }

      // Display tile tag text, if any provided
      if (tile.tagTitleText != null) {
        TextView tagTextView = tileViewHolder.getTextView(R.id.tile_tag_text);
        if (tagTextView != null) {
          tagTextView.setText(tile.tagTitleText);
          tagTextView.setVisibility(View.VISIBLE);
        }
        tag.setVisibility(View.VISIBLE);
      }

      // Display tile tag icon image, if provided
      if (tile.tagImageUrl != null) {
        Bitmap tagImage = imageManager.findBitmapInCache(tile.tagImageUrl);
        if (tagImage != null) {
          ImageView tagIcon = tileViewHolder.getImageView(R.id.tile_tag_icon);
          if (tagIcon != null) {
            tagIcon.setImageBitmap(tagImage);
            tagIcon.setVisibility(View.VISIBLE);
          }
          tag.setVisibility(View.VISIBLE);
        }
      }
    }
  }
  
  private void setCellTitle(ViewHolder tileViewHolder, TileInfo tile) {
    TextView title = tileViewHolder.getTextView(R.id.tile_title);
    if (title != null) {
      if (tile == null || tile.title == null) {
        title.setVisibility(View.GONE);
      } else {
        title.setText(tile.title);
        title.setVisibility(View.VISIBLE);
      }
    }
  }
  
  private ViewId generateViewId(String prefix, int resourceId) {
    return new ViewId(prefix + resourceId);
  }
  
  private boolean isLeftTileView(ViewId viewId) {
    // A null ViewId or a null string value counts as the right side.
    return viewId != null && viewId.stringValue() != null ? viewId.stringValue().startsWith(LEFT_INDICATOR) : false;
  }
  
  private int getResourceId(ViewId viewId) {
    String id = viewId.stringValue();
    // Parses the text after the first '|', e.g. "right|42" gives 42; a null string gives -1.
    return id != null ? Integer.valueOf(id.substring(id.indexOf("|") + 1)).intValue() : -1;
  }
  
  /**
   * A null model is ignored. Otherwise the pending flag is cleared so getCount counts rows again,
   * then the model is merged, logged and announced.
   */
  public void setTilesModel(TilesModel newTilesModel) {
    if (newTilesModel != null) {
      shouldForceRefetch = false;
      tilesModel.merge(newTilesModel);
      logTilesModelViewed(newTilesModel);
      notifyDataSetChanged();
    }
  }
  
  public void tilesFetchFailed() {
    // Clears the pending flag too, so getCount falls back from 0 and no more pages are requested
    // until a reset.
    tilesFetchFailed = true;
    shouldForceRefetch = false;
    notifyNoMorePages();
  }
  
  @Override
  public void notifyDataSetChanged() {
    // The listener is told the total after every change, including the empty state right after a
    // refresh.
    super.notifyDataSetChanged();
    if (listener != null) {
      listener.tilesUpdated(tilesModel.totalCount());
    }
  }
  
  /**
   * Holds the adapter only weakly; a click after the adapter has been collected does nothing.
   */
  private static class TileClickListener implements View.OnClickListener {
    private WeakReference<AppScreen> appScreenRef;
    private WeakReference<TilesAdapter> adapterRef;
    private TileInfo tile;
    private View progressBar;
    private int position;
    
    public TileClickListener(WeakReference<AppScreen> appScreenRef, TilesAdapter tilesAdapter,
        TileInfo tile, View progressBar, int position) {
      super();
      this.appScreenRef = appScreenRef;
      this.adapterRef = new WeakReference<TilesAdapter>(tilesAdapter);
      this.tile = tile;
      this.progressBar = progressBar;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      TilesAdapter tilesAdapter = adapterRef.get();
      if (tilesAdapter != null) {
        if (tile != null) {
          // A link takes priority over tileClickHandler: the screen, if it implements
          // INewScanFlowDelegate, gets a TileInfoV2 carrying the tile's token, then the link is
          // dispatched.
          if (tile.skLink != null) {
            AppScreen appScreen = appScreenRef.get();
            if (appScreen != null && appScreen instanceof INewScanFlowDelegate) {
              // notify that a tile has been clicked and forward the URL
              TileInfoV2 v2 = new TileInfoV2();
              v2.token = tile.token;
              ((INewScanFlowDelegate) appScreen).tileTapped(v2);
            }
            tilesAdapter.urlDispatcher.dispatchURL(tile.skLink);
          } else if (tilesAdapter.tileClickHandler != null) {
            // Show progress indicator on the click's target cell
            if (tilesAdapter.tileClickHandler.onClick(tile, tilesAdapter.targetUserId, position)) {
              if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                // Stored on the adapter so tileClickHandled can hide it later.
                tilesAdapter.progressBar = progressBar;
              }
            }
          }
        }
      }
    }
  }
}
