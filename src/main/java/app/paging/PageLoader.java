/*
 * Paged loading contract: query state, fetch next page, cancel, or reset.
 */
package app.paging;

public interface PageLoader {
    boolean isLoading();

    boolean hasMore();

    void loadNext();

    void cancel();

    void reset();
}
