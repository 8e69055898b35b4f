/*
 * Holds one product line as a mutable record of strings, floats, ints and flags, built through the
 * nested MailProductBuilder. Callers get a builder from newBuilder(), set values through its
 * chained setters or its public fields, and call build(), whose constructor copies every builder
 * field into the new MailProduct, reading most of them through the builder's static getters.
 * Fields of both types are public and non-final, so values can still change after build(), and the
 * final getters return whatever the field holds at the moment of the call. Both toString methods
 * print every field, including the nested sub-products.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import java.util.List;


/**
 * Unset numeric fields read 0 and unset flags read false, except probability, which starts at
 * -1.0; string and list fields start as null, and the Nullable getters return that null unchanged.
 */
public final class MailProduct {

    /**
     * Returns the sku copied from the builder; the second and third candidates have no getter here
     * and are read through the public fields sku2 and sku3.
     */
    @androidx.annotation.Nullable
    public final String getSku() {
        return sku;
    }

    /**
     * Null unless the builder's setUom was called or its uom field assigned; MailProductMapper
     * fills it from ProductInfo.uom().
     */
    @androidx.annotation.Nullable
    public final String getUom() {
        return uom;
    }

    @androidx.annotation.Nullable
    public final String getUpc() {
        return upc;
    }

    /**
     * Returns 0 for a product whose builder never called setDescriptionConfidence;
     * MailProductMapper sets it to 100 for every product it creates.
     */
    public final float getDescriptionConfidence() {
        return descriptionConfidence;
    }

    // brand
    @androidx.annotation.Nullable
    public String brand;

    /**
     * Null unless setBrand was given a value; the mapper copies ProductInfo.brandName() into it.
     */
    @androidx.annotation.Nullable
    public final String getBrand() {
        return brand;
    }

    // name
    @androidx.annotation.Nullable
    public String name;

    /**
     * Filled by setName; the mapper takes it from ProductInfo.productName(), separate from the
     * description field.
     */
    @androidx.annotation.Nullable
    public final String getName() {
        return name;
    }

    // imageUrl
    @androidx.annotation.Nullable
    public String imageUrl;

    @androidx.annotation.Nullable
    public final String getImageUrl() {
        return imageUrl;
    }

    // category
    @androidx.annotation.Nullable
    public String category;

    /**
     * Stays 0 unless setQuantityConfidence was called on the builder; the mapper always passes
     * 100.
     */
    public final float getQuantityConfidence() {
        return quantityConfidence;
    }

    @androidx.annotation.Nullable
    public final String getCategory() {
        return category;
    }

    // upc
    @androidx.annotation.Nullable
    public String upc;

    // size
    @androidx.annotation.Nullable
    public String size;

    /**
     * Size is kept as a String, so any unit text in it is stored as given and not parsed into
     * uomAmount.
     */
    @androidx.annotation.Nullable
    public final String getSize() {
        return size;
    }

    // rewardsGroup
    @androidx.annotation.Nullable
    public String rewardsGroup;

    @androidx.annotation.Nullable
    public final String getRewardsGroup() {
        return rewardsGroup;
    }

    // competitorRewardsGroup
    @androidx.annotation.Nullable
    public String competitorRewardsGroup;

    @androidx.annotation.Nullable
    public final String getCompetitorRewardsGroup() {
        return competitorRewardsGroup;
    }

    // shippingStatus
    @androidx.annotation.Nullable
    public String shippingStatus;

    /**
     * Set through setShippingStatus; the mapper copies ProductInfo.shippingStatus() without
     * checking its value.
     */
    @androidx.annotation.Nullable
    public final String getShippingStatus() {
        return shippingStatus;
    }

    /**
     * No getter in this class returns totalPriceConfidence; it is read as a public field and
     * written before build() through setTotalPriceConfidence.
     */
    public float totalPriceConfidence;

    // fuzzyRsd
    @androidx.annotation.Nullable
    public String fuzzyRsd;

    /**
     * Returns fuzzyRsd, which has no builder setter and therefore reaches a product only when the
     * builder's public fuzzyRsd field is assigned before build().
     */
    @androidx.annotation.Nullable
    public final String getFuzzyRsd() {
        return fuzzyRsd;
    }

