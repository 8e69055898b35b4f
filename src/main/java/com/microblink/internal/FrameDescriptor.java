package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.FrameCharacteristics;
import com.microblink.core.Timberland;

import java.io.File;
import java.util.Locale;

/**
 * What is known about a stored frame, kept in its file name so a frame found on disk later
 * (for upload or retry) can be described again. The name starts with the receipt id followed by
 * an underscore, which groups the files of one scanning session:
 * {@code <receiptId>_<name>_<index>_<width>_<height>_<blurScore>_<blurry>_<receipt>_<screen>_<nanoTime><extension>}.
 */
public final class FrameDescriptor {

    private static final int FIELDS_AFTER_ID = 9;

    @NonNull
    private final String leadingName;
    private final int height;
    private final int width;
    private final float blurScore;
    private final boolean blurry;
    private final boolean receipt;
    private final boolean screen;
    @NonNull
    private final String receiptId;
    /**
     * Order of the frame within its session; -1 until known.
     */
    private int index = -1;

    public FrameDescriptor(@NonNull String leadingName, int height, int width, float blurScore,
                           boolean blurry, boolean receipt, boolean screen, @NonNull String receiptId) {
        this.leadingName = leadingName;
        this.height = height;
        this.width = width;
        this.blurScore = blurScore;
        this.blurry = blurry;
        this.receipt = receipt;
        this.screen = screen;
        this.receiptId = receiptId;
    }

    /**
     * @return the descriptor kept in the file's name, or null when the name is not one.
     */
    @Nullable
    public static FrameDescriptor parse(@NonNull File file) {
        try {
            String name = file.getName();
            final int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            final String[] tokens = name.split("_");
            final int n = tokens.length;
            if (n < FIELDS_AFTER_ID + 1) {
                return null;
            }
            final StringBuilder id = new StringBuilder();
            for (int i = 0; i < n - FIELDS_AFTER_ID; i++) {
                if (i > 0) {
                    id.append('_');
                }
                id.append(tokens[i]);
            }
            final FrameDescriptor descriptor = new FrameDescriptor(
                    tokens[n - 9],
                    Integer.parseInt(tokens[n - 6]),
                    Integer.parseInt(tokens[n - 7]),
                    Float.parseFloat(tokens[n - 5]),
                    "1".equals(tokens[n - 4]),
                    "1".equals(tokens[n - 3]),
                    "1".equals(tokens[n - 2]),
                    id.toString());
            descriptor.index(Integer.parseInt(tokens[n - 8]));
            return descriptor;
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    /**
     * @return the file name for this frame, with the extension of the given characteristics.
     */
    @NonNull
    public String fileName(@NonNull FrameCharacteristics characteristics) {
        return String.format(Locale.US, "%s_%s_%d_%d_%d_%s_%d_%d_%d_%d%s",
                receiptId, leadingName, index, width, height, Float.toString(blurScore),
                blurry ? 1 : 0, receipt ? 1 : 0, screen ? 1 : 0, System.nanoTime(),
                characteristics.toExtension());
    }

    public int index() {
        return index;
    }

    public void index(int index) {
        this.index = index;
    }

    public float blurScore() {
        return blurScore;
    }

    @NonNull
    public String receiptId() {
        return receiptId;
    }

    public boolean blurry() {
        return blurry;
    }

    public boolean receipt() {
        return receipt;
    }

    public boolean isScreen() {
        return screen;
    }

    @NonNull
    @Override
    public String toString() {
        return "FrameDescriptor{" +
                "leadingName='" + leadingName + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", blurScore=" + blurScore +
                ", blurry=" + blurry +
                ", receipt=" + receipt +
                ", screen=" + screen +
                ", receiptId='" + receiptId + '\'' +
                ", index=" + index +
                '}';
    }
}
