/*
 * Carries the fields of one product entry (number, description, quantity, prices, names, codes,
 * categories, nested product lists) and moves them between Android components as a Parcelable.
 * Instances come either from Builder.build(), which calls the Builder constructor to copy every
 * builder value through the static Builder getters, or from a Parcel through CREATOR.
 * corrections() is the only method besides the constructors that assigns fields: it overwrites
 * brand, upc, name, image URL, total price and quantity in place. It stashes each replaced value
 * in a matching underscore field and sets per-field modified flags. writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order, underscore fields and flags included,
 * so a correction survives a round trip.
 */
package com.microblink.core;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Keep
public final class Product implements Parcelable {

    @Nullable
    private final StringType productNumber;
    @Nullable
    private final StringType productDescription;
    /**
     * Not final because corrections() replaces it, and likewise unitPrice, totalPrice,
     * productName, brand, upc and imageUrl below.
     */
    @Nullable
    private FloatType quantity;
    @Nullable
    private FloatType unitPrice;
    @Nullable
    private final StringType unitOfMeasure;
    @Nullable
    private FloatType totalPrice;
    /**
     * Primitive, so it reads as 0 when the builder never set it.
     */
    private final float fullPrice;
    private final int line;
    @Nullable
    private String productName;
    @Nullable
    private String brand;
    @Nullable
    private final String category;
    @Nullable
    private final String size;
    @Nullable
    private final String rewardsGroup;
    @Nullable
    private final String competitorRewardsGroup;
    @Nullable
    private String upc;
    @Nullable
    private String imageUrl;
    @Nullable
    private final List<AdditionalLine> additionalLines;
    @Nullable
    private final FloatType priceAfterCoupons;
    @Nullable
    private final String shippingStatus;
    private final boolean isVoided;
    /**
     * Comes from the builder, whose default is -1.0 when no probability was given.
     */
    private final double probability;
    /**
     * Each nested Product is parcelled recursively through CREATOR, and so is each entry of
     * subProducts.
     */
    @Nullable
    private final List<Product> possibleProducts;

    /**
     * Holds the brand that corrections() replaced, or the builder's correctedBrand at
     * construction. The transient keyword only affects Java serialization: this field and the
     * other underscore fields are still written to and read from the Parcel.
     */
    @Nullable
    private transient String _brand;
    @Nullable
    private transient String _upc;

    @Nullable
    private transient FloatType _totalPrice;
    @Nullable
    private transient FloatType _quantity;
    /**
     * Assigned only by corrections() or by the Parcel constructor; the Builder constructor leaves
     * it null.
     */
    @Nullable
    private transient FloatType _unitPrice;

    private final boolean sensitive;
    @Nullable
    private final List<Product> subProducts;
    /**
     * Starts false and is changed only when read from a Parcel.
     */
    private boolean added = false;
    @Nullable
    private transient String _productName;
    @Nullable
    private transient String _imageUrl;
    @Nullable
    private final String blinkReceiptBrand;
    @Nullable
    private final String blinkReceiptCategory;
    @Nullable
    private final String fuelType;
    /**
     * Not final because the Parcel constructor assigns it only when the bundle it reads has keys.
     */
    @Nullable
    private Map<String, String> extendedFields;

    /**
     * Set to true at the end of every corrections() call, whether or not any field actually
     * changed.
     */
    private transient boolean _modified = false;
    /**
     * These four flags are reset at the start of each corrections() call, so they describe only
     * the most recent call.
     */
    private transient boolean _upcModified = false;
    private transient boolean _imageUrlModified = false;
    private transient boolean _productNameModified = false;
    private transient boolean _brandModified = false;

    @Nullable
    private final StringType descriptionPrefix;
    @Nullable
    private final StringType descriptionPostfix;
    @Nullable
    private final StringType skuPrefix;
    @Nullable
    private final StringType skuPostfix;
    @Nullable
    private final List<Map<String, String>> attributes;
    @Nullable
    private final String sector;
    @Nullable
    private final String department;
    @Nullable
    private final String majorCategory;
    @Nullable
    private final String subCategory;
    @Nullable
    private final String itemType;

