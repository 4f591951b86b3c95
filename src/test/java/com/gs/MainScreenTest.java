/*
 * Robolectric tests of the main translator screen. Each test builds a UTranslator activity with
 * setup(), acts on it through its source and result fields, its views, its menu or simulated
 * activity results, and then checks spinners, view visibility, toasts, dialogs or started intents.
 * Preferences and fake device services, such as a speech recognizer or available speech languages,
 * are set before the activity is built, because the tests expect them to be read while it is
 * created.
 */
package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Builds the activity with no intent, as a plain launch does, and drives it to a resumed,
	 * visible state.
	 */
	private UTranslator start() {
		return Robolectric.buildActivity(UTranslator.class).setup().get();
	}

	/**
	 * The cast to String holds because the spinners' selected items are compared with language
	 * names such as "English" throughout these tests.
	 */
	private static String from(UTranslator activity) {
		return (String) ((Spinner) activity.findViewById(R.id.language_from)).getSelectedItem();
	}

	private static String to(UTranslator activity) {
		return (String) ((Spinner) activity.findViewById(R.id.language_to)).getSelectedItem();
	}

	/** The TTS check passes, and the engine then reports itself ready. */
	private static void passTtsCheck(UTranslator activity) {
		// The result is matched to the request the activity started with ACTION_CHECK_TTS_DATA, so
		// the activity handles it as a passed voice data check.
		shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
				TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// Runs after the check result because the listener called here belongs to the most
		// recently created speech engine, and SUCCESS marks that engine as ready.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	@Test
	public void clearEmptiesBothBoxes() {
		UTranslator activity = start();
		activity.source.setText("one");
		activity.result.setText("uno");
		activity.findViewById(R.id.clear).performClick();
		assertEquals("", activity.source.getText().toString());
		assertEquals("", activity.result.getText().toString());
	}

	@Test
	public void switchSwapsLanguagesAndLongClickTexts() {
		UTranslator activity = start();
		activity.source.setText("one");
		activity.result.setText("uno");
		// A plain click swaps only the two languages, so the source text stays "one".
		activity.findViewById(R.id.switch_button).performClick();
		assertEquals("Spanish", from(activity));
		assertEquals("English", to(activity));
		assertEquals("one", activity.source.getText().toString());
		// A long click swaps the languages back and also swaps the texts, so source becomes "uno"
		// and result becomes "one".
		activity.findViewById(R.id.switch_button).performLongClick();
		assertEquals("English", from(activity));
		assertEquals("uno", activity.source.getText().toString());
		assertEquals("one", activity.result.getText().toString());
		// The menu item behaves like the plain click, so the languages flip again to Spanish as
		// the source.
		shadowOf(activity).clickMenuItem(R.id.switch_languages);
		assertEquals("Spanish", from(activity));
	}

	@Test
	public void switchPreferencesHideButtonAndMenuItem() {
		// commit() writes synchronously, so both false values are stored before the activity reads
		// them in creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("sbp_main", false).putBoolean("sbp_menu", false).commit();
		UTranslator activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.switch_button).getVisibility());
		// A RoboMenu is built by hand so the item's visibility can be read. onPrepareOptionsMenu
		// is also called, as the system does before showing a menu, so visibility set at that step
		// is covered as well.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.switch_languages).isVisible());
	}

	@Test
	public void passedTtsCheckShowsSpeakersAndSpeaksAtTheSetRate() {
		// Only English is made available, so the speaker for the English source is shown and the
		// one for the Spanish target stays GONE.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		// The stored rate "5" is expected to reach the engine as rate 180 in its private mParams
		// bundle, which is read by reflection below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("speech_rate_value", "5").commit();
		UTranslator activity = start();
		passTtsCheck(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.speech_from).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.speech_to).getVisibility());
		// A non-zero music volume keeps speech from being blocked, unlike the muted case in the
		// next test.
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		activity.source.setText("good morning");
		activity.findViewById(R.id.speech_from).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("good morning", shadowOf(tts).getLastSpokenText());
		assertEquals(180, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
	}

	@Test
	public void mutedVolumeToastsAndSpeaksNothing() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		UTranslator activity = start();
		passTtsCheck(activity);
		// With the music stream at 0, a click on the speaker must only toast volume_muted, so no
		// text is spoken.
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		activity.source.setText("good morning");
		activity.findViewById(R.id.speech_from).performClick();
		assertEquals(activity.getString(R.string.volume_muted), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void failedTtsCheckOffersInstallAndMenuStartsIt() {
		UTranslator activity = start();
		// A failed voice data check should raise an alert titled req_ss. The install_tts menu item
		// should then start ACTION_INSTALL_TTS_DATA.
		shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
				TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		assertEquals(activity.getString(R.string.req_ss), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(activity).clickMenuItem(R.id.install_tts);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** The device has a speech recognizer. */
	private static void installRecognizer() {
		// Registers an arbitrary activity for ACTION_RECOGNIZE_SPEECH so package queries find a
		// recognizer. Tests call this before building the activity, since the record button's
		// visibility is decided from that query.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "recognizer.Recognize";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}

	@Test
	public void recognizerResultFillsSource() {
		installRecognizer();
		UTranslator activity = start();
		activity.findViewById(R.id.record).performClick();
		// The request intent is kept so the result below is delivered to the same request.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Recognizers return several guesses in order. The first guess, "good night", is the one
		// expected in the source box.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("good night", "good light")));
		shadowOf(activity).receiveResult(asked, UTranslator.RESULT_OK, heard);
		assertEquals("good night", activity.source.getText().toString());
	}

	@Test
	public void noRecognizerOffersInstallAndMenuOpensStore() {
		// No recognizer is registered here, so the record button is hidden and an alert titled
		// req_vs offers an install through the install_vr menu item.
		UTranslator activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.record).getVisibility());
		assertEquals(activity.getString(R.string.req_vs), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(activity).clickMenuItem(R.id.install_vr);
		assertEquals("http://market.android.com/details?id=com.google.android.voicesearch.x",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void sharedTextBecomesSource() {
		// A text/plain ACTION_SEND, as other apps share text, should put its EXTRA_TEXT into the
		// source box at creation.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
		UTranslator activity = Robolectric.buildActivity(UTranslator.class, send).setup().get();
		assertEquals("shared words", activity.source.getText().toString());
	}

	@Test
	public void languagePairIsKeptAcrossRestartAndRotation() {
		// The controller is kept so the same activity can first be recreated with its saved state,
		// like a rotation, and later be fully torn down.
		ActivityController<UTranslator> controller = Robolectric.buildActivity(UTranslator.class).setup();
		UTranslator activity = controller.get();
		((Spinner) activity.findViewById(R.id.language_from)).setSelection(Languages.keys.indexOf("French"));
		((Spinner) activity.findViewById(R.id.language_to)).setSelection(Languages.keysTo.indexOf("German"));
		activity.source.setText("bonjour");
		activity.result.setText("guten Tag");
		activity = controller.recreate().get();
		assertEquals("French", from(activity));
		assertEquals("German", to(activity));
		assertEquals("bonjour", activity.source.getText().toString());
		assertEquals("guten Tag", activity.result.getText().toString());
		// Runs the full teardown before a fresh start, so the language pair must outlive the
		// destroyed activity and not only its saved state.
		controller.pause().stop().destroy();
		activity = start();
		assertEquals("French", from(activity));
		assertEquals("German", to(activity));
	}

	@Test
	public void backKeyCancelsRunningTranslation() {
		UTranslator activity = start();
		activity.source.setText("good morning");
		activity.findViewById(R.id.translate).performClick();
		// Back is sent directly to onKeyDown while the translation runs. The private mTranslate
		// task must then be cancelled and the activity must stay open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(activity, "mTranslate").isCancelled());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void ownRecognitionLanguageShowsRecordOnlyForSpeechLanguages() {
		installRecognizer();
		// With this preference off, the record button depends on the source language. English
		// shows it and Japanese hides it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("default_recognition_language", false).commit();
		UTranslator activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());
		((Spinner) activity.findViewById(R.id.language_from)).setSelection(Languages.keys.indexOf("Japanese"));
		// Spinner selection callbacks are delivered through the main looper, so it is idled before
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.record).getVisibility());
	}
}
