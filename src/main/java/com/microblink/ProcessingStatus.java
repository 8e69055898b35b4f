package com.microblink;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int constants. The numbers do not follow stage order (DONE is 2, BLINK_PROCESSING is
 * 4), so do not compare them to judge progress.
 */
@Retention(RetentionPolicy.SOURCE)
@interface ProcessingStatus {

    /** Processing is idle (not started) */
    int IDLE = 0;
    /** Preparing frame for OCR */
    int PREPARING_FRAME_FOR_OCR = 1;
    /** Processing is done (finished) */
    int DONE = 2;
    /** Processing is cancelled */
    int CANCELLED = 3;
    /** Blink processing started */
    int BLINK_PROCESSING = 4;
    /** Blink processing finished */
    int BLINK_PROCESSING_DONE = 5;
    /** Parsing results started */
    int PARSING_RESULTS = 6;
    /** Finishing processing */
    int FINISHING = 7;
}
