/*
 * Fetches the user's dealership reward list and XP total from a web service, shows the rewards in
 * a list, and when a row is tapped copies that reward and the shared contact fields into shared
 * preferences before the drawer activity swaps in the detail fragment. onCreateView reads the
 * preferences and queues the request. onViewCreated prepares the list and its click handler. The
 * response callback stores the parsed JSON in fields that the click handler reads later. The
 * "chatPos" and "chatPosBoolean" preferences carry the last tapped row so the list can scroll back
 * to it, and the back key clears them and cancels the request.
 */
package com.weltavan.XP_Point;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.weltavan.Adaptor_MYPCP.XpReward_Adaptor;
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

public class XP_Reward extends Fragment {

    View v;
    /**
     * One map per reward, built in response order and handed to the adapter, so row i matches
     * element i of jsonArray.
     */
    ArrayList<HashMap<String, String>> listXpReward;
    ListView lvXpReward;
    private ProgressBar progressCircle;
    private TextView tvNoReward, tvTotalXP;
    private SharedPreferences preferences;
    /**
     * Whole response object, set in onResponse; the click handler reads the top-level phone, email
     * and text fields from it.
     */
    private JSONObject jsonObject;
    /**
     * The "rewardlist" array; the click handler indexes it with the tapped row position.
     */
    private JSONArray jsonArray;
    /**
     * Kept as a field so the back-key handler can cancel it.
     */
    private HttpStringRequest stringRequest;
    /**
     * These strings serve both as JSON field names in the response and as the preference keys
     * written when a row is tapped.
     */
    public static final String PHONE = "phone", EMAIL = "email", SERVICE_TEXT = "text", REWARD = "Reward",
            DESCRIPTION = "Description", XP_POINTS = "xp_points", DESCRIPTION_HTML = "Html",
            REWARD_IMG = "RewardImg";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.xp_reward, container, false);
        // Must be loaded before services_Webservices, because every request parameter except
        // function and os is read from these preferences.
        preferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // Widgets are bound before the request is queued because the response and error callbacks
        // touch progressCircle, tvTotalXP and tvNoReward.
        init_Widgets(v);
        services_Webservices();
        return v;
    }

    private void init_Widgets(View v_) {
        progressCircle = (ProgressBar) v_.findViewById(R.id.pbXpReward);
        tvNoReward = (TextView) v_.findViewById(R.id.tvNo_XpReward);
        tvTotalXP = (TextView) v_.findViewById(R.id.tv_Total_rewardXP);
    }

    @Override
    public void onViewCreated(View v_, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v_, savedInstanceState);
        // Created here, after onCreateView has queued the request; Volley delivers the response
        // later on the main thread, so the list exists by the time setData_ListView adds to it.
        listXpReward = new ArrayList<>();
        lvXpReward = (ListView) v_.findViewById(R.id.lvRewardXP);
        lvXpReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(PHONE, jsonObject.getString(PHONE));
                    editor.putString(EMAIL,jsonObject.getString(EMAIL));
                    editor.putString(SERVICE_TEXT,jsonObject.getString(SERVICE_TEXT));
                    editor.putString(REWARD, jsonArray.getJSONObject(i).getString(REWARD));
                    editor.putString(DESCRIPTION, jsonArray.getJSONObject(i).getString(DESCRIPTION));
                    editor.putString(XP_POINTS, jsonArray.getJSONObject(i).getString(XP_POINTS));
                    editor.putString(DESCRIPTION_HTML, jsonArray.getJSONObject(i).getString(DESCRIPTION_HTML));
                    // An empty image value is stored as the "No Image" marker, the same marker
                    // setData_ListView puts in the list rows.
                    if (jsonArray.getJSONObject(i).getString(REWARD_IMG).equals("")) {
                        editor.putString(REWARD_IMG, "No Image");
                    } else {
                        editor.putString(REWARD_IMG, jsonArray.getJSONObject(i).getString(REWARD_IMG));
                    }
                    //Save listView Position
                    editor.putInt("chatPos", i);
                    // Tells setData_ListView to scroll back to this row the next time the list
                    // loads.
                    editor.putBoolean("chatPosBoolean", true);
                    // commit writes synchronously, so the values are stored before the detail
                    // fragment replaces this one.
                    editor.commit();

                } catch (JSONException e) {
                    // A JSON failure only logs; navigation to the detail screen still follows the
                    // catch block.
                    e.printStackTrace();
                }
                ((Drawer_MyPCP) getActivity()).getFragment(new XP_Reward_Detail(), -1);

            }
        });
    }

    private void services_Webservices() {
        // Missing preferences are sent as null values for their parameters.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("function", "dealershipreward");
        hashMap.put("ContractID" , preferences.getString("contract_id", null));
        hashMap.put("CustomerID" , preferences.getString("customer_id", null));
        hashMap.put("user_id" , preferences.getString("user_id", null));
        hashMap.put("role_id" , preferences.getString("user_cizacl_role_id", null));
        hashMap.put("os" , "android");
        hashMap.put("isVcsUser" , preferences.getString("isVcsUser", null));
        hashMap.put("auth_token" , preferences.getString("auth_token", null));


        stringRequest = new HttpStringRequest("https://rewards-api.example/mobile/webservices/final.php?version=9", hashMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            // Only success equal to 1 fills the list; any other value shows a
                            // toast and leaves the list empty.
                            if (jsonObject.getInt("success") == 1) {
                                // For example, an xp_count of "250" shows as "250 XP".
                                tvTotalXP.setText(jsonObject.getString("xp_count") + " XP");
                                setData_ListView();
                                // The message is set in every success case but is only seen when
                                // setData_ListView makes tvNoReward visible for an empty list.
                                tvNoReward.setText(jsonObject.getString("message"));
                            } else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException exception) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCircle.setVisibility(View.GONE);
                // Default text; it is kept when the status code is not 404, 401, 400 or 500.
                String errorMessage = "MYPCP app encountered an internal error. Please try again.";
                NetworkResponse networkResponse = error.networkResponse;
                // With no response body, as with a timeout or a lost connection, no toast is
                // shown; only the spinner is hidden.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                } else {
                    // The error body must be JSON with both "status" and "message" keys; if either
                    // is missing, the JSONException skips the toast.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        response.getString("status");
                        String message = response.getString("message");

                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            // For example, a 401 with message "Session expired" becomes "Session
                            // expired Please login again".
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException exception) {
                    }
                }
            }
        });
        // Caching is off, so each time the fragment opens the list is fetched again.
        stringRequest.setShouldCache(false);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private void setData_ListView() {
        try {
            // A response without "rewardlist" throws here, so no rows are added and no adapter is
            // set.
            jsonArray = jsonObject.getJSONArray("rewardlist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put(REWARD, object.getString(REWARD));
                map.put(XP_POINTS, object.getString(XP_POINTS));
                map.put(DESCRIPTION, object.getString(DESCRIPTION));
                // The top-level contact fields are copied into every row, so each map is complete
                // for the adapter.
                map.put(EMAIL, jsonObject.getString(EMAIL));
                map.put(PHONE, jsonObject.getString(PHONE));
                map.put(SERVICE_TEXT, jsonObject.getString(SERVICE_TEXT));

                if (object.getString(REWARD_IMG).equals("")) {
                    map.put(REWARD_IMG, "No Image");
                } else {
                    map.put(REWARD_IMG, object.getString(REWARD_IMG));
                }
                listXpReward.add(map);
            }
            XpReward_Adaptor adaptor = new XpReward_Adaptor(getActivity(), listXpReward);
            // An empty reward array gives a count of zero; the adapter is then not attached and
            // the no-reward text is shown instead.
            if (adaptor.getCount() != 0) {
                lvXpReward.setAdapter(adaptor);
            } else {
                tvNoReward.setVisibility(View.VISIBLE);
            }
            // The default is true when the flag was never written, so a first visit selects
            // position 0; after the back key sets it false, no row is selected.
            if (preferences.getBoolean("chatPosBoolean", true)) {
                lvXpReward.setSelection(preferences.getInt("chatPos", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive the back key through this
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so the matching key-up does not run the
                // navigation a second time.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("chatPos");
                    editor.putBoolean("chatPosBoolean", false);
                    editor.commit();
                    // Cancelling stops a late response from updating views of a fragment that is
                    // being replaced.
                    stringRequest.cancel();
                    ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                    // Returning true consumes the back key, so the activity's own back handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        });
    }
}
