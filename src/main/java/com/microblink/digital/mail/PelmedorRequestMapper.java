package com.microblink.digital.mail;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PackageUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.BlinkReceiptDigitalSdk;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Mapper that transforms a list of {@link EmailMessage email messages} into {@link Map a map} of request
 * parameters, where each e-receipt entry represents a single {@link EmailMessage}.
 */
public final class PelmedorRequestMapper implements Mapper<Map<String, String>, List<EmailMessage>> {

    public final boolean savePelmedor;
    public final boolean useAggregation;
    @NonNull
    public final String countryCode;
    @NonNull
    public final Context appContext;

    /**
     * Creates a mapper which transforms a list of {@link EmailMessage email messages} into {@link Map a map}
     * of request parameters.
     *
     * @param appContext     context used to extract additional metadata
     * @param savePelmedor   value of the {@code save_pelmedor} parameter
     * @param countryCode    country code added to each e-receipt entry, if not empty
     * @param useAggregation value of the {@code use_aggregation} parameter
     */
    public PelmedorRequestMapper(@NonNull Context appContext,
                                 boolean savePelmedor,
                                 @NonNull String countryCode,
                                 boolean useAggregation) {

        // The application context is kept rather than the caller's context, so the mapper does not
        // hold an Activity alive for as long as the mapper itself lives.
        this.appContext = Objects.requireNonNull(appContext).getApplicationContext();
        this.savePelmedor = savePelmedor;
        this.countryCode = countryCode;
        this.useAggregation = useAggregation;
    }

    @NonNull
    @Override
    public Map<String, String> transform(@NonNull List<EmailMessage> emails) {
        // LinkedHashMap keeps the insertion order of the parameters
        Map<String, String> iodMap = new LinkedHashMap<>();
        // Format pattern for the per-message key prefix; with index 2 it yields "pelmedor[2]", so
        // a subject key becomes "pelmedor[2][subject]".
        String mapKeyPrefix = "ereceipt[%d]";

        // The two global flags are always written first, even when the list is null or empty, so
        // the request carries at least these two parameters.
        iodMap.put("save_pelmedor", Boolean.toString(savePelmedor));

        iodMap.put("use_aggregation", Boolean.toString(useAggregation));

        if (!CollectionUtils.isNullOrEmpty(emails)) {
            // The host app version does not depend on the message, so it is read once before the
            // loop and repeated in every entry.
            String appVersionName = PackageUtils.versionName(appContext);
            for (int i = 0; i < emails.size(); i++) {
                EmailMessage currentEmail = emails.get(i);

                // A null message is skipped, but its index is still used up, so the entry numbers
                // may have gaps (for example pelmedor[0] and pelmedor[2]).
                if (currentEmail != null) {
                    // Locale.US keeps the index in ASCII digits whatever the device locale is.
                    final String keyPostFix = String.format(Locale.US, mapKeyPrefix, i);

                    String sender = currentEmail.getSender();

                    // host application version
                    if (!StringUtils.isNullOrEmpty(appVersionName)) {
                        iodMap.put(keyPostFix + "[client_app_version]", appVersionName);
                    }

                    String sdkVersion = BlinkReceiptDigitalSdk.versionName(appContext);
                    if (!StringUtils.isNullOrEmpty(sdkVersion)) {
                        iodMap.put(keyPostFix + "[sdk_version]", sdkVersion);
                    }

                    if (!StringUtils.isNullOrEmpty(sender)) {
                        iodMap.put(keyPostFix + "[sender]", sender);
                    }

                    // text from subject field
                    String subject = currentEmail.getSubject();
                    if (!StringUtils.isNullOrEmpty(subject)) {
                        iodMap.put(keyPostFix + "[subject]", subject);
                    }

                    String body_html = currentEmail.getHtmlBody();
                    if (!StringUtils.isNullOrEmpty(body_html)) {
                        iodMap.put(keyPostFix + "[html_body]", body_html);
                    }

                    // BlinkReceipt ID corresponding to this receipt payload
                    String blinkReceiptId = currentEmail.getCurrentBlinkReceiptId();
                    // Unlike the other fields this one is written even when it is null or empty,
                    // so every entry has a blink_receipt_id key.
                    iodMap.put(keyPostFix + "[blink_receipt_id]", blinkReceiptId);

                    String emailId = currentEmail.getMessageId();
                    if (!StringUtils.isNullOrEmpty(emailId)) {
                        iodMap.put(keyPostFix + "[email_id]", emailId);
                    }

                    // email provider type
                    iodMap.put(keyPostFix + "[email_provider]", currentEmail.getProvider().type());

                    // The same country code goes into every entry; an empty code leaves the key
                    // out.
                    if (!StringUtils.isNullOrEmpty(countryCode)) {
                        iodMap.put(keyPostFix + "[country_code]", countryCode);
                    }

                    // EML (MIME) formatted content of the entire e-mail
                    String eml = currentEmail.getRawContent();
                    if (!StringUtils.isNullOrEmpty(eml)) {
                        iodMap.put(keyPostFix + "[eml]", eml);
                    }

                    Date date = currentEmail.getDate();
                    if (date != null) {
                        // email date
                        String emailDate = DateUtils.dateToString("MMM dd, yyyy", date);
                        if (!StringUtils.isNullOrEmpty(emailDate)) {
                            iodMap.put(keyPostFix + "[email_date]", emailDate);
                        }

                        // email time
                        String emailTime = DateUtils.dateToString("hh:mm:ss a", date);
                        if (!StringUtils.isNullOrEmpty(emailTime)) {
                            iodMap.put(keyPostFix + "[email_time]", emailTime);
                        }
                    }
                }
            }
        }

        return iodMap;
    }
}
