package com.microblink;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * Immutable result of one edge detection pass: a state, the box in pixels, an optional box
 * relative to the bitmap, and which edges were found.
 */
public final class EdgeDetectionResult implements RecognizerResult {

    @NonNull
    private final RectF edges;

    /**
     * May be null, for instance when the relative rectangle could not be computed.
     */
    @Nullable
    private final RectF edgesToPercentage;

    private final float contentPercent;

    // if true then the bottom edge of the document has been detected
    private final boolean foundBottomEdge;

    // if true then the top edge of the document has been detected
    private final boolean foundTopEdge;

    @NonNull
    private final EdgeDetectionState state;

    /**
     * The rectangles are stored as given, not copied, so changing them later also changes this
     * result.
     */
    public EdgeDetectionResult(@NonNull EdgeDetectionState state,
                               @NonNull RectF edges,
                               @Nullable RectF edgesToPercentage,
                               float contentPercent,
                               boolean foundTopEdge,
                               boolean foundBottomEdge
    ) {
        // Top and bottom edge flags are passed in top-then-bottom order; swapping the arguments at
        // a call site would silently swap the flags.
        this.state = state;
        this.contentPercent = contentPercent;
        this.foundBottomEdge = foundBottomEdge;
        this.foundTopEdge = foundTopEdge;
        this.edges = edges;
        this.edgesToPercentage = edgesToPercentage;
    }

    /**
     * The percentage of the content to the whole.
     *
     * @return the percentage.
     */
    public float contentPercent() {
        return contentPercent;
    }

    /**
     * The detected edges of the content.
     *
     * @return the rectangle
     */
    public @NonNull
    RectF edges() {
        return edges;
    }

    /**
     * The detected edges to percentage relative to the bitmap size.
     *
     * @return the rectangle
     */
    public @Nullable
    RectF edgesToPercentage() {
        return edgesToPercentage;
    }

    /**
     * Did we found the bottom edge of the content?
     *
     * @return boolean value.
     */
    public boolean foundBottomEdge() {
        return foundBottomEdge;
    }

    /**
     * Did we found the top edge of the content?
     *
     * @return boolean value.
     */
    public boolean foundTopEdge() {
        return foundTopEdge;
    }

    /**
     * The {@link EdgeDetectionState} information.
     *
     * @return the state.
     */
    public @NonNull
    EdgeDetectionState state() {
        return state;
    }

    @Override
    public @NonNull
    String toString() {
        return "EdgeDetectionResult{" +
                "state=" + state +
                ", contentPercent=" + contentPercent +
                ", foundBottomEdge=" + foundBottomEdge +
                ", foundTopEdge=" + foundTopEdge +
                ", edges=" + edges +
                ", edgesToPercentage=" + edgesToPercentage +
                '}';
    }
}
