/*
 * Help screen that builds an HTML list of the gestures and buttons, renders it with Html.fromHtml
 * into HelpTextView, and closes through closeButton.
 */
package com.cyrilix.quoteslibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cyrilix.quoteslibrary.R;

public class QuotesHelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.help_layout);
    	TextView helpContent = (TextView) findViewById(R.id.HelpTextView);
    	String text = "<b>NEXT</b> - Right Swipe or Next Button" + "<BR/>"
				+ "<BR/><b>PREVIOUS</b> - Left Swipe or Previous Button" + "<BR/>"
				+ "<BR/><b>SEND</b> - Double Tap or Send Button" + "<BR/>"
				+ "<BR/><b>RANDOM</b> - Shake or Shuffle Button on the upper left corner" + "<BR/>"
				+ "<BR/><b>FAVORITE</b> - Star on the upper right corner" + "<BR/>"
				+ "<BR/><b>Additional Options</b>" + "<BR/>"
				+ "<BR/>You can choose to view only favorites by choosing the favorites menu option." + "<BR/>"
				+ "<BR/>You can view a list of all quotes by selecting the List View menu option." + "<BR/>"
				+ "<BR/>";
    	// LinkMovementMethod lets links in the rendered HTML respond to taps.
    	helpContent.setMovementMethod(LinkMovementMethod.getInstance());
    	helpContent.setText(Html.fromHtml(text));
	}

	public void closeButton(View view) {
    	// Finishing returns the user to whichever screen started the help.
    	finish();
    }
}
