/*
 * Converts the Mailbox list produced by an earlier task into ScanResults, one per entry, in
 * ascending index order. An entry that carries a message becomes a minimal result holding only its
 * receipt id and raw HTML. Every other entry is built into a full receipt with dates, products and
 * promotions. Each full receipt also starts a SummaryTask on the IO executor, and its outcome is
 * only logged. Any exception in the outer block makes the method return an empty list.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Product;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.QualifyPromotionMapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.UnQualifyPromotionsMapper;
import com.microblink.core.internal.services.Mailbox;
import com.microblink.core.internal.services.PossibleProduct;
import com.microblink.core.internal.services.ProductInfo;
import com.microblink.digital.Provider;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class InboxReceiptContinuation implements Continuation<List<Mailbox>, List<ScanResults>> {

    @NonNull public final SummaryService parsingService;
    @NonNull public final String accountId;
    @NonNull public final Provider provider;

    /**
     * Passed to ProductListTransformer when the receipt's products are built.
     */
    public final boolean matchProducts;
    public final boolean keepUnmatched;

    public InboxReceiptContinuation(@NonNull SummaryService parsingService, boolean matchProducts, boolean keepUnmatched,
                             @NonNull String accountId, @NonNull Provider provider) {
        this.parsingService = Objects.requireNonNull(parsingService);
        this.accountId = Objects.requireNonNull(accountId);
        this.provider = Objects.requireNonNull(provider);
        this.matchProducts = matchProducts;
        this.keepUnmatched = keepUnmatched;
    }

    @Override
    @NonNull
    public List<ScanResults> then(@NonNull Task<List<Mailbox>> task) {
        try {

            // getResult throws if the earlier task failed, and the outer catch then turns that
            // into an empty list.
            List<Mailbox> inbox = task.getResult();
            if (!CollectionUtils.isNullOrEmpty(inbox)) {

                List<ScanResults> receipts = CollectionUtils.newArrayList();
                // Sorts the task's list in place by index, so entries with indices 2, 0, 1 come
                // out as 0, 1, 2.
                Collections.sort(inbox, (a, b) -> Integer.compare(a.index(), b.index()));

                for (Mailbox mailbox : inbox) {

                    // Entries with a non-empty message skip all parsing and get no SummaryTask.
                    if (!StringUtils.isNullOrEmpty(mailbox.message())) {

                        // a mailbox entry with a message only keeps its id and raw html
                        ScanResults alternate = ScanResults.newBuilder()
                                .blinkReceiptId(mailbox.blinkReceiptId())
                                .pelmeDorRawHtml(mailbox.html())
                                .build();
                        receipts.add(alternate);
                        Timberland.w("Inbox has no message!! Skipping!");
                        continue;
                    }

                    String date = mailbox.date();
                    // A missing date, or one formatDate cannot parse, leaves dateValue null;
                    // otherwise the formatted date is wrapped with confidence 100.0.
                    String formattedDate = StringUtils.isNullOrEmpty(date) ? null : formatDate(date);
                    StringType dateValue = StringUtils.isNullOrEmpty(formattedDate) ? null
                            : TypeValueUtils.valueOf(formattedDate, 100.0F);

                    String time = mailbox.time();
                    String formattedTime = StringUtils.isNullOrEmpty(time) ? null : formatTime(time);
                    // Same rule as the date: a missing or unparseable time leaves timeValue null.
                    StringType timeValue = StringUtils.isNullOrEmpty(formattedTime) ? null
                            : TypeValueUtils.valueOf(formattedTime, 100.0F);

                    String blinkReceiptId = mailbox.blinkReceiptId();

                    // Create Receipt
                    // Create product list from Items
                    List<PossibleProduct> items = mailbox.possibleProducts();
                    // Null when the mailbox lists no possible products, and that null is what
                    // ProductListTransformer receives.
                    List<Product> possibleProducts = CollectionUtils.isNullOrEmpty(items) ? null
                            : new PossibleProductsMapper().transform(items);

                    // The raw time string is used here, not formattedTime.
                    String dateTime = time;
                    // The pattern includes time fields only when a time string exists; with a null
                    // or empty time it is "MMM dd, yyyy".
                    String format = StringUtils.isNullOrEmpty(dateTime) ? "MMM dd, yyyy" :
                            "MMM dd, yyyy hh:mm:ss a";
                    Date timestamp = DateUtils.datePlusTime(date, dateTime, format);

                    // When products is null the receipt's products stay null; otherwise they pass
                    // through MailProductMapper and then ProductListTransformer with the possible
                    // products.
                    List<ProductInfo> products = mailbox.products();

                    String merchant = mailbox.merchant();

                    // A missing purchase type is stored as an empty string, not null.
                    String purchaseType = StringUtils.isNullOrEmpty(mailbox.purchaseType()) ? "" : mailbox.purchaseType();
                    ScanResults.Builder builder = ScanResults.newBuilder()
                            .retailerId(Retailer.fromBannerId(mailbox.bannerId()))
                            .receiptDateTime(timestamp)
                            .purchaseType(TypeValueUtils.valueOf(purchaseType))
                            .products(products == null ? null : new
                                    ProductListTransformer(possibleProducts, matchProducts, keepUnmatched)
                                    .transform(new MailProductMapper().transform(products)))
                            .pelmeDorShippingAddress(mailbox.shippingAddress())
                            .pelmeDorMerchantEmail(mailbox.sender())
                            .pelmeDorRawHtml(mailbox.html())
                            .pelmeDorShippingCosts(mailbox.shippingCosts())
                            .pelmeDorEmailSubject(mailbox.subject())
                            .currencyCode(mailbox.currencyCode())
                            .pelmeDorEmailId(mailbox.emailId())
                            .pelmeDorEmailProvider(provider.type())
                            .pelmeDorShippingAddress(mailbox.shippingAddress())
                            .pelmeDorOrderNumber(mailbox.orderNumber())
                            .total(TypeValueUtils.valueOf(mailbox.total(), 100.0F))
                            .subTotal(TypeValueUtils.valueOf(mailbox.subtotal(), 100.0F))
                            .taxes(TypeValueUtils.valueOf(mailbox.taxes(), 100.0F))
                            .receiptDate(dateValue)
                            .receiptTime(timeValue)
                            .merchantName(StringUtils.isNullOrEmpty(merchant) ? null
                                    : TypeValueUtils.valueOf(merchant, 100.0F))
                            .blinkReceiptId(blinkReceiptId)
                            .pelmeDorAuthenticated(mailbox.authenticated())
                            .pelmeDorFulfilledBy(mailbox.fulfilledBy())
                            .pelmeDorOrderStatus(mailbox.orderStatus())
                            .clientMerchantName(mailbox.clientMerchantName())
                            .pelmeDorPOSSystem(mailbox.posSystem())
                            .pelmeDorSubMerchant(mailbox.subMerchant())
                            .pelmeDorShippingStatus(mailbox.shippingStatus())
                            .unQualifiedPromotions(new UnQualifyPromotionsMapper().transform(mailbox.unQualifiedPromotions()))
                            .qualifiedPromotions(new QualifyPromotionMapper().transform(mailbox.qualifiedPromotions()))
                            .pelmeDor(mailbox.pelmeDor());

                    ScanResults receipt = builder.build();
                    // The receipt is added before its summary task is scheduled, so the returned
                    // list does not wait on that task.
                    receipts.add(receipt);

                    try {
                        // The summary task is not awaited; success and failure only reach the two
                        // loggers, and a scheduling exception is caught here so the remaining
                        // mailboxes are still converted.
                        Tasks.call(ExecutorSupplier.getInstance().io(),
                                new SummaryTask(parsingService, receipt, mailbox, accountId, mailbox.bannerId()))
                                .addOnSuccessListener(new SuccessLogger())
                                .addOnFailureListener(new FailureLogger());
                    } catch (Exception x) {
                        Timberland.e(x);
                    }
                }

                return receipts;

            }
        } catch (Exception x) {
            // Receipts already built in this call are dropped, and the empty list below is
            // returned.
            Timberland.e(x);
        }

        // unable to fetch inbox
        return CollectionUtils.newArrayList();
    }

    @androidx.annotation.Nullable
    public String formatTime(@NonNull String time) {
        // The time is parsed with SCAN_RESULTS_TIME_FORMATTER and re-rendered by
        // DateUtils.shortTime; a parse failure or a null parse gives null.
        try {
            Date timestamp = DateUtils.SCAN_RESULTS_TIME_FORMATTER.parse(time);
            if (timestamp != null) {
                return DateUtils.shortTime(timestamp);
            }
        } catch (Exception x) {
            Timberland.e(x);
        }
        return null;
    }

    @androidx.annotation.Nullable
    public String formatDate(@NonNull String date) {
        // The date is parsed by DateUtils.parseDateTime and re-rendered with
        // SCAN_RESULTS_DATE_FORMATTER; a failure or a null parse gives null.
        try {
            Date timestamp = DateUtils.parseDateTime(date);
            if (timestamp != null) {
                return DateUtils.SCAN_RESULTS_DATE_FORMATTER.format(timestamp);
            }
        } catch (Exception x) {
            Timberland.e(x);
        }
        return null;
    }

}
