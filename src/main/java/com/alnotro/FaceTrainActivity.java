package com.alnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tornetra.R;

/**
 * The face training screen: the camera preview, Train (a pass of new images), Erase all and
 * Done. While it is open the lock screens use the password or pattern, as the camera is busy.
 */
public class FaceTrainActivity extends Activity implements View.OnClickListener {

  /** Leaves out the pauses that keep the progress dialog in view. */
  public static boolean skipDelay = false;
  /** Set by FaceLockService's licence check. */
  public static boolean deferred = false;

  FaceViewTrain preview;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (FaceViewBase.libraryFailed) {
      Toast.makeText(this, R.string.app_badly_corrupted, Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    setContentView(R.layout.fdk_trainactivity);
    preview = (FaceViewTrain) findViewById(R.id.facePreviewT);
    findViewById(R.id.buttonTrain).setOnClickListener(this);
    findViewById(R.id.buttonResetTrain).setOnClickListener(this);
    findViewById(R.id.buttonDoneTrain).setOnClickListener(this);

    FaceViewBase.SetDataPath(getFilesDir().getAbsolutePath() + "/");
    FaceViewBase.Init(false);
    LockState.trainingActive = true;
    TrainingState.screen = this;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (preview != null && !preview.openCamera()) {
      Toast.makeText(this, R.string.FA_FailedOpenCamera, Toast.LENGTH_LONG).show();
    }
    TrainingState.refresh();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (preview != null) {
      preview.closeCamera();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (TrainingState.screen == this) {
      TrainingState.screen = null;
    }
    finishTraining();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.buttonTrain) {
      if (preview.camera == null) {
        showDialog(333);
        return;
      }
      TrainingState.showProgress = true;
      showDialog(338);
      new TrainingTask(this).execute(new FaceViewTrain[] { preview });
    } else if (id == R.id.buttonResetTrain) {
      if (!preview.isTraining()) {
        FaceViewTrain.EndTrain(true);
        FaceViewTrain.Store();
        FaceViewTrain.hasEnoughImages = false;
        applyTraining();
        TrainingState.refresh();
      }
    } else if (id == R.id.buttonDoneTrain) {
      finish();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    if (id == 333) {
      return new AlertDialog.Builder(this)
          .setMessage(R.string.FA_FailedOpenCamera)
          .setPositiveButton(android.R.string.ok, null)
          .create();
    }
    if (id == 338) {
      ProgressDialog dialog = new ProgressDialog(this);
      dialog.setMessage(getString(R.string.FTA_Processing));
      dialog.setIndeterminate(true);
      dialog.setCancelable(false);
      return dialog;
    }
    return super.onCreateDialog(id);
  }

  /** Face recognition follows the training: on with enough images, else off. */
  static void applyTraining() {
    if (FaceViewTrain.hasEnoughImages) {
      FaceViewBase.postInit();
    } else {
      FaceViewBase.faceRecEnabled = false;
    }
  }

  /** Tells how many images the face data now holds. */
  void showResult() {
    Toast.makeText(this, getString(R.string.FVB_TrainingImages, FaceViewTrain.GetNImages()), Toast.LENGTH_SHORT).show();
  }

  /** Training is over: the lock screens may use the camera again. */
  static void finishTraining() {
    TrainingState.showProgress = false;
    LockState.trainingActive = false;
  }
}
