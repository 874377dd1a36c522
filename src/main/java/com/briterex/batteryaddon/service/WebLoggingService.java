/*
 * Sends a log message and its result to the server for each intent received. onHandleIntent reads
 * both extras, puts "NA" in place of empty ones and replaces slashes with dashes. sendLog then
 * builds a path of device id, log, result and token and queues a Volley request. Either kind of
 * response releases the token manager and stops the service.
 */
package com.briterex.batteryaddon.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.license.StringRequest;
import com.briterex.batteryaddon.license.TokenManager;
import com.briterex.batteryaddon.utils.ErrorDialog;

public class WebLoggingService extends IntentService {

    private String cloudLog = "";

    private String cloudResult = "";

    private TokenManager licenseManager;

    public WebLoggingService() {
        super(WebLoggingService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            licenseManager = TokenManager.getInstance();
            cloudLog = intent.getStringExtra("CloudLog");
            // An empty extra becomes "NA", so the path never holds an empty segment.
            if (cloudLog.isEmpty())
                cloudLog = "NA";

            cloudResult = intent.getStringExtra("CloudResult");
            if (cloudResult.isEmpty())
                cloudResult = "NA";

            // Slashes become dashes before encoding; for example "a/b" is sent as "a-b".
            cloudLog = cloudLog.replace("/", "-");
            cloudResult = cloudResult.replace("/", "-");

            sendLog();
        }
    }

    private void sendLog() {
        String token = licenseManager.getToken();
        if (token == null || token.length() <= 0) {
            return;
        }

        String url = "";
        String urlGenerated = "";

        url += "//";

        url += ErrorDialog.getDeviceId() + "/";
        // Uri.encode escapes reserved characters, including spaces.
        url += Uri.encode(cloudLog) + "/";
        url += Uri.encode(cloudResult) + "/";
        url += token;
        // At this point only the device id and the token can still contain spaces.
        urlGenerated = url.replaceAll(" ", "%20");


        StringRequest rqu = new StringRequest(urlGenerated, null,
                createSuccessListener(), createErrorListener());
        AppController.getInstance().addToRequestQueue(rqu);
    }

    private Response.Listener<String> createSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any response, including an empty one, releases the token manager and stops the
                // service.
                finishService();
            }
        };
    }

    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishService();
            }
        };
    }

    private void finishService() {
        licenseManager.release();
        stopSelf();
    }
}
