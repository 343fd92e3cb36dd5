/*
 * Handles incoming Parse pushes. onPushReceive parses the JSON payload and decodes the fields of
 * its nested "alert" object. It then checks switches that Setting saves in the default shared
 * preferences, and may post a notification through showNotificationMessage and play an audio
 * source through playAudio. Tapping the notification opens CNBlog with the link and audio passed
 * as extras. isAppIsInBackground is a separate static helper that reports whether this app's
 * package is in the foreground.
 */
package com.example.dcosentino.cnblog;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.parse.ParsePushBroadcastReceiver;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {

	/**
	 * A single fixed ID, so each new notification replaces the one shown before rather than
	 * stacking.
	 */
	private final static int NOTIFICATION_ID = 100;

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		// A null intent carries no payload, so nothing is shown.
		if (intent == null)
			return;



		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Gates all handling on the push switch stored by Setting; a key that was never saved
		// counts as on here.
		boolean mostraNotifica = settings.getBoolean(Setting.ABILITA_PUSH, true);

		if (mostraNotifica) {

			Bundle extra = intent.getExtras();
			// Parse delivers the raw JSON payload under this extra.
			String message = extra.getString("com.parse.Data");
			String messaggio = "";
			String titolo = "";
			String link = "";
			String audio = "";
			String goal = "";
			String primo = "";
			String uff = "";
			// Bad JSON or a missing alert or title jumps to the empty catch, leaving the fields as
			// empty strings, and an empty title suppresses every notification below. The other
			// keys are optional and read as empty strings.
			try {
				JSONObject jObject = new JSONObject(message);
				// The alert value is itself a JSON object held as a string, so it is parsed a
				// second time.
				JSONObject jObjectAlert = new JSONObject(jObject.getString("alert"));

				// Title is required, because getString throws when it is missing. Each text is
				// URL-decoded first, so "Forza+Napoli%21" becomes "Forza Napoli!", and then has
				// its HTML entities unescaped.
				titolo = StringEscapeUtils.unescapeHtml4(URLDecoder.decode(jObjectAlert.getString("title"), "UTF-8"));
				messaggio = StringEscapeUtils.unescapeHtml4(URLDecoder.decode(jObjectAlert.optString("message"), "UTF-8"));
				goal = StringEscapeUtils.unescapeHtml4(URLDecoder.decode(jObjectAlert.optString("goal"), "UTF-8"));
				primo = StringEscapeUtils.unescapeHtml4(URLDecoder.decode(jObjectAlert.optString("primo"), "UTF-8"));
				uff = StringEscapeUtils.unescapeHtml4(URLDecoder.decode(jObjectAlert.optString("uff"), "UTF-8"));

				// Above Jelly Bean, Html strips markup from the title and message. The link is
				// HTML-escaped, and audio, goal, primo and uff are rebuilt from their raw JSON
				// text, which replaces the decoded values from above.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					titolo = Html.fromHtml(titolo).toString();
					messaggio = Html.fromHtml(messaggio).toString();
					link = Html.escapeHtml(jObjectAlert.optString("link"));
					audio = Html.fromHtml(jObjectAlert.optString("audio")).toString();
					goal = Html.fromHtml(jObjectAlert.optString("goal")).toString();
					primo = Html.fromHtml(jObjectAlert.optString("primo")).toString();
					uff = Html.fromHtml(jObjectAlert.optString("uff")).toString();

				} else {
					link = jObjectAlert.optString("link");
					audio = jObjectAlert.optString("audio");
					goal = jObjectAlert.optString("goal");
					primo = jObjectAlert.optString("primo");
					uff = jObjectAlert.optString("uff");

				}

				// "####" in the payload is turned into an apostrophe, so "Dell####" reads "Dell'".
				titolo = titolo.replaceAll("####", "'");
				messaggio = messaggio.replaceAll("####", "'");

				// Undoes the &amp; that Html.escapeHtml adds, so a link with "a=1&amp;b=2" returns
				// to "a=1&b=2".
				link = link.replaceAll("&amp;", "&");
				audio = audio.replaceAll("&amp;", "&");
				goal = goal.replaceAll("&amp;", "&");
				primo = primo.replaceAll("&amp;", "&");
				uff = uff.replaceAll("&amp;", "&");

			} catch (Exception e) {
			}

			Intent i = new Intent(context, CNBlog.class);

			i.putExtra("link", link);
			i.putExtra("audio", audio);


			// Each flag posts only when its switch is on and its payload key trims to exactly "1".
			// A payload that matches several flags posts the same notification again under the
			// same ID.
			boolean pushAbil = settings.getBoolean(Setting.ABILITA_PUSH, false);
			boolean pushGoala = settings.getBoolean(Setting.ABILITA_GOALA, false);
			boolean pushPrimo = settings.getBoolean(Setting.ABILITA_PRIMO, false);

			if (pushAbil) {
				if ("1".equals(uff.trim())) {
					showNotificationMessage(context, titolo, "", i);
				}
			}

			if (pushGoala) {
				if ("1".equals(goal.trim())) {
					showNotificationMessage(context, titolo, "", i);
				}
			}

			if (pushPrimo) {
				if ("1".equals(primo.trim())) {
					showNotificationMessage(context, titolo, "", i);
				}
			}

			// Sound needs its switch on and a non-blank audio value. playAudio runs first, so if
			// it throws, the notification in the same try is skipped too.
			boolean abilitaSuono = settings.getBoolean(Setting.ABILITA_SUONO, false);

			if (abilitaSuono) {
				if (audio != null && !"".equals(audio.trim())) {
					try {
						playAudio(audio);
						showNotificationMessage(context, titolo, "", i);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Plays the given path or URL on the music stream. prepare() blocks until the source is ready,
	 * and a setup or start error is rethrown to the caller after the release.
	 */
	static void playAudio(String audio) throws IOException {
		MediaPlayer mediaPlayer = new MediaPlayer();
		// Released when playback ends, or ends in error, and at once if it cannot start.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(audio);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException | RuntimeException e) {
			mediaPlayer.release();
			throw e;
		}
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		super.onPushOpen(context, intent);
	}

	/**
	 * Posts only when the title is non-empty. FLAG_CANCEL_CURRENT replaces any earlier pending
	 * intent with request code 0, so a tap delivers the newest link and audio extras.
	 */
	private void showNotificationMessage(Context context, String title, String message, Intent intent) {
		if (!TextUtils.isEmpty(title)) {

			int icon = R.drawable.cn1926;

			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			// setWhen(0) sets the time to the epoch. The default notification sound plays, and the
			// small icon also serves as the large icon.
			Notification notify = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setStyle(inboxStyle).setContentIntent(resultPendingIntent)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
					.setContentText(message).build();

			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.notify(NOTIFICATION_ID, notify);
		}
	}

	/**
	 * Returns true unless this package is found in the foreground. Above KitKat watch, it scans
	 * running processes of foreground importance for this package name. Below that, it compares
	 * the package of the top activity in the most recent task.
	 */
	public static boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			if (cn.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}
}
