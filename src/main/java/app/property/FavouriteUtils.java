/*
 * A property counts as a favourite when a row exists at its favourite content URI. The check
 * queries for that row, and the toggle reads the current state and then inserts or deletes the
 * row. isBookmarked makes the same row check against a purchase URI for the given id. The JSON
 * helpers treat empty values, and values containing "**", as absent.
 */
package app.property;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteUtils {
	public static boolean isFavourite(Context context, long propertyId) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = PropertyContracts.PropertyHolderContract.favouriteUri(propertyId);

		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			// True when the query returned at least one row; the finally block closes the cursor
			// whatever the outcome.
			return cursor.moveToFirst();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public static boolean isBookmarked(Context context, long recoId) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = PropertyContracts.PurchaseContract.purchaseUri(recoId);

		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			return cursor.moveToFirst();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public static void toggleFavourite(Context context, long propertyId) {
		// Makes two provider calls: a query for the current state, then either an insert with no
		// values when the row is absent or a delete when it is present.
		setFavourite(context, propertyId, !isFavourite(context, propertyId));
	}

	private static void setFavourite(Context context, long propertyId, boolean favourite) {
		ContentResolver resolver = context.getContentResolver();
		if (favourite) {
			Uri uri = PropertyContracts.PropertyHolderContract.favouriteUri(propertyId);
			resolver.insert(uri, null);
		} else {
			Uri uri = PropertyContracts.PropertyHolderContract.favouriteUri(propertyId);
			resolver.delete(uri, null, null);
		}
	}

	/**
	 * A missing key gives "" from optString, so it returns null, as does any value containing
	 * "**"; otherwise the string is parsed, and malformed JSON throws JSONException.
	 */
	public static JSONObject optJsonObject(JSONObject json, String key) throws JSONException {
		String parsed = optValidString(json, key);
		return parsed != null ? new JSONObject(parsed) : null;
	}

	private static String optValidString(JSONObject json, String key) {
		String parsed = json.optString(key);
		return isValidString(parsed) ? parsed : null;
	}

	public static boolean isValidString(String parsed) {
		// For example, "" and "a**b" are both invalid, while "ab" is valid.
		return !TextUtils.isEmpty(parsed) && !parsed.contains("**");
	}
}
