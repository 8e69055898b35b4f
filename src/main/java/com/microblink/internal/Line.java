/*
 * Growable buffer of string fields together with a separately stored line count; clear resets it
 * for reuse without reallocating the array.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class Line {

  private int linePosition = 0;

  private int lines;

  private String[] fields;

  public Line(final int capacity) {
    this.fields = new String[capacity];
  }

  public void add(@NonNull final String string) {
    if (linePosition == fields.length) {
      // Capacity doubles when full. Example: capacity 4 grows to 8 on the fifth add.
      fields = Arrays.copyOf(fields, fields.length * 2);
    }
    fields[linePosition++] = string;
  }

  public Line clear() {
    // Old strings stay in the array but are hidden, because fields copies only up to linePosition.
    linePosition = 0;
    // Resetting puts the count at 1, not 0; until clear or lines(int) is called, a new Line
    // reports 0.
    lines = 1;
    return this;
  }

  public String[] fields() {
    // Returns a copy trimmed to the added count, so callers cannot change the internal buffer.
    return Arrays.copyOf(fields, linePosition);
  }

  public int lines() {
    return this.lines;
  }

  public void lines(final int l) {
    this.lines = l;
  }
}
