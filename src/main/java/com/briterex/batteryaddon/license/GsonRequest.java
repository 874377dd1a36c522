/*
 * A Volley GET request that decodes the response body into an instance of a given class using
 * Gson. parseNetworkResponse runs on Volley's worker thread and turns the bytes into an object or
 * a ParseError. deliverResponse then passes the object to the listener given at construction.
 */
package com.briterex.batteryaddon.license;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> type;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> type, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The HTTP method is fixed to GET; callers choose only the URL.
        super(Method.GET, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T result) {
        listener.onResponse(result);
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {
        // Caller headers replace the base-class headers rather than adding to them; passing null
        // keeps the defaults.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // ISO-8859-1 when none is given.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body makes fromJson return null, and that null is delivered as a success,
            // so listeners have to handle a null result.
            return Response.success(
                    gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e){
            return Response.error(new ParseError(e));
        }
    }
}
