package com.tornetra;

/**
 * Receives the answer of the licence check.
 */
public interface ServiceCallback {
    void onCheckSuccess();

    void onCheckFailure();
}
