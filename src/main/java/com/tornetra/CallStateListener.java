/*
 * Mirrors phone call state into FaceLockService's shared inCall flag and records when an off-hook
 * call ends.
 */
package com.tornetra;

import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
	final FaceLockService owner;

	CallStateListener(FaceLockService service) {
		super();
		this.owner = service;
	}

	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Only OFFHOOK to IDLE stamps lastCheckTime; a ringing call that goes back to IDLE
				// does not.
				if (this.lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
					this.owner.lastCheckTime = SystemClock.elapsedRealtime();
				}

				if (this.lastCallState != TelephonyManager.CALL_STATE_IDLE) {
					FaceLockService.inCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				FaceLockService.inCall = true;
				break;
			default:
				break;
		}

		// Stored after the switch so that the next callback compares against this state.
		this.lastCallState = state;
		super.onCallStateChanged(state, incomingNumber);
	}
}
