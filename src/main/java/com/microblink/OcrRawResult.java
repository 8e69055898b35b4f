package com.microblink;

/**
 * Holds the raw OCR text unchanged; it may be null.
 */
public final class OcrRawResult implements RecognizerResult {

    private String rawResult;

    public OcrRawResult(final String rawResult) {
        this.rawResult = rawResult;
    }

    public String result() {
        return rawResult;
    }

    /**
     * Simple string representation for logging
     *
     * @return string representation of the object
     */
    @Override
    public String toString() {
        return "OcrRawResult{" +
                "rawResult='" + rawResult + '\'' +
                '}';
    }
}
