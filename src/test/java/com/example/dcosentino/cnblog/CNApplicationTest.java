/*
 * Checks the launch path under Robolectric: the application object is CNApplication, the launcher
 * activity declared in the manifest is CNBlog and shows the home page, and the current Parse
 * installation ends up subscribed to the single channel "mobile".
 */
package com.example.dcosentino.cnblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.parse.ParseInstallation;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class CNApplicationTest extends AppTestCase {

	@Test
	public void launcherOpensHomePageAndSubscribesToMobile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CNApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the manifest's launch intent rather than naming CNBlog, so
		// the test also proves which activity the manifest launches.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity blog = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(blog instanceof CNBlog);
		// The launch intent carries no link extra, so this URL is the value R.string.home_page
		// must hold.
		assertEquals("http://www.cnblog.it/", shadowOf((WebView)blog.findViewById(R.id.web)).getLastLoadedUrl());

		// The subscription runs in the background; no Parse server answers its save here.
		List<Object> channels = null;
		// Polls up to 200 rounds of 50 ms, about ten seconds, running queued main-looper tasks
		// each round, until the channel list is non-empty.
		for (int wait = 0; wait < 200 && (channels == null || channels.isEmpty()); wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			channels = ParseInstallation.getCurrentInstallation().getList("channels");
		}
		assertEquals(Collections.singletonList("mobile"), channels);
	}
}
