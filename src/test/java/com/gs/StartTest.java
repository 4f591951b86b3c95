/*
 * Checks that the launcher activity named in the manifest for "com.gs" opens with English to
 * Spanish selected. Both spinners must hold the same 41 languages, and each of ten listed
 * languages must be in both Languages lists.
 */
package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensEnglishToSpanishWithAllLanguages() throws Exception {
		// The launcher intent is looked up instead of naming the class, so a change of launcher
		// activity in the manifest is covered too.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gs");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Spinner from = (Spinner) activity.findViewById(R.id.language_from);
		Spinner to = (Spinner) activity.findViewById(R.id.language_to);
		assertEquals("English", from.getSelectedItem());
		assertEquals("Spanish", to.getSelectedItem());
		assertEquals(41, from.getCount());
		assertEquals(41, to.getCount());
		for (String language : Arrays.asList("Arabic", "Belarusian", "Greek", "Hebrew", "Hindi", "Macedonian",
				"Persian", "Serbian", "Thai", "Vietnamese")) {
			// The language name is the failure message, so a failed check names the missing
			// language.
			assertTrue(language, Languages.keys.contains(language) && Languages.keysTo.contains(language));
		}
	}
}
