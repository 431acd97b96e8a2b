package com.alnotro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public abstract class LockState extends Service
{
  public static boolean unlockPending = false;
  public static boolean alwaysLocked = true;
  public static long timeoutMillis = 0;
  public static String lockedPackage = "";
  public static String unlockedPackage = "";
  public static boolean faceTrainPending = false;
  public static boolean verified = true;
  protected static int maxAttempts = 0;
  protected static boolean attemptActive = false;
  public static String lockType = "";

  /**
   * Set while every app in front is to be locked (keyguard mode); the lock screens clear it.
   */
  public static boolean locked = false;
  /**
   * Foreground polls still to skip.
   */
  public static int delayCounter = 0;
  public static boolean forceCheck = false;
  public static boolean trainingActive = false;
  public static boolean hasTelephony = false;
  public static boolean stateLockHeld = false;

  public static Intent getLockIntent(Context c)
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
		if (faceTrainPending && trainingActive)
			FaceTrainActivity.finishTraining();
		// This reads faceTrainPending before it is cleared below, so a finished training pass
		// allows 10 attempts next time and a normal unlock allows 4.
		if (faceTrainPending)
			maxAttempts = 10;
		else
			maxAttempts = 4;

    attemptActive = false;
    faceTrainPending = false;
    faceRecognitionActive = false;
    locked = false;
    // With alwaysLocked set, verified goes straight back to true, the same value resetLock() sets.
    verified = alwaysLocked;
    unlockedPackage = lockedPackage;

    // save time when app has been successfully unlocked
    if (isTimeoutEnabled())
      unlockTime = SystemClock.elapsedRealtime();
  }

  public static void resetLock()   // reset to locked state
  {
    verified = true;
    unlockTime = 0;
    unlockedPackage = "";
  }

  /**
   * False while an unlock with a delay runs: the service then leaves the apps in front alone.
   */
  public static boolean isUnlocked()
  {
    return verified;
  }

  /**
   * Returns true if timeout for app locking is enabled.
   */
  public static boolean isTimeoutEnabled()
  {
    // if timeout is disabled by settings or timeout is not positive, disable it
    if (alwaysLocked == true || (timeoutMillis <= 0))
      return false;
    else
      return true;
  }

  /**
   * Locks every app again, whatever was unlocked.
   */
  public static void lockNow()
  {
    resetLock();
  }

  /**
   * True while locking is on and no unlock delay is still running.
   */
  public static boolean shouldLock(SharedPreferences prefs)
  {
    return prefs.getBoolean("lockActive", false) && (!isTimeoutEnabled() || unlockTime == 0
        || SystemClock.elapsedRealtime() - unlockTime >= timeoutMillis);
  }

  /**
   * Milliseconds from SystemClock.elapsedRealtime(); 0 means no unlock is recorded.
   */
  public static long unlockTime = 0;          // SystemClock
  


 /**
   * Indicates whether the face recognition module is active. Is cleared by
   * the finishAuthentication() method.
   */
  protected static boolean faceRecognitionActive = false;

}
