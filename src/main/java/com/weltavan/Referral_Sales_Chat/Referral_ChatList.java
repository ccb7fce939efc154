/*
 * Shows the user's referral chat threads fetched from a web service, with pull-to-refresh and
 * navigation into a thread or to a new-chat screen. Once the view exists, a posted runnable starts
 * the refresh indicator and calls services_Webservices, which sends session values read from
 * SharedPreferences. A successful response is kept in jsonObject and turned by setData_ListView
 * into chatsList rows for the adapter, while jsonArray is kept so a tapped row can be mapped to
 * its thread id. Tapping a row saves the thread id and position to preferences before the content
 * fragment is shown, and the back key clears that position.
 */
package com.weltavan.Referral_Sales_Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Chatslist_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Referral_ChatList extends Fragment implements View.OnClickListener , AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    ListView listview_Chats;
    TextView tvchatsHeading;
    TextView tvNOChat;
    ProgressBar progressCircle;
    JSONObject jsonObject;
    /**
     * Holds the chats from the last successful response; it is set only in setData_ListView, and
     * row positions index into it directly.
     */
    private JSONArray jsonArray;
    ArrayList<HashMap<String ,String>> chatsList;
    private Chatslist_Adaptor serviceDetailAdaptor;
    SharedPreferences sharedPreferences ;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The latest request, replaced on every load and kept so it can be cancelled when leaving the
     * screen.
     */
    private HttpStringRequest stringRequest;

    //Keys
    public static final String TOTAL_UNREAD = "totalUnread";
    /**
     * Also serves as the SharedPreferences key under which the tapped thread's id is stored.
     */
    public static final String THREAD_ID = "threadid";
    /**
     * These names are both the JSON field names read from each chat object and the map keys passed
     * to the adapter.
     */
    public static final String CHAT_TITLE = "title";
    public static final String CHAT_MSG = "message";
    public static final String DATE = "msg_date";
    public static final String READ_UNREAD = "user1read";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.referral_chats_list,container,false);

        // The same "my_prefs" file supplies the request parameters and stores the selected chat
        // position.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        init_Widgets(view);

        Drawer_MyPCP.FRAGEMNT_TRANSCATION ="n";

        SparkButton addChat = (SparkButton)view.findViewById(R.id.addChat);
        addChat.setOnClickListener(this);

        return view;
    }



    private void init_Widgets(View view) {
        progressCircle = (ProgressBar)view.findViewById(R.id.pbChatlist);
        tvNOChat = (TextView)view.findViewById(R.id.tvNoChatList);
        tvchatsHeading = (TextView)view.findViewById(R.id.tvChatsHeading);

        // The heading is set only when arguments were supplied; the key name is read from a field
        // of a newly constructed DashBoard_MyPCP.
        Bundle arguments = getArguments();
        if (arguments!= null){
            tvchatsHeading.setText("Start a conversion with " +
                    arguments.getString(new DashBoard_MyPCP().bundle_Sales_Person));
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before the posted load runs, so setData_ListView always has a list to fill.
        chatsList = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.sr_ReferralChat);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the view is attached, so the refresh indicator can
        // actually appear.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                services_Webservices();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.dodgerblue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.gray));

        listview_Chats = (ListView)view.findViewById(R.id.listViewChats);

        listview_Chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = sharedPreferences.edit();

                try {
                    // Position maps straight into jsonArray because rows are built from it in the
                    // same order. If threadid is missing, the exception skips the commit, so
                    // nothing is saved, but navigation still happens.
                    JSONObject jsonObj = jsonArray.getJSONObject(position);
                    editor.putString(THREAD_ID,jsonObj.getString("threadid"));
                    // chatPos and chatPosBoolean let setData_ListView scroll back to this row when
                    // the list is shown again.
                    editor.putInt("chatPos",position);
                    editor.putBoolean("chatPosBoolean",true);
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((Drawer_MyPCP)getActivity()).getFragment(new Referral_Chats_Content(),-1);
            }
        });
    }



    @Override
    public void onRefresh() {
        // Each pull sends a new request and overwrites stringRequest with it.
        swipeRefreshLayout.setRefreshing(true);
        services_Webservices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addChat:

                // Cancelling stops the pending load from delivering its response to this fragment
                // after it has been replaced.
                stringRequest.cancel();
                ((Drawer_MyPCP)getActivity()).getFragment(new Referral_Add_New_Chat(),-1);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Navigates without saving a thread id or position, unlike the anonymous listener set on
        // the list in onViewCreated.
        switch (parent.getId()){

            case R.id.listViewChats:

                ((Drawer_MyPCP)getActivity()).getFragment(new Referral_Chats_Content(),-1);

                break;
        }
    }



    private void services_Webservices() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("function", "allreferralchat");
        // A key that is absent from preferences puts a null value into the parameter map.
        params.put("ContractID", sharedPreferences.getString("contract_id", null));
        params.put("CustomerID", sharedPreferences.getString("customer_id", null));
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("os", "android");
        params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        params.put("auth_token", sharedPreferences.getString("auth_token", null));


        stringRequest = new HttpStringRequest("https://service-host.example/mobile/webservices/final.php?version=9", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both indicators are stopped before parsing, so they stop even if the
                        // response cannot be parsed.
                        progressCircle.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        try {
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse",String.valueOf(jsonObject));

                            // A missing success field throws JSONException, which is caught and
                            // logged without a message to the user.
                            if (jsonObject.getInt("success") == 1) {
                                // The server's message is placed in the empty-list label; it
                                // becomes visible only when no rows are returned.
                                tvNOChat.setText(jsonObject.getString("message"));
                                setData_ListView();
                            }else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressCircle.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            String errorMsg = "MYPCP app encountered an internal error. Please try again.";

                            // Specific messages are chosen only when there is no HTTP response: a
                            // timeout gives "Request timeout", a connection failure gives "Failed
                            // to connect server", and anything else, including server error
                            // replies, keeps the generic text. Exact class comparison means
                            // subclasses of those errors fall back to the generic message.
                            if (error.networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            }
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Caching is off, so each refresh reaches the server.
        stringRequest.setShouldCache(false);
        // Arguments are initial timeout in milliseconds, maximum retries and backoff multiplier:
        // here 0, one retry, and no growth between attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private void setData_ListView() {

        try {

            // The adapter must already exist when rows are present, because rows are only added in
            // an earlier run that also created it; clearing first stops old rows from doubling up.
            if (!chatsList.isEmpty()) {
                chatsList.clear();
                serviceDetailAdaptor.notifyDataSetChanged();
            }

            // A missing allchats field throws and is caught below, leaving the list cleared.
            jsonArray = jsonObject.getJSONArray("allchats");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                HashMap<String, String> map = new HashMap<>();
                // Any missing field throws here and ends the loop, keeping the rows built so far
                // but creating no new adapter.
                map.put(CHAT_TITLE, jsonObj.getString(CHAT_TITLE));
                map.put(DATE, jsonObj.getString(DATE));
                map.put(CHAT_MSG, jsonObj.getString(CHAT_MSG));
                map.put(TOTAL_UNREAD, jsonObj.getString(TOTAL_UNREAD));
                map.put(READ_UNREAD, jsonObj.getString(READ_UNREAD));

                chatsList.add(map);
            }

            // A new adapter is built on every load and replaces the previous one.
            serviceDetailAdaptor = new Chatslist_Adaptor(getActivity(), chatsList);

            // With zero rows the old, now empty adapter stays attached and the message label is
            // shown instead.
            if (serviceDetailAdaptor.getCount() != 0) {
                listview_Chats.setAdapter(serviceDetailAdaptor);
            } else {
                tvNOChat.setVisibility(View.VISIBLE);
            }

            // The flag defaults to true, so it restores the position even before it has ever been
            // written; chatPos then defaults to 0, the top. For example, after tapping row 5 and
            // coming back, the list scrolls to row 5, whereas after a back press the flag is false
            // and no scrolling happens.
            boolean position = sharedPreferences.getBoolean("chatPosBoolean",true);
            if(position){
                int chat_Position = sharedPreferences.getInt("chatPos",0);
                listview_Chats.setSelection(chat_Position);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public void onDestroy() {
        // Stops a pending load from calling back into a destroyed fragment.
        stringRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and hold focus, or it would not receive the back key
        // event.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on the down event handles each press once rather than also on the
                // key release.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Clearing the saved position makes the next visit start without restoring
                        // a row.
                        editor.remove("chatPos");
                        editor.putBoolean("chatPosBoolean",false);
                        editor.commit();

                        stringRequest.cancel();
                        ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(),-2);
                        // Returning true consumes the back key so the default back handling does
                        // not also run.
                        return true;
                    }
                }
                // Other keys are left to the normal handlers.
                return false;
            }
        });

    }
}
