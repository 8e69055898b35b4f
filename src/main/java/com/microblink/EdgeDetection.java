package com.microblink;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

/**
 * Mutable edge detection output, with the box given in pixels as x, y, width and height.
 */
public class EdgeDetection implements Parcelable {

    /**
     * The creator of this class that reads an instance of EdgeDetection from a received parcel.
     */
    public static final Parcelable.Creator<EdgeDetection> CREATOR = new Parcelable.Creator<EdgeDetection>() {
        @Override
        public EdgeDetection createFromParcel(final Parcel in) {
            return new EdgeDetection(in);
        }

        @Override
        public EdgeDetection[] newArray(final int size) {
            return new EdgeDetection[size];
        }
    };

    public float contentPercent;

    public float contentPercentForMoveCloser;

    public float height;

    public float width;

    public float x;

    public float y;

    public boolean foundBottomEdge;

    public boolean foundTopEdge;

    public boolean noEdgesFound = false;

    public EdgeDetection() {
        //empty
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rectangle of detected edges.
     *
     * @return the detected edges rectangle.
     */
    public @NonNull
    RectF rectangle() {
        // Turns origin plus size into edges, e.g. x=10, width=100 gives left 10 and right 110.
        RectF rectF = new RectF();
        rectF.top = y;
        rectF.left = x;
        rectF.bottom = y + height;
        rectF.right = x + width;
        return rectF;
    }

    /**
     * Get the rectangle of edges detection relative to the given image dimension.
     *
     * @param imageWidth  the width of the image the edges belong to.
     * @param imageHeight the height of the image the edges belong to.
     * @return the detected edges rectangle. Null if there was an error.
     */
    public @Nullable
    RectF rectangleAsPercentange(int imageWidth, int imageHeight) {
        // Float division does not throw on a zero dimension, it gives Infinity or NaN, so this
        // path still returns a rectangle rather than null in that case.
        try {
            RectF rectF = new RectF();
            // Each edge is divided by its image dimension, e.g. y=50 in a 1000-high image gives
            // top 0.05.
            rectF.top = y / (float) imageHeight;
            rectF.left = x / (float) imageWidth;
            rectF.bottom = (y + height) / (float) imageHeight;
            rectF.right = (x + width) / (float) imageWidth;
            return rectF;
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Override
    public @NonNull
    String toString() {
        return "EdgeDetection{" +
                "height=" + height +
                ", width=" + width +
                ", x=" + x +
                ", y=" + y +
                ", contentPercent=" + contentPercent +
                ", contentPercentForMoveCloser=" + contentPercentForMoveCloser +
                ", foundBottomEdge=" + foundBottomEdge +
                ", foundTopEdge=" + foundTopEdge +
                ", noEdgesFound=" + noEdgesFound +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The field order here must match the parcel constructor exactly.
        out.writeFloat(height);
        out.writeFloat(width);
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(contentPercent);
        out.writeFloat(contentPercentForMoveCloser);
        out.writeByte(foundBottomEdge ? (byte) 1 : 0);
        out.writeByte(foundTopEdge ? (byte) 1 : 0);
        out.writeByte(noEdgesFound ? (byte) 1 : 0);
    }

    public EdgeDetection(@NonNull Parcel in) {
        height = in.readFloat();
        width = in.readFloat();
        x = in.readFloat();
        y = in.readFloat();
        contentPercent = in.readFloat();
        contentPercentForMoveCloser = in.readFloat();
        foundBottomEdge = in.readByte() != 0;
        foundTopEdge = in.readByte() != 0;
        noEdgesFound = in.readByte() != 0;
    }
}
