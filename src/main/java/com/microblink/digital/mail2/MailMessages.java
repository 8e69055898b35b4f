/*
 * Gson-mapped reply of a mail search, holding a success flag, optional message uids, the searched
 * folder and an error text. Only the flag and the uids have getters.
 */
package com.microblink.digital.mail2;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

/** @exclude */
@SuppressWarnings({"unused", "SpellCheckingInspection", "WeakerAccess"})
public final class MailMessages {

    @SerializedName("success")
    private boolean success;

    // Stays null when the JSON has no uids key or the instance was built empty.
    @SerializedName("uids")
    @Nullable
    private List<String> uids;

    @SerializedName("folder")
    private String folder;

    @SerializedName("error")
    private String error;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "MailMessages{" +
                "success=" + success +
                ", uids=" + uids +
                ", folder='" + folder + '\'' +
                ", error='" + error + '\'' +
                '}';
    }

    @Nullable
    public List<String> getUids() {
        return uids;
    }
}
