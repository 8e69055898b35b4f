/*
 * Converts script DTOs from the API layer into immutable, parcelable values that hold a namespace
 * and the metadata parsed from the DTO's bridge URL. The single-DTO factory hands URL parsing to
 * RemoteResourceMetadata, and the set factory maps each DTO through it. Instances pass between
 * Android components by writing the namespace and then the metadata to a Parcel, and reading them
 * back in that order.
 */
package com.rallelio.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallelio.sdk.internal.api.models.InjectableScriptDTO;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class InjectableScript implements Parcelable {

    @Nullable
    public static InjectableScript fromDTO(@Nullable InjectableScriptDTO dto) {
        // A null DTO maps to null, so callers of this overload must handle a null result.
        if (dto == null) {
            return null;
        }

        // Metadata is null when the bridge URL is null or does not match the expected file-name
        // pattern, but the script is still created.
        RemoteResourceMetadata metadata = RemoteResourceMetadata.parseMetadata(dto.bridgeUrl);
        return new InjectableScript(dto.namespace, metadata);
    }

    public static Set<InjectableScript> fromDTO(@Nullable Set<InjectableScriptDTO> dtos) {
        if (dtos == null) {
            return Collections.emptySet();
        }

        // Duplicates collapse through equals, which compares the namespace and the metadata's file
        // hash. A null element adds a single null entry.
        Set<InjectableScript> result = new HashSet<>();

        for (InjectableScriptDTO dto : dtos) {
            result.add(fromDTO(dto));
        }

        return result;
    }

    @Nullable
    private final String namespace;
    @Nullable
    private final RemoteResourceMetadata metadata;

    public InjectableScript(@Nullable String namespace,
                            @Nullable RemoteResourceMetadata metadata) {
        this.namespace = namespace;
        this.metadata = metadata;
    }

    /**
     * Must read in the same order that writeToParcel writes: namespace, then metadata.
     */
    public InjectableScript(Parcel in) {
        namespace = in.readString();
        metadata = in.readParcelable(RemoteResourceMetadata.class.getClassLoader());
    }

    @Nullable
    public RemoteResourceMetadata getMetadata() {
        return metadata;
    }

    @Nullable
    public String getNamespace() {
        return namespace;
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

        InjectableScript that = (InjectableScript) o;

        if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null) {
            return false;
        }
        return metadata != null ? metadata.equals(that.metadata) : that.metadata == null;

    }

    @Override
    public int hashCode() {
        int result = namespace != null ? namespace.hashCode() : 0;
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(namespace);
        dest.writeParcelable(metadata, flags);
    }

    public static final Creator<InjectableScript> CREATOR = new Creator<InjectableScript>() {
        @Override
        public InjectableScript createFromParcel(Parcel source) {
            return new InjectableScript(source);
        }

        @Override
        public InjectableScript[] newArray(int size) {
            return new InjectableScript[size];
        }
    };
}
