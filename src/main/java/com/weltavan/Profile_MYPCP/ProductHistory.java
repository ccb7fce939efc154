/*
 * Shows the user's order history in a list, with a spinner that narrows it to one filter value.
 * When the view is created it posts an order-list request whose parameters come from stored
 * preferences. The first successful reply fills the list and the spinner's filter names. The
 * spinner's first automatic selection only records its value. Each later pick stores the value,
 * shows the progress circle and resends the request, and that reply clears and refills the same
 * list. An empty strSearchOrders marks the first load throughout.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.ProductHistory_Adaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductHistory extends Fragment implements  AdapterView.OnItemSelectedListener{
    ListView lvproductHistory;
    /**
     * Request parameters, rebuilt from scratch by mapValue before every request.
     */
    private HashMap<String , String > map;
    private HttpStringRequest stringRequest;
    private JSONObject jsonObject;
    /**
     * Rows backing the list adapter, kept across requests; a filtered reply clears it before
     * adding the new rows.
     */
    private ArrayList<HashMap<String , String >> arrayList;
    private ProductHistory_Adaptor productHistory_adaptor;
    private SharedPreferences sharedPreferences;
    /**
     * Filter names for the spinner, added to only on the first successful load.
     */
    private ArrayList<String > listSpinnerOrders;
    private TextView tvNoProduct_History;
    private ProgressBar progressCircle;
    private Spinner spinnerProductHistory;
    /**
     * Spinner position of the last filter the user picked.
     */
    private int spinnerOrder_Position;
    /**
     * Stays empty until the spinner reports its first selection. While it is empty, replies are
     * handled as the first load and selections send no request.
     */
    private String strSearchOrders="";

    public static final String PRODUCT_TITLE = "product_title";
    public static final String PRODUCT_PDF = "product_title";
    public static final String PRODUCT_MONTH = "Plan_Month";
    public static final String PRODUCT_MILES = "Plan_Mileage";
    public static final String PRODUCT_PURCHASE_DATE = "PaymentDate";
    public static final String PRODUCT_PRICE = "CustomerPrice";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.product_history,container,false);
        // Preferences must be loaded here, because mapValue reads every identifying parameter from
        // them when onViewCreated starts the first request.
        sharedPreferences=getActivity().getSharedPreferences("my_prefs",Context.MODE_PRIVATE);
        init_Widgtes(view);
        return view;
    }
    private void init_Widgtes(View view){
        progressCircle=view.findViewById(R.id.pbOrders);
        tvNoProduct_History=view.findViewById(R.id.tvNoPayment_Orders);
        spinnerProductHistory=view.findViewById(R.id.spinnerOrders);
        // Registering the listener before the adapter is set means the spinner's own initial
        // selection also reaches onItemSelected.
        spinnerProductHistory.setOnItemSelectedListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists are created before the first request because the response handlers add to
        // them.
        arrayList=new ArrayList<>();
        listSpinnerOrders=new ArrayList<>();
        lvproductHistory=view.findViewById(R.id.lvOrders);
        services_Webservices("data");
    }
    public void services_Webservices(String strProduct) {
        if(!map_Key_Value(strProduct)){
            return;
        }
        // Posts the parameters in map; the success listener parses the reply and the error
        // listener turns failures into a toast.
        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressCircle.setVisibility(View.GONE);
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse", String.valueOf(jsonObject));
                            // Log the response in chunks of 1000 characters
                            String str = jsonObject.toString();
                            // Logs the reply in 1000-character slices. For 2500 characters, i runs
                            // 0..2 and gives [0,1000), [1000,2000) and [2000,2500). For exactly
                            // 2000 characters, the last slice is empty.
                            for (int i = 0; i <= str.length() / 1000; i++) {
                                int start = i * 1000;
                                int end = (i + 1) * 1000;
                                end = end > str.length() ? str.length() : end;
                                Log.v("json", str.substring(start, end));
                            }
                            // Any value other than 1 skips the list update and shows the server's
                            // message instead.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                // First load: fills the list, then builds the spinner from the
                                // "filters" array.
                                if(strSearchOrders.equals("")) {
                                    setData_ListView();
                                    spinner_Orders(jsonObject.getJSONArray("filters"));
                                    tvNoProduct_History.setText(jsonObject.getString("message"));
                                }
                                else
                                {
                                    // Clears the old rows and notifies the current adapter before
                                    // setData_ListView builds a new adapter over the same list.
                                    arrayList.clear();
                                    productHistory_adaptor.notifyDataSetChanged();
                                    setData_ListView();
                                    tvNoProduct_History.setText(jsonObject.getString("message"));
                                }
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                progressCircle.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Log.d("Null", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String message = "Sample app encountered an internal error. Please try again.";
                        try {
                            progressCircle.setVisibility(View.GONE);
                            NetworkResponse response = volleyError.networkResponse;
                            if (response == null) {
                                // The match is on the exact class, so subclasses of these errors
                                // keep the generic message.
                                if (volleyError.getClass().equals(TimeoutError.class)) {
                                    message = "Request timeout";
                                } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                                    message = "Failed to connect server";
                                }
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {

                        }
                    }
                });
        // Caching is off, so every filter change fetches fresh data.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }
    private boolean map_Key_Value(String strProduct){
        mapValue(strProduct);
        return true;
    }
    private void mapValue(String strProduct) {
        map = new HashMap<>();
        map = new HashMap<>();
        // "data" asks for the filtered order list; any other mode asks for product detail without
        // the search parameter.
        if(strProduct.equals("data")) {
            map.put("function", "ldsorderlist");
            map.put("search_month",strSearchOrders);
            Log.d("strSearchOrders",strSearchOrders);
        }
        else{
            map.put("function", "productdetail");
        }
        // A preference that was never stored is sent as a null value.
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
    }
    private void spinner_Orders(JSONArray array){

        // An entry without "Name" is skipped and the loop continues with the next entry.
        for(int i=0;i<array.length();i++){
            try {
                JSONObject jsonObject1=array.getJSONObject(i);
                listSpinnerOrders.add(jsonObject1.getString("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){

            }

        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, listSpinnerOrders);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProductHistory.setAdapter(dataAdapter);
        if(!strSearchOrders.equals(""))
        {
            spinnerProductHistory.setSelection(spinnerOrder_Position);
        }
    }
    private void setData_ListView(){
        try {
            // If "orders" is missing, the JSONException is caught below and the list stays as it
            // was.
            JSONArray jsonArray = jsonObject.getJSONArray("orders");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // A missing key in any order throws and ends the loop. Rows added before it stay
                // in arrayList, but no adapter is attached.
                map.put(PRODUCT_TITLE,object.getString(PRODUCT_TITLE));
                map.put(PRODUCT_MONTH,object.getString(PRODUCT_MONTH));
                map.put(PRODUCT_MILES,object.getString(PRODUCT_MILES));
                map.put(PRODUCT_PURCHASE_DATE,object.getString(PRODUCT_PURCHASE_DATE));
                map.put(PRODUCT_PRICE,object.getString(PRODUCT_PRICE));
                arrayList.add(map);
            }

            productHistory_adaptor = new ProductHistory_Adaptor(getActivity(), arrayList);
            // With no rows, the list keeps its previous adapter and the empty-state text is shown
            // instead.
            if (productHistory_adaptor.getCount() != 0) {
                lvproductHistory.setAdapter(productHistory_adaptor);
            } else {
                tvNoProduct_History.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner)parent;
        if(spinner.getId() == R.id.spinnerOrders)
        {
            // The spinner's first, automatic selection only records the value, so the initial load
            // isn't requested twice.
            if(strSearchOrders.equals("")) {
                strSearchOrders = String.valueOf(spinner.getSelectedItem());
            }
            else{
                // Later selections remember the position and request the order list filtered by
                // the chosen name.
                spinnerOrder_Position=spinner.getSelectedItemPosition();
                strSearchOrders = String.valueOf(spinner.getSelectedItem());
                progressCircle.setVisibility(View.VISIBLE);
                services_Webservices("data");
            }
            Log.d("spinnerCredit_Type", String.valueOf(strSearchOrders));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