    /**
     * Copies each builder value by reference, so lists and maps are shared with the builder. The
     * builder's corrected* values become this product's original (underscore) values, and its
     * modified flags become this product's flags.
     */
    public Product(@NonNull Builder builder) {
        productNumber = Builder.getProductNumber(builder);
        productDescription = Builder.getProductDescription(builder);
        _quantity = Builder.getCorrectedQuantity(builder);
        quantity = Builder.getQuantity(builder);
        unitPrice = Builder.getUnitPrice(builder);
        unitOfMeasure = Builder.getUnitOfMeasure(builder);
        _totalPrice = Builder.getCorrectedTotalPrice(builder);
        totalPrice = Builder.getTotalPrice(builder);
        fullPrice = Builder.getFullPrice(builder);
        line = Builder.getLine(builder);
        _productName = Builder.getCorrectedProductName(builder);
        productName = Builder.getProductName(builder);
        _brand = Builder.getCorrectedBrand(builder);
        brand = Builder.getBrand(builder);
        category = Builder.getCategory(builder);
        size = Builder.getSize(builder);
        rewardsGroup = Builder.getRewardsGroup(builder);
        competitorRewardsGroup = Builder.getCompetitorRewardsGroup(builder);
        _upc = Builder.getCorrectedUpc(builder);
        upc = Builder.getUpc(builder);
        _imageUrl = Builder.getCorrectedImageUrl(builder);
        imageUrl = Builder.getImageUrl(builder);
        additionalLines = Builder.getAdditionalLines(builder);
        priceAfterCoupons = Builder.getPriceAfterCoupons(builder);
        shippingStatus = Builder.getShippingStatus(builder);
        isVoided = Builder.isVoided(builder);
        probability = Builder.getProbability(builder);
        possibleProducts = Builder.getPossibleProducts(builder);
        subProducts = Builder.getSubProducts(builder);
        sensitive = Builder.isSensitive(builder);
        blinkReceiptBrand = Builder.getBlinkReceiptBrand(builder);
        blinkReceiptCategory = Builder.getBlinkReceiptCategory(builder);
        fuelType = Builder.getFuelType(builder);
        extendedFields = Builder.getExtendedFields(builder);

        _modified = Builder.isModified(builder);
        _upcModified = Builder.isUpcModified(builder);
        _imageUrlModified = Builder.isImageUrlModified(builder);
        _productNameModified = Builder.isProductNameModified(builder);
        _brandModified = Builder.isBrandModified(builder);

        descriptionPrefix = Builder.getDescriptionPrefix(builder);
        descriptionPostfix = Builder.getDescriptionPostfix(builder);
        skuPrefix = Builder.getSkuPrefix(builder);
        skuPostfix = Builder.getSkuPostfix(builder);
        attributes = Builder.getAttributes(builder);

        sector = Builder.getSector(builder);
        department = Builder.getDepartment(builder);
        majorCategory = Builder.getMajorCategory(builder);
        subCategory = Builder.getSubCategory(builder);
        itemType = Builder.getItemType(builder);
    }

    /**
     * Returns an empty builder whose probability is -1.0, whose sensitive flag is false and whose
     * numeric fields are zero.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    // Applies corrected values; replaced values are kept as the original ones.
    @NonNull
    public Product corrections(@Nullable String brand, @Nullable String upc, @Nullable String productName, @Nullable String imageUrl, float totalPrice, float quantity) {
        // Tracks only total price and quantity changes, because only those require recomputing the
        // unit price.
        boolean modified = false;
        // Clears flags left by an earlier call; the earlier original values stay in the underscore
        // fields until a new change overwrites them.
        this._modified = false;
        this._upcModified = false;
        this._imageUrlModified = false;
        this._productNameModified = false;
        this._brandModified = false;

        // A null argument keeps the current value, and the comparison ignores case, so passing
        // "MILK" when the stored value is "Milk" changes nothing.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase(this.imageUrl)) {
            // Saves the replaced value before overwriting it. With a second call that changes the
            // field again, the first corrected value becomes the original.
            this._imageUrl = this.imageUrl;
            this.imageUrl = imageUrl;
            this._imageUrlModified = true;
        }
        if (productName != null && !productName.equalsIgnoreCase(this.productName)) {
            this._productName = this.productName;
            this.productName = productName;
            this._productNameModified = true;

        }
        if (brand != null && !brand.equalsIgnoreCase(this.brand)) {
            this._brand = this.brand;
            this.brand = brand;
            this._brandModified = true;
        }
        if (upc != null && !upc.equalsIgnoreCase(this.upc)) {
            this._upc = this.upc;
            this.upc = upc;
            this._upcModified = true;
        }
        // The total price is corrected only when one already exists, and the new value keeps the
        // old value's confidence.
        if (this.totalPrice != null) {
            // Uses a tolerance of 0.001, so with a stored value of 4.99, passing 4.9905 is treated
            // as unchanged, while 5.0 replaces it.
            if (Math.abs(totalPrice - this.totalPrice.value()) > 0.001) {
                this._totalPrice = this.totalPrice;
                this.totalPrice = new FloatType(totalPrice, this.totalPrice.confidence());
                modified = true;
            }
        }
        // A missing quantity is compared as 0.001, so passing 1.0 counts as a change and creates a
        // quantity, while passing 0.001 leaves it null.
        if (Math.abs(quantity - (this.quantity == null ? 0.001f : this.quantity.value())) > 0.001) {
            this._quantity = this.quantity;
            this.quantity = new FloatType(quantity);
            modified = true;
        }
        if (modified) {
            // Records the old unit price before the division. The recorded value stays even if the
            // division then fails.
            this._unitPrice = this.unitPrice;
            try {
                // Divides the arguments, not the stored fields. For example, totalPrice 6.0 and
                // quantity 3.0 give 2.0. Quantity 0 gives infinity, and 0/0 gives NaN; both throw,
                // the exception goes to Timberland.e, and unitPrice keeps its old value.
                float computedUnitPrice = totalPrice / quantity;
                if (Float.isNaN(computedUnitPrice) || Float.isInfinite(computedUnitPrice)) {
                    throw new ArithmeticException("unit price is not a finite number");
                }
                this.unitPrice = new FloatType(computedUnitPrice);
            } catch (Exception e) {
                Timberland.e(e);
            }
        }

        // Marks the product as corrected on every call, even when every argument matched the
        // current values.
        this._modified = true;
        // Returns the same mutated instance rather than a copy.
        return this;
    }

    public boolean added() {
        return added;
    }

    @Nullable
    public List<AdditionalLine> additionalLines() {
        return additionalLines;
    }

    @Nullable
    public List<Map<String, String>> attributes() {
        return attributes;
    }

    @Nullable
    public String blinkReceiptBrand() {
        return blinkReceiptBrand;
    }

    @Nullable
    public String blinkReceiptCategory() {
        return blinkReceiptCategory;
    }

    @Nullable
    public String brand() {
        return brand;
    }

    public boolean brandModified() {
        return _brandModified;
    }

    /**
     * Copies the current values into a fresh builder. The original values, the modified flags and
     * added are not passed on, so a product built from it carries no correction history. Lists,
     * maps and nested products are shared by reference.
     */
    public Builder builder() {
        return newBuilder()
                .productNumber(productNumber)
                .description(productDescription)
                .quantity(quantity)
                .unitPrice(unitPrice)
                .unitOfMeasure(unitOfMeasure)
                .totalPrice(totalPrice)
                .fullPrice(fullPrice)
                .line(line)
                .productName(productName)
                .brand(brand)
                .category(category)
                .size(size)
                .rewardsGroup(rewardsGroup)
                .competitorRewardsGroup(competitorRewardsGroup)
                .upc(upc)
                .imageUrl(imageUrl)
                .additionalLines(additionalLines)
                .priceAfterCoupons(priceAfterCoupons)
                .shippingStatus(shippingStatus)
                .voided(isVoided)
                .probability(probability)
                .possibleProducts(possibleProducts)
                .subProducts(subProducts)
                .sensitive(sensitive)
                .blinkReceiptBrand(blinkReceiptBrand)
                .blinkReceiptCategory(blinkReceiptCategory)
                .extendedFields(extendedFields)
                .fuelType(fuelType)
                .descriptionPrefix(descriptionPrefix)
                .descriptionPostfix(descriptionPostfix)
                .skuPrefix(skuPrefix)
                .skuPostfix(skuPostfix)
                .attributes(attributes)
                .sector(sector)
                .department(department)
                .majorCategory(majorCategory)
                .subCategory(subCategory)
                .itemType(itemType);
    }

