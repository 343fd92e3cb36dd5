/*
 * Starts CNBlog the way a notification tap does, with link and audio extras, then checks that the
 * WebView loads the link, that the audio starts playing, and that tapping the settings icon starts
 * Setting.
 */
package com.example.dcosentino.cnblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CNBlogTest extends AppTestCase {

	@Test
	public void notificationTapLoadsLinkPlaysAudioAndOpensSetting() {
		String audio = "http://www.cnblog.it/audio/gol.mp3";
		// Registered before the activity is built so that the creation listener catches the player
		// that onCreate makes; players.get(0) is that first player.
		List<MediaPlayer> players = playable(audio);
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), CNBlog.class)
				.putExtra("link", "http://www.cnblog.it/articolo").putExtra("audio", audio);
		CNBlog blog = Robolectric.buildActivity(CNBlog.class, tap).setup().get();

		assertEquals("http://www.cnblog.it/articolo", shadowOf((WebView)blog.findViewById(R.id.web)).getLastLoadedUrl());
		assertTrue(players.get(0).isPlaying());

		blog.findViewById(R.id.impostazioni).performClick();
		// getNextStartedActivity gives the intent recorded by the click's startActivity call.
		assertEquals(Setting.class.getName(), shadowOf(blog).getNextStartedActivity().getComponent().getClassName());
	}
}
