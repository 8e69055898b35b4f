package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Slug for {@link ScanOptions}.
 */
public final class Slug
        implements Parcelable {

    /**
     * Rebuilds through the Parcel constructor, which reads back the single string writeToParcel
     * writes.
     */
    public static final Creator<Slug> CREATOR = new Creator<Slug>() {
        @Override
        public Slug createFromParcel(Parcel parcel) {
            return new Slug(parcel);
        }

        @Override
        public Slug[] newArray(int i) {
            return new Slug[i];
        }
    };

    private String slug;

    /**
     * Reads the one string writeToParcel writes. A null written there comes back as null.
     */
    public Slug(Parcel parcel) {
        // read from the Parcel
        slug = parcel.readString();
    }

    /**
     * Create a new instance of the {@link Slug}.
     *
     * @param slug the slug
     */
    public Slug(@NonNull String slug) {
        this.slug = slug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The slug.
     *
     * @return The slug.
     */
    @NonNull
    public String slug() {
        return slug;
    }

    @Override
    public String toString() {
        return "Slug{" +
                "slug='" + slug + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(slug);
    }
}
