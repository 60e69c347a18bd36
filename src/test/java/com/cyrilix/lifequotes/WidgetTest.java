/*
 * Places a quote widget under Robolectric's widget manager shadow and checks what it offers. It
 * must show a short quote. Its shuffle button must broadcast an update for this widget alone. A
 * tap on its content must open the main screen on the quote the widget shows.
 */
package com.cyrilix.lifequotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void widgetShowsAShortQuoteShufflesAndOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(LifeQuotesProWidgetProvider.class, R.layout.quotes_widget_layout);
		View widget = widgets.getViewFor(id);
		String shown = ((TextView) widget.findViewById(R.id.WidgetTextView)).getText().toString();
		assertTrue(shown.length() > 0 && shown.length() < 150);

		widget.findViewById(R.id.WidgetShuffleImageButton).performClick();
		// The shuffle click is checked through the last broadcast the app sent: an update aimed at
		// the provider for this widget's id alone.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent update = broadcasts.get(broadcasts.size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(LifeQuotesProWidgetProvider.class.getName(), update.getComponent().getClassName());
		assertArrayEquals(new int[] { id }, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		String next = shown;
		// A shuffle may repeat the same quote, so up to 20 clicks are tried until the text
		// changes. The looper is idled after each click so the update is applied, and the view is
		// read anew each time.
		for (int i = 0; i < 20 && next.equals(shown); i++) {
			widgets.getViewFor(id).findViewById(R.id.WidgetShuffleImageButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			next = ((TextView) widgets.getViewFor(id).findViewById(R.id.WidgetTextView)).getText().toString();
		}
		assertTrue(!next.equals(shown) && next.length() < 150);

		widgets.getViewFor(id).findViewById(R.id.WidgetContentLayout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LifeQuotesActivity.class.getName(), open.getComponent().getClassName());
		// Starting the screen with the widget's intent must show the same text the widget last
		// displayed.
		LifeQuotesActivity quotes = Robolectric.buildActivity(LifeQuotesActivity.class, open).setup().get();
		assertEquals(next, ((TextView) quotes.findViewById(R.id.QuoteText)).getText().toString());
	}
}
