/*
 * Publishes quote text, taken from the EXTRA_TEXT of the launching intent, to the Facebook stream.
 * onCreate flattens the text to one line. The publish button handler creates the Facebook client
 * and starts authorization, and the result of that arrives in onActivityResult and is forwarded
 * through authorizeCallback. This activity is the listener both for authorization and for the
 * stream.publish dialog. onComplete tells the two apart by the post_id key: a bundle without it
 * opens the publish dialog, and one with it shows a toast and finishes.
 */
package com.cyrilix.quoteslibrary.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.cyrilix.quoteslibrary.R;

public class QuotesFacebookPublisher extends Activity implements
		Facebook.DialogListener {

	private String body = "";
	private Facebook facebookClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.fb_launcher);
		body = this.getIntent().getExtras()
				.getString(Intent.EXTRA_TEXT);
		String newline = System.getProperty("line.separator");
		// Bare "\n" becomes two spaces first, and then the platform separator becomes one space.
		// Where the separator is "\n", the second pass finds nothing left to replace.
		body = body.replaceAll("\n", "  ");
		body = body.replaceAll(newline, " ");
	}

	public void onError(DialogError e) {
		showErrorDialog(e.getMessage());
		System.out.println("Error: " + e.getMessage());
	}

	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String newline = System.getProperty("line.separator");
		builder.setMessage("An error occured:" + newline 
				+ newline + message).setTitle("Error")
				.setCancelable(false).setNegativeButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
									dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onFacebookError(FacebookError e) {
		showErrorDialog(e.getMessage());
		System.out.println("Error: " + e.getMessage());
	}

	public void onCancel() {
	}

	/**
	 * Button handler that leaves the screen without publishing.
	 */
	public void close(View v) {
			this.finish();
	}

	public void publish(View v) {
		System.out.println("******QFP - publish method********");
		// A fresh client is built on every publish, and onActivityResult uses this same instance
		// to finish authorization.
		facebookClient = new Facebook(getString(R.string.fb_app_id));
		System.out.println("******QFP - authorize code executing********");
		facebookClient.authorize(this, new String[] {}, this);
	}

	public void onComplete(Bundle values) {
		System.out.println("******QFP - complete called********");
		// An empty bundle, or one that carries post_id, ends the flow, with the toast shown only
		// when post_id is present. Any other bundle, such as the one that follows login, leads on
		// to the publish dialog.
		if (values.isEmpty() || values.containsKey("post_id")) {
			if (values.containsKey("post_id")) {
				Toast.makeText(this, "Your Quote has been Published",
						Toast.LENGTH_SHORT).show();
			}
			System.out.println("******QFP - going out********");
		this.finish();
		} else if (!values.containsKey("post_id")) {
			try {
				System.out.println("******QFP - trying to publish quote********");
				Bundle parameters = new Bundle();
				// The attachment JSON is built by concatenation, so the body is escaped here.
				// Backslashes are doubled before quotes are escaped, so a"b\ becomes a\"b\\. The
				// reverse order would turn the added \" into \\".
				parameters
						.putString(
								"attachment",
								"{\"href\":\"http://www.facebook.com/apps/application.php?id="
										+ getString(R.string.fb_app_id)
										+ "\""
										+ ",\"description\":\""
										+ body.replace("\\", "\\\\").replace("\"", "\\\"")
										+ "\",\"media\":[{\"type\":\"image\",\"src\":\""
										+ getString(R.string.fb_publish_image_url)
										+ "\""
										+ ",\"href\":\"http://www.facebook.com/apps/application.php?id="
										+ getString(R.string.fb_app_id)
										+ "\"}]" + "}");
				facebookClient.dialog(this, "stream.publish", parameters, this);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			System.out.println("******QFP - on activity result********");
			super.onActivityResult(requestCode, resultCode, data);
			// Completing authorization here is what leads to onComplete. If it throws, the user is
			// offered a retry that calls publish again.
			facebookClient.authorizeCallback(requestCode, resultCode, data);
		}
		catch (Exception e) {
			System.out.println("******QFP - error caught********");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("An error occurred. Do you want to try again?")
					.setTitle("Error").setCancelable(false).setPositiveButton(
							"Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
			publish(null);
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			}
	}

}
