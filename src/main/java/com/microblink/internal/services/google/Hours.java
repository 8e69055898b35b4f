/*
 * Gson-bound day number and time string for one open or close point of a Periods entry.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Hours {

    @SerializedName("time")
    private String time;

    /**
     * Left at 0 when the "day" key is missing, which looks the same as an explicit 0.
     */
    @SerializedName("day")
    private int day;

    public int day() {
        return day;
    }

    public String time() {
        return time;
    }

    @NonNull
    @Override
    public String toString() {
        return "Hours{" +
                "day=" + day +
                ", time='" + time + '\'' +
                '}';
    }
}
