/*
 * Widget provider for this app: each update points the shared widget logic at this app's classes,
 * then delegates.
 */
package com.cyrilix.lifequotes;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.cyrilix.quoteslibrary.widget.QuotesWidgetProvider;

public class LifeQuotesProWidgetProvider extends QuotesWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// Set before the super call so the base update uses them.
		quotesActivityClass = LifeQuotesActivity.class;
		quotesProviderClass = LifeQuotesProWidgetProvider.class;
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
