/*
 * Fragment that fetches the dealer's quick specials from the web service and lists them in a
 * ListView. onCreateView reads the stored session values and queues the request. onViewCreated
 * builds the row list and the header before the Volley callback can run on the main thread. A
 * successful response is parsed into jsonObject and then turned into one map per special by
 * setData_ListView, which also restores a saved scroll position. Pressing back clears that saved
 * position, cancels the request and asks the host drawer activity to show the dashboard.
 */
package com.weltavan.Notification_Specials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.weltavan.Adaptor_MYPCP.Notification_Adaptor;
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

public class Notifications_Specials extends Fragment {

    /**
     * Each key constant doubles as the JSON field name read from the response and as the row-map
     * key passed to the adapter.
     */
    public static final String NOTIFY_IMAGE = "ImageSrc";

    /*
     * Hash map keys
     * */
    public static final String NOTIFY_BODY = "Body";
    public static final String END_DATE = "EndDate";
    public static final String TITLE = "Title";
    public static final String DEALER_LOGO = "DealerLogo";
    /**
     * The response's top-level message field is shown in tvNoNotification.
     */
    public final static String CHAT_MESSAGE = "message";
    public static final String QID = "QID";

    /**
     * Holds the last parsed response; setData_ListView reads it, so it must be assigned before
     * that call.
     */
    private JSONObject jsonObject;
    ListView listView_notifications;
    /**
     * One map per special. It is created in onViewCreated and only appended to, so each successful
     * load adds rows to whatever is already there.
     */
    ArrayList<HashMap<String, String>> arrayList;
    private ProgressBar progressCircle;
    private TextView tvNoNotification;
    /**
     * Kept so the in-flight request can be cancelled from onDestroyView and from the back-key
     * handler.
     */
    private HttpStringRequest stringRequest;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications, container, false);
        // Same preference file that the back-key handler writes chatPos and chatPosBoolean into.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        // The request is queued before onViewCreated runs. This is safe because Volley delivers
        // the response later on the main thread, once arrayList and the ListView exist.
        services_Webservices();
        return view;
    }

    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbNotification);
        tvNoNotification = (TextView) view.findViewById(R.id.tvNo_Notification);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arrayList = new ArrayList<>();
        listView_notifications = (ListView) view.findViewById(R.id.lv_Notify);
        listView_notifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Inflated with no parent and added before any adapter is set, which older ListView
        // versions require for header views.
        View header = getActivity().getLayoutInflater().inflate(R.layout.listview_header, null);
        listView_notifications.addHeaderView(header);
    }

    private void services_Webservices() {
        HashMap<String, String> map = new HashMap<>();
        map.put("function", "quickspecial");
        // Missing preferences yield null values in the request map.
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os","android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

        stringRequest = new HttpStringRequest("https://dealerhub.example/mobile/webservices/final.php?version=9", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            // Anything other than success 1 leaves the list empty and only shows a
                            // toast.
                            if (jsonObject.getInt("success") == 1) {
                                setData_ListView();
                                // setData_ListView runs first and may make tvNoNotification
                                // visible when there are no rows. Its text is then set to the
                                // server message.
                                tvNoNotification.setText(jsonObject.getString(CHAT_MESSAGE));
                                listViewHeader_Data(listView_notifications, jsonObject.getString(DEALER_LOGO));
                            } else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressCircle.setVisibility(View.GONE);
                // Volley leaves networkResponse null when no HTTP reply arrived, for example on a
                // timeout or with no connection.
                NetworkResponse networkResponse = volleyError.networkResponse;
                String errorMessage = "DEALERHUB app encountered an internal error. Please try again.";
                if (networkResponse == null) {
                    // Exact class comparison, so subclasses of these errors keep the generic
                    // message.
                    if (volleyError.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    // The error body must be JSON with both status and message. If either is
                    // missing, the JSONException is caught and the generic message stays. Example:
                    // a 401 with message "Session expired." produces "Session expired. Please
                    // login again".
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    }
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                volleyError.printStackTrace();
            }
        });
        // Disabling the cache makes every opening of the screen fetch fresh data.
        stringRequest.setShouldCache(false);
        // a timeout of 0 means no timeout
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue, which calls back on the main thread.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private void listViewHeader_Data(ListView listView, String dealer_logo) {
        // findViewById on the ListView searches its children, so it reaches the logo view inside
        // the header.
        ImageView imageView_Logo = (ImageView) listView.findViewById(R.id.imgDealerlogo);
    }

    /**
     * Any item missing one of the six fields throws JSONException. The remaining items are then
     * skipped and no adapter is created. An empty array produces no rows and shows the empty-state
     * text. Example: three items give three row maps.
     */
    private void setData_ListView() {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("quickspecials_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(TITLE, object.getString(TITLE));
                hashMap.put(END_DATE, object.getString(END_DATE));
                hashMap.put(NOTIFY_BODY, object.getString(NOTIFY_BODY));
                hashMap.put("allreadSpecial", object.getString("allreadSpecial"));
                hashMap.put(QID, object.getString(QID));
                // An empty ImageSrc is replaced by the text "No Image" so the adapter sees a
                // marker instead of an empty path.
                if (object.getString(NOTIFY_IMAGE).equals("")) {
                    hashMap.put(NOTIFY_IMAGE, "No Image");
                } else {
                    hashMap.put(NOTIFY_IMAGE, object.getString(NOTIFY_IMAGE));
                }
                arrayList.add(hashMap);

            }
            Notification_Adaptor adapter = new Notification_Adaptor(getActivity(), arrayList);
            // The ListView is only given an adapter when there are rows; otherwise only the
            // empty-state label is shown.
            if (adapter.getCount() != 0) {
                listView_notifications.setAdapter(adapter);
            } else {
                tvNoNotification.setVisibility(View.VISIBLE);
            }
            // The flag defaults to true, so a stored chatPos (default 0) is restored unless the
            // back handler has set the flag to false. Positions count the header as position 0.
            if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
                listView_notifications
                        .setSelection(sharedPreferences.getInt("chatPos", 0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void finish_Fragment() {
        // popBackStack is asynchronous, so the entry count stays constant during the loop and one
        // pop is queued per existing entry.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops Volley from delivering the callback, which would otherwise touch views
        // that no longer exist.
        stringRequest.cancel();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive the hardware back key through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is acted on, so a single press navigates once. Returning
                // true consumes the press so the activity does not also handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            // Removing chatPos and setting the flag to false makes the next load
                            // start at the top. The cast requires the host activity to be
                            // Drawer_MyPCP, and null references are swallowed.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.remove("chatPos");
                            editor.putBoolean("chatPosBoolean", false);
                            editor.apply();
                            stringRequest.cancel();
                            ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                        } catch (NullPointerException e) {
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }
}
