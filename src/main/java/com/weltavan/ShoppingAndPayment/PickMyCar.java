/*
 * Fragment that loads the pick-my-car offers from the web service and shows them in a list. It
 * also starts the location service when its view is created. onCreateView inflates the layout,
 * wires the market-place button and starts that service. onViewCreated then builds an empty list,
 * attaches the row-click handler and sends the request. The response is kept in jsonObject and
 * read again on every row click. A click copies the chosen product and several top-level response
 * fields into "my_prefs" and asks the drawer activity to switch fragments. The preference keys
 * come from the public constants, which double as the JSON field names.
 */
package com.weltavan.ShoppingAndPayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.weltavan.Adaptor_MYPCP.PickMyCarAdaptor;
import com.weltavan.Location_FusedAPI.Location_Long_Lat;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickMyCar extends Fragment {

    /**
     * Each constant is both a JSON field name in the response and the key under which that value
     * is saved in "my_prefs".
     */
    public static final String PICKMYCAR_MILES = "per_miles_amount";
    public static final String PICKMYCAR_FIXED_PRICE = "fixed_price";
    public static final String PICK_DESCRIPTION = "description_html";
    public static final String PICKMYCAR_TITLE = "title";
    public static final String PICKMYCAR_IMAGE = "featured_img";
    public static final String PICK_MYCAR_LAT = "lat";
    public static final String PICK_MYCAR_LONG = "lng";
    public static final String PICK_ID = "pick_my_car_id";
    LinearLayout layoutPickMyCar, layoutMarketPlace;
    private PickMyCarAdaptor pickMyCarAdaptor;
    /**
     * The last successful response; the click handler reads "products" from it by row position.
     */
    JSONObject jsonObject;
    ArrayList<HashMap<String, String>> listPickMyCar;
    ArrayList<String> listSort;
    private String strSearchOrders = "";
    ListView lvShopingCard;
    ProgressBar progressCircle;
    private int spinnerOrder_Position;
    Spinner spinnerSort;
    TextView tvNoShopingData;
    private HttpStringRequest stringRequest;
    SharedPreferences sharedPreferences;
    private double distance;
    /**
     * Pickup coordinates parsed from the response; they are the second point in
     * calculatedistance_twoLatLong.
     */
    double pickLat, pickLong;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pick_mycar, container, false);

        // Preferences are loaded here, before services_Webservices reads the login values from
        // them in onViewCreated.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
        init_Widgets(view);
        startGetofencing();
        return view;
    }

    private void startGetofencing() {
        Intent startIntent = new Intent(getActivity(), Location_Long_Lat.class);
        getActivity().startService(startIntent);

    }

    private void init_Widgets(View view) {

        progressCircle = (ProgressBar) view.findViewById(R.id.pbShopingCard);
        tvNoShopingData = (TextView) view.findViewById(R.id.tvNoShopingData);

        layoutPickMyCar = (LinearLayout) view.findViewById(R.id.btnPickCar);
        layoutMarketPlace = (LinearLayout) view.findViewById(R.id.layout_MarketPlace);
        layoutMarketPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack, returning to whichever screen added this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
        // A fresh list for each new view, so rows from an earlier view are not added again.
        listPickMyCar = new ArrayList<HashMap<String, String>>();
        lvShopingCard = (ListView) view.findViewById(R.id.lvShopingCard);
        lvShopingCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row position indexes "products" directly. This works because
                    // setData_ListView adds one row per product in array order.
                    JSONObject jsonObject2 = jsonObject.getJSONArray("products").getJSONObject(position);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(PICK_ID, jsonObject2.getString(PICK_ID));
                    editor.putString(PICKMYCAR_TITLE, jsonObject2.getString(PICKMYCAR_TITLE));
                    editor.putString(PICKMYCAR_IMAGE, jsonObject2.getString(PICKMYCAR_IMAGE));
                    editor.putString(PICKMYCAR_MILES, jsonObject2.getString(PICKMYCAR_MILES));
                    editor.putString(PICKMYCAR_FIXED_PRICE, jsonObject2.getString(PICKMYCAR_FIXED_PRICE));
                    editor.putString(PICK_DESCRIPTION, jsonObject2.getString(PICK_DESCRIPTION));
                    // These values come from the top level of the response, not from the product,
                    // so they are the same for every row.
                    editor.putString("shpingEmail", jsonObject.getString("email"));
                    editor.putString("Shopingcall", jsonObject.getString("phone"));
                    editor.putString("creditcardlist", jsonObject.getJSONArray("creditcardlist").toString());
                    editor.putString("States", jsonObject.getJSONArray("States").toString());
                    editor.putString("CountryList", jsonObject.getJSONArray("CountryList").toString());
                    editor.putString(PICK_MYCAR_LAT, jsonObject.getString(PICK_MYCAR_LAT));
                    editor.putString(PICK_MYCAR_LONG, jsonObject.getString(PICK_MYCAR_LONG));
                    editor.putString("term_condition_url", jsonObject.getString("term_condition_url"));
                    // The commit is reached only if every lookup above succeeds; a missing field
                    // throws first, so nothing is saved. Navigation below still happens either
                    // way.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((Drawer_MyPCP) getActivity()).getFragment(Drawer_MyPCP.fragment, -1);
            }
        });
        services_Webservices();
    }


    private void services_Webservices() {

        HashMap<String, String> params = new HashMap<>();
        // The login fields come from "my_prefs"; any missing one is sent as a null value in the
        // parameter map.
        params.put("function", "pickmycar");
        params.put("ContractID", sharedPreferences.getString("contract_id", null));
        params.put("CustomerID", sharedPreferences.getString("customer_id", null));
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        params.put("auth_token", sharedPreferences.getString("auth_token", null));
        Log.d("strSearchOrders", strSearchOrders);

        stringRequest = new HttpStringRequest("https://autocare-api.example/mobile/webservices/final.php?version=9", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCircle.setVisibility(View.GONE);

                try {
                    jsonObject = new JSONObject(response);


                    // Only success == 1 counts as valid data; any other value shows a toast and
                    // leaves the list empty.
                    if (jsonObject.getInt("success") == 1) {
                        // The coordinates arrive as strings; a non-numeric value throws
                        // NumberFormatException, which neither catch block handles.
                        pickLat = Double.parseDouble(jsonObject.getString(PICK_MYCAR_LAT));
                        pickLong = Double.parseDouble(jsonObject.getString(PICK_MYCAR_LONG));
                        setData_ListView();
                        tvNoShopingData.setText(jsonObject.getString("message"));
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressCircle.setVisibility(View.GONE);
                    String messages = "MYPCP app encountered an internal error. Please try again.";
                    NetworkResponse networkResponse = error.networkResponse;
                    // The specific timeout or connection message is used only when there is no
                    // HTTP response at all. Matching is by exact class, so subclasses keep the
                    // default message.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            messages = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            messages = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), messages, Toast.LENGTH_LONG).show();

                } catch (NullPointerException e) {
                }
            }
        });
        // Caching is off, so each request goes to the server.
        stringRequest.setShouldCache(false);
        // Uses a zero initial timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }


    private void setData_ListView() {
        try {
            // Only the title, image, per-mile amount and fixed price are copied into each row map
            // for the adapter; the click handler reads the other fields from jsonObject.
            JSONArray jsonArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(PICKMYCAR_TITLE, jsonObject1.getString(PICKMYCAR_TITLE));
                hashMap.put(PICKMYCAR_IMAGE, jsonObject1.getString(PICKMYCAR_IMAGE));
                hashMap.put(PICKMYCAR_MILES, jsonObject1.getString(PICKMYCAR_MILES));
                hashMap.put(PICKMYCAR_FIXED_PRICE, jsonObject1.getString(PICKMYCAR_FIXED_PRICE));

                listPickMyCar.add(hashMap);
            }
            pickMyCarAdaptor = new PickMyCarAdaptor(getActivity(), listPickMyCar);

            // With no products the adapter is never attached, and the empty-state text is shown
            // instead.
            if (pickMyCarAdaptor.getCount() != 0) {
                lvShopingCard.setAdapter(pickMyCarAdaptor);
            } else {
                tvNoShopingData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false, leaving distance unchanged, while the stored longitude is exactly 0.0.
     * Otherwise it sets distance to the straight-line miles from the stored current location to
     * the pickup point and returns true.
     */
    private boolean calculatedistance_twoLatLong() {
        if (Location_Long_Lat.location_Long != 0.0) {
            Location selected_location = new Location("locationA");
            selected_location.setLatitude(Location_Long_Lat.location_Lat);
            selected_location.setLongitude(Location_Long_Lat.location_Long);

            Location near_locations = new Location("locationA");
            near_locations.setLatitude(pickLat);
            near_locations.setLongitude(pickLong);

            double meter = selected_location.distanceTo(near_locations);
            // meters to miles
            distance = selected_location.distanceTo(near_locations) * 0.00062137119;
            Log.d("current location", Location_Long_Lat.location_Lat + " long " + Location_Long_Lat.location_Long);
            Log.d("current", meter + " miles " + distance);
            return true;
        } else {
            Log.d("current", "no miles ");
            return false;
        }
    }

    @Override
    public void onDestroy() {

        // Cancels the request so its listeners do not run after the fragment is destroyed.
        stringRequest.cancel();
        super.onDestroy();
    }
}
