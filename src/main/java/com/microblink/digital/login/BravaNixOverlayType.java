package com.microblink.digital.login;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * Gson model of a script result; the field names must stay as the serialized keys.
 */
public final class BravaNixOverlayType {

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "msg")
    @Nullable2
    private String message;

    @SerializedName(value = "error")
    @Nullable2
    private String error;

    @SerializedName(value = "value")
    @Nullable2
    private String value;

    @SerializedName(value = "otherEmail")
    @Nullable2
    private String otherEmail;

    @SerializedName(value = "password")
    @Nullable2
    private String password;

    public BravaNixOverlayType() {
    }

    /**
     * The message argument is stored as error, not as message, so getMessage stays null for
     * objects built here.
     */
    public BravaNixOverlayType(boolean success, @Nullable2 String message) {
        this.success = success;
        this.error = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Nullable2
    public String getMessage() {
        return message;
    }

    @Nullable2
    public String getError() {
        return error;
    }

    @Nullable2
    public String getValue() {
        return value;
    }

    @Nullable2
    public String getOtherEmail() {
        return otherEmail;
    }

    @Nullable2
    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The text includes the password field, so a logged toString carries it as it is.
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
