package com.microblink.core.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {
    /**
     * Returns the {@code int} nearest in value to {@code value}.
     *
     * @param value any {@code long} value
     * @return the same value cast to {@code int} if it is in the range of the {@code int} type,
     * {@link Integer#MAX_VALUE} if it is too large, or {@link Integer#MIN_VALUE} if it is too small
     */
    public static int saturatedCast(long value) {
        // Example: 3000000000L returns 2147483647, -3000000000L returns -2147483648, and 42L
        // returns 42.
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Given a {@link Map} with supported key-values, returns a {@link Bundle} containing
     * entries in the map.
     *
     * @param map the map containing supported key-values
     * @return the {@link Bundle} containing pairs from {@code map} mapped to supported functions
     * on a {@link Bundle}
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static Bundle bundle(@Nullable Map<String, ?> map) {
        final Bundle bundle = new Bundle();
        // A null or empty map yields an empty Bundle, never null.
        if (isNullOrEmpty(map)) {
            return bundle;
        }

        // The checks are independent ifs, not else-ifs, so a value matching several types is put
        // more than once under the same key and the last matching put wins. A String, for example,
        // is put as CharSequence, then as Serializable, then as String. Values of other types,
        // including null, are skipped.
        Object value;
        for (Map.Entry<String, ?> e : map.entrySet()) {
            value = e.getValue();
            final String key = e.getKey();
            if (value instanceof IBinder) {
                bundle.putBinder(key, (IBinder) value);
            }

            if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            }

            if (value instanceof Byte) {
                bundle.putByte(key, (Byte) value);
            }

            if (value instanceof Character) {
                bundle.putChar(key, (Character) value);
            }

            if (value instanceof CharSequence) {
                bundle.putCharSequence(key, (CharSequence) value);
            }

            if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            }

            if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            }

            if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            }

            if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            }

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            }

            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            }

            if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            }

            if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            }

            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
        }

        return bundle;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static <T> List<List<T>> chunked(final List<T> values, final int chunk) {
        final List<List<T>> result = newArrayList();
        for (int offset = 0; offset < values.size(); offset += chunk) {
            result.add(values.subList(offset, Math.min(offset + chunk, values.size())));
        }
        return result;
    }

    /**
     * Returns the first iterable item or {@code null} if it doesn't exists.
     *
     * @param values the iterable to process
     * @return the first value of the iterable or {@code null} if it doesn't exists
     */
    @Nullable
    public static <T> T getFirst(@Nullable final Collection<T> values) {
        return getFirst(values, null);
    }

    public static <T> boolean isNullOrEmpty(@Nullable final Collection<T> collection) {
        // Used by getFirst and bundle to treat a null collection the same as an empty one.
        return collection == null || collection.size() == 0;
    }

    /**
     * Returns a generic mutable {@code ArrayList} instance (for example,
     * an {@link java.util.ArrayList ArrayList}) containing the given elements.
     *
     * @param elements the elements that the list should contain, in order
     * @return list containing the elements
     */
    @SafeVarargs
    @NonNull
    public static <E> ArrayList<E> newArrayList(@NonNull E... elements) {
        requireNonNull(elements);
        // Avoid integer overflow when a large array is passed in
        int capacity = computeArrayCapacity(elements.length);
        ArrayList<E> list = new ArrayList<>(capacity);
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * Returns a generic mutable {@code HashSet} instance (for example,
     * an {@link java.util.HashSet HashSet}) containing the given elements.
     *
     * @param elements the elements that the Set should contain, in order
     * @return Set containing the elements
     */
    @SafeVarargs
    @NonNull
    public static <E> HashSet<E> newHashSet(@NonNull E... elements) {
        requireNonNull(elements);
        // Avoid integer overflow when a large array is passed in
        int capacity = computeArrayCapacity(elements.length);
        HashSet<E> set = new HashSet<>(capacity);
        Collections.addAll(set, elements);
        return set;
    }

    /**
     * Returns a generic mutable {@code HashMap} instance (for example,
     * an {@link java.util.HashMap HashMap}) containing the given key value pairs.
     *
     * @param elements pairs of key and value that map contains
     * @return Map containing the elements
     */
    @SafeVarargs
    @NonNull
    public static <K, E> Map<K, E> newMap(@NonNull Pair<K, E>... elements) {
        requireNonNull(elements);
        // Avoid integer overflow when a large array is passed in
        int capacity = computeArrayCapacity(elements.length);
        Map<K, E> map = new HashMap<>(capacity);
        // Duplicate keys keep the value of the last pair, and a null key is allowed by HashMap.
        for (Pair<K, E> element : elements) {
            map.put(element.first, element.second);
        }
        return map;
    }

    // Sizing

    /**
     * Returns an initial capacity of the given size plus 5 plus a tenth of the size,
     * saturated to the {@code int} range.
     */
    public static int computeArrayCapacity(int arraySize) {
        // A negative size throws IllegalArgumentException before any arithmetic is done.
        checkNonNegative(arraySize, "arraySize");

        return saturatedCast(arraySize + 5L + arraySize / 10L);
    }


    /**
     * Returns the first iterable item or {@code defValue} if it doesn't exists.
     *
     * @param values   the iterable to process
     * @param defValue default value
     * @return the first value of the iterable or {@code defValue} if it doesn't exists
     */
    @Nullable
    public static <T> T getFirst(@Nullable final Collection<T> values, @Nullable final T defValue) {
        // Only the collection's first iteration element is returned, which has no defined order
        // for unordered sets.
        return !isNullOrEmpty(values) ? values.iterator().next() : defValue;
    }

    public static <T, V> boolean isNullOrEmpty(@Nullable final Map<T, V> map) {
        return map == null || map.size() == 0;
    }
    
    public static int checkNonNegative(int value, String propertyName) {
        if (value < 0) {
            throw new IllegalArgumentException(propertyName + " cannot be negative but was: " + value);
        }
        return value;
    }

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
