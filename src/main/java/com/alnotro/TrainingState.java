package com.alnotro;

import com.tornetra.R;

/**
 * The state that the training screen shows: its title tells how many images the face data
 * holds, or that no face is in view.
 */
final class TrainingState {

  /** True while the training screen shows its progress dialog (338). */
  static boolean showProgress = false;
  /** The open training screen, or null. */
  static FaceTrainActivity screen = null;

  static void refresh() {
    FaceTrainActivity activity = screen;
    if (activity == null) {
      return;
    }
    if (FaceViewTrain.currentState == FaceViewTrain.STATE_NO_FACE) {
      activity.setTitle(R.string.FVB_NotDet);
    } else {
      activity.setTitle(activity.getString(R.string.FVB_TrainingImages, FaceViewTrain.GetNImages()));
    }
  }
}