    /**
     * Like uomPrice, this has no builder setter; it stays 0 unless the builder's public field is
     * assigned before build().
     */
    public float uomPriceConfidence;

    // fuzzyRpn
    @androidx.annotation.Nullable
    public String fuzzyRpn;

    @androidx.annotation.Nullable
    public final String getFuzzyRpn() {
        return fuzzyRpn;
    }

    /**
     * uomAmount and uomAmountConfidence are copied from builder fields that no setter writes, so
     * they stay 0 for products made by MailProductMapper.
     */
    public float uomAmount;
    public float uomAmountConfidence;

    public float uomPrice;
    public float uomConfidence;
    /**
     * Written by setTotalPrice; the mapper copies ProductInfo.totalPrice() as it comes, and
     * nothing in this class checks it against price times quantity.
     */
    public float totalPrice;
    /**
     * price, price2 and price3 sit beside the three sku and three description slots;
     * MailProductMapper fills only the first slot of each.
     */
    public float price3;
    /**
     * A float, so fractional quantities can be stored; the mapper copies ProductInfo.quantity()
     * into it.
     */
    public float quantity;

    /**
     * Set only by assigning the builder's public fullPrice field; getFullPrice reads it back, and
     * fullPriceConfidence has no getter.
     */
    public float fullPrice;
    public float fullPriceConfidence;

    /**
     * Confidence for sku2; skuConfidence3, descriptionConfidence2 and descriptionConfidence3
     * follow the same numbering and have no setters or getters on this class.
     */
    public float skuConfidence2;
    public float descriptionConfidence2;

    @androidx.annotation.Nullable
    public String description;

    public final float getFullPrice() {
        return fullPrice;
    }

    /**
     * Returns the value given to setPrice, which the mapper fills from ProductInfo.unitPrice();
     * totalPrice is stored separately and is not derived from it.
     */
    public final float getPrice() {
        return price;
    }

    /**
     * priceAfterConfidence and priceAfterCoupons have no builder setters, so both read 0 unless
     * the builder fields were assigned directly.
     */
    public final float getPriceAfterConfidence() {
        return priceAfterConfidence;
    }

    public final float getPriceAfterCoupons() {
        return priceAfterCoupons;
    }

    @androidx.annotation.Nullable
    public final String getDescription() {
        return description;
    }

    public final float getPriceConfidence() {
        return priceConfidence;
    }

    /**
     * For a product from the mapper this is ProductInfo.quantity() widened to float, with
     * quantityConfidence fixed at 100.
     */
    public final float getQuantity() {
        return quantity;
    }
    public float priceAfterConfidence;
    public float priceAfterCoupons;
    public float price;
    public float skuConfidence;
    public float quantityConfidence;


    /**
     * Read back from setSkuConfidence; the mapper pairs every sku it copies with a confidence of
     * 100, even when the sku itself is null.
     */
    public final float getSkuConfidence() {
        return skuConfidence;
    }
    public float descriptionConfidence;
    public float price2;
    public float descriptionConfidence3;
    public float skuConfidence3;
    public final float getTotalPrice() {
        return totalPrice;
    }

    public final float getUomConfidence() {
        return uomConfidence;
    }

    public float priceConfidence;

    /**
     * An int that reads 0 when the builder's public line field was never assigned, as no setter
     * writes it.
     */
    public int line;

    public final int getLine() {
        return line;
    }

    /**
     * Returns -1.0 unless the builder's probability field was assigned, because both this class
     * and the builder start the field at -1.0 and the constructor copies it across; a 0 here
     * therefore means 0 was set explicitly.
     */
    public final double getProbability() {
        return probability;
    }

    @androidx.annotation.Nullable
    public String sku;

    /**
     * Kept as text, unlike the float price fields, so an unparsed value can be carried as it is,
     * including null.
     */
    @androidx.annotation.Nullable
    public String partialPrice;
    /**
     * ignored and notEligible default to false and have no getters on this class; they are read as
     * public fields.
     */
    public boolean ignored;
    public boolean notEligible;

