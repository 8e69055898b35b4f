/*
 * Gson model for a place's opening hours: an open-now flag, readable weekday lines and structured
 * open/close Periods.
 */
package com.microblink.internal.services.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OpeningHours {


    /**
     * Gson leaves this false when "open_now" is missing, so isopenNow() cannot tell closed from
     * unknown.
     */
    @SerializedName("open_now")
    private boolean openNow;

    /**
     * Binds the service's snake_case "weekday_text" key as well as camelCase "weekdayText".
     */
    @SerializedName(value = "weekdayText", alternate = {"weekday_text"})
    private List<String> weekdayText;

    /**
     * Null when the "periods" key is absent from the JSON.
     */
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
