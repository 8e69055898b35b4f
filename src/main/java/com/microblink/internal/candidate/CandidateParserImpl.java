package com.microblink.internal.candidate;

import androidx.annotation.NonNull;

import com.microblink.core.internal.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class CandidateParserImpl implements CandidateParser {
    @Override
    @NonNull
    @SneakyThrows
    public List<Candidate> parse(@NonNull final String input) {

        try {

            List<Candidate> candidates = new ArrayList<>();

            // Input is "name~confidence~line" records joined by "|", e.g. "cafe~92.5~3|deli~~"
            // gives confidence 0 and line 0 for deli.
            String[] split = input.split("\\|");

            for (final String str : split) {

                String[] split2 = str.split("~", -1);

                // A record with fewer than three "~" fields throws out of bounds, and trailing
                // empty fields are kept by split, so "deli~~" parses with zero defaults.
                String name2 = split2[0];

                String confidence2 = split2[1];
                float c2 = StringUtils.isNullOrEmpty(confidence2) ? 0f : Float.parseFloat(confidence2);

                String line2 = split2[2];
                int l2 = StringUtils.isNullOrEmpty(line2) ? 0 : Integer.parseInt(line2);

                candidates.add(new Candidate(name2, 0, c2, l2));
            }

            return candidates;
        } catch (Exception e) {
            // Every parse failure is rethrown wrapped, undeclared through SneakyThrows.
            throw new Exception(e);
        }
    }
}
