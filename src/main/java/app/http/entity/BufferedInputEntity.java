/*
 * Wraps an HTTP entity and, when it cannot be replayed or reports an unknown length, reads it once
 * into a byte array. All later calls are then served from that array. Otherwise each call passes
 * straight through to the wrapped entity.
 */
package app.http.entity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import cz.msebera.android.httpclient.util.Args;

/**
 * Wraps an entity and buffers its content in memory when it is not repeatable or its length is unknown.
 */
public class BufferedInputEntity extends HttpEntityWrapper {

    public final byte content[];

    public BufferedInputEntity(HttpEntity entity) throws IOException {
        super(entity);
        // A negative length means unknown. For example, a one-shot stream reporting -1 is read
        // fully here and afterwards reports its real byte count.
        if (!entity.isRepeatable() || entity.getContentLength() < 0) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            entity.writeTo(os);
            os.flush();
            content = os.toByteArray();
        }
        else {
            content = null;
        }
    }

    @Override
    public long getContentLength() {
        return content != null ? content.length : super.getContentLength();
    }

    @Override
    public InputStream getContent() throws IOException {
        return content != null ? new ByteArrayInputStream(content) : super.getContent();
    }

    /**
     * @return true always
     */
    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        // A buffered copy has a known length, so it is never reported as chunked or streaming.
        return content == null && super.isChunked();
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        Args.notNull(outstream, "Output stream");
        if (content != null) {
            // Writes the whole buffer in one call; the output stream is neither flushed nor closed
            // here.
            outstream.write(content);
        }
        else {
            super.writeTo(outstream);
        }
    }

    @Override
    public boolean isStreaming() {
        return content == null && super.isStreaming();
    }

}
