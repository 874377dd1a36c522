/*
 * Uploads the list of user-installed apps and updated system apps to a server in JSON batches.
 * onStartCommand starts a single background thread once. That thread checks for a token, and
 * uploadAppList then builds one JSON object per app and queues one Volley request per batch, with
 * the encoded array and the token in the path. Responses arrive on the listeners, which show a
 * toast and call finishService to release the token manager and stop the service. The uploading
 * flag stops the success listener from ending the service while batches are still being queued.
 */
package com.briterex.batteryaddon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.license.StringRequest;
import com.briterex.batteryaddon.license.TokenManager;
import com.briterex.batteryaddon.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListToCloudService extends Service {

    private Context context;

    private TokenManager licenseManager;

    /**
     * The thread is created once in onCreate, and a Thread can be started only once, so running
     * guards against a second start.
     */
    private Thread thread;

    private boolean running;

    /**
     * True only while the loop is queueing requests.
     */
    private boolean uploading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        running = false;

        licenseManager = TokenManager.getInstance();
        thread = new Thread(loginTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Further start commands while the thread is running do not start it again.
        if (!running) {
            running = true;
            thread.start();
        }
        return Service.START_STICKY;
    }

    private final Runnable loginTask = new Runnable() {

        @Override
        public void run() {

            String token = licenseManager.getToken();

            // uploadAppList fetches the token again, so a token lost in between still leads to the
            // service stopping.
            if (token != null && token.length() > 0) {
                uploadAppList();
            } else {

                TimerHelper.showStatusDetail(context, "Login failed, may be network issue", "Not Ok");
                finishService();
            }
        }
    };

    private void uploadAppList() {

        String token = licenseManager.getToken();
        if (token == null || token.length() <= 0) {

            TimerHelper.showStatusDetail(context, "Login failed, check network", "Not Ok");
            finishService();
            return;
        }
        List<ApplicationInfo> applist = getInstalledApps();

        JSONArray array = new JSONArray();
        try {

            if (applist != null) {

                uploading = true;

                // counter is 1-based, so counter % 20 is zero on every twentieth entry.
                int counter = 0;
                for (ApplicationInfo appInfo : applist) {
                    counter += 1;

                    JSONObject appEntry = new JSONObject();
                    appEntry.put("package_name", appInfo.packageName);
                    appEntry.put("application_version", PackageUtils.getVersionName(context.getPackageManager(),
                            appInfo.packageName));
                    appEntry.put("date_installed",
                            PackageUtils.getInstallDate(context,
                                    appInfo.packageName));
                    appEntry.put("targetSDK", appInfo.targetSdkVersion);
                    appEntry.put("additionalInfo", "NA");

                    array.put(appEntry);
                    // the collected entries are sent in batches of 20, and the rest with the last entry
                    if ((counter % 20) != 0 && counter < applist.size()) {
                        continue;
                    }

                    // Example: with 45 apps, requests go out at entries 20, 40 and 45, carrying
                    // 20, 20 and 5 entries. The path is the encoded array followed by the token.
                    String AppListCloudURL = "//" + Uri.encode(array.toString()) + "/"
                            + token;


                    // Uri.encode already turns spaces into %20, so this replacement only affects
                    // spaces in the token.
                    AppListCloudURL = AppListCloudURL.replaceAll(" ", "%20");

                    StringRequest rqu = new StringRequest(AppListCloudURL, null,
                            createSuccessListener(), createErrorListener());
                    AppController.getInstance().addToRequestQueue(rqu);

                    // A fresh array starts the next batch.
                    array = new JSONArray();
                }

                // The flag is cleared after queueing, so only responses that arrive after this
                // point stop the service on success.
                uploading = false;
            } else {
                finishService();
            }
        } catch (Exception e) {
            // Any JSON or lookup exception stops the service, and batches not yet queued are never
            // sent.
            finishService();
        }

    }

    private Response.Listener<String> createSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (response != null) {
                    TimerHelper.showStatusDetail(context, "Package list updated", "Success");
                }

                // A success that arrives while queueing is still going on does not stop the
                // service.
                if (!uploading) {
                    finishService();
                }

            }
        };
    }

    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The service stops at the first failed batch.
                TimerHelper.showStatusDetail(context, "Apps To Cloud", "Not Ok");
                finishService();
            }
        };
    }

    private void finishService() {
        licenseManager.release();
        stopSelf();
    }

    private List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(
                0);
        List<ApplicationInfo> returnArray = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo appInfo : appList) {

            // Keeps apps that are not system apps, plus system apps that have been updated.
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                returnArray.add(appInfo);
            }

        }
        return returnArray;
    }
}
