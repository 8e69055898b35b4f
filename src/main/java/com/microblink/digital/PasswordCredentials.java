package com.microblink.digital;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * <p>
 *     Username and password (or app password / token) of an email account at a {@link Provider}.
 *     Stored as JSON by the credentials stores and passed in a parcel inside
 *     {@link ProviderSetupOptions}.
 * </p>
 */
@Keep
public final class PasswordCredentials implements Parcelable {

    @SerializedName("provider")
    @NonNull private final Provider provider;

    @SerializedName("username")
    @NonNull private final String username;

    @SerializedName("password")
    @NonNull private final String password;

    /**
     * <p>
     *     Starts a builder with the mandatory provider, username and password.
     * </p>
     */
    @NonNull
    public static Builder newBuilder(@NonNull Provider provider, @NonNull String username, @NonNull String password) {
        return new Builder(provider, username, password);
    }

    private PasswordCredentials(@NonNull Builder builder) {
        this.provider = Objects.requireNonNull(builder.provider);
        this.username = Objects.requireNonNull(builder.username);
        this.password = Objects.requireNonNull(builder.password);
    }

    private PasswordCredentials(@NonNull Parcel source) {
        this.provider = Provider.values()[source.readInt()];
        this.username = Objects.requireNonNull(source.readString());
        this.password = Objects.requireNonNull(source.readString());
    }

    @NonNull
    public Provider provider() {
        return provider;
    }

    @NonNull
    public String username() {
        return username;
    }

    @NonNull
    public String password() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PasswordCredentials that = (PasswordCredentials) o;

        return provider == that.provider && username.equals(that.username) && password.equals(that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(provider, username, password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(provider.ordinal());
        dest.writeString(username);
        dest.writeString(password);
    }

    public static final Creator<PasswordCredentials> CREATOR = new Creator<PasswordCredentials>() {
        @Override
        public PasswordCredentials createFromParcel(Parcel source) {
            return new PasswordCredentials(source);
        }

        @Override
        public PasswordCredentials[] newArray(int size) {
            return new PasswordCredentials[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "PasswordCredentials{" +
                "provider=" + provider +
                ", username='" + username + '\'' +
                '}';
    }

    /**
     * <p>
     *     Builder of {@link PasswordCredentials}.
     * </p>
     */
    @Keep
    public static final class Builder {

        @NonNull private final Provider provider;

        @NonNull private final String username;

        @NonNull private final String password;

        public Builder(@NonNull Provider provider, @NonNull String username, @NonNull String password) {
            this.provider = Objects.requireNonNull(provider);
            this.username = Objects.requireNonNull(username);
            this.password = Objects.requireNonNull(password);
        }

        @NonNull
        public PasswordCredentials build() {
            return new PasswordCredentials(this);
        }
    }
}
