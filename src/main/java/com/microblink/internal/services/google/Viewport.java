/*
 * Holds four corner points, each a LocationResponse that Gson fills from the northeast, northwest,
 * southeast and southwest keys; a corner missing from the JSON stays null.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Viewport {
    @SerializedName("northeast")
    private LocationResponse northeast;
    @SerializedName("northwest")
    private LocationResponse northwest;
    @SerializedName("southeast")
    private LocationResponse southeast;
    @SerializedName("southwest")
    private LocationResponse southwest;

    public LocationResponse northeast() {
        return northeast;
    }

    public LocationResponse northwest() {
        return northwest;
    }

    public LocationResponse southeast() {
        return southeast;
    }

    public LocationResponse southwest() {
        return southwest;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the corners in the order northeast, southwest, southeast, northwest, which
        // differs from the field order.
        return "Viewport{" +
                "northeast=" + northeast +
                ", southwest=" + southwest +
                ", southeast=" + southeast +
                ", northwest=" + northwest +
                '}';
    }
}
