/*
 * Tags string keys with a type suffix and reads that suffix back. Each DataType constant holds a
 * postfix built from the nested TypeIdentifiers constants, and appendTypePostfix adds it to a key.
 * parseType splits on the underscore, maps the last piece to a constant, and then strips that
 * constant's postfix length from the end to recover the base key.
 */
package com.microblink.core.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import androidx.annotation.Nullable;

@Keep
public enum DataType {
    BOOLEAN(TypeIdentifiers.BOOL_POSTFIX),
    FLOAT(TypeIdentifiers.FLOAT_POSTFIX),
    INT(TypeIdentifiers.INT_POSTFIX),
    LONG(TypeIdentifiers.LONG_POSTFIX),
    STRING(TypeIdentifiers.STR_POSTFIX);

    /**
     * An underscore followed by the type identifier, such as "_INT", set once by the constructor.
     */
    final String postfix;

    DataType(@NonNull final String postfix) {
        this.postfix = postfix;
    }

    /**
     * Parse data type from given string
     *
     * @param from string to parse data type from
     * @return pair structure with data type and value
     */
    @Nullable
    public static Pair<DataType, String> parseType(@NonNull final String from) {
        // The part after the last underscore names the type. Example: "count_INT" gives identifier
        // "INT" and value "count". A string with no underscore, or with an unknown
        // identifier, returns null.
        if (!from.contains(TypeIdentifiers.PREFIX)) {
            return null;
        }
        // Only the last piece is used, so underscores inside the base key are kept. For example,
        // "item_count_LONG" splits into three pieces, the identifier is "LONG" and the value is
        // "item_count". Matching is case-sensitive, so "count_int" returns null.
        final String identifier = from.split(TypeIdentifiers.PREFIX)[from.split(TypeIdentifiers.PREFIX).length - 1];
        DataType type;
        switch (identifier) {
            case TypeIdentifiers.INT_ID:
                type = DataType.INT;
                return new Pair<>(type, TypeIdentifiers.removePostfixFromValue(type, from));
            case TypeIdentifiers.STR_ID:
                type = DataType.STRING;
                return new Pair<>(type, TypeIdentifiers.removePostfixFromValue(type, from));
            case TypeIdentifiers.BOOL_ID:
                type = DataType.BOOLEAN;
                return new Pair<>(type, TypeIdentifiers.removePostfixFromValue(type, from));
            case TypeIdentifiers.LONG_ID:
                type = DataType.LONG;
                return new Pair<>(type, TypeIdentifiers.removePostfixFromValue(type, from));
            case TypeIdentifiers.FLOAT_ID:
                type = DataType.FLOAT;
                return new Pair<>(type, TypeIdentifiers.removePostfixFromValue(type, from));
        }
        return null;
    }

    /**
     * Append given data type to specified string
     *
     * @param to string to append postfix
     * @return string with appended postfix
     */
    public String appendTypePostfix(@NonNull final String to) {
        // Nothing checks whether the key already ends in a postfix. For example,
        // INT.appendTypePostfix("count") gives "count_INT", which parseType turns back into INT
        // and "count".
        return to + postfix;
    }

    @Keep
    public static class TypeIdentifiers {
        private static final String PREFIX = "_";

        private static final String INT_ID = "INT";
        private static final String STR_ID = "STR";
        private static final String BOOL_ID = "BOOL";
        private static final String LONG_ID = "LONG";
        private static final String FLOAT_ID = "FLOAT";

        private static final String INT_POSTFIX = PREFIX + INT_ID;
        private static final String STR_POSTFIX = PREFIX + STR_ID;
        private static final String BOOL_POSTFIX = PREFIX + BOOL_ID;
        private static final String LONG_POSTFIX = PREFIX + LONG_ID;
        private static final String FLOAT_POSTFIX = PREFIX + FLOAT_ID;

        private TypeIdentifiers() {
        }

        /**
         * Cuts as many trailing characters as the matched postfix has. parseType calls this only
         * after the last piece has equalled that type's identifier, so the cut removes exactly the
         * underscore and the identifier.
         */
        private static String removePostfixFromValue(DataType type, String from) {
            switch (type) {
                case INT:
                    return from.substring(0, from.length() - INT_POSTFIX.length());
                case STRING:
                    return from.substring(0, from.length() - STR_POSTFIX.length());
                case BOOLEAN:
                    return from.substring(0, from.length() - BOOL_POSTFIX.length());
                case LONG:
                    return from.substring(0, from.length() - LONG_POSTFIX.length());
                case FLOAT:
                    return from.substring(0, from.length() - FLOAT_POSTFIX.length());
                default:
                    return null;
            }
        }
    }
}
