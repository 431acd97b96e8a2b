package com.alnotro;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview of the face lock screen, and the Java side of the native face engine
 * (library facelock): every preview frame goes to the engine, and each frame with a face is
 * one recognition attempt of FaceRecActivity. In a dialog its camera runs while the dialog shows.
 */
public class FaceViewBase extends SurfaceView implements Camera.PreviewCallback,
    DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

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
  /** Degrees clockwise that the camera image is turned: userRotate, or the camera's own for 33. */
  private int rotation;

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
      rotation = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("userRotate", "33"));
      if (rotation == 33) {
        rotation = info.orientation;
      }
      camera.setDisplayOrientation(rotation);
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
  public void onShow(DialogInterface dialog) {
    openCamera();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    closeCamera();
  }

  /** The engine gets the frame's luminance turned as the preview shows it. */
  @Override
  public void onPreviewFrame(byte[] data, Camera c) {
    int w = frameWidth, h = frameHeight;
    byte[] turned = new byte[w * h];
    for (int i = 0; i < w * h; i++) {
      int x = i % w, y = i / w;
      turned[rotation == 90 ? x * h + h - 1 - y : rotation == 180 ? w * h - 1 - i
          : rotation == 270 ? (w - 1 - x) * h + y : i] = data[i];
    }
    onFace(rotation % 180 == 0 ? Detect(turned, w, h) : Detect(turned, h, w));
  }

  /** Called with the face of each frame, as Detect answers it. */
  void onFace(int face) {
    if (face > 0 && getContext() instanceof FaceRecActivity) {
      ((FaceRecActivity) getContext()).onAttempt(Recognize(securityLevel));
    }
  }
}
