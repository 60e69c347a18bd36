/*
 * Shows one quote at a time from a DataHelper and lets the user move to the next, previous or a
 * random quote by button, by swipe through GestureListener, or by shaking the device, and mark
 * quotes as favorites. The current quote id and the favorites-only flag live in default shared
 * preferences under "currentQuoteIndex" and "currentIsFav". initDataHelper reads them to position
 * the helper, and showQuote writes the id back after each display. Because of this, the position
 * survives onPause closing the helper and onResume rebuilding it. Subclasses can restyle the
 * screen by overriding loadBackgrounds, getFont and quoteSizeInSp. Background music follows the
 * "isMusicPlaying" preference through MusicManager.
 */
package com.cyrilix.quoteslibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;
import com.cyrilix.quoteslibrary.adapter.MusicManager;
import com.cyrilix.quoteslibrary.adapter.QuotesHelper;
import com.cyrilix.quoteslibrary.db.DataHelper;
import com.cyrilix.quoteslibrary.ui.Background;
import com.cyrilix.quoteslibrary.ui.GestureListener;

import java.util.ArrayList;
import java.util.List;

public class QuotesActivity extends Activity implements AdWhirlLayout.AdWhirlInterface{
	private static final String MUSIC_ON_OFF_PREF_KEY = "isMusicPlaying";
	private static final int LIST_VIEW_MENU_ITEM = 1;
	private static final int MUSIC_MENU_ITEM = 2;
	private static final int FAVORITE_MENU_ITEM = 3;
	private static final int HELP_MENU_ITEM = 4;
	/**
	 * Filled by loadBackgrounds before the first showQuote, and it must hold at least one entry,
	 * since showQuote takes the quote id modulo its size.
	 */
	protected List<Background> backgrounds;

	/**
	 * Smoothed shake score. Each accelerometer reading adds its change in magnitude, and older
	 * values fade by a factor of 0.98.
	 */
	private float mAccel;
	/**
	 * Acceleration magnitudes of the latest two readings. onCreate seeds both with earth gravity,
	 * so a device at rest gives a first delta near zero.
	 */
	private float mAccelCurrent;
	private float mAccelLast;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private TextView quoteView;
	private RelativeLayout layout;
	/**
	 * Stored in pixels, because getTextSize returns pixels, which is why showQuote restores it
	 * with COMPLEX_UNIT_PX.
	 */
	private float defaultQuoteSize = 0;
	/**
	 * Millisecond timestamps: lastTimeUpdate limits score updates to one per 50 ms, and
	 * lastShuffle limits shake shuffles to one per second.
	 */
	private long lastTimeUpdate = 0;
	private long lastShuffle = 0;
	private DataHelper dataHelperInstance = null;

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			mAccelLast = mAccelCurrent;
			// Vector length of the reading. A phone lying still reads about 9.81, the same as the
			// seed value.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Deltas from readings less than 50 ms after the last update are not added to the
			// score, so fast sensor rates do not inflate it.
			if (System.currentTimeMillis() - lastTimeUpdate > 50) {
				// Example: a score of 8 followed by a delta of 5 gives 8 × 0.98 + 5 = 12.84, which
				// passes the shake threshold of 12 below.
				mAccel = mAccel * 0.98f + delta;
				lastTimeUpdate = System.currentTimeMillis();
			}
			if (mAccel > 12
					&& System.currentTimeMillis() - lastShuffle > 1000) {
				lastShuffle = System.currentTimeMillis();
				// The view argument is not used by randQuote, so passing null is enough here.
				randQuote(null);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// The same listener is registered again in onResume, and onPause unregisters it.
		mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// When launched from the widget, the widget's quote id is stored with favorites-only
			// off, so initDataHelper opens on that quote.
			if (extras.containsKey("com.cyrilix.quoteslibrary.widgetquoteid")) {
				QuotesHelper.setSharedPreferences(this, false ,
						extras.getLong("com.cyrilix.quoteslibrary.widgetquoteid"));
			}
		}
		// Every fresh launch starts with favorites-only turned off, whatever the previous session
		// left.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putBoolean("currentIsFav", false)
		.commit();
		
		
		// Order matters: the background list, the views and the data helper must all exist before
		// showQuote reads them.
		initializeAdWhirlLayout();
		loadBackgrounds();

		addFlipBehavior();

		setView();
		initDataHelper();

		// Record the layout's text size before showQuote, which restores it whenever
		// quoteSizeInSp returns -1.
		defaultQuoteSize = quoteView.getTextSize();
		showQuote();

