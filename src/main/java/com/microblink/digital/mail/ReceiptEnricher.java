/*
 * Continuation that, when aggregation is on, sends each scan result's receipt id, merchant name
 * and order number to the receipt service and rebuilds the list from the receipts it returns. Each
 * returned receipt's mailbox becomes a new ScanResults with a parsed date, mapped products and
 * promotions, amounts and order details, and the input results named in its related ids are
 * attached as component emails. When aggregation is off, the input is empty, or the service
 * returns nothing, the input list is returned as it was.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.QualifyPromotionMapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.UnQualifyPromotionsMapper;
import com.microblink.core.internal.services.AggregateRequest;
import com.microblink.core.internal.services.PelmeDor;
import com.microblink.core.internal.services.Mailbox;
import com.microblink.core.internal.services.PossibleProduct;
import com.microblink.core.internal.services.ProductInfo;
import com.microblink.core.internal.services.ReceiptService;
import com.microblink.digital.Provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReceiptEnricher implements Continuation<List<ScanResults>, List<ScanResults>> {

  @NonNull
  public final ReceiptService receiptService;

  @NonNull
  public final Provider provider;

  /**
   * When false, then() returns its input untouched and makes no service call.
   */
  public final boolean aggregateEnabled;

  /**
   * Passed together with includePromotions to ProductListTransformer to control what is merged
   * into each receipt's products.
   */
  public final boolean includePossibleProducts;

  public final boolean includePromotions;

  public ReceiptEnricher(
      @NonNull ReceiptService receiptService,
      boolean aggregateEnabled,
      boolean includePossibleProducts,
      boolean includePromotions,
      @NonNull Provider provider) {
    this.receiptService = receiptService;
    this.aggregateEnabled = aggregateEnabled;
    this.includePossibleProducts = includePossibleProducts;
    this.includePromotions = includePromotions;
    this.provider = provider;
  }

  @NonNull
  @Override
  public List<ScanResults> then(@NonNull Task<List<ScanResults>> previous) throws Exception {
    List<ScanResults> scanResultsList = previous.getResult();
    if (!aggregateEnabled || CollectionUtils.isNullOrEmpty(scanResultsList)) {
      return scanResultsList;
    }

    // Built before the call so related receipt ids in the response can be mapped back to the input
    // results they came from.
    final Map<String, ScanResults> indexedResults = indexByBlinkReceiptId(scanResultsList);

    final List<AggregateRequest> requests = buildAggregateRequests(scanResultsList);
    // The service call is made inline, so this continuation blocks until it returns; an exception
    // from it propagates out of then() and fails the resulting task.
    final List<PelmeDor> receipts = receiptService.aggregateResults(requests);
    if (CollectionUtils.isNullOrEmpty(receipts)) {
      return scanResultsList;
    }

    // The output holds one entry per returned receipt, so its size follows the service response,
    // not the input list.
    final List<ScanResults> scan = CollectionUtils.newArrayList();
    for (final PelmeDor receipt : receipts) {
      final Mailbox mailbox = receipt.mailbox();
      if (!StringUtils.isNullOrEmpty(mailbox.message())) {
        scan.add(ScanResults.newBuilder()
            .blinkReceiptId(mailbox.blinkReceiptId())
            .pelmeDorRawHtml(mailbox.html())
            .build());
        Timberland.w("Inbox has no message!! Skipping!");
        continue;
      }

      StringType receiptDate = null;
      // Date and time are wrapped only when present; otherwise receiptDate and receiptTime stay
      // null on the result.
      if (!StringUtils.isNullOrEmpty(mailbox.date())) {
        receiptDate = TypeValueUtils.valueOf(mailbox.date(), 100.0F);
      }

      StringType receiptTime = null;
      if (!StringUtils.isNullOrEmpty(mailbox.time())) {
        receiptTime = TypeValueUtils.valueOf(mailbox.time(), 100.0F);
      }

      String blinkReceiptId = mailbox.blinkReceiptId();

      List<PossibleProduct> possibleProducts = mailbox.possibleProducts();
      List possibleProductModels;
      // Possible products are mapped only when present; otherwise null is passed on to
      // ProductListTransformer.
      if (!CollectionUtils.isNullOrEmpty(possibleProducts)) {
        PossibleProductsMapper transformer =
            new PossibleProductsMapper();
        possibleProductModels = transformer.transform(possibleProducts);
      } else {
        possibleProductModels = null;
      }

      // With no time the date is parsed alone with a month-day-year pattern; with a time,
      // datePlusTime parses both using a 12-hour pattern with seconds and an AM/PM marker.
      String dateFormat = StringUtils.isNullOrEmpty(mailbox.time())
          ? "MMM dd, yyyy" : "MMM dd, yyyy hh:mm:ss a";
      Date date = DateUtils.datePlusTime(mailbox.date(), mailbox.time(), dateFormat);

      final List<ProductInfo> products = mailbox.products();

      List mergedProduct = null;
      // A null product list leaves products unset; otherwise mail products are mapped first and
      // then merged with the possible products under the two include flags.
      if (products != null) {
        ProductListTransformer productListTransformer =
            new ProductListTransformer(possibleProductModels, includePossibleProducts, includePromotions);
        MailProductMapper
            mailProductTransformer = new MailProductMapper();
        mergedProduct = productListTransformer.transform(mailProductTransformer.transform(products));
      }

      final String merchant = mailbox.merchant();
      final List<String> relatedIds = receipt.relatedBlinkReceiptIds();
      final List<ScanResults> relatedEmails = new ArrayList<>();
      // Related ids absent from the input are skipped, so the component list holds only results
      // that were passed in.
      if (!CollectionUtils.isNullOrEmpty(relatedIds)) {
        for (String id : relatedIds) {
          if (indexedResults.containsKey(id)) {
            relatedEmails.add(indexedResults.get(id));
          }
        }
      }

      // A missing purchase type becomes an empty string before being wrapped.
      String updatedPurchaseType = !StringUtils.isNullOrEmpty(mailbox.purchaseType()) ? mailbox.purchaseType() : "";

      scan.add(ScanResults.newBuilder()
          .receiptDateTime(date)
          .purchaseType(TypeValueUtils.valueOf(updatedPurchaseType))
          .products(mergedProduct)
          .pelmeDorShippingAddress(mailbox.shippingAddress())
          .pelmeDorRawHtml(mailbox.html())
          .pelmeDorEmailId(mailbox.emailId())
          .pelmeDorEmailProvider(provider.type())
          .pelmeDorShippingAddress(mailbox.shippingAddress())
          .pelmeDorOrderNumber(mailbox.orderNumber())
          .total(TypeValueUtils.valueOf(mailbox.total(), 100.0F))
          .subTotal(TypeValueUtils.valueOf(mailbox.subtotal(), 100.0F))
          .taxes(TypeValueUtils.valueOf(mailbox.taxes(), 100.0F))
          .receiptDate(receiptDate)
          .receiptTime(receiptTime)
          .merchantName(!StringUtils.isNullOrEmpty(merchant) 
              ? TypeValueUtils.valueOf(merchant, 100.0F) : null)
          .blinkReceiptId(blinkReceiptId)
          .pelmeDorAuthenticated(mailbox.authenticated())
          .pelmeDorFulfilledBy(mailbox.fulfilledBy())
          .pelmeDorOrderStatus(mailbox.orderStatus())
          .clientMerchantName(mailbox.clientMerchantName())
          .pelmeDorPOSSystem(mailbox.posSystem())
          .pelmeDorSubMerchant(mailbox.subMerchant())
          .pelmeDorShippingStatus(mailbox.shippingStatus())
          .unQualifiedPromotions(new UnQualifyPromotionsMapper().transform(mailbox.unQualifiedPromotions())) // map un qualified promotions
          .qualifiedPromotions(new QualifyPromotionMapper().transform(mailbox.qualifiedPromotions())) // map qualified promotions
          .pelmeDorComponentEmails(relatedEmails) // set aggregated emails
          .pelmeDor(mailbox.pelmeDor())
          .build());
    }

    return scan;
  }

  /**
   * Builds one request per input result, in input order, from its receipt id, merchant name value
   * and order number.
   */
  public final List<AggregateRequest> buildAggregateRequests(List<ScanResults> scanResultsList) {
    final List<AggregateRequest> requests = new ArrayList<>();

    for (ScanResults scan : scanResultsList) {
      requests.add(new AggregateRequest(
          scan.blinkReceiptId(), scan.merchantName().value(), scan.pelmeDorOrderNumber()));
    }

    return requests;
  }

  /**
   * Later results with the same receipt id replace earlier ones, so each id maps to the last such
   * result.
   */
  public final Map<String, ScanResults> indexByBlinkReceiptId(List<ScanResults> scanResultsList) {
    final Map<String, ScanResults> indexedResults = new HashMap<>();
    for (final ScanResults scanResults : scanResultsList) {
      indexedResults.put(scanResults.blinkReceiptId(), scanResults);
    }
    return indexedResults;
  }

}
