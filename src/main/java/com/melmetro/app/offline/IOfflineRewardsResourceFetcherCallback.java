/*
 * Gets the result of an OfflineRewardsResourceFetcher's entity write to disk, with that fetcher
 * passed back.
 */
package com.melmetro.app.offline;

public interface IOfflineRewardsResourceFetcherCallback {
    public void onResourcesFetchedSuccessfullyAndWrittenToDisk(OfflineRewardsResourceFetcher resourceFetcher);
    public void onResourcesFetchFailed(OfflineRewardsResourceFetcher resourceFetcher);
}
