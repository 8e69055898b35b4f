package com.microblink;

import androidx.annotation.NonNull;


/**
 * OCR recognizer abstraction
 */
public interface OcrRecognizer {

    /**
     * Runs OCR on the given item
     *
     * @param item data to recognize
     * @return object with captured text on the image if available
     */
    @androidx.annotation.Nullable
    OcrResult perform(@NonNull final RecognizerDataItem item);

}
