package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.internal.BitmapUtils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * This class represents task that is run on background thread and that
 * bitmap preprocessing and OCR processing.
 */
public class InvertedTextOcrCallable implements Callable<OcrResult> {

    @NonNull
    private final File file;
    @NonNull
    private final OcrRecognizer recognizer;
    @NonNull
    private final String receiptId;
    @NonNull
    private final String countryCode;
    private final int bannerId;
    private final int frameIndex;
    private final int retailerId;
    private final boolean ocrCorrections;

    /**
     * Public constructor.
     *
     * @param file              which needs to be processed
     * @param countryCode       ISO two letter country code
     * @param sessionId         ID of the scanning session
     * @param frameIndex        Index of the frame
     * @param retailerId        ID of the retailer
     * @param ocrCorrections    true if we should apply OCR corrections, false otherwise.
     */
    public InvertedTextOcrCallable(@NonNull OcrRecognizer recognizer,
            @NonNull File file, @NonNull String countryCode,
            @NonNull String sessionId, int frameIndex, int bannerId,
            int retailerId, boolean ocrCorrections) {
        this.recognizer = recognizer;
        this.receiptId = sessionId;
        this.frameIndex = frameIndex;
        this.file = file;
        this.bannerId = bannerId;
        this.retailerId = retailerId;
        this.countryCode = countryCode;
        this.ocrCorrections = ocrCorrections;
    }

    /**
     * Main OCR method which is run on background thread and actually does the OCR
     */
    @NonNull
    @Override
    public OcrResult call() {
        // An undecodable file returns an empty OcrResult.
        final Bitmap bitmap = BitmapUtils.decodeFile(file);
        OcrResult result = new OcrResult();
        
        if (bitmap != null) {
            Bitmap data = null;

            try {
               // The scaled copy is recycled separately from the decoded source in the finally
               // block.
               data = BitmapUtils.createScaledBitmap(bitmap);
                
                final RecognizerDataItem input = new RecognizerDataItem(receiptId, data)
                        .frameIndex(frameIndex)
                        .retailerId(retailerId)
                        .countryCode(countryCode)
                        .ocrCorrections(ocrCorrections)
                        .invertedOcr(true)
                        .bannerId(bannerId);

                result = recognizer.perform(input);                
            } catch (Exception exception) {
                Timberland.e(exception);
            } finally {
                // we are recycling bitmaps manually
                BitmapUtils.recycle(bitmap);
                BitmapUtils.recycle(data);
            }
        }

        return result;
    }
}
