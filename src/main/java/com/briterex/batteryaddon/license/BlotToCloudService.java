/*
 * Sends one report about a package to a server as a GET URL and then stops; the package details
 * were stored earlier as JSON in a string preference. On the first start command, a worker thread
 * checks the shared TokenManager token. With no token the service stops at once. Otherwise it
 * builds a slash-separated path from three JSON fields, a timestamp and the token, then queues a
 * StringRequest. The success and error listeners both finish the same way, releasing the
 * TokenManager reference and calling stopSelf.
 */
package com.briterex.batteryaddon.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.utils.ErrorDialog;

import org.json.JSONObject;

public class BlotToCloudService extends Service {

    private Context context;
    /**
     * A Thread can be started only once, so this flag makes repeat start commands do nothing while
     * this instance lives.
     */
    private boolean started;
    private Thread thread;
    private TokenManager tokenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        started = false;
        tokenManager = TokenManager.getInstance();
        thread = new Thread(workerRunnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        started = false;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        if (!started){
            started = true;
            thread.start();
        }

        // START_STICKY asks the system to recreate the service if its process is killed; the new
        // instance runs onCreate again with a fresh thread.
        return START_STICKY;
    }

    private final Runnable workerRunnable = new Runnable() {
        @Override
        public void run() {
            String token = tokenManager.getToken();
            if (token == null || token.length() <= 0){
                finishService();
            }else {
                reportBloatware();
            }
        }
    };

    private void reportBloatware(){
        // Repeats the worker's check, so this method also stops the service when it is reached
        // with no token.
        String token = tokenManager.getToken();
        if (token == null || token.length() <= 0){
            finishService();
            return;
        }
        String packageJson  = AppController.getStringPref(context,"KEY_JSON_BLOATWARE");
        String url;
        // Any exception here, such as a missing preference, invalid JSON or a missing key, stops
        // the service without sending anything.
        try {
            JSONObject jsonObject = new JSONObject(packageJson);
            // Example: for {"bloatpackagename":"a.b","bloattype":"app","bloatreason":"slow drain"}
            // and token T, the path is //a.b/app/slow drain/None/Local/<timestamp>/T before spaces
            // are encoded.
            url =  "//" + jsonObject.getString("bloatpackagename")
                    + "/" + jsonObject.getString("bloattype")
                    + "/" + jsonObject.getString("bloatreason") + "/None/Local" +
                    "/" + ErrorDialog.currentTimestamp() + "/" + token;
        } catch (Exception e) {
            finishService();
            return;
        }
        // Only spaces are percent-encoded, so "slow drain" becomes slow%20drain; other reserved
        // characters pass through unchanged.
        url = url.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(url, null, createSuccessListener(), createErrorListener());
        // The request goes on the application's shared queue, so the worker thread ends here and a
        // listener finishes the service later.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> createSuccessListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                finishService();
            }
        };
    }

    private Response.ErrorListener createErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishService();
            }
        };
    }

    private void finishService(){
        tokenManager.release();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
