package com.alnotro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public abstract class FaceBaseService extends Service
{
  public static boolean unlockPending = false;
  public static boolean alwaysLock = true;
  public static long timeoutMillis = 0;
  public static String savedState = "";
  public static String currentState = "";
  public static boolean faceTrainPending = false;
  public static boolean verified = true;
  protected static int maxAttempts = 0;
  protected static boolean attemptActive = false;
  public static String lockType = "";

  

  public static Intent createLockIntent(Context c)
  {
    Intent intent = null;
    
    // Any lockType other than "pattern", including the empty default, opens the password screen.
    if (lockType.compareTo("pattern") == 0)    // pattern lock specified for app?
      intent = new Intent(c, PatternActivity.class);
    else
      intent = new Intent(c, PasswordActivity.class);
   
    return intent;
  }


  public static void finishAuthentication() {
		if (faceTrainPending && FaceTrainActivity.trainingActive)
			FaceTrainer.finishTraining();
		// This reads faceTrainPending before it is cleared below, so a finished training pass
		// allows 10 attempts next time and a normal unlock allows 4.
		if (faceTrainPending)
			maxAttempts = 10;
		else
			maxAttempts = 4;

    attemptActive = false;
    faceTrainPending = false;
    faceRecognitionActive = false;
    // With alwaysLock set, verified goes straight back to true, the same value resetLock() sets.
    verified = alwaysLock;
    currentState = savedState;

    // save time when app has been successfully unlocked
    if (isTimeoutEnabled())
      lastUnlockTime = SystemClock.elapsedRealtime();
  }

  public static void resetLock()   // reset to locked state
  {
    verified = true;
    lastUnlockTime = 0;
    currentState = "";
  }

  public static boolean isVerified()
  {
    return verified;
  }

  /**
   * Returns true if timeout for app locking is enabled.
   */
  public static boolean isTimeoutEnabled()
  {
    // if timeout is disabled by settings or timeout is not positive, disable it
    if (alwaysLock == true || (timeoutMillis <= 0))
      return false;
    else
      return true;
  }

  /**
   * Milliseconds from SystemClock.elapsedRealtime(); 0 means no unlock is recorded.
   */
  public static long lastUnlockTime = 0;          // SystemClock
  


 /**
   * Indicates whether the face recognition module is active. Is cleared by
   * the finishAuthentication() method.
   */
  protected static boolean faceRecognitionActive = false;

}
