package teldavel.android.application.polkadotsflowfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * Shown by AlarmReceiver while an alarm rings: its label and memo, with snooze and dismiss.
 * Closing it tells Main's surface that the alarm is over and releases the wake locks.
 */
public class AlarmAlert extends Activity {

	/**
	 * Shows the alarm's label and memo and wires snooze and dismiss. Both buttons end with
	 * dismiss(), so every way out releases the wake locks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_alert);

		((TextView)findViewById(R.id.alertTitle)).setText(getIntent().getStringExtra("alarm_label"));
		((TextView)findViewById(R.id.alertMemo)).setText(getIntent().getStringExtra("alarm_memo"));

		findViewById(R.id.snooze).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Snooze also ends this ring. The new alarm is set first, and only then is the
				// surface told and the activity finished.
				snooze();
				dismiss();
			}
		});
		findViewById(R.id.dismiss).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Sets the alarm again, the snooze minutes from now, with the same extras.
	 */
	private void snooze() {
		Intent alert = getIntent();
		// With no snooze extra the alarm comes back after 10 minutes.
		int snoozeMinute = alert.getIntExtra("alarm_snooze_minute", 10);
		// The 1000L makes the product long. For example, 5 minutes adds 5 * 60 * 1000 = 300000 ms
		// to now.
		long time = System.currentTimeMillis() + snoozeMinute * 60 * 1000L;

		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("alarm_id", alert.getIntExtra("alarm_id", 0));
		intent.putExtra("alarm_time", time);
		intent.putExtra("alarm_label", alert.getStringExtra("alarm_label"));
		intent.putExtra("alarm_memo", alert.getStringExtra("alarm_memo"));
		intent.putExtra("alarm_snooze_minute", snoozeMinute);
		// The request code is the alarm id. A snooze therefore matches any pending alarm with the
		// same id, and FLAG_UPDATE_CURRENT overwrites its extras instead of adding a second alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, alert.getIntExtra("alarm_id", 0), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock time and wakes the device when it fires.
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}

	/**
	 * Ends the alarm: Main's surface stops its bursts, the wake locks go.
	 */
	private void dismiss() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Const.BROADCAST_ACTION);
		// False tells Main's surface the alarm is over, so it stops its bursts.
		broadcastIntent.putExtra(Const.BROADCAST_ALARM_STATE, false);
		sendBroadcast(broadcastIntent);

		AlarmAlertWakeLock.release();
		finish();
	}
}
