/*
 * Shows the settings screen from an XML resource and, on each click of one of five checkboxes,
 * flips the static flag of the same name on UTranslator. An analytics session is opened in onStart
 * and closed in onStop.
 */
package com.gs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.flurry.android.FlurryAgent;

public class Preferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findPreference calls below, which only find keys defined in this
		// resource.
		addPreferencesFromResource(R.xml.preferences);

		// Each checkbox that onPreferenceClick handles gets the click listener.
		findPreference("sbp_main").setOnPreferenceClickListener(this);
		findPreference("sbp_menu").setOnPreferenceClickListener(this);
		findPreference("enfb").setOnPreferenceClickListener(this);
		findPreference("sdb_main").setOnPreferenceClickListener(this);
		findPreference("sdm_main").setOnPreferenceClickListener(this);

	}

	@Override
	public void onStart() {
		// The analytics session spans exactly the visible period between onStart and onStop.
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(),
				"YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	/**
	 * Returning false leaves the click unconsumed, so the checkbox still toggles and saves itself.
	 * The flags are flipped, not read from the new value, so they stay correct only if they
	 * matched the stored state before the click.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// check which checkbox was clicked
		if (preference.getKey().equals("sbp_main")) {
			UTranslator.sbp_main = !UTranslator.sbp_main;
		}
		if (preference.getKey().equals("sbp_menu")) {
			UTranslator.sbp_menu = !UTranslator.sbp_menu;
		}
		if (preference.getKey().equals("enfb")) {
			UTranslator.enfb = !UTranslator.enfb;
		}
		if (preference.getKey().equals("sdb_main")) {
			UTranslator.sdb_main = !UTranslator.sdb_main;
		}
		if (preference.getKey().equals("sdm_main")) {
			UTranslator.sdm_main = !UTranslator.sdm_main;
		}
		return false;
	}
}
