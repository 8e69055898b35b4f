/*
 * Declares a closeable channel that reads bytes into and writes bytes from caller-supplied arrays.
 */
package app.net;

import java.io.Closeable;

import java.io.IOException;

public interface StreamingChannel extends Closeable {

    int DEFAULT_BUFFER_SIZE = 0x40;

    public void readBytes(byte[] in) throws IOException;

    public void writeBytes(byte[] out) throws IOException;
}
