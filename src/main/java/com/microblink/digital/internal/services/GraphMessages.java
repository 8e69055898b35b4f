/*
 * Gson model of one page of Graph message results: the message list under value, the
 * @odata.context string and the @odata.nextLink that addresses the following page.
 */
package com.microblink.digital.internal.services;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.util.List;

public final class GraphMessages {

    @SerializedName("@odata.context")
    @Nullable
    private String context;

    @SerializedName("@odata.nextLink")
    @Nullable
    private String nextLink;

    @SerializedName("value")
    @Nullable
    private List<GraphMessage> messages;

    @Nullable
    public String context() {
        return context;
    }

    @Nullable
    public List<GraphMessage> messages() {
        return messages;
    }

    @Nullable
    public String nextLink() {
        return nextLink;
    }

    /**
     * True only when nextLink is neither null nor empty; that link is what GraphService.nextPage
     * requests next.
     */
    public boolean nextPage() {
        return !StringUtils.isNullOrEmpty(nextLink);
    }

    @Override
    public String toString() {
        return "GraphMessages{" +
                "context='" + context + '\'' +
                ", nextLink='" + nextLink + '\'' +
                ", messages=" + messages +
                '}';
    }

}
