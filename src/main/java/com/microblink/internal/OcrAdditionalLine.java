/*
 * Plain holder for one recognized text line, its classification type, the confidence of each, and
 * its line number.
 */
package com.microblink.internal;

public final class OcrAdditionalLine {
    public String lineText;
    public float textConfidence;
    public String type;
    public float typeConfidence;
    public int lineNumber;

    @Override public String toString() {
        return "OcrAdditionalLine{" +
                "lineText='" + lineText + '\'' +
                ", textConfidence=" + textConfidence +
                ", type='" + type + '\'' +
                ", typeConfidence=" + typeConfidence +
                ", lineNumber=" + lineNumber +
                '}';
    }
}
