/*
 * Shows a list of referral chat threads loaded from a web service and lets the user search them by
 * a search type the server supplies. onViewCreated posts the initial "data" request. Its response
 * fills the list, builds the search-type choices from "SearchFilter", updates the drawer's unread
 * counter and enables the popup button. Submitting a query once a type is picked posts a "filter"
 * request, whose response refills the list. The static strFilter and strMsg_Type, together with
 * the jsonArray from the last response, decide which thread key an item tap reads and which screen
 * opens; credentials and the chosen thread pass through the "my_prefs" SharedPreferences.
 */
package com.weltavan.Referral_Sales_Chat.AdminReferral;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.AdminReferral_Chat_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanVehcileModel;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminReferral_Chat extends Fragment implements View.OnClickListener {

    /**
     * Keys read from each object in the response's "allchats" array, reused as keys in the row
     * maps handed to the list adapter.
     */
    public static final String CHAT_MSG = "message";
    public static final String CHAT_TITLE = "title";
    public static final String DATE = "msg_date";
    public static final String READ_UNREAD = "user2read";
    public static final String THREAD_ID = "threadid";
    public static final String TOTAL_UNREAD = "totalUnread";
    /**
     * Parsed body of the most recent response, read afterwards by setData_ListView and
     * setSpinnerModel.
     */
    JSONObject jsonObject;
    SharedPreferences sharedPreferences;
    ProgressBar progressCircle;
    TextView tvNOChat;
    TextView tvchatsHeading;
    ListView listview_Chats;
    private SparkButton btnPopUp;
    /**
     * Static, so it outlives this fragment instance; it holds the placeholder text until a popup
     * entry assigns a model ID to it.
     */
    public static String strFilter = "Select Search Type:";
    private SearchView searchView;
    /**
     * strSearch keeps the last submitted query for the filter request; strMsg_Type records the
     * filter that was in effect when the last successful response arrived.
     */
    public static String strSearch, strMsg_Type = "data";
    private AdminReferral_Chat_Adaptor adminReferral_chat_adaptor;
    ArrayList<HashMap<String, String>> chatsList;
    /**
     * Search-type choices for the popup: a placeholder entry first, then one entry per item of the
     * response's "SearchFilter" array.
     */
    ArrayList<PlanVehcileModel> arrayListMake;
    /**
     * Kept in a field so onDestroy can cancel the latest request.
     */
    private HttpStringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_referral_chats_list, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // Both statics are reset here because values left by an earlier instance would otherwise
        // carry over into this one.
        strFilter = "Select Search Type:";
        strMsg_Type = "data";
        init_Widgets(view);
        Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
        Drawer_MyPCP.layout_AdminSalesChat.setVisibility(View.GONE);
        return view;
    }

    private void init_Widgets(View view) {
        progressCircle = view.findViewById(R.id.pbChatlist);
        tvNOChat = view.findViewById(R.id.tvNoChatList);
        tvchatsHeading = view.findViewById(R.id.tvChatsHeading);
        btnPopUp = view.findViewById(R.id.btnAdminReferal_popup);
        // Stays disabled until the first response arrives, because the popup's choices are built
        // from that response.
        btnPopUp.setEnabled(false);
        searchView = view.findViewById(R.id.simpleSearchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("json", "onQueryTextSubmit    " + query);
                // Returning false leaves the SearchView to do its default submit handling.
                if (query.isEmpty()) return false;
                // A search type has to be chosen before searching
                if (strFilter.equals("Select Search Type:")) {
                    displayPopupWindow(btnPopUp);
                    return false;
                }
                // Must be stored before the request is built, since map_Key_Value reads it as
                // "SearchText".
                strSearch = query;
                progressCircle.setVisibility(View.VISIBLE);
                services_Webservices("filter");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("json", "onQueryTextChange");
                return false;
            }
        });
        Bundle bundle = getArguments();
        // The heading shows this only when the fragment was opened with arguments; a popup choice
        // later overwrites it.
        if (bundle != null) tvchatsHeading.setText("Start a conversion with " + bundle.getString(new DashBoard_MyPCP().bundle_Sales_Person));

        btnPopUp.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview_Chats = view.findViewById(R.id.listViewChats);

        listview_Chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    // Rows listed under these filter values carry their thread id as "threadid"
                    // and open the chat content screen. Any other filter reads "thread_id" and
                    // opens the new-chat screen instead.
                    if (strMsg_Type.equals("no") || strMsg_Type.equals("ChatTitle") || strMsg_Type.equals("Select Search Type:")) {
                        // The position indexes the last parsed "allchats" array, which
                        // setData_ListView turned into adapter rows in the same order.
                        editor.putString("threadid", jsonArray.getJSONObject(position).getString("threadid"));
                        editor.putInt("chatPos", position);
                        editor.putBoolean("chatPosBoolean", true);
                        // chatPos and chatPosBoolean let setData_ListView scroll back to this row
                        // when the list is rebuilt.
                        editor.commit();
                        ((Drawer_MyPCP) getActivity()).getFragment(new Admin_Referral_Chats_Content(), -1);
                    } else {
                        editor.putString("threadid", jsonArray.getJSONObject(position).getString("thread_id"));
                        editor.putInt("chatPos", position);
                        editor.putBoolean("chatPosBoolean", true);
                        editor.commit();
                        // Clears the query before leaving for the new-chat screen, so the search
                        // box comes back empty.
                        searchView.setQuery("", false);
                        searchView.clearFocus();
                        ((Drawer_MyPCP) getActivity()).getFragment(new Admin_Add_New_Chat(), -1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The initial load; its response also supplies the search types, the unread count and the
        // empty-list message.
        services_Webservices("data");
    }

    private void services_Webservices(final String dataType) {

        String strUrl = "https://service.example/mobile/webservices/final.php?version=9";
        // dataType selects the request parameters in map_Key_Value and decides which parts of the
        // response are applied.
        stringRequest = new HttpStringRequest(strUrl, map_Key_Value(dataType),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressCircle.setVisibility(View.GONE);
                        btnPopUp.setEnabled(true);
                        try {
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse", String.valueOf(jsonObject));
                            String getResult = jsonObject.toString();
                            // Log the response in chunks, as long log lines get cut off
                            int maxLogSize = 1000;
                            // Loops one time more than the number of whole 1000-char chunks. For a
                            // 2500-char body, i runs 0..2 and logs 0–1000, 1000–2000 and
                            // 2000–2500; a 2000-char body ends with an empty 2000–2000 chunk.
                            for (int i = 0; i <= getResult.length() / maxLogSize; i++) {
                                int start = i * maxLogSize;
                                int end = (i + 1) * maxLogSize;
                                end = end > getResult.length() ? getResult.length() : end;
                                Log.v("json", getResult.substring(start, end));
                            }
                            if (jsonObject.getInt("success") == 1) {
                                // Recorded here so a later item tap matches the filter that
                                // produced the rows now shown.
                                strMsg_Type = strFilter;
                                // Only the initial load refreshes the search types, the drawer
                                // counter and the stored count; search results replace the rows
                                // alone.
                                if (dataType.equals("data")) {
                                    setData_ListView();
                                    setSpinnerModel("SearchFilter");
                                    Drawer_MyPCP.tvAdminRef_Count.setText(jsonObject.getString("ReferralUnreadCount"));
                                    // Also stored in preferences so the count is kept beyond this
                                    // screen.
                                    sharedPreferences.edit().putString("ReferralUnreadCount", jsonObject.getString("ReferralUnreadCount")).commit();
                                    tvNOChat.setText(jsonObject.getString("message"));
                                } else {
                                    setData_ListView();
                                    tvNOChat.setText(jsonObject.getString("message"));
                                }
                            } else {
                                // On failure the list keeps its previous rows; only the server's
                                // message is shown.
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Log.d("Null", "App Crashed");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    progressCircle.setVisibility(View.GONE);
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    // A specific message is chosen only when no HTTP response came back. The exact
                    // class is compared, so subclasses of these errors get the generic text.
                    if (volleyError.networkResponse == null) {
                        if (volleyError.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });


        stringRequest.setShouldCache(false);
        // Uses an initial timeout of 0 with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    private HashMap<String, String> map_Key_Value(String dataType) {
        HashMap<String, String> map = new HashMap<>();
        // Any dataType other than "data" becomes a search request carrying the current strFilter
        // and strSearch.
        if (dataType.equals("data")) map.put("function", "referralallchat");
        else {
            map.put("function", "searchreferralchatcontract");
            map.put("SearchFilter", strFilter);
            map.put("SearchText", strSearch);
        }
        // Values missing from preferences are put into the map as null.
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");

        Log.d("json", map.toString());
        // Added after the log call, so the logged map never includes the token.
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        return map;
    }

    /**
     * Holds the last "allchats" array; the list's item-click handler reads thread ids from it by
     * position.
     */
    private JSONArray jsonArray;

    private void setData_ListView() {
        // Each call rebuilds the rows from scratch. If any entry lacks a required key, the
        // JSONException skips the adapter update and the list keeps its previous rows.
        chatsList = new ArrayList<>();
        try {
            jsonArray = jsonObject.getJSONArray("allchats");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put(CHAT_TITLE, jsonObject.getString(CHAT_TITLE));
                map.put(DATE, jsonObject.getString(DATE));
                map.put(CHAT_MSG, jsonObject.getString(CHAT_MSG));
                map.put(TOTAL_UNREAD, jsonObject.getString(TOTAL_UNREAD));
                // Entries without the read flag default to "yes".
                if (jsonObject.has(READ_UNREAD)) map.put(READ_UNREAD, jsonObject.getString(READ_UNREAD));
                else map.put(READ_UNREAD, "yes");
                chatsList.add(map);
            }
            adminReferral_chat_adaptor = new AdminReferral_Chat_Adaptor(getActivity(), chatsList);
            listview_Chats.setAdapter(adminReferral_chat_adaptor);
            // The empty-list text is shown only when no rows came back.
            if (adminReferral_chat_adaptor.getCount() != 0) tvNOChat.setVisibility(View.GONE);
            else tvNOChat.setVisibility(View.VISIBLE);

            // The flag defaults to true, so when nothing is stored the list selects position 0.
            if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
                listview_Chats.setSelection(sharedPreferences.getInt("chatPos", 0));
            }
        } catch (JSONException e) {
            Log.d("json", e.getMessage());
            e.printStackTrace();
        }
    }

    private void displayPopupWindow(View view) {
        try {
            final int[] location = new int[2];
            tvchatsHeading.getLocationOnScreen(location);

            final Point point = new Point();
            point.x = location[0];
            point.y = location[1];


            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            // Only the screen width is used, to size the popup.
            int width = outSize.x;


            final PopupWindow popup = new PopupWindow(getActivity());
            View layout = getActivity().getLayoutInflater().inflate(R.layout.referal_popup, null);
            popup.setContentView(layout);

            final String[] arrayList = new String[]{"Select Search Type:", "Contract Number", "Customer Name", "Recent Chat"};

            ListView listPopUp = layout.findViewById(R.id.listPopUp);
            new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayList);
            // The popup lists the PlanVehcileModel entries built by setSpinnerModel, shown through
            // each model's toString.
            ArrayAdapter<PlanVehcileModel> adapter = new ArrayAdapter<PlanVehcileModel>(getActivity(), android.R.layout.simple_list_item_1, arrayListMake);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            listPopUp.setAdapter(adapter);

            listPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;

                    // strFilter takes the entry's model ID before the placeholder check below, so
                    // choosing the placeholder still assigns its ID and leaves the popup open.
                    strFilter = ((PlanVehcileModel) listView.getItemAtPosition(position)).getModelID();
                    String s = ((PlanVehcileModel) listView.getItemAtPosition(position)).getModel();
                    if (s.equals("Select Search Type:")) return;
                    tvchatsHeading.setText("Search by " + s);
                    Log.d("json", strFilter);
                    popup.dismiss();
                }
            });



            // Wrap the content height and span almost the whole screen width
            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Leaves a 100-px margin; on a 1080-px-wide screen the popup is 980 px wide.
            popup.setWidth(width - 100);
            // Together with focus and the background drawable set below, a touch outside the popup
            // dismisses it.
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);

            // Clear the default translucent background
            popup.setBackgroundDrawable(ActivityCompat.getDrawable(getActivity(), R.color.zxing_transparent));

            // Show the popup below the given view
            popup.showAsDropDown(view);
        } catch (Exception e) {
            Log.d("json error", e.getMessage());
        }

    }

    private void setSpinnerModel(String strJsonKey) {
        // Rebuilt from scratch, so the choices always mirror the latest "data" response.
        arrayListMake = new ArrayList<>();
        try {
            PlanVehcileModel model = new PlanVehcileModel();
            model.setModel("Select Search Type:");
            // The placeholder is always the first entry, even when the response has no
            // "SearchFilter" array.
            model.setModelID("-00");
            arrayListMake.add(model);

            // Each array item supplies a display "Name" and a "Key", which becomes the value sent
            // as SearchFilter.
            if (jsonObject.has(strJsonKey)) {
                JSONArray jsonArray = jsonObject.getJSONArray(strJsonKey);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PlanVehcileModel planModel = new PlanVehcileModel();
                    planModel.setModel(jsonObject.getString("Name"));
                    planModel.setModelID(jsonObject.getString("Key"));
                    arrayListMake.add(planModel);
                }
            }
        } catch (Exception e) {
            Log.d("json", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the popup button is registered with this listener.
        switch (v.getId()) {
            case R.id.btnAdminReferal_popup:
                displayPopupWindow(btnPopUp);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops Volley from delivering the response to listeners that would touch this
        // fragment's destroyed views.
        stringRequest.cancel();
        super.onDestroy();
    }
}
