/*
 * Orders files by a numeric timestamp taken from their paths, smallest first, for sorting lists of
 * files.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.StringUtils;

import java.io.File;
import java.util.Comparator;

public final class TimeStampComparator implements Comparator<File> {
    private Long timeStamp(@NonNull File file) {
        // Splitting "/cache/scan_1700.jpg" on underscores gives "/cache/scan" and "1700.jpg"; the
        // first piece starting with a digit is used, paths with none sort as 0, and a digit run
        // too long for a long makes Long.valueOf throw.
        String [] spl = file.getPath().split("_");
        String greatestNumber = null;
        if (spl.length > 0) {
            for (final String i : spl) {
                if (i.matches("^[0-9].*$")) {
                    greatestNumber = i;
                    break;
                }
            }
        }
        if (StringUtils.isNullOrEmpty(greatestNumber)) {
            return 0L;
        }
        // Only the leading digits of the segment are parsed, so "1700.jpg" yields 1700.
        return Long.valueOf(greatestNumber.replaceFirst("^([0-9]+).*$", "$1"));
    }

    @Override
    public int compare(@NonNull File one, @NonNull File two) {
        Long oneStamp =  timeStamp(one);
        Long twoStamp = timeStamp(two);

        if (oneStamp == null) {
            return 1;
        }

        if (twoStamp == null) {
            return -1;
        }

        if (oneStamp < twoStamp) {
            return -1;
        }

        if (twoStamp < oneStamp) {
            return 1;
        }

        return 0;
    }
}