		if (isMusicOn()) {
			MusicManager.play(getApplicationContext());
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//set how many times they have seen these quotes!

		int totalViews = PreferenceManager.getDefaultSharedPreferences(this).getInt("totalViewIndex", 0);
		totalViews++;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("totalViewIndex", totalViews).commit();
		
		long startTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("startTimeIndex", 0);
		
		if(startTime==0) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("startTimeIndex", System.currentTimeMillis()).commit();
		}
	}

	/**
	 * Any failure to find or cast the ad view is logged, and the activity keeps running without
	 * ads.
	 */
	protected void initializeAdWhirlLayout() {
		try {
			AdWhirlLayout adWhirlLayout = (AdWhirlLayout)findViewById(R.id.adwhirl_layout);
			adWhirlLayout.setAdWhirlInterface(this);
			
		} catch (Exception e) {
			Log.e("AdWhirl SDK", "Unable to create AdWhirlLayout", e);
		}
	}

	private boolean isMusicOn() {
		return PreferenceManager.getDefaultSharedPreferences(this)
		.getBoolean(MUSIC_ON_OFF_PREF_KEY, true);
	}
	
	@Override
	protected void onResume() {
		System.out.println("***Quotes Activity On Resume******");
		super.onResume();
		initDataHelper();
		mSensorManager.registerListener(mSensorListener,
				mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (isMusicOn()) {
			MusicManager.resume(getApplicationContext());
		}
		// onPause closes and nulls the helper, so it is rebuilt here from preferences. This lets a
		// quote picked in QuotesListActivity show up on return.
		showQuote();
	}

	private void saveStateAndCloseDatabase() {
		dataHelperInstance.close();
		// Setting the field to null makes initDataHelper build a fresh DataHelper instead of
		// reusing the closed one.
		dataHelperInstance = null;
	}

	protected void onPause() {
		saveStateAndCloseDatabase();
		mSensorManager.unregisterListener(mSensorListener);
		MusicManager.pause();
		super.onPause();
	}

	public Drawable loadDrawable(int resourceID) {
		return getResources().getDrawable(resourceID);
	}

	public void sendQuote(View view) {
		// Button handlers can fire while the helper is null after onPause, so it is rebuilt from
		// the saved preferences first.
		if (dataHelperInstance==null) {
			System.out.println("***Data Helper is null WTF !******");
			initDataHelper();
		}
		Intent shareIntent = new Intent(this, MessagePublisher.class);
		Bundle bundle = new Bundle();
		bundle.putString(Intent.EXTRA_TEXT, dataHelperInstance.getQuote().getContent());
		bundle.putString(Intent.EXTRA_SUBJECT, getString(R.string.app_email_subject));
		shareIntent.putExtras(bundle);
		startActivity(shareIntent);
	}

	public void makeFavorite(View view) {
		if (dataHelperInstance==null) {
			System.out.println("***Data Helper is null WTF !******");
			initDataHelper();
		}
		CheckBox favorite = (CheckBox) view;
		Quote quote = dataHelperInstance.getQuote();
		quote.setFavorite(favorite.isChecked());
		// showQuote runs before the result check so the screen matches the update. A result of 1
		// also clears the favorites-only preference.
		int result = dataHelperInstance.update(quote);		
		showQuote();
		if (result == 1) {
			Toast.makeText(this, "You do not have any favorites", Toast.LENGTH_SHORT).show();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("currentIsFav", false).commit();
		}
	}

	public void nextQuote(View view) {
		if (dataHelperInstance==null) {
			System.out.println("***Data Helper is null WTF !******");
			initDataHelper();
		}
		Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		quoteView.startAnimation(slideOutAnimation);
		// The quote changes between the slide-out and slide-in animations, which both run on the
		// same text view.
		dataHelperInstance.next();
		showQuote();
		final Animation slideInAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
		quoteView.startAnimation(slideInAnimation);	
	}

	public void prevQuote(View view) {
		if (dataHelperInstance==null) {
			System.out.println("***Data Helper is null WTF !******");
			initDataHelper();
		}
		Animation slideOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		quoteView.startAnimation(slideOutAnimation);
		dataHelperInstance.prev();
		showQuote();
		final Animation slideInAnimation = AnimationUtils.loadAnimation(this,android.R.anim.slide_in_left);
		quoteView.startAnimation(slideInAnimation);
	}

	public void randQuote(View view) {
		if (dataHelperInstance==null) {
			System.out.println("***Data Helper is null WTF !******");
			initDataHelper();
		}
		Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		quoteView.startAnimation(slideOutAnimation);
		dataHelperInstance.randomQuote();
		showQuote();
		final Animation slideInAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
		quoteView.startAnimation(slideInAnimation);
	}

	private void showQuote() {
		final Quote quote = dataHelperInstance.getQuote();
		// The same quote always gets the same background. For example, id 7 with three backgrounds
		// gives index 7 % 3 = 1, and with one background it always gives index 0.
		int backgroundIndex = (int) (quote.getId() % backgrounds.size());
		Background currentBackground = backgrounds.get(backgroundIndex);
		layout.setBackgroundDrawable(currentBackground.getBackground());
		quoteView.setText(quote.getContent());
		// A result of -1 means no custom size, so the text goes back to the size the layout first
		// gave it.
		if (quoteSizeInSp(quote.getContent())!=-1) {
			quoteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteSizeInSp(quote.getContent()));
		} else {
			quoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultQuoteSize);
		}
		quoteView.setTextColor(currentBackground.getColor());

		CheckBox favorite = (CheckBox) findViewById(R.id.FavoriteQuote);
		favorite.setChecked(quote.isFavorite());
		// Saving the id lets initDataHelper return to this quote after the helper is closed and
		// rebuilt.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("currentQuoteIndex", quote.getId()).commit();
	}

	/**
	 * Hook for subclasses: return a size in sp for the given text, or -1 to keep the default size.
	 */
	protected int quoteSizeInSp(String quote) {
		return -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCreator.createMenu(menu, getApplicationContext(), true, false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isShowingOnlyFavorites = dataHelperInstance.isShowingOnlyFavorites();
		MenuCreator.prepareMenu(menu, getApplicationContext(), isShowingOnlyFavorites);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = MenuCreator.onMenuSelected(item, getApplicationContext(), dataHelperInstance, this);
		// The menu action may change the helper's position or filter, so the display is refreshed
		// whatever was picked.
		showQuote();
		return returnValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicManager.stop();
	}

	/**
	 * Reuses an existing helper, but always reapplies the saved favorites filter and quote id to
	 * it.
	 */
	private void initDataHelper() {		
		System.out.println("***Initializing Data Helper******");
		if (dataHelperInstance==null) {
			dataHelperInstance = new DataHelper(this);
		}
		boolean showOnlyFavorites=
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean("currentIsFav", false);
		long currentQuoteId = PreferenceManager.getDefaultSharedPreferences(this).getLong("currentQuoteIndex", 0);
		dataHelperInstance.showFavoritesOnly(showOnlyFavorites);
		dataHelperInstance.setCurrentRowIndex(currentQuoteId);
	}
	
	private void setView() {
		quoteView = (TextView) findViewById(R.id.QuoteText);
		layout = (RelativeLayout) findViewById(R.id.HomeScreen);
		Typeface font = getFont();
		if (font!=null) {
			quoteView.setTypeface(font);
		}
	}

	/**
	 * Hook for subclasses: returning null keeps the typeface from the layout.
	 */
	protected Typeface getFont() {
		return null;
	}
	
	/**
	 * Touches on the home screen go to a GestureDetector that forwards gestures to GestureListener
	 * with this activity.
	 */
	private void addFlipBehavior() {
		final GestureDetector gestureDetector = new GestureDetector(
				new GestureListener(this));

		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {	
				return gestureDetector.onTouchEvent(event);
			}
		};
		findViewById(R.id.HomeScreen).setOnTouchListener(gestureListener);
	}

	/**
	 * Builds one background: a solid white layer under the background drawable, with white text.
	 */
	protected void loadBackgrounds() {
		backgrounds = new ArrayList<Background>();

		int white = Color.argb(255, 255, 255, 255);
		int black = Color.argb(255, 0, 0, 0);

		Drawable backgroundRes;
		Drawable drawableRes;
		LayerDrawable ld;

		backgroundRes = loadDrawable(R.drawable.solid_white_background);
		drawableRes = loadDrawable(R.drawable.background);
		// An alpha of 200 out of 255 leaves the drawable partly see-through, so the white layer
		// beneath shows a little.
		drawableRes.setAlpha(200);
		Drawable[] layers = new Drawable[2];
		layers[0] = backgroundRes;
		layers[1] = drawableRes;
		ld = new LayerDrawable(layers);
		backgrounds.add(new Background(ld, white));

	}
	
	@Override
	public void adWhirlGeneric() {
		Log.e("AdWhirl SDK", "In adWhirlGeneric()");
	}
}
