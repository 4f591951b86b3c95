/*
 * Robolectric tests of translating through the local translation service. The service is started
 * once per JVM and repoints the HTTP proxy settings at itself. The translate() helper then clicks
 * Translate and pumps the main looper until the progress dialog closes. Other tests cover the
 * cases handled before or instead of a request: empty text, URLs and no connection. Two tests
 * point the proxy at a recorder to see which appId values are sent.
 */
package com.gs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import translator.TranslatorServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
	/**
	 * Static so it outlives the per-test instance. A second start would open another port and
	 * repoint the proxy again.
	 */
	private static boolean serving;
	private UTranslator activity;

	@Before
	public void start() throws Exception {
		if (!serving) {
			TranslatorServer.start();
			serving = true;
		}
		activity = Robolectric.buildActivity(UTranslator.class).setup().get();
	}

	/** Types the text, clicks Translate and waits for the translation to end. */
	private static void translate(UTranslator activity, String text) throws InterruptedException {
		activity.source.setText(text);
		activity.findViewById(R.id.translate).performClick();
		// The latest dialog is taken to be the progress dialog from this click. Up to 300 rounds
		// of 50 ms give about 15 seconds, and each idle lets the task's completion run on the main
		// thread. If the dialog is still up at the end, the method returns anyway and the caller's
		// assertions decide.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 300 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void translatesEnglishToSpanish() throws Exception {
		// The default pair is English to Spanish, so no selection is needed.
		translate(activity, "The house is red");
		assertEquals("La casa es roja", activity.result.getText().toString());
	}

	@Test
	public void translatesSpanishToEnglishAfterSwitch() throws Exception {
		activity.findViewById(R.id.switch_button).performClick();
		translate(activity, "La casa es roja");
		assertEquals("The house is red", activity.result.getText().toString());
	}

	@Test
	public void storesSourceAndOffersItForItsLanguage() throws Exception {
		translate(activity, "good morning");
		// After a translation, the source box's suggestions must hold the stored source text for
		// the current language.
		ListAdapter offered = activity.source.getAdapter();
		assertEquals(1, offered.getCount());
		assertEquals("good morning", offered.getItem(0));
	}

	@Test
	public void emptyTextAsksForOne() {
		activity.findViewById(R.id.translate).performClick();
		assertEquals("Enter a text to translate, please", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void urlOpensPageTranslationChooser() throws Exception {
		// A URL is not sent for translation. It opens a chooser whose page link carries the
		// encoded URL and the Spanish target.
		activity.source.setText("http://example.com/page");
		activity.findViewById(R.id.translate).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://translate.google.es/translate?hl=es&sl=auto&tl=es&u=http%3A%2F%2Fexample.com%2Fpage", page.getDataString());
	}

	@Test
	public void untranslatablePairEndsInToastAndNoResult() throws Exception {
		((Spinner) activity.findViewById(R.id.language_to)).setSelection(Languages.keysTo.indexOf("French"));
		translate(activity, "hello");
		assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", activity.result.getText().toString());
	}

	@Test
	public void personalKeyIsTheFirstAppId() throws Exception {
		List<String> appIds = new ArrayList<String>();
		// The recorder answers 400 to every request, so the app moves on to its next appId. The
		// regex takes the appId value when it is the first query parameter.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", exchange -> {
			appIds.add(exchange.getRequestURI().getQuery().replaceAll("^appId=([^&]*).*", "$1"));
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		});
		recorder.start();
		// This relies on @Before having set http.proxyPort. The finally block restores it, so
		// later tests reach the real service again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
		try {
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("translation_key", "my-key").commit();
			activity = Robolectric.buildActivity(UTranslator.class).setup().get();
			translate(activity, "hello");
		} finally {
			System.setProperty("http.proxyPort", port);
			recorder.stop(0);
		}
		// The personal key must be tried first, then the three built-in ids in order, each after
		// the previous one failed.
		assertEquals(Arrays.asList("my-key", "YOUR_MS_APP_ID_1", "YOUR_MS_APP_ID_2", "YOUR_MS_APP_ID_3"), appIds);
	}

	@Test
	public void lowerCaseIIsCapitalisedBeforeSending() throws Exception {
		translate(activity, "i think i know you and i'm sure");
		assertArrayEquals(new String[] { "I think I know you and I'm sure" },
				new DbAdapter(activity, true).open().fetchAllByLanguage("en"));
	}

	@Test
	public void noConnectionToastsAndSendsNothing() {
		// Mobile and Wi-Fi are both reported disconnected. The click must only toast
		// no_internet_connection, and mTranslate stays null because no task is created.
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		activity.source.setText("hello");
		activity.findViewById(R.id.translate).performClick();
		assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertNull(ReflectionHelpers.getField(activity, "mTranslate"));
	}
}
