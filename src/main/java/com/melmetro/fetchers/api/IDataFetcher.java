package com.melmetro.fetchers.api;

/**
 * Fetches a paged list one page at a time: fetchMore asks for the next page while hasMore says
 * there is one, reset starts again from the first page.
 */
public interface IDataFetcher {
    boolean isFetching();

    boolean hasMore();

    void reset();

    void fetchMore();

    void cancel();
}
