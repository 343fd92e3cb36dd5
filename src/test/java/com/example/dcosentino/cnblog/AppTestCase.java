package com.example.dcosentino.cnblog;

import android.media.MediaPlayer;

import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric creates CNApplication anew for every test, and Parse keeps its state in statics: each
 * test resets Parse so that the next Parse.initialize starts cleanly.
 */
public abstract class AppTestCase {

	@After
	public void resetParse() throws Exception {
		Field eventuallyQueue = Parse.class.getDeclaredField("eventuallyQueue");
		eventuallyQueue.setAccessible(true);
		eventuallyQueue.set(null, null);
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** Gives Robolectric's MediaPlayer the audio at url; the list collects the players created. */
	static List<MediaPlayer> playable(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		return players;
	}
}
