/*
 * Finishes a FaceViewTrain session: it ends training, stores the images only if their count
 * changed, times both steps, updates the enough-images flag and state, then calls endTraining.
 */
package com.alnotro;

import android.os.SystemClock;

final class TrainFinisher implements Runnable {
    final FaceViewTrain train;

    TrainFinisher(FaceViewTrain train) {
        this.train = train;
    }

    @Override
    public final void run() {
        long startTime = SystemClock.currentThreadTimeMillis();
        FaceViewTrain.EndTrain(false);
        FaceViewTrain.endTrainTime = SystemClock.currentThreadTimeMillis() - startTime;
        if (this.train.imageCount != FaceViewTrain.GetNImages()) {
            FaceViewTrain.Store();
        }
        // Measured from the same start, so this includes endTrainTime; both are thread CPU time,
        // not wall-clock time.
        FaceViewTrain.storeTime = SystemClock.currentThreadTimeMillis() - startTime;
        FaceViewTrain.hasEnoughImages = FaceViewTrain.GetNImages() >= 7;
        FaceViewTrain.notifyState(FaceViewTrain.currentState);
        this.train.endTraining();
    }
}
