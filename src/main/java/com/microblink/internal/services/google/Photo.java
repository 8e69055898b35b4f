/*
 * Gson model for one photo entry: height and width, attribution HTML strings and the reference
 * string that identifies the photo.
 */
package com.microblink.internal.services.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Photo {

    /**
     * Read as a long, and a missing key leaves 0, as with width.
     */
    @SerializedName("height")
    private long height;

    @SerializedName("html_attributions")
    private List<String> htmlAttrs;

    /**
     * Null when the key is absent.
     */
    @SerializedName("photo_reference")
    private String photoReference;

    @SerializedName("width")
    private long width;

    public long height() {
        return height;
    }

    public List<String> htmlAttrs() {
        return htmlAttrs;
    }

    public String photoReference() {
        return photoReference;
    }


    public long width() {
        return width;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "height=" + height +
                ", htmlAttrs=" + htmlAttrs +
                ", photoReference='" + photoReference + '\'' +
                ", width=" + width +
                '}';
    }

}
