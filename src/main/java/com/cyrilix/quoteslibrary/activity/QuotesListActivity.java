/*
 * Lists quotes through a QuotesListAdapter on the DataHelper cursor, drawn over the same layered
 * white background as the quote screen. Tapping a row saves that quote's id and the current
 * favorites flag through QuotesHelper, then finishes, so QuotesActivity shows it when it resumes.
 * When the user leaves without picking, onPause saves the id of the first visible row under
 * "currentQuoteIndex" instead. On return, the quote screen opens near where the list was scrolled.
 */
package com.cyrilix.quoteslibrary.activity;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;
import com.cyrilix.quoteslibrary.adapter.MusicManager;
import com.cyrilix.quoteslibrary.adapter.QuotesHelper;
import com.cyrilix.quoteslibrary.adapter.QuotesListAdapter;
import com.cyrilix.quoteslibrary.db.DataHelper;

public class QuotesListActivity extends ListActivity {

	protected DataHelper dataHelperInstance;
	protected Class<? extends QuotesActivity> quotesActivityClass = QuotesActivity.class;
	/**
	 * Set by openQuote so that onPause does not overwrite the tapped quote's id with the first
	 * visible row. Cleared after each pause.
	 */
	private boolean isQuoteIdSaved = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quotes_list);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ListViewScreen);
        Drawable backgroundRes;
		Drawable drawableRes;
		LayerDrawable ld;
		backgroundRes = loadDrawable(R.drawable.solid_white_background);
		drawableRes = loadDrawable(R.drawable.background);
		drawableRes.setAlpha(200);
		Drawable[] layers = new Drawable[2];
		layers[0] = backgroundRes;
		layers[1] = drawableRes;
		ld = new LayerDrawable(layers);
        layout.setBackgroundDrawable(ld);
        
        initDataHelper();
        CursorAdapter adapter = new QuotesListAdapter(this, dataHelperInstance.getCursor());
        setListAdapter(adapter);
        // initDataHelper has moved the cursor to the saved quote, so the list opens scrolled to
        // that row.
        getListView().setSelection(dataHelperInstance.getCursor().getPosition());
        getListView().setItemsCanFocus(false);
        getListView().setFastScrollEnabled(true);

        if (MenuCreator.isMusicOn(getApplicationContext())) {
			MusicManager.resume(getApplicationContext());
		}
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public Drawable loadDrawable(int resourceID) {
		return getResources().getDrawable(resourceID);
	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
		System.out.println("List Item Clicked");
    	// The id is the adapter's row id, which a CursorAdapter takes from the cursor's _id
    	// column.
    	openQuote(id);
    }

	private void openQuote(long id) {
    	QuotesHelper.setSharedPreferences(this,
    			dataHelperInstance.isShowingOnlyFavorites(), id);
    	isQuoteIdSaved = true;
    	finish();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCreator.createMenu(menu, getApplicationContext(), false, false);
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
		Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor(); 
		// A menu action such as the favorites toggle may give the helper a new cursor. The
		// adapter's cursor is swapped only when it is a different object.
		if (cursor != dataHelperInstance.getCursor()) {
			((CursorAdapter) getListAdapter()).changeCursor(dataHelperInstance.getCursor());
		}
		getListView().setSelection(dataHelperInstance.getCursor().getPosition());
	    ((CursorAdapter)getListAdapter()).notifyDataSetChanged();
		return returnValue;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initDataHelper();
		if (MenuCreator.isMusicOn(getApplicationContext())) {
			MusicManager.resume(getApplicationContext());
		}
	    ((CursorAdapter) getListAdapter()).changeCursor(dataHelperInstance.getCursor());
	    long currentQuoteId = PreferenceManager.getDefaultSharedPreferences(this).getLong("currentQuoteIndex", 0);
	    dataHelperInstance.setCurrentRowIndex(currentQuoteId);
	    getListView().setSelection(dataHelperInstance.getCursor().getPosition());
	}

   @Override
	protected void onPause() {
		saveStateAndCloseDatabase();
		super.onPause();
		MusicManager.pause();
	}
	
	private void saveStateAndCloseDatabase() {
    	if (!isQuoteIdSaved) {
    		// The row at the top of the screen stands for the scroll position, so that quote opens
    		// next in QuotesActivity.
    		long currentQuoteId = getListView().getItemIdAtPosition(
    				getListView().getFirstVisiblePosition());
    		PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putLong("currentQuoteIndex", currentQuoteId)
			.commit();
    	}
    	isQuoteIdSaved = false;
    	// The helper is closed but not set to null, so initDataHelper reuses this same object on
    	// resume.
    	dataHelperInstance.close();

	}

   /**
    * Creates the helper only once, then applies the saved favorites filter and quote id shared
    * with QuotesActivity.
    */
   private void initDataHelper() {		
		if (dataHelperInstance==null) {
			dataHelperInstance = new DataHelper(this);
		}
		boolean showOnlyFavorites=
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean("currentIsFav", false);
		long currentQuoteId = PreferenceManager.getDefaultSharedPreferences(this).getLong("currentQuoteIndex", 0);
		dataHelperInstance.showFavoritesOnly(showOnlyFavorites);
		dataHelperInstance.setCurrentRowIndex(currentQuoteId);
	}
}
