package com.microblink.digital.internal.services;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.internal.StringUtils;

import annotations.Nullable2;

import java.util.List;

/**
 * One page of Graph messages; nextLink points to the next page.
 */
public final class GraphMessages {

    @SerializedName("@odata.context")
    @Nullable2
    private String context;

    @SerializedName("@odata.nextLink")
    @Nullable2
    private String nextLink;

    @SerializedName("value")
    @Nullable2
    private List<GraphMessage> messages;

    @Nullable2
    public String context() {
        return context;
    }

    @Nullable2
    public List<GraphMessage> messages() {
        return messages;
    }

    @Nullable2
    public String nextLink() {
        return nextLink;
    }

    /**
     * True only for a non-empty nextLink, which is when paging should continue.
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
