package app.property;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * These Uris must line up with the patterns registered in PropertyContentProvider's matcher.
 */
public class PropertyContracts {

	private static final Uri AUTHORITY_URI = Uri.parse("content://nz.co.qv.app.AUTHORITY");

	/**
	 * Contract for search history entries
	 */
	public static class SearchHistoricContract implements BaseColumns {

		/**
		 * Content Uri for search history entries
		 */
		public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
				.appendPath("search_historic").build();
	}

	/**
	 * Contract for property types
	 */
	public static final class PropertyTypeContract implements BaseColumns {

		/**
		 * Content Uri for property types
		 */
		public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
				.appendPath("property_type").build();
	}

	/**
	 * Contract for schools
	 */
	public static final class SchoolContract implements BaseColumns {

		/**
		 * Content Uri for schools
		 */
		public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
				.appendPath("school").build();

		/**
		 * Builds the School CONTENT_URI with one query parameter per ID
		 * (param0, param1, ...).
		 *
		 * @param schoolIds IDs of schools.
		 * @return School CONTENT_URI with query string.
		 */
		public static Uri uriForIds(long... schoolIds) {
			// With no ids the bare CONTENT_URI comes back, and the provider then uses the caller's
			// selection. For example, uriForIds(4, 9) gives school?param0=4&param1=9.
			Uri.Builder schoolUriBuilder = CONTENT_URI.buildUpon();
			for (int i = 0; i < schoolIds.length; ++i) {
				schoolUriBuilder.appendQueryParameter("param" + i, String.valueOf(schoolIds[i]));
			}
			return schoolUriBuilder.build();
		}
	}

	/**
	 * Contract for purchases
	 */
	public static final class PurchaseContract implements BaseColumns {

		/**
		 * Content Uri for purchases
		 */
		public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
				.appendPath("purchase").build();

		/**
		 * The appended id is a property id, which the provider matches against property_id.
		 */
		public static Uri purchaseUri(long propertyId) {
			return ContentUris.appendId(CONTENT_URI.buildUpon(), propertyId).build();
		}

		public static long propertyIdFromUri(Uri uri) {
			// Segment 0 is "purchase". A non-numeric segment 1 makes parseLong throw
			// NumberFormatException.
			return Long.parseLong(uri.getPathSegments().get(1));
		}

		public static String productSkuFromUri(Uri uri) {
			return uri.getPathSegments().get(2);
		}

		public static String lastUpdateFromUri(Uri uri) {
			// Returns null when the parameter is absent.
			return uri.getQueryParameter("last_update");
		}

		public static Uri groupedByPropertyUri() {
			return CONTENT_URI.buildUpon().appendQueryParameter("groupBy", "property_id").build();
		}
	}

	/**
	 * Contract for property holders
	 */
	public static final class PropertyHolderContract implements BaseColumns {

		/**
		 * Content Uri for property holders
		 */
		public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
				.appendPath("property_holder").build();

		/**
		 * For example, favouriteUri(42) gives property_holder/42/F.
		 */
		public static Uri favouriteUri(long holderId) {
			return ContentUris.appendId(CONTENT_URI.buildUpon(), holderId)
					.appendPath(String.valueOf('F')).build();
		}

		public static Uri recentViewUri(long holderId) {
			return ContentUris.appendId(CONTENT_URI.buildUpon(), holderId)
					.appendPath(String.valueOf('V')).build();
		}

		public static Uri favouritesUri() {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf('F')).build();
		}

		public static Uri recentViewsUri() {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf('V')).build();
		}

		/**
		 * Meant for three-segment holder Uris. On property_holder/F, segment 1 is "F" and
		 * parseLong throws.
		 */
		static long holderIdFromUri(Uri uri) {
			if (uri.getPathSegments().size() < 2) {
				return -1;
			}
			return Long.parseLong(uri.getPathSegments().get(1));
		}

		/**
		 * Three segments read segment 2, and two segments read segment 1. Any other count gives
		 * null.
		 */
		static String holderTypeFromUri(Uri uri) {
			String type = null;
			if (uri.getPathSegments().size() == 3) {
				type = uri.getPathSegments().get(2);
			} else if (uri.getPathSegments().size() == 2) {
				type = uri.getPathSegments().get(1);
			}
			return type;
		}
	}

	public static Date parseDate(String dateRaw) {
		return DateFormats.DATE_ISO_8601.parseDate(dateRaw);
	}

	public static String formatDate(Date date) {
		return DateFormats.DATE_ISO_8601.formatDate(date);
	}
}