    /**
     * voided and sensitive are readable through isVoided and isSensitive; both are copied from
     * builder fields that no setter writes.
     */
    public boolean voided;

    public boolean sensitive;

    @androidx.annotation.Nullable
    public String sku2;
    @androidx.annotation.Nullable
    public String sku3;

    @androidx.annotation.Nullable
    public String uom;

    @androidx.annotation.Nullable
    public String description2;

    @androidx.annotation.Nullable
    public String description3;
    /**
     * count, count2 and count3 print next to sku, sku2 and sku3 in toString, and the
     * descriptionCount fields next to the three descriptions; every one of them defaults to 0.
     */
    public int count;
    public int count2;
    public int count3;
    public int descriptionCount;
    public int descriptionCount2;
    public int descriptionCount3;
    /**
     * Starts at -1.0 rather than 0, the same default as the builder's field, so a product built
     * without touching it still reports -1.0.
     */
    public double probability = -1.0;

    /**
     * Returns the same list object the builder held, since the constructor assigns the reference;
     * later changes to that list show through every product built from it. Null when no
     * sub-products were given, which is what the mapper leaves for a null or empty sub-product
     * list.
     */
    @androidx.annotation.Nullable
    public final List<MailProduct> getSubProducts() {
        return subProducts;
    }


    @androidx.annotation.Nullable
    public List<MailProduct> subProducts;


    public final boolean isVoided() {
        return voided;
    }

    public final boolean isSensitive() {
        return sensitive;
    }

    /**
     * Collects values before build(); one builder can be built more than once, and each resulting
     * MailProduct gets its own copy of the scalar fields but shares the builder's subProducts
     * list.
     */
    public static final class MailProductBuilder {

        /**
         * Like every setter here, it stores the value with no range check and returns this, so
         * calls such as setPrice(2.5f).setPriceConfidence(100f) act on one builder.
         */
        @NonNull
        public final MailProductBuilder setTotalPriceConfidence(float totalPriceConfidence) {
            this.totalPriceConfidence = totalPriceConfidence;
            return this;
        }

        @NonNull
        public final MailProductBuilder setUomConfidence(float uomConfidence) {
            this.uomConfidence = uomConfidence;
            return this;
        }
        

        // sku
        @androidx.annotation.Nullable
        public String sku;

        /**
         * Null is accepted and stored; a later call overwrites an earlier one, so setSku(null)
         * clears a sku set before.
         */
        @NonNull
        public final MailProductBuilder setSku(@androidx.annotation.Nullable String sku) {
            this.sku = sku;
            return this;
        }

        /**
         * The static getters take the builder as an argument instead of reading this;
         * MailProduct's constructor calls them to copy each field in turn.
         */
        @androidx.annotation.Nullable
        public static String getSku(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.sku;
        }

        // uom
        @androidx.annotation.Nullable
        public String uom;

        @NonNull
        public final MailProductBuilder setUom(@androidx.annotation.Nullable String uom) {
            this.uom = uom;
            return this;
        }

        @androidx.annotation.Nullable
        public static String getUom(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.uom;
        }

        /**
         * Written by setTotalPriceConfidence and read back by getTotalPriceConfidence when build()
         * runs.
         */
        public float totalPriceConfidence;

        public float uomConfidence;
        public float descriptionConfidence;
        /**
         * uomAmount and uomAmountConfidence have no setters; callers assign these public fields
         * directly before build().
         */
        public float uomAmount;
        public float uomAmountConfidence;

        public float quantityConfidence;

        public float descriptionConfidence2;
        public int descriptionCount;
        public int count3;

        /**
         * Static getter used by the constructor to copy count3; like the other counts it is 0
         * unless the field is assigned.
         */
        public static int getCount3(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.count3;
        }
        public float skuConfidence2;
        public float skuConfidence3;
        /**
         * The constructor reads sku3 straight from this field, as the builder offers no static
         * getter for it.
         */
        @androidx.annotation.Nullable
        public String sku3;
        public int count;
        public int descriptionCount2;
        public int count2;
        public int descriptionCount3;
        public boolean sensitive;
        @androidx.annotation.Nullable
        public String sku2;
        public float priceConfidence;
        /**
         * Holds the reference passed to setSubProducts, not a copy, so later edits to that list
         * are visible here.
         */
        @androidx.annotation.Nullable
        public List<MailProduct> subProducts;
        @androidx.annotation.Nullable
        public String description2;

