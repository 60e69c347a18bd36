package com.cyrilix.lifequotes;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as the host: the launcher activity from the
 * manifest is created, started and resumed, and its screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// The package must match the manifest's, or getLaunchIntentForPackage gives null and the
		// next line throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyrilix.lifequotes");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the views read below are
		// filled in.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Quote: " + ((TextView) activity.findViewById(R.id.QuoteText)).getText());
		System.out.println("Favorite: " + ((CheckBox) activity.findViewById(R.id.FavoriteQuote)).isChecked());
	}
}
