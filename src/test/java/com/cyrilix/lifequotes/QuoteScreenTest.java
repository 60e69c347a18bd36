/*
 * Drives the main quote screen under Robolectric with clicks, synthetic swipes and double taps,
 * accelerometer readings and menu choices. It then checks the views, the default shared
 * preferences, started intents, toasts and the media player shadow. Each test gets a fresh screen
 * from start, built only after an accelerometer is added, and menu choices go through
 * ScreensTest.select.
 */
package com.cyrilix.lifequotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilix.quoteslibrary.activity.MessagePublisher;
import com.cyrilix.quoteslibrary.activity.QuotesHelpActivity;
import com.cyrilix.quoteslibrary.activity.QuotesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTest {

	private static final String FIRST = "The unexamined life is not worth living.\n- Socrates";
	private static final String LAST = "Lives of great men all remind us\nWe can make our lives sublime,\n"
			+ "And, departing, leave behind us\nFootprints on the sands of time.\n- Henry Wadsworth Longfellow";

	private ActivityController<LifeQuotesActivity> controller;
	private LifeQuotesActivity activity;
	private SharedPreferences prefs;
	private SensorManager sensors;

	@Before
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before setup, so that it is there when the screen is
		// created and shake can look it up with getDefaultSensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(LifeQuotesActivity.class).setup();
		activity = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private TextView quote() {
		return (TextView) activity.findViewById(R.id.QuoteText);
	}

	private CheckBox star() {
		return (CheckBox) activity.findViewById(R.id.FavoriteQuote);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private MenuItem menu(int itemId) {
		return ScreensTest.select(activity, itemId);
	}

	private void touch(View view, int action, long down, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Sends a drag on the root view that starts at (fromX, 300). Four moves follow at fifth steps,
	 * 10 ms apart, then a lift at (toX, toY) 50 ms after the press. For swipe(400, 100, 300) the
	 * moves fall at x 340, 280, 220 and 160, with y kept at 300.
	 */
	private void swipe(float fromX, float toX, float toY) {
		View screen = activity.findViewById(R.id.HomeScreen);
		long down = SystemClock.uptimeMillis();
		touch(screen, MotionEvent.ACTION_DOWN, down, down, fromX, 300);
		for (int i = 1; i <= 4; i++) {
			touch(screen, MotionEvent.ACTION_MOVE, down, down + 10 * i, fromX + (toX - fromX) * i / 5, 300 + (toY - 300) * i / 5);
		}
		touch(screen, MotionEvent.ACTION_UP, down, down + 50, toX, toY);
	}

	private void shake(float x) {
		// Only x carries a reading and y and z stay zero, so the tests set a shake's strength
		// through x alone.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 0 }).build());
	}

	@Test
	public void startShowsTheFirstQuoteStyledAndCountsTheView() {
		assertEquals(FIRST, quote().getText().toString());
		// The first quote is short, so quoteSizeInSp gives it 18. getTextSize is in pixels, so
		// this match also rests on the test density.
		assertEquals(18f, quote().getTextSize(), 0.01f);
		assertNotSame(Typeface.DEFAULT, quote().getTypeface());
		assertTrue(activity.findViewById(R.id.HomeScreen).getBackground() instanceof LayerDrawable);
		assertNotNull(((ImageView) activity.findViewById(R.id.NextButton)).getColorFilter());
		assertNotNull(((ImageView) activity.findViewById(R.id.RandomButton)).getColorFilter());
		assertFalse(star().isChecked());
		assertEquals(1, prefs.getInt("totalViewIndex", 0));
		long firstStart = prefs.getLong("startTimeIndex", 0);
		assertNotEquals(0, firstStart);

		// A second start raises the view count to 2 but keeps the stored start time, so only the
		// first start records it.
		Robolectric.buildActivity(LifeQuotesActivity.class).setup();
		assertEquals(2, prefs.getInt("totalViewIndex", 0));
		assertEquals(firstStart, prefs.getLong("startTimeIndex", 0));
	}

	@Test
	public void quoteSizeShrinksWithLength() {
		// Each pair is a length and its expected size: 259 characters still get 18 and 260 get 17,
		// while 559 still get 13 and 560 get 12. Only the length matters, so the strings are made
		// of NUL characters.
		int[][] lengthToSize = { { 259, 18 }, { 260, 17 }, { 315, 16 }, { 360, 15 }, { 430, 14 }, { 470, 13 }, { 559, 13 }, { 560, 12 } };
		for (int[] pair : lengthToSize) {
			assertEquals(pair[1], activity.quoteSizeInSp(new String(new char[pair[0]])));
		}
	}

	@Test
	public void nextAndPreviousButtonsWrapAround() {
		click(R.id.PreviousButton);
		assertEquals(LAST, quote().getText().toString());
		click(R.id.NextButton);
		assertEquals(FIRST, quote().getText().toString());
		// After the wrap, one more Next reaches the second quote, which is stored as index 2.
		click(R.id.NextButton);
		assertEquals(2, prefs.getLong("currentQuoteIndex", 0));
	}

	@Test
	public void swipesMoveBetweenQuotes() {
		swipe(400, 100, 300);
		assertEquals(2, prefs.getLong("currentQuoteIndex", 0));
		swipe(100, 400, 300);
		assertEquals(FIRST, quote().getText().toString());
		// A rightward drag that also falls 300 px, then a 50 px leftward one. If only one of them
		// had turned the quote, the screen would not be back on the first, so both or neither
		// count.
		swipe(100, 400, 600);
		swipe(300, 250, 300);
		assertEquals(FIRST, quote().getText().toString());
	}

	@Test
	public void randomButtonAndShakeShowOtherQuotes() throws InterruptedException {
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			click(R.id.RandomButton);
			seen.add(quote().getText().toString());
		}
		assertTrue(seen.size() > 1);

		// Clearing the animation first means the checks see only what the shakes start. A reading
		// of 9.8 on x starts none, and 30 after a 60 ms wait starts one.
		quote().clearAnimation();
		shake(9.8f);
		assertNull(quote().getAnimation());
		Thread.sleep(60);
		shake(30f);
		assertNotNull(quote().getAnimation());
	}

	@Test
	public void favoriteStarMarksTheQuoteAndUnmarkingTheLastEndsFavoritesOnly() {
		// Item 3 is favorites-only. With no favorite yet it stays unchecked and shows a toast
		// instead.
		MenuItem favorites = menu(3);
		assertFalse(favorites.isChecked());
		assertEquals("You do not have any favorites", ShadowToast.getTextOfLatestToast());

		click(R.id.NextButton);
		click(R.id.FavoriteQuote);
		assertTrue(star().isChecked());
		click(R.id.NextButton);
		assertFalse(star().isChecked());
		// Favorites-only is turned on while the unstarred third quote shows. The screen goes back
		// to the starred second quote and records currentIsFav. Next then keeps index 2, because
		// that quote is the only favorite.
		assertTrue(menu(3).isChecked());
		assertTrue(prefs.getBoolean("currentIsFav", false));
		assertEquals(2, prefs.getLong("currentQuoteIndex", 0));
		assertTrue(star().isChecked());
		click(R.id.NextButton);
		assertEquals(2, prefs.getLong("currentQuoteIndex", 0));

		ShadowToast.reset();
		// Unstarring the only favorite shows the same toast and clears currentIsFav. Next then
		// moves on from index 2 to 3 in the full list.
		click(R.id.FavoriteQuote);
		assertFalse(star().isChecked());
		assertEquals("You do not have any favorites", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("currentIsFav", true));
		click(R.id.NextButton);
		assertEquals(3, prefs.getLong("currentQuoteIndex", 0));
	}

	@Test
	public void menuOpensListAndHelp() {
		menu(1);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuotesListActivity.class.getName(), list.getComponent().getClassName());
		menu(4);
		assertEquals(QuotesHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void musicFollowsTheScreenAndTheMenuSwitch() {
		// The screen from start is torn down first, so its music is released before a player is
		// captured. The info provider gives every source 60 seconds so that the shadow player can
		// start. The create listener keeps the newest player in player[0].
		controller.pause().stop().destroy();
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		controller = Robolectric.buildActivity(LifeQuotesActivity.class).setup();
		activity = controller.get();
		assertTrue(player[0].isPlaying());
		assertTrue(player[0].isLooping());
		controller.pause();
		assertFalse(player[0].isPlaying());
		controller.resume();
		assertTrue(player[0].isPlaying());

		// Item 2 turns the music off: the stored preference becomes false and the player is
		// released, reaching END.
		assertFalse(menu(2).isChecked());
		assertFalse(prefs.getBoolean("isMusicPlaying", true));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		// player[0] still holds the ended player after pause and resume, so no player was created
		// then; the create listener would have replaced it.
		controller.pause().resume();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		// Turning music on again creates a new player, which the listener stores in player[0], and
		// destroying the screen releases it.
		assertTrue(menu(2).isChecked());
		assertTrue(player[0].isPlaying());
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	@Test
	public void sendButtonAndDoubleTapOpenTheChoiceWithTheQuote() {
		click(R.id.SendButton);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessagePublisher.class.getName(), send.getComponent().getClassName());
		assertEquals(FIRST, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(activity.getString(R.string.app_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));

		// A press, a lift 20 ms later and a second press 100 ms after the first, all at one point,
		// make a double tap. It must start the same choice screen. The send button's intent is
		// already off the queue, so this check sees only the double tap's.
		View screen = activity.findViewById(R.id.HomeScreen);
		long down = SystemClock.uptimeMillis();
		touch(screen, MotionEvent.ACTION_DOWN, down, down, 200, 300);
		touch(screen, MotionEvent.ACTION_UP, down, down + 20, 200, 300);
		touch(screen, MotionEvent.ACTION_DOWN, down + 100, down + 100, 200, 300);
		assertEquals(MessagePublisher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adViewCallsBackTheScreen() {
		// Passes if any message logged under this tag equals the expected text.
		assertTrue(ShadowLog.getLogsForTag("AdWhirl SDK").stream().anyMatch(log -> log.msg.equals("In adWhirlGeneric()")));
	}
}
