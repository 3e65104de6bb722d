/*
 * IntentService that handles only the action set by createIntent. It downloads a JSON array and
 * rewrites the purchase table behind PropertyContracts.PurchaseContract through the content
 * resolver. Each element contributes only its QPID, plus the current date, consumed=true and fixed
 * strings. The outcome is recorded in PrefUtils.setMyPurchasesError.
 */
package app.property;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's purchases and replaces the locally stored purchases with them
 */
public class PurchaseUploadService extends IntentService {

  private static final String TAG = PurchaseUploadService.class.getName();

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, PurchaseUploadService.class);
    intent.setAction("action-upload-purchases");
    return intent;
  }

  public PurchaseUploadService() {
    super(PurchaseUploadService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    // Intents with any other action, or with none, are ignored.
    if ("action-upload-purchases".equals(intent.getAction())) {

      Log.d(TAG, "starting download");

      try {

        String json = NetUtils.fetchUrl(ApiUrls.myPurchasesUrl());

        // Stays null when the fetch returns null, so the delete below still runs and leaves the
        // table empty.
        ContentValues[] values = null;

        // update the content provider
        if (json != null) {
          JSONArray purchases = new JSONArray(json);
          values = new ContentValues[purchases.length()];

          for (int index = 0; index < purchases.length(); ++index) {
            JSONObject purchase = purchases.getJSONObject(index);
            // getLong throws when QPID is missing or not numeric, which jumps to the catch before
            // anything has been deleted.
            long qpid = purchase.getLong("QPID");

            ContentValues details = new ContentValues();
            details.put("date", PropertyContracts.formatDate(new Date()));
            details.put("property_id", qpid);
            details.put("consumed", true);
            details.put("product_sku", "not-defined");
            details.put("payload", "not-defined");
            details.put("checksum", "not-defined");
            values[index] = details;
          }
        }

        ContentResolver resolver = getContentResolver();
        // Deleting every row first makes this a replacement rather than a merge; an empty array
        // such as [] therefore just clears the table.
        resolver.delete(PropertyContracts.PurchaseContract.CONTENT_URI, null, null);

        if (values != null && values.length > 0) {
          resolver.bulkInsert(PropertyContracts.PurchaseContract.CONTENT_URI, values);
        }

        Log.d(TAG, "finishing service");
        // The error flag is cleared only after both the delete and the insert have returned.
        PrefUtils.setMyPurchasesError(this, false);

      } catch (Exception e) {

        Log.e(TAG, "error-getting-my-purchases", e);
        PrefUtils.setMyPurchasesError(this, true);
      }
    }
  }
}
