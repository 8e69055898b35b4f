package com.microblink.digital;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * <p>
 *     The options for the provider setup dialog.
 * </p>
 */
@Keep
public final class ProviderSetupOptions implements Parcelable {

    /**
     * <p>
     *     When this is enabled, the progress view stays hidden while the web view is used.
     * </p>
     */
    private final boolean debug;

    /**
     * <p>
     *     Clears any possible cache of the internal web view.
     * </p>
     */
    private final boolean clearCache;

    /**
     * <p>
     *     The mandatory {@link PasswordCredentials} required for the login.
     * </p>
     */
    @NonNull private final PasswordCredentials credentials;

    /**
     * <p>
     *     ProviderSetupOptions entry point
     * </p>
     *
     * @param credentials credentials for the login.
     * @return return the INSTANCE to the ProviderSetupOption builder.
     */
    @NonNull
    public static Builder newBuilder(@NonNull PasswordCredentials credentials) {
        return new Builder(credentials);
    }

    /**
     * <p>
     *     Clear cache.
     * </p>
     *
     * @return flag if our internal WebView should clear it's cache.
     */
    public boolean clearCache() {
        return clearCache;
    }

    /**
     * <p>
     *    The credentials for the login.
     * </p>
     *
     * @return the INSTANCE of the credentials.
     */
    @NonNull
    public PasswordCredentials credentials() {
        return credentials;
    }

    /**
     * True is debug enabled flag.
     *
     * @return True if enabled.
     */
    public boolean debug() {
        return debug;
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the credentials; debug and clearCache are ignored, so
        // options that differ only in those flags are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProviderSetupOptions one = (ProviderSetupOptions) o;
        return credentials.equals(one.credentials);
    }

    @Override
    public int hashCode() {
        return Objects.hash(credentials);
    }

    /**
     * Parcel write
     *
     * @param dest  Parcel type out
     * @param flags int
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order (debug, clearCache, credentials) must match the read order in the parcel
        // constructor.
        dest.writeByte((byte) (this.debug ? 1 : 0));
        dest.writeByte((byte) (this.clearCache ? 1 : 0));
        dest.writeParcelable(this.credentials, flags);
    }

    /**
     * ProviderSetupOptions parcel constructor.
     *
     * @param source Parcel type in
     */
    public ProviderSetupOptions(@NonNull Parcel source) {
        // Any non-zero byte reads as true, matching the 1/0 written in writeToParcel.
        this.debug = source.readByte() != 0;
        this.clearCache = source.readByte() != 0;
        // Uses the class loader of PasswordCredentials so the nested parcelable can be rebuilt in
        // another process.
        this.credentials = source.readParcelable(PasswordCredentials.class.getClassLoader());
    }

    /**
     * {@link Creator} for the ProviderSetupOptions
     */
    public static final Creator<ProviderSetupOptions> CREATOR = new Creator<ProviderSetupOptions>() {
        @Override
        public ProviderSetupOptions createFromParcel(Parcel source) {
            return new ProviderSetupOptions(source);
        }

        @Override
        public ProviderSetupOptions[] newArray(int size) {
            return new ProviderSetupOptions[size];
        }
    };

    /**
     * ProviderSetupOptions private constructor.
     *
     * @param builder the ProviderSetupOption builder helper.
     */
    private ProviderSetupOptions(@NonNull Builder builder) {
        // Copies the builder's values at build time; changing the builder afterwards does not
        // affect this instance.
        debug = builder.debug;
        clearCache = builder.clearCache;
        credentials = builder.credentials;
    }

    /**
     * <p>
     *     The {@link ProviderSetupOptions} builder.
     * </p>
     */
    @Keep
    public static final class Builder {

        /**
         * <p>
         *     Debug mode flag
         * </p>
         */
        private boolean debug = false;

        /**
         * <p>
         *      Allow cache for the webView to be dropped flag.
         * </p>
         */
        private boolean clearCache = true;

        /**
         *     The mandatory {@link PasswordCredentials} required for the login.
         */
        @NonNull private final PasswordCredentials credentials;

        /**
         * ProviderSetupOption helper constructor
         *
         * @param credentials valid {@link PasswordCredentials}
         */
        public Builder(@NonNull PasswordCredentials credentials) {
            // Credentials are required up front, so built options never hold null credentials.
            this.credentials = Objects.requireNonNull(credentials);
        }

        /**
         * <p>
         *   Build the option
         * </p>
         *
         * @return new {@link ProviderSetupOptions} instance.
         */
        @NonNull
        public ProviderSetupOptions build() {
            return new ProviderSetupOptions(this);
        }

        /**
         * <p>
         *     Clear cache setter
         * </p>
         *
         * @param value the new value for the cache keeping
         */
        @NonNull
        public Builder clearCache(boolean value) {
            this.clearCache = value;
            return this;
        }

        /**
         * <p>
         *     Toggles the debug mode.
         * </p>
         *
         * @param value {@code Boolean}
         * @return builder instance
         */
        @NonNull
        public Builder debug(boolean value) {
            this.debug = value;
            return this;
        }

        @Override
        @NonNull
        public String toString() {
            // Includes the credentials' own toString, so whatever it prints ends up in any log of
            // the builder.
            return "Builder{" +
                "debug=" + debug +
                ", clearCache=" + clearCache +
                ", credentials=" + credentials +
                '}';
        }
    }
}
