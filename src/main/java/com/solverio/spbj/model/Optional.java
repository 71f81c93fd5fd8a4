package com.solverio.spbj.model;

import java.util.NoSuchElementException;

/**
 * A value that may be null, so a null payload can travel through RxJava (which refuses null
 * items).
 */
public class Optional<T> {

    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
