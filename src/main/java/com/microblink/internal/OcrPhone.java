/*
 * Plain holder for a recognized phone entry: up to three candidate texts and three descriptions on
 * one line, where only the descriptions carry confidences.
 */
package com.microblink.internal;

public final class OcrPhone {
    public String itemText;
    public String itemText2;
    public String itemText3;
    public int line;
    public String description;
    public float descriptionConfidence;
    public String description2;
    public float descriptionConfidence2;
    public String description3;
    public float descriptionConfidence3;

    @Override public String toString() {
        return "OcrPhone{" +
                "itemText='" + itemText + '\'' +
                ", itemText2='" + itemText2 + '\'' +
                ", itemText3='" + itemText3 + '\'' +
                ", line=" + line +
                ", description='" + description + '\'' +
                ", descriptionConfidence=" + descriptionConfidence +
                ", description2='" + description2 + '\'' +
                ", descriptionConfidence2=" + descriptionConfidence2 +
                ", description3='" + description3 + '\'' +
                ", descriptionConfidence3=" + descriptionConfidence3 +
                '}';
    }
}
