/*
 * Serves a file as an HTTP entity, opening it afresh on each read so its content can be sent any
 * number of times, with the file's current size as the length.
 */
package app.http.entity;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import cz.msebera.android.httpclient.util.Args;

/**
 * Entity whose content is read from a file.
 */
public class FileEntity extends AbstractHttpEntity implements Cloneable {

    public final File file;

    @Deprecated
    public FileEntity(final File file, final String contentType) {
        super();
        this.file = Args.notNull(file, "File");
        setContentType(contentType);
    }

    public FileEntity(final File file, final ContentType contentType) {
        super();
        this.file = Args.notNull(file, "File");
        // A null ContentType leaves the content type unset, unlike the deprecated constructor,
        // which passes its string straight on.
        if (contentType != null) {
            setContentType(contentType.toString());
        }
    }

    public FileEntity(final File file) {
        super();
        this.file = Args.notNull(file, "File");
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // Read from the file on each call, so it follows changes to the file; File.length gives 0
        // for a missing file.
        return file.length();
    }

    @Override
    public InputStream getContent() throws IOException {
        // Each call opens a new stream, which the caller must close.
        return new FileInputStream(file);
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        Args.notNull(outstream, "Output stream");
        final InputStream instream = new FileInputStream(this.file);
        try {
            // Copies in 4096-byte chunks until read returns -1; for example, a 10000-byte file is
            // written as 4096, 4096 and 1808 bytes.
            final byte[] tmp = new byte[4096];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                outstream.write(tmp, 0, l);
            }
            outstream.flush();
        } finally {
            // The input is closed even if a write fails; the output stream is flushed but left
            // open.
            instream.close();
        }
    }

    /**
     * Tells that this entity is not streaming.
     *
     * @return {@code false}
     */
    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
