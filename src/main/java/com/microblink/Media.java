/*
 * A Parcelable holder for a list of files, with equality and hash code based on that list. It
 * writes the list with Parcel.writeList and reads it back into a new ArrayList. An object built
 * from a parcel therefore always has a non-null list, while the list constructor keeps whatever it
 * is given, including null.
 */
package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Media implements Parcelable {

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    private final List<File> items;

    public Media(@Nullable List<File> items) {
        // The list is kept by reference, so later changes to the caller's list show through
        // items().
        this.items = items;
    }

    public Media(@NonNull Parcel in) {
        this.items = new ArrayList<>();
        // The File class loader is passed so readList can resolve the stored values back into File
        // objects.
        in.readList(items, File.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Media media = (Media) o;

        // Null-safe: two Media objects with null lists are equal, and a null list never equals a
        // non-null one.
        return items != null ? items.equals(media.items) : media.items == null;
    }

    @Override
    public int hashCode() {
        return items != null ? items.hashCode() : 0;
    }

    @Nullable
    public List<File> items() {
        return items;
    }

    @Override
    @NonNull
    public String toString() {
        return "Media{" +
                "items=" + items +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeList(items);
    }
}
