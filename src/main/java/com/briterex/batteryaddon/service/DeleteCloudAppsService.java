/*
 * Sends one request that deletes the apps stored on the server for this device, keyed by device id
 * and the login token. onStartCommand launches the worker thread once. The thread checks the
 * token, deleteCloudApps queues a Volley request, and the listeners release the token manager and
 * stop the service.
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
import com.briterex.batteryaddon.utils.ErrorDialog;

public class DeleteCloudAppsService extends Service {

    private Context context;

    private TokenManager licenseManager;

    private Thread thread;

    /**
     * Guards the one-shot thread and is cleared on destroy.
     */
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
        thread = new Thread(deleteTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first start command launches the thread, because a Thread cannot be restarted.
        if (!running) {
            running = true;
            thread.start();
        }
        return Service.START_STICKY;
    }

    private final Runnable deleteTask = new Runnable() {

        @Override
        public void run() {

            String token = licenseManager.getToken();

            if (token != null && token.length() > 0) {
                deleteCloudApps();
            } else {

                TimerHelper.showStatusDetail(context, "Login failed, may be network issue", "Not Ok");
                finishService();
            }
        }
    };

    private void deleteCloudApps() {
        String token = licenseManager.getToken();
        if (token == null || token.length() <= 0) {

            TimerHelper.showStatusDetail(context, "Login failed, check network", "Not Ok");
            finishService();
            return;
        }

        // The path is the device id followed by the token; spaces become %20 because neither part
        // is encoded here.
        String url = "//";
        url += ErrorDialog.getDeviceId() + "/";
        url += token;
        url = url.replaceAll(" ", "%20");


        StringRequest rqu = new StringRequest(url, null,
                createSuccessListener(), createErrorListener());
        AppController.getInstance().addToRequestQueue(rqu);
    }

    private Response.Listener<String> createSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Only a non-null response stops the service; a null body leaves it running.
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

                // A failure shows a toast and still stops the service.
                TimerHelper.showStatusDetail(context, "Delete Cloud Apps", "Not Ok");
                finishService();
            }
        };
    }

    /**
     * The token manager is released before stopSelf; every service here obtains it through
     * getInstance.
     */
    private void finishService() {
        licenseManager.release();
        stopSelf();
    }
}
