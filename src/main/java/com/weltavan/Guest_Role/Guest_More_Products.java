/*
 * Fragment that fetches a product list from a web service and shows it in a ListView, with a
 * button for pending products and back-key routing that depend on the role id stored in shared
 * preferences. onCreateView inflates the layout once and sets the static preferences handle, and
 * onViewCreated then sends the request only on that first build. The response listener hands the
 * parsed JSON to setData_ListView, which saves it to preferences, turns each product into a row
 * map and attaches the adapter. notificationDialogue separately decodes Base64 HTML into a WebView
 * dialog. The request and back handling both read sharedPreferences, so onCreateView must run
 * before either.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Guest_Product_Adaptor;
import com.weltavan.AdminMyPCP.AdminDashBoard;
import com.weltavan.Ancillary_Coverages.Pending_Ancillary_Product;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guest_More_Products extends Fragment implements View.OnClickListener {

    private ProgressBar progressCircle;
    private ListView lvProduct;
    private View view;
    private TextView tvNoData;
    private HttpStringRequest stringRequest;
    private JSONObject jsonObject;
    /**
     * Set to true when onCreateView hands back the cached view, so onViewCreated skips rebuilding
     * the list and sending the request again.
     */
    boolean isView = false;
    private ArrayList<HashMap<String, String>> listProduct;
    private Button btnPendingProduct;
    /**
     * Each of these constants is both the JSON field read from a product and the key of that value
     * in the row map passed to the adapter.
     */
    public static String Product_TITLE = "product_title";
    public static String Product_IMAGE = "featured_img";
    public static String Product_DESC = "product_desc";
    public static String Product_ApiDealerID = "ApiDealerID";
    public static String Product_ENABLE_EP = "enableEP";
    public static String Product_ID = "product_id";
    public static String Product_INTERSET_RATE = "interest_rate";
    public static String Product_MONTH_INTERVAL = "month_interval";
    public static String Product_LOW_PERCENTAGE = "low_percentage";
    public static String Product_HIGH_PERCENTAGE = "high_percentage";
    public static String Product_TAX_TYPE = "tax_type";
    public static String Product_TAX_VALUE = "tax_value";
    public static String Product_EXTRA_TYPE = "extra_type";
    public static String Product_EXTRA_VALUE = "extra_value";
    /**
     * Unlike the others, this key differs from its JSON source: setData_ListView reads the
     * product's "DealerID" and stores it under "dealerIdScan".
     */
    public static String Prodcut_DealerId = "dealerIdScan";
    public static String Prodcut_SPP_ENABLE_PAY = "SPPEnablePayment";
    public static String Prodcut_ODOMETER = "OdometerRequired";
    public static String Prodcut_ENABLE_API = "APIEnableProduct";
    public static String API_DealerID;

    public static String ProductID_Scan;
    /**
     * Preference key under which setData_ListView stores the whole response.
     */
    public static String Guest_More_Product_Json = "guest_more_products";
    public static String IsBack = "isBackProduct";

    /**
     * Static and assigned in onCreateView, then read by the request builder, the response parser
     * and the back-key listener.
     */
    public static SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so returning to this fragment reuses the same
        // layout and already loaded list rather than inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.guest_more_product, container, false);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            init_Widgets(view);
            // These drawer buttons are hidden first, and the role check below shows the logout
            // button again only for role ids 1, 2, 3 or 7.
            Drawer_MyPCP.btnAddContract.setVisibility(View.GONE);
            Drawer_MyPCP.btnlogoutAdmin.setVisibility(View.GONE);
            Drawer_MyPCP.btnTempListing.setVisibility(View.GONE);
            // getString returns the null default when no role id is stored, so it is checked
            // before equals is called on it.
            if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                    btnPendingProduct.setVisibility(View.VISIBLE);
                    Drawer_MyPCP.btnlogoutAdmin.setVisibility(View.VISIBLE);
                }
            }

        } else {
            isView = true;
        }
        return view;
    }

    /**
     * Looks up the progress bar, empty-message text and pending button, and makes this fragment
     * the button's click handler.
     */
    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbGuest_Product);
        tvNoData = (TextView) view.findViewById(R.id.tvNoGuest_ProductData);
        btnPendingProduct = (Button) view.findViewById(R.id.btnContinue_Inspection);

        btnPendingProduct.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listProduct and lvProduct are set up only here, so a reused view keeps the rows added by
        // the first load.
        if (!isView) {
            listProduct = new ArrayList<>();
            lvProduct = (ListView) view.findViewById(R.id.lvGuest_Product);
            lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                }
            });
            services_Webservices("data");
        }
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the host activity is Drawer_MyPCP; -1 is passed through to its
        // getFragment unchanged.
        switch (view.getId()) {
            case R.id.btnContinue_Inspection:
                Fragment fragment = new Pending_Ancillary_Product();
                ((Drawer_MyPCP) getActivity()).getFragment(fragment, -1);
                break;
        }
    }

    /**
     * user_id and role_id are always put, even as null. Role ids 1, 2, 3 or 7 send pcp_user_id
     * with isAdmin "1"; any other stored role sends contract, customer, VCS flag and token with
     * isAdmin "0"; with no role id neither branch runs and isAdmin is not sent.
     */
    private void services_Webservices(String message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("function", "ldsproductlist");
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                params.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                params.put("isAdmin", "1");
                Log.d("Admin", "json");
            } else {
                params.put("isAdmin", "0");
                params.put("ContractID", sharedPreferences.getString("contract_id", null));
                params.put("CustomerID", sharedPreferences.getString("customer_id", null));
                params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                params.put("auth_token", sharedPreferences.getString("auth_token", null));
                Log.d("Customer", "json");
            }
        }

        stringRequest = new HttpStringRequest("https://api.example/mobile/webservices/final.php?version=9", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the spinner stops whether the response succeeds, fails
                // or cannot be parsed.
                progressCircle.setVisibility(View.GONE);
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    String cResp = jsonObject.toString();
                    // Log the response in 1000-character chunks
                    int len = 1000;
                    // The loop runs length / 1000 + 1 times; for 2500 characters it logs 0–1000,
                    // 1000–2000 and 2000–2500, and for exactly 2000 the last pass logs an empty
                    // slice from 2000 to 2000.
                    for (int i = 0; i <= cResp.length() / len; i++) {
                        int start = i * len;
                        int end = (i + 1) * len;
                        end = end > cResp.length() ? cResp.length() : end;
                        Log.v("json", cResp.substring(start, end));
                    }

                    // On success the server message is still written to tvNoData, where
                    // setData_ListView leaves it visible only when no rows were built.
                    if (jsonObject.getInt("success") == 1) {
                        setData_ListView();
                        tvNoData.setText(jsonObject.getString("message"));
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        tvNoData.setText(jsonObject.getString("message"));
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The generic message is kept when the error carries an HTTP response; only errors
                // without one are split into timeout and no-connection text.
                try {
                    progressCircle.setVisibility(View.GONE);
                    String message1 = "MyPCP app encountered an internal error. Please try again.";
                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        // Class equality is exact, so subclasses of these error types keep the
                        // generic message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            message1 = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message1 = "Failed to connect server";
                        }
                    }

                    Toast.makeText(getActivity(), message1, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                }
            }
        });
        // Caching is off so each visit asks the server again; the retry policy uses a 0 ms initial
        // timeout, one retry and a backoff multiplier of 1.0.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * The full response is saved under both "make" and the guest_more_products key, and
     * PrimaryEmail under "email", before the products are read. A missing PrimaryEmail throws
     * before commit, so nothing is saved and no rows are built.
     */
    private void setData_ListView() {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("make", jsonObject.toString());
            editor.putString("email", jsonObject.getString("PrimaryEmail"));
            editor.putString(Guest_More_Product_Json, jsonObject.toString());
            editor.commit();

            JSONArray jsonArray = jsonObject.getJSONArray("products");

            // Every product must hold every listed field; the first missing one throws, leaving
            // rows added so far in listProduct without an adapter being set.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put(Product_TITLE, jo.getString(Product_TITLE));
                map.put(Product_IMAGE, jo.getString(Product_IMAGE));
                map.put(Product_DESC, jo.getString(Product_DESC));
                map.put(Product_ApiDealerID, jo.getString(Product_ApiDealerID));
                map.put(Product_ID, jo.getString(Product_ID));
                map.put(Product_INTERSET_RATE, jo.getString(Product_INTERSET_RATE));
                map.put(Product_MONTH_INTERVAL, jo.getString(Product_MONTH_INTERVAL));
                map.put(Product_LOW_PERCENTAGE, jo.getString(Product_LOW_PERCENTAGE));
                map.put(Product_HIGH_PERCENTAGE, jo.getString(Product_HIGH_PERCENTAGE));
                map.put(Product_TAX_TYPE, jo.getString(Product_TAX_TYPE));
                map.put(Product_TAX_VALUE, jo.getString(Product_TAX_VALUE));
                map.put(Product_EXTRA_TYPE, jo.getString(Product_EXTRA_TYPE));
                map.put(Product_EXTRA_VALUE, jo.getString(Product_EXTRA_VALUE));
                map.put(Prodcut_DealerId, jo.getString("DealerID"));
                map.put(Prodcut_SPP_ENABLE_PAY, jo.getString(Prodcut_SPP_ENABLE_PAY));
                map.put(Prodcut_ODOMETER, jo.getString(Prodcut_ODOMETER));
                map.put(Prodcut_ENABLE_API, jo.getString(Prodcut_ENABLE_API));
                map.put(Product_ENABLE_EP, jo.getString(Product_ENABLE_EP));
                listProduct.add(map);
            }
            Guest_Product_Adaptor adapter = new Guest_Product_Adaptor(getActivity(), listProduct);
            // An empty products array reaches the else branch and shows tvNoData with the message
            // set by the response listener.
            if (adapter.getCount() != 0) {
                lvProduct.setAdapter(adapter);
                tvNoData.setVisibility(View.GONE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be closed by the back key or a tap outside it, so the button in the layout
     * is its only way out. alertMessage is expected to be Base64 of UTF-8 HTML.
     */
    public void notificationDialogue(FragmentActivity activity, String alertMessage) {
        final AlertDialog builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.guest_product_dialogue, null);
        builder.setView(layout);
        View customTitle = inflater.inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitle);
        TextView tvTitle = (TextView) customTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("More Info");
        WebView wvMessage = (WebView) layout.findViewById(R.id.webViewDetailService);
        Button btnYes = (Button) layout.findViewById(R.id.btnCancel_Alert);
        SetWebViewData(wvMessage, alertMessage);
        try {


            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                }
            });
            // The animation is set on the dialog window before show so it applies to the opening
            // transition.
            builder.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            builder.show();

        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Decodes the Base64 message to bytes and reads them as UTF-8; if a caught exception occurs,
     * text stays null and that null is what gets loaded.
     */
    private void SetWebViewData(WebView webView, String alertMessage) {
        byte[] data = null;
        String text = null;
        try {
            data = Base64.decode(alertMessage, Base64.DEFAULT);
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // A null base URL loads the HTML with no origin, so relative links and images in it have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press navigates once rather than again
                // on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d("json", "press back onActivityCreated");

                        // With a role id, roles 1, 2, 3 or 7 go to AdminDashBoard and others to
                        // GuestService_Contract, and the event is always consumed. Without one,
                        // only a set guetsInfoSuccess flag redirects; otherwise false lets the
                        // activity handle back normally.
                        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                                Fragment fragment = new AdminDashBoard();
                                ((Drawer_MyPCP) getActivity()).getFragment(fragment, -2);
                            } else {
                                Fragment fragment = new GuestService_Contract();
                                ((Drawer_MyPCP) getActivity()).getFragment(fragment, -2);
                            }
                            return true;
                        } else {
                            if (sharedPreferences.getBoolean("guetsInfoSuccess", false)) {
                                // The flag is cleared before navigating, so a later back press
                                // here without a new success falls through to default handling.
                                sharedPreferences.edit().putBoolean("guetsInfoSuccess", false).commit();
                                Fragment fragment = new GuestService_Contract();
                                ((Drawer_MyPCP) getActivity()).getFragment(fragment, -2);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }
}
