package com.alnotro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Dims the screen once no key press or touch has been seen for
 * a while, and restores the normal brightness on the next
 * key press or touch.
 */
public abstract class DimActivity extends Activity implements View.OnTouchListener {
  protected long lastActivityTime = -1;
  protected Handler handler;
  protected int timeoutMillis = 8000;
  protected boolean keepBright = false;

  /**
   * Dims the screen if the timeout has passed since the last user activity.
   */
  static void dimScreen(DimActivity activity) {
    if (! activity.keepBright) {
      try {
        // Allow some slack so that the delayed callback still dims the screen
        if (System.currentTimeMillis() - activity.lastActivityTime > activity.timeoutMillis - 500
            && !activity.isFinishing()) {
          WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
          attributes.screenBrightness = 0.1f;
          activity.getWindow().setAttributes(attributes);
          activity.lastActivityTime = -1;
        }
      } catch (Exception e) {
        e.printStackTrace();
        activity.lastActivityTime = -1;
      }
    }
  }

  /**
   * Reset the dimming timer.
   */
  protected final void resetDimTimer() {
    if (! keepBright) {
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      // A value of -1 returns brightness to the system setting.
      attributes.screenBrightness = -1.0f;
      getWindow().setAttributes(attributes);

      lastActivityTime = System.currentTimeMillis();
      // Every reset posts another callback and none are removed; dimScreen dims only once the
      // timeout, less 500 ms, has passed since the latest reset, so early checks leave the screen
      // bright.
      handler.postDelayed(
        new DimRunnable(this), 
        timeoutMillis);
    }
  }


  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // resetDimTimer posts to this handler, so it must not run before onCreate.
    this.handler = new Handler();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (! keepBright) {
      resetDimTimer();
    }
    return super.onKeyDown(keyCode, event);
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (! keepBright) {
      resetDimTimer();
    }
    // Returning false leaves the touch unconsumed, so the view still handles it.
    return false;
  }

}
