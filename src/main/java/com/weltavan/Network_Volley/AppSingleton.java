/*
 * An Application subclass that keeps a static reference to itself from onCreate and builds one
 * Volley RequestQueue, created lazily, whose HTTP stack can send every request to another server.
 * Callers reach it through getInstance().addToRequestQueue(), which works only once onCreate has
 * run.
 */
package com.weltavan.Network_Volley;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class AppSingleton extends Application {

    private static AppSingleton mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppSingleton getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        // The queue is built on first use, then reused for all later requests.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                // System property mypcp.server (e.g. http://127.0.0.1:8080) takes the place of each
                // URL's scheme and host; unset, URLs go where the code names them
                @Override
                public String rewriteUrl(String originalUrl) {
                    String server = System.getProperty("mypcp.server");
                    if (server == null) {
                        return originalUrl;
                    }
                    // The regex strips the scheme and host, so only the path and query, e.g.
                    // /mobile/x.php?v=1, are appended to the property value.
                    return server + originalUrl.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
