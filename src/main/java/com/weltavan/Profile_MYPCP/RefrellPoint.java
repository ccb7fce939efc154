/*
 * Fetches the signed-in user's referral point entries from a web service and shows them in a list,
 * with a text view for the server's message or an empty result. onCreateView inflates the layout
 * and binds the progress bar and message view, then onViewCreated binds the list, creates a fresh
 * backing list and starts the request. The Volley response callback parses the reply into the
 * shared jsonObject field, which setData_ListView then reads to build one map per product for the
 * adapter. The request is kept in a field so onDestroy can cancel it.
 */
package com.weltavan.Profile_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.RefrellPoint_Adaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefrellPoint extends Fragment {
    ListView lvrefrellPoint;
    ProgressBar progressCircle;

    private RefrellPoint_Adaptor refrellPoint_adaptor;
    ArrayList<HashMap<String, String>> listRefrellPoint;
    TextView tvNoRefrell_Data;
    JSONObject jsonObject;
    SharedPreferences sharedPreferences;

    /**
     * Each key is both the field name read from every product object in the reply and the map key
     * that row's value is stored under.
     */
    public final static String REFRELL_POINT_TITLE = "product_title";
    public final static String REFRELL_POINT_EMAIL = "email";
    public final static String REFRELL_POINT_XP_POINTS = "xp_points";
    public final static String REFRELL_POINT_IMAGE = "featured_img";
    private HttpStringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View sales_Person_Change = inflater.inflate(R.layout.refrellpoint, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(sales_Person_Change);
        return sales_Person_Change;
    }

    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbRefrellPoint);
        tvNoRefrell_Data = (TextView) view.findViewById(R.id.tvNoRefrellData);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        listRefrellPoint = new ArrayList<HashMap<String, String>>();
        lvrefrellPoint = (ListView) view.findViewById(R.id.lvRefrellPoint);
        services_Webservices();
    }

    /**
     * Sends the referralpoint call with the account identifiers and token read from my_prefs,
     * passing null for any key missing from preferences. The progress bar stays visible until one
     * of the two callbacks hides it.
     */
    private void services_Webservices() {
        String url = "https://api.service.example/mobile/webservices/final.php?version=9";

        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("function", "referralpoint");
        parms.put("ContractID", sharedPreferences.getString("contract_id", null));
        parms.put("CustomerID", sharedPreferences.getString("customer_id", null));
        parms.put("user_id", sharedPreferences.getString("user_id", null));
        parms.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        parms.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        parms.put("auth_token", sharedPreferences.getString("auth_token", null));

        stringRequest = new HttpStringRequest(url, parms, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCircle.setVisibility(View.GONE);

                try {
                    // A reply that is not valid JSON, or that lacks success or message, throws
                    // JSONException, which is only printed, so the list stays empty.
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    long_JsonString(jsonObject.toString());
                    // On success the message is only set as text, and setData_ListView makes the
                    // view visible only when no rows were parsed; any other success value shows
                    // the message directly.
                    if (jsonObject.getInt("success") == 1) {
                        setData_ListView();
                        tvNoRefrell_Data.setText(jsonObject.getString("message"));
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        tvNoRefrell_Data.setVisibility(View.VISIBLE);
                        tvNoRefrell_Data.setText(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressCircle.setVisibility(View.GONE);
                    String message = "Carely app encountered an internal error. Please try again.";
                    // A null networkResponse means no HTTP reply arrived. Only then are the exact
                    // TimeoutError and NoConnectionError classes mapped to their own text, and
                    // every other failure keeps the generic message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }

                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                    toast.show();

                } catch (NullPointerException e) {

                }
            }
        });

        // Caching is turned off so each opening of the screen asks the server again instead of
        // reusing a stored reply.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES
        ));

        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    // Logs the string in chunks of 1000 characters
    private void long_JsonString(String str) {
        // For a 2500-character string the loop runs i = 0, 1 and 2, logging 0–1000, 1000–2000 and
        // 2000–2500, with end clamped to the length on the last pass.
        int maxLogSize = 1000;
        for (int i = 0; i <= str.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > str.length() ? str.length() : end;
            Log.v("json", str.substring(start, end));
        }
    }

    private void setData_ListView() {
        try {
            // A reply without a products array, or an entry missing any of the four fields, throws
            // JSONException and ends the loop. Rows added before that point stay in the list, but
            // no adapter is set.
            JSONArray jsonArray = jsonObject.getJSONArray("products");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(REFRELL_POINT_TITLE, json.getString(REFRELL_POINT_TITLE));
                map.put(REFRELL_POINT_EMAIL, json.getString(REFRELL_POINT_EMAIL));
                map.put(REFRELL_POINT_XP_POINTS, json.getString(REFRELL_POINT_XP_POINTS));
                map.put(REFRELL_POINT_IMAGE, json.getString(REFRELL_POINT_IMAGE));
                listRefrellPoint.add(map);
            }

            refrellPoint_adaptor = new RefrellPoint_Adaptor(getActivity(), listRefrellPoint);
            // An empty products array gives a zero count, so the message view is revealed instead
            // of attaching an empty adapter.
            if (refrellPoint_adaptor.getCount() != 0)
                lvrefrellPoint.setAdapter(refrellPoint_adaptor);
            else tvNoRefrell_Data.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps Volley from delivering a late callback to this fragment after it is
        // destroyed.
        stringRequest.cancel();
        super.onDestroy();
    }
}
