/*
 * Runs a FaceViewTrain training pass off the UI thread, then tidies the activity's dialogs. The
 * background step starts training, polls every 50 ms until it ends, and may hold the progress
 * display longer. The post step closes the progress dialog, then either removes dialog 333 when
 * training never started, or applies and finishes training and shows the result. setActivity
 * re-points the task at another activity, and a null activity skips every activity call.
 */
package com.alnotro;

import android.os.AsyncTask;

final class TrainingTask extends AsyncTask {
    private boolean trainStarted;
    private FaceTrainActivity activity;

    public TrainingTask(FaceTrainActivity activity) {
        this.trainStarted = false;
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.runTraining((FaceViewTrain[])params);
    }

    public final void setActivity(FaceTrainActivity activity) {
        this.activity = activity;
    }

    private Void runTraining(FaceViewTrain... params) {
        int n = 0;
        // Only the first element of params is used, and polling happens only if startTraining
        // reports that training began.
        this.trainStarted = params[0].startTraining(1);
        if(this.trainStarted) {
            do {
                try {
                    Thread.sleep(50L);
                    // n approximates the elapsed milliseconds, counting only the sleeps.
                    n += 50;
                }
                catch(InterruptedException e) {
                }
            }
            while(params[0].isTraining());
        }
        if(TrainingState.showProgress && !FaceTrainActivity.skipDelay) {
            // keep the progress visible for about five seconds in total, at least one more second
            n = 5000 - n;
            // Example: training that took 4200 ms gives 800, which is raised to 1000; training
            // that took 6000 ms gives -1000, also raised to 1000.
            if(n < 1000) {
                n = 1000;
            }

            try {
                Thread.sleep(n);
            }
            catch(InterruptedException e) {
            }
        }

        return null;
    }

    @Override
    protected final void onPreExecute() {
        TrainingState.refresh();
    }

    @Override
    protected final void onPostExecute(Object object) {
        TrainingState.refresh();
        if(TrainingState.showProgress && !FaceTrainActivity.skipDelay && this.activity != null) {
            try {
                // This runs on the UI thread, so the pause holds that thread for 750 ms before the
                // progress dialog is removed.
                Thread.sleep(750L);
            }
            catch(InterruptedException e) {
            }

            this.activity.removeDialog(338);
        }

        if(!this.trainStarted) {
            if(this.activity != null) {
                this.activity.removeDialog(333);
            }
        } else {
            FaceTrainActivity.applyTraining();
            if(this.activity == null) {
                try {
                    Thread.sleep(200L);
                }
                catch(InterruptedException e) {
                }
            }

            if(this.activity != null) {
                this.activity.showResult();
                this.activity.finish();
            }

            FaceTrainActivity.finishTraining();
        }
    }
}
