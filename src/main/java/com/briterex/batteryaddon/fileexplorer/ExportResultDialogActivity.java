/*
 * Shows a dialog that cannot be cancelled, reporting how many packages were exported to or
 * imported from a file, using the intent extras "filename", "totalPackages" and
 * "exportimporttype". The OK button closes the dialog and the activity, and after an import it
 * also sends a local "refresh_database" broadcast. The email button shares the file as an
 * attachment through a FileProvider content URI. The activity calls finish on back, pause and
 * stop, so it ends as soon as it leaves the foreground.
 */
package com.briterex.batteryaddon.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briterex.batteryaddon.R;

import java.io.File;

/**
 * Launches Export complete message
 * and provide option to email the exported packages
 */
public class ExportResultDialogActivity extends Activity {

	Button okButton;
	Context context;
	/**
	 * Created in showResultDialog and dismissed both by the OK button and in onDestroy.
	 */
	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		showResultDialog();
	}

	void showResultDialog() {

		final String path;
		final String totalPackages;
		final String type;

		// These defaults apply only when the intent has no extras at all; when extras are present,
		// any missing key gives null instead.
		String path_value = "Export";
		String totalPackages_value = "Total package exported";
		String type_value = "export";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			path_value = bundle.getString("filename");
			totalPackages_value = bundle.getString("totalPackages");
			type_value = bundle.getString("exportimporttype");
		}
		// Final copies, so the anonymous click listeners below can capture them.
		path = path_value;
		totalPackages = totalPackages_value;
		type = type_value;
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.custom_dialog_export, null);

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		alert = dialog.create();

		alert.setView(view);
		alert.setCancelable(false);

		TextView textView_header = (TextView) view
				.findViewById(R.id.textView_header);

		TextView textView_errorMessage = (TextView) view
				.findViewById(R.id.TextView_error_msg);

		// Any type other than exactly "export" is shown as an import, e.g. type "import", count
		// "5" and path "/sdcard/a.xml" give "5 Packages imported from /sdcard/a.xml".
		if (type.contentEquals("export")) {
			textView_header.setText("Export packages");
			textView_errorMessage.setText(totalPackages + " Packages exported to " + path);
		} else {
			textView_header.setText("Import packages");
			textView_errorMessage.setText(totalPackages + " Packages imported from " + path);
		}

		Button emailButton = (Button) view.findViewById(R.id.button_email);
		okButton = (Button) view.findViewById(R.id.button_OK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				ExportResultDialogActivity.this.finish();
				// Exports send nothing; after an import the broadcast reaches receivers registered
				// with LocalBroadcastManager in this process.
				if (!type.contentEquals("export")) {
					Intent i = new Intent("refresh_database");
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							i);
				}
			}
		});

		// The email listener is attached only for a non-null, non-empty path, because the File
		// below is built from it.
		if (path != null && !path.isEmpty()){
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A file: URI may not leave the app; the provider hands out a readable one.
					Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", new File(path));

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Disabled Packages");
					emailIntent.putExtra(Intent.EXTRA_TEXT,
							"Attached my disabled list, get the app from play  \nhttps://play.google.com/store/apps/details?id=com.example.appmanager\n\nWill improve battery life and performance");
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// Lets the app picked in the chooser read the content URI placed in
					// EXTRA_STREAM.
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(emailIntent, "Email:"));
				}
			});

			alert.show();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		alert.dismiss();
		super.onDestroy();
	}

	/**
	 * Finishing on pause and on stop means that any screen coming to the front, such as the email
	 * chooser, ends this activity.
	 */
	@Override
	protected void onPause() {
		finish();
		super.onPause();
	}

	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}

}
