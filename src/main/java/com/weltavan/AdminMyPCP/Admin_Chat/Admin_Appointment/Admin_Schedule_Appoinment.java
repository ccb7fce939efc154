/*
 * Fragment that shows an administrator's list of scheduled service appointments loaded from a
 * remote webservice through Volley, with paging, text search, a sort popup and three toolbar
 * filter toggles. Every request goes through services_Webservices(tag): map_Key_Value(tag) builds
 * the POST parameters, and the response is handled by a switch on the same tag. List responses are
 * turned into row maps by setData_ListView and setListview and appended to chatsList, which the
 * adapter displays. Paging depends on shared fields: strOffset, strFilter and the filter flags are
 * read when a request is built, and strOffset is replaced from each successful response. Tapping a
 * row stores its thread in SharedPreferences before opening the chat screen, and onResume later
 * reads "json_prefs" back to refresh that row.
 */
package com.weltavan.AdminMyPCP.Admin_Chat.Admin_Appointment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.Adaptor_MYPCP.AdminAppointment_Adaptor;
import com.weltavan.AdminMyPCP.AdminDashBoard;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat_Content;
import com.weltavan.AdminMyPCP.Admin_Chat.Custome_info_Dialogue;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanVehcileModel;
import com.varunest.sparkbutton.SparkButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the four host toolbar icons and the sort popup button, and reloads the first
 * page on swipe-to-refresh.
 */
