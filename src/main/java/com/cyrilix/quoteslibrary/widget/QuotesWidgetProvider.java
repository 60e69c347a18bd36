/*
 * App widget provider that shows a random quote shorter than 150 characters. Each update picks a
 * quote through DataHelper and puts its text in the widget. Tapping the content opens the quotes
 * activity with that quote's id. The shuffle button broadcasts ACTION_APPWIDGET_UPDATE back to
 * this provider, which runs onUpdate again and picks a new quote. The two protected class fields
 * let a subclass point these intents at its own activity and provider.
 */
package com.cyrilix.quoteslibrary.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.activity.QuotesActivity;
import com.cyrilix.quoteslibrary.db.DataHelper;

public class QuotesWidgetProvider extends AppWidgetProvider {

	protected Class<? extends QuotesActivity> quotesActivityClass = 
		QuotesActivity.class;
	
	protected Class<? extends QuotesWidgetProvider> quotesProviderClass =
		QuotesWidgetProvider.class;

	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quotes_widget_layout);

		System.out.println("Getting the initial Quote");
		DataHelper dataHelperInstance = new DataHelper(context);
		// randomQuote must run before getQuote, which then returns the chosen quote.
		dataHelperInstance.randomQuote();

		String content = dataHelperInstance.getQuote().getContent();
		long quoteId = dataHelperInstance.getQuote().getId();
		
		System.out.println("Getting the right Quote");

		// Skip quotes that are too long for the widget
		while(content.length() >= 150){

			// A quote of 180 characters is skipped in favor of the next one. A quote of 90
			// characters ends the loop, and its id stays paired with its text.
			Quote quote = dataHelperInstance.next();
			content = quote.getContent();
			quoteId = quote.getId();
		}

		// The helper is closed only after the loop, because next() still reads through it.
		dataHelperInstance.close();
		
			
		System.out.println("About to update views");
		updateTextView(views,content);
		System.out.println("After views are updated");
			
		// Intent that opens the quotes activity on the shown quote
		System.out.println("Setting Pending Intent");
		Intent activityIntent = new Intent(context, quotesActivityClass);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle bundle = new Bundle();
		bundle.putLong("com.cyrilix.quoteslibrary.widgetquoteid", quoteId);
		activityIntent.putExtras(bundle);
		
		// With request code 0 and FLAG_UPDATE_CURRENT, the existing PendingIntent takes the new
		// extras. A tap therefore opens the quote shown last, not the one from an earlier update.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.WidgetContentLayout, pendingIntent);

		registerUpdateIntent(context,appWidgetIds,views);

		// Update widget view
		System.out.println("App Manager Update Widget....wow, after all these print statements :)");
		// The same views go to every id, so all instances of the widget show the same quote.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
	
	private void updateTextView(RemoteViews views, String content) {
		
		System.out.println("Inside updateTextView");
		views.setTextViewText(R.id.WidgetTextView, content);
		
	}
	
	private void registerUpdateIntent(Context context, int[] appWidgetIds, RemoteViews views){
		
		Intent updateIntent = new Intent(context, quotesProviderClass);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The ids ride along with the broadcast so that AppWidgetProvider.onReceive can hand them
		// to onUpdate.
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		// The shuffle button triggers a widget update
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0,
				updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.WidgetShuffleImageButton, updatePendingIntent);
		
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		System.out.println("Inside onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		System.out.println("Inside onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		System.out.println("Inside onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Inside onReceive");
		// The superclass call dispatches update, delete, enable and disable broadcasts to the
		// matching callbacks. Without it, the shuffle button would not refresh the widget.
		super.onReceive(context, intent);
	}

}
