/*
 * Stand-in for the Facebook SDK, whose sign-in service is not rebuilt here. It signs in at once,
 * and a "stream.publish" dialog logs the attachment it was given and answers with a new post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static int postCount = 0;
	private String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", appId + "|" + System.currentTimeMillis());
		listener.onComplete(values);
	}

	/**
	 * Does nothing here; the SDK finishes single sign-on from this result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!"stream.publish".equals(action)) {
			listener.onError(new DialogError("Unknown dialog: " + action));
			return;
		}
		Log.i("Facebook", "stream.publish " + parameters.getString("attachment"));
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + (++postCount));
		listener.onComplete(values);
	}
}
