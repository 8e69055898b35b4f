package com.microblink.internal;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads comma separated text (RFC 4180: fields may be quoted, quotes inside quoted fields are
 * doubled, quoted fields may span lines). With a header, the first row names the fields.
 */
public final class CsvReader {

    private boolean containsHeader = false;

    public void containsHeader(boolean containsHeader) {
        this.containsHeader = containsHeader;
    }

    /**
     * @return a parser reading rows from the stream; the caller closes it.
     */
    @NonNull
    public CsvParser parse(@NonNull InputStream inputStream, @NonNull Charset charset) throws IOException {
        return new CsvParser(new BufferedReader(new InputStreamReader(inputStream, charset)), containsHeader);
    }
}
