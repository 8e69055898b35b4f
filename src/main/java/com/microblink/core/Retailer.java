package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Retailers the recognizer treats specially, each with its retailer id and the banner id that
 * merchant detection reports for it.
 */
public enum Retailer implements Parcelable {
    UNKNOWN(-1, -1),
    TARGET(1, 1),
    COSTCO(2, 2),
    AMAZON(60, 60),
    BURGER_KING(102, 102),
    POPEYES(103, 103),
    PETCO(104, 104),
    MAKRO(105, 105);

    private final int id;
    private final int bannerId;

    Retailer(int id, int bannerId) {
        this.id = id;
        this.bannerId = bannerId;
    }

    public int id() {
        return id;
    }

    public int bannerId() {
        return bannerId;
    }

    /**
     * The retailer with the given banner id, or {@link #UNKNOWN} when none has it.
     */
    @NonNull
    public static Retailer fromBannerId(int bannerId) {
        for (Retailer retailer : values()) {
            if (retailer.bannerId == bannerId) {
                return retailer;
            }
        }
        return UNKNOWN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<Retailer> CREATOR = new Creator<Retailer>() {
        @Override
        public Retailer createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public Retailer[] newArray(int size) {
            return new Retailer[size];
        }
    };
}
