/*
 * Finishes the held SplashActivity when any button of the dialog is clicked, ignoring which button
 * it was.
 */
package app.property;

import android.content.DialogInterface;

import nz.co.qv.app.ui.SplashActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity activity;

	public ExitDialogListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which) { activity.finish(); }
}