    @Nullable
    public String category() {
        return category;
    }

    @Nullable
    public String competitorRewardsGroup() {
        return competitorRewardsGroup;
    }

    @Nullable
    public String department() {
        return department;
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcelled data contains no file descriptors.
        return 0;
    }

    @Nullable
    public StringType description() {
        return productDescription;
    }

    @Nullable
    public StringType descriptionPostfix() {
        return descriptionPostfix;
    }

    @Nullable
    public StringType descriptionPrefix() {
        return descriptionPrefix;
    }

    @Nullable
    public Map<String, String> extendedFields() {
        return extendedFields;
    }

    @Nullable
    public String fuelType() {
        return fuelType;
    }

    /**
     * Primitive, so it reads as 0 when never set.
     */
    public float fullPrice() {
        return this.fullPrice;
    }

    @Nullable
    public String imageUrl() {
        return imageUrl;
    }

    public boolean imageUrlModified() {
        return _imageUrlModified;
    }

    @Nullable
    public String itemType() {
        return itemType;
    }

    public int line() {
        return line;
    }

    @Nullable
    public String majorCategory() {
        return majorCategory;
    }

    /**
     * Reads true after any corrections() call, or when a builder or Parcel supplied true.
     */
    public boolean modified() {
        return _modified;
    }

    /**
     * Null unless corrections() changed the brand or the builder supplied correctedBrand.
     */
    @Nullable
    public String originalBrand() {
        return _brand;
    }

    @Nullable
    public String originalImageUrl() {
        return _imageUrl;
    }

    @Nullable
    public String originalProductName() {
        return _productName;
    }

    /**
     * Can stay null after a quantity correction when the previous quantity was null, since the
     * null is what gets stored as the original.
     */
    @Nullable
    public FloatType originalQuantity() {
        return _quantity;
    }

    @Nullable
    public FloatType originalTotalPrice() {
        return _totalPrice;
    }

    /**
     * Set only when corrections() changed the total price or the quantity; the Builder constructor
     * never fills it.
     */
    @Nullable
    public FloatType originalUnitPrice() {
        return _unitPrice;
    }

    @Nullable
    public String originalUpc() {
        return _upc;
    }

    @Nullable
    public List<Product> possibleProducts() {
        return possibleProducts;
    }

    @Nullable
    public FloatType priceAfterCoupons() {
        return priceAfterCoupons;
    }

    /**
     * Reads -1.0 when the builder was left at its default.
     */
    public double probability() {
        return probability;
    }

    @Nullable
    public String productName() {
        return productName;
    }

    public boolean productNameModified() {
        return _productNameModified;
    }

    @Nullable
    public StringType productNumber() {
        return productNumber;
    }

    @Nullable
    public FloatType quantity() {
        return quantity;
    }

    @Nullable
    public String rewardsGroup() {
        return rewardsGroup;
    }

    @Nullable
    public String sector() {
        return sector;
    }

