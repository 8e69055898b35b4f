/*
 * Gson model of one category entry, an alias and a title, exposed through plain accessors;
 * toString is only for logging.
 */
package com.microblink.internal.services.yelp;

import com.google.gson.annotations.SerializedName;

public final class Category {

    @SerializedName("alias")
    private String alias;

    @SerializedName("title")
    private String title;

    public String alias() {
        return alias;
    }

    public String title() {
        return title;
    }

    @Override
    public String toString() {
        return "Category{" +
                "alias='" + alias + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
