package com.alnotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tornetra.R;

/**
 * The face lock screen: unlocks when a camera frame shows the trained face. After too many
 * misses, or at the user's tap, it hands over to the password or pattern screen.
 */
public class FaceRecActivity extends DimActivity implements View.OnClickListener {

  FaceViewBase preview;
  private int misses = 0;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setContentView(R.layout.fdk_recactivity);
    preview = (FaceViewBase) findViewById(R.id.facePreviewR);
    findViewById(R.id.layoutRec).setOnTouchListener(this);

    Button other = (Button) findViewById(R.id.buttonEnterPasswd);
    if (LockState.lockType.compareTo("pattern") == 0) {
      other.setText(R.string.FRA_UnlockPatt);
    } else if (LockState.lockType.compareTo("PIN") == 0) {
      other.setText(R.string.FRA_UnlockPIN);
    } else {
      other.setText(R.string.FRA_UnlockPass);
    }
    other.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    misses = 0;
    resetDimTimer();
    if (!preview.openCamera()) {
      Toast.makeText(this, R.string.FA_FailedOpenCamera, Toast.LENGTH_LONG).show();
      openOtherLock();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    preview.closeCamera();
  }

  /** One frame with a face: a match unlocks, a miss counts. */
  void onAttempt(boolean match) {
    if (isFinishing()) {
      return;
    }
    int allowed = LockState.maxAttempts > 0 ? LockState.maxAttempts : 4;
    if (match) {
      Toast.makeText(this, R.string.FV_Recognized, Toast.LENGTH_SHORT).show();
      LockState.finishAuthentication();
      finish();
    } else if (++misses >= allowed) {
      Toast.makeText(this, R.string.FV_NotRec, Toast.LENGTH_SHORT).show();
      openOtherLock();
    }
  }

  @Override
  public void onClick(View v) {
    openOtherLock();
  }

  /** Back goes home and leaves the app locked. */
  @Override
  public void onBackPressed() {
    PasswordActivity.goHome(this);
  }

  private void openOtherLock() {
    startActivity(LockState.getLockIntent(this));
    finish();
  }
}
