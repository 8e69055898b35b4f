/*
 * Declares a final class with no members, fields or behavior.
 */
package com.melmetro.app.util;

public final class EmptyUtil {}
