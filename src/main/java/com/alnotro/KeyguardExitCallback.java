package com.alnotro;

/**
 * Told when the keyguard was left securely.
 */
interface KeyguardExitCallback {
}
