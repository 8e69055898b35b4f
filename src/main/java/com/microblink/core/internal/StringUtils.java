package com.microblink.core.internal;

import androidx.annotation.NonNull;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the value is null or has no characters.
     */
    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Turns a quoted JSON string literal (as WebView#evaluateJavascript hands back its result) into
     * the plain text it stands for; a value without the surrounding quotes is only unescaped.
     */
    @NonNull
    public static String unescaped(String value) {
        if (value == null) {
            return "";
        }
        String text = value;
        if (text.length() >= 2 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"') {
            text = text.substring(1, text.length() - 1);
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i + 4 < text.length()) {
                        try {
                            out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException ignored) {
                            // not a unicode escape: keep the characters as they stand
                        }
                    }
                    out.append('\\').append(next);
                    break;
                default: out.append(next); break;
            }
        }
        return out.toString();
    }
}
