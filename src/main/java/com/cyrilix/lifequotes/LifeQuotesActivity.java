/*
 * Customizes the shared quotes screen for this app. After the base setup runs, it tints the next,
 * previous and random buttons light gray with SRC_ATOP. It also supplies a font loaded from a
 * bundled asset and sizes each quote by its character count.
 */
package com.cyrilix.lifequotes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageView;

import com.cyrilix.quoteslibrary.QuotesConstants;
import com.cyrilix.quoteslibrary.activity.QuotesActivity;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;

public class LifeQuotesActivity extends QuotesActivity {

	@Override
	public void onCreate(Bundle instance) {

		super.onCreate(instance);
		
		((ImageView) findViewById(R.id.NextButton)).setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.PreviousButton)).setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.RandomButton)).setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.SRC_ATOP);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.getInt(QuotesConstants.TOTAL_VIEWS_INDEX_KEY, 0);
	}

	@Override
	protected Typeface getFont() {
		
		// A new Typeface is built from the asset on every call.
		return Typeface.createFromAsset(getAssets(), "fonts/segoepr.ttf");
	}

	@Override
	protected int quoteSizeInSp(String quoteText) {
		
		int length = quoteText.length();
		int size = 12;
		// Longer quotes get smaller text, from 18sp down to 12sp, and each bound is exclusive: a
		// 300-character quote fails the 260 test and gets 17, while 560 or more gets 12.
		if (length < 260)
			size = 18;
		else if (length < 315)
			size = 17;
		else if (length < 360)
			size = 16;
		else if (length < 430)
			size = 15;
		else if (length < 470)
			size = 14;
		else if (length < 560)
			size = 13;
		else
			size = 12;
		return size;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuCreator.createMenu(menu, getApplicationContext(), true, false);
		// Returning true lets Android display the menu.
		return true;
	}
}
