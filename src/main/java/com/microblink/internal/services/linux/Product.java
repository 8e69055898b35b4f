/*
 * Holds one product line from the reply, filled by Gson and handed to LinuxProductMapper by the
 * transformer. Prices and quantities arrive as FloatType and codes as StringType wrappers with
 * confidences, while prefixes, postfixes and fuel type are plain strings. Products can nest
 * through subProducts, and each may carry a list of InfoLine entries.
 */
package com.microblink.internal.services.linux;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.FloatType;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

import java.util.List;

public final class Product {

    /**
     * Primitive, so a missing line key reads as 0.
     */
    @SerializedName("line")
    private int line;
    @SerializedName("fullPrice")
    private FloatType fullPrice;
    @SerializedName("price")
    private FloatType price;
    /**
     * The JSON key is qty while the field and getter use quantity.
     */
    @SerializedName("qty")
    private FloatType quantity;
    @SerializedName("fuel_type")
    private String fuelType;
    @SerializedName("rpn")
    private StringType rpn;
    @SerializedName("rsd")
    private StringType rsd;
    @SerializedName("totalPrice")
    private FloatType totalPrice;
    @SerializedName("uom")
    private StringType uom;
    @SerializedName("uomAmount")
    private FloatType uomAmount;
    @SerializedName("uomPrice")
    private FloatType uomPrice;
    @SerializedName("infoLines")
    private List<InfoLine> infoLines;
    /**
     * ignored and notEligible are primitive booleans, so absent keys read as false.
     */
    @SerializedName("ignored")
    private boolean ignored;
    @SerializedName("not_eligible")
    private boolean notEligible;
    /**
     * The prefix and postfix strings for rsd and rpn are kept apart from the rsd and rpn wrappers
     * themselves, and are null when missing.
     */
    @SerializedName("rsd_prefix")
    private String rsdPrefix;
    @SerializedName("rsd_postfix")
    private String rsdPostfix;
    @SerializedName("rpn_prefix")
    private String rpnPrefix;
    @SerializedName("rpn_postfix")
    private String rpnPostfix;
    /**
     * Same type as this class, so Gson parses nested products recursively to whatever depth the
     * JSON has.
     */
    @SerializedName("subProducts")
    private List<Product> subProducts;

    public Product() {
    }

    public int line() {
        return line;
    }

    @Nullable
    public FloatType fullPrice() {
        return fullPrice;
    }

    @Nullable
    public FloatType price() {
        return price;
    }

    @Nullable
    public FloatType quantity() {
        return quantity;
    }

    @Nullable
    public String fuelType() {
        return fuelType;
    }

    @Nullable
    public StringType rpn() {
        return rpn;
    }

    @Nullable
    public StringType rsd() {
        return rsd;
    }

    @Nullable
    public FloatType totalPrice() {
        return totalPrice;
    }

    @Nullable
    public StringType uom() {
        return uom;
    }

    @Nullable
    public FloatType uomPrice() {
        return uomPrice;
    }

    /**
     * Returns the stored list itself, null when the key is absent.
     */
    @Nullable
    public List<InfoLine> infoLines() {
        return infoLines;
    }

    public boolean ignored() {
        return ignored;
    }

    public boolean notEligible() {
        return notEligible;
    }

    @Nullable
    public String rsdPrefix() {
        return rsdPrefix;
    }

    @Nullable
    public String rsdPostfix() {
        return rsdPostfix;
    }

    @Nullable
    public String rpnPrefix() {
        return rpnPrefix;
    }

    @Nullable
    public String rpnPostfix() {
        return rpnPostfix;
    }

    @Nullable
    public List<Product> subProducts() {
        return subProducts;
    }

    /**
     * Prints every parsed field, including nested subProducts, whose own toString runs
     * recursively.
     */
    @Override
    public String toString() {
        return "Product{" +
                "line=" + line +
                ", fullPrice=" + fullPrice +
                ", price=" + price +
                ", quantity=" + quantity +
                ", fuelType='" + fuelType + '\'' +
                ", rpn=" + rpn +
                ", rsd=" + rsd +
                ", totalPrice=" + totalPrice +
                ", uom=" + uom +
                ", uomPrice=" + uomPrice +
                ", uomAmount=" + uomAmount +
                ", infoLines=" + infoLines +
                ", ignored=" + ignored +
                ", notEligible=" + notEligible +
                ", rsdPrefix=" + rsdPrefix +
                ", rsdPostfix=" + rsdPostfix +
                ", rpnPrefix=" + rpnPrefix +
                ", rpnPostfix=" + rpnPostfix +
                ", subProducts=" + subProducts +
                '}';
    }
}
