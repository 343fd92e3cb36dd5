/*
 * Settings screen with four switches, each saved as a boolean in the default shared preferences
 * under the public key constants that PushReceiver reads. init binds the views and listeners, then
 * updateComponent loads the stored values into the switches, with unsaved keys shown as off.
 * Tapping the home image opens CNBlog.
 */
package com.example.dcosentino.cnblog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

public class Setting extends AppCompatActivity {

	/**
	 * Preference keys shared with PushReceiver; renaming one leaves choices saved under the old
	 * key unread.
	 */
	public final static String ABILITA_SUONO = "abilitaSuono";
	public final static String ABILITA_PUSH = "abilitaPush";
	public final static String ABILITA_PRIMO = "abilitaPrimo";
	public final static String ABILITA_GOALA = "abilitaGoala";
	private Switch abilitaPush;
	private Switch abilitaSuono;
	private Switch abilitaGoala;
	private Switch abilitaPrimo;

	private ImageView home;
	/**
	 * The default shared preferences, the same store PushReceiver reads.
	 */
	protected SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}


	private void init() {
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		abilitaPush = (Switch)findViewById(R.id.abilitaNotifiche);
		abilitaSuono = (Switch)findViewById(R.id.abilitaSuono);
		abilitaGoala = (Switch)findViewById(R.id.abilitaGoala);
		abilitaPrimo = (Switch)findViewById(R.id.abilitaPrimo);
		home = (ImageView)findViewById(R.id.home);

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent home = new Intent(Setting.this, CNBlog.class);
				startActivity(home);
			}
		});

		abilitaPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				SharedPreferences.Editor editor = settings.edit();
				// The key is removed and rewritten in one editor. commit writes synchronously, so
				// updateComponent rereads the new value, and setting a switch to the state it
				// already has fires no further change, so the listeners do not loop.
				editor.remove(ABILITA_PUSH);
				editor.putBoolean(ABILITA_PUSH, abilitaPush.isChecked());
				editor.commit();
				updateComponent();

			}
		});

		abilitaSuono.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(ABILITA_SUONO);
				editor.putBoolean(ABILITA_SUONO, abilitaSuono.isChecked());
				editor.commit();
				updateComponent();
			}
		});

		abilitaGoala.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(ABILITA_GOALA);
				editor.putBoolean(ABILITA_GOALA, abilitaGoala.isChecked());
				editor.commit();
				updateComponent();
			}
		});


		abilitaPrimo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(ABILITA_PRIMO);
				editor.putBoolean(ABILITA_PRIMO, abilitaPrimo.isChecked());
				editor.commit();
				updateComponent();
			}
		});

		// Runs after the listeners are attached, so a switch that loads as on fires its listener
		// once, which writes the same value back.
		updateComponent();
	}

	/**
	 * Copies the stored values into the switches, with false for any key that was never saved.
	 */
	private void updateComponent() {
		abilitaPush.setChecked(settings.getBoolean(ABILITA_PUSH,false));
		abilitaSuono.setChecked(settings.getBoolean(ABILITA_SUONO, false));
		abilitaGoala.setChecked(settings.getBoolean(ABILITA_GOALA,false));
		abilitaPrimo.setChecked(settings.getBoolean(ABILITA_PRIMO, false));
	}
}
