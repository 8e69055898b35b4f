/*
 * Receives each image success or failure from OfflineImageFetcher, which passes itself so the
 * caller knows which fetcher reported.
 */
package com.melmetro.app.offline;

public interface OfflineImageFetcherCallback {
    public void onImageFetchedAndPinnedSuccessfully(OfflineImageFetcher imageFetcher);
    public void onImageFetchFailed(OfflineImageFetcher imageFetcher);
}
