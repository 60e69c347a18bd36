/*
 * Checks the quote database through DataHelper under Robolectric. Building the first DataHelper
 * must create the database file with 15 quotes. A favorite saved through one DataHelper must still
 * be the only favorite that a later one finds.
 */
package com.cyrilix.lifequotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.db.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bundledDatabaseIsCopiedThenUpgradedFromItsTextAsset() {
		// The file must not exist yet, because the DataHelper constructor is what puts it in
		// place.
		assertFalse(context.getDatabasePath("quotes.db").exists());
		DataHelper data = new DataHelper(context);
		assertTrue(context.getDatabasePath("quotes.db").exists());
		assertEquals(15, data.getCursor().getCount());
		data.setCurrentRowIndex(13);
		assertEquals("As is a tale, so is life: not how long it is, but how good it is, is what matters.\n- Seneca",
				data.getQuote().getContent());
		// Index 15 on a 15-row cursor is expected to give the last quote.
		data.setCurrentRowIndex(15);
		assertEquals("Lives of great men all remind us\nWe can make our lives sublime,\nAnd, departing, leave behind us\n"
				+ "Footprints on the sands of time.\n- Henry Wadsworth Longfellow", data.getQuote().getContent());
		data.close();
	}

	@Test
	public void anExistingDatabaseKeepsTheUsersFavorites() {
		DataHelper data = new DataHelper(context);
		assertEquals(-1, data.update(new Quote(4, "", true)));
		data.close();
		// A second DataHelper still finds the favorite, so it was written to the file and not only
		// held by the first DataHelper.
		data = new DataHelper(context);
		data.showFavoritesOnly(true);
		assertEquals(1, data.getCursor().getCount());
		assertEquals(4, data.getQuote().getId());
		data.close();
	}
}
