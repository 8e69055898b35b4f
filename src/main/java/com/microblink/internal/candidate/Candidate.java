/*
 * Immutable value holding a recognized name, how often it was seen, its confidence and the line it
 * came from; CandidateCalculatorImpl builds a new instance for each update instead of changing
 * one.
 */
package com.microblink.internal.candidate;

/**
 * Candidate with its name, count, confidence and line
 */
public class Candidate {

    private String name;
    private int count;
    private float confidence;
    private int line;

    public Candidate(final String name, final int count, final float confidence, final int line) {
        this.name = name;
        this.count = count;
        this.confidence = confidence;
        this.line = line;
    }

    public float confidence() {
        return this.confidence;
    }

    public int count() {
        return this.count;
    }

    public int line() {
        return this.line;
    }

    public String name() {
        return this.name;
    }
}
