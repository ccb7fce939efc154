/*
 * A fragment that, once its view exists, sends a request built from saved preferences to a remote
 * service and lists the used-service entries it returns. onCreateView grabs the progress bar and
 * the "no service" text, and onViewCreated finds the list view, resets the row list and starts the
 * request. The success callback stores the parsed reply in jsonObject, which setData_ListView then
 * reads to build the rows. onDestroy cancels the pending request so its callbacks stop.
 */
package com.weltavan.Service_Schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.weltavan.Adaptor_MYPCP.ServiceHistory_Adaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_History extends Fragment
{
    SharedPreferences sharedPreferences;
    /**
     * One map per returned entry, keyed by the constants below. It is recreated in onViewCreated,
     * so each new view starts with no rows.
     */
    ArrayList<HashMap<String, String>> historyList;
    ListView serviceHistoryList;
    TextView tvNservice;
    @SuppressLint("StaticFieldLeak")
    ProgressBar progressCircle;
    /**
     * Set in onResponse just before setData_ListView runs, which reads its used_service_list
     * array, so the two must run in that order.
     */
    JSONObject jsonObject;

    //Data fields
    public static final String COUPEN_TITLE = "CouponTitle";
    /**
     * Each row key equals the JSON field it is copied from, so DATE holds the entry's RecievedDate
     * value.
     */
    public static final String DATE = "RecievedDate";
    public static final String SERVICE_IMAGE = "ServiceImg";
    /**
     * Kept as a field only so onDestroy can cancel it.
     */
    private HttpStringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.service_history, container, false);
        progressCircle=(ProgressBar)rootView.findViewById(R.id.pbService_History);
        tvNservice=(TextView)rootView.findViewById(R.id.tvNoService);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Supplies the contract, customer, user, role ids and auth token for the request
        // parameters.
        sharedPreferences=getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        //ArrayList
        historyList=new ArrayList<>();

        //Listview
        serviceHistoryList=(ListView)view.findViewById(R.id.serviceHistoryList);
        // Runs after the list view is found, because the response callback fills
        // serviceHistoryList.
        services_Webservices();
    }
    private void services_Webservices() {

        // A missing preference key puts a null value here, because each getString defaults to
        // null.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("function", "customerusedservices");
        parameters.put("ContractID", sharedPreferences.getString("contract_id", null));
        parameters.put("CustomerID", sharedPreferences.getString("customer_id", null));
        parameters.put("user_id", sharedPreferences.getString("user_id", null));
        parameters.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        parameters.put("os", "android");
        parameters.put("auth_token", sharedPreferences.getString("auth_token", null));

        stringRequest = new HttpStringRequest("https://service-portal.example/mobile/webservices/final.php?version=9", parameters,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The spinner is hidden on every reply, before parsing, so it never stays up after
                // a response.
                progressCircle.setVisibility(View.GONE);

                    try {
                        jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        // When success is 1, the server's ServiceMessage is placed in the
                        // empty-state text (still hidden) and rows are built. Any other value only
                        // shows a toast.
                        if (success == 1) {
                            tvNservice.setText(jsonObject.getString("ServiceMessage"));
                            setData_ListView();

                        }else {
                            progressCircle.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException n){

                    }
                }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressCircle.setVisibility(View.GONE);
                    // Replaced only when the error carries no network response and its class is
                    // exactly TimeoutError or NoConnectionError. The equals check on the class
                    // does not match subclasses.
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                }catch (NullPointerException n){

                }

            }

        });

        // Adding the request to the queue
        stringRequest.setShouldCache(false);
        // Initial timeout of 0 ms, Volley's default retry count and a backoff multiplier of 1.0,
        // so the timeout does not grow between retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private void setData_ListView() {

        try {

            // A missing array or field throws JSONException, and the rows added before that point
            // stay in historyList without an adapter being set.
            JSONArray jsonArray = jsonObject.getJSONArray("used_service_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                HashMap<String, String> history = new HashMap<>();
                history.put(COUPEN_TITLE,c.getString("CouponTitle"));
                history.put(DATE, c.getString("RecievedDate"));
                history.put(SERVICE_IMAGE, c.getString("ServiceImg"));

                historyList.add(history);
            }

            ServiceHistory_Adaptor historyAdaptor=new ServiceHistory_Adaptor(getActivity(),historyList);
            // With zero entries, the ServiceMessage text from the reply is shown in place of the
            // list.
            if (historyAdaptor.getCount()!=0){
                serviceHistoryList.setAdapter(historyAdaptor);
            }else {
                tvNservice.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling means Volley skips both listeners, so they never touch views of a destroyed
        // fragment.
        stringRequest.cancel();
        super.onDestroy();
    }
}
