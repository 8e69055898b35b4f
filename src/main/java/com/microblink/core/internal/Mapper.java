package com.microblink.core.internal;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * Mapper interface used for mapping objects from one type to another type
 * @param <T> object type returned
 * @param <S> source object type
 */
public interface Mapper<T, S> {

    /**
     * Transform objects of type S to objects of type T
     * @param source
     *      source object that should be transformed to type T
     * @return
     *      destination object if everything is ok, otherwise <code>null</code>
     */
    @Nullable
    T transform(@NonNull final S source);
}
