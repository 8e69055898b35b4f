/*
 * Accumulates repeated sightings of named candidates and ranks them. update merges each sighting
 * into a per-name entry, averaging confidence and reporting through the listener when a name
 * reaches the threshold count. result filters the entries by confidence, sorts them, and splits
 * off those whose names mention a cafeteria or food court. The map lives as long as this object,
 * so each result reflects all updates so far.
 */
package com.microblink.internal.candidate;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.internal.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CandidateCalculatorImpl implements CandidateCalculator {

    private static final String CAFETERIA = "cafeteria";

    private static final String FOOD_COURT = "food court";

    private static final int MINIMUM_CONFIDENCE_THRESHOLD = 85;

    private final int threshHoldCount;

    private Map<String, Candidate> candidateMap = new HashMap<>();

    /**
     * Orders by count ascending, then higher confidence first, then higher line number first.
     */
    private Comparator<Candidate> candidateComparator = (a, b) -> {

        // compare counts
        if (a.count() != b.count()) {
            return Integer.compare(a.count(), b.count());
        }

        // compare confidences
        if (a.confidence() != b.confidence()) {
            return Float.compare(a.confidence(), b.confidence()) * -1;
        }

        // compare lines
        return Integer.compare(b.line(), a.line());
    };

    public CandidateCalculatorImpl(final int threshHoldCount) {
        this.threshHoldCount = threshHoldCount;
    }

    @Override
    @NonNull
    public CandidateResult result() {

        List<Candidate> candidates = new ArrayList<>();
        List<Candidate> cafeteria = new ArrayList<>();

        // filter candidates based on the confidence threshold
        for (final String name : candidateMap.keySet()) {

            Candidate candidate = candidateMap.get(name);

            if (candidate == null) {
                continue;
            }

            float confidence = candidate.confidence();

            // Entries whose averaged confidence is below 85 are left out of both lists.
            if (confidence < MINIMUM_CONFIDENCE_THRESHOLD) {
                continue;
            }

            String validName = candidate.name();

            candidates.add(candidate);

            // The substring match is case-sensitive, and a matching candidate stays in the main
            // list as well.
            if (validName.contains(CAFETERIA) || validName.contains(FOOD_COURT)) {
                cafeteria.add(candidate);
            }
        }

        Collections.sort(candidates, candidateComparator);
        Collections.sort(cafeteria, candidateComparator);

        // index of the last sorted candidate that has a line
        int maxLine = 0;

        for (int i = 0; i < candidates.size(); i++) {
            final Candidate candidate = candidates.get(i);
            if (candidate == null) {
                continue;
            }
            if (candidate.line() < Integer.MAX_VALUE) {
                maxLine = i;
            }
        }

        // move that candidate to the front
        if (maxLine > 0) {
            candidates.add(0, candidates.remove(maxLine));
        }

        return new CandidateResult(candidates, cafeteria);
    }

    @Override
    public void update(@NonNull final Candidate candidate,
                       @NonNull final OnCompleteListener<Candidate> onFinish) {

        String name = candidate.name();

        if (StringUtils.isNullOrEmpty(name)) {
            return;
        }

        Candidate m1 = candidateMap.get(name);

        if (m1 != null) {

            // update candidate
            String n2 = m1.name();
            int c2 = m1.count() + 1;
            int l2 = m1.line();
            // Running mean: an entry at count 1 with confidence 80 plus a sighting at 90 gives
            // (80*1 + 90) / 2 = 85; the name and line of the first sighting are kept.
            float cf2 = ((m1.confidence() * m1.count()) + candidate.confidence()) / c2;

            Candidate newCandidate = new Candidate(n2, c2, cf2, l2);

            candidateMap.put(name, newCandidate);

            // Counts only grow, so the listener fires at most once per name, on the repeat
            // sighting that makes the count exactly equal to the threshold.
            if (c2 == threshHoldCount) {
                onFinish.onComplete(newCandidate);
            }
        } else {
            // A first sighting always starts at count 1, ignoring the incoming count, and does not
            // notify the listener.
            candidateMap.put(name, new Candidate(candidate.name(), 1, candidate.confidence(), candidate.line()));
        }
    }
}
