package com.melmetro.app.tiles;

/**
 * ITilesDataSource provides methods for fetching tiles data for a TilesAdapter
 * 
 */
public interface ITilesDataSource {
  /**
   * Both ids null requests the first page; otherwise they name the last section and last tile
   * already held, so the next page continues after them.
   */
  void fetchTilesModel(String firstUuid, String secondUuid, String targetUserId, TilesAdapter tilesAdapter);

  void cancelTilesModelFetch();
}
