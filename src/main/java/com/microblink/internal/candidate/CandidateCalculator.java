package com.microblink.internal.candidate;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;

/**
 * The interface tracking candidate
 */
public interface CandidateCalculator {
    /**
     * Update a candidate
     *
     * @param candidate             candidate
     * @param onCandidateUpdateListener listener, notifies when candidate meets threshold count
     */
    void update(@NonNull final Candidate candidate, @NonNull final OnCompleteListener<Candidate> onCandidateUpdateListener);

    /**
     * @return result containing calculated candidates
     */
    @NonNull
    CandidateResult result();
}
