/*
 * Checks the alarm path end to end in Robolectric. AlarmReceiver gets an alarm intent directly and
 * must start AlarmAlert with the label and memo, set Main's painter alarming and hold a wake lock.
 * Dismiss and snooze must both undo the alarming state and finish the alert, and snooze must also
 * schedule the same alarm again. An alarm that arrives too late must do nothing at all.
 */
package teldavel.android.application.polkadotsflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private ActivityController<Main> mController;
	private Main mMain;
	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		mController = Robolectric.buildActivity(Main.class).setup();
		mMain = mController.get();
		SurfaceFrames.start(mMain);
		// Takes off the queue the next activity Main started during setup, so it is not mistaken
		// for one the alarm started.
		shadowOf(mMain).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
	}

	/**
	 * The id 7 and the five snooze minutes are the values the snooze test expects back in the
	 * rescheduled intent.
	 */
	private Intent alarm(long time) {
		Intent intent = new Intent(mApp, AlarmReceiver.class);
		intent.putExtra("alarm_id", 7);
		intent.putExtra("alarm_time", time);
		intent.putExtra("alarm_label", "Wake up");
		intent.putExtra("alarm_memo", "Water the plants");
		intent.putExtra("alarm_snooze_minute", 5);
		return intent;
	}

	/** Delivers an on-time alarm and returns the AlarmAlert it opens. */
	private AlarmAlert ring() {
		new AlarmReceiver().onReceive(mApp, alarm(System.currentTimeMillis()));
		// Runs the work the receiver posted to the main looper before its effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = shadowOf(mApp).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
		// The alert is built from the very intent the receiver started, so onCreate reads the
		// receiver's extras.
		return Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
	}

	@Test
	public void onTimeAlarmOpensAlertAndBurstsUntilDismissed() {
		AlarmAlert alert = ring();
		assertTrue(mMain.mView.mLivePaint.mAlarming);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("Wake up", ((TextView)alert.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Water the plants", ((TextView)alert.findViewById(R.id.alertMemo)).getText().toString());

		alert.findViewById(R.id.dismiss).performClick();
		// Lets the dismiss broadcast reach Main before mAlarming is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mMain.mView.mLivePaint.mAlarming);
		assertFalse(lock.isHeld());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void alarmMoreThanHalfAnHourLateDoesNothing() {
		// Thirty-one minutes late is just past half an hour, so no activity may start and Main
		// must not alarm.
		new AlarmReceiver().onReceive(mApp, alarm(System.currentTimeMillis() - 31 * 60 * 1000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertFalse(mMain.mView.mLivePaint.mAlarming);
	}

	@Test
	public void snoozeSetsTheAlarmAgainWithItsExtras() {
		AlarmAlert alert = ring();
		// Taken after ring and before the click. The trigger, which is the click time plus 5
		// minutes, must therefore lie between this value plus 5 minutes and the time after the
		// click plus 5 minutes.
		long before = System.currentTimeMillis();
		alert.findViewById(R.id.snooze).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlarmManager am = (AlarmManager)mApp.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
		assertTrue(next.getTriggerAtMs() >= before + 5 * 60 * 1000L);
		assertTrue(next.getTriggerAtMs() <= System.currentTimeMillis() + 5 * 60 * 1000L);
		Intent again = shadowOf(next.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), again.getComponent().getClassName());
		// Snooze puts one computed time both into the extra and into AlarmManager, so the two must
		// match exactly.
		assertEquals(next.getTriggerAtMs(), again.getLongExtra("alarm_time", 0));
		assertEquals(7, again.getIntExtra("alarm_id", 0));
		assertEquals("Wake up", again.getStringExtra("alarm_label"));
		assertEquals("Water the plants", again.getStringExtra("alarm_memo"));
		assertEquals(5, again.getIntExtra("alarm_snooze_minute", 0));
		assertFalse(mMain.mView.mLivePaint.mAlarming);
		assertTrue(alert.isFinishing());
	}
}
