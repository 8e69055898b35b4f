/*
 * Parses a remote resource URL into its file name, semantic version, content hash and file type,
 * and carries those values across Parcels. Instances come only from parseMetadata or from a
 * Parcel, and the hash alone decides identity.
 */
package com.rallelio.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteResourceMetadata implements Parcelable {

    /**
     * Requires a URL that starts with http, has no whitespace, and ends in a segment of the form
     * name-version-hash.ext. The name has no hyphens, the version has at least two dot-separated
     * numbers, and the hash is exactly 64 lowercase hex digits. For example, a URL ending in
     * /bridge-1.2.3-<64 hex>.js yields name bridge, version 1.2.3, that hash and type js, while a
     * version of just 1 fails.
     */
    private static final Pattern PATTERN =
            Pattern.compile("^http\\S+/([\\w.]+)-(\\d+(?:\\.\\d+)+)-([0-9a-f]{64})\\.(\\w+)$");

    @Nullable
    public static RemoteResourceMetadata parseMetadata(String url) {
        if (url != null) {
            final Matcher matcher = PATTERN.matcher(url);
            if (matcher.find() && matcher.groupCount() >= 4) {
                final String fileName = matcher.group(1);
                final String semanticVersion = matcher.group(2);
                final String fileHash = matcher.group(3);
                final String fileType = matcher.group(4);
                return new RemoteResourceMetadata(url, fileName, fileType, semanticVersion, fileHash);
            }
        }

        // Null input and a non-matching URL both produce null.
        return null;
    }

    private final String url;
    private final String fileName;
    private final String semanticVersion;
    private final String fileType;
    private final String fileHash;

    private RemoteResourceMetadata(String url, String fileName, String fileType, String semanticVersion, String fileHash) {
        this.url = url;
        this.fileName = fileName;
        this.fileType = fileType;
        this.semanticVersion = semanticVersion;
        this.fileHash = fileHash;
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

        RemoteResourceMetadata that = (RemoteResourceMetadata) o;

        // Equality uses only the hash, so the same hash under different URLs or versions counts as
        // one resource. hashCode follows the same rule.
        return fileHash != null ? fileHash.equals(that.fileHash) : that.fileHash == null;

    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSemanticVersion() {
        return semanticVersion;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return fileHash != null ? fileHash.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeString(semanticVersion);
        dest.writeString(fileHash);
    }

    public RemoteResourceMetadata(Parcel in) {
        this.url = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readString();
        this.semanticVersion = in.readString();
        this.fileHash = in.readString();
    }

    public static final Creator<RemoteResourceMetadata> CREATOR = new Creator<RemoteResourceMetadata>() {

        @Override
        public RemoteResourceMetadata createFromParcel(Parcel source) {
            return new RemoteResourceMetadata(source);
        }

        @Override
        public RemoteResourceMetadata[] newArray(int size) {
            return new RemoteResourceMetadata[size];
        }

    };
}
