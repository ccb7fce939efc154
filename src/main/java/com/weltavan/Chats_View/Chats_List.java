/*
 * Fetches the signed-in user's chat threads from a web service and lists them, opening a thread or
 * the new-chat screen through the host Drawer_MyPCP. onCreateView binds the views and preferences;
 * onViewCreated sets up the list's tap handler and sends the request; the response callback stores
 * the parsed object, and setData_ListView turns its "allchats" array into row maps for the
 * adapter. State is shared through the "my_prefs" preferences: credentials are read to build the
 * request, and a tapped thread id and position are written there for Chats_Content and for
 * restoring the scroll on the next visit. The back key clears that position and returns to the
 * dashboard.
 */
package com.weltavan.Chats_View;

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

public class Chats_List extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Opened in onCreateView, which runs before onViewCreated, so it is set before the request
     * parameters or the tap handler read it.
     */
    SharedPreferences sharedPreferences;
    private Chatslist_Adaptor serviceDetailAdaptor;
    /**
     * One map per chat, keyed by the constants below; it is recreated in onViewCreated, so each
     * view creation starts with no rows.
     */
    ArrayList<HashMap<String, String>> chatsList;
    ListView listview_Chats;
    /**
     * Last parsed response, assigned in onResponse just before setData_ListView reads its
     * "allchats" array.
     */
    JSONObject jsonObject;
    TextView tvNOChat;
    ProgressBar progressCircle;
    /**
     * Kept so the add button, the back key and onDestroy can cancel the pending fetch.
     */
    private HttpStringRequest stringRequest;

    /**
     * Keys for the row maps; each equals the JSON field name copied into it in setData_ListView.
     */
    public static final String CHAT_TITLE="title";
    public static final String TOTAL_UNREAD="totalUnread";
    public static final String READ_UNREAD="user1read";
    public static final String DATE="msg_date";
    public static final String CHAT_MSG="message";
    public static final String THREAD_ID="threadid";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.chats_list,container,false);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
        progressCircle = (ProgressBar)view. findViewById(R.id.pbChatlist);
        tvNOChat=(TextView) view.findViewById(R.id.tvNoChatList);
        // Sets the host's static FRAGEMNT_TRANSCATION flag to "n" each time this view is created.
        Drawer_MyPCP.FRAGEMNT_TRANSCATION="n";
        SparkButton addNewChat_button = (SparkButton) view.findViewById(R.id.addChat);
        addNewChat_button.setOnClickListener(this);

        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatsList = new ArrayList<HashMap<String, String>>();
        listview_Chats=(ListView)view.findViewById(R.id.listViewChats);
        // Rows are added in the same order as jsonArray, so the list position also indexes the
        // matching thread in the array.
        listview_Chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    editor.putString("threadid",jsonArray.getJSONObject(position).getString("threadid"));
                    editor.putInt("chatPos",position);
                    editor.putBoolean("chatPosBoolean",true);
                    // commit writes synchronously, so the thread id is stored before Chats_Content
                    // is created on the next line.
                    editor.commit();
                } catch (JSONException e) {
                    // If the element has no "threadid", the preferences are left unchanged, but
                    // navigation to Chats_Content still happens.
                    e.printStackTrace();
                }
                ((Drawer_MyPCP) getActivity()).getFragment(new Chats_Content(), -1);
            }
        });
        // Sent only after the tap listener is attached; the result arrives later through the
        // Volley callbacks.
        services_Webservices();
    }
    /**
     * Any preference that was never stored is sent as a null value for its key.
     */
    private HashMap<String, String> fetch_Arguments_URL()
    {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("function","allchat");
        params.put("ContractID", sharedPreferences.getString("contract_id", null));
        params.put("CustomerID", sharedPreferences.getString("customer_id", null));
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("os", "android");
        params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        params.put("auth_token",  sharedPreferences.getString("auth_token", null));

        return params;
    }
    private void services_Webservices() {
        String finalURL = "https://app.example/mobile/webservices/final.php?version=9";
        stringRequest = new HttpStringRequest( finalURL, fetch_Arguments_URL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String blogsResult) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(blogsResult);
                            // A reply such as {"success":1,"message":"...","allchats":[...]} fills
                            // the list; the message goes into tvNOChat, which becomes visible only
                            // when no rows result.
                            if (jsonObject.getInt("success")==1){
                                tvNOChat.setText(jsonObject.getString("message"));
                                setData_ListView();
                            }else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(),"No Valid Data",Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressCircle.setVisibility(View.GONE);
                            // Kept when the server did send an HTTP response, or when the failure
                            // is neither a timeout nor a missing connection.
                            String message = "Carebase app encountered an internal error. Please try again.";

                            if (error.networkResponse == null) {

                                // The class is compared for exact equality, so a subclass of
                                // either error falls back to the default message.
                                if (error.getClass().equals(TimeoutError.class)) {
                                    message = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {

                                    message = "Failed to connect server";
                                }

                            }
                            Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {

                        }
                    }
                });


        // With caching off, every visit fetches current chats; the retry policy allows one retry
        // with the default backoff multiplier.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Holds the "allchats" array from the last successful response; the tap handler reads thread
     * ids from it by position.
     */
    private JSONArray jsonArray;


    /**
     * Any missing field makes getString throw, which ends the loop: rows added so far stay in
     * chatsList, but no adapter is attached and the empty text is not shown.
     */
    private void setData_ListView(){
        HashMap<String, String> listHash;
        try {
            jsonArray = jsonObject.getJSONArray("allchats");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject chatsListData=jsonArray.getJSONObject(i);
                listHash = new HashMap<String, String>();
                listHash.put(CHAT_TITLE,chatsListData.getString("title"));
                listHash.put(DATE,chatsListData.getString("msg_date"));
                listHash.put(CHAT_MSG,chatsListData.getString("message"));
                listHash.put(TOTAL_UNREAD,chatsListData.getString("totalUnread"));
                listHash.put(READ_UNREAD,chatsListData.getString("user1read"));
                chatsList.add(listHash);
            }
            serviceDetailAdaptor =new Chatslist_Adaptor(getActivity(),chatsList);
            // For example, an empty "allchats" array gives a count of 0, so the "no chat" text is
            // shown instead of the list.
            if(serviceDetailAdaptor.getCount()!=0){
                listview_Chats.setAdapter(serviceDetailAdaptor);
            }
            else {
                tvNOChat.setVisibility(View.VISIBLE);
            }

            // On a first visit nothing is stored, so the defaults (true, position 0) scroll to the
            // top; after the back key stores false, the restore is skipped.
            if(sharedPreferences.getBoolean("chatPosBoolean",true))
                listview_Chats.setSelection(sharedPreferences.getInt("chatPos",0));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addChat) {
            // Cancelling first keeps the fetch callbacks from updating this fragment's views after
            // the new screen replaces it.
            stringRequest.cancel();
            ((Drawer_MyPCP) getActivity()).getFragment(new Add_New_Chat(), -1);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int id1 = parent.getId();
        if (id1 == R.id.listViewChats) {
            ((Drawer_MyPCP) getActivity()).getFragment(new Chats_Content(), -1);
        }
    }
    @Override
    public void onDestroy() {

        // Stops Volley from delivering this request's callbacks once the fragment is gone.
        stringRequest.cancel();
        super.onDestroy();
    }

    private void finish_Fragment()
    {
        FragmentManager fragmentManager =getActivity().getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view must be focusable and hold focus to receive key events through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press acts once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Removing the position and storing false means the next visit to this
                        // list starts at the top instead of the last tapped thread.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("chatPos");
                       editor.putBoolean("chatPosBoolean",false);
                        editor.commit();
                        stringRequest.cancel();
                        ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                        // handle back button's click listener
                        return true;
                    }

                }
                // Returning false leaves every other key to the default handling.
                return false;
            }
        });
    }

}
