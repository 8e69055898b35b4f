/*
 * Gson-mapped result of a script run, read through getters; every field except success may be null
 * when absent from the JSON.
 */
package com.microblink.digital.login;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class BravaNixOverlayType {

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "msg")
    @Nullable
    private String message;

    @SerializedName(value = "error")
    @Nullable
    private String error;

    @SerializedName(value = "value")
    @Nullable
    private String value;

    @SerializedName(value = "otherEmail")
    @Nullable
    private String otherEmail;

    @SerializedName(value = "password")
    @Nullable
    private String password;

    /**
     * Gson uses this no-arg constructor to create instances before filling the fields by
     * reflection.
     */
    public BravaNixOverlayType() {
    }

    /**
     * The given text is stored in error, not message, so getMessage returns null for objects built
     * here.
     */
    public BravaNixOverlayType(boolean success, @Nullable String message) {
        this.success = success;
        this.error = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getError() {
        return error;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getOtherEmail() {
        return otherEmail;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    /**
     * Lists all six fields in declaration order under the label ScriptResults.
     */
    @Override
    public String toString() {
        return "ScriptResults{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                ", value='" + value + '\'' +
                ", otherEmail='" + otherEmail + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

}
