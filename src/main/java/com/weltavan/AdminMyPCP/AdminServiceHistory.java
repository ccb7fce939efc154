/*
 * Fetches an admin's redeemed-service history from a web service and shows it in a list inside
 * this fragment. onCreateView inflates the layout, binds the widgets to static fields and creates
 * an empty row list, and onActivityCreated then sends the POST request built from saved
 * preferences. A successful reply is kept in the jsonObject field and parsed by setData_ListView
 * into AdminSer_History rows, which get an adapter and a summed row height. The list, adapter,
 * widgets and height are static, so they are shared by every instance of the fragment and stay
 * readable from outside it.
 */
package com.weltavan.AdminMyPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.weltavan.Adaptor_MYPCP.Admin_Service_HistoryAdaptor;
import com.weltavan.MVP_Pattern.AdminSer_History;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminServiceHistory extends Fragment {

    public static Admin_Service_HistoryAdaptor admin_service_historyAdaptor;
    public static ArrayList<AdminSer_History> list_ServiceHistory;
    /**
     * JSON keys read from each element of used_service_list; every one must be present or parsing
     * of the whole array stops.
     */
    public static final String SERVICE_TITLE = "CouponTitle";
    public static final String MILEAGE = "CouponMileage";
    public static final String ADMIN_DATE = "RecievedDate";
    public static final String VEHICLE = "VehicleType";
    public static final String RO_SERVICE = "RepairOrderNo";
    public static final String ADMIN_UPSELL_AMOUNT = "UpsellAmount";
    static TextView tvNOService;
    static ProgressBar progressCircle;
    private JSONObject jsonObject;
    SharedPreferences sharedPreferences;
    public static ListView lv_ServiceHistory;
    /**
     * Sum of measured row heights, set only when at least one row exists; until then it keeps its
     * previous value, starting at 0.
     */
    public static int serviceHist_LV_Height;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_history_list,container,false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        UI_Widgets(view);
        // The list is created here, before onActivityCreated starts the request whose reply fills
        // it, so the response callback never sees it null.
        list_ServiceHistory = new ArrayList<>();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent only after the view exists, because both callbacks touch
        // progressCircle, the list view and tvNOService.
        services_Webservices(sharedPreferences,getActivity());
    }

    private void UI_Widgets(View view) {
        tvNOService = (TextView)view.findViewById(R.id.tvNoAdminService);
        progressCircle = (ProgressBar)view.findViewById(R.id.pbAdminHistory_List);
        lv_ServiceHistory = (ListView)view.findViewById(R.id.lvAdminHistService);
        // The spinner starts hidden, and nothing in this code shows it.
        progressCircle.setVisibility(View.GONE);


    }

    public void services_Webservices(final SharedPreferences setLocationPreferences,final FragmentActivity getActivity){
        String url = "https://service-host.example/mobile/webservices/final.php?version=9";
        HashMap<String,String> params = new HashMap<>();
        params.put("function","customerredeemservices");
        // A preference key that was never saved puts a null value into the parameter map.
        params.put("ContractID",setLocationPreferences.getString("AdminContractID",null));
        params.put("user_id",setLocationPreferences.getString("user_id",null));
        params.put("pcp_user_id", setLocationPreferences.getString("pcp_user_id", null));
        params.put("role_id",setLocationPreferences.getString("user_cizacl_role_id",null));


        HttpStringRequest stringRequest = new HttpStringRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            // The parsed reply is stored in the field rather than a local, because
                            // setData_ListView reads it from there; it must be assigned before
                            // that call.
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse",String.valueOf(jsonObject));
                            int success = jsonObject.getInt("success");
                            if (success == 1){
                                setData_ListView(getActivity);
                            }else{
                                progressCircle.setVisibility(View.GONE);
                                // Inside the listener, getActivity() is the fragment's own method,
                                // not the parameter of the same name, so no toast is shown once
                                // the fragment is detached.
                                if (getActivity() != null) Toast.makeText(getActivity(),jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks "success" ends up here, and the
                            // list stays unchanged with no message.
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try
                {
                    progressCircle.setVisibility(View.GONE);
                    NetworkResponse response = volleyError.networkResponse;
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    // A specific message is chosen only when there is no HTTP response at all; an
                    // error that carries a status code keeps the generic text.
                    if (response == null) {
                        // Class equality is exact, so subclasses of TimeoutError or
                        // NoConnectionError fall through to the generic message.
                        if (volleyError.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }

                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                } catch(NullPointerException e)
                {
                }
            }
        });
        // Turning off caching makes every call go to the network instead of reusing a stored
        // reply.
        stringRequest.setShouldCache(false);
        // A zero timeout, one retry and a backoff multiplier of 1 keep the timeout at 0 on the
        // retry as well (0 + 0 × 1 = 0).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    private void setData_ListView (FragmentActivity getActivity) {
        try {
            JSONArray jsonArray = this.jsonObject.getJSONArray("used_service_list");

            AdminSer_History admin_service_history = null;
            // Rows are appended in array order; a missing key in element 2 of 5 throws after
            // elements 0 and 1 are added, and then no adapter is set.
            for (int i =0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                admin_service_history = new AdminSer_History();
                admin_service_history.setTitle_Service(jsonObject.getString(SERVICE_TITLE));
                admin_service_history.setMileage(jsonObject.getString(MILEAGE));
                admin_service_history.setDate(jsonObject.getString(ADMIN_DATE));
                admin_service_history.setRO_Service(jsonObject.getString(RO_SERVICE));
                admin_service_history.setVehicle(jsonObject.getString(VEHICLE));
                admin_service_history.setUpSell_Amount(jsonObject.getString(ADMIN_UPSELL_AMOUNT));
                admin_service_history.setCoupenID(jsonObject.getString("CouponID"));
                // Several fields come from the nested "contarct_info" object of the same element,
                // which is looked up again for each one.
                admin_service_history.setRecentMileage(jsonObject.getJSONObject("contarct_info").getString("RecentMileage"));
                admin_service_history.setContractID(jsonObject.getString("ContractID"));
                admin_service_history.setLatestRedeem(jsonObject.getJSONObject("contarct_info").getString("ContractMileage"));
                admin_service_history.setOrignalDate(jsonObject.getJSONObject("contarct_info").getString("SaleDate"));
                admin_service_history.setValidateDate(jsonObject.getJSONObject("contarct_info").getString("ValidityDate"));
                admin_service_history.setValidateMileage(jsonObject.getJSONObject("contarct_info").getString("ValidityMileage"));
                admin_service_history.setisPerpetualPlan(jsonObject.getJSONObject("contarct_info").getString("isPerpetualPlan"));
                admin_service_history.setContractStopDay(jsonObject.getString("StopDay"));
                admin_service_history.setContractStopMileage(jsonObject.getString("StopMileage"));
                admin_service_history.setContractServiceType(jsonObject.getString("ServiceType"));
                admin_service_history.setDisplayOrder(jsonObject.getString("DisplayOrder"));
                list_ServiceHistory.add(admin_service_history);
            }

            admin_service_historyAdaptor = new Admin_Service_HistoryAdaptor(getActivity,list_ServiceHistory,sharedPreferences);
            // An empty used_service_list gives a count of 0, so the list keeps any earlier adapter
            // and the "no service" text is shown.
            if (admin_service_historyAdaptor.getCount() != 0) {
                lv_ServiceHistory.setAdapter(admin_service_historyAdaptor);
                // The height is measured only after the adapter is attached, from the same adapter
                // instance.
                serviceHist_LV_Height = getTotalHeightofListView();
                tvNOService.setVisibility(View.GONE);
            } else {
                tvNOService.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the heights that each row would have at its natural size.
     */
    private int getTotalHeightofListView() {
        lv_ServiceHistory.getAdapter();

        int totalHeight = 0;
        for(int i = 0; i < admin_service_historyAdaptor.getCount(); i++) {
            // Passing null as the convert view builds a new row view for every position, so
            // measuring never reuses a view that is on screen.
            View listItem = admin_service_historyAdaptor.getView(i, null, lv_ServiceHistory);
            // UNSPECIFIED in both directions lets each row take its natural size; for example,
            // rows of 120, 150 and 120 pixels give 390.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
        }

        int totalHeights = totalHeight;

        return totalHeights;
    }

}
