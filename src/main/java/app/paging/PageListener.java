package app.paging;

import com.melmetro.app.fetchers.api.IAPIObject;

import network.ApiResponse2;

/**
 * Interface for listening to pages being requested and loaded via ApiPageLoader.
 */
public interface PageListener {
    /**
     * Called when a new page is requested.
     *
     * @param pageLoader The loader that is requesting the page.
     * @param req        The page request.
     */
    void onPageRequested(PageLoader pageLoader, IAPIObject req);

    /**
     * Called when a page is loaded.
     *
     * @param pageLoader The loader that loaded the page.
     * @param req        The page request.
     * @param resp       The API response.
     */
    void onPageLoaded(PageLoader pageLoader, IAPIObject req, ApiResponse2 resp);
}
