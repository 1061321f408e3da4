/*
 * Tests the alarm receiver AMGAlarmReceiver, the GCM intent service and the backup agent without a
 * launched game. An alarm is delivered by calling onReceive with a pending result, and the posted
 * notification is read once that result finishes. Its remote view is then inflated to check the
 * text, layout, icon, flags and open intent. One test serves a picture from a local HTTP server
 * that a latch holds back, to show that the receiver does not wait for the download. The GCM tests
 * broadcast to the app's package, run the started GCMIntentService and idle its looper, then check
 * notifications, vibration, wake locks and the registration states passed to the game.
 */
package com.calreto.jellybricksaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupHelperDispatcher;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import libgame.Game;
import libgame.Launched;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * The Robolectric application that every receiver, service and system service in these tests
	 * uses.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Hands the intent over as the system delivers a broadcast to a receiver named in the manifest. */
	private BroadcastReceiver.PendingResult receive(Intent extras) {
		// Builds a pending result by reflection with result code 0, null data, null extras and
		// ordered set to false.
		BroadcastReceiver.PendingResult pending = ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create",
				ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null),
				ClassParameter.from(Bundle.class, null), ClassParameter.from(boolean.class, false));
		AMGAlarmReceiver receiver = new AMGAlarmReceiver();
		// The pending result is set before onReceive so the receiver can finish it; posted waits
		// on that.
		receiver.setPendingResult(pending);
		// setClass changes and returns the caller's own intent, so the extras passed in are the
		// ones delivered.
		receiver.onReceive(app, extras.setClass(app, AMGAlarmReceiver.class));
		return pending;
	}

	/** Waits until the broadcast has ended, then gives the notification posted. */
	private Notification posted(BroadcastReceiver.PendingResult pending) throws Exception {
		((ShadowBroadcastPendingResult) Shadow.extract(pending)).getFuture().get(10, TimeUnit.SECONDS);
		// Reads notification id 0, which every alarm and push here is expected to use; a later
		// notification with that id replaces the earlier one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private Notification alarm(Intent extras) throws Exception {
		return posted(receive(extras));
	}

	private View shown(Notification n) {
		// Inflates the notification's RemoteViews into a throwaway parent so the test can read its
		// views.
		return n.contentView.apply(app, new FrameLayout(app));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String timeNow() {
		Calendar c = Calendar.getInstance();
		// Builds the time text in the notification's format: month plus one, day, the morning or
		// afternoon marker chosen by AM_PM 0 or 1, then the 12-hour HOUR and the minute, neither
		// padded. For example, 3:05 PM on March 9 gives 3월9일 오후 3시5분, and at noon HOUR is 0.
		return (c.get(Calendar.MONTH) + 1) + "월" + c.get(Calendar.DAY_OF_MONTH) + "일 " + (c.get(Calendar.AM_PM) == 0 ? "오전" : "오후")
				+ " " + c.get(Calendar.HOUR) + "시" + c.get(Calendar.MINUTE) + "분";
	}

	@Test
	public void alarmPostsTheTextNotificationThatOpensTheGame() throws Exception {
		// The time is taken before and after the alarm, so a minute that changes during the alarm
		// still matches one of them.
		String before = timeNow();
		Notification n = alarm(new Intent().putExtra("message", "Hello"));
		View view = shown(n);
		assertEquals(R.layout.pushtext, n.contentView.getLayoutId());
		assertEquals("Jelly Brick Saga", text(view, R.id.push_title));
		assertEquals("Hello", text(view, R.id.push_message));
		assertTrue(Arrays.asList(before, timeNow()).contains(text(view, R.id.push_time)));
		assertEquals(R.drawable.icon, n.icon);
		// Auto-cancel removes the notification when it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue("alarms vibrate by default", (n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(JellyBrickSaga.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void languageTextVibrateAndSoundExtras() throws Exception {
		// The en extra is shown instead of message, vibrate false clears DEFAULT_VIBRATE and sound
		// default sets DEFAULT_SOUND.
		Notification n = alarm(new Intent().putExtra("message", "Hello").putExtra("en", "Hi").putExtra("vibrate", false).putExtra("sound", "default"));
		assertEquals("Hi", text(shown(n), R.id.push_message));
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void bigPictureShowsWhenItDownloadsAndFallsBackToTextWhenNot() throws Exception {
		// A real PNG from the app's resources, so the decoded image is not null.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// The handler holds the response until the latch is released, so served can be false after
		// receive only if the receiver returned without waiting for the download.
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean served = new AtomicBoolean();
		// Port 0 binds any free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", exchange -> {
			try {
				// Waits at most five seconds, so the server thread still answers if the latch is
				// never released.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			served.set(true);
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			BroadcastReceiver.PendingResult pending = receive(new Intent().putExtra("message", "Look").putExtra("bigPicture", base + "/pic.png"));
			assertFalse("the main thread does not wait for the picture", served.get());
			release.countDown();
			Notification n = posted(pending);
			assertEquals(R.layout.pushimage, n.contentView.getLayoutId());
			assertNotNull(((ImageView) shown(n).findViewById(R.id.pushimg_image)).getDrawable());
			// No context matches /missing.png, so the server answers 404 and the notification
			// falls back to the text layout.
			n = alarm(new Intent().putExtra("message", "Look").putExtra("bigPicture", base + "/missing.png"));
			assertEquals(R.layout.pushtext, n.contentView.getLayoutId());
		} finally {
			// stop(0) closes the server at once, even when an assertion has failed.
			server.stop(0);
		}
	}

	@Test
	public void alarmWithTheScreenOffLightsItForTenSecondsWithoutBlocking() throws Exception {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
		long start = SystemClock.uptimeMillis();
		alarm(new Intent().putExtra("message", "Night"));
		assertEquals("the receiver did not sleep", start, SystemClock.uptimeMillis());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Idling the main looper for eleven seconds runs the release scheduled ten seconds after
		// the alarm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(lock.isHeld());
	}

	/** Broadcasts as GCM does to the app's package, then runs the service its receiver started. */
	private void gcm(Intent intent) {
		// The package name is added as a category, as GCM broadcasts carry it, so the app's
		// receiver matches them.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver is expected to hand the message to GCMIntentService rather than handle it
		// itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		// onStartCommand queues the intent on the service's own looper, which is read from its
		// private field and idled so the work runs now.
		service.onStartCommand(started, 0, 1);
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	@Test
	public void pushMessagesNotifyAndRegistrationReachesTheGame() {
		Game.clear();
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Push").putExtra("sound", "default"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Push", text(shown(n), R.id.push_message));
		// A push with sound set to default also vibrates the device.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// Of the three registration intents, the id and the unregister each report a state, 1 then
		// 0, both with reg-1; the error reports nothing.
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertEquals(Arrays.asList("nativeNotifyPushAlarmState(1, reg-1)", "nativeNotifyPushAlarmState(0, reg-1)"),
				Launched.calls("nativeNotifyPushAlarmState"));
	}

	@Test
	public void pushWithTheScreenOffNotifiesAndReleasesItsWakeLock() {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Night"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Night", text(shown(n), R.id.push_message));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The service takes the wake lock exactly once and has released it by the time the work is
		// done.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}

	@Test
	public void backupAgentBacksUpTheUserPreferences() {
		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		// The agent's dispatcher and its helper map are private, so they are read by reflection.
		BackupHelperDispatcher dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
		Map<String, ?> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
		// Exactly one helper, keyed prefs, backing up the groups listed in MyBackupAgent.PREFS.
		assertEquals(Arrays.asList("prefs"), Arrays.asList(helpers.keySet().toArray()));
		assertEquals(Arrays.asList(MyBackupAgent.PREFS),
				Arrays.asList((String[]) ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups")));
	}
}