    public boolean sensitive() {
        return sensitive;
    }

    @Nullable
    public String shippingStatus() {
        return shippingStatus;
    }

    @Nullable
    public String size() {
        return size;
    }

    @Nullable
    public StringType skuPostfix() {
        return skuPostfix;
    }

    @Nullable
    public StringType skuPrefix() {
        return skuPrefix;
    }

    @Nullable
    public String subCategory() {
        return subCategory;
    }

    @Nullable
    public List<Product> subProducts() {
        return subProducts;
    }

    @Override
    public String toString() {
        // Includes the original values and every modified flag, so the log output shows both sides
        // of a correction.
        return "Product{" +
                "productNumber=" + productNumber +
                ", productDescription=" + productDescription +
                ", quantity=" + quantity +
                ", unitPrice=" + unitPrice +
                ", unitOfMeasure=" + unitOfMeasure +
                ", totalPrice=" + totalPrice +
                ", fullPrice=" + fullPrice +
                ", line=" + line +
                ", productName='" + productName + '\'' +
                ", brand='" + brand + '\'' +
                ", category='" + category + '\'' +
                ", size='" + size + '\'' +
                ", rewardsGroup='" + rewardsGroup + '\'' +
                ", competitorRewardsGroup='" + competitorRewardsGroup + '\'' +
                ", upc='" + upc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", shippingStatus='" + shippingStatus + '\'' +
                ", additionalLines=" + additionalLines +
                ", priceAfterCoupons=" + priceAfterCoupons +
                ", isVoided=" + isVoided +
                ", probability=" + probability +
                ", sensitive=" + sensitive +
                ", possibleProducts=" + possibleProducts +
                ", subProducts=" + subProducts +
                ", added=" + added +
                ", _brand='" + _brand + '\'' +
                ", _productName='" + _productName + '\'' +
                ", _imageUrl='" + _imageUrl + '\'' +
                ", _upc='" + _upc + '\'' +
                ", _totalPrice=" + _totalPrice +
                ", _quantity=" + _quantity +
                ", _unitPrice=" + _unitPrice +
                ", blinkReceiptBrand='" + blinkReceiptBrand + '\'' +
                ", blinkReceiptCategory='" + blinkReceiptCategory + '\'' +
                ", extendedFields=" + extendedFields +
                ", fuelType='" + fuelType + '\'' +
                ", _modified=" + _modified +
                ", _upcModified=" + _upcModified +
                ", _imageUrlModified=" + _imageUrlModified +
                ", _productNameModified=" + _productNameModified +
                ", _brandModified=" + _brandModified +
                ", descriptionPrefix=" + descriptionPrefix +
                ", descriptionPostfix=" + descriptionPostfix +
                ", skuPrefix=" + skuPrefix +
                ", skuPostfix=" + skuPostfix +
                ", attributes=" + attributes +
                ", sector='" + sector + '\'' +
                ", department='" + department + '\'' +
                ", majorCategory='" + majorCategory + '\'' +
                ", subCategory='" + subCategory + '\'' +
                ", itemType='" + itemType + '\'' +
                '}';
    }

    @Nullable
    public FloatType totalPrice() {
        return totalPrice;
    }

    @Nullable
    public StringType unitOfMeasure() {
        return unitOfMeasure;
    }

    @Nullable
    public FloatType unitPrice() {
        return unitPrice;
    }

    @Nullable
    public String upc() {
        return upc;
    }

    public boolean upcModified() {
        return _upcModified;
    }

