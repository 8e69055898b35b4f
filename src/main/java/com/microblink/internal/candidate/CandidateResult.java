/*
 * Pairs the ranked candidates with the cafeteria or food court subset that CandidateCalculatorImpl
 * builds; both lists are stored and returned as the same objects passed in, so changes made to
 * them show through.
 */
package com.microblink.internal.candidate;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Result containing a list of accepted candidates, and list of candidates
 * if no other candidate available
 */
public class CandidateResult {
    private final List<Candidate> acceptedCandidates;
    private final List<Candidate> acceptedIfNoMatch;

    public CandidateResult(@NonNull final List<Candidate> acceptedCandidates,
                           @NonNull final List<Candidate> acceptedIfNoMatch) {
        this.acceptedCandidates = acceptedCandidates;
        this.acceptedIfNoMatch = acceptedIfNoMatch;
    }

    public List<Candidate> acceptedCandidates() {
        return this.acceptedCandidates;
    }

    public List<Candidate> acceptedIfNoMatch() {
        return this.acceptedIfNoMatch;
    }

    @NonNull
    @Override
    public String toString() {
        return "CandidateResult{" +
                "acceptedCandidates=" + acceptedCandidates +
                ", acceptedIfNoMatch=" + acceptedIfNoMatch +
                '}';
    }
}
