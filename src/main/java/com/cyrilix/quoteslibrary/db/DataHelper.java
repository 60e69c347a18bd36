/*
 * Presents the quotes table as one open cursor plus a snapshot Quote of the current row. The
 * constructor copies the bundled database, opens it through SqlHelper, then queries and loads the
 * first row. next, prev, randomQuote and setCurrentRowIndex move the cursor and call loadQuote to
 * refresh the snapshot. showFavoritesOnly and update re-query, with the showFavorites flag
 * choosing between all rows and favorites only.
 */
package com.cyrilix.quoteslibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.QuotesConstants;
import com.cyrilix.quoteslibrary.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class DataHelper {

	/**
	 * When true, resetCursor selects only rows with favorite=1.
	 */
	private boolean showFavorites;

	// SQLLite Database
	private SqlHelper sqlHelper;
	private Cursor cursor;
	private Quote quote;
	private Random random;
	private Context context;

	/**
	 * The copy happens before SqlHelper is built, so the helper opens the copied file.
	 */
	public DataHelper(final Context context) {
		random = new Random(System.currentTimeMillis());
		showFavorites = false;
		this.context = context;
		copyDatabase( context );
		sqlHelper = new SqlHelper(this.context);
		init();
	}

	/**
	 * Returns -1 when a row was updated. It returns 1 when the favorites filter had to be turned
	 * off because none remain, which overrides -1. Otherwise it returns 0. For example,
	 * unfavoriting the last favorite while filtered returns 1.
	 */
	public int update(Quote quote) {
		ContentValues values = new ContentValues();
		int status = 0;
		values.put("favorite", quote.isFavorite());
		if (sqlHelper.getWritableDatabase().update("quotes", values, "_id=" + quote.getId(), null) > 0) {
			status = -1;
		} 

		// Without this, the filtered cursor would hold no rows for loadQuote and
		// setCurrentRowIndex to read.
		if (isShowingOnlyFavorites() && !hasFavorites()) {
			showFavoritesOnly(false);
			status = 1;
		}
		resetCursor();

		// now move it back to the right spot
		setCurrentRowIndex(quote.getId());
		return status;
	}

	/**
	 * Wraps from the last row to the first.
	 */
	public Quote next() {
		if ( cursor.isLast() ) {
			cursor.moveToFirst();
		} else {

			cursor.moveToNext();
		}
		loadQuote();
		return getQuote();
	}

	/**
	 * Wraps from the first row to the last.
	 */
	public Quote prev() {
		if ( cursor.isFirst() ) {
			cursor.moveToLast();
		} else {
			cursor.moveToPrevious();
		}
		loadQuote();
		return getQuote();
	}

	public void showFavoritesOnly(boolean favOnly) {
		showFavorites = favOnly;
		init();
	}

	public void init() {
		resetCursor();
		loadQuote();
	}

	/**
	 * The previous cursor is closed before it is replaced, so only one stays open; the new one
	 * starts on its first row.
	 */
	private void resetCursor() {
		String selection = null;
		if (showFavorites) {
			selection = "favorite=1";
		}
		System.out.println("Checking to see if the cursor needs to be closed. Thread - "+Thread.currentThread().getId());
		if ( cursor != null && !cursor.isClosed() ) {
			System.out.println("Closing the cursor !");
			cursor.close();
		}
		// loadQuote reads indexes 0, 1 and 2 as id, text and favorite flag, so
		// QuotesConstants.COLUMNS must keep that order.
		cursor = sqlHelper.getWritableDatabase().query("quotes", QuotesConstants.COLUMNS, selection, null, null, null, null);
		cursor.moveToFirst();
		System.out.println("Database version is" + sqlHelper.getWritableDatabase().getVersion());
	}

	/**
	 * Returns the snapshot from the last loadQuote, not a live view of the cursor.
	 */
	public Quote getQuote() {
		return quote;
	}

	public Cursor getCursor() {
		if ( cursor == null ) {
			System.out.println("Cursor is null");
		}
		return cursor;
	}

	private void loadQuote() {
		quote = new Quote(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) != 0);
	}

	private void copyDatabase(final Context context) {
		DataBaseCopier copier = new DataBaseCopier(context);
		copier.createDataBase();
	}

	/**
	 * Scans rows in query order for the first id that is at least idVal, falling back to the first
	 * row. For example, with ids 2, 5 and 8, a target of 6 lands on 8, while a target of 9 lands
	 * on 2.
	 */
	public void setCurrentRowIndex(long idVal) {
		cursor.moveToFirst();
		boolean wasSet = false;
		do {
			loadQuote();
			if (getQuote().getId() >= idVal) {
				wasSet = true;
				break;
			}
		} while (cursor.moveToNext());

		if (!wasSet) {
			cursor.moveToFirst();
		}
		loadQuote();
	}

	/**
	 * Picks an index in [0, count) and steps forward that many rows. Random.nextInt throws when
	 * the count is 0.
	 */
	public void randomQuote() {
		int numberOfQuotes = cursor.getCount();

		int index = random.nextInt(numberOfQuotes);
		cursor.moveToFirst();
		for (int i = 0; i < index; i++) {
			cursor.moveToNext();
		}
		loadQuote();
	}

	public boolean isShowingOnlyFavorites() {
		return showFavorites;
	}

	/**
	 * Runs its own query regardless of the current filter and closes it immediately.
	 */
	public boolean hasFavorites() {
		String selection = "favorite=1";
		Cursor favorites = sqlHelper.getWritableDatabase().query("quotes", QuotesConstants.COLUMNS, selection, null, null, null, null);
		int favCount = favorites.getCount();
		favorites.close();
		return favCount > 0;
	}
	
	public void close() {
		cursor.close();
		sqlHelper.close();
	}

	/**
	 * The schema version comes from the db_version string resource, which must parse as an
	 * integer.
	 */
	private static class SqlHelper extends SQLiteOpenHelper {

		Context appContext;

		public SqlHelper(Context context) {
			super(context, "quotes.db", null, Integer.parseInt(context.getString(R.string.db_version)));
			appContext = context;
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE quotes (_id INTEGER PRIMARY KEY AUTOINCREMENT, quote TEXT NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Quotes", "Upgrading database, this will drop tables and recreate.");

			// Applies each version step in order; for example, going from 3 to 5 loads 4.txt and
			// then 5.txt.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				upgradeDatabase(db, i);
			}

		}

		private void upgradeDatabase(SQLiteDatabase db, int version) {
			try {
				InputStream inputStream = appContext.getAssets().open(version + ".txt");
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(inputStreamReader);
				SQLiteStatement stmt = db.compileStatement("insert into quotes (quote) values ( ? )");
				String strLine;
				StringBuilder strBuilder = new StringBuilder();
				String totalQuote = "";
				while ((strLine = br.readLine()) != null) {
					if (strLine.equals("@quote")) {
						totalQuote = strBuilder.toString();
						// The line will start with a \n
						totalQuote = totalQuote.substring(1);
						stmt.bindString(1, totalQuote);
						stmt.executeInsert();
						strBuilder = new StringBuilder();
					} else if (!strLine.trim().equals("")) {
						// Each kept line is prefixed with a newline, so line breaks survive. For
						// example, lines a and b give "\na\nb", which the marker step trims to
						// "a\nb".
						strBuilder.append("\n" + strLine);
					}
				}
				stmt.close();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

	}

}
