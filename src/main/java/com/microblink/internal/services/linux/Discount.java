/*
 * Holds one discount line that Gson fills from JSON, with description, price, sku and type wrapped
 * in StringType or FloatType and the line index as a plain int.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.FloatType;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

public class Discount {
    @SerializedName("description")
    private StringType description;
    /**
     * Primitive, so a missing line key reads as 0.
     */
    @SerializedName("line")
    private int line;
    @SerializedName("price")
    private FloatType price;
    @SerializedName("sku")
    private StringType sku;
    @SerializedName("type")
    private StringType type;

    /**
     * Returns null when the description key was absent. LinuxDiscountMapper checks each wrapped
     * accessor for null before reading its value and confidence.
     */
    @Nullable
    public StringType description() {
        return description;
    }

    public int line() {
        return line;
    }

    @Nullable
    public FloatType price() {
        return price;
    }

    @Nullable
    public StringType sku() {
        return sku;
    }

    @NonNull
    @Override
    public String toString() {
        return "Discount{" +
                "description=" + description +
                ", line=" + line +
                ", price=" + price +
                ", sku=" + sku +
                ", type=" + type +
                '}';
    }

    @Nullable
    public StringType type() {
        return type;
    }
}
