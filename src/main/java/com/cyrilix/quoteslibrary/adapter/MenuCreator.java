/*
 * Builds the options menu, keeps its check marks and icons in step with current state, and carries
 * out whichever item the user picks. createMenu must run before prepareMenu, because prepareMenu
 * looks items up by ID and then uses them. The music and favorites items share state through the
 * default SharedPreferences: the music flag is stored under MUSIC_ON_OFF_PREF_KEY, and the
 * favorites flag is stored under "currentIsFav" and applied to the given DataHelper. Choosing
 * upgrade opens a dialog whose two buttons each send usage stats to a remote endpoint on a worker
 * thread.
 */
package com.cyrilix.quoteslibrary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.activity.QuotesHelpActivity;
import com.cyrilix.quoteslibrary.activity.QuotesListActivity;
import com.cyrilix.quoteslibrary.db.DataHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MenuCreator {
	
	/**
	 * Item IDs run consecutively from Menu.FIRST; onMenuSelected switches on them, so each must
	 * stay distinct.
	 */
	private static final int LIST_VIEW_MENU_ITEM = Menu.FIRST;
	private static final int MUSIC_MENU_ITEM = Menu.FIRST + 1;
	private static final int FAVORITE_MENU_ITEM = Menu.FIRST + 2;
	private static final int HELP_MENU_ITEM = Menu.FIRST + 3;
	public static final int UPGRADE_MENU_ITEM = Menu.FIRST + 4;
	/**
	 * Key shared by prepareMenu, onMenuSelected and isMusicOn, so all three read and write the
	 * same music flag.
	 */
	private static final String MUSIC_ON_OFF_PREF_KEY = "isMusicPlaying";
	
	/**
	 * Music and favorites are always added and made checkable, which prepareMenu relies on; list
	 * view and upgrade appear only when the matching flag is true.
	 */
	public static void createMenu( Menu menu, Context context, boolean hasListView, boolean shouldShowUpgrade ) {
		if ( hasListView ) {
			menu.add(Menu.NONE, LIST_VIEW_MENU_ITEM, Menu.NONE, "List View");
		}
		MenuItem music = menu.add(Menu.NONE, MUSIC_MENU_ITEM, Menu.NONE, "Music On/Off");
		music.setCheckable(true);
		MenuItem favorite = menu.add(Menu.NONE, FAVORITE_MENU_ITEM, Menu.NONE, "Favorites");
		favorite.setCheckable(true);
		menu.add(Menu.NONE, HELP_MENU_ITEM, Menu.NONE, "Help").setIcon(android.R.drawable.ic_menu_help);
		if ( shouldShowUpgrade ) {
			menu.add(Menu.NONE, UPGRADE_MENU_ITEM, Menu.NONE, "Upgrade");
		}
	}
	
	/**
	 * Favorites takes its checked state from the caller's flag, and music takes its state from the
	 * stored preference; each icon is then chosen from the checked state just set. findItem
	 * returns null for an absent ID, so calling this before createMenu would throw.
	 */
	public static void prepareMenu( Menu menu, Context context, boolean isFavShowing ) {
		MenuItem favorite = menu.findItem(FAVORITE_MENU_ITEM);
		favorite.setChecked(isFavShowing);
		if (favorite.isChecked()) {
			favorite.setIcon(android.R.drawable.button_onoff_indicator_on);
		} else {
			favorite.setIcon(android.R.drawable.button_onoff_indicator_off);
		}
		
		MenuItem music = menu.findItem(MUSIC_MENU_ITEM);
		boolean isMusicPlaying = isMusicOn( context );
		music.setChecked( isMusicPlaying );
		if ( music.isChecked() ) {
			music.setIcon(android.R.drawable.ic_lock_silent_mode_off);
		} else {
			music.setIcon(android.R.drawable.ic_lock_silent_mode);
		}
	}
	
	/**
	 * Returns true for the five known IDs and false for any other, so the caller can fall back to
	 * default handling.
	 */
	public static boolean onMenuSelected(MenuItem item, final Context applicationContext, DataHelper dataHelper, final Activity activity ) {
		boolean handled = true;
		Intent helpIntent = new Intent(activity, QuotesHelpActivity.class);
		Intent quotesListIntent = new Intent(activity, QuotesListActivity.class);
		switch (item.getItemId()) {
		case LIST_VIEW_MENU_ITEM: {
			// The result comes back to the activity's onActivityResult with request code 1.
			activity.startActivityForResult(quotesListIntent, 1);
			break;
		}
		case MUSIC_MENU_ITEM: {
			// The new checked state is committed synchronously, so isMusicOn on the next line
			// already reads the toggled value.
			item.setChecked(!item.isChecked());
			PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(MUSIC_ON_OFF_PREF_KEY, item.isChecked()).commit();
			if ( isMusicOn(applicationContext) ) {
				MusicManager.play(applicationContext);
			} else {
				MusicManager.stop();
			}
			break;
		}		
		case FAVORITE_MENU_ITEM: {
			// The current quote is captured before the filter changes, so the re-queried cursor
			// can be moved back near it.
			Quote currentQuote = dataHelper.getQuote();
			boolean showFavOnly = true;
			if (item.isChecked()) {
				item.setChecked(false);
				showFavOnly = false;
			} else {
				// Turning the filter on with no favorites shows a toast and breaks out, leaving
				// the item unchecked and nothing stored.
				if ( !dataHelper.hasFavorites() ) {
					Toast.makeText(activity, "You do not have any favorites", Toast.LENGTH_SHORT ).show();
					break;
				}
				item.setChecked(true);
				showFavOnly = true;
			}
			dataHelper.showFavoritesOnly(showFavOnly);
			PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("currentIsFav", item.isChecked()).commit();
			// This moves to the first row whose id is at least the old quote's id. For example,
			// from quote 7 with favorites 3 and 9, it lands on 9; if no row qualifies, it lands on
			// the first row.
			dataHelper.setCurrentRowIndex(currentQuote.getId());
			break;
		}
		case HELP_MENU_ITEM: {			
			activity.startActivity(helpIntent);
			break;
		}
		case UPGRADE_MENU_ITEM: {
			showUpgradeDialog( activity, applicationContext );
			break;
		}
		default:
			handled = false;
		}
		return handled;
	}
	
	/**
	 * The dialog can't be dismissed with back; Upgrade opens the upgrade_url string resource
	 * through ACTION_VIEW.
	 */
	public static void showUpgradeDialog( final Activity activity, final Context applicationContext ) {
		final Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
		upgradeIntent.setData(Uri.parse(applicationContext.getString(R.string.upgrade_url)));
		
		String upgradeMessage = "Additional features - \n" + 	"* More quotes\n"
												+ 	"* A beautiful widget\n" + "* No ads";
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(upgradeMessage).setTitle("Upgrade to the Premium Version ?").setCancelable(false).setPositiveButton(
				"Upgrade", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The stats call runs on its own thread, so the market intent starts
						// without waiting for it.
						new Thread() { public void run() { sendServerStats( true, applicationContext ); } }.start();
						activity.startActivity(upgradeIntent);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel also reports stats, with false as the choice.
						new Thread() { public void run() { sendServerStats( false, applicationContext ); } }.start();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Runs only on the worker threads started in showUpgradeDialog, since it performs a blocking
	 * HTTP GET. View count and start time default to 0 when unset. The response body is logged,
	 * and protocol or IO errors are printed and swallowed.
	 */
	private static void sendServerStats( boolean isUpgrading, Context applicationContext ) {
		try {

			int totalViews = PreferenceManager.getDefaultSharedPreferences( applicationContext ).getInt("totalViewIndex", 0);
			long startTime = PreferenceManager.getDefaultSharedPreferences( applicationContext ).getLong("startTimeIndex", 0);
			long currentTime = System.currentTimeMillis();

			// Fields are joined by a fixed separator with one trailing. For example, true, 42
			// views, start 1000 and now 5000 give true, 42, 1000, 5000, each followed by the
			// separator.
			String iqdata = isUpgrading + "XMDNB" + totalViews + "XMDNB" + startTime + "XMDNB" + currentTime + "XMDNB";
			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpget = new HttpGet("http://www.appstats.example/appstats/appstats.php?iqdata=" + iqdata);

			// Execute the request
			HttpResponse response = httpclient.execute(httpget, localContext);

			String str = "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				str += line + "\n";
			}
			reader.close();
			httpclient.getConnectionManager().shutdown();
			Log.d("Ping response", str);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to true, so music counts as on until the user turns it off.
	 */
	public static boolean isMusicOn( Context context ) {
		return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean(MUSIC_ON_OFF_PREF_KEY, true);
	}
}
