/*
 * Gson model of the duplicate-search reply, carrying error and fraud flags, a server message and
 * the list of matching results. Its helper narrows those results to the receipt ids actually
 * flagged as duplicates.
 */
package com.microblink.internal.services.duplicates;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.services.ServiceResponse;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

final public class DuplicateSearchResponse extends ServiceResponse {
    @SerializedName("error")
    private boolean error;
    @SerializedName("message")
    private String message;
    @SerializedName("duplicate")
    private boolean duplicate;
    @SerializedName("is_fraudulent")
    private boolean fraudulent;
    @SerializedName("results")
    private List<DuplicateResult> results;

    public boolean duplicate() {
        return duplicate;
    }

    @Nullable
    public List<String> duplicateBlinkReceiptIds() {
        // Null unless the top-level duplicate flag is set and results is non-empty; otherwise only
        // results with a non-empty receipt id and their own duplicate flag are kept. E.g. results
        // A (true), B (false) and an empty id (true) give [A]; if no result qualifies, the list is
        // empty, not null.
        List<String> duplicateBlinkReceiptIds = null;
        List<DuplicateResult> results;
        // Assigns the field to the local inside the condition, so the loop reads the same list
        // that was checked.
        if (duplicate() && !CollectionUtils.isNullOrEmpty(results = results())) {
            duplicateBlinkReceiptIds = new ArrayList<>();
            String duplicateBlinkReceiptId;
            for (DuplicateResult result : results) {
                duplicateBlinkReceiptId = result.blinkReceiptId();
                if (!StringUtils.isNullOrEmpty(duplicateBlinkReceiptId) && result.duplicate()) {
                    duplicateBlinkReceiptIds.add(duplicateBlinkReceiptId);
                }
            }
        }
        return duplicateBlinkReceiptIds;
    }

    public boolean error() {
        return error;
    }

    public boolean fraudulent() {
        return fraudulent;
    }

    @Nullable
    public String message() {
        return message;
    }

    @Nullable
    public List<DuplicateResult> results() {
        return results;
    }

    @Override
    public String toString() {
        return "DuplicateSearchResponse{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", duplicate=" + duplicate +
                ", fraudulent=" + fraudulent +
                ", results=" + results +
                '}';
    }
}
