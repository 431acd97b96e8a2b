package com.tornetra;

import android.os.SystemClock;
import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener {
	private int lastCallState = 0;
	final FaceLockService owner;

	CallStateListener(FaceLockService service) {
		super();
		this.owner = service;
	}

	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case 0:
				if (this.lastCallState == 2) {
					this.owner.lastCheckTime = SystemClock.elapsedRealtime();
				}

				if (this.lastCallState != 0) {
					FaceLockService.inCall = false;
				}
				break;
			case 1:
			case 2:
				FaceLockService.inCall = true;
				break;
			default:
				break;
		}

		this.lastCallState = state;
		super.onCallStateChanged(state, incomingNumber);
	}
}
