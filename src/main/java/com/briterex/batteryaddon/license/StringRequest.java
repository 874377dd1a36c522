/*
 * A Volley request whose result is the response body as a string, handed unchanged to a listener.
 * parseNetworkResponse decodes the bytes on Volley's worker thread, and deliverResponse passes the
 * text on through notifyListener. The shorter constructor fixes the method to GET.
 */
package com.briterex.batteryaddon.license;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class StringRequest extends Request<String> {

    private static final String TAG = StringRequest.class.getSimpleName();

    private final Response.Listener<String> listener;
    private final JSONObject body;

    public StringRequest(int method,String url, JSONObject body,
                          Response.Listener<String> listener,Response.ErrorListener listenerError) {
        super(method, url, listenerError);
        this.listener = listener;
        this.body = body;
    }
    public StringRequest(String url, JSONObject body,
                           Response.Listener<String> listener,Response.ErrorListener listenerError) {
        this(Method.GET, url,body,listener,listenerError);
    }

    /**
     * deliverResponse always goes through this method, so a subclass can override it to change how
     * results reach the listener.
     */
    protected void notifyListener(String result){
        this.listener.onResponse(result);
    }
    @Override
    protected void deliverResponse(String result) {
        notifyListener(result);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header names a charset the runtime lacks, the platform default is used
            // instead, so this method always returns a success.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
