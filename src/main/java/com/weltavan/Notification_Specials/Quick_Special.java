/*
 * Fragment showing one quick special in detail, with call, email and Facebook share actions. One
 * request method serves four server functions, chosen by the string passed to map(): "data",
 * "email", "share", or any other value, which sends a call record. Only the "data" response
 * changes the UI. It reveals the hidden widgets, renders the Base64-encoded HTML body in a WebView
 * and stores the dealer phone, email and share URL that later clicks use. Facebook share results
 * return through onActivityResult to the CallbackManager that the share dialog registers with.
 */
package com.weltavan.Notification_Specials;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Quick_Special extends Fragment implements View.OnClickListener {

    /**
     * Views bound in init_Widgets. Call, email and share stay hidden until setwidgetsShow runs
     * after a successful data load.
     */
    Button btnCallUs, btnEmail,backToQS;
    ShareButton shareButton;
    private LoginManager loginManager;
    private CallbackManager callbackManager;
    ShareDialog shareDialog;
    WebView tvMsg;
    TextView tvDate;
    LinearLayout layoutquickkDate;

    /**
     * Last parsed response from any request type; setDataWidgtes reads it only right after a data
     * response.
     */
    private JSONObject jsonObject;
    private ProgressBar progressCircle;
    /**
     * Replaced on every request, so onDestroy cancels only the most recent one.
     */
    private HttpStringRequest stringRequest;
    private SharedPreferences sharedPreferences;
    /**
     * Filled by setDataWidgtes and null until a data response has been parsed. strCall and
     * strEmail are also sent in the call and email requests.
     */
    private String strImage, strURL, strEmail, strCall,strTitle,strMsgBody;
    private static final String CALL_DONE = "customershareurl";
    private static final String EMAIL_SEND = "customershareurl";
    /**
     * Used as the server function name for the share request.
     */
    private static final String ShareURL = "customershareurl";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The SDK is initialized before inflating the layout, which contains a Facebook
        // ShareButton.
        FacebookSdk.sdkInitialize(getActivity());
        View view = inflater.inflate(R.layout.quick_specials, container, false);
        PhoneCallListener phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Registers PhoneCallListener for call-state changes.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", getActivity().MODE_PRIVATE);
        // Queued before the widgets are bound. This works because Volley delivers the response
        // later on the main thread, after init_Widgets and the CallbackManager setup below.
        services_Webservices("data");
        init_Widgets(view);
        // Must exist before shareLinkToFB runs from the data response, since the share dialog
        // registers its callback here.
        callbackManager = CallbackManager.Factory.create();

        return view;

    }

    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbQuick);
        tvMsg = (WebView) view.findViewById(R.id.tvQuickS_Msg);
        tvDate = (TextView) view.findViewById(R.id.tvQuickDate);
        btnCallUs = (Button) view.findViewById(R.id.btn_Callus);
        btnEmail = (Button) view.findViewById(R.id.btnEmailus);
        shareButton = (ShareButton) view.findViewById(R.id.btnShare);
        layoutquickkDate = (LinearLayout) view.findViewById(R.id.layoutQuickDate);
        btnCallUs.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        // Tapping share records the share on the server with a "share" request. Its response only
        // hides the progress bar.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                services_Webservices("share");
            }
        });
    }

    /**
     * data is captured by the listener so that only the "data" request updates widgets.
     */
    private void services_Webservices(final String data) {
        stringRequest = new HttpStringRequest("https://dealerhub.example/mobile/webservices/final.php?version=9", map(data),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                // Email, share and call responses are not inspected beyond the
                                // success flag.
                                if (data.equals("data")) {
                                    setwidgetsShow();
                                    setDataWidgtes();
                                }
                            } else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressCircle.setVisibility(View.GONE);
                try {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String errorMessage = "DEALERHUB app encountered an internal error. Please try again.";
                    // Only missing-response cases get specific text; any HTTP error status keeps
                    // the generic message.
                    if (networkResponse == null) {
                        if (volleyError.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }

                    }
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                }

            }
        });
        stringRequest.setShouldCache(false);
        // a timeout of 0 means no timeout
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the POST parameters. Example: "tel" matches none of the named cases, so it becomes
     * function customercall with tel set to strCall and the Firebase token. Every request then
     * gets the same session fields and qid.
     */
    private HashMap<String, String> map(String data) {
        HashMap<String, String> map = new HashMap<>();
        if (data.equals("data")) {
            map.put("function", "singlequickspecial");
        } else if (data.equals("email")) {
            map.put("function", "customeremail");
            map.put("email", strEmail);
            // FirebaseInstanceId.getToken can return null when no token has been generated yet.
            String regid = FirebaseInstanceId.getInstance().getToken();
            map.put("regid", regid);
        } else if (data.equals("share")) {
            map.put("function", ShareURL);
            // ID carries the literal text QID; the special's actual id is sent as qid below.
            map.put("ID", "QID");
        } else {
            map.put("function", "customercall");
            map.put("tel", strCall);
            String regid = FirebaseInstanceId.getInstance().getToken();
            map.put("regid", regid);
        }
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        // The selected special's id comes from the QID preference, not from any field in this
        // fragment.
        map.put("qid", sharedPreferences.getString("QID", null));
        map.put("os","android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

        return map;
    }

    private void setwidgetsShow() {
        layoutquickkDate.setVisibility(View.VISIBLE);
        btnCallUs.setVisibility(View.VISIBLE);
        btnEmail.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Here quickspecials_list is a single object, not an array. Phone, email and share URL are
     * read from the top level of the response. Any missing field throws JSONException, which stops
     * the method before the body is rendered.
     */
    private void setDataWidgtes() {
        try {
            JSONObject jsonArray_Data = jsonObject.getJSONObject("quickspecials_list");
            strImage = jsonArray_Data.getString("ImageSrc");
            strCall = jsonObject.getString("DealerPhone");
            strEmail = jsonObject.getString("DealerEmail");
            strURL = jsonObject.getString("share_url");
            strMsgBody = jsonArray_Data.getString("Body");
            strTitle = jsonArray_Data.getString("Title");
            shareLinkToFB();
            byte[] data = null;
            String webText = null;
            try {
                // Body arrives as Base64; the decoded bytes are read as UTF-8 HTML.
                data = Base64.decode(strMsgBody, Base64.DEFAULT);
                webText = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            tvMsg.setWebViewClient(new WebViewClient());
            tvMsg.getSettings().setJavaScriptEnabled(true);
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            tvMsg.loadDataWithBaseURL(null, webText, "text/html", "utf-8", null);
            tvDate.setText(jsonArray_Data.getString("EndDate"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers share callbacks with request code 9 and attaches link content to the ShareButton
     * only when the dialog reports it can show link content.
     */
    private void shareLinkToFB() {
        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String postId = result.getPostId();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        }, 9);
        // If link sharing cannot be shown, the button gets no content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(strTitle)
                    .setContentDescription(strMsgBody.toString())
                    .setContentUrl(Uri.parse(strURL))
                    .build();
            shareButton.setShareContent(linkContent);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels only the request currently held in stringRequest.
        stringRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_Callus:
                // Without CALL_PHONE only the permission is requested (code 212) and no call is
                // placed, so the user must tap again after granting it.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},212);
                } else {
                    // ACTION_CALL dials immediately rather than opening the dialer. The "tel"
                    // request then logs the call with the server.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + strCall));
                    startActivity(intent);
                    services_Webservices("tel");
                }
                break;

            case R.id.btnEmailus:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{strEmail});
                // The subject uses the Title preference rather than the strTitle parsed from the
                // response.
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Quick Special - " + sharedPreferences.getString("Title", null));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(intent, "Choose an email client"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No email client installed", Toast.LENGTH_LONG).show();
                }
                // The email request is sent whether or not an email client was found.
                services_Webservices("email");
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager lets the ShareDialog callback registered in shareLinkToFB
        // receive its result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tracks whether a call went off-hook and clears the flag when the line returns to idle; no
     * other code reads the flag.
     */
    private class PhoneCallListener extends PhoneStateListener {

        private boolean isPhoneCalling = false;
        String LOG_TAG = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                isPhoneCalling = true;
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (isPhoneCalling) {
                    isPhoneCalling = false;
                }
            }
        }
    }
}
