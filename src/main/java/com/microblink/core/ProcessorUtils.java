package com.microblink.core;

import com.microblink.core.internal.Processor;

import java.io.IOException;

/**
 * Whether this device's processor can run the native recognizer libraries.
 */
public final class ProcessorUtils {

    private ProcessorUtils() {
    }

    public static boolean isProcessorCompatible() {
        try {
            return Processor.DEVICE.compatible();
        } catch (IOException e) {
            Timberland.e(e);
            return false;
        }
    }
}
