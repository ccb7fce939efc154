/*
 * A Volley StringRequest fixed to POST whose form fields are the given map, returned from
 * getParams when Volley builds the body.
 */
package com.weltavan.Network_Volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class HttpStringRequest extends StringRequest {

    private HashMap<String, String> params;

    public HttpStringRequest(String url, HashMap<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
