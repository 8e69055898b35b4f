package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.FloatType;
import com.microblink.core.StringType;

import annotations.Nullable2;

/**
 * Gson model of a discount line; every StringType and FloatType field may be null when the key is
 * absent.
 */
public class Discount {
    @SerializedName("description")
    private StringType description;
    /**
     * Absent line number reads as 0.
     */
    @SerializedName("line")
    private int line;
    @SerializedName("price")
    private FloatType price;
    @SerializedName("sku")
    private StringType sku;
    @SerializedName("type")
    private StringType type;

    @Nullable2
    public StringType description() {
        return description;
    }

    public int line() {
        return line;
    }

    @Nullable2
    public FloatType price() {
        return price;
    }

    @Nullable2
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

    @Nullable2
    public StringType type() {
        return type;
    }
}
