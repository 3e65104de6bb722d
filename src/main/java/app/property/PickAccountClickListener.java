/*
 * When the account preference is tapped, opens the system picker for Google accounts and always
 * prompts.
 */
package app.property;

import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.Preference;

class PickAccountClickListener implements Preference.OnPreferenceClickListener {

  final SettingsActivity.SettingsFragment fragment;

  PickAccountClickListener(SettingsActivity.SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Intent intent = AccountManager.newChooseAccountIntent(
        null, null, new String[] {"com.google"}, true, null, null, null, null);
    // Launched through the fragment so its onActivityResult gets the result; 2010 must match the
    // code it checks.
    fragment.startActivityForResult(intent, 2010);
    return true;
  }
}
