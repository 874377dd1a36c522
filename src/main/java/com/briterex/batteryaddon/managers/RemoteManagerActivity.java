/*
 * Checks on each resume whether one of the engine packages listed in preferences is installed, and
 * either launches it or asks the user to fetch it. checkPdpEngine walks the comma-separated
 * package list. For the first installed package it raises a retry count kept in default shared
 * preferences and launches that package; once three launches have been made it shows an error
 * instead and resets the count. If no listed package is installed, showPdpPrompt builds a dialog
 * whose OK opens the stored service path and whose Cancel returns to BeginActivity. A skip
 * checkbox in that dialog stores a flag that hides the dialog from then on.
 */
package com.briterex.batteryaddon.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.startup.BeginActivity;
import com.briterex.batteryaddon.utils.ErrorDialog;

public class RemoteManagerActivity extends Activity {

	private Context context;
	private CheckBox skipCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_manager);


		context = this;
			
	}

	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// This runs on every resume, not only on create, so returning from the launched engine
		// checks it again and advances the retry count.
		checkPdpEngine();
	}
	

	private void checkPdpEngine() {

		String pdpEnginePackageList = AppController.getStringPref(this, "PDP_ENGINE_PACKAGES");
		// Example: the list "a,b" gives two candidates checked in order, and only the first
		// installed one is acted on because both branches return.
		String[] pdpEnginePackages = pdpEnginePackageList.split(",");

		for (int i = 0; i < pdpEnginePackages.length; i++) {

			if (ErrorDialog.isPackageInstalled(pdpEnginePackages[i], this)) {

				// The count outlives this activity instance because it is stored in shared
				// preferences.
				int retryCount = getRetryCount();
				
				// the installed engine is started up to three times before it is reported as not activated
				if (retryCount < 3) {


					retryCount++;
					saveRetryCount(retryCount);
					ErrorDialog.launchPackage(pdpEnginePackages[i], this);
					return;

				} else {
					

					ErrorDialog.show(context, "Engine not activated",
							"Please start PDP Engine first\n"
									+ "If problem persist please uninstall and re install the app");

					// Setting the count back to zero lets the next resume start a fresh round of
					// three launches.
					saveRetryCount(0);

					return;
				}

			}

		}
		
		// Both values come from preferences, and the path becomes the view URI behind the OK
		// button.
		String path = AppController.getStringPref(this, "PDP_SERVICE_PATH");
		String preferredPackage = AppController.getStringPref(this, "PDP_PREFERRED_PACKAGE");
		
		showPdpPrompt("PDP Engine not installed",
				"To support package disabling you must to install PDP Engine "
						+ "(PDP Engine needs Device Administrator permission.\n"
						+ "(android.permission.BIND_DEVICE_ADMIN)\n",
						path,preferredPackage);

		return;

	}

	

	private void showPdpPrompt(String title, String message,final String url,String preferredPackage) {
		AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_playstore_prompt, null);

		// The checkbox is kept in a field so that both button listeners can read its state at
		// click time.
		skipCheckBox = (CheckBox)promptsView.findViewById(R.id.skip_pdp_engine);
				alertDialogBuilder.setView(promptsView);

				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(message);

				alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// A checked box sets the skip flag permanently, and nothing in this class
						// clears it.
						if(skipCheckBox.isChecked()){
							AppController.putBooleanPref(context, "dont_check_pdp_engine",true);
						}
						
						Intent intent = new Intent(Intent.ACTION_VIEW)

		                .setData(Uri.parse(url));

						// NEW_TASK together with CLEAR_TASK opens the URI in a fresh task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
				
				
				alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if(skipCheckBox.isChecked()){
							AppController.putBooleanPref(context, "dont_check_pdp_engine",true);
						}
						Intent intent = new Intent(context,BeginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// CLEAR_TOP brings an existing BeginActivity forward with this extra
						// attached; how the extra is handled is decided in that activity.
						intent.putExtra("Exit me", true);
						startActivity(intent);
						finish();
						
					}
				});

				// create alert dialog
				final AlertDialog alertDialog = alertDialogBuilder.create();

				// The dialog is built in every case but shown only while the skip flag is unset,
				// so once the flag is set a missing engine produces no prompt at all.
				if(!AppController.getBooleanPref(context, "dont_check_pdp_engine"))
				{
					alertDialog.show();
				}
	}

	/**
	 * commit writes synchronously, so getRetryCount on the next resume already sees the new value.
	 */
	private void saveRetryCount(int retryCount) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("retry_count", retryCount);
		editor.commit();

	}

	private int getRetryCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int retryCount = prefs.getInt("retry_count", 0);
		return retryCount;
	}

}
