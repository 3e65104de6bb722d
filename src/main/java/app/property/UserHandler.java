package app.property;

import com.android.volley.toolbox.ClearCacheRequest;

import o.fi;

/**
 * The signed-in account. The API answers for an account (its purchases and unlocked sections)
 * are fetched with that account's header and kept in the API client's cache.
 */
public enum UserHandler {
    INSTANCE;

    /**
     * Forgets the account that was just replaced: drops the cached API answers fetched for it, so
     * the new account's are fetched afresh. The cache is cleared on the client's cache thread.
     */
    public void deleteAccount() {
        ApiClient client = fi.ˊ.ˎ();
        if (client != null) {
            client.add(new ClearCacheRequest(client.getCache(), null));
        }
    }
}
