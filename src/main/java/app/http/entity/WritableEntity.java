package app.http.entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementations write their content to the given stream.
 */
public interface WritableEntity {

    /**
     * Writes the entity content out to the stream.
     * 
     * @param outstream  the output stream to write entity content to
     * @throws IOException if an I/O error occurs
     */
    void writeTo(OutputStream outstream) throws IOException;

}
