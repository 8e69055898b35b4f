package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.microblink.core.Product;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * <pre>
 * Options for scanning photos or video streams.
 *
 * The scan options require a {@link String} {@code #countryCode()}:
 *
 *   - If none was provided to the {@link Builder}, it defaults to {@code US}.
 *
 * A {@link FrameCharacteristics} can be provided to specify frame characteristics like:
 *
 *   - if frames should be stored in external storage
 *   - if frames should be stored
 *
 * If no frame characteristics are given to the {@link Builder}, default
 * frame characteristics are created when first requested.
 *
 * If a {@link MerchantConfiguration} is not specified, default
 * merchant configuration is created.
 *
 * If a {@link EdgeDetectionConfiguration} is not specified, default
 * edge detection configuration is created.
 *
 * Specify search targets in {@link #searchTargets} as {@link Product}
 *
 * The default values for scan options are the following:
 *
 *   - {@code countryCode} is {@code US}
 *   - {@code frameCharacteristics} are the ones built by {@link FrameCharacteristics#newBuilder()}
 *   - {@code merchantConfiguration} is the one built by {@link MerchantConfiguration#newBuilder()}
 *   - {@code edgeDetectionConfiguration} is the one built by {@link EdgeDetectionConfiguration#newBuilder()}
 * </pre>
 *
 * Use the {@link Builder} to create a new instance of {@link ScanOptions}.
 */
public final class ScanOptions
        implements Parcelable {

    /**
     * Rebuilds through the Parcel constructor, so that constructor's read order must stay in step
     * with writeToParcel.
     */
    public static final Creator<ScanOptions> CREATOR =
            new Creator<ScanOptions>() {
                @Override
                public ScanOptions createFromParcel(Parcel parcel) {
                    return new ScanOptions(parcel);
                }

                @Override
                public ScanOptions[] newArray(int i) {
                    return new ScanOptions[i];
                }
            };

    private final boolean detectDuplicates;
    private final boolean logoDetection;
    private final boolean returnSubProducts;
    private final boolean returnVoidedProducts;
    private final boolean sensitive;
    private final boolean validatePromotions;
    private final List<Product> searchTargets;
    private final List<Slug> promotionSlugs;
    private final MerchantConfiguration merchantConfiguration;
    private final EdgeDetectionConfiguration edgeDetectionConfiguration;
    private FrameCharacteristics frameCharacteristics;
    private String countryCode;

    /**
     * Reads fields in exactly the order writeToParcel writes them: search targets, country code,
     * merchant, frame and edge configurations, four flags, promotion slugs, then sensitive and
     * returnSubProducts. A new field has to go into the same position in both methods, or every
     * later value is read from the wrong bytes.
     */
    public ScanOptions(@NonNull Parcel parcel) {
        // read from the Parcel
        searchTargets = parcel.createTypedArrayList(Product.CREATOR);
        countryCode = parcel.readString();
        // A configuration written as null comes back as null. The builder's defaults therefore do
        // not survive a parcel round trip that carried nulls.
        merchantConfiguration = parcel.readParcelable(MerchantConfiguration.class.getClassLoader());
        frameCharacteristics = parcel.readParcelable(FrameCharacteristics.class.getClassLoader());
        edgeDetectionConfiguration = parcel.readParcelable(EdgeDetectionConfiguration.class.getClassLoader());
        // Each flag travels as one byte, and any non-zero byte reads as true.
        logoDetection = parcel.readByte() != 0;
        detectDuplicates = parcel.readByte() != 0;
        returnVoidedProducts = parcel.readByte() != 0;
        validatePromotions = parcel.readByte() != 0;
        // A list written as null comes back as null, not as an empty list.
        promotionSlugs = parcel.createTypedArrayList(Slug.CREATOR);
        sensitive = parcel.readByte() != 0;
        returnSubProducts = parcel.readByte() != 0;
    }

    /**
     * The lists are assigned by reference, not copied. Changes made later to a list handed to the
     * builder show up in this instance.
     */
    private ScanOptions(Builder builder) {
        searchTargets = builder.searchTargets;
        countryCode = builder.countryCode;
        merchantConfiguration = builder.merchantConfiguration;
        // May be null here; frameCharacteristics() creates the defaults on first use.
        frameCharacteristics = builder.frameCharacteristics;
        edgeDetectionConfiguration = builder.edgeDetectionConfiguration;
        logoDetection = builder.logoDetection;
        detectDuplicates = builder.detectDuplicates;
        returnVoidedProducts = builder.returnVoidedProducts;
        returnSubProducts = builder.returnSubProducts;
        validatePromotions = builder.validatePromotions;
        promotionSlugs = builder.promotionSlugs;
        sensitive = builder.sensitive;
    }

    /**
     * Create a new instance of the {@link Builder}.
     *
     * @return New instance of the {@link Builder}.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The country code used for scanning items, {@code US} if none was set.
     *
     * @return The country code used for scanning items.
     */
    @NonNull
    public String countryCode() {
        // Null and empty both resolve to "US", and the result is stored. Until this getter has run
        // once, toString and writeToParcel still see the raw value.
        if (countryCode == null || countryCode.isEmpty())
            countryCode = "US";
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True if detecting duplicate product scans.
     *
     * @return True if detecting duplicate product scans.
     */
    public boolean detectDuplicates() {
        return detectDuplicates;
    }

    /**
     * True if on-device OCR is used and an edge detection configuration is set.
     *
     * @return True if detect edges in photo.
     */
    public boolean detectEdges() {
        // Needs both on-device OCR and a configuration. The builder starts with a default
        // configuration, so through the builder only the OCR mode normally decides this.
        return BlinkReceiptSdk.onDeviceOcr() && edgeDetectionConfiguration() != null;
    }

    /**
     * True if on-device OCR is used and logo detection is enabled.
     *
     * @return True if detect logo is enabled.
     */
    public boolean detectLogo() {
        // Setting logoDetection alone has no effect while on-device OCR is off.
        return BlinkReceiptSdk.onDeviceOcr() && logoDetection;
    }

    /**
     * {@link EdgeDetectionConfiguration}
     *
     * @return {@link EdgeDetectionConfiguration}
     */
    @Nullable
    public EdgeDetectionConfiguration edgeDetectionConfiguration() {
        return edgeDetectionConfiguration;
    }

    /**
     * True if frames will be saved to external storage.
     *
     * @return True if frames will be saved to external storage.
     */
    public boolean externalStorage() {
        // Calls the getter rather than the field, so default frame characteristics are created if
        // none were set.
        return frameCharacteristics().externalStorage();
    }

    /**
     * True if sensitive data filtering is turned on.
     *
     * @return True if sensitive data filtering is turned on.
     */
    public boolean filterSensitiveData() {
        return sensitive;
    }

    /**
     * The {@link FrameCharacteristics}, created with default values if none were set.
     *
     * @return {@link FrameCharacteristics}.
     */
    @NonNull
    public FrameCharacteristics frameCharacteristics() {
        // Built once and stored; every later call returns the same instance.
        if (frameCharacteristics == null)
            frameCharacteristics = FrameCharacteristics
                    .newBuilder()
                    .build();

        return frameCharacteristics;
    }

    /**
     * {@link MerchantConfiguration}
     *
     * @return {@link MerchantConfiguration}
     */
    @Nullable
    public MerchantConfiguration merchantConfiguration() {
        return merchantConfiguration;
    }

    /**
     * Promotion slugs, or {@code null} if none were set.
     *
     * @return Promotion slugs.
     */
    @Nullable
    public List<Slug> promotionSlugs() {
        return promotionSlugs;
    }

    /**
     * True if sub-products are to be returned.
     *
     * @return True if sub-products are to be returned.
     */
    public boolean returnSubProducts() {
        return returnSubProducts;
    }

    /**
     * True if voided products are to be returned.
     *
     * @return True if voided products are to be returned.
     */
    public boolean returnVoidedProducts() {
        return returnVoidedProducts;
    }

    /**
     * Products to search for, or {@code null} if none were set.
     *
     * @return Products to search for.
     */
    @Nullable
    public List<Product> searchTargets() {
        return searchTargets;
    }

    /**
     * True if frames will be stored.
     *
     * @return True if frames will be stored.
     */
    public boolean storeFrames() {
        return frameCharacteristics().storeFrames();
    }

    @Override
    public String toString() {
        // Prints the raw fields, so countryCode and frameCharacteristics show null until their
        // getters have filled in defaults.
        return "ScanOptions{" +
                ", searchTargets=" + searchTargets +
                ", countryCode='" + countryCode + '\'' +
                ", merchantConfiguration=" + merchantConfiguration +
                ", frameCharacteristics=" + frameCharacteristics +
                ", edgeDetectionConfiguration=" + edgeDetectionConfiguration +
                ", logoDetection=" + logoDetection +
                ", detectDuplicates=" + detectDuplicates +
                ", returnVoidedProducts=" + returnVoidedProducts +
                ", returnSubProducts=" + returnSubProducts +
                ", validatePromotions=" + validatePromotions +
                ", sensitive=" + sensitive +
                ", promotionSlugs=" + promotionSlugs +
                '}';
    }

    /**
     * True if promotion validation is needed.
     *
     * @return True if promotion validation is needed.
     */
    public boolean validatePromotions() {
        return validatePromotions;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeTypedList(searchTargets);
        // Writes the raw field, so an unset code travels as null. The receiving side's
        // countryCode() still resolves it to "US".
        parcel.writeString(countryCode);
        parcel.writeParcelable(merchantConfiguration, i);
        // Null if never set or requested; the receiver then builds defaults on demand.
        parcel.writeParcelable(frameCharacteristics, i);
        parcel.writeParcelable(edgeDetectionConfiguration, i);
        parcel.writeByte((byte) (logoDetection ? 1 : 0));
        parcel.writeByte((byte) (detectDuplicates ? 1 : 0));
        parcel.writeByte((byte) (returnVoidedProducts ? 1 : 0));
        parcel.writeByte((byte) (validatePromotions ? 1 : 0));
        parcel.writeTypedList(promotionSlugs);
        parcel.writeByte((byte) (sensitive ? 1 : 0));
        parcel.writeByte((byte) (returnSubProducts ? 1 : 0));
    }

    /**
     * Builder to assist in creating {@link ScanOptions}.
     */
    public static final class Builder {

        /**
         * Edge detection and merchant configurations start as default-built instances, so build()
         * yields non-null ones unless a caller replaces them.
         */
        private EdgeDetectionConfiguration edgeDetectionConfiguration =
                EdgeDetectionConfiguration
                        .newBuilder()
                        .build();
        /**
         * Left null on purpose; ScanOptions#frameCharacteristics() supplies the default lazily.
         */
        private FrameCharacteristics frameCharacteristics;
        private MerchantConfiguration merchantConfiguration =
                MerchantConfiguration
                        .newBuilder()
                        .build();
        private List<Product> searchTargets;
        /**
         * Null or empty ends up as "US" through ScanOptions#countryCode().
         */
        private String countryCode;
        private boolean logoDetection;
        private boolean detectDuplicates;
        private boolean returnVoidedProducts;
        private boolean returnSubProducts;
        private boolean validatePromotions;
        private List<Slug> promotionSlugs;
        private boolean sensitive;

        /**
         * Build the {@link ScanOptions} object based on parameters provided in this
         * {@link Builder}.
         *
         * @return New instance of {@link ScanOptions} object.
         */
        @NonNull
        public ScanOptions build() {
            // Passes the builder's current values by reference. Reusing this builder after build()
            // shares the same list instances with results already built.
            return new ScanOptions(this);
        }

        /**
         * Country Code used for scanning items.
         *
         * @param countryCode the country code.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder countryCode(@NonNull String countryCode) {
            // Not checked here; an empty string is treated like an unset one and becomes "US".
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Enables detection of duplicate product scans.
         *
         * Default: {@code false}
         *
         * @param detectDuplicates True to enable duplicate product scans.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder detectDuplicates(boolean detectDuplicates) {
            this.detectDuplicates = detectDuplicates;
            return this;
        }

        /**
         * Sets the {@link EdgeDetectionConfiguration}
         *
         * @param edgeDetectionConfiguration {@link EdgeDetectionConfiguration} for this {@link
         *                                   Builder} instance.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder edgeDetectionConfiguration(@NonNull EdgeDetectionConfiguration edgeDetectionConfiguration) {
            // Replaces the default-built configuration. detectEdges() is true only while this is
            // non-null.
            this.edgeDetectionConfiguration = edgeDetectionConfiguration;
            return this;
        }

        /**
         * Enables sensitive data filtering.
         *
         * @param sensitive True to enable sensitive data filtering.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder filterSensitiveData(boolean sensitive) {
            this.sensitive = sensitive;
            return this;
        }

        /**
         * Sets the {@link FrameCharacteristics}.
         *
         * @param frameCharacteristics {@link FrameCharacteristics} to be set.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder frameCharacteristics(@NonNull FrameCharacteristics frameCharacteristics) {
            this.frameCharacteristics = frameCharacteristics;
            return this;
        }

        /**
         * Enables logo detection.
         *
         * @param logoDetection True to enable logo detection.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder logoDetection(boolean logoDetection) {
            // Only takes effect when on-device OCR is in use, as checked by detectLogo().
            this.logoDetection = logoDetection;
            return this;
        }

        /**
         * Sets the {@link MerchantConfiguration}.
         *
         * @param merchantConfiguration the {@link MerchantConfiguration} to be set.
         * @return This {@link Builder} instance.
         */
        @NonNull
        public Builder merchantConfiguration(@NonNull MerchantConfiguration merchantConfiguration) {
            this.merchantConfiguration = merchantConfiguration;
            return this;
        }

        /**
         * Sets the promotion slugs.
         *
         * @param promotionSlugs an instance of {@link List} to be set in this {@link ScanOptions}.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder promotionSlugs(@NonNull List<Slug> promotionSlugs) {
            // Stored as given, without a copy.
            this.promotionSlugs = promotionSlugs;
            return this;
        }

        /**
         * Enables or disables the return of sub products.
         *
         * @param returnSubProducts True if sub-products are to be returned.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder returnSubProducts(boolean returnSubProducts) {
            this.returnSubProducts = returnSubProducts;
            return this;
        }

        /**
         * Enables or disables the return of voided products.
         *
         * Default: {@code false}
         *
         * @param returnVoidedProducts True if voided products are to be returned.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder returnVoidedProducts(boolean returnVoidedProducts) {
            this.returnVoidedProducts = returnVoidedProducts;
            return this;
        }

        /**
         * Sets the {@link List} of products to search for.
         *
         * @param searchTargets an instance of {@link List} of products to search for.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder searchTargets(@NonNull List<Product> searchTargets) {
            // Stored as given, without a copy.
            this.searchTargets = searchTargets;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    ", searchTargets=" + searchTargets +
                    ", countryCode='" + countryCode + '\'' +
                    ", logoDetection=" + logoDetection +
                    ", edgeDetectionConfiguration=" + edgeDetectionConfiguration +
                    ", merchantConfiguration=" + merchantConfiguration +
                    ", frameCharacteristics=" + frameCharacteristics +
                    ", detectDuplicates=" + detectDuplicates +
                    ", returnVoidedProducts=" + returnVoidedProducts +
                    ", returnSubProducts=" + returnSubProducts +
                    ", validatePromotions=" + validatePromotions +
                    ", promotionSlugs=" + promotionSlugs +
                    ", sensitive=" + sensitive +
                    '}';
        }

        /**
         * Sets if promotion verification is needed.
         *
         * Default: {@code false}
         *
         * @param validatePromotions True to enable promotion verification.
         * @return This {@link Builder} instance for chaining.
         */
        @NonNull
        public Builder validatePromotions(boolean validatePromotions) {
            this.validatePromotions = validatePromotions;
            return this;
        }
    }
}
