/*
 * Static null-safe equality helper; its private constructor throws, so the class is never
 * instantiated.
 */
package com.galvaria.util;

public final class ObjectsCompat {

    private ObjectsCompat() {
        throw new AssertionError("Don't instantiate this");
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
