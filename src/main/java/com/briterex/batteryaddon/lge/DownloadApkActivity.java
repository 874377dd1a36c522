/*
 * Downloads an APK from a fixed URL as soon as the activity is created and hands it to the system
 * package installer. An AsyncTask copies the bytes on a background thread into the app's private
 * files directory and publishes a percentage after each chunk. The main thread applies those
 * values to a progress dialog that is shown in onPreExecute and dismissed in onPostExecute. On
 * success, an ACTION_VIEW intent carrying a FileProvider content URI and a read grant opens the
 * installer; any failure is reported as a toast.
 */
package com.briterex.batteryaddon.lge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.briterex.batteryaddon.util.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApkActivity extends Activity {
    /**
     * Passed as the single execute() argument; doInBackground reads only sUrl[0].
     */
    private static String apkUrl= "https://docs.google.com/uc?id=YOUR_FILE_ID&export=download";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        new DownloadTask().execute(apkUrl);
    }

    class DownloadTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... sUrl) {
            int count;
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                // This connection is used only for the content length; the bytes come from a
                // second stream opened by url.openStream().
                connection.connect();

                // Example: for a 2048-byte file, the first 1024-byte read gives total 1024 and
                // publishes 1024*100/2048 = 50. total is a long, so total*100 does not overflow on
                // large files.
                int lengthOfFile = connection.getContentLength();
                // Kept in the app's own storage, where no other app can replace it before it is
                // installed; the installer reads it through the file provider.
                File apk = new File(getFilesDir(), "lgservice.apk");
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(apk)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    // read fills up to 1024 bytes per call, and only count bytes are written
                    // because the last read is usually partial.
                    while ((count =input.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile throws unless a FileProvider is configured for this authority;
                // that exception lands in the catch and shows the failure toast.
                intent.setDataAndType(FileProvider.getUriForFile(DownloadApkActivity.this, getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
                // The file is in private storage, so the installer needs this read grant to open
                // the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                // Any exception, from a bad URL to a write or provider error, ends in this toast.
                // doInBackground still returns null, so onPostExecute runs and the dialog is
                // dismissed.
                Logger.showToast(DownloadApkActivity.this, "Download failed: " + e.getMessage());
            }
            return null;
        }
        protected void dismissDialog(String unused) {
            progressDialog.dismiss();
        }
        /**
         * Progress values arrive as decimal strings and are parsed back to int for the dialog.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so progressDialog is set
            // before any progress or completion callback uses it.
            progressDialog = ProgressDialog.show(DownloadApkActivity.this,"Downloading LG service plugin", "Please wait ...", true);
        }
        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }
        @Override
        protected void onPostExecute(String unused) {
            dismissDialog(unused);
        }
    }
}
