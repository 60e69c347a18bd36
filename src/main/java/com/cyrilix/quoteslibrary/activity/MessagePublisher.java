package com.cyrilix.quoteslibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.ui.QuotesFacebookPublisher;

/**
 * Lets the user choose how to send the quote given in EXTRA_TEXT: by a message app or to
 * Facebook. It closes once the choice is made.
 */
public class MessagePublisher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dialog);
	}

	public void sendByMessage(View view) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Every extra of the starting intent is copied, so the quote in EXTRA_TEXT and its subject
		// reach the message app unchanged.
		sendIntent.putExtras(getIntent().getExtras());
		startActivity(Intent.createChooser(sendIntent, "Send the quote"));
		// Finishing right after starting means Back from the next screen skips this choice.
		finish();
	}

	public void sendToFacebook(View view) {
		Intent facebookIntent = new Intent(this, QuotesFacebookPublisher.class);
		facebookIntent.putExtras(getIntent().getExtras());
		startActivity(facebookIntent);
		finish();
	}
}
