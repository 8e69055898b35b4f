/*
 * Camera settings (scan region, video resolution preset, aspect mode, near-scan flag and
 * orientation) whose fields are set once and that can be passed through a Parcel. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, with enums stored as
 * ordinals and -1 marking null. The create factories fill in defaults: a 0 to 1 region with
 * portrait orientation, then the default video resolution, aspect fill and no near-scan
 * optimization.
 */
package com.microblink;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.VideoResolutionPreset;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.camera.view.CameraAspectMode;

public class CameraOptions implements Parcelable {

    public static CameraOptions create() {
        // The default region spans 0 to 1 on both axes, and the remaining defaults come from the
        // two-argument create.
        return create(new RectF(0.0f, 0.0f, 1.0f, 1.0f), Orientation.ORIENTATION_PORTRAIT);
    }

    private final RectF scanRegion;
    private final VideoResolutionPreset videoResolutionPreset;
    private final CameraAspectMode aspectMode;
    private final boolean optimizeCameraForNearScan;
    private final Orientation orientation;

    /**
     * Lets Android rebuild instances through the Parcel constructor and create typed arrays.
     */
    public static final Creator<CameraOptions> CREATOR = new Creator<CameraOptions>() {
        @Override
        public CameraOptions createFromParcel(Parcel in) {
            return new CameraOptions(in);
        }

        @Override
        public CameraOptions[] newArray(int size) {
            return new CameraOptions[size];
        }
    };

    public CameraAspectMode aspectMode() {
        return aspectMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean optimizeCameraForNearScan() {
        return optimizeCameraForNearScan;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(scanRegion, i);
        // Each enum is written as its ordinal, or -1 for null, so the reader can restore null; the
        // write order must match the read order in the Parcel constructor.
        parcel.writeInt(videoResolutionPreset == null ? -1 : this.videoResolutionPreset.ordinal());
        parcel.writeInt(aspectMode == null ? -1 : aspectMode.ordinal());
        parcel.writeByte(optimizeCameraForNearScan ? (byte) 1 : 0);
        parcel.writeInt(orientation == null ? -1 : orientation.ordinal());
    }

    public CameraOptions(Parcel parcel) {
        // RectF's class loader is passed so the framework can instantiate the stored rectangle.
        this.scanRegion = parcel.readParcelable(RectF.class.getClassLoader());
        int readInt = parcel.readInt();
        // The stored ordinal indexes values(), so reordering these enum constants changes what
        // existing parcels decode to, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.videoResolutionPreset = readInt == -1 ? null : VideoResolutionPreset.values()[readInt];
        readInt = parcel.readInt();
        this.aspectMode = readInt == -1 ? null : CameraAspectMode.values()[readInt];
        // The flag travels as one byte, and any nonzero value reads as true.
        this.optimizeCameraForNearScan = parcel.readByte() != (byte) 0;
        readInt = parcel.readInt();
        this.orientation = readInt == -1 ? null : Orientation.values()[readInt];
    }

    public Orientation orientation() {
        return orientation;
    }

    public RectF scanRegion() {
        return scanRegion;
    }

    @Override
    @NonNull
    public String toString() {
        return "CameraOptions{scanRegion=" + scanRegion + ", videoResolutionPreset=" + videoResolutionPreset + ", aspectMode=" + aspectMode + ", optimizeCameraForNearScan=" + optimizeCameraForNearScan + ", orientation=" + orientation + '}';
    }

    public VideoResolutionPreset videoResolutionPreset() {
        return videoResolutionPreset;
    }

    public CameraOptions(RectF scanRegion, VideoResolutionPreset videoResolutionPreset, CameraAspectMode aspectMode, boolean optimizeCameraForNearScan, Orientation orientation) {
        this.scanRegion = scanRegion;
        this.videoResolutionPreset = videoResolutionPreset;
        this.aspectMode = aspectMode;
        this.optimizeCameraForNearScan = optimizeCameraForNearScan;
        this.orientation = orientation;
    }

    public static CameraOptions create(RectF scanRegion, VideoResolutionPreset videoResolutionPreset, CameraAspectMode aspectMode, boolean optimizeCameraForNearScan, Orientation orientation) {
        return new CameraOptions(scanRegion, videoResolutionPreset, aspectMode, optimizeCameraForNearScan, orientation);
    }

    public static CameraOptions create(RectF scanRegion, Orientation orientation) {
        return create(scanRegion, FrameCharacteristics.defaultVideoResolution(), CameraAspectMode.ASPECT_FILL, false, orientation);
    }
}
