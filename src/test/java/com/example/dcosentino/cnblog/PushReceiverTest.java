/*
 * Drives PushReceiver through broadcasts shaped like Parse push intents and checks what reaches
 * the shadow NotificationManager and MediaPlayer. Before each test all four preference switches
 * are saved as on, so each test turns off only what it needs. push() serialises the alert under
 * com.parse.Data and idles the main looper so the receiver has run before any assertion. The last
 * test fakes the ActivityManager's process list to check the background test.
 */
package com.example.dcosentino.cnblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends AppTestCase {

	private Context app;
	private ShadowNotificationManager notifications;

	@Before
	public void switchesOn() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
		save(Setting.ABILITA_PUSH, true);
		save(Setting.ABILITA_SUONO, true);
		save(Setting.ABILITA_GOALA, true);
		save(Setting.ABILITA_PRIMO, true);
	}

	private void save(String key, boolean value) {
		// commit writes synchronously, so the next push already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** Sends the push as Parse's PushService hands it on. */
	private void push(Object alert) throws Exception {
		Intent receive = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", new JSONObject().put("alert", alert).toString());
		app.sendBroadcast(receive);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject alert(String uff, String goal, String primo, String audio) throws Exception {
		// The title is form-encoded text; the first test expects the receiver to turn it into the
		// readable title asserted there. The link keeps a query string with & to check that it
		// reaches the tap intent unchanged.
		return new JSONObject().put("title", "L####azzurro+%26egrave%3B+primo").put("message", "Vittoria")
				.put("uff", uff).put("goal", goal).put("primo", primo)
				.put("link", "http://www.cnblog.it/?p=1&c=2").put("audio", audio);
	}

	@Test
	public void officialPushPostsDecodedNotificationOpeningCNBlog() throws Exception {
		// Only the uff flag is 1 and the audio is empty: that flag alone must give one
		// notification, and the empty audio still travels to the tap intent as "".
		push(alert("1", "0", "0", ""));

		assertEquals(1, notifications.getAllNotifications().size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("L'azzurro è primo", notification.extras.getString(Notification.EXTRA_TITLE));
		// getSavedIntent gives the intent wrapped in the PendingIntent, which is what a tap on the
		// notification would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CNBlog.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://www.cnblog.it/?p=1&c=2", tap.getStringExtra("link"));
		assertEquals("", tap.getStringExtra("audio"));
	}

	@Test
	public void noNotificationUnlessSwitchAndFlagAllowIt() throws Exception {
		// With the goal switch off, neither a goal push, nor flags of " 2" and "no", nor a
		// plain-string alert may notify; then, with goal back on but the master push switch off,
		// even a push with every flag set must stay silent.
		save(Setting.ABILITA_GOALA, false);
		push(alert("0", "1", "0", ""));
		push(alert("0", " 2", "no", ""));
		push("Gol!");
		save(Setting.ABILITA_GOALA, true);
		save(Setting.ABILITA_PUSH, false);
		push(alert("1", "1", "1", ""));

		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void soundOnPlaysPushAudioAndNotifies() throws Exception {
		String audio = "http://www.cnblog.it/audio/gol.mp3";
		List<MediaPlayer> players = playable(audio);
		// Every flag is 0 here, yet one notification is expected, so with sound on the audio alone
		// is enough to notify.
		push(alert("0", "0", "0", audio));

		assertTrue(players.get(0).isPlaying());
		assertEquals(1, notifications.getAllNotifications().size());
	}

	@Test
	public void appIsInBackgroundUntilItsProcessIsForeground() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pkgList = new String[] {app.getPackageName()};
		// A single process entry for this package at background importance; only its importance
		// changes between the two checks.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		assertTrue(PushReceiver.isAppIsInBackground(app));

		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		assertFalse(PushReceiver.isAppIsInBackground(app));
	}
}
