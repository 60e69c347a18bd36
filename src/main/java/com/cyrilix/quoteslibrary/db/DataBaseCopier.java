package com.cyrilix.quoteslibrary.db;

import android.content.Context;

import com.cyrilix.quoteslibrary.QuotesConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled quotes database from the assets to the app's database path on first start.
 */
public class DataBaseCopier {

	private Context context;

	public DataBaseCopier(Context context) {
		this.context = context;
	}

	/**
	 * A database already there keeps the user's favorites, so it is never overwritten.
	 */
	public void createDataBase() {
		File database = context.getDatabasePath(QuotesConstants.DB_NAME);
		if (database.exists()) {
			return;
		}
		// The databases folder may not exist on a fresh install, and FileOutputStream cannot
		// create missing parent folders.
		database.getParentFile().mkdirs();
		try {
			InputStream input = context.getAssets().open(QuotesConstants.DB_NAME);
			OutputStream output = new FileOutputStream(database);
			byte[] buffer = new byte[8192];
			int length;
			// read gives -1 at the end of the asset and never 0 for a non-empty buffer, so the
			// loop stops only at the end.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			// A partial copy is deleted so the next start copies again instead of keeping a
			// truncated file that exists.
			database.delete();
			throw new RuntimeException("Error copying the quotes database", e);
		}
	}
}
