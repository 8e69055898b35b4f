package com.microblink.internal;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.microblink.EdgeDetection;

/**
 * What the native recognizer's frame filter found in a picture; filled by native code.
 */
@Keep
public final class FilterResults {

    public boolean blurry;
    public boolean receipt;
    public boolean screen;

    @Nullable public EdgeDetection edges;

    public FilterResults() {}

    @Override
    public String toString() {
        return "FilterResults{blurry=" + blurry + ", receipt=" + receipt + ", screen=" + screen + ", edges=" + edges + '}';
    }
}
