/*
 * Covers the other screens under Robolectric: the quote list, help, the send choice, the Facebook
 * publisher with its error and retry dialogs, and the upgrade dialog with its stats ping. Tests
 * write state into the default preferences and the quote database before a screen is built, and
 * read it back after the screen pauses. idle runs queued main-looper work. select replays the
 * framework's menu calls and is shared with QuoteScreenTest. withQuote builds the intent that both
 * send screens read.
 */
package com.cyrilix.lifequotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.activity.MessagePublisher;
import com.cyrilix.quoteslibrary.activity.QuotesHelpActivity;
import com.cyrilix.quoteslibrary.activity.QuotesListActivity;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;
import com.cyrilix.quoteslibrary.db.DataHelper;
import com.cyrilix.quoteslibrary.ui.QuotesFacebookPublisher;
import com.facebook.android.DialogError;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	private static void idle() {
		// Advances the main looper clock by 100 ms, so that posted and delayed work has run before
		// the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static MenuItem select(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		// Create and prepare come first, so each item's checked state is set from the screen
		// before the selection. The item is returned as the selection left it.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		activity.onOptionsItemSelected(item);
		idle();
		return item;
	}

	private static Intent withQuote(Class<?> screen, String quote) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Intent.EXTRA_TEXT, quote)
				.putExtra(Intent.EXTRA_SUBJECT, "A quote about life");
	}

	@Test
	public void listShowsEveryQuoteAtTheCurrentOneAndATapOpensIt() {
		// Quote 2 is made a favorite and index 5 is stored before the list is built, so the list
		// opens near that quote with its box ticked.
		DataHelper data = new DataHelper(context);
		data.update(new Quote(2, "", true));
		data.close();
		prefs.edit().putLong("currentQuoteIndex", 5).commit();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		ActivityController<QuotesListActivity> controller = Robolectric.buildActivity(QuotesListActivity.class).setup();
		ListView list = controller.get().getListView();
		idle();
		assertEquals(15, list.getCount());
		// With index 5 stored, the first visible row is position 4, so list positions run one
		// below the stored index.
		assertEquals(4, list.getFirstVisiblePosition());
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.ListText)).getText().toString().startsWith("Life is long"));
		assertTrue(((CheckBox) row.findViewById(R.id.ListCheckBox)).isChecked());
		assertFalse(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.ListCheckBox)).isChecked());

		// Tapping position 8 closes the list. Once the list pauses it stores index 9, and a new
		// quote screen then opens at that quote.
		list.performItemClick(row, 8, list.getItemIdAtPosition(8));
		assertTrue(controller.get().isFinishing());
		controller.pause();
		assertEquals(9, prefs.getLong("currentQuoteIndex", 0));

		LifeQuotesActivity quotes = Robolectric.buildActivity(LifeQuotesActivity.class).setup().get();
		assertTrue(((TextView) quotes.findViewById(R.id.QuoteText)).getText().toString().startsWith("Live all you can"));
	}

	@Test
	public void leavingTheListKeepsTheFirstVisibleRowAndItsMenuSwitches() {
		// A list opened at index 7 and moved with setSelection(2) stores 3 on pause: the first
		// visible position plus one.
		prefs.edit().putLong("currentQuoteIndex", 7).commit();
		ActivityController<QuotesListActivity> controller = Robolectric.buildActivity(QuotesListActivity.class).setup();
		idle();
		QuotesListActivity activity = controller.get();
		activity.getListView().setSelection(2);
		idle();
		controller.pause();
		assertEquals(3, prefs.getLong("currentQuoteIndex", 0));
		controller.resume();

		// With no favorites, favorites-only shows the toast. Once quote 12 is starred through a
		// separate DataHelper, the same item narrows the list to that one row, and selecting it
		// again brings back all 15.
		select(activity, 3);
		assertEquals("You do not have any favorites", ShadowToast.getTextOfLatestToast());
		DataHelper data = new DataHelper(context);
		data.update(new Quote(12, "", true));
		data.close();
		assertTrue(select(activity, 3).isChecked());
		assertEquals(1, activity.getListView().getCount());
		assertEquals(12, activity.getListView().getItemIdAtPosition(0));
		assertFalse(select(activity, 3).isChecked());
		assertEquals(15, activity.getListView().getCount());

		// Item 2 switches the music off, which is stored as false, and item 4 opens help.
		assertFalse(select(activity, 2).isChecked());
		assertFalse(prefs.getBoolean("isMusicPlaying", true));
		select(activity, 4);
		assertEquals(QuotesHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsTheControlsAndCloses() {
		QuotesHelpActivity help = Robolectric.buildActivity(QuotesHelpActivity.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.HelpTextView)).getText().toString();
		assertTrue(text.contains("NEXT - Right Swipe or Next Button"));
		assertTrue(text.contains("FAVORITE - Star"));
		help.findViewById(R.id.HelpCloseButton).performClick();
		assertTrue(help.isFinishing());
	}

	/** Opens the send choice on the quote and presses its button at the given position. */
	private static MessagePublisher choose(String quote, int button) {
		MessagePublisher choice = Robolectric.buildActivity(MessagePublisher.class, withQuote(MessagePublisher.class, quote)).setup().get();
		// The layout's root is the first child of the content view. Its children are the choice
		// buttons in order: 0 sends by message and 1 goes to Facebook, as the two tests below use
		// them.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(button).performClick();
		return choice;
	}

	@Test
	public void sendingByMessageHandsAChooserTheQuote() {
		MessagePublisher choice = choose("Live.", 0);
		Intent chooser = shadowOf(choice).getNextStartedActivity();
		// The chooser wraps an ACTION_SEND intent that carries both extras copied from the choice
		// screen's own intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Live.", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("A quote about life", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(choice.isFinishing());
	}

	@Test
	public void sendingToFacebookPublishesTheQuoteOnOneLine() {
		// The quote has a line break and double quotes. Publishing must log it on one line, with
		// the break turned into two spaces and the quotes escaped in the JSON.
		MessagePublisher choice = choose("Live\n- \"Anon\"", 1);
		Intent facebook = shadowOf(choice).getNextStartedActivity();
		assertEquals(QuotesFacebookPublisher.class.getName(), facebook.getComponent().getClassName());
		assertTrue(choice.isFinishing());

		QuotesFacebookPublisher publisher = Robolectric.buildActivity(QuotesFacebookPublisher.class, facebook).setup().get();
		publisher.findViewById(R.id.PublishButton).performClick();
		assertEquals("Your Quote has been Published", ShadowToast.getTextOfLatestToast());
		assertTrue(publisher.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.contains("\"description\":\"Live  - \\\"Anon\\\"\""));

		// A second publisher built from the same intent is closed without publishing.
		publisher = Robolectric.buildActivity(QuotesFacebookPublisher.class, facebook).setup().get();
		publisher.findViewById(R.id.CloseButton).performClick();
		assertTrue(publisher.isFinishing());
	}

	@Test
	public void facebookErrorsShowDialogsAndAFailedSignInCanBeRetried() {
		QuotesFacebookPublisher publisher = Robolectric.buildActivity(QuotesFacebookPublisher.class,
				withQuote(QuotesFacebookPublisher.class, "Live.")).setup().get();
		// onError is called directly. The alert's message must end with the error text, and its
		// negative button dismisses it.
		publisher.onError(new DialogError("No network"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(error).getMessage().toString().endsWith("No network"));
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(error.isShowing());

		// An OK result with an empty intent, for a request the test started itself, must bring up
		// the retry prompt; accepting it publishes and closes the screen.
		Intent signIn = new Intent("sign-in");
		publisher.startActivityForResult(signIn, 1);
		shadowOf(publisher).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("An error occurred. Do you want to try again?", shadowOf(retry).getMessage().toString());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Your Quote has been Published", ShadowToast.getTextOfLatestToast());
		assertTrue(publisher.isFinishing());
	}

	@Test
	public void upgradeDialogPingsTheStatsServerThenOpensTheStorePage() throws Exception {
		// pings collects each query the stats path receives. answer holds the handler, for up to 5
		// seconds, until the test releases it. answered shows whether a response has gone out.
		final BlockingQueue<String> pings = new LinkedBlockingQueue<String>();
		final CountDownLatch answer = new CountDownLatch(1);
		final AtomicBoolean answered = new AtomicBoolean();
		// Listens on port 80 at the stats path; a ping reaches it only if the stats host resolves
		// to this machine.
		HttpServer stats = HttpServer.create(new InetSocketAddress(80), 0);
		stats.createContext("/appstats/appstats.php", exchange -> {
			pings.add(exchange.getRequestURI().getQuery());
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			answered.set(true);
			// Status 200 with length -1 sends no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		stats.start();
		try {
			LifeQuotesActivity activity = Robolectric.buildActivity(LifeQuotesActivity.class).setup().get();
			RoboMenu menu = new RoboMenu(activity);
			MenuCreator.createMenu(menu, context, true, true);
			MenuItem upgrade = menu.getItem(menu.size() - 1);
			assertEquals("Upgrade", upgrade.getTitle());
			MenuCreator.onMenuSelected(upgrade, context, null, activity);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(Uri.parse(context.getString(R.string.upgrade_url)), store.getData());
			// The store page opens without waiting for the stats server.
			assertFalse(answered.get());
			answer.countDown();
			// getQuery returns the decoded query, and the fields after iqdata= are split on XMDNB.
			// For this first start with the upgrade accepted, they begin "true", "1" and the
			// stored start time. If no ping arrives within 5 seconds, poll returns null and the
			// test fails there.
			String[] fields = pings.poll(5, TimeUnit.SECONDS).substring("iqdata=".length()).split("XMDNB");
			assertEquals("true", fields[0]);
			assertEquals("1", fields[1]);
			assertEquals(String.valueOf(prefs.getLong("startTimeIndex", 0)), fields[2]);

			// Declining starts no screen but still sends a ping, with "false" first. The latch is
			// already released, so the handler answers at once.
			MenuCreator.showUpgradeDialog(activity, context);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(dialog.isShowing());
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			assertTrue(pings.poll(5, TimeUnit.SECONDS).startsWith("iqdata=falseXMDNB1XMDNB"));
		} finally {
			// Stopping with no delay frees port 80 even when an assertion has failed.
			stats.stop(0);
		}
	}
}
