/*
 * Robolectric tests of rules that need no screen: DbAdapter's storage, Languages' position lookup
 * and Utils' trimmed stack traces.
 */
package com.gs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void storedTextsAreKeptOncePerLanguageInTextOrder() {
		// With true, create() returns a positive id for new text and 0 for a (text, language) pair
		// already stored. The same text in another language still counts as new, and texts are
		// listed in text order.
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication(), true).open();
		assertTrue(db.create("zebra", "en", 1) > 0);
		assertTrue(db.create("apple", "en", 1) > 0);
		assertEquals(0, db.create("apple", "en", 1));
		assertTrue(db.create("apple", "es", 1) > 0);
		assertArrayEquals(new String[] { "apple", "zebra" }, db.fetchAllByLanguage("en"));
		assertArrayEquals(new String[] {}, db.fetchAllByLanguage("fr"));
		assertFalse(db.delete(999));
	}

	@Test
	public void adapterWithoutWritesStoresNothing() {
		// With false, create() returns 0 and nothing is stored.
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication(), false).open();
		assertEquals(0, db.create("apple", "en", 1));
		assertArrayEquals(new String[] {}, db.fetchAllByLanguage("en"));
	}

	@Test
	public void positionOutOfRangeFallsBackToSecondLanguage() {
		// initLanguages fills the lists from the context, so it must run before any lookup.
		// Position -1 falls back to keys.get(1), while position 3 maps to itself.
		Languages.initLanguages(RuntimeEnvironment.getApplication());
		assertEquals(Languages.keys.get(1), Languages.getKeyFromPosition(-1));
		assertEquals(Languages.keys.get(3), Languages.getKeyFromPosition(3));
	}

	@Test
	public void stackTraceKeepsExceptionLineAndOwnFramesOnly() {
		// The trace must start with the exception's own line and keep this test's frame. It must
		// leave out the org.junit frames below it.
		String trace = Utils.getStackTrace(new IllegalStateException("boom"));
		assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(trace.contains("com.gs.RulesTest.stackTraceKeepsExceptionLineAndOwnFramesOnly"));
		assertFalse(trace.contains("org.junit"));
	}
}
