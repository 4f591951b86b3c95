/*
 * The app's start: Robolectric, the Android host, starts the translator stand-in, creates the
 * launcher activity that the manifest names, as a device's launcher does, and prints what its
 * screen shows. Run it with: mvn -q test -Dtest=Start
 */
package com.gs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import translator.TranslatorServer;

/**
 * RobolectricTestRunner runs this JUnit method on a simulated Android host, so the test acts as
 * the program's entry point.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Must run before the activity is built, because the proxy settings it sets are what the
		// app's HTTP requests go through.
		TranslatorServer.start();
		// The activity comes from the manifest's launcher entry instead of a fixed class. If there
		// is none, launch is null and the next step throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen of " + activity.getClass().getName() + ":");
		// android.R.id.content holds only the activity's own layout, so window decoration is left
		// out of the printout.
		print(activity.findViewById(android.R.id.content), "  ");
		// The latest dialog may already be dismissed, hence the isShowing check. Its text is read
		// from the standard message view that an AlertDialog with a message has.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
	}

	/**
	 * Prints views depth-first, parent before children, adding two spaces per level. A view that
	 * is INVISIBLE or GONE is skipped together with its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		// A Spinner is a ViewGroup, so its child rows are not walked at the recursion step. Its
		// selection is printed once with its item count instead.
		if (view instanceof Spinner) {
			line += ": " + ((Spinner) view).getSelectedItem() + " (" + ((Spinner) view).getCount() + " languages)";
		} else if (view instanceof TextView) {
			// This also covers TextView subclasses such as Button and EditText, so their text is
			// printed in quotes.
			line += ": \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
