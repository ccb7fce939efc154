/*
 * Fetches and displays the current user's referral history from a web service, and can also ask
 * that service to resend a referral email for one order. onCreateView inflates the layout once,
 * finds the header, spinner and empty-message widgets, and queues a request in "data" mode.
 * onViewCreated then creates the row list and finds the ListView. Volley delivers the JSON
 * response later on the main thread, where each history entry becomes a string map keyed by the
 * REF_HISTORY_* constants and is handed to an adapter. Every request carries the same identity
 * fields, read from the "my_prefs" SharedPreferences file, which must be opened before the first
 * request is built.
 */
package com.weltavan.Referral_Sales_Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.weltavan.Adaptor_MYPCP.Referral_History_Adaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Referral_History extends Fragment {

    /**
     * Set when onCreateView finds a cached view, so that onViewCreated keeps the existing row list
     * and ListView instead of replacing them with empty ones.
     */
    boolean isView = false;
    /**
     * Cached across onCreateView calls, so the layout is inflated and the history request is sent
     * only once per fragment instance.
     */
    View view;
    public AlertDialog alertDialog;
    private HttpStringRequest stringRequest;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * Static, so these hold the widgets from the most recent init_Widgets call, and every
     * instance's callbacks write to those widgets.
     */
    private static TextView tvTotal_REf_Histroy,tvNoReward;
    private static SharedPreferences sharedPreferences;
    public static ProgressBar progressCircle;
    /**
     * One map per history entry, with keys from the REF_HISTORY_* constants; rows are only ever
     * appended, never cleared.
     */
    ArrayList<HashMap<String, String>> listXpReward;
    ListView lvXpReward;

    /**
     * Each key is used both to read a field from a server history object and to store it in a row
     * map; REF_HISTORY_ORDER_ID is also the request parameter name in resend mode.
     */
    public static final String REF_HISTORY_TITLE = "salesreferral_title";
    public static final String REF_HISTORY_DESC = "salesreferral_desc";
    public static final String REF_HISTORY_CODE = "referral_code";
    public static final String REF_HISTORY_ON = "SentOn";
    public static final String REF_HISTORY_Sent = "salesreferral_name";
    public static final String REF_HISTORY_REDEEM = "ReedemDate";
    public static final String REF_HISTORY_STATUS = "order_status";
    public static final String REF_HISTORY_ORDER_ID = "order_id";
    public static final String REF_HISTORY_IMG = "salesreferral_img";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null)
        {
            view = inflater.inflate(R.layout.referal_history, container, false);

            alertDialog = new AlertDialog.Builder(getActivity()).create();

            // Must be opened before services_Webservices, because map_Key_Value reads every
            // identity field from it while the request is built.
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

            // Widgets are looked up before the request is queued, because both response callbacks
            // use progressCircle and the two TextViews.
            init_Widgets(view);

            // The literal "data" selects history-fetch mode; any other value is treated as an
            // order id to resend.
            services_Webservices(getActivity(), "data");
        }

        else {
            isView = true;
        }

        return view;
    }

    private void init_Widgets(View view)
    {
        progressCircle = (ProgressBar)view.findViewById(R.id.pbREf_Histroy);
        tvNoReward = (TextView) view.findViewById(R.id.tvNo_REf_Histroy);
        tvTotal_REf_Histroy = (TextView) view.findViewById(R.id.tv_Total_REf_Histroy);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only for a newly inflated view; the history response arrives after this, so
        // listXpReward and lvXpReward already exist when setData_ListView runs.
        if (!isView)
        {
            listXpReward = new ArrayList<>();
            lvXpReward = (ListView) view.findViewById(R.id.lvREf_Histroy);
        }
    }

    /**
     * data picks the mode: "data" loads the history list, and any other string is sent as the
     * order id for a resend. Both callbacks hide the spinner first, so it disappears whatever the
     * outcome.
     */
    public void services_Webservices( final FragmentActivity context, final String data)
    {
        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map_Key_Value(data), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressCircle.setVisibility(View.GONE);

                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));

                    // The body must be a JSON object with an integer "success" and a string
                    // "message"; if either is missing, the JSONException handler runs and nothing
                    // else changes.
                    if (jsonObject.getInt("success") == 1)
                    {
                        if (data.equals("data"))
                        {
                            // The server message goes into tvNoReward, but that view is made
                            // visible only when the adapter reports no rows.
                            setData_ListView();
                            tvNoReward.setText(jsonObject.getString("message"));
                        }

                        else {
                            // In resend mode the list is left untouched, and the server's message
                            // is shown as a toast.
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }

                    else
                    {
                        // On failure, history mode also shows the no-referrals header text, and
                        // both modes show the server message as a toast.
                        if (data.equals("data"))
                        {
                            tvTotal_REf_Histroy.setText("You haven't sent any referrals");
                        }
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch(NullPointerException ex)
                {
                    Log.d("Null", ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressCircle.setVisibility(View.GONE);

                // Fallback text for any status code not matched below; for example, a 403 with a
                // valid JSON body shows this default message.
                String status,serverMessage,message="ACME app encountered an internal error. Please try again.";
                NetworkResponse response = error.networkResponse;

                if(response == null)
                {
                    // No message is shown for timeouts or missing connection
                    if(error.getClass().equals(TimeoutError.class))
                    {
                    }

                    else if(error.getClass().equals(NoConnectionError.class))
                    {
                    }
                }

                else
                {
                    // Decoded with the platform default charset; the body must be JSON with
                    // "status" and "message", or the JSONException handler skips the toast
                    // entirely.
                    String result = new String(response.data);

                    try {
                        JSONObject object = new JSONObject(result);
                        Log.d("JSonREsponsem multipart", String.valueOf(object));
                        status = object.getString("status");
                        serverMessage = object.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", serverMessage);

                        // The server message is prefixed to a hint; for example, a 401 with
                        // message "Session expired" shows "Session expired Please login again".
                        if(response.statusCode == 404)
                        {
                            message = "Resource not found";
                        }

                        else if(response.statusCode == 401)
                        {
                            message = serverMessage+" Please login again";
                        }

                        else if(response.statusCode == 400)
                        {
                            message = serverMessage+" Check your inputs";
                        }

                        else if(response.statusCode == 500)
                        {
                            message = serverMessage+" Something is getting wrong";
                        }

                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Log.i("Error", message);
                        error.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    catch (NullPointerException x)
                    {
                        Log.d("App crasehd", "Scd Apointment");
                    }
                }
            }
        });

        // Caching is off, so each call reaches the server and a resend is not answered from a
        // stored response.
        stringRequest.setShouldCache(false);
        // 30 second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 30 seconds, about 60 seconds at worst before the error callback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Added to the shared application-wide Volley queue, which sends it asynchronously.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the request parameters; "function" chooses the server operation, and in resend mode
     * the order id is added under "order_id". A preference key that is absent is sent as a null
     * value.
     */
    private HashMap<String, String> map_Key_Value( String data)
    {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (data.equals("data"))
        {
            hashMap.put("function", "referralcodehistory");
        }
        else {
            hashMap.put("function", "resendreferralemail");
            hashMap.put(REF_HISTORY_ORDER_ID, data);
        }

        hashMap.put("ContractID", sharedPreferences.getString("contract_id", null));
        hashMap.put("CustomerID", sharedPreferences.getString("customer_id", null));
        hashMap.put("user_id", sharedPreferences.getString("user_id", null));
        hashMap.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        hashMap.put("regid", FirebaseInstanceId.getInstance().getToken());
        hashMap.put("os", "android");
        hashMap.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        hashMap.put("auth_token", sharedPreferences.getString("auth_token", null));

        // Only the parameter names are logged, not their values.
        Log.d("json", hashMap.keySet().toString());

        return hashMap;
    }

    /**
     * Every field listed below must be present in each "orderhistory" element. One missing field
     * throws, ends the loop, and leaves rows added so far in listXpReward, with no adapter set and
     * no count text.
     */
    private void setData_ListView()
    {
        try {
            jsonArray = jsonObject.getJSONArray("orderhistory");

            for (int x = 0; x < jsonArray.length(); x++) {

                JSONObject object = jsonArray.getJSONObject(x);
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put(REF_HISTORY_TITLE, object.getString(REF_HISTORY_TITLE));
                hashMap.put(REF_HISTORY_DESC, object.getString(REF_HISTORY_DESC));
                hashMap.put(REF_HISTORY_CODE, object.getString(REF_HISTORY_CODE));
                hashMap.put(REF_HISTORY_ON, object.getString(REF_HISTORY_ON));
                hashMap.put(REF_HISTORY_Sent, object.getString(REF_HISTORY_Sent));
                hashMap.put(REF_HISTORY_REDEEM, object.getString(REF_HISTORY_REDEEM));
                hashMap.put(REF_HISTORY_STATUS, object.getString(REF_HISTORY_STATUS));
                hashMap.put(REF_HISTORY_ORDER_ID, object.getString(REF_HISTORY_ORDER_ID));

                // An empty image string is stored as the "No Image" marker instead of an empty
                // value.
                if (object.getString(REF_HISTORY_IMG).equals(""))
                    hashMap.put(REF_HISTORY_IMG, "No Image");
                else
                    hashMap.put(REF_HISTORY_IMG, object.getString(REF_HISTORY_IMG));

                // Appended to the existing list, so calling this a second time would add duplicate
                // rows after the earlier ones.
                listXpReward.add(hashMap);
            }

            Referral_History_Adaptor referral_history_adaptor = new Referral_History_Adaptor(getActivity(), listXpReward);

            if (referral_history_adaptor.getCount() != 0)
                lvXpReward.setAdapter(referral_history_adaptor);
            else
                tvNoReward.setVisibility(View.VISIBLE);

            // Picks the singular or plural form: a length of 1 gives "You have sent 1 referral",
            // and a length of 3 gives "You have sent 3 referrals".
            if (jsonArray.length() > 0)
            {
                if (jsonArray.length() == 1)
                {
                    tvTotal_REf_Histroy.setText("You have sent " + jsonArray.length() + " referral");
                }
                else {
                    tvTotal_REf_Histroy.setText("You have sent " + jsonArray.length() + " referrals");
                }
            }

            else
            {
                tvTotal_REf_Histroy.setText("You haven't sent any referrals");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows data in a popup dropped down below anchorView, sized to the content's height and to
     * the screen width minus 100 pixels; for example, 1080 pixels gives 980.
     */
    public void displayPopupWindow(View anchorView, FragmentActivity context, String data) {

        try {

            int[] location = new int[2];
            tvTotal_REf_Histroy.getLocationOnScreen(location);
            //Initialize the Point with x, and y positions
            Point pointView = new Point();
            pointView.x = location[0];
            pointView.y = location[1];

            //Get Screen Width
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;

            PopupWindow popup = new PopupWindow(context);
            View layout = context.getLayoutInflater().inflate(R.layout.referal_history_anchor, null);
            popup.setContentView(layout);

            TextView tvReferal_Anchor = (TextView)layout.findViewById(R.id.tvReferal_Anchor);
            tvReferal_Anchor.setText(data);

            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setWidth(screenWidth - 100);
            // Outside-touchable and focusable together let a tap outside the popup or the back key
            // dismiss it.
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);

            // A background drawable is set, which PopupWindow needs on older Android versions
            // before a tap outside will dismiss it.
            popup.setBackgroundDrawable(ActivityCompat.getDrawable(context, R.color.zxing_transparent));

            popup.showAsDropDown(anchorView);
        }
        catch (Exception e)
        {
            // Any exception from the layout or display lookups is logged, and no popup is shown.
            Log.d("json error", e.getMessage());
        }

    }
}
