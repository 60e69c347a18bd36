/*
 * Stores the favorites-filter flag and the current quote id in the default SharedPreferences;
 * "currentIsFav" is the same key MenuCreator's favorites toggle writes.
 */
package com.cyrilix.quoteslibrary.adapter;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyrilix.quoteslibrary.db.DataHelper;

public class QuotesHelper {

	private static DataHelper dataHelper;
	
	public static void setSharedPreferences( Context context, boolean isFavorites, long currentQuoteId ) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("currentIsFav", isFavorites).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("currentQuoteIndex", currentQuoteId).commit();
	}

}
