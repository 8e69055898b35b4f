/*
 * Turns the recognizer's current receipt into a ScanResults and hands it to the
 * RecognizerCallback, running as a Runnable after a scan pass. run() first checks that the
 * recognizer is still usable. It then decides the winning merchant up to three times, as raw-text,
 * CSV-keyword and long-tail lookups feed the merchant store, and merges OCR output into the
 * receipt. It can re-read remote captures to correct the date, total, products and discounts, and
 * it looks up products. Address lookups, duplicate search and promotion validation are queued as
 * background Tasks and awaited together under one timeout before results are built. A non-final
 * pass only reports a preliminary result. The final pass also stores the scan, sends a summary,
 * uploads frames and logs lookup responses before calling onRecognizerDone.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.ActivationManager;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.DateTime;
import com.microblink.core.FloatType;
import com.microblink.core.Promotion;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.QualifyPromotionMapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.SurveyResponseMapper;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.UnQualifyPromotionsMapper;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.core.internal.services.Promotions;
import com.microblink.internal.CouponMapper;
import com.microblink.internal.FrameUtils;
import com.microblink.internal.MerchantDetectionResultsMapper;
import com.microblink.internal.MoneyUtils;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.OcrSubproductMatcher;
import com.microblink.internal.ProductSummary;
import com.microblink.internal.ProductSummaryDigest;
import com.microblink.internal.ScanRepository;
import com.microblink.internal.Sdk;
import com.microblink.internal.StringTypeDateTimeTransformer;
import com.microblink.internal.TimeStampComparator;
import com.microblink.internal.Validate;
import com.microblink.internal.country.Country;
import com.microblink.internal.merchant.DetectedMerchantHandler;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.MerchantResult;
import com.microblink.internal.merchant.MerchantSummaryMapper;
import com.microblink.internal.merchant.compat.MerchantManagerCompat;
import com.microblink.internal.merchant.dto.Merchant.LongTailMerchant;
import com.microblink.internal.merchant.dto.Merchant.MatchTypeWinner;
import com.microblink.internal.merchant.dto.Merchant.RawTextBasedLookup;
import com.microblink.internal.merchant.dto.MerchantSource;
import com.microblink.internal.services.LookupStatus;
import com.microblink.internal.services.PromotionRepository;
import com.microblink.internal.services.duplicates.DuplicateSearchResponse;
import com.microblink.internal.services.duplicates.DuplicatesRepository;
import com.microblink.internal.services.google.GoogleServiceUtils;
import com.microblink.internal.services.logs.LoggingCompleteListener;
import com.microblink.internal.services.logs.LoggingRepository;
import com.microblink.internal.services.lookup.StoreLookupRequest;
import com.microblink.internal.services.merchants.MerchantDetectionProcess;
import com.microblink.internal.services.merchants.MerchantsLookupProcess;
import com.microblink.internal.services.summary.SummaryModel;
import com.microblink.internal.services.summary.SummaryRepository;
import com.microblink.internal.services.summary.SummaryStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

final class OcrResultsRunner implements Runnable {
    @NonNull
    private final Context context;
    @NonNull
    private final ScanOptions scanOptions;
    /**
     * Pass status supplied by the caller; finishing() compares it with 7 to choose between the
     * preliminary and the final path through run().
     */
    private final int status;
    /**
     * Used only as the last argument of the promotion qualification request.
     */
    private final boolean preliminary;
    @NonNull
    private final RecognizerCallback callback;
    /**
     * Optional; stopped when the final pass builds its summary or when run() fails, and attached
     * to the summary model.
     */
    @Nullable
    private final SummaryStats summaryStats;
    @NonNull
    private final Sdk sdk;

    /**
     * Delegates with null summary stats, so nothing is stopped and the summary carries no stats.
     */
    public OcrResultsRunner(@NonNull Context context, @NonNull ScanOptions scanOptions, int status, boolean preliminary, @NonNull Sdk sdk, @NonNull RecognizerCallback callback) {
        this(context, scanOptions, null, status, preliminary, sdk, callback);
    }

    public OcrResultsRunner(@NonNull Context context, @NonNull ScanOptions scanOptions, @Nullable SummaryStats summaryStats, int status, boolean preliminary, @NonNull Sdk sdk, @NonNull RecognizerCallback callback) {
        // Runs before any field is assigned, so construction is refused up front when this check
        // throws.
        Validate.throwIfSdkNotInitialized();

        this.sdk = Objects.requireNonNull(sdk);
        this.callback = Objects.requireNonNull(callback);
        // Only the application context is kept, so a background runner does not keep an Activity
        // or other short-lived context reachable.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.scanOptions = Objects.requireNonNull(scanOptions);
        this.summaryStats = summaryStats;
        this.status = status;
        this.preliminary = preliminary;
    }

    /**
     * Queues merchant lookups by the receipt's store number and by its parsed address.
     * <p>
     * Each successful lookup copies the found address, city, state and country onto the receipt.
     */
    @NonNull
    private List<Task<MerchantDetection>> attemptToResolveAddressFromReceipt(@NonNull final Receipt receipt) {
        // One listener is shared by both lookups. Each non-empty field it finds overwrites the
        // receipt's value, and null or empty fields leave the existing value untouched. When both
        // lookups succeed, the later one to report wins field by field.
        OnSuccessListener<MerchantDetection> listener = merchantDetection -> {
            MerchantResult result = merchantDetection != null ? merchantDetection.merchantResult : null;
            if (result != null) {
                String address = result.address();
                if (!StringUtils.isNullOrEmpty(address)) {
                    receipt.storeAddress(TypeValueUtils.valueOf(address));
                }

                String city = result.city;
                if (!StringUtils.isNullOrEmpty(city)) {
                    receipt.storeCity(TypeValueUtils.valueOf(city));
                }

                String state = result.state;
                if (!StringUtils.isNullOrEmpty(state)) {
                    receipt.storeState(TypeValueUtils.valueOf(state));
                }

                String country = result.country;
                if (!StringUtils.isNullOrEmpty(country)) {
                    receipt.storeCountry(TypeValueUtils.valueOf(country));
                }
            }
        };
        // Read as a plain string so that a missing or empty store number can be skipped below.
        String storeNumber = TypeValueUtils.value(receipt.storeNumber());

        MerchantDetectionProcess process = new MerchantsLookupProcess(sdk);

        List<Task<MerchantDetection>> detections = new ArrayList<>();
        // The store-number lookup is queued only when the receipt carries a non-empty store
        // number.
        if (!StringUtils.isNullOrEmpty(storeNumber)) {
            detections.add(process.enqueue(new StoreLookupRequest()
                            .storeNumber(storeNumber))
                    .addOnSuccessListener(listener));
        }

        // The receipt's own address, city and state are joined into one query. The address lookup
        // is queued only when the joined text is non-empty.
        String address = GoogleServiceUtils.concatAddress(
                TypeValueUtils.value(receipt.storeAddress()),
                TypeValueUtils.value(receipt.storeCity()),
                TypeValueUtils.value(receipt.storeState()));
        if (!StringUtils.isNullOrEmpty(address)) {
            detections.add(process.enqueue(new StoreLookupRequest()
                            .address(address))
                    .addOnSuccessListener(listener));
        }

        // Returned unawaited; run() adds these tasks to its background list and waits on them with
        // the other background work. The list is empty when neither lookup applies.
        return detections;
    }

    /**
     * Asks the merchant manager for a long-tail match from the merchant guess and the store
     * address, city, state, zip and phone. Nothing is done with the returned merchant here; run()
     * makes a fresh merchant decision right after calling this. When the recognizer has no
     * merchant manager, this does nothing.
     */
    private void callLongTailMerchantLookup(@NonNull Receipt receipt) {
        MerchantManagerCompat merchantManager = Recognizer.getInstance(context).merchantManager();
        if (merchantManager != null) {
            Task<LongTailMerchant> missedMerchantLookup = merchantManager.findMerchantByLongTailLookupCompat(TypeValueUtils.value(receipt.merchantMatchGuess()), TypeValueUtils.value(receipt.storeAddress()), TypeValueUtils.value(receipt.storeCity()),
                    TypeValueUtils.value(receipt.storeState()), TypeValueUtils.value(receipt.storeZip()), TypeValueUtils.value(receipt.storePhone()));
            try {
                // Blocks for at most five seconds. A timeout or a failed lookup is only logged, so
                // the run continues either way.
                Tasks.await(missedMerchantLookup, 5L, TimeUnit.SECONDS);
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
    }

    /**
     * Runs a raw-text merchant lookup against the whole receipt. Like the long-tail lookup, it
     * waits at most five seconds and only logs failures.
     */
    private void callRawTextMerchantLookup(@NonNull Receipt receipt) {
        MerchantManagerCompat merchantManager = Recognizer.getInstance(context).merchantManager();
        if (merchantManager != null) {
            Task<RawTextBasedLookup> missedMerchantLookup = merchantManager.findMerchantByRawTextLookupCompat(context, receipt);
            try {
                Tasks.await(missedMerchantLookup, 5L, TimeUnit.SECONDS);
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
    }

    /**
     * Chooses a winner from every merchant currently in the recognizer's merchant store and writes
     * it onto the receipt. A null result means there is no winner and leaves the receipt
     * unchanged.
     */
    private MatchTypeWinner determineWinningMerchant(@NonNull Receipt receipt) {
        // determine the winning merchant and persist against the receipt to get the winning values getting updated
        final MatchTypeWinner winningMerchant = new DetectedMerchantHandler().determineWinningMerchant(receipt, Recognizer.getInstance(context).merchantStore().asList());
        if (winningMerchant != null) {
            updateReceipt(receipt, winningMerchant);
        }
        return winningMerchant;
    }

    /**
     * True when the winner has an address and CSV among its sources, or when PHONE is among its
     * sources whatever its address. For example, sources {PHONE} with no address give true, while
     * sources {CSV} with a null address give false. A true result lets run() skip the
     * receipt-based address lookups.
     */
    private boolean hasAddressFromReliableSources(@NonNull MatchTypeWinner winningMerchant) {
        final List<MerchantSource> sourceCollection = winningMerchant.getSourceCollection();
        return (winningMerchant.getAddress() != null && sourceCollection.contains(MerchantSource.CSV)) || sourceCollection.contains(MerchantSource.PHONE);
    }

    /**
     * The outcome of the keyword lookup is neither awaited nor used here.
     */
    private void lookupMerchantViaCsv(String keywords) {
        MerchantManagerCompat merchantManager = Recognizer.getInstance(context).merchantManager();
        if (merchantManager != null) {
            merchantManager.findMerchantByCSVLookup(keywords);
        }
    }

    /**
     * Never returns null. A null task, a null result, or an exception from getResult (such as a
     * task that failed or has not finished) all yield an empty DuplicateSearchResponse, which
     * run() reads unconditionally.
     */
    @NonNull
    private DuplicateSearchResponse duplicate(@Nullable Task<DuplicateSearchResponse> task) {
        if (task != null) {
            try {
                DuplicateSearchResponse response = task.getResult();
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
        return new DuplicateSearchResponse();
    }

    /**
     * Gathers this receipt's capture files from the external or internal capture directory and
     * sorts them with TimeStampComparator. A missing or unreadable directory, no matching files,
     * or any exception produce an empty Media rather than null.
     */
    @NonNull
    private Media media(@NonNull String blinkReceiptId, boolean externalStorage) {
        try {
            File root = externalStorage ? FrameUtils.externalCaptureDirectory(context) : FrameUtils.internalCaptureDirectory(context);
            // listFiles returns null when the path is not a readable directory, hence the null
            // check before the length check.
            File[] blinkDirs = root.listFiles();
            if (blinkDirs != null) {
                if (blinkDirs.length > 0) {
                    List<File> mapped = new FileMapper(blinkReceiptId).transform(blinkDirs);
                    if (!CollectionUtils.isNullOrEmpty(mapped)) {
                        Collections.sort(mapped, new TimeStampComparator());
                        return new Media(mapped);
                    }
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return new Media(CollectionUtils.newArrayList(new File[0]));
    }

    @NonNull
    public List<File> internalRemoteCapturedFiles(@NonNull String blinkReceiptId) {
        try {
            File root = FrameUtils.internalRemoteCaptureDirectory(context);
            File[] blinkDirs = root.listFiles();
            if (blinkDirs != null) {
                if (blinkDirs.length > 0) {
                    List<File> mapped = new FileMapper(blinkReceiptId).transform(blinkDirs);
                    if (!CollectionUtils.isNullOrEmpty(mapped)) {
                        Collections.sort(mapped, new TimeStampComparator());
                        return mapped;
                    }
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return new ArrayList<>();
    }

    /**
     * Applies the winning merchant to the receipt.
     *
     * @param receipt receipt to update
     * @param victor  merchant to update receipt with.
     */
    private void updateReceipt(@NonNull Receipt receipt, @NonNull MatchTypeWinner victor) {
        new MerchantTransformer(receipt).transform(victor);
    }

    @Override
    public void run() {
        try {
            // Thread.interrupted() also clears the interrupt flag. An interrupted runner reports
            // an exception and delivers no results.
            if (Thread.interrupted()) {
                callback.onRecognizerException(new RecognizerNotInitializedException("Recognizer thread has been interrupted!"));
                return;
            }
            // Guards against the recognizer being torn down while this runner sat in its queue;
            // all later steps read state from the recognizer instance.
            if (!Recognizer.getInstance(context).initialized()) {
                callback.onRecognizerException(new RecognizerNotInitializedException("Recognizer was terminated before finishing!"));
                return;
            }
            Receipt receipt = Recognizer.getInstance(context).receipt();
            if (receipt == null) {
                callback.onRecognizerException(new RecognizerNotInitializedException("Recognizer not initialized (Receipt)!"));
                return;
            }
            // Banner ids at or below the UNKNOWN banner id count as no detection, so only a higher
            // id is sent to the sdk.
            int detected = receipt.detectedBannerId();
            int lastBanner = Retailer.UNKNOWN.bannerId();
            if (detected > lastBanner) {
                sdk.bannerIds(detected);
            }
            final String blinkReceiptId = receipt.blinkReceiptId();
            // Read once; the same list drives inverted-text correction, scan storage and frame
            // upload later in the run.
            final List<File> remoteCaptures = internalRemoteCapturedFiles(blinkReceiptId);

            // Normalised once and reused for the correction requests, the product-intelligence
            // country check and product recognition.
            final String countryCode = Country.iso(scanOptions.countryCode());

            // The raw-text lookup is awaited (up to five seconds) before the first merchant
            // decision is made.
            callRawTextMerchantLookup(receipt);

            // This first decision is made before OCR output is merged. Its banner is the one later
            // compared with the product detector's banner.
            MatchTypeWinner priorWinningMerchant = determineWinningMerchant(receipt);
            // Falls back to the UNKNOWN id when there is no winner, which makes the block below a
            // no-op.
            int bannerId = priorWinningMerchant != null ? priorWinningMerchant.getBannerId() : lastBanner;

            // A winner's banner above UNKNOWN replaces the detected banner. For example, with
            // detected 12 and a winner on banner 30 (both above UNKNOWN), detected becomes 30 and
            // 30 is sent to the sdk. Without such a winner, detected keeps its earlier value.
            if (bannerId > lastBanner) {
                if (bannerId != detected) {
                    detected = bannerId;
                }
                sdk.bannerIds(bannerId);
            }

            OcrResult ocrResult;
            // With on-device OCR, the scanning session is ended and its result taken from the sdk.
            // Otherwise an empty OcrResult is used, so the null check below can only fire on the
            // on-device path.
            boolean onDeviceOcr = BlinkReceiptSdk.onDeviceOcr();
            if (onDeviceOcr) {
                ocrResult = sdk.scanningSessionEnded();
            } else {
                ocrResult = new OcrResult();
            }
            if (ocrResult == null) {
                Timberland.d("Ocr Results Runner: Ocr Results Null");
                callback.onRecognizerException(new Exception("Recognizer unable to parse server prices!"));
                return;
            }
            // The on-device and other paths use different transformer constructors; the non-device
            // path passes false.
            if (onDeviceOcr) {
                new OcrResultsTransformer(receipt).transform(ocrResult);
            } else {
                new OcrResultsTransformer(receipt, false).transform(ocrResult);
            }

            // A non-empty CSV merchant string from OCR triggers a keyword lookup before the second
            // merchant decision.
            String fits = ocrResult.merchantCsv;
            if (!StringUtils.isNullOrEmpty(fits)) {
                lookupMerchantViaCsv(fits);
            }

            // Second decision, made after the OCR merge and the CSV lookup. If there is still no
            // winner, the long-tail lookup is awaited and a third decision is made.
            // winningMerchant can still be null after that, and later code allows for it.
            MatchTypeWinner winningMerchant = determineWinningMerchant(receipt);
            if (winningMerchant == null) {
                callLongTailMerchantLookup(receipt);
                // retry with whatever the long tail lookup found
                winningMerchant = determineWinningMerchant(receipt);
            }

            final ProductDetector productDetector = Recognizer.getInstance(context).detector();

            List<OcrProduct> ocrProducts;

            StringType merchantName = receipt.merchantName();

            // Collects every task that must settle before results are built: address lookups,
            // duplicate search and promotion qualification.
            List<Task<?>> backgroundTasks = CollectionUtils.newArrayList(new Task<?>[0]);

            // Duplicate search runs only on the final pass, and only when the scan options ask for
            // it.
            final boolean detectDuplicates = scanOptions.detectDuplicates() && finishing();
            final boolean validatePromotions = scanOptions.validatePromotions();

            Task<Promotions> promotionTask = null;

            // Resolved before the background work so the same Media goes to both the preliminary
            // and the final callback.
            final Media media = media(blinkReceiptId, scanOptions.externalStorage());

            FloatType total;

            DuplicateSearchResponse duplicateSearchResponse;

            // State and zip are read here, before the address lookups are queued. These local
            // values, not any later receipt values, feed promotion qualification and the results
            // builder.
            StringType storeState = receipt.storeState();
            StringType storeZip = receipt.storeZip();
            FloatType subtotal;
            try {
                // The receipt-based address lookups are skipped only when the winner's address
                // comes from a source accepted by hasAddressFromReliableSources.
                if (winningMerchant == null || !hasAddressFromReliableSources(winningMerchant)) {
                    //Attempt to resolve the address from the receipt's store # or an address we parsed from the captured receipt.
                    List<Task<MerchantDetection>> detections = attemptToResolveAddressFromReceipt(receipt);
                    backgroundTasks.addAll(detections);
                }
                //If we have remote captures, check them for inverted text or a basket scan.
                if (!CollectionUtils.isNullOrEmpty(remoteCaptures)) {

                    Timberland.d("Ocr Results Runner: Send Captured Files");

                    InvertedTextRepository invertedTextRepository = new InvertedTextRepository(context, sdk);

                    DateTime purchaseDateTime = receipt.purchaseDateTime();
                    FloatType totalField = receipt.total();
                    FloatType subtotalField = receipt.subTotal();

                    // Inverted-text correction is limited to these two retailer banners.
                    boolean costco = detected == Retailer.COSTCO.bannerId();
                    boolean makro = detected == Retailer.MAKRO.bannerId();
                    boolean needsInverted = costco || makro;

                    boolean checkForInvertedText = invertedTextRepository.checkIfNeedsInverted(purchaseDateTime, totalField, subtotalField);
                    boolean matchSubTotal = receipt.doesSubtotalMatch();
                    boolean checkForBasketScan = invertedTextRepository.checkIfBasketScan(detected, matchSubTotal);

                    // Correction runs when a basket scan is indicated, or when inverted text is
                    // suspected and the banner is one of the two above.
                    if (checkForBasketScan || (checkForInvertedText && needsInverted)) {

                        boolean offline = BlinkReceiptSdk.networkOffline();

                        try {

                            Executor executor = ExecutorSupplier.getInstance().io();
                            InvertedText corrections = null;
                            // Online, the captures go to the checkLinuxForMissingDateTotal
                            // request; offline, the OCR check is used together with the
                            // OCR-corrections setting. Either wait is capped at five seconds, and
                            // a timeout lands in the catch below with the receipt left as it was.
                            if (!offline) {
                                corrections = new InvertedTextLinuxTransformer().transform(Tasks.await(invertedTextRepository.checkLinuxForMissingDateTotal(executor, remoteCaptures, countryCode, blinkReceiptId, detected), 5, TimeUnit.SECONDS));
                            } else {
                                corrections = new InvertedTextOcrTransformer()
                                        .transform(Tasks.await(invertedTextRepository.checkOcrForMissingDateTotal(executor, remoteCaptures, countryCode, blinkReceiptId, detected, Retailer.COSTCO.id(), BlinkReceiptSdk.ocrCorrections()), 5, TimeUnit.SECONDS));
                            }

                            // A null correction result leaves the receipt unchanged.
                            if (corrections != null) {
                                if (checkForInvertedText && needsInverted) {
                                    // In the inverted-text case the date and time are always
                                    // replaced from the corrections. The total is replaced only
                                    // when nonZero does not hold for the existing total.
                                    receipt.purchaseDateTime(new StringTypeDateTimeTransformer().transform(corrections.dateTime()));
                                    if (!MoneyUtils.nonZero(totalField)) {
                                        receipt.total(corrections.total());
                                    }
                                }
                                // Products and discounts are replaced wholesale, but only when the
                                // corrections supply a non-empty list; an empty list keeps the OCR
                                // values.
                                if (checkForBasketScan) {
                                    List<OcrProduct> products = corrections.products();
                                    if (!CollectionUtils.isNullOrEmpty(products)) {
                                        receipt.clearOcrProducts();
                                        receipt.addOcrProducts(products);
                                    }

                                    List<OcrDiscount> discounts = corrections.coupons();
                                    if (!CollectionUtils.isNullOrEmpty(discounts)) {
                                        receipt.clearDiscounts();
                                        receipt.discounts(discounts);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Timberland.e(e);
                        }

                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
            }

            //Proceed to process results
            total = receipt.total();
            subtotal = receipt.subTotal();
            DateTime dateTimeStamp = receipt.purchaseDateTime();
            StringType date = null;
            StringType time = null;
            if (dateTimeStamp != null) {
                date = dateTimeStamp.date();
                time = dateTimeStamp.time();
            }

            boolean hasProductStringHints = false;
            // Starts empty, so when the receipt has no products, no product lookup is attempted.
            ocrProducts = new ArrayList<>();
            if (receipt.hasProducts()) {
                // On the final pass the product list depends on whether the detector's banner
                // matches the winning banner.
                if (finishing()) {
                    if (bannerId != productDetector.bannerId()) { //The detector's banner differs from the winning one, so look up every product
                        ocrProducts = receipt.ocrProducts();
                        hasProductStringHints = true;
                    } else {
                        // With matching banners, only products whose lookup status is still
                        // UNKNOWN are sent. This branch requests a lookup only when that list is
                        // non-empty, a product-intelligence key is set and the country code is the
                        // United States.
                        ocrProducts = productDetector.filterOcrProductsByStatus(receipt.ocrProducts(), LookupStatus.UNKNOWN);
                        if (!CollectionUtils.isNullOrEmpty(ocrProducts) && !StringUtils.isNullOrEmpty(BlinkReceiptSdk.productIntelligenceKey()) && Country.UNITED_STATES.countryCode().equalsIgnoreCase(countryCode)) {
                            hasProductStringHints = true;
                        }
                    }
                }
                if (ocrResult.detectedQSR() && !productDetector.previouslyDetectedQSRMerchant()) { //Newly detected QSR, so look up every product
                    ocrProducts = receipt.ocrProducts();
                    hasProductStringHints = true;
                }
                // On the on-device path, the detector's found products are compared with this
                // pass's product hints by position. A null hint array counts as empty.
                if (onDeviceOcr) {
                    List<ProductSummary> foundProducts = productDetector.foundProducts();
                    OcrProduct[] localProductHints = ocrResult.products;
                    if (localProductHints == null) {
                        localProductHints = new OcrProduct[0];
                    }
                    // a size mismatch or any matching pair triggers a lookup
                    if (foundProducts.size() != localProductHints.length) {
                        hasProductStringHints = true;
                    } else if (!CollectionUtils.isNullOrEmpty(foundProducts)) {
                        OcrSubproductMatcher matcher = new OcrSubproductMatcher();
                        // Hints and found products have the same size here. For example, 2 found
                        // products and 2 hints request a lookup only if the pair at some index
                        // matches; 3 against 2 already requested one by size. When both lists are
                        // empty, this block requests nothing.
                        for (int i = 0; i < localProductHints.length; i++) {
                            ProductSummary found = foundProducts.get(i);
                            OcrProduct foundOcr = null;
                            if (found != null) {
                                foundOcr = found.ocrProduct();
                            }
                            OcrProduct scanned = localProductHints[i];
                            if (foundOcr != null && scanned != null && matcher.productsMatch(foundOcr, scanned)) {
                                hasProductStringHints = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The lookup covers whichever product list was chosen above, using the current
            // detected banner and the store phone.
            if (hasProductStringHints) {
                try {
                    StringType storePhone = receipt.storePhone();
                    String tel = TypeValueUtils.value(storePhone);
                    boolean providedQsr = ocrResult.detectedQSR();
                    List<Task<ProductSummaryDigest>> foundProductsDigest = productDetector.recognize(ocrProducts, detected, tel, countryCode, providedQsr, true);
                    if (foundProductsDigest != null) {
                        // All product digests together get up to fifteen seconds. Tasks that have
                        // not finished by then do not block the run.
                        Tasks.await(Tasks.whenAllComplete(foundProductsDigest), 15L, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    Timberland.e(e);

                    // When recognition throws or times out, whatever lookup responses were
                    // collected are still sent to logging. The final pass sends them again at the
                    // end.
                    try {
                        List<ProductIntelLookupResults> productIntelResults = productDetector.lookupResponses();
                        if (!CollectionUtils.isNullOrEmpty(productIntelResults)) {
                            new LoggingRepository().intelligence(ExecutorSupplier.getInstance().io(),
                                    blinkReceiptId, productIntelResults)
                                    .addOnCompleteListener(new LoggingCompleteListener());
                        }
                    } catch (Throwable t) {
                        Timberland.e(t);
                    }
                }
            }

            // Mapped after corrections and lookups, so it reflects the receipt's final products.
            // The same list feeds duplicate search, promotions, coupons and the results.
            List<com.microblink.core.Product> ocr = new ProductsMapper(context, scanOptions).transform(receipt.ocrProducts());

            Task<DuplicateSearchResponse> duplicateTask = null;
            if (detectDuplicates) {
                try {
                    // Without a winning merchant, the duplicate search is sent a confidence of 0.
                    float confidence = 0.f;
                    if (winningMerchant != null) {
                        confidence = winningMerchant.getConfidence();
                    }
                    // The task is queued but not awaited here; its result is read through
                    // duplicate() after the shared wait.
                    duplicateTask = new DuplicatesRepository().duplicate(ExecutorSupplier.getInstance().io(), receipt, ocr, confidence, ocrResult.fraudInfo, new MerchantDetectionResultsMapper(Recognizer.getInstance(context).merchantStore(), detected).transform(receipt));
                    backgroundTasks.add(duplicateTask);
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }

            if (validatePromotions) {
                try {
                    PromotionRepository promotionRepository = new PromotionRepository();

                    List<com.microblink.core.Activation> activations = ActivationManager.getInstance(context).activations();

                    // The success listener only logs the debug text. The promotion response itself
                    // is read with getResult after the shared wait.
                    promotionTask = promotionRepository.qualified(ExecutorSupplier.getInstance().io(), blinkReceiptId, dateTimeStamp, merchantName, detected, storeState, storeZip,
                                    total, subtotal, ocr, scanOptions.promotionSlugs(), activations, preliminary)
                            .addOnSuccessListener(promotionsResponse -> {
                                if (promotionsResponse != null) {
                                    try {
                                        promotionRepository.debug(ExecutorSupplier.getInstance().io(), promotionsResponse).addOnSuccessListener(message -> {
                                                    if (message != null) {
                                                        try {
                                                            Timberland.d(message);
                                                        } catch (Exception e) {
                                                            Timberland.e(e);
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(Timberland::e);
                                    } catch (Exception e) {
                                        Timberland.e(e);
                                    }
                                }
                            });
                    backgroundTasks.add(promotionTask);
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }

            // One wait of up to ten seconds covers every queued task. Anything still running
            // afterwards is treated as missing: duplicate() falls back to an empty response, and
            // getResult on an unfinished promotion task throws and is logged, leaving response
            // null.
            if (!CollectionUtils.isNullOrEmpty(backgroundTasks)) {
                try {
                    Tasks.await(Tasks.whenAllComplete(backgroundTasks), 10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }

            duplicateSearchResponse = duplicate(duplicateTask);

            Promotions response = null;
            if (promotionTask != null) {
                try {
                    response = promotionTask.getResult();
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
            List<Promotion> qualifiedPromotions = null;
            List<String> duplicateBlinkReceiptIds;
            List unQualifiedPromotions = null;
            List qualifiedSurveys = null;
            int productsPendingLookup;
            float ocrConfidence = 0.f;
            // Taken from the response, which is never null; it is empty when duplicate search was
            // skipped or failed.
            duplicateBlinkReceiptIds = duplicateSearchResponse.duplicateBlinkReceiptIds();
            // Promotion, unqualified and survey lists stay null when there is no promotion
            // response.
            if (response != null) {
                qualifiedPromotions = new QualifyPromotionMapper().transform(response.qualified());
            }
            if (response != null) {
                unQualifiedPromotions = new UnQualifyPromotionsMapper().transform(response.unqualified());
            }
            if (response != null) {
                qualifiedSurveys = new SurveyResponseMapper().map(response.surveys());
            }

            // The number of product lookups still outstanding is passed into the results and the
            // summary.
            productsPendingLookup = productDetector != null ? productDetector.pendingRequests() : 0;
            // Off-device, confidence comes straight from the receipt. On-device, it is the average
            // per character: a confidence total of 180 over 200 characters gives 0.9. Zero
            // characters leave it at 0, and a NaN is replaced by 0 when the results are built.
            if (!onDeviceOcr) {
                ocrConfidence = receipt.ocrConfidence();
            } else {
                int characters = receipt.charactersTotal();
                try {
                    float sum = receipt.confidenceTotal();
                    if (characters != 0) {
                        ocrConfidence = sum / characters;
                    }
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
            boolean hasLoyalty;
            // Only the on-device final pass asks the sdk about loyalty for the detected banner;
            // every other case uses the receipt's own flag.
            if (onDeviceOcr) {
                if (finishing()) {
                    hasLoyalty = sdk.loyaltyForBannerId(detected);
                } else {
                    hasLoyalty = receipt.loyaltyProgram();
                }
            } else {
                hasLoyalty = receipt.loyaltyProgram();
            }
            // Read once and reused for both the results and the summary.
            boolean fraudulent = duplicateSearchResponse.fraudulent();
            // The retailer comes from the final detected banner. merchantMatchGuess is set only
            // when the merchant name is missing or empty. subtotalMatches is true only for a
            // case-insensitive "YES". The receipt date-time combines the separate date and time
            // strings.
            ScanResults.Builder builder = ScanResults.newBuilder()
                    .retailerId(Retailer.fromBannerId(detected))
                    .loyaltyForBanner(hasLoyalty)
                    .products(ocr)
                    .instacartShopper(receipt.instacartShopper())
                    .ocrConfidence(Float.isNaN(ocrConfidence) ? 0.0f : ocrConfidence)
                    .receiptDateTime(DateUtils.datePlusTime(TypeValueUtils.value(date), TypeValueUtils.value(time)))
                    .coupons(new CouponMapper(ocr).transform(receipt.discounts()))
                    .total(total)
                    .tip(receipt.tip())
                    .longTransactionId(receipt.longTransactionId())
                    .subTotal(receipt.subTotal())
                    .taxes(receipt.taxes())
                    .purchaseType(receipt.purchaseType())
                    .combinedRawText(receipt.combinedRaw())
                    .productsPendingLookup(productsPendingLookup)
                    .receiptDate(date)
                    .receiptTime(time)
                    .last4Digits(receipt.last4Digits())
                    .subtotalMatches("YES".equalsIgnoreCase(TypeValueUtils.value(receipt.subtotalMatches())))
                    .storeNumber(receipt.storeNumber())
                    .merchantName(merchantName)
                    .merchantMatchGuess(merchantName == null || !merchantName.has() ? receipt.merchantMatchGuess() : null)
                    .storeAddress(receipt.storeAddress())
                    .storeCity(receipt.storeCity())
                    .storeState(storeState)
                    .storeZip(storeZip)
                    .storeCountry(receipt.storeCountry())
                    .storePhone(receipt.storePhone())
                    .channel(receipt.channel())
                    .cashierId(receipt.cashierId())
                    .transactionId(receipt.transactionId())
                    .registerId(receipt.registerId())
                    .paymentMethods(receipt.paymentMethods())
                    .blinkReceiptId(blinkReceiptId)
                    .taxId(receipt.taxId())
                    .mallName(receipt.mallName())
                    .merchantSource(receipt.merchantSource())
                    .qualifiedPromotions(qualifiedPromotions)
                    .unQualifiedPromotions(unQualifiedPromotions)
                    .foundTopEdge(receipt.foundTopEdge())
                    .foundBottomEdge(receipt.foundBottomEdge())
                    .duplicateBlinkReceiptIds(duplicateBlinkReceiptIds)
                    .duplicate(duplicateSearchResponse.duplicate())
                    .fraudulent(fraudulent)
                    .paymentTerminalId(receipt.paymentTerminalId())
                    .paymentTransactionId(receipt.paymentTransactionId())
                    .qualifiedSurveys(qualifiedSurveys);

            ScanResults results = builder.build();

            //Not the final pass: report preliminary results only
            if (!finishing()) {
                Timberland.d("Ocr Results Runner: Preliminary Results");
                callback.onRecognizerResultsChanged(new PreliminaryResult(results, media));
                return;
            }

            try {
                // The scan is stored only when a positive retention period in days is configured.
                // The store call is not awaited, and its success is only logged.
                Integer daysToStoreScan = BlinkReceiptSdk.daysToStoreScan(BlinkReceiptCoreSdk.applicationContext());
                if (daysToStoreScan != null && daysToStoreScan > 0) {
                    new ScanRepository(context).store(results, remoteCaptures).addOnSuccessListener(file -> {
                        if (file != null) {
                            try {
                                Timberland.d("Scan stored " + file);
                            } catch (Exception e) {
                                Timberland.e(e);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Timberland.e(e);
            }

            try {
                // Stats are stopped before the summary model captures them. pvpCallSucceeded is
                // null when promotions were not validated, and otherwise reports whether a
                // promotion response arrived.
                if (summaryStats != null) {
                    summaryStats.stop();
                }
                SummaryRepository summaryRepository = new SummaryRepository();
                summaryRepository.summary(new SummaryModel(context, scanOptions, results)
                                .bannerId(detected)
                                .fraudulent(fraudulent)
                                .pvpCallSucceeded(validatePromotions ? response != null : null)
                                .productsPendingLookup(productsPendingLookup)
                                .merchantDetectionResults(new MerchantSummaryMapper().transform(new MerchantDetectionResultsMapper(Recognizer.getInstance(context).merchantStore(), detected).transform(receipt)))
                                .ocrProducts(receipt.ocrProducts())
                                .merchant(winningMerchant)
                                .duplicates(duplicateBlinkReceiptIds)
                                .qualifiedPromotions(qualifiedPromotions)
                                .stats(summaryStats)
                        , s -> Timberland.d("Summary: " + blinkReceiptId));
            } catch (Exception e) {
                Timberland.e(e);
            }

            try {
                // Frame uploads are not awaited. When they complete, each non-null status message
                // is logged, and the completion callbacks catch their own exceptions.
                List<Task<FrameUploadStatus>> remoteCapturedFilesUploadTask = new FrameUploadRepository(context).upload(remoteCaptures);
                if (!CollectionUtils.isNullOrEmpty(remoteCapturedFilesUploadTask)) {
                    Tasks.whenAllComplete(remoteCapturedFilesUploadTask).addOnSuccessListener(tasks -> {
                        try {
                            if (!CollectionUtils.isNullOrEmpty(tasks)) {
                                for (Task<?> task : tasks) {
                                    FrameUploadStatus result = (FrameUploadStatus) task.getResult();
                                    if (result != null) {
                                        Timberland.d(result.message());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Timberland.e(e);
                        }
                    }).addOnFailureListener(e -> {
                        try {
                            Timberland.e(e);
                        } catch (Exception ignored) {
                        }
                    });
                }
            } catch (Exception e) {
                Timberland.e(e);
            }

            try {
                // Sends the product lookup responses collected during this run to logging without
                // waiting for the outcome.
                List<ProductIntelLookupResults> productIntelResults = productDetector.lookupResponses();
                if (!CollectionUtils.isNullOrEmpty(productIntelResults)) {
                    new LoggingRepository().intelligence(ExecutorSupplier.getInstance().io(),
                            blinkReceiptId, productIntelResults)
                            .addOnCompleteListener(new LoggingCompleteListener());
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
            Timberland.d("Ocr Results Runner: Scan Finished");
            // Reached only on the final pass; it receives the same results that were stored and
            // summarised.
            callback.onRecognizerDone(results, media);
        } catch (
                Exception e) {
            Timberland.e(e);
            try {
                if (summaryStats != null) {
                    summaryStats.stop();
                }
            } catch (Exception ex) {
                Timberland.e(ex);
            }
            Timberland.d("Ocr Results Runner: Recognizer Exception thrown");
            callback.onRecognizerException(new Exception(e));
        }
    }

    /**
     * True only when status equals 7; it decides duplicate search, the product list, loyalty and
     * whether results are final.
     */
    private boolean finishing() {
        return status == 7;
    }
}
