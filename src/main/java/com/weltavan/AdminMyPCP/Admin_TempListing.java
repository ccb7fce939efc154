/*
 * Fetches a list of temporary contracts from a web service for the user identified in the
 * "my_prefs" preferences and shows it in a list. onCreateView starts the request, and
 * onViewCreated then creates the row list and the click handler. The asynchronous response later
 * fills the list through setData_ListView. The parsed response is kept in jsonObject, so tapping a
 * row can copy that contract's fields into preferences before the new-contract screen opens. A key
 * listener set in onActivityCreated replaces the back action with navigation chosen by the
 * "tempback" preference.
 */
package com.weltavan.AdminMyPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.weltavan.Adaptor_MYPCP.AdminTempListAdaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_TempListing extends Fragment {

    /**
     * Keys shared by the JSON contract objects and the preferences: the click handler reads each
     * key from the response and writes it under the same name.
     */
    public static final String ID = "id";
    public static final String FIRSTNAME = "CustomerFName";
    public static final String LASTNAME = "CustomerLName";
    public static final String ADDRESS = "CustomerAddressLine1";
    public static final String EMAIL = "Email";
    public static final String PHONE = "PhoneHome";
    public static final String CITY = "CityName";
    public static final String STATE_ID = "StateID";
    public static final String COUNTRY_ID = "CountryID";
    public static final String ZIP = "CustomerZIP";
    public static final String DOB = "CustomerDOB";
    public static final String PLANID = "PlanID";
    public static final String VEH_YEAR = "VehYear";
    public static final String MAKEID = "MakeID";
    public static final String MODELID = "ModelID";
    public static final String VEHICLE_TYPE = "VehicleType";
    public static final String SALE_DATE = "SaleDate";
    public static final String MILEAGE = "Mileage";
    public static final String RO = "Ro";
    public static final String SELLING_REP = "SellingRep";
    public static final String BANK_ID = "BankId";
    public static final String PRICE = "customerprice";
    public static final String EXPIREYDATE = "ValidityDate";
    public static final String VIN = "Vin_Admin";
    public static final String ISCONTRACTCreated = "IsContractCreated";
    public static final String FIRSTNAME_TEMP = "CustomerFName";
    /**
     * Last parsed response; it is null until onResponse stores it, and the click handler indexes
     * its "contracts" array by list position.
     */
    JSONObject jsonObject;
    ListView lvTemplisting;
    ArrayList<HashMap<String, String>> listTempList;
    private ProgressBar progressBar;
    private String strNoResult_Msg;
    private AdminTempListAdaptor tempListAdaptor;
    TextView tvNoResult;
    private HttpStringRequest stringRequest;
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.templisting,container,false);

        /* Shared Preferences */
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        // Intialize the Widget of LayOut
        init_Widgets(view);

        // The request is asynchronous, so this returns before any data arrives; Volley delivers
        // the response on the main thread after onViewCreated has created listTempList.
        services_Webservices();

        return view;
    }

    private void init_Widgets(View view) {
        tvNoResult = (TextView) view.findViewById(R.id.tvNoTempListing);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listTempList = new ArrayList<>();
        lvTemplisting = (ListView)view.findViewById(R.id.lv_AdminTempListing);
        // On a first creation jsonObject is still null here, so setData_ListView's catch absorbs
        // the failure and the list stays empty until onResponse calls it again.
        setData_ListView(jsonObject);
        lvTemplisting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys copied into preferences for the next screen; IsContractCreated is not
                // copied, and VIN is handled separately below.
                String[] tempList = {ID,FIRSTNAME,LASTNAME,ADDRESS,EMAIL,PHONE,CITY,STATE_ID,COUNTRY_ID,ZIP,DOB,PLANID,MAKEID,MODELID,VEH_YEAR,VEHICLE_TYPE,SALE_DATE,BANK_ID,PRICE,EXPIREYDATE,MILEAGE,RO,SELLING_REP};
                SharedPreferences.Editor edit = sharedPreferences.edit();
                JSONObject jsonObject1;
                try {
                    jsonObject1 = jsonObject.getJSONArray("contracts").getJSONObject(position);
                    for (int i =0; i < tempList.length; i++) {
                        // isNull is true both for a JSON null and for a missing key, so either
                        // case stores an empty string instead of getString throwing or returning
                        // "null".
                        if (jsonObject1.isNull(tempList[i])) {
                            edit.putString(tempList[i],"");
                        } else {
                            edit.putString(tempList[i],jsonObject1.getString(tempList[i]));
                        }
                    }
                    // The response field "VIN" is stored under "Vin_Admin"; unlike the loop, this
                    // getString throws if the field is absent, which skips the commit below and
                    // leaves the earlier puts unsaved.
                    edit.putString(VIN,jsonObject1.getString("VIN"));
                    edit.putBoolean("temp",true);
                    edit.putString("temp1","0");
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Runs whether or not the copy succeeded, because the catch above neither returns
                // nor rethrows, so the next screen may read values left from an earlier contract.
                Log.d("id", String.valueOf(getActivity().getSupportFragmentManager().getBackStackEntryCount()));
                ((Drawer_MyPCP) getActivity()).getFragment(new Admin_New_Contract(), -1);

            }
        });


    }

    /**
     * Adds a centered full-screen layout holding a spinner on top of the activity content. The
     * spinner shows until a response or error hides it, and each call adds another overlay layout.
     */
    public void create_ProgressBar() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        getActivity().addContentView(layout, params);
        progressBar = new ProgressBar(getActivity());


        layout.addView(progressBar);
    }

    private void services_Webservices(){
        create_ProgressBar();
        String url = "https://service-host.example/mobile/webservices/final.php?version=9";
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("function","templist");
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

         stringRequest = new HttpStringRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse",String.valueOf(jsonObject));
                            // getInt throws JSONException when "success" is missing; the catch
                            // below only logs it, leaving the list empty.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                setData_ListView(jsonObject);
                            }else{
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(),"No Valid Data", Toast.LENGTH_LONG).show();                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch(NullPointerException e)
                        {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                try {
                    NetworkResponse response = volleyError.networkResponse;
                    String message = "MYPCP app encountered an internal error. Please try again.";

                    // networkResponse is null when no HTTP response arrived; only then are the
                    // timeout and connection classes checked, by exact class match, so subclasses
                    // fall through to the general message.
                    if (response == null) {
                        if (volleyError.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                }catch (NullPointerException e){}
            }
        });

        // Responses are not cached, so each time this screen opens the list is fetched from the
        // server again.
        stringRequest.setShouldCache(false);
        // DefaultRetryPolicy arguments are the initial timeout in milliseconds (0), the maximum
        // retries (1) and the backoff multiplier (1).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Appends one row map per contract holding only IsContractCreated and the first name, then
     * attaches a new adaptor or shows the empty-result text. The list is never cleared here, so a
     * second call adds the rows again. Any exception, such as a contract missing either field or a
     * null jsonObject, stops the method silently: rows already added stay in listTempList, but no
     * adaptor is set.
     */
    private void setData_ListView(JSONObject jsonObject){

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("contracts");
            for (int i =0; i < jsonArray.length(); i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                HashMap<String,String> map = new HashMap<>();
                map.put(ISCONTRACTCreated,jsonObject1.getString(ISCONTRACTCreated));
                map.put(FIRSTNAME_TEMP,jsonObject1.getString(FIRSTNAME_TEMP));
                listTempList.add(map);
            }
            tempListAdaptor = new AdminTempListAdaptor(getActivity(),listTempList);
            // An empty "contracts" array gives a count of 0, so tvNoResult is shown with
            // strNoResult_Msg and no adaptor is set.
            if (tempListAdaptor.getCount() != 0) {
                lvTemplisting.setAdapter(tempListAdaptor);
            } else {
                tvNoResult.setText(strNoResult_Msg);
                tvNoResult.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive key events; otherwise the back
        // listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Expects "tempback" to be present in my_prefs; "1" returns to the
                        // dashboard, and any other value opens a new contract.
                        if (sharedPreferences.getString("tempback",null).equals("1")) {
                            ((Drawer_MyPCP) getActivity()).getFragment(new AdminDashBoard(),-2);
                        } else {
                            ((Drawer_MyPCP) getActivity()).getFragment(new Admin_New_Contract(),-2);
                        }
                        // Returning true consumes the back press so the activity's own back
                        // handling does not also run; key-up events and other keys return false.
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }
}
