package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake locks held while an alarm rings: one keeps the CPU on, the other turns the screen on.
 * AlarmReceiver takes both, AlarmAlert releases them when it closes.
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;
	private static PowerManager.WakeLock sScreenWakeLock;

	/**
	 * The null check makes a second acquire a no-op while the lock is held, so one release() is
	 * always enough.
	 */
	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "polkadotsflowfree:cpu");
		sCpuWakeLock.acquire();
	}

	public static void acquireScreenWakeLock(Context context) {
		if (sScreenWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. ON_AFTER_RELEASE leaves it on a
		// little after release.
		sScreenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "polkadotsflowfree:screen");
		sScreenWakeLock.acquire();
	}

	/**
	 * Skips any lock that is not held. Nulling the field lets the next alarm acquire again.
	 */
	public static void release() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
		if (sScreenWakeLock != null) {
			sScreenWakeLock.release();
			sScreenWakeLock = null;
		}
	}
}