        @androidx.annotation.Nullable
        public static String getDescription2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.description2;
        }

        @androidx.annotation.Nullable
        public String description3;

        @androidx.annotation.Nullable
        public static String getDescription3(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.description3;
        }

        /**
         * Copied by the constructor through getPartialPrice; no setter writes it, so it stays null
         * unless assigned.
         */
        @androidx.annotation.Nullable
        public String partialPrice;
        public float quantity;
        public float price3;
        public float price2;
        public float price;
        public float totalPrice;
        public float descriptionConfidence3;
        public float skuConfidence;
        public float fullPriceConfidence;
        public float priceAfterCoupons;
        public float priceAfterConfidence;
        public float fullPrice;
        @androidx.annotation.Nullable
        public String description;
        /**
         * line, ignored, notEligible and voided have no setters; each reaches the product only
         * through direct field assignment.
         */
        public int line;
        public boolean ignored;
        public boolean notEligible;
        public boolean voided;
        /**
         * -1.0 by default, which build() carries over to the product when this field is left
         * untouched.
         */
        public double probability = -1.0;
        @androidx.annotation.Nullable
        public String brand;
        @androidx.annotation.Nullable
        public String name;
        @androidx.annotation.Nullable
        public String imageUrl;
        @androidx.annotation.Nullable
        public String category;
        @androidx.annotation.Nullable
        public String upc;
        @androidx.annotation.Nullable
        public String size;
        @androidx.annotation.Nullable
        public String rewardsGroup;
        @androidx.annotation.Nullable
        public String competitorRewardsGroup;
        @androidx.annotation.Nullable
        public String shippingStatus;
        /**
         * fuzzyRsd and fuzzyRpn are plain strings copied by the constructor with no
         * transformation.
         */
        @androidx.annotation.Nullable
        public String fuzzyRsd;
        @androidx.annotation.Nullable
        public String fuzzyRpn;
        public float uomPrice;
        public float uomPriceConfidence;

        /**
         * Read by the constructor to fill MailProduct.description; returns null when
         * setDescription was never called or was called with null.
         */
        @androidx.annotation.Nullable
        public static String getDescription(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.description;
        }


