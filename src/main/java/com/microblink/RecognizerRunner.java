/*
 * Runs one recognition pass over a single camera or picture frame and reports everything through a
 * RecognizeDataCallback rather than by returning values. run() first bails out with a
 * RecognizerException if the thread was interrupted or the shared Recognizer has no receipt. It
 * then prepares the bitmap (edge detection, scaling, first-frame logo lookup), performs OCR and
 * feeds the result into search-target matching, the shared Receipt, merchant lookups and product
 * detection. The Receipt comes from the Recognizer singleton and collects results across frames,
 * and optional FrameResults are built from it. Every path that gets through OCR ends by reporting
 * the original bitmapResult and process state 2.
 */
package com.microblink;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.DateTime;
import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.Retailer;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.CouponMapper;
import com.microblink.internal.EdgeDetectionProcessor;
import com.microblink.internal.EdgeDetectionRepository;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrPhoneMapper;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.Sdk;
import com.microblink.internal.TargetMatchesMapper;
import com.microblink.internal.Validate;
import com.microblink.internal.country.Country;
import com.microblink.internal.merchant.DetectedMerchantHandler;
import com.microblink.internal.merchant.TaxMatch;
import com.microblink.internal.merchant.compat.MerchantManager;
import com.microblink.internal.merchant.compat.MerchantManagerCompat;
import com.microblink.internal.merchant.dto.Merchant.MatchTypeWinner;
import com.microblink.internal.phone.PhoneMatch;
import com.microblink.internal.phone.PhoneMatchMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Each instance covers exactly one frame; the shared recognizer state is fetched from
 * Recognizer.getInstance(context) at each step instead of being cached in fields.
 */
final class RecognizerRunner implements Runnable {

    private final Context context;
    @NonNull
    private final EdgeDetectionRepository edgesRepository;

    @NonNull
    private final RecognizeDataCallback callback;
    @NonNull
    private final OcrPhoneMapper ocrPhoneMapper;
    @NonNull
    private final ScanOptions scanOptions;
    @NonNull
    private final BitmapResult bitmapResult;
    @NonNull
    private final OcrRecognizer recognizer;
    /**
     * Nullable ISO code derived from the scan options' country code; it is passed to OCR and
     * product detection and compared against Australia's code for tax-id lookups.
     */
    @Nullable
    private final String iso;
    /**
     * Index of this frame within the scan session; 0 triggers the one-time logo lookup and the
     * value is also sent to OCR as the frame index.
     */
    private final int frameCount;

    public RecognizerRunner(@NonNull Sdk sdk,
                            @NonNull Context context,
                            @NonNull RecognizerOptions options,
                            @NonNull ScanOptions scanOptions,
                            int frameCount,
                            @NonNull BitmapResult bitmapResult,
                            @NonNull RecognizeDataCallback callback) {
        // Fails fast in the constructor, before any field is assigned, so a runner can never be
        // built while the SDK is uninitialized.
        Validate.throwIfSdkNotInitialized();
        // Keeps only the application context so a queued runner does not hold on to an
        // activity-scoped context.
        this.context = context.getApplicationContext();
        this.callback = Objects.requireNonNull(callback);
        this.bitmapResult = Objects.requireNonNull(bitmapResult);
        this.scanOptions = Objects.requireNonNull(scanOptions);
        this.frameCount = frameCount;
        this.recognizer = options.recognizer();
        this.iso = Country.iso(scanOptions.countryCode());
        this.ocrPhoneMapper = new OcrPhoneMapper();
        this.edgesRepository = new EdgeDetectionRepository(sdk);
    }

