/*
 * Runs several nearby searches and turns their combined results into one MerchantDetection through
 * the injected mapper. enqueue spreads the requests over a three-thread pool and waits for all of
 * them to finish. execute runs the requests one by one on the caller's thread, using a single
 * service instance. Both paths wrap the per-request results in a GoogleAreaSearchLookupResult in
 * the same order as the requests.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.OnNullableCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.MerchantDetectionMapper;
import com.microblink.internal.services.lookup.StoreLookupRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GoogleNearbySearchRepository implements Cancelable {

    private static final String TAG = GoogleNearbySearchRepository.class.getSimpleName();

    /**
     * Created together with the repository. cancel() calls shutdownNow on it, which interrupts
     * searches still running and stops the pool.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Callables pile up here across calls; nothing in this class clears the list.
     */
    private List<Callable<NearbySearchResults>> callableService = new ArrayList<>();
    private MerchantDetectionMapper<GoogleAreaSearchLookupResult> mapper;

    public GoogleNearbySearchRepository(@NonNull MerchantDetectionMapper<GoogleAreaSearchLookupResult> mapper) {
        this.mapper = mapper;
    }

    @Override
    public void cancel() {
        executorService.shutdownNow();
    }

    /**
     * Executes all requests in parallel.
     *
     * @param listener a listener that will be called once all results are processed
     * @param requests the requests to run in parallel
     */
    public void enqueue(@NonNull final OnNullableCompleteListener<MerchantDetection> listener, @NonNull StoreLookupRequest... requests) {
        // With no requests the mapper is skipped and the listener receives null.
        MerchantDetection merchantDetection = null;
        if(requests.length > 0) {
            GoogleAreaSearchLookupResult allResults = new GoogleAreaSearchLookupResult();
            for (StoreLookupRequest request : requests) {
                callableService.add(new GoogleNearbySearchCallable(request));
            }
            // invokeAll blocks until every callable has finished. So, despite the method name, the
            // listener runs on the calling thread, and this method returns only after the listener
            // has been called.
            try {
                // get results from the queries
                List<Future<NearbySearchResults>> futures = executorService.invokeAll(callableService);
                executorService.shutdown();
                // collect the results of all queries
                List<NearbySearchResults> results = new ArrayList<>();
                for (Future<NearbySearchResults> future : futures) {
                    // If a search threw, get() rethrows its exception wrapped in
                    // ExecutionException, and control jumps to the catch below.
                    NearbySearchResults nearbySearchResults = future.get();
                    results.add(nearbySearchResults);
                }
                allResults.nearbySearchResults(results);
                listener.onComplete(mapper.transform(allResults));
                return;
            } catch (Exception ex) {
                Timberland.e(ex);
                // When any exception reaches here, the list was never set on allResults. The
                // mapper therefore receives an aggregate whose nearbySearchResults() is null, and
                // whatever it returns goes to the listener.
                merchantDetection = mapper.transform(allResults);
            }
        }
        listener.onComplete(merchantDetection);
    }

    /**
     * Executes the requests one after another on the calling thread.
     *
     * @param requests the requests to run
     * @return the {@link MerchantDetection} mapped from all results
     */
    public MerchantDetection execute(StoreLookupRequest... requests) {
        // With no requests the mapper still runs, on an empty list. This path never uses the
        // executor, so cancel() has no effect on it.
        List<NearbySearchResults> nearbySearchResults = new ArrayList<>();
        GoogleNearbyService service = new GoogleNearbyServiceImpl();
        for (StoreLookupRequest request : requests) {
            NearbySearchResults response = service.execute(request);
            nearbySearchResults.add(response);
        }
        GoogleAreaSearchLookupResult allResults = new GoogleAreaSearchLookupResult();
        allResults.nearbySearchResults(nearbySearchResults);
        return mapper.transform(allResults);
    }

}
