package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.CameraOrientation;
import com.microblink.camera.hardware.camera.CameraDataFormat;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.hardware.orientation.Orientation;

/**
 * Utils for mapping internal APIs to public APIs.
 */
public final class CameraUtil {

    public static final int MIN_BLUR_SCORE_REQUEST_FOCUS = 10;
    public static final int MIN_ACCEPTABLE_BLUR_SCORE = 70;

    @NonNull
    public static SizeCompat calculateSizeOfFrame(@NonNull final ICameraFrame frame) {
        // For YUV formats the height is grown by half, e.g. 480 becomes 720, to cover the chroma
        // rows.
        int frameHeight = frame.getHeight();
        boolean yuvFrame = isYuvFrame(frame);
        if (yuvFrame) {
            // YUV frames add half of the frame height for the chroma data
            frameHeight += frameHeight / 2;
        }

        return SizeCompat.create(frame.getWidth(), frameHeight);
    }

    @NonNull
    public static CameraOrientation orientation(@NonNull final Orientation orientation) {
        switch (orientation) {
            case ORIENTATION_PORTRAIT:
                return CameraOrientation.ORIENTATION_PORTRAIT;
            case ORIENTATION_LANDSCAPE_RIGHT:
                return CameraOrientation.ORIENTATION_LANDSCAPE_RIGHT;
            case ORIENTATION_PORTRAIT_UPSIDE:
                return CameraOrientation.ORIENTATION_PORTRAIT_UPSIDE_DOWN;
            case ORIENTATION_LANDSCAPE_LEFT:
                return CameraOrientation.ORIENTATION_LANDSCAPE_LEFT;
            case ORIENTATION_UNKNOWN:
                return CameraOrientation.ORIENTATION_UNKNOWN;
            default:
                // Only reachable if Orientation gains a value not mapped here.
                throw new IllegalArgumentException("Unsupported orientation");
        }
    }

    public static boolean isYuvFrame(@NonNull final ICameraFrame frame) {
        return frame.getFormat() == CameraDataFormat.YUV_NV21 || frame.getFormat() == CameraDataFormat.MULTI_PLANAR_YUV_420_888;
    }

    @NonNull
    public static Rectangle calculateAbsoluteRegionOfInterest(@NonNull final SizeCompat frameSize,
                                                               @NonNull final Rectangle roi,
                                                               final boolean isYuvFrame) {

        // A full-frame region takes its height from two thirds of the YUV buffer height, which
        // restores the luma height, e.g. 720 becomes 480.
        if (roi.getX() == 0.f && roi.getY() == 0.f && roi.getWidth() == 1.f && roi.getHeight() == 1.f) {
            // full-frame region of interest is returned directly
            float roiWidth = frameSize.width();
            int unreliablePixelsY = isYuvFrame ? frameSize.height() * 2 / 3 : frameSize.height();
            return new Rectangle(0, 0, roiWidth, unreliablePixelsY);
        } else {
            int height = frameSize.height();
            int unreliablePixelsY = isYuvFrame ? height * 2 / 3 : height;

            int x = Math.round(roi.getX() * frameSize.width());
            int y = Math.round(roi.getY() * unreliablePixelsY);
            int width = Math.round(roi.getWidth() * frameSize.width());
            int roiHeight = Math.round(roi.getHeight() * unreliablePixelsY);

            // An odd height is made even, and is reduced by two if that would reach the usable
            // height.
            if (isOddNumber(roiHeight)) {
                ++roiHeight;
                // Just a weak check for roi height to ensure it doesn't go out of bounds
                if (roiHeight >= unreliablePixelsY) {
                    roiHeight -= 2;
                }
            }

            // Pad the width to a multiple of 8, shrinking instead when padding would exceed the frame width
            int paddingOffset = 8;
            // For a width of 13 this gives 3, widening to 16; if that passes the frame edge it
            // becomes -5, narrowing to 8.
            int extraPaddingRequired = (paddingOffset - width % paddingOffset) % paddingOffset;
            if (x + width + extraPaddingRequired > frameSize.width()) {
                extraPaddingRequired -= paddingOffset;
            }
            // x shifts left by half the padding but never below 0.
            x = Math.max(0, x - extraPaddingRequired / 2);
            width += extraPaddingRequired;

            // Odd x and y are moved one down to an even value.
            x = isOddNumber(x) ? x - 1 : x;
            // An even y, including 0, is kept as it is.
            y = isOddNumber(y) ? y - 1 : y;

            return new Rectangle(x, y, width, roiHeight);
        }
    }

    private static boolean isOddNumber(int number) {
        return (number & 1) != 0;
    }

}
