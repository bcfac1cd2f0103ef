package com.bumptech.glide;

public final class d_2 {
    /**
     * Throws IllegalArgumentException when the argument check fails.
     */
    public static void f(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
