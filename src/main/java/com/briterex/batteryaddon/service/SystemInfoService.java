/*
 * Sends a snapshot of device and app information to the server as path segments. onStartCommand
 * starts the worker thread once, and the thread goes on only if a token is present. sendSystemInfo
 * joins the following with slashes: device name, this app's install date and version, OS version,
 * manufacturer, model, device id, network info, device id again, a stored profile counter and the
 * token. It queues one Volley request, and the listeners stop the service.
 */
package com.briterex.batteryaddon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.license.StringRequest;
import com.briterex.batteryaddon.license.TokenManager;
import com.briterex.batteryaddon.utils.DeviceInfoUtils;
import com.briterex.batteryaddon.utils.PackageUtils;

public class SystemInfoService extends Service {

    private Context context;

    private TokenManager licenseManager;

    private Thread thread;

    private boolean running;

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
        thread = new Thread(infoTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeated start commands are ignored while the single thread is running.
        if (!running) {
            running = true;
            thread.start();
        }
        return Service.START_STICKY;
    }

    private final Runnable infoTask = new Runnable() {

        @Override
        public void run() {

            String token = licenseManager.getToken();

            if (token != null && token.length() > 0) {
                sendSystemInfo();
            } else {
                // Without a token the service stops silently, with no toast.
                finishService();
            }
        }
    };

    private void sendSystemInfo() {

        String token = licenseManager.getToken();
        if (token == null || token.length() <= 0) {
            finishService();
            return;
        }

        // The segments are positional, so inserting or reordering one shifts every segment after
        // it.
        String url = "//";
        url += DeviceInfoUtils.getDeviceName(context) + "/";
        url += PackageUtils.getInstallDate(context, getApplicationContext().getPackageName())
                + "/";
        url += DeviceInfoUtils
                .getAppVersion(context, getApplicationContext().getPackageName())
                + "/";
        url += DeviceInfoUtils.getOsVersion() + "/";
        url += DeviceInfoUtils.getManufacturer() + "/";
        url += DeviceInfoUtils.getModel() + "/";
        url += DeviceInfoUtils.getDeviceId(context) + "/";
        url += DeviceInfoUtils.getNetworkInfo(context) + "/";
        url += DeviceInfoUtils.getDeviceId(context) + "/";
        url += DeviceInfoUtils.getPreference(context, "profile_counter")
                + "/";
        url += token;
        // No segment is encoded and only spaces become %20, so a value that contains a slash adds
        // an extra segment.
        url = url.replaceAll(" ", "%20");


        StringRequest rqu = new StringRequest(url, null,
                createSuccessListener(), createErrorListener());
        AppController.getInstance().addToRequestQueue(rqu);
    }

    private Response.Listener<String> createSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A null response leaves the service running.
                if (response != null) {
                    finishService();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error stops the service without a toast.
                finishService();
            }
        };
    }

    private void finishService() {
        licenseManager.release();
        stopSelf();
    }
}
