/*
 * Stand-in for the Facebook SDK: an error shown by a dialog.
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
