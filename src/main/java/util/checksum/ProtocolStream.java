package util.checksum;

import java.io.IOException;

import java.io.Closeable;

/**
 * This class defines a stream protocol that writes and reads frames.
 */
public interface ProtocolStream extends Closeable {

    /**
     * Interface fields are implicitly public static final and are shared by every implementation.
     */
    int BUFFER_SIZE = 8;

    /**
     * Writes a frame to the stream.
     *
     * @param frame bytes representing a whole frame
     */
    void writeFrame(byte[] frame) throws IOException;

    /**
     * This method tries to read a frame from stream.
     *
     * @param destBuffer buffer used for heavy lifting with the stream
     */
    void readFrame(byte[] destBuffer) throws IOException;

}
