/*
 * Binds each cursor row to row_layout, showing the quote text in a font loaded from the app's
 * assets. The row's favorite checkbox is ticked when the favorite column is nonzero.
 */
package com.cyrilix.quoteslibrary.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.cyrilix.quoteslibrary.R;

public class QuotesListAdapter extends ResourceCursorAdapter {

	private Context context;

	public QuotesListAdapter(Context context, Cursor c) {
		super(context, R.layout.row_layout, c );
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView txtQuote = (TextView) view.findViewById(R.id.ListText);
		CheckBox chkFavorite = (CheckBox) view.findViewById(R.id.ListCheckBox);
		// The typeface is loaded from assets again on every bind, once per row shown.
		Typeface tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/segoepr.ttf");

		txtQuote.setTypeface(tf);
		
		txtQuote.setText(cursor.getString( cursor.getColumnIndex( "quote" ) ));
		// Any nonzero favorite value counts as favorite; 0 leaves the box unchecked.
		chkFavorite.setChecked( cursor.getInt( cursor.getColumnIndex( "favorite" ) ) != 0 );
	}
}
