/*
 * Reads and writes a few app flags and values in the default SharedPreferences. The school,
 * property-type and walk-through flags default to false, and their setters only ever write true,
 * so no method here clears them. The email defaults to null, and the purchases-error flag can be
 * set either way. Every write uses apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package app.property;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {
    private static final String LOG_TAG = AppLog.prefixTag("PrefUtils");

    /**
     * These are keys in the default preferences file; renaming one leaves values stored under the
     * old key unreachable through these methods.
     */
    private static final String PREF_SCHOOL_IMPORTED = "pref_school_imported";
    private static final String PREF_PROPERTY_TYPES_IMPORTED = "pref_property_types_imported";
    private static final String PREF_WALK_THROUGH_COMPLETED = "pref_walk_through_completed";
    private static final String PREF_EMAIL = "pref_email";
    private static final String PREF_MY_PURCHASES_ERROR = "pref_error_my_purchases";

    public static void ensureDefaults(Context context) {
    }

    public static boolean isSchoolImported(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SCHOOL_IMPORTED, false);
    }

    /**
     * Call this once the school data has been imported; there is no matching method to reset the
     * flag.
     */
    public static void setSchoolImported(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_SCHOOL_IMPORTED, true)
                .apply();
    }

    public static boolean isPropertyTypesImported(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PROPERTY_TYPES_IMPORTED, false);
    }

    public static void setPropertyTypesImported(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_PROPERTY_TYPES_IMPORTED, true)
                .apply();
    }

    public static boolean isWalkThroughCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_WALK_THROUGH_COMPLETED, false);
    }

    public static void setWalkThroughCompleted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_WALK_THROUGH_COMPLETED, true)
                .apply();
    }

    /**
     * Passing null has the same effect as removing the key, so getEmail then returns null again.
     */
    public static void setEmail(Context context, String emailAddress) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_EMAIL, emailAddress)
                .apply();
    }

    public static String getEmail(Context context) {
        // Returns null until setEmail has stored an address.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_EMAIL, null);
    }

    /**
     * Unlike the other flags, this one can be cleared by passing false.
     */
    public static void setMyPurchasesError(Context context, boolean hasError) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_MY_PURCHASES_ERROR, hasError)
                .apply();
    }

    public static boolean hasMyPurchasesError(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_MY_PURCHASES_ERROR, false);
    }
}
