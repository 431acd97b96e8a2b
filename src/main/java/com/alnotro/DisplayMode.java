package com.alnotro;

/**
 * How a LockPatternView shows the pattern drawn on it.
 */
public enum DisplayMode {
    Correct, Wrong
}
