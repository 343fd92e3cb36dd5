/*
 * Shows a WebView that loads either the link handed in by a notification tap or the home page
 * string, plays any audio handed in the same way, and starts Setting when the settings icon is
 * tapped.
 */
package com.example.dcosentino.cnblog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class CNBlog extends AppCompatActivity {

	private WebView web;
	private ImageView impostazioni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnblog);
		web = (WebView)findViewById(R.id.web);
		impostazioni = (ImageView)findViewById(R.id.impostazioni);

		impostazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent setting = new Intent(CNBlog.this, Setting.class);
				startActivity(setting);
			}
		});

		// A notification's tap hands on the push's link and audio; the launcher gives neither.
		String link = getIntent().getStringExtra("link");
		String audio = getIntent().getStringExtra("audio");
		// An absent extra gives null and an empty one gives "", and TextUtils.isEmpty treats both
		// as no link, so either falls back to R.string.home_page.
		web.loadUrl(TextUtils.isEmpty(link) ? getString(R.string.home_page) : link);
		if (!TextUtils.isEmpty(audio)) {
			// Any exception from playAudio is caught and dropped, so the page still shows when the
			// audio cannot play.
			try {
				PushReceiver.playAudio(audio);
			} catch (Exception e) {
			}
		}
	}
}