public class Admin_Schedule_Appoinment extends Fragment implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept across onCreateView calls, so returning from the back stack reuses the inflated layout
     * and the rows already loaded.
     */
    View view;

    public ProgressBar progressBar;
    public AVLoadingIndicatorView progressCircle;
    TextView tvNOChat, tvchatsHeading;

    private HttpStringRequest stringRequest;


    ListView listview_Chats;
    /**
     * Row data keyed by the constants below; the adapter is built over this same list instance, so
     * clear/add followed by notifyDataSetChanged is how the display is updated.
     */
    ArrayList<HashMap<String,String>> chatsList;
    private AdminAppointment_Adaptor adminReferral_chat_adaptor;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort options for the popup, rebuilt by setSpinnerModel on each "data" response; entry 0 is
     * always the "Sort by:" placeholder with id "-00".
     */
    ArrayList<PlanVehcileModel> arrayListMake;

    private JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * These keys are used both as JSON field names in the response and as keys of each row map, so
     * setListview and the adapter must agree on them.
     */
    public static final String ADMIN_APPOINT_NAME = "CustomerName";
    public static final String ADMIN_APPOINT_DEALER = "DealerTitle";
    public static final String ADMIN_APPOINT_DATE = "CreatedDate";
    public static final String ADMIN_APPOINT_SERVICE = "ScheduleService";
    public static final String ADMIN_APPOINT_DATE_TIME = "ScheduleDateTime";
    public static final String ADMIN_APPOINT_STATUS = "ScheduleStatus";
    public static final String ADMIN_APPOINT_SERVICE_ID = "ScheduleServiceID";
    public static final String CHAT_GUEST = "IsGuest";
    public static final String ADMIN_APOINT_SUGGESTED_DATE = "SuggestedDateTime";
    public static final String THREAD_ID = "threadid";

    private SearchView searchView;
    private SparkButton btnPopUp;
    /**
     * Holds a search text, a sort option id, or one of the placeholders "Select Search Type:" and
     * "Sort by:"; map_Key_Value treats both placeholders as "no search or sort".
     */
    public  String strFilter = "Select Search Type:";
    public   String strSearch,strIsGuest = "0";
    /**
     * strOffset is the paging cursor: reset to "0" before a full reload and replaced by the
     * "offset" of each successful response. The filters are off when empty; unread is on when
     * "no", favourite and flag when "1".
     */
    private String strOffset = "0",strUnRead ="",strFavourite="",strFlag = "";
    /**
     * Index of the row last opened from the list, -1 when none; "data" and default responses reset
     * it because the rows are rebuilt. Being static, it is shared by every instance of this
     * fragment.
     */
    public static int selectedPosition;

    SharedPreferences sharedPreferences;

    /**
     * Row that "cancel" and "update" responses write back into; this class never assigns it, so it
     * must hold that row's index before such a request is sent.
     */
    public int cancel_Pos;
    /**
     * Sent as message_id and/or threadid by the "cancel", "update" and "appoitment" requests.
     */
    public String strTHREAD_ID;
    private String strIsChat = "0";
    /**
     * Static icons looked up in the host activity's layout rather than in this fragment's view;
     * init_Widgets points their click listeners at the current instance.
     */
    public static ImageView imgAppoint,imgFavourite,imgRead_UNread,imgFlag;

    /**
     * True when onCreateView reused the cached view; onViewCreated then skips rebuilding the list,
     * adapter and initial load so the existing rows stay.
     */
    boolean isView = false;
    /**
     * Decides whether toolbar_Icons shows the four activity icons; cleared when opening a chat,
     * leaving for the dashboard or being destroyed.
     */
    private boolean isToolbar = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate and initialise only on the first call; later calls keep the same view and only
        // flag the reuse.
        if(view ==null){
            view = inflater.inflate(R.layout.admin_main_chat, container, false);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            strFilter = "Select Search Type:";
            // -1 marks that no row has been opened yet, for onResume.
            selectedPosition = -1;
            init_Widgets(view);
            // Sets the host drawer's static transaction flag and hides its sales-chat layout while
            // this list is shown.
            Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
            Drawer_MyPCP.layout_AdminSalesChat.setVisibility(View.GONE);
        }else{
            isView = true; }
        return view;
    }


    /**
     * Looks up the views, puts the toolbar icons into their starting state (appointment screen
     * selected, all filters off) and wires search submit and the search close button.
     */
    private void init_Widgets(View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.pbOrders);
        progressCircle = (AVLoadingIndicatorView)view.findViewById(R.id.pbChatlist);
        tvNOChat= (TextView)view.findViewById(R.id.tvNoChatList);
        tvchatsHeading = (TextView)view.findViewById(R.id.tvChatsHeading);
        btnPopUp = (SparkButton)view.findViewById(R.id.btnAdminReferal_popup);
        // Re-enabled at the start of every Volley response, so the sort popup can't be opened
        // before a response has arrived.
        btnPopUp.setEnabled(false);
        searchView = (SearchView)view.findViewById(R.id.simpleSearchView);

        imgAppoint = (ImageView) getActivity().findViewById(R.id.imgAdmin_Appoint);
        imgRead_UNread = (ImageView) getActivity().findViewById(R.id.imgAdminRead_Unread);
        imgFavourite = (ImageView) getActivity().findViewById(R.id.imgAdmin_Fav);
        imgFlag = (ImageView) getActivity().findViewById(R.id.imgAdmin_Flag);

        // The red appointment icon marks the current screen; the other three show their "off"
        // images, matching the empty filter strings.
        imgAppoint.setImageResource(R.drawable.red_appointment);
        imgFavourite.setImageResource(R.drawable.favourit_white);
        imgRead_UNread.setImageResource(R.drawable.read_msg);
        imgFlag.setImageResource(R.drawable.circle_flag_black);

        toolbar_Icons();

        imgAppoint.setOnClickListener(this);
        imgFavourite.setOnClickListener(this);
        imgRead_UNread.setOnClickListener(this);
        imgFlag.setOnClickListener(this);

        btnPopUp.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("json","onQueryTextSubmit    "+query);
                // Empty submissions are ignored. The text becomes strFilter and the tag
                // "chat_search_text" reaches the default branch of map_Key_Value, which sends
                // chat_search_text=<text> with offset "0"; the default response branch then
                // appends into the list cleared here.
                if(!query.isEmpty()){
                    strFilter = query;
                    progressBar.setVisibility(View.VISIBLE);
                    tvchatsHeading.setText("Search by "+strFilter);
                    chatsList.clear();
                    adminReferral_chat_adaptor.notifyDataSetChanged();
                    services_Webservices("chat_search_text");
                    Log.d("json onQueryTextSubmit",searchView.getQuery().toString());
                    // A new listener resets its page counters, so paging starts over for the new
                    // result set.
                    listview_Chats.setOnScrollListener(new EndlessScrollListener());
                    searchView.clearFocus();
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("json","onQueryTextChange");
                // Only the heading is reset here; the list reloads through the close button or
                // swipe refresh.
                if(searchView.getQuery().toString().isEmpty()){
                    tvchatsHeading.setText("Chats");
                }
                return false;
            }
        });

        // The support SearchView's built-in close button is restyled and given a listener that
        // clears the search and reloads.
        ImageView imageCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        imageCloseButton.setImageResource(R.drawable.com_facebook_close);
        imageCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchView.setQuery("",false);
                searchView.clearFocus();
                // "Sort by:" is one of the placeholders map_Key_Value ignores, so following
                // "load_more" pages carry no search or sort.
                strFilter = "Sort by:";
                tvchatsHeading.setText("Chats");
                strOffset = "0";
                // Posted to the view's message queue so the refresh indicator and the jump to the
                // top run after pending layout.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        listview_Chats.setSelection(0);
                    }
                });
                services_Webservices("data");
                Log.d("json close","search");
            }
        });

    }

    /**
     * Shows or hides all four host toolbar icons together according to isToolbar.
     */
    private void toolbar_Icons(){
        if(isToolbar){
            imgAppoint.setVisibility(View.VISIBLE);
            imgFavourite.setVisibility(View.VISIBLE);
            imgRead_UNread.setVisibility(View.VISIBLE);
            imgFlag.setVisibility(View.VISIBLE);
        }else{
            imgAppoint.setVisibility(View.GONE);
            imgFavourite.setVisibility(View.GONE);
            imgRead_UNread.setVisibility(View.GONE);
            imgFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the toolbar icons hidden when a chat was opened, then looks at "json_prefs": a row
     * tap stores "no_json" there, and any other non-null value is parsed as JSON whose "schedule"
     * object replaces the row at selectedPosition.
     */
    @Override
    public void onResume() {
        super.onResume();
        isToolbar = true;
        toolbar_Icons();

        if(sharedPreferences.getString("json_prefs", null) != null){
            if(!sharedPreferences.getString("json_prefs", null).equals("no_json")){
                try {
                    String json = sharedPreferences.getString("json_prefs", null);
                    JSONObject jsonObject = new JSONObject(json);
                    // An unparseable value, a missing field or a selectedPosition of -1 throws
                    // here and is only logged, leaving the list unchanged.
                    chatsList.set(selectedPosition,setListview(jsonObject.getJSONObject("schedule")));
                    adminReferral_chat_adaptor.notifyDataSetChanged();

                }catch (Exception e){
                    Log.d("json Error Onresume",e.getMessage());
                }

            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the list setup only for a newly inflated view; a reused view keeps its list,
        // adapter and listeners.
        if(!isView){

            chatsList = new ArrayList<HashMap<String, String>>();
            listview_Chats = (ListView)view.findViewById(R.id.listViewChats);
            // The adapter is given the same chatsList instance and this fragment.
            adminReferral_chat_adaptor = new AdminAppointment_Adaptor(getActivity(),chatsList,this);
            listview_Chats.setAdapter(adminReferral_chat_adaptor);

            swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.sr_AdminMainChat);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.dodgerblue),
                    getResources().getColor(R.color.orange),
                    getResources().getColor(R.color.blue),
                    getResources().getColor(R.color.gray));

            swipeRefreshLayout.setOnRefreshListener(this);

            // The first load is posted so the refresh indicator can show; "data" fetches page one
            // with the current filters.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    services_Webservices("data");
                }
            });

            // Besides paging, this listener enables swipe refresh only while the list is at its
            // top.
            listview_Chats.setOnScrollListener(new EndlessScrollListener());
            listview_Chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the row's threadid and IsGuest for the next screen, the "no_json"
                    // marker that onResume checks, and chatPos/chatPosBoolean, which
                    // setlistView_Adaptor reads; commit writes synchronously, before the fragment
                    // switch.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    try {
                        selectedPosition = position;
                        // Icons are hidden while the chat screen is shown; onResume shows them
                        // again.
                        isToolbar = false;
                        toolbar_Icons();
                        editor.putString("threadid", chatsList.get(position).get("threadid"));
                        editor.putString("IsGuest", chatsList.get(position).get("IsGuest"));
                        editor.putString("json_prefs", "no_json");
                        editor.putInt("chatPos", position);
                        editor.putBoolean("chatPosBoolean", true);
                        editor.commit();
                        Log.d("json pos",String.valueOf(selectedPosition));
                        ((Drawer_MyPCP)getActivity()).getFragment(new Admin_MainChat_Content(),-1);

                    } catch (Exception e) {
                        Log.d("json", e.getMessage());
                    }
                }
            });

        }
    }

    /**
     * The appointment icon leaves this screen for the main chat list; the other three icons toggle
     * a filter and reload, and the popup button opens the sort options.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAdmin_Appoint:
                getActivity().getSupportFragmentManager().popBackStack();
                ((Drawer_MyPCP)getActivity()).getFragment(new Admin_MainChat(),-1);
                break;

            case R.id.btnAdminReferal_popup:
                displayPopupWindow(btnPopUp);
                break;

            case R.id.imgAdminRead_Unread:
                isREad_Unread();
                break;

            case R.id.imgAdmin_Fav:
                isfavourite();
                break;

            case R.id.imgAdmin_Flag:
                isFlag();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the flag filter between "" and "1" and swaps its icon. Example: strFlag "" becomes
     * "1", the icon turns red, and a "data" request is sent with flag=1 and offset=0.
     */
    private void isFlag() {
        if(strFlag.equals("1")){
            strFlag = "";
            imgFlag.setImageResource(R.drawable.circle_flag_black);
        }else{
            strFlag = "1";
            imgFlag.setImageResource(R.drawable.circle_flag_red);
        }

        // The offset is reset first because a changed filter must start again from the first page.
        strOffset = "0";
        progressBar.setVisibility(View.VISIBLE);
        services_Webservices("data");
    }

    /**
     * Same toggle pattern as isFlag, but the unread filter uses "no" as its active value and ""
     * when off.
     */
    private void isREad_Unread() {
        if(strUnRead.equals("no")){
            strUnRead = "";
            imgRead_UNread.setImageResource(R.drawable.read_msg);
        }else{
            strUnRead = "no";
            imgRead_UNread.setImageResource(R.drawable.red_read_msg);
        }
        strOffset = "0";
        progressBar.setVisibility(View.VISIBLE);
        services_Webservices("data");
    }

    /**
     * Same toggle pattern as isFlag for the favourite filter ("1" on, "" off).
     */
    private void isfavourite() {
        if(strFavourite.equals("1")){
            strFavourite = "";
            imgFavourite.setImageResource(R.drawable.favourit_white);
        }else{
            strFavourite = "1";
            imgFavourite.setImageResource(R.drawable.red_favourit);
        }
        strOffset = "0";
        progressBar.setVisibility(View.VISIBLE);
        services_Webservices("data");
    }

    /**
     * Clears the search and any sort (strFilter back to "Sort by:") and reloads page one; the
     * unread, favourite and flag toggles are not reset, so they still apply.
     */
    @Override
    public void onRefresh() {
        searchView.setQuery("",false);
        searchView.clearFocus();
        strFilter = "Sort by:";
        tvchatsHeading.setText("Chats");
        strOffset = "0";
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        services_Webservices("data");
        // A fresh scroll listener restarts the page counters for the reloaded list.
        listview_Chats.setOnScrollListener(new EndlessScrollListener());
    }

   /**
    * The parameters are built synchronously by map_Key_Value(strData), so they reflect the fields
    * at call time; the response is dispatched on the same strData tag.
    */
   public void services_Webservices(final String strData){
       stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map_Key_Value(strData),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every response, successful or not, hides both progress indicators and enables
                // the popup button before parsing.
                progressCircle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                btnPopUp.setEnabled(true);

                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    String tag = jsonObject.toString();
                    // Log the response in 1000-character chunks
                    for (int i = 0; i <= tag.length() / 1000; i++) {
                        // Example: a 2,500-character response is logged as 0–1000, 1000–2000 and
                        // 2000–2500; at exactly 2,000 characters the third pass logs an empty
                        // substring.
                        int max = (i + 1) * 1000;
                        Log.d("json", tag.substring(i * 1000, (max > tag.length()) ? tag.length() : max));

                    }
                    // Only success == 1 is handled by tag; any other value shows the server's
                    // message as a toast.
                    if(jsonObject.getInt("success") == 1){

                        switch (strData){
                            case "data":
                                // Full reload: existing rows are dropped, page one is appended,
                                // the sort options are rebuilt from "SortColumn", and the server
                                // message goes into tvNOChat without changing its visibility.
                                selectedPosition = -1;
                                if (chatsList.size() > 0) {
                                    chatsList.clear();
                                    adminReferral_chat_adaptor.notifyDataSetChanged();
                                    listview_Chats.setOnScrollListener(new EndlessScrollListener());
                                }
                                setData_ListView();
                                adminReferral_chat_adaptor.notifyDataSetChanged();
                                setSpinnerModel("SortColumn");
                                tvNOChat.setText(jsonObject.getString("message"));
                                break;

                            // Next page: rows are appended, then setlistView_Adaptor rebuilds the
                            // adapter and restores the scroll position.
                            case "load_more":
                                setData_ListView();
                                setlistView_Adaptor();
                                tvNOChat.setText(jsonObject.getString("message"));
                                break;

                            // The tag "appoitment" must match the same spelling in map_Key_Value.
                            // The dialog's static json field is set before the dialog is
                            // constructed, and it receives ScheduleDate and DealerMessage from
                            // "schedule".
                            case "appoitment":
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("ScheduleDate",jsonObject.getJSONObject("schedule").getString("ScheduleDate"));
                                map.put("message",jsonObject.getJSONObject("schedule").getString("DealerMessage"));

                                Custome_info_Dialogue.json = jsonObject.getJSONObject("getuserinfo");
                                Custome_info_Dialogue appointment_dilogue = new Custome_info_Dialogue(Admin_Schedule_Appoinment.this);
                                appointment_dilogue.update_Appointment(map);
                                break;

                            case "cancel":
                                // Only the status field of row cancel_Pos is replaced; the row's
                                // other fields stay as they were.
                                chatsList.get(cancel_Pos).put(ADMIN_APPOINT_STATUS,jsonObject.getJSONObject("schedule").getString(ADMIN_APPOINT_STATUS));
                                adminReferral_chat_adaptor.notifyDataSetChanged();
                                break;

                            case "update":
                                // The whole row cancel_Pos is replaced by the parsed "schedule"
                                // object.
                                chatsList.set(cancel_Pos,setListview(jsonObject.getJSONObject("schedule")));
                                adminReferral_chat_adaptor.notifyDataSetChanged();
                                Log.d("json","update");
                                break;

                            // Search and "SortColumn" responses land here; rows are appended
                            // without clearing, so callers clear chatsList before sending, and the
                            // empty-list text appears only when the adapter has no rows.
                            default:
                                Log.d("json","default");
                                selectedPosition = -1;
                                setData_ListView();
                                adminReferral_chat_adaptor.notifyDataSetChanged();
                                if (adminReferral_chat_adaptor.getCount() == 0) {
                                    tvNOChat.setVisibility(View.VISIBLE);
                                    tvNOChat.setText(jsonObject.getString("message"));
                                } else {
                                    tvNOChat.setVisibility(View.GONE);
                                }
                                break;
                        }

                        // The server's offset becomes the cursor for the next "load_more"; a
                        // response without "offset" throws here and is handled by the catch below.
                        strOffset = String.valueOf(jsonObject.getInt("offset"));
                        Log.d("json offset",strOffset);

                    } else {
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);

                }  catch (Exception e) {
                   // Any parse or field error stops the refresh indicator; that call is wrapped on
                   // its own so a second exception stays inside the listener.
                   e.printStackTrace();
                   try {
                       swipeRefreshLayout.setRefreshing(false);
                   } catch (Exception e1) {
                       e1.printStackTrace();
                   }
                    Log.d("json error",e.getMessage());
                }
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A specific message is chosen only when Volley got no HTTP response; the
                        // class is compared exactly, so subclasses of TimeoutError or
                        // NoConnectionError fall back to the general message.
                        try {

                            swipeRefreshLayout.setRefreshing(false);
                            progressCircle.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                            String message ="MyPCP app encountered an internal error. Please try again.";
                            if (error.networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    message ="Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    message ="Failed to connect server";
                                }
                            }
                            Toast.makeText(getActivity(),message , Toast.LENGTH_LONG).show();

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

       // Responses aren't cached, and the retry policy has an initial timeout of 0 ms, one retry
       // and the default backoff multiplier.
       stringRequest.setShouldCache(false);
       stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes onto the app-wide queue held by AppSingleton.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Builds the POST parameters for a tag. Example for "load_more": with query "abc" and
     * strFilter "abc" it adds chat_search_text=abc; with an empty query and strFilter holding a
     * sort id it adds SortColumn=<id> and Sortorder=desc; with a placeholder it adds neither.
     */
    private HashMap<String, String> map_Key_Value(String strValue) {
        HashMap<String,String> map = new HashMap<String, String>();

        switch (strValue){
            case "load_more":
                strIsGuest = "0";
                map.put("function", "adminallschedule");
                map.put("offset", strOffset);
                map.put("unread", strUnRead);
                map.put("isfav", strFavourite);
                map.put("flag", strFlag);
                if(!strFilter.equals("Sort by:") && !strFilter.equals("Select Search Type:")){

                    // A search is recognised by the current query still equalling strFilter;
                    // choosing a sort clears the query, so that case sends SortColumn instead.
                    if(!searchView.getQuery().toString().isEmpty() && (searchView.getQuery().toString().equals(strFilter))){
                        map.put("chat_search_text", (String) strFilter);
                    }else{
                        map.put("SortColumn", (String) strFilter);
                        map.put("Sortorder", "desc");
                    }
                }
                break;

            case "cancel":
                map.put("function", "admincancelledschedule");
                map.put("message_id", strTHREAD_ID);
                // The schedule id is read from a static field of Custome_info_Dialogue, so it must
                // have been set there before "cancel" is requested.
                map.put("schedule_id", Custome_info_Dialogue.strSchedule_ServiceID);
                break;

            case "update":
                map.put("function", "adminsavescheduleplus");
                map.put("message_id", strTHREAD_ID);
                map.put("threadid", strTHREAD_ID);
                // Every value of the update comes from static fields of Custome_info_Dialogue,
                // read at the moment this map is built.
                map.put("schedule_id", Custome_info_Dialogue.strSchedule_ServiceID);
                map.put("schedule_time", Custome_info_Dialogue.strSchedule_time);
                map.put("SuggestedDateTime", Custome_info_Dialogue.strSuggestedDate_Time);
                map.put("DealerMessage", Custome_info_Dialogue.strDealerMSg);
                map.put("isSendSMS", Custome_info_Dialogue.strIsSMS);
                map.put("isSendEmailNow", Custome_info_Dialogue.strIsEmail);
                break;

            case "appoitment":
                map.put("function", "adminscheduleinfo");
                map.put("threadid", strTHREAD_ID);
                break;

            default:
                strIsGuest = "0";
                map.put("function", "adminallschedule");
                map.put("offset", strOffset);
                map.put("unread", strUnRead);
                map.put("isfav", strFavourite);
                map.put("flag", strFlag);
                // "data" sends only the list parameters; any other tag becomes a parameter name
                // carrying strFilter, with descending order and offset forced back to "0".
                // Example: "SortColumn" sends SortColumn=<option id>, Sortorder=desc, offset=0.
                if(!strValue.equals("data")){
                    map.put(strValue, strFilter);
                    map.put("Sortorder", "desc");
                    map.put("offset", "0");
                }
                Log.d("json default", map.toString());
                break;
        }
        // Parameters common to every request: guest flag, Firebase token, user and role ids from
        // SharedPreferences, platform and auth token.
        map.put("IsGuest",strIsGuest);
        // Appending "" turns a null token into the text "null".
        map.put("regid", FirebaseInstanceId.getInstance().getToken() + "");
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        Log.d("json params", map.toString());

        return map;
    }

    /**
     * Reads "allschedule" from the response most recently stored in the jsonObject field, so it
     * must run after onResponse has parsed it; a missing array is logged and nothing is appended.
     */
    private void setData_ListView() {
        try {
            jsonArray = jsonObject.getJSONArray("allschedule");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                chatsList.add(setListview(json));
            }
        } catch (JSONException e) {
            Log.d("json error listview",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the ten keyed fields of one schedule object as strings; if any field is missing the
     * error is logged and null is returned. The parameter hides the jsonObject field inside this
     * method.
     */
    private HashMap<String,String> setListview(JSONObject jsonObject){
        try {
            HashMap<String, String> chatlist_map;
            chatlist_map = new HashMap<>();
            chatlist_map.put(THREAD_ID, jsonObject.getString(THREAD_ID));
            chatlist_map.put(ADMIN_APPOINT_NAME, jsonObject.getString(ADMIN_APPOINT_NAME));
            chatlist_map.put(ADMIN_APPOINT_DEALER, jsonObject.getString(ADMIN_APPOINT_DEALER));
            chatlist_map.put(ADMIN_APPOINT_DATE, jsonObject.getString(ADMIN_APPOINT_DATE));
            chatlist_map.put(ADMIN_APPOINT_SERVICE, jsonObject.getString(ADMIN_APPOINT_SERVICE));
            chatlist_map.put(ADMIN_APPOINT_DATE_TIME, jsonObject.getString(ADMIN_APPOINT_DATE_TIME));
            chatlist_map.put(ADMIN_APPOINT_STATUS, jsonObject.getString(ADMIN_APPOINT_STATUS));
            chatlist_map.put(ADMIN_APPOINT_SERVICE_ID, jsonObject.getString(ADMIN_APPOINT_SERVICE_ID));
            chatlist_map.put(CHAT_GUEST, jsonObject.getString(CHAT_GUEST));
            chatlist_map.put(ADMIN_APOINT_SUGGESTED_DATE, jsonObject.getString(ADMIN_APOINT_SUGGESTED_DATE));
            return chatlist_map;
        }catch (Exception e){
            Log.d("json error setListview",e.getMessage());
        }
        return null;
    }

    /**
     * Remembers the first visible row, builds a new adapter over the same chatsList and restores
     * that row after layout; when there are no rows the empty text is shown instead.
     */
    private void setlistView_Adaptor() {
        final int currentPosition = listview_Chats.getFirstVisiblePosition();
        adminReferral_chat_adaptor = new AdminAppointment_Adaptor(getActivity(), chatsList,this);
        if (adminReferral_chat_adaptor.getCount() != 0) {
            listview_Chats.setAdapter(adminReferral_chat_adaptor);
            listview_Chats.post(new Runnable() {
                @Override
                public void run() {
                    listview_Chats.setSelectionFromTop(currentPosition, 0);
                }
            });
        } else {
            tvNOChat.setVisibility(View.VISIBLE);
        }
        // This setSelection runs immediately, while the posted setSelectionFromTop above runs
        // afterwards on the UI queue.
        if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
            listview_Chats.setSelection(sharedPreferences.getInt("chatPos", 0));
        }
    }


    /**
     * Shows the sort options popup below the given view.
     */

    private void displayPopupWindow(View dropView) {

        try {
            int[] l = new int[2];
            tvchatsHeading.getLocationOnScreen(l);
            Point anchor = new Point();
            anchor.x = l[0];
            anchor.y = l[1];

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The screen width sizes the popup 100 pixels narrower than the display.
            int width = size.x;

            final PopupWindow popupWindow = new PopupWindow(getActivity());


            final View layout = getActivity().getLayoutInflater().inflate(R.layout.referal_popup, null);

            popupWindow.setContentView(layout);

            String[] filter = {"Sort by:","Contract Number", "Customer Name", "Recent Chat"};

            ListView listview = (ListView) layout.findViewById(R.id.listPopUp);
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_list_item_1, filter);
            ArrayAdapter arrayAdapterModel = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_list_item_1, arrayListMake);
            arrayAdapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The popup lists the arrayListMake options built by setSpinnerModel.
            listview.setAdapter(arrayAdapterModel);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    ListView listView = (ListView) parent;


                    // The option id becomes strFilter and its name the heading; tapping the "Sort
                    // by:" placeholder returns without a request and leaves the popup open.
                    strFilter = ((PlanVehcileModel) listView.getItemAtPosition(position)).getModelID();
                    String strType = ((PlanVehcileModel) listView.getItemAtPosition(position)).getModel();

                    if (strType.equals("Sort by:")) {
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    chatsList.clear();
                    adminReferral_chat_adaptor.notifyDataSetChanged();
                    // The "SortColumn" tag reaches the default branch of map_Key_Value
                    // (SortColumn=id, offset 0), and its response is appended by the default
                    // branch into the list cleared above.
                    services_Webservices("SortColumn");
                    listview_Chats.setOnScrollListener(new EndlessScrollListener());
                    tvchatsHeading.setText("Search by " + strType);
                    Log.d("json", strFilter);
                    popupWindow.dismiss();
                }
            });

            // Set height and width for pop up window
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(width - 100);

            // Outside touches dismiss the popup, and focusable lets it take input and the back
            // key.
            popupWindow.setOutsideTouchable(true);
            // Allow popup window to be focused
            popupWindow.setFocusable(true);

            // A transparent color resource is used as the popup background.
            Drawable icon = ActivityCompat.getDrawable(getActivity(), R.color.zxing_transparent);
            popupWindow.setBackgroundDrawable(icon);

            popupWindow.showAsDropDown(dropView);

        } catch (Exception e) {
            Log.d("json error",e.getMessage());

        }
    }


    /**
     * Rebuilds the sort options: the placeholder first, then one entry per element of the strName
     * array, with "Name" as the label and "option" as the id; without that array only the
     * placeholder remains.
     */
    private void setSpinnerModel(String strName) {
        try {
            arrayListMake = new ArrayList<PlanVehcileModel>();

            PlanVehcileModel vehicle_make_model = new PlanVehcileModel();
            vehicle_make_model.setModel("Sort by:");
            vehicle_make_model.setModelID("-00");

            arrayListMake.add(vehicle_make_model);

               if(jsonObject.has(strName)){
                   JSONArray jsModel = jsonObject.getJSONArray(strName);
                   for (int i = 0; i < jsModel.length(); i++) {
                       JSONObject jsonobjectModel = jsModel.getJSONObject(i);

                       PlanVehcileModel vehicle_Model = new PlanVehcileModel();
                       vehicle_Model.setModel(jsonobjectModel.getString("Name"));
                       vehicle_Model.setModelID(jsonobjectModel.getString("option"));
                       arrayListMake.add(vehicle_Model);
                   }
        }

        } catch (Exception e) {
            Log.d("json",e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels only the most recent request, since stringRequest is overwritten by each call,
        // and hides the host toolbar icons.
        stringRequest.cancel();
        isToolbar = false;
        toolbar_Icons();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The fragment's root view takes focus so it receives key events; the back key then hides
        // the toolbar icons and opens the dashboard, and returning true consumes the key.
        super.onActivityCreated(savedInstanceState);

        //GoBack Home From Dashboard
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    isToolbar = false;
                    toolbar_Icons();
                    ((Drawer_MyPCP)getActivity()).getFragment(new AdminDashBoard(),-2);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Paging listener: it requests the next page once the last row is visible, then waits until
     * the list has grown before it can request again. Each new instance starts its counters over.
     */
    class EndlessScrollListener implements AbsListView.OnScrollListener {

        private int visibleThreshold = 0;
        private int currentPage = 0;
        private int previousTotal = 0;
        /**
         * Starts true, so no page is requested until the list first grows past previousTotal.
         */
        private boolean loading = true;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            boolean enable = true;
            // Swipe refresh is enabled only when row 0 is visible with its top at the list's top
            // edge; an empty list leaves it enabled.
            if(listview_Chats != null && listview_Chats.getChildCount() > 0){
                // check if the first item of the list is visible
                boolean firstItemVisible = listview_Chats.getFirstVisiblePosition() == 0;
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = listview_Chats.getChildAt(0).getTop() == 0;
                // enabling or disabling the refresh layout
                enable = firstItemVisible && topOfFirstItemVisible;
            }

            if (loading) {
                // The pending load counts as finished once more rows arrive than before.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // With a threshold of 0 this fires when the last row is on screen. Example: total 20,
            // visible 8, first 12 gives 12 <= 12, so "load_more" is sent.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                progressCircle.setVisibility(View.VISIBLE);
                services_Webservices("load_more");

                // Blocks further requests until the item count grows; a page that adds no rows
                // keeps it true, so paging stops.
                loading = true;

            }
            swipeRefreshLayout.setEnabled(enable);
        }
    }
}
