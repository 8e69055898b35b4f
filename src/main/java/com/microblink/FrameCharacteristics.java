package com.microblink;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.VideoResolutionPreset;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds all the characteristics that define how the frame should be processed. <p/>
 * Non-null by default: <b>@NonNull</b>, <b>this</b>.
 * Default compression quality is 100%.
 */
public final class FrameCharacteristics implements Parcelable {

    /**
     * Creator for Parcelable support.
     */
    public static final Creator<FrameCharacteristics> CREATOR = new Creator<FrameCharacteristics>() {
        @Override
        public FrameCharacteristics createFromParcel(final Parcel in) {
            return new FrameCharacteristics(in);
        }

        @Override
        public FrameCharacteristics[] newArray(final int size) {
            return new FrameCharacteristics[size];
        }
    };

    /** Default, maximum quality of compression. */
    public static final int DEFAULT_COMPRESSION_QUALITY = 100;
    /** JPEG file extension. */
    public static final String JPEG = ".jpg";
    /** PNG file extension. */
    public static final String PNG = ".png";
    /** WEBP file extension. */
    public static final String WEBP = ".webp";
    // image compression quality in percent with 100 being maximum and 0 worst
    private int compressionQuality = DEFAULT_COMPRESSION_QUALITY;
    private Bitmap.CompressFormat compressFormat = defaultCompressFormat();
    private final boolean storeFrames;
    private final boolean useExternalStorage;
    private VideoResolutionPreset videoResolutionPreset;

