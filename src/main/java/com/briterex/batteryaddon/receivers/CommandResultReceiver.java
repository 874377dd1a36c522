/*
 * Records the outcome of commands reported by broadcast into app preferences. Each intent carries
 * a command name and a result string, and the switch maps each command to a preference key. Most
 * cases write the new state only when the result is exactly "OK" and otherwise leave the old value
 * in place. The package enable and disable cases instead set the license-activated flag in both
 * directions.
 */
package com.briterex.batteryaddon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.briterex.batteryaddon.app.AppController;

public class CommandResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String cmdType = intent.getStringExtra("Command");
		String response = intent.getStringExtra("Result");

		switch (cmdType) {
		case "PACKAGE_ENABLE":

			// Any result other than "OK" marks the license as not activated.
			if (!response.contentEquals("OK")) {
				AppController.putBooleanPref(context, "License_activated", false);
			} else {
				AppController.getBooleanPref(context, "disable_tost");
				AppController.putBooleanPref(context, "License_activated", true);
			}

			break;

		case "PACKAGE_DISABLE":

			// The failure is recorded and a toast shown only while "disable_tost" is false. When
			// that flag is set, a failed disable falls through to the else branch and sets the
			// license flag to true.
			if (!response.contentEquals("OK") && !(AppController.getBooleanPref(
					context, "disable_tost"))) {
				AppController.putBooleanPref(
						context, "License_activated",
						false);
				Toast.makeText(context, "Package not disabled restart PDP Engine", Toast.LENGTH_SHORT).show();
			} else {
				AppController.getBooleanPref(context, "disable_tost");
				AppController.putBooleanPref(context, "License_activated", true);
			}

			break;

		case "FACTORY_RESET_ENABLE":

			// A result other than "OK" leaves FACTORY_RESET_STATUS unchanged.
			if (response.contentEquals("OK")){
				AppController.putStringPref(context,
						"FACTORY_RESET_STATUS", "TRUE");
			}
			
			break;

		case "FACTORY_RESET_DISABLE":

			if (response.contentEquals("OK")){
				
				AppController.putStringPref(context,
						"FACTORY_RESET_STATUS", "FALSE");
			}

			break;

		case "STATUS_BAR_HIDE":

			if (response.contentEquals("OK")) {

				// One key holds both the hide and the show outcome, as "TRUE" or "FALSE".
				AppController.putStringPref(context, "STATUS_BAR_HIDE", "TRUE");
			}

			break;

		case "STATUS_BAR_SHOW":

			if (response.contentEquals("OK")) {

				AppController.putStringPref(context, "STATUS_BAR_HIDE", "FALSE");
			}

			break;

		case "SVOICE_ENABLE":

			if (response.contentEquals("OK")){
				AppController.putStringPref(context,
						"SVOICE_STATUS", "TRUE");
			}
			
			break;

		case "SVOICE_DISABLE":

			if (response.contentEquals("OK")){
				
				AppController.putStringPref(context,
						"SVOICE_STATUS", "FALSE");
			}

			break;

		// Commands not listed above are ignored.
		default:
			break;
		}

	}

}
