package com.microblink.core;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Utility for comparing version strings such as "4.6.0-alpha3" or "5.0-beta"
 */
public final class Versions {

    /**
     * Ranks the release stage: 0 snapshot, 1 pre-alpha, 2 alpha, 3 beta, 4 rc, 5 release. An empty
     * string or one with no marker counts as a release.
     */
    public static int stageRank(@NonNull String v) {
        // Snapshot is always older
        if (v.length() > 0) {
            final String lower = v.toLowerCase();
            // Checks run in order, so a string holding both "rc" and "beta" ranks as rc.
            if (lower.contains("rc")) return 4;
            if (lower.contains("beta")) return 3;
            if (lower.contains("alpha")) {
                final int idx = lower.indexOf("alpha");
                // "pre" counts only when it appears before "alpha", so "prealpha" gets rank 1 and
                // "alpha-pre" gets rank 2.
                final String before = lower.substring(0, idx);
                if (before.contains("pre")) {
                    return 1; // pre-alpha is older than alpha
                } else {
                    return 2; // alpha is newer than pre-alpha
                            // but older than beta
                }
            }
            if (lower.contains("snapshot")) return 0; // snapshot is the
                    // oldest stage
        }
        return 5;
    }

    /*
     * Returns the number that follows the stage marker in v (for example 3 in
     * "alpha3"), or 0 when the two characters after the marker contain no digit.
     */
    public static int parseStageNumber(@NonNull String v, int stageRank) {
        // find the index after last stage
        final int startIdx = stageEndIndex(v, stageRank);
        // if next two chars after startIdx do not exist or not numeric, return
        // 0
        final int endIdx = Math.min(startIdx + 2, v.length());
        // Example: "4.6.0-alpha3" with rank 2 starts at the character after "alpha", sees "3" and
        // goes on to parse 3; "5.0-beta" ends at the marker and gives 0.
        if (startIdx >= v.length() || !containsDigit(v.substring(startIdx, endIdx))) {
            // the stage does not contain a number, return 0 = no stage number
            return 0;
        }
        // collect the digits after the stage end index; a single leading
        // non-digit character is skipped.
        final StringBuilder sb = new StringBuilder();
        // Example: "beta-12x" collects "12", because the leading '-' is skipped and the 'x' ends
        // the loop.
        for (int i = startIdx; i < v.length(); i++) {
            char c = v.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            } else if (i != startIdx) {
                // we encountered a non digit symbol. We are done
                // but only if the character we are checking is not the first one!
                break;
            }
        }
        return parseNumberPart(sb.toString());
    }

    // Return index:
    // - after rc if rank is 4
    // - after beta if rank is 3
    // - after alpha if rank is 2 or 1
    // - 0 otherwise
    public static int stageEndIndex(@NonNull String v, int stageRank) {
        // Searches a lowercased copy, matching how stageRank found the marker, so "RC" is found too.
        final String lower = v.toLowerCase();
        if (stageRank == 4) return lower.indexOf("rc") + 2;
        if (stageRank == 3) return lower.indexOf("beta") + 4;
        if (stageRank == 2 || stageRank == 1) return lower.indexOf("alpha") + 5;
        return 0;
    }

    /**
     * Caps the input at 9 digits so values up to 999999999 fit an int; an empty string still
     * throws NumberFormatException.
     */
    public static int parseNumberPart(@NonNull String numStr) {
        // at most 9 digits are parsed so the value fits in an int
        return Integer
                .parseInt((numStr.length() > 9) ? numStr.substring(0, 9) : numStr);
    }

    /**
     * Compares only the stage and stage number; numeric version parts such as "4.6.0" are not
     * looked at here. It returns -1, 0 or 1.
     */
    public static int compareVersions(@NonNull String x, @NonNull String y) {
        if ((x.length() > 0) || (y.length() > 0)) {
            int xCode = stageRank(x);
            int yCode = stageRank(y);
            if (xCode > yCode)
                return 1;
            if (xCode < yCode)
                return -1;
            // Two releases or two snapshots count as equal, since they carry no stage number to
            // compare.
            if (xCode == 5 || xCode == 0) // either release or snapshot
                return 0;
            // both are on same stage
            // get the digits
            int xN = parseStageNumber(x, xCode);
            int yN = parseStageNumber(y, yCode);
            if (xN > yN)
                return 1;
            if (xN < yN)
                return -1;
        }
        return 0;
    }

    /**
     * Missing trailing elements count as 0, so [1, 2] equals [1, 2, 0, 0]; null elements throw on
     * unboxing.
     */
    public static int compareIntLists(
            @NonNull List<Integer> a, @NonNull List<Integer> b) {
        int ai = a.size();
        int bi = b.size();
        final int max = Math.max(ai, bi);
        for (int i = 0; i < max; i++) {
            int x = (i < ai) ? a.get(i) : 0;
            int y = (i < bi) ? b.get(i) : 0;
            if (x > y) {
                return 1;
            } else if (x < y) {
                return -1;
            }
        }

        return 0;
    }

    public static boolean containsDigit(@NonNull CharSequence cs) {
        int sz = cs.length();
        if (sz > 0) {
            for (int i = 0; i < sz; i++) {
                if (Character.isDigit(cs.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false for an empty sequence, unlike a plain loop that would pass vacuously.
     */
    public static boolean isAllDigits(@NonNull CharSequence cs) {
        int sz = cs.length();
        if (sz > 0) {
            for (int i = 0; i < sz; i++) {
                if (!Character.isDigit(cs.charAt(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Leading whitespace is ignored, so " 4.0" counts as starting with a digit.
     */
    public static boolean startsWithDigit(@NonNull String str) {
        String trimmed = str.trim();
        int sz = trimmed.length();
        return (sz > 0 && Character.isDigit(trimmed.charAt(0)));
    }

}
