package com.microblink.internal.candidate;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The interface parsing candidate instances from the given string
 */
public interface CandidateParser {
    /**
     * Turns encoded text into candidates with count 0, ready for the calculator to tally.
     */
    List<Candidate> parse(@NonNull final String input);
}
