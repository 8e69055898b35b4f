package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one row at a time from comma separated text; see {@link CsvReader}.
 */
public final class CsvParser implements Closeable {

    @NonNull
    private final Reader reader;
    @NonNull
    private final Map<String, Integer> header;
    private boolean endOfInput = false;

    CsvParser(@NonNull Reader reader, boolean containsHeader) throws IOException {
        this.reader = reader;
        if (containsHeader) {
            final List<String> names = readFields();
            final Map<String, Integer> map = new HashMap<>();
            if (names != null) {
                for (int i = 0; i < names.size(); i++) {
                    // the first column of a name wins
                    if (!map.containsKey(names.get(i).trim())) {
                        map.put(names.get(i).trim(), i);
                    }
                }
            }
            this.header = Collections.unmodifiableMap(map);
        } else {
            this.header = Collections.emptyMap();
        }
    }

    /**
     * @return the next row, or null at the end of the text. Empty lines are skipped.
     */
    @Nullable
    public CsvRow nextRow() throws IOException {
        List<String> fields;
        do {
            fields = readFields();
            if (fields == null) {
                return null;
            }
        } while (fields.size() == 1 && fields.get(0).isEmpty());
        return new CsvRow(fields, header);
    }

    @Nullable
    private List<String> readFields() throws IOException {
        if (endOfInput) {
            return null;
        }
        final List<String> fields = new ArrayList<>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean anyChar = false;
        int c;
        while (true) {
            c = reader.read();
            if (c == -1) {
                endOfInput = true;
                if (!anyChar) {
                    return null;
                }
                fields.add(field.toString());
                return fields;
            }
            anyChar = true;
            final char ch = (char) c;
            if (quoted) {
                if (ch == '"') {
                    reader.mark(1);
                    final int next = reader.read();
                    if (next == '"') {
                        field.append('"');
                    } else {
                        quoted = false;
                        if (next != -1) {
                            reader.reset();
                        }
                    }
                } else {
                    field.append(ch);
                }
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (ch == '\r') {
                reader.mark(1);
                if (reader.read() != '\n') {
                    reader.reset();
                }
                fields.add(field.toString());
                return fields;
            } else if (ch == '\n') {
                fields.add(field.toString());
                return fields;
            } else {
                field.append(ch);
            }
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
