/*
 * Sets up the Parse SDK when the application process starts. It then saves this device's
 * installation record and subscribes it to the "mobile" push channel, both in the background, so
 * onCreate returns without waiting on the network.
 */
package com.example.dcosentino.cnblog;

import android.app.Application;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class CNApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialize Parse
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		//Register Push
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// The "mobile" channel subscription runs asynchronously; a failed subscription is logged.
		ParsePush.subscribeInBackground("mobile", new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null)
					Log.e("CNApplication", "Subscription to the mobile channel failed", e);
			}
		});
	}

}
