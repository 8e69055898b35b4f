package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * One row of comma separated text; fields are found by position or by header name.
 */
public final class CsvRow {

    @NonNull
    private final List<String> fields;
    @NonNull
    private final Map<String, Integer> header;

    CsvRow(@NonNull List<String> fields, @NonNull Map<String, Integer> header) {
        this.fields = fields;
        this.header = header;
    }

    public int fieldCount() {
        return fields.size();
    }

    @NonNull
    public String field(int index) {
        return fields.get(index);
    }

    /**
     * @return the field under the header name, or null when there is no such column or the row
     * is shorter.
     */
    @Nullable
    public String field(@NonNull String name) {
        final Integer index = header.get(name);
        if (index == null || index >= fields.size()) {
            return null;
        }
        return fields.get(index);
    }
}
