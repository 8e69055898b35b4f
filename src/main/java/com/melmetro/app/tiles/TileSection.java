/*
 * Holds one section of tiles together with a header title and an expected total, and lets later
 * pages be added onto it through merge. totalCount is the number of tiles the section is expected
 * to hold, while tiles holds those received so far; isComplete compares the two. When a merged
 * page carries an empty list, totalCount is cut down to the current count, which ends the section.
 */
package com.melmetro.app.tiles;

import com.melmetro.app.fetchers.api.SKAPI.TileInfo;

import java.util.ArrayList;

/**
 * TileSection represents one section of tiles
 */
public class TileSection {
  /**
   * Null until the first list is set or merged; every reader below treats null as zero tiles.
   */
  public ArrayList<TileInfo> tiles;
  public boolean showHeader;
  public String title;
  public int totalCount;

  public TileSection() {
    this(null);
  }
  
  public TileSection(ArrayList<TileInfo> tiles) {
    this.setTiles(tiles);
  }
  
  public void setTiles(ArrayList<TileInfo> newTiles) {
    if (newTiles == null) {
      this.tiles = null;
      this.totalCount = 0;
    } else {
      this.tiles = newTiles;
      this.totalCount = newTiles.size();
    }
  }

  public boolean isComplete() {
    // A section with no list is never complete, even when totalCount is 0.
    return (tiles != null && tileCount() >= totalCount);
  }

  public boolean isHeaderVisible() {
    // A header row is shown only when requested and the section is expected to hold at least one
    // tile.
    return showHeader && totalCount > 0;
  }

  public void removeTile(TileInfo tile) {
    if (tiles.remove(tile)) {
      totalCount--;
    }
  }
  
  public boolean hasNoMoreTiles() {
    return tiles != null && tiles.size() == 0;
  }
  
  public int tileCount() {
    return tiles != null ? tiles.size() : 0;
  }
  
  public TileInfo getTile(int position) {
    return tiles != null && position >= 0 && position < tiles.size() ?
        tiles.get(position) :
        null;
  }
  
  /**
   * Appends the next page's tiles and takes over its title (which also turns the header on) and
   * any positive totalCount. For example, 4 tiles held, then a page with 0 tiles: totalCount
   * becomes 4, so isComplete turns true.
   */
  public void merge(TileSection nextSection) {
    if (nextSection != null) {
      if (nextSection.title != null) {
        this.title = nextSection.title;
        this.showHeader = true;
      }
      if (nextSection.totalCount > 0) {
        this.totalCount = nextSection.totalCount;
      }
      if (this.tiles == null) {
        this.tiles = new ArrayList<TileInfo>();
      }
      if (nextSection.tiles != null) {
        this.tiles.addAll(nextSection.tiles);
      }
      
      if (nextSection.hasNoMoreTiles()) {
        this.totalCount = tileCount();
      }
    }
  }

  public int positionOf(TileInfo tile) {
    return tiles != null ?
        tiles.indexOf(tile) :
        -1;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("TileSection [tiles=").append(tiles != null ? tiles.size() : 0)
      .append(", showHeader=").append(showHeader).append(", title=").append(title)
      .append(", totalCount=").append(totalCount).append("]");
    return sb.toString();
  }
}
