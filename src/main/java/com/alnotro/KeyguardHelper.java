/*
 * Keeps one process-wide KeyguardManager and keyguard lock in static fields, shared by
 * synchronized static methods so calls from different threads see a consistent lock.
 * disableKeyguard must run first: it fetches the manager and, while the keyguard restricts input,
 * takes and disables a new lock. restoreKeyguard re-enables and drops that lock, and
 * dismissKeyguard asks for a secure exit whose listener then calls restoreKeyguard.
 */
package com.alnotro;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

/** Helper class to disable or dismiss the system keyguard.
 */
public final class KeyguardHelper {

	private static KeyguardManager keyguardManager = null;
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * Written only on API 16 and later; on older versions it keeps its default of false.
     */
    protected static boolean keyguardSecure = false;

    public synchronized static void restoreKeyguard() {     
        if (keyguardManager != null && keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            // Cleared so that a second restore call does nothing.
            keyguardLock = null;
        }
     }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public synchronized static void disableKeyguard(Context context) {     
    	    	
		initKeyguardManager(context);

	    // isKeyguardSecure exists only from API 16, hence the version check and the TargetApi
	    // annotation.
	    if (Build.VERSION.SDK_INT >= 16)
	         keyguardSecure = keyguardManager.isKeyguardSecure();
     	 
        if (keyguardManager.inKeyguardRestrictedInputMode()) {  	
    	
           keyguardLock =  keyguardManager.newKeyguardLock("facelockkg");
           keyguardLock.disableKeyguard();
        } else {
           // With no lock stored, a later restoreKeyguard skips re-enabling.
           keyguardLock = null;
        }
     }
    
     /**
      * Dismiss the keyguard.
      */
     public synchronized static void dismissKeyguard() {
         // This is false while the manager has never been fetched, so the call does nothing before
         // disableKeyguard has run.
         if (isKeyguardRestricted()) {

             KeyguardManager.OnKeyguardExitResult result = new KeyguardExitListener();
             keyguardManager.exitKeyguardSecurely(result);
         }
     }

	/**
     * Initializes the keyguard manager.
     * 
     * @param context  The application's context.
     */
     private synchronized static void initKeyguardManager(Context context) {
         
         // Fetched once; later calls reuse the service obtained through the first context.
         if (keyguardManager == null) {
             keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
         }
     }
    
     /**
      * Determines if the screen is locked or not.
      * 
      * @return  True if the screen is locked, false otherwise
      */
     private synchronized static boolean isKeyguardRestricted() {
         boolean isKeyguardRestricted = false;
         
         if (keyguardManager != null) {
             if (keyguardManager.inKeyguardRestrictedInputMode()) {
                 isKeyguardRestricted = true;
             }
         } 
         
         return isKeyguardRestricted;
     }
}
