package com.microblink;

import androidx.annotation.NonNull;

/**
 * Interface for handling callbacks from OCR recognizer
 */
interface RecognizeDataCallback {

    /**
     * Called when data is ready from the recognizer
     *
     * @param recognizerResult result which is returned by the recognizer
     */
    void onRecognizerResult(@NonNull RecognizerResult recognizerResult);

    /**
     * Callback when process state changes
     *
     * @param processState new process state of the recognizer
     */
    void onProcessStateChanged(int processState);

    /**
     * Callback which is called when exception occurred during processing of an OCR frame
     *
     * @param recognizerException that occurred during the recognition process
     */
    void onRecognizerException(@NonNull RecognizerException recognizerException);

    /**
     * Callback which is invoked when blur score changes
     *
     * @param blurScore new blur score
     */
    void onBlurScoreChange(int blurScore);
}