    public boolean voided() {
        return isVoided;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order here is the wire format: each value must be read back at the same
        // position in Product(Parcel), so any new field must be appended to both methods in the
        // same place.
        dest.writeParcelable(this.productNumber, flags);
        dest.writeParcelable(this.productDescription, flags);
        dest.writeParcelable(this.quantity, flags);
        dest.writeParcelable(this.unitPrice, flags);
        dest.writeParcelable(this.unitOfMeasure, flags);
        dest.writeParcelable(this.totalPrice, flags);
        // fullPrice and line are primitives, so they are written directly rather than as
        // Parcelables.
        dest.writeFloat(this.fullPrice);
        dest.writeInt(this.line);
        dest.writeString(this.productName);
        dest.writeString(this.brand);
        dest.writeString(this.category);
        dest.writeString(this.size);
        dest.writeString(this.rewardsGroup);
        dest.writeString(this.competitorRewardsGroup);
        dest.writeString(this.upc);
        dest.writeString(this.imageUrl);
        // A null list is written as -1, and createTypedArrayList reads that back as null, so null
        // and empty lists stay distinct.
        dest.writeTypedList(this.additionalLines);
        dest.writeParcelable(this.priceAfterCoupons, flags);
        dest.writeString(this.shippingStatus);
        // Booleans travel as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isVoided ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.probability);
        // Each possible product is written with this same method, recursively.
        dest.writeTypedList(this.possibleProducts);
        // Original values and flags are parcelled too, so corrections survive passing the object
        // between components.
        dest.writeString(this._brand);
        dest.writeString(this._upc);
        dest.writeParcelable(this._totalPrice, flags);
        dest.writeParcelable(this._quantity, flags);
        dest.writeParcelable(this._unitPrice, flags);
        dest.writeByte(this._modified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.added ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sensitive ? (byte) 1 : (byte) 0);
        dest.writeString(this._productName);
        dest.writeString(this._imageUrl);
        dest.writeTypedList(this.subProducts);
        dest.writeString(this.blinkReceiptBrand);
        dest.writeString(this.blinkReceiptCategory);
        dest.writeByte(this._upcModified ? (byte) 1 : (byte) 0);
        dest.writeByte(this._imageUrlModified ? (byte) 1 : (byte) 0);
        dest.writeByte(this._productNameModified ? (byte) 1 : (byte) 0);
        dest.writeByte(this._brandModified ? (byte) 1 : (byte) 0);
        // Map values are written as a Bundle built by CollectionUtils.bundle; the reader turns it
        // back into a map.
        dest.writeBundle(CollectionUtils.bundle(extendedFields));
        dest.writeString(fuelType);
        dest.writeParcelable(descriptionPrefix, flags);
        dest.writeParcelable(descriptionPostfix, flags);
        dest.writeParcelable(skuPrefix, flags);
        dest.writeParcelable(skuPostfix, flags);
        // Always writes a list, empty when attributes is null or empty, so the reader gets an
        // empty list instead of null.
        List<Bundle> bundles = new ArrayList<>();
        if (!CollectionUtils.isNullOrEmpty(attributes)) {
            for (Map<String, String> attribute : attributes) {
                // Converts each attribute map to a Bundle so that writeList can store it.
                bundles.add(CollectionUtils.bundle(attribute));
            }
        }
        // writeList stores a type-tagged list, which readArrayList below reads back.
        dest.writeList(bundles);
        dest.writeString(sector);
        dest.writeString(department);
        dest.writeString(majorCategory);
        dest.writeString(subCategory);
        dest.writeString(itemType);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. The class loaders are passed so
     * the nested Parcelable types can be resolved.
     */
    public Product(@NonNull Parcel in) {
        this.productNumber = in.readParcelable(StringType.class.getClassLoader());
        this.productDescription = in.readParcelable(StringType.class.getClassLoader());
        this.quantity = in.readParcelable(FloatType.class.getClassLoader());
        this.unitPrice = in.readParcelable(FloatType.class.getClassLoader());
        this.unitOfMeasure = in.readParcelable(StringType.class.getClassLoader());
        this.totalPrice = in.readParcelable(FloatType.class.getClassLoader());
        this.fullPrice = in.readFloat();
        this.line = in.readInt();
        this.productName = in.readString();
        this.brand = in.readString();
        this.category = in.readString();
        this.size = in.readString();
        this.rewardsGroup = in.readString();
        this.competitorRewardsGroup = in.readString();
        this.upc = in.readString();
        this.imageUrl = in.readString();
        // Returns null when the list was written as null, and otherwise builds each element
        // through AdditionalLine.CREATOR.
        this.additionalLines = in.createTypedArrayList(AdditionalLine.CREATOR);
        this.priceAfterCoupons = in.readParcelable(FloatType.class.getClassLoader());
        this.shippingStatus = in.readString();
        this.isVoided = in.readByte() != 0;
        this.probability = in.readDouble();
        // Recurses into this class's CREATOR for nested products.
        this.possibleProducts = in.createTypedArrayList(Product.CREATOR);
        this._brand = in.readString();
        this._upc = in.readString();
        this._totalPrice = in.readParcelable(FloatType.class.getClassLoader());
        this._quantity = in.readParcelable(FloatType.class.getClassLoader());
        this._unitPrice = in.readParcelable(FloatType.class.getClassLoader());
        this._modified = in.readByte() != 0;
        this.added = in.readByte() != 0;
        this.sensitive = in.readByte() != 0;
        this._productName = in.readString();
        this._imageUrl = in.readString();
        this.subProducts = in.createTypedArrayList(Product.CREATOR);
        this.blinkReceiptBrand = in.readString();
        this.blinkReceiptCategory = in.readString();
        this._upcModified = in.readByte() != 0;
        this._imageUrlModified = in.readByte() != 0;
        this._productNameModified = in.readByte() != 0;
        this._brandModified = in.readByte() != 0;
        // The bundle is read with this class's loader and then copied into a plain map.
        Bundle bundle = in.readBundle(Product.class.getClassLoader());
        // extendedFields stays null when no bundle was read or the bundle has no keys.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (!CollectionUtils.isNullOrEmpty(keys)) {
                this.extendedFields = new HashMap<>();
                for (String key : keys) {
                    // Bundle.getString returns null for a value that is not a String. Such
                    // entries, and empty strings, are dropped, so a bundle holding only empty
                    // values yields an empty map.
                    String value = bundle.getString(key);
                    if (!StringUtils.isNullOrEmpty(value)) {
                        extendedFields.put(key, value);
                    }
                }
            }
        }
        this.fuelType = in.readString();
        this.descriptionPrefix = in.readParcelable(StringType.class.getClassLoader());
        this.descriptionPostfix = in.readParcelable(StringType.class.getClassLoader());
        this.skuPrefix = in.readParcelable(StringType.class.getClassLoader());
        this.skuPostfix = in.readParcelable(StringType.class.getClassLoader());
        // Reads back the list of Bundles that writeToParcel always writes, so it is not expected
        // to be null here.
        List<?> list = in.readArrayList(Product.class.getClassLoader());
        // attributes is always non-null after unparcelling, even if the sender's attributes were
        // null.
        this.attributes = new ArrayList<>();
        for (Object o : list) {
            // Skips any list element that is not a Bundle.
            if (o instanceof Bundle) {
                Bundle attributeBundle = (Bundle) o;
                Set<String> keys = attributeBundle.keySet();
                // A bundle with no keys adds nothing. A bundle whose values are all empty still
                // adds an empty map.
                if (!CollectionUtils.isNullOrEmpty(keys)) {
                    Map<String, String> map = new HashMap<>();
                    for (String key : keys) {
                        String value = attributeBundle.getString(key);
                        if (!StringUtils.isNullOrEmpty(value)) {
                            map.put(key, value);
                        }
                    }
                    attributes.add(map);
                }
            }
        }
        this.sector = in.readString();
        this.department = in.readString();
        this.majorCategory = in.readString();
        this.subCategory = in.readString();
        this.itemType = in.readString();
    }

    /**
     * Required by Parcelable. It is also used recursively for possibleProducts and subProducts.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Creator contract expects.
            return new Product[size];
        }
    };

    /**
     * Collects values in public mutable fields through fluent setters, each of which returns the
     * same builder. The Product constructor reads the fields back through the static getters. A
     * builder can be reused, and each build() call creates a new product that shares the builder's
     * lists and maps.
     */
    public static class Builder {

        @Nullable
        public StringType productNumber;
        @Nullable
        public StringType productDescription;
        @Nullable
        public FloatType quantity;
        @Nullable
        public FloatType unitPrice;
        @Nullable
        public StringType unitOfMeasure;
        @Nullable
        public FloatType totalPrice;
        public float fullPrice;
        public int line;
        @Nullable
        public String productName;
        @Nullable
        public String brand;
        @Nullable
        public String category;
        @Nullable
        public String size;
        @Nullable
        public String rewardsGroup;
        @Nullable
        public String competitorRewardsGroup;
        @Nullable
        public String upc;
        @Nullable
        public String imageUrl;
        @Nullable
        public String shippingStatus;
        @Nullable
        public List<AdditionalLine> additionalLines;
        @Nullable
        public FloatType priceAfterCoupons;
        public boolean voided;
        /**
         * Defaults to -1.0, which a product keeps when no probability is given.
         */
        public double probability = -1.0;
        @Nullable
        public List<Product> possibleProducts;
        /**
         * The corrected* fields become the built product's original values, returned by
         * originalTotalPrice(), originalBrand() and similar methods.
         */
        @Nullable
        public transient FloatType correctedTotalPrice;
        @Nullable
        public transient FloatType correctedQuantity;
        /**
         * Filled by _unitPrice(); the Product constructor reads no getter for it.
         */
        @Nullable
        public transient FloatType correctedUnitPrice;
        @Nullable
        public transient String correctedBrand;
        @Nullable
        public transient String correctedProductName;
        @Nullable
        public transient String correctedImageUrl;
        @Nullable
        public transient String correctedUpc;
        public boolean sensitive = false;
        @Nullable
        public List<Product> subProducts;
        /**
         * Held only by the builder; the Product constructor does not read it.
         */
        public boolean added = false;
        @Nullable
        public String blinkReceiptBrand;
        @Nullable
        public String blinkReceiptCategory;
        @Nullable
        public Map<String, String> extendedFields;
        @Nullable
        public String fuelType;

        /**
         * Copied into the product's flags by the constructor, where corrections() will reset them
         * on its next call.
         */
        public transient boolean modified = false;
        public transient boolean upcModified = false;
        public transient boolean imageUrlModified = false;
        public transient boolean productNameModified = false;
        public transient boolean brandModified = false;

        @Nullable
        public StringType descriptionPrefix;
        @Nullable
        public StringType descriptionPostfix;
        @Nullable
        public StringType skuPrefix;
        @Nullable
        public StringType skuPostfix;
        @Nullable
        public List<Map<String, String>> attributes;
        @Nullable
        public String sector;
        @Nullable
        public String department;
        @Nullable
        public String majorCategory;
        @Nullable
        public String subCategory;
        @Nullable
        public String itemType;

        /**
         * The static getters exist for the Product constructor. Those returning raw List or Map
         * are assigned to typed fields through an unchecked conversion.
         */
        public static String getCorrectedBrand(Builder builder) {
            return builder.correctedBrand;
        }

        public static String getCorrectedImageUrl(Builder builder) {
            return builder.correctedImageUrl;
        }

        public static String getCorrectedProductName(Builder builder) {
            return builder.correctedProductName;
        }

        public static FloatType getCorrectedQuantity(Builder builder) {
            return builder.correctedQuantity;
        }

        public static FloatType getCorrectedTotalPrice(Builder builder) {
            return builder.correctedTotalPrice;
        }

        public static String getCorrectedUpc(Builder builder) {
            return builder.correctedUpc;
        }

        /**
         * Raw List return; the element type is assumed to be AdditionalLine by the receiving
         * field.
         */
        public static List getAdditionalLines(Builder builder) {
            return builder.additionalLines;
        }

        public static String getBlinkReceiptBrand(Builder builder) {
            return builder.blinkReceiptBrand;
        }

        public static String getBlinkReceiptCategory(Builder builder) {
            return builder.blinkReceiptCategory;
        }

        public static String getBrand(Builder builder) {
            return builder.brand;
        }

        public static String getCategory(Builder builder) {
            return builder.category;
        }

        public static String getCompetitorRewardsGroup(Builder builder) {
            return builder.competitorRewardsGroup;
        }

        /**
         * Raw Map return, assigned to a Map<String, String> field by the Product constructor.
         */
        public static Map getExtendedFields(Builder builder) {
            return builder.extendedFields;
        }

        public static String getFuelType(Builder builder) {
            return builder.fuelType;
        }

        public static float getFullPrice(Builder builder) {
            return builder.fullPrice;
        }

        public static String getImageUrl(Builder builder) {
            return builder.imageUrl;
        }

        public static boolean isImageUrlModified(Builder builder) {
            return builder.imageUrlModified;
        }

        public static int getLine(Builder builder) {
            return builder.line;
        }

        public static boolean isModified(Builder builder) {
            return builder.modified;
        }

        /**
         * Returns -1.0 unless probability() was called.
         */
        public static double getProbability(Builder builder) {
            return builder.probability;
        }

        public static String getProductName(Builder builder) {
            return builder.productName;
        }

        public static boolean isProductNameModified(Builder builder) {
            return builder.productNameModified;
        }

        public static StringType getProductNumber(Builder builder) {
            return builder.productNumber;
        }

        public static StringType getProductDescription(Builder builder) {
            return builder.productDescription;
        }

        public static FloatType getQuantity(Builder builder) {
            return builder.quantity;
        }

        public static String getRewardsGroup(Builder builder) {
            return builder.rewardsGroup;
        }

        public static String getShippingStatus(Builder builder) {
            return builder.shippingStatus;
        }

        public static String getSize(Builder builder) {
            return builder.size;
        }

        public static StringType getSkuPostfix(Builder builder) {
            return builder.skuPostfix;
        }

        public static StringType getSkuPrefix(Builder builder) {
            return builder.skuPrefix;
        }

        public static List getSubProducts(Builder builder) {
            return builder.subProducts;
        }

        public static FloatType getTotalPrice(Builder builder) {
            return builder.totalPrice;
        }

        public static StringType getUnitOfMeasure(Builder builder) {
            return builder.unitOfMeasure;
        }

        public static FloatType getUnitPrice(Builder builder) {
            return builder.unitPrice;
        }

        public static String getUpc(Builder builder) {
            return builder.upc;
        }

        public static boolean isUpcModified(Builder builder) {
            return builder.upcModified;
        }

        public static boolean isVoided(Builder builder) {
            return builder.voided;
        }

        public static List getPossibleProducts(Builder builder) {
            return builder.possibleProducts;
        }

        public static FloatType getPriceAfterCoupons(Builder builder) {
            return builder.priceAfterCoupons;
        }

        public static String getDepartment(Builder builder) {
            return builder.department;
        }

        public static String getMajorCategory(Builder builder) {
            return builder.majorCategory;
        }

        public static String getSubCategory(Builder builder) {
            return builder.subCategory;
        }

        public static boolean isBrandModified(Builder builder) {
            return builder.brandModified;
        }

        public static String getSector(Builder builder) {
            return builder.sector;
        }

        public static StringType getDescriptionPrefix(Builder builder) {
            return builder.descriptionPrefix;
        }

        public static StringType getDescriptionPostfix(Builder builder) {
            return builder.descriptionPostfix;
        }

        public static List getAttributes(Builder builder) {
            return builder.attributes;
        }

        public static boolean isSensitive(Builder builder) {
            return builder.sensitive;
        }

        public static String getItemType(Builder builder) {
            return builder.itemType;
        }

        public Builder added(boolean added) {
            this.added = added;
            return this;
        }

        public Builder additionalLines(@Nullable List<AdditionalLine> additionalLines) {
            this.additionalLines = additionalLines;
            return this;
        }

        public Builder attributes(@Nullable List<Map<String, String>> attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder blinkReceiptBrand(@Nullable String blinkReceiptBrand) {
            this.blinkReceiptBrand = blinkReceiptBrand;
            return this;
        }

        public Builder blinkReceiptCategory(@Nullable String blinkReceiptCategory) {
            this.blinkReceiptCategory = blinkReceiptCategory;
            return this;
        }

        public Builder brand(@Nullable String brand) {
            this.brand = brand;
            return this;
        }

        public Builder brandModified(boolean brandModified) {
            this.brandModified = brandModified;
            return this;
        }

        /**
         * Creates a new Product each time from the current field values; later setter calls do not
         * affect products already built.
         */
        public Product build() {
            return new Product(this);
        }

        public Builder category(@Nullable String category) {
            this.category = category;
            return this;
        }

        public Builder competitorRewardsGroup(@Nullable String competitorRewardsGroup) {
            this.competitorRewardsGroup = competitorRewardsGroup;
            return this;
        }

        /**
         * The value set here becomes originalBrand() of the built product, not its brand().
         */
        public Builder correctedBrand(@Nullable String correctedBrand) {
            this.correctedBrand = correctedBrand;
            return this;
        }

        public Builder correctedImageUrl(@Nullable String correctedImageUrl) {
            this.correctedImageUrl = correctedImageUrl;
            return this;
        }

        public Builder correctedProductName(@Nullable String correctedProductName) {
            this.correctedProductName = correctedProductName;
            return this;
        }

        /**
         * Becomes originalQuantity() of the built product.
         */
        public Builder correctedQuantity(@Nullable FloatType correctedQuantity) {
            this.correctedQuantity = correctedQuantity;
            return this;
        }

        /**
         * Becomes originalTotalPrice() of the built product.
         */
        public Builder correctedTotalPrice(@Nullable FloatType correctedTotalPrice) {
            this.correctedTotalPrice = correctedTotalPrice;
            return this;
        }

        public Builder correctedUpc(@Nullable String correctedUpc) {
            this.correctedUpc = correctedUpc;
            return this;
        }

        @NonNull
        public Builder department(@Nullable String department) {
            this.department = department;
            return this;
        }

        public Builder description(@Nullable StringType productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public Builder descriptionPostfix(@Nullable StringType descriptionPostfix) {
            this.descriptionPostfix = descriptionPostfix;
            return this;
        }

        public Builder descriptionPrefix(@Nullable StringType descriptionPrefix) {
            this.descriptionPrefix = descriptionPrefix;
            return this;
        }

        public Builder extendedFields(@Nullable Map<String, String> extendedFields) {
            this.extendedFields = extendedFields;
            return this;
        }

        public Builder fuelType(@Nullable String fuelType) {
            this.fuelType = fuelType;
            return this;
        }

        public Builder fullPrice(float fullPrice) {
            this.fullPrice = fullPrice;
            return this;
        }

        public Builder imageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder imageUrlModified(boolean imageUrlModified) {
            this.imageUrlModified = imageUrlModified;
            return this;
        }

        public Builder itemType(@Nullable String itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder line(int line) {
            this.line = line;
            return this;
        }

        @NonNull
        public Builder majorCategory(@Nullable String majorCategory) {
            this.majorCategory = majorCategory;
            return this;
        }

        /**
         * Sets the product's modified() result directly, without any corrections() call.
         */
        public Builder modified(boolean modified) {
            this.modified = modified;
            return this;
        }

        public Builder possibleProducts(@Nullable List<Product> possibleProducts) {
            this.possibleProducts = possibleProducts;
            return this;
        }

        public Builder priceAfterCoupons(@Nullable FloatType priceAfterCoupons) {
            this.priceAfterCoupons = priceAfterCoupons;
            return this;
        }

        /**
         * Overrides the -1.0 default.
         */
        public Builder probability(double probability) {
            this.probability = probability;
            return this;
        }

        public Builder productName(@Nullable String productName) {
            this.productName = productName;
            return this;
        }

        public Builder productNameModified(boolean productNameModified) {
            this.productNameModified = productNameModified;
            return this;
        }

        public Builder productNumber(@Nullable StringType productNumber) {
            this.productNumber = productNumber;
            return this;
        }

        public Builder quantity(@Nullable FloatType quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder rewardsGroup(@Nullable String rewardsGroup) {
            this.rewardsGroup = rewardsGroup;
            return this;
        }

        @NonNull
        public Builder sector(@Nullable String sector) {
            this.sector = sector;
            return this;
        }

        public Builder sensitive(boolean sensitive) {
            this.sensitive = sensitive;
            return this;
        }

        public Builder shippingStatus(@Nullable String shippingStatus) {
            this.shippingStatus = shippingStatus;
            return this;
        }

        public Builder size(@Nullable String size) {
            this.size = size;
            return this;
        }

        public Builder skuPostfix(@Nullable StringType skuPostfix) {
            this.skuPostfix = skuPostfix;
            return this;
        }

        public Builder skuPrefix(@Nullable StringType skuPrefix) {
            this.skuPrefix = skuPrefix;
            return this;
        }

        @NonNull
        public Builder subCategory(@Nullable String subCategory) {
            this.subCategory = subCategory;
            return this;
        }

        public Builder subProducts(@Nullable List<Product> subProducts) {
            this.subProducts = subProducts;
            return this;
        }

        public Builder totalPrice(@Nullable FloatType totalPrice) {
            this.totalPrice = totalPrice;
            return this;
        }

        public Builder unitOfMeasure(@Nullable StringType unitOfMeasure) {
            this.unitOfMeasure = unitOfMeasure;
            return this;
        }

        public Builder unitPrice(@Nullable FloatType unitPrice) {
            this.unitPrice = unitPrice;
            return this;
        }

        public Builder upc(@Nullable String upc) {
            this.upc = upc;
            return this;
        }

        public Builder upcModified(boolean upcModified) {
            this.upcModified = upcModified;
            return this;
        }

        public Builder voided(boolean voided) {
            this.voided = voided;
            return this;
        }

        /**
         * Stores the value in correctedUnitPrice, not unitPrice.
         */
        public Builder _unitPrice(@Nullable FloatType unitPrice) {
            correctedUnitPrice = unitPrice;
            return this;
        }
    }
}
