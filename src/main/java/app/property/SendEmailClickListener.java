/*
 * When the contact preference is tapped, opens a mail app addressed to the feedback address, or
 * shows an alert when no app can handle it.
 */
package app.property;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class SendEmailClickListener implements Preference.OnPreferenceClickListener {

  final SettingsActivity.SettingsFragment fragment;

  SendEmailClickListener(SettingsActivity.SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setType("text/plain");
    intent.setData(Uri.parse("mailto:" + fragment.getString(R.string.feedback_email)));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    // Checking for a handler first avoids ActivityNotFoundException, and the event is tracked only
    // when a mail app will open.
    if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
      Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.EMAIL);
      fragment.startActivity(intent);
    } else {
      UiUtils.showAlert(fragment.getActivity(), R.string.no_mail_apps);
    }
    return true;
  }
}
