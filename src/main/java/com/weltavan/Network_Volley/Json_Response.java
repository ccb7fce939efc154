/*
 * Sends a params map to one fixed web-service URL through the AppSingleton queue, either as a form
 * POST or as a multipart POST carrying a bitmap, and reports the reply as a JSONObject to a
 * Json_Callback. Both paths hide the given progress view when the request ends and parse the body
 * with toJson. They share one error listener that shows a toast and passes null. A reply that is
 * not a JSON object also reaches the callback as null, so callers see null for both kinds of
 * failure.
 */
package com.weltavan.Network_Volley;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Navigation_Drawer.DataPart;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

// Posts the params to the web service and hands the reply to a Json_Callback (null when the request failed)
public class Json_Response {

    private static final String URL = "https://service.example/mobile/webservices/final.php?version=9";

    private Activity activity;
    private View view;
    private HashMap<String, String> params;

    public Json_Response(Activity activity, View view, HashMap<String, String> params) {
        this.activity = activity;
        this.view = view;
        this.params = params;
    }

    public void call_Webservices(final Json_Callback json_callback) {
        HttpStringRequest stringRequest = new HttpStringRequest(URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                view.setVisibility(View.GONE);
                json_callback.update_Response(toJson(response));
            }
        }, errorListener(json_callback));
        // Caching is off, and the retry policy is a 0 ms timeout with one retry and backoff 1.0,
        // unlike the 30 s used for the multipart upload.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    // the same request as multipart, with the bitmap as the JPEG part "uploadimg"
    public void multipart_Volley(final Json_Callback json_callback, final Bitmap bitmap) {
        Multipart_Volley multipart_volley = new Multipart_Volley(Request.Method.POST, URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                view.setVisibility(View.GONE);
                json_callback.update_Response(toJson(new String(response.data)));
            }
        }, errorListener(json_callback)) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> data = new HashMap<>();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is compressed at quality 70 into a fresh buffer on each call, so
                // building the body again compresses it again.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                data.put("uploadimg", new DataPart("file_avatar.jpg", byteArrayOutputStream.toByteArray(), "image/jpeg"));
                return data;
            }
        };
        multipart_volley.setShouldCache(false);
        // Each attempt gets 30 000 ms, with one retry; with multiplier 1 the retry also gets 30
        // 000 ms.
        multipart_volley.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        AppSingleton.getInstance().addToRequestQueue(multipart_volley);
    }

    /**
     * A body that is not a JSON object, e.g. an HTML page, is logged and turned into null.
     */
    private JSONObject toJson(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Response.ErrorListener errorListener(final Json_Callback json_callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setVisibility(View.GONE);
                String message = "MYPCP app encountered an internal error. Please try again.";
                // Only failures with no HTTP reply get their own text: a timeout gives Request
                // timeout and no connection gives Failed to connect server. An HTTP error status
                // or any other error keeps the generic message.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                // The callback is still called, with null, so each request ends in one callback
                // whether it succeeded or failed.
                json_callback.update_Response(null);
            }
        };
    }
}
