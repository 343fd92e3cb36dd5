/*
 * Checks that each switch in Setting writes its own boolean key, that a freshly created Setting
 * shows the saved values, and that the home button starts CNBlog.
 */
package com.example.dcosentino.cnblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestCase {

	/**
	 * SWITCHES and KEYS are parallel arrays: index k pairs a switch id with the preference key it
	 * must write.
	 */
	private static final int[] SWITCHES = {R.id.abilitaNotifiche, R.id.abilitaSuono, R.id.abilitaGoala, R.id.abilitaPrimo};
	private static final String[] KEYS = {Setting.ABILITA_PUSH, Setting.ABILITA_SUONO, Setting.ABILITA_GOALA, Setting.ABILITA_PRIMO};

	@Test
	public void eachSwitchSavesItsOwnKeyAndHomeOpensCNBlog() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(setting);
		for (int k = 0; k < SWITCHES.length; k++) {
			setting.findViewById(SWITCHES[k]).performClick();
			// Starting from empty preferences, each click must add exactly one key, so after
			// switch k the store holds k+1 entries; a switch writing a shared or extra key breaks
			// this count.
			assertEquals(k + 1, settings.getAll().size());
			assertTrue(settings.getBoolean(KEYS[k], false));
		}
		// A second click turns Suono and Goala off, which gives the saved states push on, sound
		// off, goal off, first on.
		setting.findViewById(R.id.abilitaSuono).performClick();
		setting.findViewById(R.id.abilitaGoala).performClick();
		// The default of true makes the assertion prove that false was stored rather than that the
		// key is missing.
		assertFalse(settings.getBoolean(Setting.ABILITA_SUONO, true));
		assertFalse(settings.getBoolean(Setting.ABILITA_GOALA, true));

		// A new instance has to read its switch states from the preferences, since nothing else
		// carries them over from the first instance.
		Setting reopened = Robolectric.buildActivity(Setting.class).setup().get();
		boolean[] saved = {true, false, false, true};
		for (int k = 0; k < SWITCHES.length; k++)
			assertEquals(saved[k], ((Switch)reopened.findViewById(SWITCHES[k])).isChecked());

		reopened.findViewById(R.id.home).performClick();
		assertEquals(CNBlog.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
	}
}
