/*
 * Hosts the settings screen, where the contact preference starts an email and the account
 * preference starts an account picker. The picker's result comes back to
 * SettingsFragment.onActivityResult. A newly chosen account is saved, the stored user account is
 * deleted, purchases are uploaded through a service, and the preference summary shows the new
 * name.
 */
package app.property;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingsActivity extends BaseActivity {

  public static class SettingsFragment extends PreferenceFragment {
    private Preference accountPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addPreferencesFromResource(R.xml.settings);

      Preference contactPreference = findPreference(getString(R.string.contact_email_key));
      contactPreference.setOnPreferenceClickListener(new SendEmailClickListener(this));

      accountPreference = findPreference(getString(R.string.account_email_key));
      accountPreference.setSummary(PrefUtils.getEmail(getActivity()));
      accountPreference.setOnPreferenceClickListener(new PickAccountClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 2010 is the request code used when launching the account picker
      if (requestCode != 2010
          || resultCode != Activity.RESULT_OK) {
        super.onActivityResult(requestCode, resultCode, data);
        return;
      }
      // The fragment may be detached by the time the result arrives, and with no activity there is
      // nothing to update.
      Activity activity = getActivity();
      if (activity == null) {
        return;
      }
      String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
      // Choosing the account already stored changes nothing.
      if (!PrefUtils.getEmail(activity).equals(account)) {
        PrefUtils.setEmail(activity, account);
        UserHandler.INSTANCE.deleteAccount();
        activity.startService(PurchaseUploadService.createIntent(activity));
        accountPreference.setSummary(account);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager restores the existing fragment, so adding it only on a
    // fresh start avoids a second copy.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .replace(android.R.id.content, new SettingsFragment()).commit();
    }
    if (savedInstanceState == null) {
      Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.OPTIONS);
    }
  }
}
