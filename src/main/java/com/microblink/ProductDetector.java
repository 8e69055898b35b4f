package com.microblink;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.microblink.core.Retailer;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.ProductSummary;
import com.microblink.internal.ProductSummaryDigest;
import com.microblink.internal.services.LookupStatus;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that handles asynchronous lookup of products detected by {@link Recognizer}.
 */
public final class ProductDetector implements Cancelable {

    /**
     * State values passed to Listener.onStateChange. RUNNING is sent each time a batch lookup
     * starts, and COMPLETED only when no batch is left in flight.
     */
    static final int LOOKUP_RUNNING = 0;
    static final int LOOKUP_COMPLETED = 1;

    /**
     * Default number of ocr products sent per lookup call. For example, 65 products split into
     * chunks of at most 30 give three lookups: 30, 30 and 5.
     */
    private static final int BATCH_SIZE = 30;

    /**
     * Banner id used in place of the unknown retailer's id when recognize is called with
     * currentSite set.
     */
    private static final int QSR_MERCHANT_BANNER_ID = 9999;

    @IntDef(flag = true,
            value = {LOOKUP_RUNNING, LOOKUP_COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetectorState {
    }

    private final ProductLookup lookup;

    private final ProductResultCoordinator<OcrProduct> coordinator = new ProductResultCoordinator<>();

    /**
     * Number of batch lookups started but not yet finished. It goes up once per submitted batch
     * and down once per success, failure or submit exception.
     */
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Counts responses that carried a throwable. Failed tasks and submit exceptions are not
     * counted here.
     */
    private final AtomicInteger throwables = new AtomicInteger();
    private final AtomicInteger bannerId = new AtomicInteger(Retailer.UNKNOWN.bannerId());
    private final AtomicBoolean previouslyDetectedQSRMerchant = new AtomicBoolean(false);
    /**
     * Grows by one entry per successful task, including ones whose response carries an error.
     */
    private final List<ProductIntelLookupResults> lookupResponses =
            Collections.synchronizedList(new ArrayList<>());

    private final List<Listener> observers =
            Collections.synchronizedList(new ArrayList<>());

    @VisibleForTesting
    public ProductDetector(@NonNull final ProductLookup lookup) {
        this.lookup = lookup;
    }

    /**
     * Call exactly once for each incrementAndNotify. COMPLETED is sent only when the counter drops
     * back to zero. For example, with three batches in flight, only the third finish notifies.
     */
    private void decrementAndNotify() {
        Timberland.d("product detector: recognize Products : Exception Completed");
        int i = calls.decrementAndGet();
        if (i != 0) {
            Timberland.d("product detector: lookups NOT completed.");
            return;
        }
        Timberland.d("product detector: lookups completed. Decrement and notify observers");
        notifyStateChange(LOOKUP_COMPLETED);
    }

    /**
     * Observers get LOOKUP_RUNNING for every batch started, not just the first.
     */
    private void incrementAndNotify() {
        calls.incrementAndGet();
        notifyStateChange(LOOKUP_RUNNING);
    }

    private void notifyStateChange(@DetectorState final int state) {
        if (CollectionUtils.isNullOrEmpty(observers)) {
            return;
        }
        for (ProductDetector.Listener observer : new ArrayList<>(observers)) {
            Timberland.d("product detector: notify observer of state change " + observer);
            observer.onStateChange(state);
        }
    }

    /**
     * Add new observer to notify about product detector state.
     *
     * @param listener listener to notify about state change.
     */
    public void addObserver(@NonNull final Listener listener) {
        // The new listener is told the current state right away, so it need not wait for the next
        // lookup to start or finish.
        observers.add(listener);
        listener.onStateChange(calls.get() == 0 ? LOOKUP_COMPLETED : LOOKUP_RUNNING);
    }

    /**
     * Banner id used by the last recognize call.
     *
     * @return banner id, or the unknown retailer's banner id if none was set.
     */
    public int bannerId() {
        return bannerId.get();
    }

    /**
     * Resets existing product lookup and observers.
     */
    @Override
    public void cancel() {
        // Only observers and collected responses are dropped. The in-flight counter, the
        // coordinator and the banner id are kept, so lookups still running will add responses and
        // summaries after this.
        Timberland.d("cancel product detector");
        try {
            if (!CollectionUtils.isNullOrEmpty(observers)) {
                observers.clear();
            }
        } catch (Exception exception) {
            Timberland.e(exception);
        }
        try {
            if (!CollectionUtils.isNullOrEmpty(lookupResponses)) {
                lookupResponses.clear();
            }
        } catch (Exception exception) {
            Timberland.e(exception);
        }
    }

    /**
     * Filter Ocr Products by Lookup status.
     *
     * @param ocrProducts Ocr Products
     * @param status      Lookup Status
     * @return ocr products filtered by status.
     */
    @NonNull
    public List<OcrProduct> filterOcrProductsByStatus(@NonNull final List<OcrProduct> ocrProducts,
                                                      @NonNull final LookupStatus status) {
        final List<OcrProduct> ocrProductsFiltered = new ArrayList<>();
        for (OcrProduct ocrProduct : ocrProducts) {
            // Products the coordinator has never seen count as UNKNOWN.
            if (coordinator.getStatusForSearch(ocrProduct) == status) ocrProductsFiltered.add(ocrProduct);
        }
        return ocrProductsFiltered;
    }

    /**
     * Return products summaries.
     *
     * @return products summaries.
     */
    @NonNull
    public List<ProductSummary> foundProducts() {
        return coordinator.products();
    }

    /**
     * Return lookup responses container to check if the lookup was successful or not.
     *
     * @return lookup responses container to check if the lookup was successful or not.
     */
    @NonNull
    public List<ProductIntelLookupResults> lookupResponses() {
        // This is the live synchronized list, so callers see entries added by later lookups.
        return lookupResponses;
    }

    /**
     * Number of lookups whose response carried an error.
     *
     * @return number of lookups whose response carried an error.
     */
    public int pendingRequests() {
        return throwables.get();
    }

    /**
     * Previously detected qsr merchant
     *
     * @return previously detected qsr merchant.
     */
    public boolean previouslyDetectedQSRMerchant() {
        return previouslyDetectedQSRMerchant.get();
    }

    /**
     * Recognize products asynchronously. Use the banner id of {@link Retailer#UNKNOWN} to find by
     * name, zip etc
     *
     * @param ocrProducts ocr products to recognize.
     * @param bannerId    performa or influential id
     * @param name        name
     * @param address     can be address with zip, city and country if not available pass null.
     * @param currentSite current contextual site
     * @param findDetails whether to find item details based only on the names.
     * @return lookup tasks, or null if there are no products.
     */
    @Nullable
    public List<Task<ProductSummaryDigest>> recognize(@Nullable final List<OcrProduct> ocrProducts,
                                                      final int bannerId,
                                                      @Nullable final String name,
                                                      @Nullable final String address,
                                                      final boolean currentSite,
                                                      boolean findDetails) {
        return recognize(ocrProducts, bannerId, name, address, currentSite, findDetails, BATCH_SIZE);
    }

    /**
     * Optionally remove observer to stop notifying about product detector state.
     *
     * @param listener listener to remove.
     */
    public void unObserve(@NonNull final Listener listener) {
        observers.remove(listener);
    }

    /**
     * Recognize products asynchronously. Use the banner id of {@link Retailer#UNKNOWN} to find by
     * name, zip etc
     *
     * @param ocrProducts ocr products to recognize.
     * @param bannerId    performa or influential id
     * @param name        name
     * @param address     can be address with zip, city and country if not available pass null.
     * @param currentSite current contextual site
     * @param batchSize   batch size default is 30
     * @param findDetails whether to find item details based only on the names.
     * @return lookup tasks, or null if there are no products.
     */
    @Nullable
    public List<Task<ProductSummaryDigest>> recognize(@Nullable final List<OcrProduct> ocrProducts,
                                                      final int bannerId,
                                                      @Nullable final String name,
                                                      @Nullable final String address,
                                                      final boolean currentSite,
                                                      boolean findDetails,
                                                      int batchSize) {
        // Read before the banner id is replaced. The banner check below compares against the banner
        // that was in effect before this call.
        final int currentBannerId = this.bannerId.get();
        // With an unknown banner and a current site, the QSR banner id is used for both the lookup
        // and the stored banner id.
        final int newBannerId = (bannerId == Retailer.UNKNOWN.bannerId() && currentSite) ? QSR_MERCHANT_BANNER_ID : bannerId;
        // Evaluated once per call, so the coordinator is cleared once for this call if no QSR
        // merchant had been seen when the call began.
        boolean shouldClearOnQsrDetection = currentSite && !previouslyDetectedQSRMerchant.get();
        // Stored even when there are no products, so bannerId() reflects this call either way.
        this.bannerId.set(newBannerId);
        // Null is returned only for null or empty input. If every product is skipped, an empty
        // list is returned and observers are not notified.
        if (CollectionUtils.isNullOrEmpty(ocrProducts)) {
            return null;
        }
        // Products tracked under a different banner than the previous call, unless it was -1, are
        // dropped once, before this call's products are added.
        if ((currentBannerId != -1 && currentBannerId != newBannerId) || shouldClearOnQsrDetection) {
            coordinator.clear();
        }
        Timberland.d("ocr products batch size: " + ocrProducts.size());
        List<List<OcrProduct>> ocrProductsBatches = CollectionUtils.chunked(ocrProducts, batchSize);
        Timberland.d("product recognize batch size: " + ocrProductsBatches.size());
        final List<Task<ProductSummaryDigest>> tasks = CollectionUtils.newArrayList();
        for (List<OcrProduct> ocrProductsBatch : ocrProductsBatches) {
            Timberland.d("product recognize items batch size: " + ocrProductsBatch.size());
            final List<OcrProduct> ocrProducts1 = new ArrayList<>();
            for (OcrProduct ocrProduct : ocrProductsBatch) {
                if (ocrProduct == null) continue;
                // Only products with UNKNOWN status are looked up, so products already tracked
                // with another status are not sent again.
                if (coordinator.getStatusForSearch(ocrProduct) != LookupStatus.UNKNOWN) continue;
                coordinator.add(ocrProduct);
                ocrProducts1.add(ocrProduct);
            }
            // A batch with nothing left to look up starts no task and does not touch the counter.
            if (CollectionUtils.isNullOrEmpty(ocrProducts1)) {
                continue;
            }
            Timberland.d("product detector: recognize Products : Started");
            // Incremented before the lookup is submitted, so each of the three exits below must
            // decrement exactly once.
            incrementAndNotify();
            try {
                Timberland.d("products size: " + ocrProducts1.size());
                tasks.add(lookup
                        .products(ocrProducts1,
                                newBannerId,
                                name,
                                address,
                                findDetails,
                                currentSite)
                        .addOnSuccessListener(digest -> {
                            final ProductIntelLookupResults lookupResponse = digest.lookupResponse();
                            lookupResponses.add(lookupResponse);
                            if (lookupResponse.throwable() != null) {
                                throwables.incrementAndGet();
                            } else {
                                if (shouldClearOnQsrDetection) {
                                    previouslyDetectedQSRMerchant.set(true);
                                }
                            }
                            // Summaries are stored whether or not the response carried an error.
                            // put only updates products still tracked.
                            final List<ProductSummary> summaries = digest.summaries();
                            if (!CollectionUtils.isNullOrEmpty(summaries)) {
                                for (ProductSummary product : summaries) {
                                    if (product == null || product.ocrProduct() == null) continue;
                                    coordinator.put(product.ocrProduct(), product);
                                }
                            }
                            decrementAndNotify();
                            Timberland.d("product detector: recognize Products : Completed");
                        })
                        .addOnFailureListener(exception -> {
                            decrementAndNotify();
                            Timberland.e(exception);
                        }));
            } catch (Exception exception) {
                Timberland.e(exception);
                // Submitting failed, so no listener will run for this batch and the counter must
                // be balanced here.
                decrementAndNotify();
            }
        }
        return tasks;
    }

    public interface Listener {

        /**
         * Called when state of the product lookup has changed. If new product lookup has started
         * this will notify listener that work is in progress. Otherwise it will notify listener
         * that product lookup has finished.
         *
         * @param state new state of the product lookup.
         */
        void onStateChange(@DetectorState int state);

    }
}