        @androidx.annotation.Nullable
        public static String getSku2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.sku2;
        }

        @androidx.annotation.Nullable
        public static String getPartialPrice(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.partialPrice;
        }

        public static float getUomAmountConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.uomAmountConfidence;
        }

        public static int getLine(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.line;
        }

        public static boolean isIgnored(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.ignored;
        }

        public static boolean isNotEligible(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.notEligible;
        }

        public static int getDescriptionCount(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.descriptionCount;
        }

        /**
         * Returns -1.0 for a builder whose probability field was never assigned.
         */
        public static double getProbability(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.probability;
        }

        public static int getCount(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.count;
        }

        public static boolean isVoided(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.voided;
        }

        public static boolean isSensitive(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.sensitive;
        }

        /**
         * The mapper calls this with 100 right after setQuantity, so mapped products never keep
         * the default 0 here.
         */
        @NonNull
        public final MailProductBuilder setQuantityConfidence(float quantityConfidence) {
            this.quantityConfidence = quantityConfidence;
            return this;
        }

        @NonNull
        public final MailProductBuilder setSkuConfidence(float skuConfidence) {
            this.skuConfidence = skuConfidence;
            return this;
        }

        public static float getPriceAfterConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.priceAfterConfidence;
        }

        public static float getDescriptionConfidence2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.descriptionConfidence2;
        }

        public static int getDescriptionCount2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.descriptionCount2;
        }

        public static float getDescriptionConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.descriptionConfidence;
        }

        public static int getDescriptionCount3(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.descriptionCount3;
        }

        public static float getDescriptionConfidence3(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.descriptionConfidence3;
        }

        public static float getPriceAfterCoupons(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.priceAfterCoupons;
        }

        public static float getFullPrice(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.fullPrice;
        }

        public static float getTotalPrice(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.totalPrice;
        }

        /**
         * Reads totalPriceConfidence for the constructor, which stores it in the public field of
         * the same name.
         */
        public static float getTotalPriceConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.totalPriceConfidence;
        }

        public static float getPrice(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.price;
        }

        public static float getPrice2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.price2;
        }

        public static float getPrice3(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.price3;
        }

        public static float getQuantity(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.quantity;
        }

        public static float getQuantityConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.quantityConfidence;
        }

        public static float getSkuConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.skuConfidence;
        }

        public static float getSkuConfidence2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.skuConfidence2;
        }

        public static float getPriceConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.priceConfidence;
        }

        @androidx.annotation.Nullable
        public static String getBrand(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.brand;
        }

        @androidx.annotation.Nullable
        public static String getName(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.name;
        }

        @androidx.annotation.Nullable
        public static String getImageUrl(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.imageUrl;
        }

        @androidx.annotation.Nullable
        public static String getCategory(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.category;
        }

        @androidx.annotation.Nullable
        public static String getUpc(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.upc;
        }

        public static float getUomAmount(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.uomAmount;
        }

        @androidx.annotation.Nullable
        public static String getSize(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.size;
        }

        @androidx.annotation.Nullable
        public static String getRewardsGroup(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.rewardsGroup;
        }

        @androidx.annotation.Nullable
        public static String getCompetitorRewardsGroup(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.competitorRewardsGroup;
        }

        @androidx.annotation.Nullable
        public static String getShippingStatus(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.shippingStatus;
        }

        @androidx.annotation.Nullable
        public static String getFuzzyRsd(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.fuzzyRsd;
        }

        @androidx.annotation.Nullable
        public static String getFuzzyRpn(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.fuzzyRpn;
        }

        public static float getFullPriceConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.fullPriceConfidence;
        }

        public static float getUomPriceConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.uomPriceConfidence;
        }

        public static float getUomPrice(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.uomPrice;
        }

        public static float getUomConfidence(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.uomConfidence;
        }

        /**
         * Accepts null; the mapper passes ProductInfo.upc() straight through.
         */
        @NonNull
        public final MailProductBuilder setUpc(@androidx.annotation.Nullable String upc) {
            this.upc = upc;
            return this;
        }

        @NonNull
        public final MailProductBuilder setDescription(@androidx.annotation.Nullable String description) {
            this.description = description;
            return this;
        }

        @NonNull
        public final MailProductBuilder setDescriptionConfidence(float descriptionConfidence) {
            this.descriptionConfidence = descriptionConfidence;
            return this;
        }

        /**
         * Stores the unit price only; totalPrice must be set separately with setTotalPrice, as
         * nothing derives one from the other.
         */
        @NonNull
        public final MailProductBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public final MailProductBuilder setQuantity(float quantity) {
            this.quantity = quantity;
            return this;
        }

        @NonNull
        public final MailProductBuilder setPriceConfidence(float priceConfidence) {
            this.priceConfidence = priceConfidence;
            return this;
        }

        @NonNull
        public final MailProductBuilder setTotalPrice(float totalPrice) {
            this.totalPrice = totalPrice;
            return this;
        }

        @NonNull
        public final MailProductBuilder setCategory(@androidx.annotation.Nullable String category) {
            this.category = category;
            return this;
        }

        @NonNull
        public final MailProductBuilder setBrand(@androidx.annotation.Nullable String brand) {
            this.brand = brand;
            return this;
        }

        @NonNull
        public final MailProductBuilder setImageUrl(@androidx.annotation.Nullable String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        @NonNull
        public final MailProductBuilder setName(@androidx.annotation.Nullable String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public final MailProductBuilder setSize(@androidx.annotation.Nullable String size) {
            this.size = size;
            return this;
        }

        @NonNull
        public final MailProductBuilder setRewardsGroup(@androidx.annotation.Nullable String rewardsGroup) {
            this.rewardsGroup = rewardsGroup;
            return this;
        }

        @NonNull
        public final MailProductBuilder setCompetitorRewardsGroup(@androidx.annotation.Nullable String competitorRewardsGroup) {
            this.competitorRewardsGroup = competitorRewardsGroup;
            return this;
        }

        /**
         * Returns the stored list reference, possibly null, for the constructor to assign to
         * MailProduct.subProducts.
         */
        @androidx.annotation.Nullable
        public static List getSubProducts(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.subProducts;
        }

        /**
         * Stores the list reference as given; the mapper passes null when a ProductInfo has no
         * sub-products.
         */
        @NonNull
        public final MailProductBuilder setSubProducts(@androidx.annotation.Nullable List<MailProduct> subProducts) {
            this.subProducts = subProducts;
            return this;
        }

        @NonNull
        public final MailProductBuilder setShippingStatus(@androidx.annotation.Nullable String shippingStatus) {
            this.shippingStatus = shippingStatus;
            return this;
        }


        /**
         * Creates a new MailProduct from the builder's current values; later changes to the
         * builder do not reach products already built, except through a shared subProducts list.
         */
        @NonNull
        public MailProduct build() {
            return new MailProduct(this);
        }

        /**
         * Prints the fields in the same order as MailProduct.toString, with string values in
         * single quotes; a null description and a price of 2.5 print as description='null' and
         * price=2.5, because string concatenation turns null into that text.
         */
        public String toString() {
            return "Builder{priceAfterCoupons=" + priceAfterCoupons + ", " +
                    "priceAfterConfidence=" + priceAfterConfidence + ", " +
                    "description='" + description + "', " +
                    "descriptionCount=" + descriptionCount + ", " +
                    "descriptionConfidence=" + descriptionConfidence + ", " +
                    "description2='" + description2 + "', " +
                    "descriptionCount2=" + descriptionCount2 + ", " +
                    "descriptionConfidence2=" + descriptionConfidence2 + ", " +
                    "description3='" + description3 + "', " +
                    "descriptionCount3=" + descriptionCount3 + ", " +
                    "descriptionConfidence3=" + descriptionConfidence3 + ", " +
                    "line=" + line + ", " +
                    "sku='" + sku + "', " +
                    "count=" + count + ", " +
                    "skuConfidence=" + skuConfidence + ", " +
                    "sku2='" + sku2 + "', " +
                    "count2=" + count2 + ", " +
                    "skuConfidence2=" + skuConfidence2 + ", " +
                    "priceConfidence=" + priceConfidence + ", " +
                    "sku3='" + sku3 + "', " +
                    "count3=" + count3 + ", " +
                    "skuConfidence3=" + skuConfidence3 + ", " +
                    "price=" + price + ", " +
                    "price2=" + price2 + ", " +
                    "price3=" + price3 + ", " +
                    "partialPrice='" + partialPrice + "', " +
                    "quantity=" + quantity + ", " +
                    "quantityConfidence=" + quantityConfidence + ", " +
                    "totalPrice=" + totalPrice + ", " +
                    "fullPrice=" + fullPrice + ", " +
                    "fullPriceConfidence=" + fullPriceConfidence + ", " +
                    "uom='" + uom + "', " +
                    "uomConfidence=" + uomConfidence + ", " +
                    "uomAmount=" + uomAmount + ", " +
                    "uomAmountConfidence=" + uomAmountConfidence + ", " +
                    "uomPrice=" + uomPrice + ", " +
                    "uomPriceConfidence=" + uomPriceConfidence + ", " +
                    "ignored=" + ignored + ", " +
                    "notEligible=" + notEligible + ", " +
                    "totalPriceConfidence=" + totalPriceConfidence + ", " +
                    "brand='" + brand + "', " +
                    "name='" + name + "', " +
                    "imageUrl='" + imageUrl + "', " +
                    "category='" + category + "', " +
                    "upc='" + upc + "', " +
                    "size='" + size + "', " +
                    "rewardsGroup='" + rewardsGroup + "', " +
                    "competitorRewardsGroup='" + competitorRewardsGroup + "', " +
                    "shippingStatus='" + shippingStatus + "', " +
                    "fuzzyRsd='" + fuzzyRsd + "', " +
                    "fuzzyRpn='" + fuzzyRpn + "', " +
                    "voided=" + voided + ", " +
                    "probability=" + probability + ", " +
                    "sensitive=" + sensitive + ", " +
                    "subProducts=" + subProducts + "}";
        }

        public static int getCount2(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.count2;
        }

        public static float getSkuConfidence3(@NonNull MailProductBuilder mailProductBuilder) {
            return mailProductBuilder.skuConfidence3;
        }
    }

    /**
     * Each call returns a fresh builder with every field at its default, including probability at
     * -1.0.
     */
    @NonNull
    public static MailProductBuilder newBuilder() {
        return new MailProductBuilder();
    }

    /**
     * Prints priceAfterCoupons first and subProducts last; subProducts goes through the list's own
     * toString, which for a standard list such as ArrayList includes each nested product's
     * toString, and a null list prints as subProducts=null.
     */
    public String toString() {
        return "Mail{" +
                "priceAfterCoupons=" + priceAfterCoupons + ", " +
                "priceAfterConfidence=" + priceAfterConfidence + ", " +
                "description='" + description + "', " +
                "descriptionCount=" + descriptionCount + ", " +
                "descriptionConfidence=" + descriptionConfidence + ", " +
                "description2='" + description2 + "', " +
                "descriptionCount2=" + descriptionCount2 + ", " +
                "descriptionConfidence2=" + descriptionConfidence2 + ", " +
                "description3='" + description3 + "', " +
                "descriptionCount3=" + descriptionCount3 + ", " +
                "descriptionConfidence3=" + descriptionConfidence3 + ", " +
                "line=" + line + ", " +
                "sku='" + sku + "', " +
                "count=" + count + ", " +
                "skuConfidence=" + skuConfidence + ", " +
                "sku2='" + sku2 + "', " +
                "count2=" + count2 + ", " +
                "skuConfidence2=" + skuConfidence2 + ", " +
                "priceConfidence=" + priceConfidence + ", " +
                "sku3='" + sku3 + "', " +
                "count3=" + count3 + ", " +
                "skuConfidence3=" + skuConfidence3 + ", " +
                "price=" + price + ", " +
                "price2=" + price2 + ", " +
                "price3=" + price3 + ", " +
                "partialPrice='" + partialPrice + "', " +
                "quantity=" + quantity + ", " +
                "quantityConfidence=" + quantityConfidence + ", " +
                "totalPrice=" + totalPrice + ", " +
                "fullPrice=" + fullPrice + ", " +
                "fullPriceConfidence=" + fullPriceConfidence + ", " +
                "uom='" + uom + "', " +
                "uomConfidence=" + uomConfidence + ", " +
                "uomAmount=" + uomAmount + ", " +
                "uomAmountConfidence=" + uomAmountConfidence + ", " +
                "uomPrice=" + uomPrice + ", " +
                "uomPriceConfidence=" + uomPriceConfidence + ", " +
                "ignored=" + ignored + ", " +
                "notEligible=" + notEligible + ", " +
                "totalPriceConfidence=" + totalPriceConfidence + ", " +
                "brand='" + brand + "', " +
                "name='" + name + "', " +
                "imageUrl='" + imageUrl + "', " +
                "category='" + category + "', " +
                "upc='" + upc + "', " +
                "size='" + size + "', " +
                "rewardsGroup='" + rewardsGroup + "', " +
                "competitorRewardsGroup='" + competitorRewardsGroup + "', " +
                "shippingStatus='" + shippingStatus + "', " +
                "fuzzyRsd='" + fuzzyRsd + "', " +
                "fuzzyRpn='" + fuzzyRpn + "', " +
                "voided=" + voided + ", " +
                "probability=" + probability + ", " +
                "sensitive=" + sensitive + ", " +
                "subProducts=" + subProducts + "}";
    }


    /**
     * Copies every builder field in toString order, so the product holds the builder's values at
     * this moment; a new field must be added to the builder, this constructor and both toString
     * methods, or it stays at its default.
     */
    public MailProduct(@NonNull MailProductBuilder builder) {
        this.priceAfterCoupons = MailProductBuilder.getPriceAfterCoupons(builder);
        this.priceAfterConfidence = MailProductBuilder.getPriceAfterConfidence(builder);
        this.description = MailProductBuilder.getDescription(builder);
        this.descriptionCount = MailProductBuilder.getDescriptionCount(builder);
        this.descriptionConfidence = MailProductBuilder.getDescriptionConfidence(builder);
        this.description2 = MailProductBuilder.getDescription2(builder);
        this.descriptionCount2 = MailProductBuilder.getDescriptionCount2(builder);
        this.descriptionConfidence2 = MailProductBuilder.getDescriptionConfidence2(builder);
        this.description3 = MailProductBuilder.getDescription3(builder);
        this.descriptionCount3 = MailProductBuilder.getDescriptionCount3(builder);
        this.descriptionConfidence3 = MailProductBuilder.getDescriptionConfidence3(builder);
        this.line = MailProductBuilder.getLine(builder);
        this.sku = MailProductBuilder.getSku(builder);
        this.count = MailProductBuilder.getCount(builder);
        this.skuConfidence = MailProductBuilder.getSkuConfidence(builder);
        this.sku2 = MailProductBuilder.getSku2(builder);
        this.count2 = MailProductBuilder.getCount2(builder);
        this.skuConfidence2 = MailProductBuilder.getSkuConfidence2(builder);
        this.priceConfidence = MailProductBuilder.getPriceConfidence(builder);
        // Read directly from the builder field, as no static getter for sku3 exists.
        this.sku3 = builder.sku3;
        this.count3 = MailProductBuilder.getCount3(builder);
        this.skuConfidence3 = MailProductBuilder.getSkuConfidence3(builder);
        this.price = MailProductBuilder.getPrice(builder);
        this.price2 = MailProductBuilder.getPrice2(builder);
        this.price3 = MailProductBuilder.getPrice3(builder);
        this.partialPrice = MailProductBuilder.getPartialPrice(builder);
        this.quantity = MailProductBuilder.getQuantity(builder);
        this.quantityConfidence = MailProductBuilder.getQuantityConfidence(builder);
        this.totalPrice = MailProductBuilder.getTotalPrice(builder);
        this.fullPrice = MailProductBuilder.getFullPrice(builder);
        this.fullPriceConfidence = MailProductBuilder.getFullPriceConfidence(builder);
        this.uom = MailProductBuilder.getUom(builder);
        this.uomConfidence = MailProductBuilder.getUomConfidence(builder);
        this.uomAmount = MailProductBuilder.getUomAmount(builder);
        this.uomAmountConfidence = MailProductBuilder.getUomAmountConfidence(builder);
        this.uomPrice = MailProductBuilder.getUomPrice(builder);
        this.uomPriceConfidence = MailProductBuilder.getUomPriceConfidence(builder);
        this.ignored = MailProductBuilder.isIgnored(builder);
        this.notEligible = MailProductBuilder.isNotEligible(builder);
        this.totalPriceConfidence = MailProductBuilder.getTotalPriceConfidence(builder);
        this.brand = MailProductBuilder.getBrand(builder);
        this.name = MailProductBuilder.getName(builder);
        this.imageUrl = MailProductBuilder.getImageUrl(builder);
        this.category = MailProductBuilder.getCategory(builder);
        this.upc = MailProductBuilder.getUpc(builder);
        this.size = MailProductBuilder.getSize(builder);
        this.rewardsGroup = MailProductBuilder.getRewardsGroup(builder);
        this.competitorRewardsGroup = MailProductBuilder.getCompetitorRewardsGroup(builder);
        this.shippingStatus = MailProductBuilder.getShippingStatus(builder);
        this.fuzzyRsd = MailProductBuilder.getFuzzyRsd(builder);
        this.fuzzyRpn = MailProductBuilder.getFuzzyRpn(builder);
        this.voided = MailProductBuilder.isVoided(builder);
        // Copies -1.0 when the builder's probability field was never assigned.
        this.probability = MailProductBuilder.getProbability(builder);
        this.sensitive = MailProductBuilder.isSensitive(builder);
        // Assigns the builder's list reference, so the product and the builder share one list
        // object.
        this.subProducts = MailProductBuilder.getSubProducts(builder);
    }
}
