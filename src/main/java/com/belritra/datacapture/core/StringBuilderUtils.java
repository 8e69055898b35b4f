/*
 * Creates a StringBuilder preloaded with str; a null str appends the text "null".
 */
package com.belritra.datacapture.core;

public final class StringBuilderUtils {

    public static StringBuilder fromString(String str) {
        return new StringBuilder().append(str);
    }
}
