/*
 * Start, stop, clear and status queries for a repeatable fetch, as PagedFetchTask implements them.
 */
package app.api;

public interface FetchTask {
    void cancel();

    void execute();

    boolean isInFlight();

    boolean isReady();

    void reset();
}
