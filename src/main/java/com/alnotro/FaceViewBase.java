package com.alnotro;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview of the face lock screen, and the Java side of the native face engine
 * (library facelock): every preview frame goes to the engine, and each frame with a face is
 * one recognition attempt of FaceRecActivity.
 */
public class FaceViewBase extends SurfaceView implements Camera.PreviewCallback {

  public static boolean faceRecEnabled = false;
  public static boolean libraryFailed = false;
  public static boolean dataUnusable = false;
  public static int securityLevel = 0;
  public static int cpuType = 0;

  static {
    try {
      System.loadLibrary("facelock");
    } catch (UnsatisfiedLinkError e) {
      libraryFailed = true;
    }
  }

  /** Folder of the face data and the selection, ending with "/". */
  public static native void SetDataPath(String path);
  public static native void SetDisableMO(boolean disable);
  /** Loads the face data; answers how many images it holds. */
  public static native int Init(boolean reload);
  /** The face of the last frame: x | y << 10 | size << 20, or <= 0 for none. */
  public static native int Test();
  /** Looks for the face in an NV21 frame; answers it as Test() does. */
  static native int Detect(byte[] frame, int width, int height);
  /** Whether the last frame's face matches the stored ones at this security level. */
  static native boolean Recognize(int level);

  Camera camera;
  private int frameWidth;
  private int frameHeight;

  public FaceViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Face recognition is on once face data has been loaded. */
  public static void postInit() {
    faceRecEnabled = true;
  }

  public static boolean isActive() {
    return faceRecEnabled && !libraryFailed;
  }

  /** After an import: the data is usable only with enough images. */
  public static void verifyFaces() {
    dataUnusable = FaceViewTrain.GetNImages() < 7;
    if (!dataUnusable) {
      postInit();
    }
  }

  /**
   * Opens the front camera (or the default one) and starts the preview; false when there
   * is no camera to use.
   */
  boolean openCamera() {
    try {
      Camera.CameraInfo info = new Camera.CameraInfo();
      for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          camera = Camera.open(i);
        }
      }
      if (camera == null) {
        camera = Camera.open();
      }
      Camera.Size size = camera.getParameters().getPreviewSize();
      frameWidth = size.width;
      frameHeight = size.height;
      camera.setPreviewDisplay(getHolder());
      camera.setPreviewCallback(this);
      camera.startPreview();
      return true;
    } catch (Exception e) {
      closeCamera();
      return false;
    }
  }

  void closeCamera() {
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera c) {
    onFace(Detect(data, frameWidth, frameHeight));
  }

  /** Called with the face of each frame, as Detect answers it. */
  void onFace(int face) {
    if (face > 0) {
      ((FaceRecActivity) getContext()).onAttempt(Recognize(securityLevel));
    }
  }
}
