/*
 * Fragment that loads a customer's selling reps from a web service, shows them in a list and sends
 * a chosen rep id to the server as the new default. On first creation it posts a "sellingreplist"
 * request. The response listener turns the "SellingReps" array into row maps, marks the row whose
 * id matches the stored default rep id in selectedPosition, and binds the rows to a ListView
 * through an adaptor. The same services_Webservices method, given a rep id instead of "data",
 * posts "setdefaultsellingrep", saves the returned id in shared preferences and has the hosting
 * Drawer_MyPCP show Referral_System. The inflated view is kept in a field so that later view
 * creations reuse it without reloading.
 */
package com.weltavan.Referral_Sales_Chat.Sales_Specialist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.Adaptor_MYPCP.Sales_Person_Change_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.Referral_System;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales_Person_Change extends Fragment {


    /**
     * These keys are used both to read each rep's JSON entry and to store that rep's values in the
     * row map handed to the adaptor.
     */
    public static final String SALES_PERSON_ID = "FIManagerID";
    public static final String SALES_PERSON_NAME = "FIManagerName";
    public static final String SALES_PERSON_IMAGE = "FIManagerNameImage";
    public static final String SALES_PERSON_PHONE = "Telephone";
    public static final String SALES_PERSON_Email = "UserEmail";
    /**
     * Index in listSales_Person of the rep matching the stored default id, or -1 when none
     * matches. It is public static, so it can be read without a fragment instance.
     */
    public static int selectedPosition;
    /**
     * Static, assigned in init_Widgets and hidden by both the success and the error listener.
     */
    public static ProgressBar progressCircle;
    View view;

    private TextView tvNo_SalesPerson_Change;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    public AlertDialog alertDialog;
    private HttpStringRequest stringRequest;
    /**
     * Static and assigned in onCreateView. It must be set before services_Webservices runs,
     * because map_Key_Value and the listeners read it.
     */
    private static SharedPreferences sharedPreferences;
    ArrayList<HashMap<String, String>> listSales_Person;
    ListView lvSalePerson;
    /**
     * Set to true when onCreateView returns the cached view, so that onViewCreated keeps the
     * existing list and ListView.
     */
    boolean isView = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view field survives while the fragment instance lives. Later calls return the same
        // layout and send no new list request.
        if (view == null) {
            selectedPosition = -1;
            view = inflater.inflate(R.layout.sale_person_change, container, false);
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            init_Widgets(view);
           // The request is sent before onViewCreated assigns listSales_Person and lvSalePerson.
           // Volley delivers the response later on the main thread, so setData_ListView sees those
           // fields already set.
           services_Webservices(getActivity(), "data");
        } else
            isView = true;
        return view;
    }

    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbsalesPerson_Change);
        tvNo_SalesPerson_Change = (TextView) view.findViewById(R.id.tvNo_salesPerson_Change);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isView) {
            listSales_Person = new ArrayList<>();
            lvSalePerson = (ListView) view.findViewById(R.id.lvsalesPerson_Change);

        }
    }


    /**
     * A caseType of "data" fetches the rep list. Any other value is sent as the FIManagerID of the
     * rep to make default.
     */
    public void services_Webservices(final FragmentActivity activity, final String caseType) {
        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9",
                map_Key_Value(caseType), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCircle.setVisibility(View.GONE);
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    // Only a success value of 1 counts as success. Any other value shows the
                    // server's message in a toast.
                    if (jsonObject.getInt("success") == 1) {
                        if (caseType.equals("data")) {
                            setData_ListView();
                            // The server message goes into the empty-list text. This code only
                            // makes that text visible when the list has no rows.
                            tvNo_SalesPerson_Change.setText(jsonObject.getString("message"));
                        } else {
                            // commit writes synchronously, so the new default id is stored before
                            // the fragment switch below.
                            sharedPreferences.edit().putString(DashBoard_MyPCP.bundle_Sales_Person_Id, jsonObject.getString("FIManagerID")).commit();
                            Log.d("json manager id", sharedPreferences.getString(DashBoard_MyPCP.bundle_Sales_Person_Id, null));

                            ((Drawer_MyPCP) activity).getFragment(new Referral_System(),-1);

                        }
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        android.widget.Toast.makeText(activity, jsonObject.getString("message"), android.widget.Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure in handling the response, such as a JSON parse error or a failed
                    // cast, is only logged, and the user sees nothing.
                    Log.d("json", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCircle.setVisibility(View.GONE);
                String message = "MYPCP app encountered an internal error. Please try again.";
                NetworkResponse errorResponse = error.networkResponse;
                // No networkResponse means no HTTP reply arrived. The message is then picked by
                // exact error class: a TimeoutError gives "Request timeout", and other classes
                // keep the generic text.
                if (errorResponse == null) {
                    if (error.getClass().equals(TimeoutError.class))
                        message = "Request timeout";
                    else if (error.getClass().equals(NoConnectionError.class))
                        message = "Failed to connect server";
                    android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
                } else {
                    // The error body is decoded with the platform default charset and must be JSON
                    // with "status" and "message" fields. If it is not, the JSONException is
                    // caught and no toast is shown.
                    String temp = new String(errorResponse.data);
                    try {
                        JSONObject data = new JSONObject(temp);
                        Log.d("JSonREsponsem multipart", String.valueOf(data));
                        String status = data.getString("status");
                        String reason = data.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", reason);

                        // Example: a 401 with message "Token expired" becomes "Token expired
                        // Please login again". Codes other than 404, 401, 400 and 500 keep the
                        // generic message.
                        if (errorResponse.statusCode == 404)
                            message = "Resource not found";
                        else if (errorResponse.statusCode == 401)
                            message = reason + " Please login again";
                        else if (errorResponse.statusCode == 400)
                            message = reason + " Check your inputs";
                        else if (errorResponse.statusCode == 500)
                            message = reason + " Something is getting wrong";

                        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
                        Log.i("Error", message);
                        error.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch (NullPointerException ex){
                        Log.d("App crasehd","Scd Apointment");
                    }

                }
            }
        });
        stringRequest.setShouldCache(false);
        // Uses a 30-second timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the POST parameters. The "function" value selects the server operation, and the rep
     * id is added only for the set-default call.
     */
    private HashMap<String, String> map_Key_Value(String caseType) {
        HashMap<String, String> hashmap = new HashMap<>();

        if (caseType.equals("data"))
            hashmap.put("function", "sellingreplist");
        else {
            hashmap.put("function", "setdefaultsellingrep");
            hashmap.put("FIManagerID",caseType);
        }
        // Each stored value is sent as null when the preference is missing.
        hashmap.put("ContractID", sharedPreferences.getString("contract_id", null));
        hashmap.put("CustomerID", sharedPreferences.getString("customer_id", null));
        hashmap.put("user_id", sharedPreferences.getString("user_id", null));
        hashmap.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        // The Firebase instance token is sent as "regid".
        hashmap.put("regid", FirebaseInstanceId.getInstance().getToken()); //FIREBASE
        hashmap.put("os", "android");
        hashmap.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        hashmap.put("auth_token", sharedPreferences.getString("auth_token", null));
        // Only the parameter names are logged so tokens stay out of the log
        Log.d("json",hashmap.keySet().toString());
        return hashmap;
    }

    /**
     * Rows are appended to listSales_Person without clearing it first.
     */
    private void setData_ListView() {
        try {
            jsonArray = jsonObject.getJSONArray("SellingReps");
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put(SALES_PERSON_ID, jsonObject.getString(SALES_PERSON_ID));
                hashmap.put(SALES_PERSON_NAME, jsonObject.getString(SALES_PERSON_NAME));
                hashmap.put(SALES_PERSON_PHONE, jsonObject.getString(SALES_PERSON_PHONE));
                hashmap.put(SALES_PERSON_Email, jsonObject.getString(SALES_PERSON_Email));
                // An empty image value is replaced by the marker "No Image".
                if (jsonObject.getString(SALES_PERSON_IMAGE).equals(""))
                    hashmap.put(SALES_PERSON_IMAGE, "No Image");
                else
                    hashmap.put(SALES_PERSON_IMAGE, jsonObject.getString(SALES_PERSON_IMAGE));
                // If several entries match the stored id, the last one wins. If none match,
                // selectedPosition stays at the -1 set in onCreateView.
                if(jsonObject.getString(SALES_PERSON_ID).equals(sharedPreferences.getString(DashBoard_MyPCP.bundle_Sales_Person_Id, null)))
                     selectedPosition=index;
                listSales_Person.add(hashmap);
            }
            Sales_Person_Change_Adaptor salesPerson = new Sales_Person_Change_Adaptor(getActivity(), listSales_Person);

            // The adapter is attached only when there is at least one row. Otherwise the
            // empty-list text is made visible.
            if (salesPerson.getCount() != 0)
                lvSalePerson.setAdapter(salesPerson);
            else
                tvNo_SalesPerson_Change.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
