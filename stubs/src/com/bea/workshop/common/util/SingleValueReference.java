/* Stand-in for the maker's util framework: a holder for one value, used as an out-parameter. */
package com.bea.workshop.common.util;

public class SingleValueReference<T> {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