    @Override
    public void run() {
        // Thread.interrupted() also clears the thread's interrupt flag, so the interruption is
        // consumed here and surfaces only as the callback exception.
        if (Thread.interrupted()) {
            final RecognizerException fail = new RecognizerNotInitializedException("Continuous Deep Ocr Runner recognizer thread has been interrupted!");
            callback.onRecognizerException(fail);
            return;
        }

        // A second guard follows at the receipt lookup, because even an initialized recognizer can
        // return a null receipt.
        if (!Recognizer.getInstance(context).initialized()) {
            final RecognizerException fail = new RecognizerNotInitializedException("Recognizer not initialized!");
            callback.onRecognizerException(fail);
            return;
        }

        try {

            // All processing below works on this local bitmap, which edge detection and scaling
            // may replace; bitmapResult itself is what gets reported at the very end.
            Bitmap bitmap = BitmapUtils.copy(bitmapResult.bitmap(), true);

            final Receipt receipt = Recognizer.getInstance(context).receipt();

            if (receipt == null) {
                final RecognizerException fail = new RecognizerNotInitializedException("Recognizer not initialized!");
                callback.onRecognizerException(fail);
                return;
            }

            // save screen status
            if (bitmapResult instanceof TakePictureResult && !receipt.foundScreen()) {
                // Only written while no screen has been recorded yet, so a screen found in any
                // earlier frame stays recorded on the shared receipt.
                receipt.foundScreen(((TakePictureResult) bitmapResult).screen());
            }

            // Edge detection runs only when the incoming frame carries no edge result of its own
            // and the scan options ask for it.
            if (bitmapResult.edgeDetection() == null
                    && scanOptions.detectEdges()) {
                EdgesResult edgesResult = edgesRepository.findEdges(bitmap);
                if (edgesResult != null) {
                    EdgeDetection detection = edgesResult.detection();
                    // save edges statuses
                    if (!receipt.foundTopEdge()) {
                        // Like the screen flag, each edge flag is written only while it is still
                        // false, so once any frame found an edge it stays found.
                        receipt.foundTopEdge(detection.foundTopEdge);
                    }
                    if (!receipt.foundBottomEdge()) {
                        receipt.foundBottomEdge(detection.foundBottomEdge);
                    }

                    // report the edge detection through the processor
                    EdgeDetectionProcessor edgeDetection = Recognizer.getInstance(context).edgeDetection();
                    if (edgeDetection != null) {
                        // The processor's frame counter is bumped before processing; the width and
                        // height passed are those of the bitmap before it is replaced by the edge
                        // result's bitmap below.
                        edgeDetection.incrementFrameCount();
                        callback.onRecognizerResult(edgeDetection.process(detection, bitmap.getWidth(), bitmap.getHeight()));
                    }

                    // From here on the bitmap returned by edge detection is used for OCR, and it
                    // may be null, which the next check catches.
                    bitmap = edgesResult.bitmap();
                }
            }

            if (bitmap == null) {
                callback.onRecognizerException(new RecognizerException("Unable to process frame because bitmap is null!"));
                return;
            }

            // Scaling happens after edge detection and before the logo lookup and OCR, so both of
            // those see the scaled bitmap.
            if (BlinkReceiptSdk.onDeviceOcr()) {
                // scale bitmap for on-device OCR
                bitmap = BitmapUtils.createScaledBitmap(bitmap);
            }

            // if frameCount is 0, that means this is the first frame
            if (frameCount == 0 && scanOptions.detectLogo()) {
                final MerchantManagerCompat logoDetectionProcessor = Recognizer.getInstance(context).merchantManager();
                if (logoDetectionProcessor != null) {
                    // Logo lookup runs at most once per scan, on frame index 0, and only when logo
                    // detection is enabled and a merchant manager exists.
                    logoDetectionProcessor.findMerchantByLogo(bitmap);
                }
            }

            StatsResults statsResults = StatsResults.create();
            // The timer brackets only recognizer.perform, so the stats attached to the result
            // measure OCR time alone.
            statsResults.start();

            // State 4 is reported just before OCR starts and state 5 right after it finishes.
            callback.onProcessStateChanged(4);

            int detectedBannerId = receipt.detectedBannerId();

            // A banner id of 0 or less counts as not detected, so for example a receipt banner of
            // 0 falls back to the unknown retailer's banner id, while 12 is passed as is.
            RecognizerDataItem recognizerDataItem = new RecognizerDataItem(receipt.blinkReceiptId(), bitmap)
                    .frameIndex(frameCount)
                    .retailerId(Retailer.UNKNOWN.id())
                    .countryCode(iso)
                    .ocrCorrections(BlinkReceiptSdk.ocrCorrections())
                    .bannerId(detectedBannerId > 0 ? detectedBannerId : Retailer.UNKNOWN.bannerId())
                    .csv(LegacyMerchantManager.getInstance().merchants());

            // This is the only OCR call for the frame; everything after it depends on its result.
            OcrResult result = recognizer.perform(recognizerDataItem);

            statsResults.end();
            callback.onProcessStateChanged(5);

            // With no OCR result the frame still ends the same way as a successful one: the bitmap
            // result and state 2 are reported, and all later steps are skipped.
            if (result == null) {
                //send the bitmap result
                callback.onRecognizerResult(bitmapResult);
                callback.onProcessStateChanged(2);
                return;
            }

            // Raw OCR text is forwarded only when it is neither null nor empty.
            if (!StringUtils.isNullOrEmpty(result.rawResults)) {
                callback.onRecognizerResult(new OcrRawResult(result.rawResults));
            }

            if (bitmapResult instanceof TakePictureResult && result.hasProducts()) {
                // Only picture results with products get a reduced blur score, truncated to int;
                // for example a blur score of 85 becomes (int) 76.5 = 76.
                int blurScore = (int) (bitmapResult.blurScore() * 0.9);
                callback.onBlurScoreChange(blurScore);
            }

            // Attached after the timer stopped so the stats carry the final duration.
            result.stats = statsResults;

            // Search-target matching runs only when targets were configured, and its result is
            // sent only when at least one product matched.
            if (!CollectionUtils.isNullOrEmpty(scanOptions.searchTargets())) {
                TargetMatchesMapper targetMatchesMapper = new TargetMatchesMapper(scanOptions);
                List<Product> searchTargets = targetMatchesMapper.transform(result);
                if (!CollectionUtils.isNullOrEmpty(searchTargets)) {
                    callback.onRecognizerResult(SearchTargetResult.create(searchTargets));
                }
            }

            // Runs before the merchant lookups and frame results, which read their data from the
            // shared receipt.
            OcrResultsTransformer ocrResultsTransformer = new OcrResultsTransformer(receipt);
            ocrResultsTransformer.transform(result);

            final MerchantManager merchantManager = Recognizer.getInstance(context).merchantManager();
            if (merchantManager != null) {

                // we should not do any requests unless internet permissions are available
                if (Validate.hasInternetPermissions(context)) {
                    // find merchant by phone number
                    if (result.phones != null) {
                        // A phone lookup happens only when the OCR result has phones and the
                        // mapper yields a match; a null match skips it.
                        PhoneMatchMapper phoneMatchMapper = new PhoneMatchMapper();
                        PhoneMatch phoneMatch = phoneMatchMapper.transform(result.phones);
                        if (phoneMatch != null) {
                            merchantManager.findMerchantByPhone(phoneMatch, result.city, result.state, receipt.rawResults());
                        }
                    }

                    // find merchant by tax id
                    final TaxMatch taxId = !StringUtils.isNullOrEmpty(result.taxId) ? new TaxMatch(result.taxId) : null;
                    // Tax-id lookup only applies to Australian receipts; the comparison ignores
                    // case, and a null iso never matches.
                    if (taxId != null && Country.AUSTRALIA.isoCode().equalsIgnoreCase(iso)) {
                        merchantManager.findMerchantByTaxId(taxId, receipt.rawResults());
                    }
                }

                String matchName = result.merchantMatchName;
                if (!StringUtils.isNullOrEmpty(matchName)) {
                    // The CSV name lookup sits outside the internet-permission check, so it runs
                    // whenever a match name is present, even without network permission.
                    merchantManager.findMerchantByCSVLookup(matchName);
                }
            }

            if (result.hasProducts()) {
                final ProductDetector detector = Recognizer.getInstance(context).detector();
                if (detector != null) {
                    StringType phone = null;
                    if (result.phones != null) {
                        phone = ocrPhoneMapper.transform(result.phones);
                    }

                    // Product detection failures, including the requireNonNull throw if products
                    // were null, are caught and logged so they never abort the rest of the frame.
                    try {
                        detector.recognize(
                                Arrays.asList(Objects.requireNonNull(result.products)),
                                receipt.detectedBannerId(),
                                TypeValueUtils.value(phone),
                                iso,
                                result.detectedQSR(),
                                true
                        );
                    } catch (Throwable t) {
                        Timberland.e(t);
                    }
                }
            }

            // send frame result only if it's desired
            if (BlinkReceiptSdk.frameResults()) {
                // Everything in this block reads from the receipt accumulated so far, not just
                // from this frame's OCR result.
                try {
                    FloatType total = receipt.total();
                    DateTime purchaseDateTime = receipt.purchaseDateTime();
                    StringType date = null;
                    StringType time = null;
                    if (purchaseDateTime != null) {
                        date = purchaseDateTime.date();
                        time = purchaseDateTime.time();
                    }
                    ProductsMapper productsMapper = new ProductsMapper(context, scanOptions);
                    // Without products an empty list is mapped, so frame results always carry a
                    // product list rather than null.
                    List<OcrProduct> ocrProductList = result.hasProducts() ? Arrays.asList(Objects.requireNonNull(result.products)) : CollectionUtils.newArrayList(new OcrProduct[0]);
                    List<Product> products = productsMapper.transform(ocrProductList);
                    DetectedMerchantHandler handler = new DetectedMerchantHandler();
                    // The winner is chosen from the receipt together with every merchant in the
                    // recognizer's merchant store; a null winner leaves the receipt's merchant
                    // untouched.
                    MatchTypeWinner winner = handler.determineWinningMerchant(
                            receipt,
                            Recognizer.getInstance(context).merchantStore().asList()
                    );
                    if (winner != null) {
                        // Runs before merchantName is read below, so the name reflects the receipt
                        // after the winning merchant was applied.
                        MerchantTransformer merchantTransformer = new MerchantTransformer(receipt);
                        merchantTransformer.transform(winner);
                    }
                    // A missing or empty merchant name makes the builder fall back to the
                    // receipt's merchant match guess; otherwise the guess is sent as null.
                    StringType merchantName = receipt.merchantName();

                    List<OcrDiscount> discounts = receipt.discounts();

                    //send frame results back to library API
                    final FrameResults results = FrameResults
                            .newBuilder()
                            .products(products)
                            .instacartShopper(receipt.instacartShopper())
                            .receiptDateTime(DateUtils.datePlusTime(TypeValueUtils.value(date), TypeValueUtils.value(time)))
                            .coupons(discounts != null ? new CouponMapper(products).transform(discounts) : null)
                            .total(total)
                            .tip(receipt.tip())
                            .longTransactionId(receipt.longTransactionId())
                            .subTotal(receipt.subTotal())
                            .taxes(receipt.taxes())
                            .receiptDate(date)
                            .receiptTime(time)
                            .last4Digits(receipt.last4Digits())
                            .subtotalMatches("YES".equalsIgnoreCase(TypeValueUtils.value(receipt.subtotalMatches())))
                            .storeNumber(receipt.storeNumber())
                            .merchantName(merchantName)
                            .merchantMatchGuess(merchantName == null || !merchantName.has() ? receipt.merchantMatchGuess() : null)
                            .storeAddress(receipt.storeAddress())
                            .storeCity(receipt.storeCity())
                            .storeState(receipt.storeState())
                            .storeZip(receipt.storeZip())
                            .storeCountry(receipt.storeCountry())
                            .storePhone(receipt.storePhone())
                            .channel(receipt.channel())
                            .cashierId(receipt.cashierId())
                            .transactionId(receipt.transactionId())
                            .registerId(receipt.registerId())
                            .paymentMethods(receipt.paymentMethods())
                            .blinkReceiptId(receipt.blinkReceiptId())
                            .taxId(receipt.taxId())
                            .mallName(receipt.mallName())
                            .purchaseType(TypeValueUtils.value(receipt.purchaseType()))
                            .merchantSource(receipt.merchantSource())
                            .foundTopEdge(receipt.foundTopEdge())
                            .foundBottomEdge(receipt.foundBottomEdge())
                            .paymentTerminalId(receipt.paymentTerminalId())
                            .paymentTransactionId(receipt.paymentTransactionId())
                            .combinedRawText(receipt.combinedRaw())
                            .build();

                    // The coupons field is null when the receipt has no discounts, and
                    // subtotalMatches is true only for a case-insensitive "YES".
                    callback.onRecognizerResult(results);
                } catch (Exception exception) {
                    // failures while building frame results are only logged
                    Timberland.e(exception);
                }
            }

            // Final report for every frame that got an OCR result, sent after any frame results so
            // listeners see state 2 last.
            callback.onRecognizerResult(bitmapResult);
            callback.onProcessStateChanged(2);

        } catch (Exception | Error e) {
            // Catches Error as well as Exception, so even failures such as out-of-memory during
            // processing reach the callback as a RecognizerException instead of killing the
            // runner's thread.
            Timberland.e(e);
            callback.onRecognizerException(new RecognizerException(e));
        }
    }

}
