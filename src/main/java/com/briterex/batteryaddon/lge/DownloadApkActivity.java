package com.briterex.batteryaddon.lge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApkActivity extends Activity {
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
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/lgservice.apk");

                byte data[] = new byte[1024];

                long total = 0;
                while ((count =input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();

                output.close();
                input.close();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/lgservice.apk")), "application/vnd.android.package-archive");
                startActivity(intent);
            } catch (Exception e) {
            }
            return null;
        }
        protected void dismissDialog(String unused) {
            progressDialog.dismiss();
        }
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
