// Stand-in for com.gu:option's Option (not served by Maven Central). DirChooser 3.2 calls only
// none(), some(T), option(T), get() and foreach(UnitFunction) on it.
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<T>(null);
    }

    public static <T> Option<T> some(T value) {
        return new Option<T>(value);
    }

    // A null value gives none.
    public static <T> Option<T> option(T value) {
        return new Option<T>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("get() on none");
        }
        return value;
    }

    // Runs the function only when a value is present.
    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
