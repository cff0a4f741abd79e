/*
 * Handles a fired alarm broadcast: unless the alarm is over 30 minutes late, it wakes the device,
 * closes system dialogs, opens the AlarmAlert screen with the alarm's extras and broadcasts that
 * an alarm is active.
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Held in seconds, so it is multiplied by 1000 before comparing with millisecond timestamps.
	 */
	private static final int STALE_WINDOW = 1800; 	// 30 minutes, in seconds
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		long timeNow = System.currentTimeMillis();
		
		int alarmId = intent.getIntExtra("alarm_id", 0);
		long timeSet = intent.getLongExtra("alarm_time", 0);
		// An alarm set at T is shown only up to T plus 1,800,000 ms. An intent without alarm_time
		// reads 0, so it is always dropped.
		if (timeNow <= timeSet + STALE_WINDOW * 1000)
		{
			// Acquire wakelock
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
	        AlarmAlertWakeLock.acquireScreenWakeLock(context);
		
			// Close system dialog	
			Intent sdIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.sendBroadcast(sdIntent);

			// Is phone locked
			KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			km.inKeyguardRestrictedInputMode();
		
			// Parameter for alarm alert
			Intent callAlarmAlert = new Intent(context, AlarmAlert.class);
        	callAlarmAlert.putExtra("alarm_id", alarmId);
        	callAlarmAlert.putExtra("alarm_label", intent.getStringExtra("alarm_label"));
        	callAlarmAlert.putExtra("alarm_memo", intent.getStringExtra("alarm_memo"));
        	// Snooze falls back to 10 minutes when the sender gave none.
        	callAlarmAlert.putExtra("alarm_snooze_minute", intent.getIntExtra("alarm_snooze_minute", 10));
            // A receiver context has no task of its own, so NEW_TASK is needed to start the
            // activity.
            callAlarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        	// Invoke alarm alert
            context.startActivity(callAlarmAlert);
		
            // Broadcast alarm state
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Const.BROADCAST_ACTION);
            broadcastIntent.putExtra(Const.BROADCAST_ALARM_STATE, true);
            context.sendBroadcast(broadcastIntent);
		}
	}
}
