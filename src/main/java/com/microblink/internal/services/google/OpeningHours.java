package com.microblink.internal.services.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model. A missing "open_now" reads as false, so false cannot be told apart from absent.
 */
public final class OpeningHours {


    @SerializedName("open_now")
    private boolean openNow;

    /**
     * The serialized name is camelCase "weekdayText", so a key spelled differently will not bind
     * and the field stays null.
     */
    @SerializedName("weekdayText")
    private List<String> weekdayText;

    @SerializedName("periods")
    private List<Periods> periods;

    public boolean isopenNow() {
        return openNow;
    }

    public List<Periods> periods() {
        return periods;
    }

    public List<String> weekdayText() {
        return weekdayText;
    }

    @Override
    public String toString() {
        return "OpeningHours{" +
                "openNow=" + openNow +
                ", weekdayText=" + weekdayText +
                ", periods=" + periods +
                '}';
    }
}
