package com.melmetro.skocr.sk_ocr;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class SKOCRProcessor {
    private static final String defaultInput = "jpeg";

    private boolean isOCRSkippingResize = true;
    // Basic config.
    private String Tag_InputImageFormat = "jpeg";
    private int Tag_SpotAmountThreshold = 50;
    private int Tag_MaxThreadNumber = 1;
    private int Tag_LogMode = 0;
    // Condition config.
    private int Tag_StdImgSize = 800;
    // Last positive standard size, used as the Java-side resize target.
    private int javaResizeSize = Tag_StdImgSize;
    private int Tag_SideCropPercent = 20;
    private float Tag_MBrightnessThreshold = 25;
    private float Tag_MContrastThreshold = 35;
    private float Tag_TopologicScoreThreshold = 14;
    private float Tag_BrightnessThresholdFactor = 0.5f;
    private float Tag_ContrastThresholdFactor = 0.67f;

    // Process information.
    private float Tag_MBrightnessSRC = 0;
    private float Tag_MContrast = 0;
    private int Tag_AmountOfElements = 0;
    private float Tag_TopologicScore = 0;

    // Handle to the native OCR object.
    private long skocrHandle = initOCR();

    // Resize the input bitmap.
    private Bitmap getResizedBitmap(Bitmap bm, int newSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The larger ratio is used, so the shorter side becomes newSize and aspect ratio is kept:
        // 1600x1200 with 800 gives scale 0.667 and 1067x800.
        float scale = Math.max(newSize * 1.0f / width, newSize * 1.0f / height);

        int newWidth = Math.round(scale * width);
        int newHeight = Math.round(scale * height);

        String str_newWidth = "OCR target width = " + newWidth;
        String str_newHeight = "OCR target height = " + newHeight;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return resizedBitmap;
    }
    // Check log mode is valid.
    private boolean isValidLogMode(int logMode) {
        // Only 0, 4, 8 and 12 are accepted as log modes.
        if(logMode == 0 || logMode == 4 || logMode == 8 || logMode == 12) return true;
        else return false;
    }
    // Set up the input image type.
    private int setInputImgType(int type) {
        if(type == 0) {
            Tag_InputImageFormat = "jpeg";
            return 0;
        }
        else if(type == 1) {
            Tag_InputImageFormat = "bmp";
            return 0;
        }

        // Any type other than 0 or 1 falls back to jpeg and reports -1.
        Tag_InputImageFormat = defaultInput;
        return -1;
    }

    // Debug print config info.
    public void debugPrintConfig() { printConfig(skocrHandle); }
    // Debug print process info.
    public void debugPrintResult() { printResult(skocrHandle); }
    // Perform the OCR execution on the input JPEG bytes.
    public int executeOCR(Bitmap bitmap, int compressionRate) {
        // Check the valid range of compression rate.
        if(compressionRate < 0 || compressionRate > 100) {
            Log.e("OCR", "JPEG compressionRate should be between 0 - 100");
            return -1;
        }

        // Convert Bitmap to JPEG byte array.
        if(Tag_InputImageFormat.equals("jpeg")) {
            // Resize the input bitmap and compress it to a byte array.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The resize always happens here; isOCRSkippingResize only changes the stored size
            // afterwards.
            if(Tag_StdImgSize > 0) javaResizeSize = Tag_StdImgSize;
            getResizedBitmap(bitmap, javaResizeSize).compress(Bitmap.CompressFormat.JPEG, compressionRate, baos);

            String msg = "JPEG Size = " + baos.size();
            byte[] jpegBytes = baos.toByteArray();

            // The standard size is set to -1 after the Java-side resize, which then reaches native
            // code on the next updateConfig; later Java-side resizes keep the last positive size
            // as their target.
            if(isOCRSkippingResize) {
                setStdImgSize(-1);
            }

            // Perform OCR recognizing.
            return executeOCR(skocrHandle, jpegBytes);
        }
        else {
            Log.e("OCR", "Right now, only JPEG is supported");
            return -1;
        }
    }
    // Get config value.
    public float getBrightnessThreshold() { return Tag_MBrightnessThreshold; }
    public float getBrightnessThresholdFactor() { return Tag_BrightnessThresholdFactor; }
    public float getContrastThreshold() { return Tag_MContrastThreshold; }
    public float getContrastThresholdFactor() { return Tag_ContrastThresholdFactor; }
    public String getInputImgType() { return Tag_InputImageFormat; }
    public int getLogMode() { return Tag_LogMode; }
    public int getMaxThreadNumber() { return Tag_MaxThreadNumber; }

    // Get process value.
    public float getResultBrightness() { return Tag_MBrightnessSRC; }
    public float getResultContrast() { return Tag_MContrast; }
    public int getResultElementAmount() { return Tag_AmountOfElements; }
    public float getResultTopologicScore() { return Tag_TopologicScore; }

    public int getSideCropPercent() { return Tag_SideCropPercent; }
    public int getSpotAmountThreshold() { return Tag_SpotAmountThreshold; }
    public int getStdImgSize() { return Tag_StdImgSize; }
    public float getTopologicScoreThreshold() { return Tag_TopologicScoreThreshold; }
    public boolean isOCRSkippingResize() { return isOCRSkippingResize; }

    public void releaseOCRProcessor() { releaseOCR(skocrHandle); }
    /**
     * Resets the native object with its own size argument; the stored Tag_StdImgSize is not
     * changed.
     */
    public void resetOCRProcessor(int ImgStandardSize) { resetOCR(skocrHandle, ImgStandardSize); }

    /** Set config value.*/
    public void setBrightnessThreshold(float x) { Tag_MBrightnessThreshold = x; }
    public void setBrightnessThresholdFactor(float x) { Tag_BrightnessThresholdFactor = x; }
    public void setContrastThreshold(float x) { Tag_MContrastThreshold = x; }
    public void setContrastThresholdFactor(float x) { Tag_ContrastThresholdFactor = x; }

    public int setLogMode(int x) {
        // Check if the input mode is valid.
        if(isValidLogMode(x)) {
            Tag_LogMode = x;
            return 0;
        }
        else {
            // An invalid mode resets logging to 0 rather than keeping the previous mode.
            Tag_LogMode = 0;
            return -1;
        }
    }
    public void setMaxThreadNumber(int x) { Tag_MaxThreadNumber = x; }
    public void setOCRSkippingResize(boolean isSkipping) { isOCRSkippingResize = isSkipping; }
    public void setSideCropPercent(int x) { Tag_SideCropPercent = x; }
    public void setSpotAmountThreshold(int x) { Tag_SpotAmountThreshold = x; }
    /**
     * Config setters only change Java fields; updateConfig must be called afterwards for native
     * code to see them.
     */
    public void setStdImgSize(int x) { Tag_StdImgSize = x; }
    public void setTopologicScoreThreshold(float x) { Tag_TopologicScoreThreshold = x; }

    // Update config.
    public void updateConfig() { setupConfig(skocrHandle); }

    /** Native code part. */
    // Print the config info.
    private native void printConfig(long handle);
    // Print the process info.
    private native void printResult(long handle);
    // Execute the OCR recognizing.
    private native int executeOCR(long handle, byte[] imgBuf);
    // Initialize the native OCR object and return its handle.
    private native long initOCR();
    // Release the native OCR object.
    private native void releaseOCR(long handle);
    // Reset the native OCR object.
    private native void resetOCR(long handle, int ImgStandardSize);
    // Update the config data after value changed.
    private native void setupConfig(long handle);

    // Load the native library.
    static {
        // Loads the native library once per class, before any instance can call initOCR.
        System.loadLibrary( "OCR" );
    }
}
