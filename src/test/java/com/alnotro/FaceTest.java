/*
 * Robolectric tests of the face engine. Synthetic NV21 frames are fed through the shadow camera's
 * preview callback to cover training, unlocking, falling back to the password screen after misses,
 * the packed detection result, security levels, camera rotation and the main screen's face test
 * dialog. The last test calls ManageApplications' selection store by reflection. Static state such
 * as LockState fields and the engine's data path is set inside each test, and later steps depend
 * on earlier ones.
 */
package com.alnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.tornetra.MainActivity;
import com.tornetra.ManageApplications;
import com.tornetra.R;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

  /** A made-up face in a 640x480 NV21 frame: a bright oval with dark eyes and mouth. */
  static byte[] face(int cx, int cy, int r, double eyeY, double mouthY, long seed) {
    // NV21 stores a full w×h luma plane and then half as many chroma bytes: 640×480×3/2 = 460800.
    // Only the luma plane is drawn here, and the chroma bytes stay zero.
    int w = 640, h = 480;
    byte[] frame = new byte[w * h * 3 / 2];
    Random noise = new Random(seed);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Dividing dy by 1.3r makes the oval taller than it is wide: for r = 50 it is 130 pixels
        // tall, the size testAnswersTheFacePosition expects.
        double dx = (x - cx) / (double) r, dy = (y - cy) / (1.3 * r);
        int v = 40;
        if (dx * dx + dy * dy < 1) {
          double ex = Math.abs(dx) - 0.35, ey = dy - eyeY;
          // Eyes are discs of radius 0.2 (0.2² = 0.04) at dx = ±0.35 and dy = eyeY, and the mouth
          // is a band |dx| < 0.4 within 0.08 of mouthY. Brightness is 60 for eyes, 70 for the
          // mouth, 190 for the rest of the face and 40 outside it.
          v = ex * ex + ey * ey < 0.04 ? 60 : Math.abs(dx) < 0.4 && Math.abs(dy - mouthY) < 0.08 ? 70 : 190;
        }
        // Seeded noise of −10…+10 makes every frame repeatable for a given seed.
        frame[y * w + x] = (byte) (v + noise.nextInt(21) - 10);
      }
    }
    return frame;
  }

  static byte[] trained(int i) {
    // Training frame i moves the same face 3 pixels right and 2 pixels up for each step, with i as
    // its seed.
    return face(320 + 3 * i, 240 - 2 * i, 100, -0.25, 0.45, i);
  }

  static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
    // Polls for up to 200 × 10 ms = 2 s, idling the main looper each turn so work posted from
    // other threads can run.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static void frame(FaceViewBase view, byte[] data) {
    // The shadow camera passes the bytes to the preview callback the view registered, as a real
    // frame would be.
    shadowOf(view.camera).invokePreviewCallback(data);
  }

  static String dataPath() {
    return RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
  }

  @Test
  public void trainingStoresImagesAndTheLockOpensOnlyForThatFace() throws Exception {
    FaceTrainActivity.skipDelay = true;
    FaceTrainActivity train = Robolectric.buildActivity(FaceTrainActivity.class).setup().get();
    assertTrue(LockState.trainingActive);
    train.findViewById(R.id.buttonTrain).performClick();
    waitFor(() -> train.preview.isTraining());
    for (int i = 0; i < 8; i++) {
      frame(train.preview, trained(i));
    }
    waitFor(() -> train.isFinishing());
    assertTrue(train.isFinishing());
    assertFalse(LockState.trainingActive);
    assertTrue(FaceViewTrain.hasEnoughImages);
    // The data file is an 8-byte header followed by 256 bytes per image: 8 + 8 × 256 = 2056 bytes.
    assertEquals(8 + 8 * 256, new File(train.getFilesDir(), "dataB.dat").length());
    assertEquals(8, FaceViewBase.Init(true));

    LockState.locked = true;
    FaceRecActivity rec = Robolectric.buildActivity(FaceRecActivity.class).setup().get();
    // This face has its eyes at −0.05 and its mouth at 0.2, unlike the trained −0.25 and 0.45, so
    // the screen stays open. The next frame has the trained layout at another place and size, and
    // it unlocks.
    frame(rec.preview, face(300, 260, 110, -0.05, 0.2, 50));
    assertFalse(rec.isFinishing());
    frame(rec.preview, face(300, 260, 110, -0.25, 0.45, 51));
    assertTrue(rec.isFinishing());
    assertFalse(LockState.locked);
  }

  @Test
  public void missesOpenTheOtherLock() {
    LockState.lockType = "";
    FaceViewBase.SetDataPath(dataPath());
    FaceViewBase.Init(false);
    // With these settings, the test expects three frames to leave the screen open and the fourth
    // to finish it and start PasswordActivity.
    LockState.maxAttempts = 0;
    FaceRecActivity rec = Robolectric.buildActivity(FaceRecActivity.class).setup().get();
    for (int i = 0; i < 3; i++) {
      frame(rec.preview, trained(i));
    }
    assertFalse(rec.isFinishing());
    frame(rec.preview, trained(3));
    assertTrue(rec.isFinishing());
    Intent next = shadowOf(rec).getNextStartedActivity();
    assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void testAnswersTheFacePosition() {
    int f = FaceViewBase.Detect(face(200, 300, 50, -0.25, 0.45, 1), 640, 480);
    assertEquals(f, FaceViewBase.Test());
    // The result packs three 10-bit fields: x in bits 0–9, y in bits 10–19 and size in bits 20–29.
    // face(200, 300, 50) gives about 200, 300 and 130, each within 8.
    assertEquals(200, f & 0x3ff, 8);
    assertEquals(300, f >> 10 & 0x3ff, 8);
    assertEquals(130, f >> 20 & 0x3ff, 8);
    // An empty frame gives 0 from Detect, and Test then returns zero or less.
    assertEquals(0, FaceViewBase.Detect(new byte[640 * 480 * 3 / 2], 640, 480));
    assertTrue(FaceViewBase.Test() <= 0);
  }

  @Test
  public void higherSecurityLevelNeedsACloserMatch() {
    FaceViewBase.SetDataPath(dataPath());
    FaceViewBase.Init(false);
    for (int i = 0; i < 3; i++) {
      FaceViewBase.Detect(trained(i), 640, 480);
      FaceViewTrain.AddImage();
    }
    FaceViewTrain.EndTrain(false);
    // eyes and mouth moved a little
    FaceViewBase.Detect(face(320, 240, 100, -0.125, 0.325, 7), 640, 480);
    // The same shifted face passes at level 0 and fails at level 4.
    assertTrue(FaceViewBase.Recognize(0));
    assertFalse(FaceViewBase.Recognize(4));
  }

  @Test
  public void cameraRotationTurnsThePreviewAndTheFrames() {
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    front.orientation = 270;
    ShadowCamera.addCameraInfo(0, front);
    FaceRecActivity rec = Robolectric.buildActivity(FaceRecActivity.class).setup().get();
    assertEquals(270, shadowOf(rec.preview.camera).getDisplayOrientation()); // 33: the camera's own
    // userRotate is read when the activity is set up, so a new activity is built to pick up 90.
    PreferenceManager.getDefaultSharedPreferences(rec).edit().putString("userRotate", "90").commit();
    rec = Robolectric.buildActivity(FaceRecActivity.class).setup().get();
    assertEquals(90, shadowOf(rec.preview.camera).getDisplayOrientation());
    frame(rec.preview, face(200, 300, 50, -0.25, 0.45, 1));
    int f = FaceViewBase.Test(); // turned clockwise in a 480x640 frame
    // Turning clockwise maps (x, y) in 640×480 to (479 − y, x) in 480×640: the face at (200, 300)
    // lands at (179, 200).
    assertEquals(479 - 300, f & 0x3ff, 8);
    assertEquals(200, f >> 10 & 0x3ff, 8);
  }

  @Test
  public void faceTestOfTheMainScreenLooksAtTheCamera() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.showDialog(2);
    shadowOf(Looper.getMainLooper()).idle(); // the camera opens as the dialog shows
    AlertDialog test = ShadowAlertDialog.getLatestAlertDialog();
    FaceViewBase preview = (FaceViewBase) shadowOf(test).getView();
    frame(preview, face(200, 300, 50, -0.25, 0.45, 1));
    test.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(preview.camera);
    // The dialog shows the last detection as text; these numbers are close to, but not exactly,
    // the oval's 200, 300 and 130.
    assertEquals("x=204 y=300 s=136", result());
    main.removeDialog(21); // Robolectric prepares a dialog only when it creates it
    main.showDialog(2);
    shadowOf(Looper.getMainLooper()).idle();
    frame(preview, new byte[640 * 480 * 3 / 2]);
    test.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // An empty frame gives the text "res=0" instead of a position.
    assertEquals("res=0", result());
  }

  static String result() {
    return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * Calls the first declared method of ManageApplications with the given name, private or static,
   * passing null as the receiver; it is not matched by argument types.
   */
  static Object call(String name, Object... args) throws Exception {
    for (Method m : ManageApplications.class.getDeclaredMethods()) {
      if (m.getName().equals(name)) {
        m.setAccessible(true);
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  /**
   * Selection entries are MD5 digests of package names, 16 bytes each.
   */
  static byte[] md5(String s) throws Exception {
    return MessageDigest.getInstance("MD5").digest(s.getBytes());
  }

  @Test
  public void selectionSurvivesSaveAndLoad() throws Exception {
    FaceViewBase.SetDataPath(dataPath());
    // A fresh data path has no saved selection, so 0 entries are loaded.
    assertEquals(0, call("LoadSelection"));
    call("ModifySelection", md5("a.one"), true);
    call("ModifySelection", md5("b.two"), true);
    call("ModifySelection", md5("b.two"), true);
    call("ModifySelection", md5("c.three"), true);
    call("ModifySelection", md5("a.one"), false);
    // Adding b.two twice keeps one entry and a.one is removed again, so 2 entries are saved.
    assertEquals(2, call("SaveSelection"));
    call("ModifySelection", md5("d.four"), true);

    // Loading replaces what is in memory, so d.four, added after the save, is gone.
    assertEquals(2, call("LoadSelection"));
    assertEquals(true, call("Find", md5("b.two")));
    assertEquals(true, call("Find", md5("c.three")));
    assertEquals(false, call("Find", md5("a.one")));
    assertEquals(false, call("Find", md5("d.four")));
  }
}
