/*
 * Shows a customer's used services as an expandable list grouped by mileage. Once the view exists,
 * onViewCreated reads session values from the "my_prefs" preferences and posts one uncached
 * request through the shared Volley queue. The success listener parses the reply into the
 * jsonObject field and calls setData_ExpandablelistView, which turns its "used_service_list" array
 * into GroupModel and ChildModel objects for the adapter. The error listener maps Volley failures
 * to a toast, and onActivityCreated makes the root view take focus so the back key returns the
 * drawer activity to the dashboard.
 */
package com.weltavan.Service_Schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltavan.Adaptor_MYPCP.Schedule_Services_ExpAdaptor;
import com.weltavan.MVP_Pattern.ChildModel;
import com.weltavan.MVP_Pattern.GroupModel;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment use to show Scheduled services
 *
 */

public class Schedule_Services extends Fragment {

    /**
     * Last parsed reply; onResponse must assign it before setData_ExpandablelistView reads
     * "used_service_list" from it.
     */
    JSONObject jsonObject;

    private ProgressBar progressCircle;

    /**
     * Assigned in onViewCreated, before services_Webservices reads the session keys from it.
     */
    SharedPreferences sharedPreferences;

    /**
     * Reused as loop temporaries while building the list; each iteration replaces them with a
     * fresh object.
     */
    ChildModel childModel;
    GroupModel groupModel;
    /**
     * Recreated on every onCreateView, so groups from an earlier view are not carried over.
     */
    ArrayList<GroupModel> arrayList;

    ExpandableListView expandableListView;

    private TextView tvNoservice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view   =   inflater.inflate(R.layout.schedule_service,container,false);
        // Must exist before any response arrives, because setData_ExpandablelistView appends to
        // it.
        arrayList                                   =   new ArrayList<>();
        expandableListView                          =   (ExpandableListView)view.findViewById(R.id.expandableListView);
        progressCircle          =   (ProgressBar)view.findViewById(R.id.pbExpandServices);
        tvNoservice             =   (TextView) view.findViewById(R.id.tvNoExpandibleServices);
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences    = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        progressCircle.setVisibility(View.GONE);
        // Runs after the preferences are loaded, since the request parameters come from them.
        services_Webservices();
    }

    /***    This method use to for perform WebService Calls   */
    private void services_Webservices(){
        HashMap<String, String> params = new HashMap<>();
        params.put("function",  "customerusedservices");
        // A key missing from the preferences puts a null value into the map, which HashMap
        // accepts.
        params.put("ContractID",  sharedPreferences.getString("contract_id", null));
        params.put("CustomerID",  sharedPreferences.getString("customer_id", null));
        params.put("user_id",     sharedPreferences.getString("user_id", null));
        params.put("role_id",     sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("os", "android");
        params.put("auth_token",  sharedPreferences.getString("auth_token", null));

        HttpStringRequest  stringRequest    =   new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            // Only success equal to 1 builds the list; any other value shows a
                            // toast and leaves the list empty.
                            if (jsonObject.getInt("success") == 1) {
                                // The server message is set now but stays hidden unless the list
                                // turns out to have no groups.
                                tvNoservice.setText(jsonObject.getString("ServiceMessage"));
                                setData_ExpandablelistView();
                            } else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (NullPointerException npe){}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressCircle.setVisibility(View.GONE);
                            String errorMessage = "Fleetwise app encountered an internal error. Please try again.";
                            // The failure class is examined only when no HTTP response came back;
                            // an exact class match is needed, so a subclass of TimeoutError keeps
                            // the generic text. Example: a timeout shows "Request timeout", while
                            // a server reply with an error status keeps the default message.
                            if (error.networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMessage = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMessage = "Failed to connect server";
                                }
                            }
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

                        }catch (NullPointerException npe){}
                    }
                }
        );

        stringRequest.setShouldCache(false);
        // Initial timeout 0 ms, one retry, backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * This method use to set data into the expandable listview
     */
    private void setData_ExpandablelistView() {
        try {
            // A JSONException partway through leaves the groups already added in arrayList, but no
            // adapter is built.
            JSONArray main_array =   jsonObject.getJSONArray("used_service_list");
            for(int i=0; i<main_array.length();i++){
                JSONObject resultsObj       =   main_array.getJSONObject(i);
                groupModel     =   new GroupModel();
                groupModel.setMiles(resultsObj.getString("Miles"));
                ArrayList<ChildModel> chList =    new ArrayList<>();
                JSONArray inner_Array      =   resultsObj.getJSONArray("subcomment");

                for(int t=0; t<inner_Array.length();t++){
                    JSONObject innerResults       =   inner_Array.getJSONObject(t);
                    childModel                    =   new ChildModel();
                    childModel.setRefill(innerResults.getString("oil"));
                    // Refill and replace are both filled from the same "oil" key.
                    childModel.setReplace(innerResults.getString("oil"));
                    childModel.setRotate(innerResults.getString("Tyres"));
                    chList.add(childModel);
                }
                groupModel.setChild(chList);
                arrayList.add(groupModel);
            }

            Gson gson                           =   new Gson();
            String json                         =   gson.toJson(arrayList);
            // Serialising and parsing back through Gson gives the adapter a separate list of new
            // objects rather than the arrayList instance.
            ArrayList<GroupModel> list          =   gson.fromJson(json, new TypeToken<ArrayList<GroupModel>>(){}.getType());

            Schedule_Services_ExpAdaptor adapter =   new Schedule_Services_ExpAdaptor(getActivity(),list);

            // With no groups the adapter is never attached, and the no-service text becomes
            // visible instead.
            if(adapter.getGroupCount() != 0) {
                expandableListView.setAdapter(adapter);
            }else {
                tvNoservice.setVisibility(View.VISIBLE);
            }
        }catch (JSONException jsonE){
            jsonE.printStackTrace();
        }
    }

    /** Handles the back key by returning to the dashboard **/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view needs focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // onKey fires for both press and release; only the press of the back key is
                // consumed, so releases and other keys return false and go on to normal handling.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        ((Drawer_MyPCP)getActivity()).getFragment(new DashBoard_MyPCP(),-2);
                        return true;
                    }
                }
                return false;
            }
        } );
    }
}
