/*
 * Lets the user choose a file path and then either export the disabled packages to an XML file or
 * import such a file and disable each listed package, as chosen by the "importexport" extra. The
 * path field is prefilled from the "path" default preference, or from external storage plus
 * "/disabledpackages.xml", and each run saves the chosen path back. Export runs in an AsyncTask
 * that asks KnoxManager about each installed app, writes the result through ImportExportSetting
 * with Simple XML and starts ExportResultDialogActivity. Import runs on the UI thread, calls
 * PolicyProvider for each entry and starts the same result activity one second later through the
 * handler. The export button listener and onClickExport run the same steps, and so do the
 * file-select listener and getfile.
 */
package com.briterex.batteryaddon.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.util.FileBrowser;
import com.briterex.batteryaddon.util.FileSelectListener;
import com.briterex.batteryaddon.startup.KnoxManager;
import com.briterex.batteryaddon.util.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FileexplorerActivity extends Activity {

	Context context;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed import result
	 * runs on the UI thread.
	 */
	final Handler handler = new Handler();
	Button exportImportButton;
	Button fileSelectButton;
	private String mode;
	/**
	 * Assigned in refreshButtons at the end of onCreate; the click handlers only read it later.
	 */
	private EditText pathField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fileexplorer);

		context = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mode = bundle.getString("importexport");
		}

		exportImportButton = (Button) findViewById(R.id.button_export_import);
		fileSelectButton = (Button) findViewById(R.id.buttonFileSelect);

		exportImportButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = pathField.getText().toString();
				// An empty path does nothing: nothing is saved and the activity stays open.
				if (path.isEmpty()){
					return;
				}
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("path", path);
				// commit writes synchronously, so the path is stored before the work starts.
				editor.commit();

				try {
					// Export is checked first, so a mode containing both words, e.g.
					// "importexport", exports.
					if (mode.contains("export")) {
						new ExportTask().execute(path);
					} else if (mode.contains("import")) {
						importPackages(path);
					}
					// Finishes right after starting the work; if the branch throws, the exception
					// is ignored and finish is skipped.
					FileexplorerActivity.this.finish();
				} catch (Exception e) {
				}
			}
		});

		fileSelectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				FileBrowser fileBrowser = FileBrowser
						.newInstance(context);

				fileBrowser.setListener(new FileSelectListener() {

					@Override
					public void onFileSelected(File file, String folder) {
						// Only the folder argument reaches the field.
						pathField.setText(folder);
					}
				});

				// The browser opens at the external storage root and lists every file type.
				fileBrowser.setStartPath(Environment
						.getExternalStorageDirectory().getPath());
				fileBrowser.setFileType(FileBrowser.FileType.ALL_FILES);
				fileBrowser.show();

			}
		});

		refreshButtons();
	}

	/**
	 * Binds pathField, so it must run before any click handler reads the field; the labels stay as
	 * in the layout when the mode has neither word.
	 */
	private void refreshButtons() {
		pathField = (EditText) findViewById(R.id.editText);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		pathField.setText(sharedPref.getString("path", Environment
				.getExternalStorageDirectory().getPath() + "/disabledpackages.xml"));

		Button button = (Button) findViewById(R.id.button_export_import);
		TextView textview_heading = (TextView) findViewById(R.id.textview_heading);
		if (mode.contains("import")) {
			button.setText(R.string.file_import);
			textview_heading.setText(R.string.file_import_from);
		} else if (mode.contains("export")) {
			button.setText(R.string.file_export);
			textview_heading.setText(R.string.file_export_to);
		}
	}

	private class ExportTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Runs on a worker thread and hands the varargs on to exportPackages.
		 */
		protected String doInBackground(String... path) {
			return exportPackages(path);
		}

		protected void onProgressUpdate(Void... progress) {
			onProgressStep(progress);
		}

		protected void onPostExecute(String result) {
			onExportFinished(result);
		}

		protected void onPreExecute() {

		}

		protected void onProgressStep(Void... progress) {
		}

		protected void onExportFinished(String result) {
		}

		protected String exportPackages(String... path0) {

			// Only the first argument is used; both callers pass one path.
			String path = path0[0];

			// Flag 0 asks for all installed applications without extra metadata.
			List<ApplicationInfo> packages = getPackageManager()
					.getInstalledApplications(0);
			List<String> disabledPackages = new ArrayList<String>();

			for (ApplicationInfo appInfo : packages) {
				String package_name = appInfo.packageName;
				if (package_name == null) continue;

				// Collects packages that KnoxManager reports as not enabled.
				if (!KnoxManager.getInstance(context).isApplicationEnabled(package_name)) {
					disabledPackages.add(package_name);
				}
			}
			// Wrapping the list in the model lets Persister write it as an element list under the
			// root.
			ImportExportSetting app = new ImportExportSetting();
			app.setDisabledPackages(disabledPackages);

			File XMLfile = new File(path);
			Serializer serializer = new Persister();
			try {
				// With three disabled packages, the result activity receives totalPackages "3".
				serializer.write(app, XMLfile);
				Intent dialogIntent = new Intent(
						context.getApplicationContext(),
						ExportResultDialogActivity.class);
				dialogIntent.putExtra("filename", path);
				dialogIntent.putExtra("totalPackages",
						disabledPackages.size() + "");
				dialogIntent.putExtra("exportimporttype", "export");
				// Launched from the background thread through the activity context. On success the
				// result dialog shows the count; a failure is logged and toasted.
				startActivity(dialogIntent);

			} catch (Exception e) {
				Log.d("PD", "error");
				Logger.showToast(context, "Export failed: " + e.getMessage());
			}
			// The same result is returned whether the write succeeded or failed.
			return "Executed";
		}
	}

	/**
	 * For request code 1 with RESULT_OK, the path is built as GetPath + "/" + GetFileName, e.g.
	 * "/sdcard" and "list.xml" give "/sdcard/list.xml".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				final String filenameText = data.getStringExtra("GetFileName");
				final String path = data.getStringExtra("GetPath") + "/"
						+ filenameText;
				pathField.setText(path);
			}
		}
	}

	/**
	 * Public with a View parameter, the signature a layout onClick attribute needs.
	 */
	public void getfile(View view) {
		FileBrowser fileBrowser = FileBrowser.newInstance(context);
		fileBrowser.setListener(new FileSelectListener() {

			@Override
			public void onFileSelected(File file, String folder) {
				pathField.setText(folder);
			}
		});
		fileBrowser.setStartPath(Environment.getExternalStorageDirectory()
				.getPath());
		fileBrowser.setFileType(FileBrowser.FileType.ALL_FILES);
		fileBrowser.show();
	}

	/**
	 * Public with a View parameter, the signature a layout onClick attribute needs.
	 */
	public void onClickExport(View v) {
		String path = pathField.getText().toString();
		if (path.isEmpty()){
			return;
		}
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("path", path);
		editor.commit();

		try {
			if (mode.contains("export")) {
				new ExportTask()
						.execute(path);
			} else if (mode.contains("import")) {
				importPackages(path);
			}
			FileexplorerActivity.this.finish();
		} catch (Exception e) {
		}

	}

	private void importPackages(final String path) {

		File XMLfile = new File(path);
		// A missing file gives no message and no result dialog.
		if (XMLfile.exists()) {
			Serializer serializer = new Persister();

			// Set before any package is disabled.
			AppController.putBooleanPref(context,
					"disable_tost", true);

			try {
				// A read or disable failure ends in the toast below, no dialog is shown, and
				// packages already disabled in the loop stay disabled.
				ImportExportSetting app = serializer.read(
						ImportExportSetting.class, XMLfile);
				List<String> disabledPackages = app.getDisabledPackages();
				int applied = 0;
				// Null and empty entries are skipped and not counted.
				for (int i = 0; i < disabledPackages.size(); i++) {
					String packageName = disabledPackages.get(i);
					if (packageName == null || packageName.isEmpty()) continue;
					PolicyProvider.getInstance().disablePackage(packageName, FileexplorerActivity.this);
					applied++;
				}
				// Copied into a final for the Runnable, e.g. entries ["a", "", null, "b"] give 2.
				final int count = applied;
				// Posted with a delay of 1000 ms on the handler's UI thread.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent dialogIntent = new Intent(
								FileexplorerActivity.this
										.context
										.getApplicationContext(),
								ExportResultDialogActivity.class);
						dialogIntent.putExtra("filename", path);
						dialogIntent.putExtra("totalPackages", count + "");
						dialogIntent.putExtra("exportimporttype", "import");
						FileexplorerActivity.this
								.startActivity(dialogIntent);
					}
				}, 1000);
			} catch (Exception e) {
				Logger.showToast(context, "Import failed: " + e.getMessage());
			}

		}
	}
}