    private FrameCharacteristics(@NonNull final Builder builder) {
        this.compressionQuality = builder.compressionQuality;
        this.storeFrames = builder.storeFrames;
        this.useExternalStorage = builder.useExternalStorage;
        this.compressFormat = builder.compressFormat;
        // A null preset on the builder is replaced with the 720p default, so built instances never
        // hold a null preset; parcel-read instances carry whatever was written.
        this.videoResolutionPreset = builder.videoResolutionPreset != null ? builder.videoResolutionPreset : defaultVideoResolution();

        // Checks run after every field is copied, so a rejected builder leaves no partially built
        // instance behind.
        if (compressFormat == null) {
            throw new IllegalArgumentException("compress format must be provided");
        }

        // Both ends are inclusive: 0 and 100 pass, -1 and 101 throw.
        if (compressionQuality < 0 || compressionQuality > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: quality int, two flag bytes,
     * preset, then the format name. Reordering either side corrupts every parcel.
     */
    public FrameCharacteristics(@NonNull final Parcel in) {
        this.compressionQuality = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
        this.storeFrames = in.readByte() != 0;
        this.useExternalStorage = in.readByte() != 0;
        this.videoResolutionPreset = in.readParcelable(VideoResolutionPreset.class.getClassLoader());
        // valueOf throws if the string does not name a CompressFormat constant, so writeToParcel
        // always writes a name and never null.
        this.compressFormat = Bitmap.CompressFormat.valueOf(in.readString());
    }

    private static Bitmap.CompressFormat defaultCompressFormat() {
        return Bitmap.CompressFormat.JPEG;
    }

    public static VideoResolutionPreset defaultVideoResolution() {
        return VideoResolutionPreset.VIDEO_RESOLUTION_720p;
    }

    /**
     * @return initialized FrameCharacteristics builder.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return format into which to compress image.
     */
    @Nullable
    public Bitmap.CompressFormat compressFormat() {
        return compressFormat;
    }

    /**
     * @return image compression quality in percent with 100 being maximum and 0 worst.
     */
    public int compressionQuality() {
        return compressionQuality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return true if frames need to be stored into public external storage, else false (app's internal memory).
     */
    public boolean externalStorage() {
        return useExternalStorage;
    }

    /**
     * @return true if app needs frames provided by camera, else false.
     */
    public boolean storeFrames() {
        return storeFrames;
    }

    /**
     * @return {@link FrameExtension} corresponding to format type of frame.
     */
    @NonNull
    public String toExtension() {
        // Null is treated as JPEG here as well, so the extension matches the format writeToParcel
        // would serialise.
        switch (compressFormat == null ? defaultCompressFormat() : compressFormat) {
            case PNG:
                return PNG;
            case WEBP:
                return WEBP;
            case JPEG:
            // Any constant other than PNG or WEBP, including the lossy and lossless WEBP variants
            // on newer platforms, falls through to ".jpg".
            default:
                // by default images are saved as JPEG
                return JPEG;
        }
    }

    @Override
    public String toString() {
        return "FrameCharacteristics{" +
                "compressionQuality=" + compressionQuality +
                ", storeFrames=" + storeFrames +
                ", useExternalStorage=" + useExternalStorage +
                ", compressFormat=" + compressFormat +
                ", videoResolutionPreset=" + videoResolutionPreset +
                '}';
    }

    @Nullable
    public VideoResolutionPreset videoResolutionPreset() {
        return videoResolutionPreset;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeInt(this.compressionQuality);
        dest.writeByte((byte) (this.storeFrames ? 1 : 0));
        dest.writeByte((byte) (this.useExternalStorage ? 1 : 0));
        dest.writeParcelable(this.videoResolutionPreset, flags);
        // Falls back to JPEG when the format is null so the reading constructor never receives a
        // null string for valueOf.
        dest.writeString(compressFormat == null ? defaultCompressFormat().toString() : compressFormat.toString());
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FrameExtension {
    }

    /**
     * FrameCharacteristics builder.
     * <p/>
     * Non-null by default: <b>@NonNull</b>, <b>this</b>.
     */
    public static final class Builder {
        private int compressionQuality = DEFAULT_COMPRESSION_QUALITY;
        private Bitmap.CompressFormat compressFormat = defaultCompressFormat();
        private boolean storeFrames;
        /**
         * The builder starts with the same defaults the class uses, so a bare newBuilder().build()
         * yields quality 100, JPEG, 720p, and both flags false.
         */
        private VideoResolutionPreset videoResolutionPreset = defaultVideoResolution();
        private boolean useExternalStorage;

        /**
         * Builds new FrameCharacteristics object with the inserted values.
         *
         * @return built FrameCharacteristics object.
         */
        @NonNull
        public FrameCharacteristics build() {
            return new FrameCharacteristics(this);
        }

        /**
         * Set the format of each frame stored.
         *
         * @param compressFormat format into which to compress image.
         * @return this Builder object for method chaining.
         */
        @NonNull
        public Builder compressFormat(@NonNull final Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        /**
         * Set the compression level of each frame stored.
         *
         * @param quality image compression quality in percent with 100 being maximum and 0 worst.
         * @return this Builder object for method chaining.
         */
        @NonNull
        public Builder compressionQuality(final int quality) {
            // Not range-checked here; an out-of-range value is rejected only when build() is
            // called.
            compressionQuality = quality;
            return this;
        }

        /**
         * If set to 'true', frames will be stored into public external storage, else app's internal memory.
         *
         * @param externalStorage if external storage should be used
         * @return this Builder object for method chaining.
         */
        @NonNull
        public Builder externalStorage(final boolean externalStorage) {
            useExternalStorage = externalStorage;
            return this;
        }

        /**
         * Set whether frames provided by camera should be stored.
         *
         * @param storeFrames true if app needs frames provided by camera, else false.
         * @return this Builder object for method chaining.
         */
        @NonNull
        public Builder storeFrames(final boolean storeFrames) {
            this.storeFrames = storeFrames;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "compressionQuality=" + compressionQuality +
                    ", storeFrames=" + storeFrames +
                    ", useExternalStorage=" + useExternalStorage +
                    ", compressFormat=" + compressFormat +
                    ", videoResolutionPreset=" + videoResolutionPreset +
                    '}';
        }

        @NonNull
        public Builder videoResolutionPreset(@NonNull VideoResolutionPreset preset) {
            this.videoResolutionPreset = preset;
            return this;
        }
    }
}
