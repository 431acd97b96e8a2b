package com.alnotro;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera preview of the training screen. While a training pass runs, each frame with a
 * face becomes a training image; after the pass's images TrainFinisher ends and stores it.
 */
public class FaceViewTrain extends FaceViewBase {

  /** Images a training pass takes, for each round asked. */
  private static final int PASS_IMAGES = 8;

  static final int STATE_FACE = 0;
  static final int STATE_NO_FACE = 1;

  public static long endTrainTime = 0;
  public static long storeTime = 0;
  public static boolean hasEnoughImages = false;
  /** STATE_FACE or STATE_NO_FACE: what the last frame showed. */
  public static int currentState = STATE_NO_FACE;

  /** Adds the last frame's face to the pass; answers the images held, or -1. */
  static native int AddImage();
  /** Ends the pass, keeping its images, or with erase erasing all images. */
  public static native void EndTrain(boolean erase);
  public static native int GetNImages();
  /** Writes the images to dataB.dat. */
  public static native int Store();

  /** Images held when the pass started. */
  public int imageCount = 0;
  private volatile boolean training = false;
  private int imagesLeft = 0;

  public FaceViewTrain(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static void notifyState(int state) {
    currentState = state;
    TrainingState.refresh();
  }

  /** Starts a pass of rounds * 8 images; false without a running camera. */
  public boolean startTraining(int rounds) {
    if (camera == null || training) {
      return false;
    }
    imageCount = GetNImages();
    imagesLeft = rounds * PASS_IMAGES;
    training = true;
    return true;
  }

  public boolean isTraining() {
    return training;
  }

  /** The pass is over: its images are stored. */
  void endTraining() {
    training = false;
  }

  /** A pass cut short by the camera closing ends with the images it has. */
  @Override
  void closeCamera() {
    super.closeCamera();
    if (training && imagesLeft > 0) {
      imagesLeft = 0;
      new TrainFinisher(this).run();
    }
  }

  @Override
  void onFace(int face) {
    int state = face > 0 ? STATE_FACE : STATE_NO_FACE;
    if (state != currentState) {
      notifyState(state);
    }
    if (training && imagesLeft > 0 && face > 0) {
      // no room left ends the pass as well
      if (AddImage() < 0) {
        imagesLeft = 0;
      } else {
        imagesLeft--;
      }
      if (imagesLeft == 0) {
        post(new TrainFinisher(this));
      }
    }
  }
}
