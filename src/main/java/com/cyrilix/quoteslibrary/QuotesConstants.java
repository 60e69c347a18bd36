/*
 * Shared constants for the quotes library: preference keys, the quotes table and its columns, the
 * database file name, Intent bundle keys and a result code.
 */
package com.cyrilix.quoteslibrary;

import android.provider.BaseColumns;

public class QuotesConstants {

	public static final String CURRENT_QUOTE_INDEX_PREF_KEY = "currentQuoteIndex";
	public static final String TOTAL_VIEWS_INDEX_KEY = "totalViewIndex";

	public static final String START_TIME_PREF_KEY = "startTimeIndex";
	public static final String CURRENT_IS_FAV_PREF_KEY = "currentIsFav";

	public static final String TABLE_NAME = "quotes";
	public static final String CONTENT_COLUMN = "quote";
	public static final String FAVORITE_COLUMN = "favorite";
	/**
	 * Query column order: the BaseColumns row id, then the quote text, then the favorite flag.
	 */
	public static final String[] COLUMNS = new String[] { BaseColumns._ID, CONTENT_COLUMN, FAVORITE_COLUMN };

	public static final String DB_NAME = "quotes.db";
	/**
	 * These hold resource ids from R, not the strings themselves, so read the values through
	 * getString.
	 */
	public static final int DB_VERSION_RESOURCE = R.string.db_version;
	public static final int FB_APP_ID_RESOURCE = R.string.fb_app_id;
	public static final int UPGRADE_URL_RESOURCE = R.string.upgrade_url;
	public static final int FB_PUBLISH_IMAGE_URL_RESOURCE = R.string.fb_publish_image_url;

	public static final int RESULT_CODE_SWITCH_FAVORITE = 1;

	public static final String BUNDLE_QUOTE = "com.cyrilix.quoteslibrary.quote";
	public static final String BUNDLE_WIDGET_QUOTE_ID = "com.cyrilix.quoteslibrary.widgetquoteid";
	public static final String BUNDLE_AUTHOR = "com.cyrilix.quoteslibrary.author";
	public static final String UPLOAD_DATA_SEPARATOR = "XMDNB";
}
