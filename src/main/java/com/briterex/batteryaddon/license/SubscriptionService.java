/*
 * Registers the device with a subscription code read from preferences, using a single GET request.
 * On the first start command, a worker thread reads the serial and builds a /register/ path from
 * the serial, a hashed password, the stored code and a trailing 1, then queues a StringRequest.
 * With no stored code nothing is sent. The service stops on a request error or on a reply
 * containing the text success.
 */
package com.briterex.batteryaddon.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.utils.DialogUtils;
import com.briterex.batteryaddon.utils.ErrorDialog;

public class SubscriptionService extends Service {

    private Context context;
    private boolean started;
    private Thread thread;
    private TokenManager tokenManager;
    private final String statusText = "";
    private String lastResult = "";
    private String detailText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        tokenManager = TokenManager.getInstance();
        started = false;
        thread = new Thread(threadRunnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        if (!started){
            started = true;
            thread.start();
        }

        return START_STICKY;
    }

    private final Handler handler = new Handler();
    private final Runnable errorRunnable = new Runnable(){
        @Override
        public void run() {
            String errorMessage = "";
            if (errorMessage.contentEquals("203")){
                DialogUtils.showMessage(context, errorMessage,"- Your device is either Note 7 \n" +
                        "- Or a discontinued device device \n"+
                        "- Not supported please Uninstall");
            }else {
                DialogUtils.showMessage(context,errorMessage,"- Check network connection\n" +
                        "- Is your phone rooted or using modifided rom?\n" +
                        "- Uninstall and reinstall \n" +
                        "- Please contact admin");
            }
        }
    };

    private final Runnable threadRunnable = new Runnable(){
        @Override
        public void run() {
            sendSubscriptionRequest();
        }
    };

    private void sendSubscriptionRequest(){
        String serial = ErrorDialog.getSerialNumber();
        String subCode = AppController.getStringPref(context, "subscription_code");
        // A null or empty code means no request is sent.
        if ((subCode != null) && !(subCode.isEmpty())) {
            // Example: with serial S and the code package_info_free_play that LoginService writes,
            // the path is /register/S/<hash>/package_info_free_play/1.
            String url = "/register/" + serial + "/" + ErrorDialog.md5("YOUR_LICENSE_PASSWORD") + "/" + subCode + "/1";
            StringRequest stringRequest = new StringRequest("/register/" + serial + "/" + ErrorDialog.md5("YOUR_LICENSE_PASSWORD") + "/" + subCode + "/1", null, createResponseListener(), createErrorListener());
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private Response.Listener<String> createResponseListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // contains matches anywhere in the body, so a reply such as
                    // {"status":"success"} counts; any other reply leaves the service running.
                    if (response.contains("success")){
                        finishService();
                    }
                }catch (Exception err){
                    finishService();
                }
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
        // Decrements the count that onCreate's getInstance call added.
        tokenManager.release();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
