/*
 * Holds one informational line filled by Gson: its line index as an int, and its text and type
 * wrapped in StringType, which stay null when absent.
 */
package com.microblink.internal.services.linux;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

public final class InfoLine {
    @SerializedName("line")
    private int line;
    @SerializedName("text")
    private StringType text;
    @SerializedName("type")
    private StringType type;

    public int line() {
        return line;
    }

    @Nullable
    public StringType text() {
        return text;
    }

    @Override
    public String toString() {
        // Text and type are printed through StringType's own toString.
        return "InfoLine{" +
                "line=" + line +
                ", text=" + text +
                ", type=" + type +
                '}';
    }

    @Nullable
    public StringType type() {
        return type;
    }
}
