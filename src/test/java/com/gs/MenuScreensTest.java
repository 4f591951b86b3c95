/*
 * Robolectric tests of the screens opened from the main screen's menu: share choices,
 * FacebookActivity, the SMS list, stored translations, preferences and help. Before each test the
 * static UTranslator flags are reset and a main activity is built. open() then clicks a menu item,
 * checks which activity that click started and builds it with the started intent. Device data,
 * such as the SMS inbox, contacts and share targets, are faked through a content provider and
 * package manager entries.
 */
package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** The device's SMS inbox and contacts: messages from a stranger, a contact and a removed contact. */
	public static class Inbox extends ContentProvider {
		/**
		 * Answers for two authorities. For "contacts" it returns a name row only when the last
		 * path segment is "7", so person 7 resolves to "Ana" and person 8 gets an empty cursor.
		 * Any other authority gets the three-message inbox, where a null or unresolved person is
		 * expected to show its address instead.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getAuthority().equals("contacts")) {
				MatrixCursor contact = new MatrixCursor(new String[] { "name" });
				if (uri.getLastPathSegment().equals("7")) {
					contact.addRow(new Object[] { "Ana" });
				}
				return contact;
			}
			MatrixCursor inbox = new MatrixCursor(new String[] { "address", "person", "body", "date" });
			inbox.addRow(new Object[] { "+100", null, "hello there", 0L });
			inbox.addRow(new Object[] { "+200", "7", "see you soon", 0L });
			inbox.addRow(new Object[] { "+300", "8", "call me", 0L });
			return inbox;
		}

		/**
		 * Returning true marks the provider as loaded. The write methods do nothing, because only
		 * queries are used.
		 */
		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private UTranslator main;

	@Before
	public void start() {
		// These flags are static, so their values carry over from earlier tests. They are reset
		// here to fixed values before each main activity is built.
		UTranslator.sbp_main = UTranslator.sbp_menu = UTranslator.sdb_main = true;
		UTranslator.enfb = UTranslator.sdm_main = false;
		main = Robolectric.buildActivity(UTranslator.class).setup().get();
	}

	/** Clicks the main menu item and builds the screen it starts, with that intent. */
	private <T extends android.app.Activity> T open(int item, Class<T> screen) {
		shadowOf(main).clickMenuItem(item);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static List<String> shareChoices() {
		// Each row of the share dialog is read as a Map with a "text" label. A row of another type
		// would fail the cast.
		ListAdapter choices = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < choices.getCount(); i++) {
			labels.add(((Map<?, ?>) choices.getItem(i)).get("text").toString());
		}
		return labels;
	}

	@Test
	public void shareSendsResultToChosenApp() {
		// Registers a share target for text/plain ACTION_SEND with the label "Mail". The UT
		// Facebook choice stays out of the list because @Before set enfb to false.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail";
		mail.activityInfo.name = "mail.Compose";
		mail.nonLocalizedLabel = "Mail";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		main.result.setText("hola");
		shadowOf(main).clickMenuItem(R.id.share);
		List<String> choices = shareChoices();
		assertTrue(choices.contains("Mail"));
		assertFalse(choices.contains("UT Facebook"));
		// Picks the row by its label's index. The started intent must target that app's activity
		// and carry the result text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices.indexOf("Mail"));
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals("mail.Compose", sent.getComponent().getClassName());
		assertEquals("hola", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookChoicePostsThroughFacebookActivity() {
		// The preference is stored and main is rebuilt, so enfb is taken from the stored value
		// when the activity is created rather than from the static reset.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("enfb", true).commit();
		main = Robolectric.buildActivity(UTranslator.class).setup().get();
		main.result.setText("hola");
		shadowOf(main).clickMenuItem(R.id.share);
		List<String> choices = shareChoices();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices.indexOf("UT Facebook"));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("hola", started.getStringExtra(Intent.EXTRA_TEXT));
		// The activity receives the shared text. The toast "Skipped" and finishing on the back
		// button are what it must show after the dialog.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
		assertEquals("Skipped", ShadowToast.getTextOfLatestToast());
		facebook.findViewById(R.id.back).performClick();
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void readSmsListsInboxFiltersAndReturnsBody() {
		// Both authorities are registered before the screen opens, because its rows are filled
		// from the inbox with names looked up in contacts.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Robolectric.setupContentProvider(Inbox.class, "contacts");
		CustomList sms = open(R.id.read_sms, CustomList.class);
		ListView list = sms.getListView();
		// Idling runs the posted work, so the list has laid out one child view per inbox row.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals("+100", ((TextView) list.getChildAt(0).findViewById(R.id.person)).getText().toString());
		assertEquals("Ana", ((TextView) list.getChildAt(1).findViewById(R.id.person)).getText().toString());
		assertEquals("see you soon", ((TextView) list.getChildAt(1).findViewById(R.id.body)).getText().toString());
		assertEquals("+300", ((TextView) list.getChildAt(2).findViewById(R.id.person)).getText().toString());
		// Filtering runs through the main looper. Only "see you soon" contains "soon", so one row
		// is left.
		list.setFilterText("soon");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(sms.isFinishing());
		// The host does not pass results between the two activities by itself. The result code and
		// intent that the SMS screen set are therefore handed to main, and main puts the message
		// body into its source box.
		shadowOf(main).receiveResult(new Intent(main, CustomList.class), shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
		assertEquals("see you soon", main.source.getText().toString());
	}

	@Test
	public void storedTranslationsListByLanguageAndTapDeletes() {
		// The adapter is made with true so create() stores the text. "en" is expected to be
		// grouped under "English".
		DbAdapter db = new DbAdapter(main, true).open();
		long id = db.create("good morning", "en", 1);
		Translations translations = open(R.id.delete, Translations.class);
		ExpandableListView list = translations.getExpandableListView();
		assertEquals("English", ((Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get(Translations.GROUP));
		assertEquals("good morning", ((Map<?, ?>) list.getExpandableListAdapter().getChild(0, 0)).get(Translations.TEXT));
		list.expandGroup(0);
		// Flat position 0 is the expanded group header and position 1 is its first child, so this
		// taps the stored text and deletes it.
		list.performItemClick(null, 1, 0);
		assertEquals(0, db.open().fetch(id).getCount());
		// After the last text is deleted, the screen must show a single placeholder group with the
		// no_stored_translations text.
		translations = open(R.id.delete, Translations.class);
		assertEquals(translations.getString(R.string.no_stored_translations),
				((Map<?, ?>) translations.getExpandableListAdapter().getGroup(0)).get(Translations.GROUP));
	}

	/** Clicks the preference with that key as a tap on its row does. */
	private static void click(Preferences preferences, String key) {
		// Clicks every matching row, not only the first. Rows that are not Preferences, or have
		// another key, are skipped.
		ListView list = preferences.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
				list.performItemClick(null, i, 0);
			}
		}
	}

	@Test
	public void preferencesTakeEffectOnMainScreen() {
		// One stored text lets the suggestion count show whether sdb_main is on (1) or off (0).
		new DbAdapter(main, true).open().create("good morning", "en", 1);
		Preferences preferences = open(R.id.config, Preferences.class);
		// Each click toggles a checkbox from the values set in @Before, so sbp_main, sbp_menu and
		// sdb_main turn false. The asserts show the change reaches the static flags at once, while
		// enfb keeps its false value.
		click(preferences, "sbp_main");
		click(preferences, "sbp_menu");
		assertFalse(UTranslator.enfb);
		click(preferences, "sdb_main");
		assertFalse(UTranslator.sdb_main);
		main = Robolectric.buildActivity(UTranslator.class).setup().get();
		assertEquals(android.view.View.GONE, main.findViewById(R.id.switch_button).getVisibility());
		assertEquals(0, main.source.getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.share);
		assertFalse(shareChoices().contains("UT Facebook"));
		// Toggling enfb and sdb_main back on must bring back the UT Facebook choice and the stored
		// suggestion in a newly built main activity.
		click(preferences, "enfb");
		click(preferences, "sdb_main");
		main = Robolectric.buildActivity(UTranslator.class).setup().get();
		assertEquals(1, main.source.getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.share);
		assertTrue(shareChoices().contains("UT Facebook"));
	}

	@Test
	public void helpMailsSupportWithVersion() {
		Help help = open(R.id.send_email, Help.class);
		assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().startsWith("Please read this before sending any issue"));
		help.findViewById(R.id.send_email).performClick();
		// The button starts a chooser, so the mail intent is taken from its EXTRA_INTENT. The
		// subject is expected to carry the version, "1.0".
		Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("issue 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
