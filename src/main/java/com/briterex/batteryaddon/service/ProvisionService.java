/*
 * Reports a provisioning status, passed in the intent, to the server. As an IntentService it
 * handles each intent on a worker thread. It takes the status extra, builds a path of status and
 * token, and queues a Volley request; either kind of response releases the token manager and stops
 * the service.
 */
package com.briterex.batteryaddon.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.license.StringRequest;
import com.briterex.batteryaddon.license.TokenManager;

public class ProvisionService extends IntentService{

	/**
	 * Holds the status of the intent being handled and is overwritten for each intent.
	 */
	private String provisionStatus = "";

    private TokenManager licenseManager;

    @Override
    protected void onHandleIntent(Intent intent) {
    	
		
		if (intent != null) {
			licenseManager = TokenManager.getInstance();
			provisionStatus = intent.getStringExtra("ProvisionStatus");
			provision();
		}
    }
    
    public ProvisionService() {
		super(ProvisionService.class.getSimpleName());
	}
    
    private void provision() {
        
    	String token = licenseManager.getToken();
        // Without a token nothing is sent, and the token manager is not released on this path.
        if (token == null || token.length() <= 0) {
            return;
        }
        
        String url = "";
        String urlGenerated = "";
        
        
        url = "//";
        // The status is not URI-encoded; only its spaces are replaced below.
        url += provisionStatus + "/";
        url += token;
        urlGenerated = url.replaceAll(" ", "%20");

        
        
        StringRequest rqu = new StringRequest(urlGenerated, null,
                createSuccessListener(), createErrorListener());
        AppController.getInstance().addToRequestQueue(rqu);

    }
    
    private Response.Listener<String> createSuccessListener() {

        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            	// Any response, including an empty one, ends the service.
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
