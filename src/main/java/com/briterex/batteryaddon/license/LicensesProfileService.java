/*
 * Checks a license against a server using the shared token, then either opens the app's starting
 * activity or shows an error message. On the first start command, a worker thread reads the
 * TokenManager token. Without a token the service stops; otherwise it queues a StringRequest whose
 * URL ends with the token. A non-empty JSON array in the reply launches BeginActivity in a fresh
 * task. An empty array, a parse failure or a network error instead stores a message and posts
 * errorRunnable to show it. Every path ends with finishService.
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
import com.briterex.batteryaddon.startup.BeginActivity;
import com.briterex.batteryaddon.utils.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LicensesProfileService extends Service {

    private static final String TAG = LicensesProfileService.class.getSimpleName();
    Thread thread;
    private Context context;
    private boolean started;
    /**
     * Written by the listeners just before errorRunnable is posted, and read when that runnable
     * runs; it is passed as the first text argument to DialogUtils.showMessage.
     */
    private String errorMessage = "";
    private String statusText = "";
    private String lastResult = "";
    private TokenManager tokenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        tokenManager = TokenManager.getInstance();
        started = false;
        thread = new Thread(checkRunnable);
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

    /**
     * Services are constructed on the main thread, so this Handler posts errorRunnable to the main
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable errorRunnable = new Runnable(){
        @Override
        public void run() {
            // contentEquals compares the whole text, so only a message exactly equal to "203"
            // selects the first list.
            if (errorMessage.contentEquals("203")){
                DialogUtils.showMessage(context, errorMessage,"- Your device is either Note 7 \n" +
                        "- Or a discontinued device device \n"+
                        "- Not supported please Uninstall");
            }else {
                DialogUtils.showMessage(context,errorMessage,"- Check network connection\n" +
                        "- Is your phone rooted or using modifided rom?\n" +
                        "- Uninstall and re install\n" +
                        "- Please contact admin");
            }
        }
    };

    private final Runnable checkRunnable = new Runnable(){
        @Override
        public void run() {
            checkLicense();
        }
    };

    private void checkLicense(){
        String token = tokenManager.getToken();
        if (token == null || token.length() <= 0){
            finishService();
        }else {
            String url = "//" + token;
            // The token forms the last path segment of the request URL.
            StringRequest stringRequest = new StringRequest("//" + token, null, createLicenseListener(), createErrorListener());
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private Response.Listener<String> createLicenseListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // TypeToken keeps the generic List type at runtime so Gson decodes a top-level
                    // JSON array; a JSON object throws instead and goes to the catch branch.
                    Type type = new TypeToken<List<Object>>(){}.getType();
                    Gson g = new Gson();
                    List s = g.fromJson(response, type);
                    // An empty response makes fromJson return null, so s.size() throws and the
                    // catch reports a network error rather than a missing license.
                    if ( s.size() <=0 ){
                        errorMessage = "License not found";
                        // The dialog is posted with a 100 ms delay rather than shown directly; the
                        // handler keeps the runnable queued even though the service stops on the
                        // next line.
                        handler.postDelayed(errorRunnable, 100);
                        finishService();
                        return;
                    }
                    Intent intent = new Intent(context, BeginActivity.class);
                    // A service has no task of its own, so NEW_TASK is required; together with
                    // CLEAR_TASK it makes BeginActivity the root of a cleared task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finishService();
                }catch (Exception e){
                    errorMessage = "Network Error license";
                    handler.postDelayed(errorRunnable, 100);
                    finishService();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage = "Network Error";
                // Network errors wait 500 ms before the dialog, compared with 100 ms for problems
                // with the reply.
                handler.postDelayed(errorRunnable, 500);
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
