package com.alnotro;

import java.util.List;

/**
 * Told what the user draws on a LockPatternView.
 */
public interface PatternListener {
    void onPatternStart();

    void onPatternDetected(List pattern);

    void onPatternCleared();
}
