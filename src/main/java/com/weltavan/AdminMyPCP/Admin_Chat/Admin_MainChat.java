/*
 * Shows an admin's list of chat threads, fetched page by page from a web service through Volley
 * and rendered by AdmiMain_Chat_Adaptor from a shared list of string maps. Unread, favourite and
 * flag filters are toggled from icons in the host activity's toolbar. A search can be typed or
 * picked as a search type from a popup, and each change resets the offset and reloads the first
 * page. Every request goes through services_Webservices, which builds its parameters from the
 * current filter, offset and stored user fields. The response branch is then chosen by the same
 * key, and an EndlessScrollListener asks for the next page when the last row shows. Tapping a row
 * saves the thread in shared preferences and opens the chat content fragment.
 */
package com.weltavan.AdminMyPCP.Admin_Chat;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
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
import com.weltavan.Adaptor_MYPCP.AdmiMain_Chat_Adaptor;
import com.weltavan.AdminMyPCP.AdminDashBoard;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_Appointment.Admin_Schedule_Appoinment;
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

public class Admin_MainChat extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {


    //Getting the Views
    View view;
    /**
     * Created only in onViewCreated on the first view creation, so its contents survive when the
     * cached view is shown again.
     */
    ListView listview_Chats ;
    /**
     * Opened as "my_prefs". It supplies the user ids and auth token for every request and holds
     * the selected thread and list position.
     */
    SharedPreferences sharedPreferences;
    /**
     * Replaced by each services_Webservices call, so onDestroy can cancel only the most recently
     * created request.
     */
    private HttpStringRequest stringRequest;
    TextView tvNOChat,tvchatsHeading;
    public ProgressBar progressBar;
    public AVLoadingIndicatorView progressCircle ;
    private SearchView searchView;
    /**
     * The literal "Select Search Type:" means no search is active. Otherwise this holds either the
     * submitted search text or the option id picked in the popup, and map_Key_Value compares
     * against this exact literal.
     */
    public  String strFilter = "Select Search Type:" ;
    /**
     * Paging position sent to the server. It is overwritten from the "offset" of every successful
     * response and reset to "0" whenever a filter, refresh or search starts over.
     */
    private String strOffset = "0" ;
    /**
     * Last parsed response. setData_ListView, setSpinnerModel and check_Adaptor_Empty all read it,
     * so they only work after onResponse has assigned it.
     */
    JSONObject jsonObject ;
    /**
     * False while the view is built for the first time and true when onCreateView returns the
     * cached view, which makes onViewCreated skip its one-time setup.
     */
    boolean isView = false ;
    private JSONArray jsonArray;
    /**
     * The same instance is handed to the adaptor, so rows added or cleared here show up after
     * notifyDataSetChanged without a new adaptor.
     */
    ArrayList<HashMap<String, String>> chatsList ;
    /**
     * Search types for the popup, rebuilt from every successful "data" response. It is null until
     * the first such response.
     */
    ArrayList<PlanVehcileModel> arrayListMake ;
    /**
     * An empty string means the filter is off. When on, strUnRead holds "no" and the other two
     * hold "1", and all three are sent as-is with each list request.
     */
    private String strUnRead = "" , strFavourite ="" , strFlag = "";
    public SwipeRefreshLayout swipeRefreshLayout ;
    /**
     * The toolbar icons belong to the activity, not this fragment's view, and are static, so they
     * are shared by every instance of this fragment.
     */
    public static ImageView imgAppoint;
    /**
     * Index of the tapped row, or -1 when none. It is reset to -1 each time a "data" or search
     * response rebuilds the list.
     */
    public static int selectedPosition ;
    public static ImageView imgRead_UNread;
    public static ImageView imgFavourite;
    public static ImageView imgFlag;
    public static ImageView imgHeader;
    private AdmiMain_Chat_Adaptor adminReferral_chat_adaptor;
    private SparkButton btnPopUp;
    public String  strSearch ;
    private String strIsChat = "0";

    private Handler handler;
    private Runnable runnable;

    /**
     * Decides whether toolbar_Icons shows or hides the four filter icons. It is true while this
     * list is on screen and false once another screen is opened.
     */
    private boolean isToolbar= true ;

    //String Webservices Constans Keys
    public static final String DEVICE_TYPE = "device_type",DATE = "chatdate", CHAT_TIME = "chattime",
            CHAT_GUEST = "IsGuest", CHAT_NAME1 = "user1Name", CHAT_NAME2 = "User2Name", USER = "user2reference",
            THREAD_ID = "threadid", MESSAGE_ID = "message_id", CHAT_MSG = "message",CHAT_CONTRCT_NO = "ContractNo",
            READ_UNREAD = "user2read",
            TOTAL_UNREAD = "totalUnread";
    /**
     * Sent as message id and "msg_status" when a "read" request is built.
     */
    public String strRead_Unread  ,strMessageID ;


    /**
     * Inflates the layout only once and caches it in view. Later calls return the same view, so
     * widgets, listeners and list contents stay as they were.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null){
            //getting the view from the xml layout
            view = inflater.inflate(R.layout.admin_main_chat, container, false);
            // Mode 0 is Context.MODE_PRIVATE.
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
            strFilter = "Select Search Type:";
            selectedPosition = -1 ;

            //TODO: init the widgets Views
            init_Widgets(view);

            // Hides the activity's sales chat layout while this list is shown.
            Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
            Drawer_MyPCP.layout_AdminSalesChat.setVisibility(View.GONE);
        //isView flag will be used at other place to avoid the from setting the listener on new instance

        } else isView = true;

        return view;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public Admin_MainChat(){

    }



    //TODO: init the widgets Views
    private void init_Widgets(View view) {

        //getting the refer from the xml or layout
        progressBar = (ProgressBar) view.findViewById(R.id.pbOrders);
        progressCircle = (AVLoadingIndicatorView) view.findViewById(R.id.pbChatlist);
        tvNOChat = (TextView) view.findViewById(R.id.tvNoChatList);
        tvchatsHeading = (TextView) view.findViewById(R.id.tvChatsHeading);
        btnPopUp = (SparkButton)  view.findViewById(R.id.btnAdminReferal_popup);
        // Stays disabled until a response arrives, because the popup's search types are built only
        // from a successful "data" response.
        btnPopUp.setEnabled(false);

        searchView = (SearchView) view.findViewById(R.id.simpleSearchView);
        imgAppoint = (ImageView)getActivity(). findViewById(R.id.imgAdmin_Appoint);
        imgRead_UNread = (ImageView)getActivity(). findViewById(R.id.imgAdminRead_Unread);
        imgFavourite = (ImageView)getActivity(). findViewById(R.id.imgAdmin_Fav);
        imgFlag = (ImageView)getActivity(). findViewById(R.id.imgAdmin_Flag);
        imgAppoint.setImageResource(R.drawable.appointment_white);
        imgFavourite.setImageResource(R.drawable.favourit_white);
        imgRead_UNread.setImageResource(R.drawable.read_msg);
        imgFlag.setImageResource(R.drawable.circle_flag_black);

        toolbar_Icons() ;


        imgAppoint.setOnClickListener(this);
        imgFavourite.setOnClickListener(this);
        imgRead_UNread.setOnClickListener(this);
        imgFlag.setOnClickListener(this);
        btnPopUp.setOnClickListener(this);
        // A submitted query becomes a text search. Clearing the text only resets the heading; the
        // list reloads through the close button or pull-to-refresh.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String strFilter) {
                Log.d("json","onQueryTextSubmit" + "    " + strFilter);
                // An empty query starts no request. Returning false keeps the SearchView's default
                // submit handling.
                if (strFilter.isEmpty()) return false;
                // The key "chat_search_text" sends this text under that parameter name with offset
                // 0, via the default branch of map_Key_Value.
                Admin_MainChat.this.strFilter = strFilter ;
                progressBar.setVisibility(View.VISIBLE);
                tvchatsHeading.setText("Search by "+ strFilter);
                // Cleared before the request because the search response branch appends rows
                // instead of replacing them.
                chatsList.clear();
                adminReferral_chat_adaptor.notifyDataSetChanged();
                services_Webservices("chat_search_text");
                Log.d("json onQueryTextSubmit",searchView.getQuery().toString());
                // A fresh listener resets its page count and previous total, so the shorter result
                // set can trigger its own "load_more".
                listview_Chats.setOnScrollListener(new EndlessScrollListener());
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("json","onQueryTextChange");
                if (searchView.getQuery().toString().isEmpty()) {
                    tvchatsHeading.setText("Chats");
                }
                return false;
            }
        });

        // search_close_btn is the close icon inside the support SearchView's own layout.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.com_facebook_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the unfiltered first page. The refresh indicator is set in a posted
                // runnable so it runs after the layout pass.
                searchView.setQuery("", false);
                searchView.clearFocus();

                strFilter = "Select Search Type:";
                tvchatsHeading.setText("Chats");
                strOffset = "0";
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        listview_Chats.setSelection(0);
                    }
                });
                services_Webservices("data");
                Log.d("json close" , "search" );
            }
        });

    }

    /**
     * Shows or hides the four shared activity icons according to isToolbar.
     */
    private void toolbar_Icons() {
        if (isToolbar){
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
     * Brings the filter icons back when the list returns to the foreground, for example after the
     * chat content screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        isToolbar = true ;
        toolbar_Icons();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //if statement will be executed once when the activity is first time created, it will not be executed again when user is pressing back button on the back stack
        if (!isView){

            chatsList = new ArrayList<HashMap<String, String>>();
            listview_Chats = (ListView) view.findViewById(R.id.listViewChats);
            adminReferral_chat_adaptor = new AdmiMain_Chat_Adaptor(getActivity(),chatsList, this);
            listview_Chats.setAdapter(adminReferral_chat_adaptor);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_AdminMainChat);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.dodgerblue),getResources().getColor(R.color.orange),getResources().getColor(R.color.blue),getResources().getColor(R.color.gray));
            swipeRefreshLayout.setOnRefreshListener(this);
            // Posting lets the refresh indicator appear after layout. The first page is requested
            // from the same runnable.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    services_Webservices("data");
                }
            });
            // Handles paging. Its first onScroll calls see zero items while loading is still true,
            // so no extra request starts before the first page arrives.
            listview_Chats.setOnScrollListener(new EndlessScrollListener());

            //when list view item is clicked, the thread id and guest flag are stored and the chat content is opened
            listview_Chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    try {
                        // Hides the filter icons before opening the content screen, since they
                        // belong to this list.
                        selectedPosition = position ;
                        isToolbar = false;
                        toolbar_Icons();
                        // Marks the row read only in the local map, so the list shows it as read
                        // when the user comes back. No "read" request is sent from here.
                        if (chatsList.get(position).get(READ_UNREAD).equals("no")) chatsList.get(position).put(READ_UNREAD,"yes");

                        // The thread id and guest flag are saved in "my_prefs" before the content
                        // fragment is opened. chatPos is later used by setlistView_Adaptor to
                        // scroll back to this row.
                        editor.putString("threadid", chatsList.get(position).get(THREAD_ID));
                        editor.putString("IsGuest", chatsList.get(position).get(CHAT_GUEST));
                        editor.putInt("chatPos", position);
                        editor.putBoolean("chatPosBoolean", true);
                        // commit writes synchronously, so the values are stored before the next
                        // fragment is created.
                        editor.commit();
                        Log.d("json pos", chatsList.get(position).get(THREAD_ID));
                        ((Drawer_MyPCP)getActivity()).getFragment(new Admin_MainChat_Content(),-1);
                    }catch(Exception e){
                        Log.d("json",e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Dispatches clicks from the popup button and the four activity toolbar icons.
     */
    @Override
    public void onClick(View view) {

        /**
         * Handle the clicks on images
         */
        switch (view.getId()) {
            case R.id.btnAdminReferal_popup:
                displayPopupWindow(btnPopUp);
                break;
            case R.id.imgAdmin_Appoint:
                // Pops the top back stack entry before opening the appointment schedule screen.
                getActivity().getSupportFragmentManager().popBackStack();
                ((Drawer_MyPCP)getActivity()).getFragment(new Admin_Schedule_Appoinment(),-1);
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
        }
    }

    /**
     * Switches the flag filter between "1" and empty, updates its icon, and reloads from offset 0
     * as "data", which replaces the current rows.
     */
    private void isFlag() {
        if (strFlag.equals("1")){
            strFlag =  "";
            imgFlag.setImageResource(R.drawable.circle_flag_black);
        }else{
            strFlag = "1";
            imgFlag.setImageResource(R.drawable.circle_flag_red);
        }
        strOffset = "0";
        progressBar.setVisibility(View.VISIBLE);
        services_Webservices("data");
    }

    private void isREad_Unread() {

        // "no" asks the server for unread threads only. A second tap clears the filter.
        if (strUnRead.equals("no")) {
            strUnRead =  "";
            imgRead_UNread.setImageResource(R.drawable.read_msg);
        }else {
            strUnRead= "no";
            imgRead_UNread.setImageResource(R.drawable.red_read_msg);
        }
        strOffset = "0";
        progressBar.setVisibility(View.VISIBLE);
        services_Webservices("data");
    }

    private void isfavourite() {

        // Switches the favourite filter between "1" and empty, then reloads the first page the
        // same way as the other filters.
        if (strFavourite.equals("1")){
            strFavourite =  "";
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
     * Pull-to-refresh drops any search or search type but keeps the unread, favourite and flag
     * filters, then reloads the first page.
     */
    @Override
    public void onRefresh() {
        searchView.setQuery("", false);
        searchView.clearFocus();

        strFilter = "Select Search Type:";
        tvchatsHeading.setText("Chats");
        strOffset = "0";
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        services_Webservices("data");
        // A fresh scroll listener restarts page counting for the reloaded list.
        listview_Chats.setOnScrollListener(new EndlessScrollListener());
    }


    //TODO: This is the method for calling the Stirng Requests
    public void services_Webservices(final String data) {

        //creating the volley request for the chat web service
        stringRequest =  new HttpStringRequest("https://webservices.example/mobile/webservices/final.php?version=9", map_Key_Value(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading indicators are hidden and the popup enabled on any HTTP reply,
                // whether or not the server reports success.
                progressCircle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                btnPopUp.setEnabled(true);

                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    String sbObject = jsonObject.toString();
                    // log the response in chunks of 1000 characters
                    for (int i = 0; i <= sbObject.length() / 1000; i++) {
                        Log.d("json", sbObject.substring(1000 * i, (sbObject.length() > 1000 * (i + 1)) ? 1000 * (i + 1) : sbObject.length()));
                    }
                    if (jsonObject.getInt("success") == 1) {
                        /*Success call when sucess is equal to 1*/
                        strOffset = String.valueOf(jsonObject.getInt("offset"));
                        switch (data) {
                            case "data":
                                // A "data" reply replaces the whole list and rebuilds the popup's
                                // search types from the "chat_search_by" array in the response.
                                selectedPosition = -1 ;

                                if (chatsList.size() > 0) {
                                    chatsList.clear();
                                    adminReferral_chat_adaptor.notifyDataSetChanged();
                                    // Resets paging, since the list is shorter again after
                                    // clearing.
                                    listview_Chats.setOnScrollListener(new EndlessScrollListener());
                                }
                                setData_ListView();
                                adminReferral_chat_adaptor.notifyDataSetChanged();
                                setSpinnerModel("chat_search_by");
                                check_Adaptor_Empty();
                                break;

                            // Appends the next page and then rebuilds the adapter through
                            // setlistView_Adaptor, which keeps the scroll position.
                            case "load_more":
                                setData_ListView();
                                setlistView_Adaptor();
                                // Only the text changes here; whether the no-chat label is visible
                                // is left as it was.
                                tvNOChat.setText(jsonObject.getString("message"));
                                break;

                            // The status change needs no list update; only the server's message is
                            // shown.
                            case "read":

                                Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                break;
                            // Search keys and "timer" land here. The parsed rows are appended to
                            // chatsList without clearing it first.
                            default:
                                Log.d("json","default");
                                selectedPosition = -1 ;
                                setData_ListView();
                                adminReferral_chat_adaptor.notifyDataSetChanged();
                                check_Adaptor_Empty();
                                break;
                        }
                    } else {
                        /*Failure call when success is equal to 0*/
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // The pull-to-refresh spinner stops whether the server reported success or
                    // failure.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                    Log.d("json error", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    swipeRefreshLayout.setRefreshing(false);
                    progressCircle.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    String msg = "The app encountered an internal error. Please try again.";
                    // The more specific messages are used only when there is no HTTP response. The
                    // exact class comparison means subclasses of these errors get the generic
                    // message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            msg = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            msg = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });
        // Caching is off, so each call, including repeated polls, fetches fresh data.
        stringRequest.setShouldCache(false);
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    //TODO: This method is to checkif the Listview or adapter is empty of not
    private void check_Adaptor_Empty(){
        try {
            if (adminReferral_chat_adaptor.getCount() == 0)
            {
                tvNOChat.setVisibility(View.VISIBLE);
                tvNOChat.setText(jsonObject.getString("message"));
            } else tvNOChat.setVisibility(View.GONE);
        }catch (Exception e){
            Log.d("json error checkadaptor",e.getMessage());
        }
    }

    //TODO: This is the hash mapping the Key and values to be sent on the Web service
    private HashMap<String, String> map_Key_Value(String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        switch (key) {
            case "load_more":
                /*When USer scrolls the screen*/
                map.put("function", "adminallchat");
                map.put("offset", strOffset);
                map.put("unread", strUnRead);
                map.put("isfav", strFavourite);
                map.put("flag", strFlag);
                if (!strFilter.equals("Select Search Type:")) {
                    if (!searchView.getQuery().toString().isEmpty() && searchView.getQuery().toString().equals(strFilter)) {
                        map.put("chat_search_text", strFilter);
                        Log.d("json searchView", "searchView");
                    } else {
                        map.put("chat_search_by", strFilter);
                        Log.d("json Filter", "strFilter");
                    }
                }else {
                    Log.d("json load_more", map.toString());
                }
                break;
            case "read":
                /*When USer Read the Chat / massaeg*/
                map.put("function", "adminchangestatus");
                map.put(MESSAGE_ID, strMessageID);
                map.put("msg_status",strRead_Unread);
                break;
            case "timer":
                /*When mainChat list load time to time*/
                map.put("function", "adminallchat");
                map.put("offset", strOffset);
                map.put("unread", strUnRead);
                map.put("isfav", strFavourite);
                map.put("flag", strFlag);
                if (!strFilter.equals("Select Search Type:")) {
                    if (!searchView.getQuery().toString().isEmpty() && searchView.getQuery().toString().equals(strFilter)) {
                        map.put("chat_search_text", strFilter);
                        Log.d("json searchView", "searchView");
                    } else {
                        map.put("chat_search_by", strFilter);
                        Log.d("json Filter", "strFilter");
                    }
                }else {
                    Log.d("json load_more", map.toString());
                }
                break;
            default:
                /*Defult call on start, screen refresh or search*/
                map.put("function", "adminallchat");
                map.put("offset", strOffset);
                map.put("unread", strUnRead);
                map.put("isfav", strFavourite);
                map.put("flag", strFlag);
                // For a search key, the key itself becomes the parameter name and the offset is
                // forced to "0". For example, "chat_search_by" sends chat_search_by=<option id>,
                // offset=0.
                if (!key.equals("data")) {
                    map.put(key, strFilter);
                    map.put("offset", "0");
                }
                Log.d("json default",map.toString());
                break;
        }
        // Missing preference entries are sent as null values. Concatenating with "" turns a null
        // push token into the text "null".
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id",sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        map.put("regid", FirebaseInstanceId.getInstance().getToken() + "");
        // the auth token is left out of the log
        HashMap<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("auth_token");
        Log.d("json params",logMap.toString());
        return map;
    }

    //TODO: this is method is to set the Data into the listView Hash Map
    private void setData_ListView(){
        try {
            jsonArray = jsonObject.getJSONArray("allchats");
            for (int i = 0; i < jsonArray.length(); i++) {
                //getting chat object from json array

                JSONObject product = jsonArray.getJSONObject(i);
                final HashMap<String, String> mapChats = new HashMap<String, String>();
                mapChats.put(THREAD_ID,product.getString(THREAD_ID));
                mapChats.put(CHAT_NAME1,product.getString(CHAT_NAME1));
                mapChats.put(CHAT_NAME2,product.getString(CHAT_NAME2));
                mapChats.put(CHAT_TIME,product.getString(CHAT_TIME));
                mapChats.put(DATE,product.getString(DATE));
                mapChats.put(DEVICE_TYPE,product.getString(DEVICE_TYPE));
                mapChats.put(MESSAGE_ID,product.getString(MESSAGE_ID));
                mapChats.put(CHAT_MSG,product.getString(CHAT_MSG));
                mapChats.put(TOTAL_UNREAD,product.getString(TOTAL_UNREAD));
                mapChats.put(CHAT_CONTRCT_NO,product.getString(CHAT_CONTRCT_NO));
                mapChats.put(USER,product.getString(USER));
                mapChats.put(CHAT_GUEST,product.getString(CHAT_GUEST));
                // When the server leaves out user2read, the row counts as read ("yes").
                if (product.has(READ_UNREAD)) {
                    mapChats.put(READ_UNREAD, product.getString(READ_UNREAD));
                }else{
                    mapChats.put(READ_UNREAD,"yes");
                }
                //adding into chat list
                chatsList.add(mapChats);
            }
        } catch (JSONException e) {
            Log.d("json error listview",e.getMessage());
            e.printStackTrace();
        }
    }

    //TODO: This method for setting set adapter for chat list view
    private void setlistView_Adaptor() {
        int currentPosition = listview_Chats.getFirstVisiblePosition();
        adminReferral_chat_adaptor = new AdmiMain_Chat_Adaptor(getActivity(),chatsList, this);
        if (adminReferral_chat_adaptor.getCount() != 0 ) {
            listview_Chats.setAdapter(adminReferral_chat_adaptor);
            listview_Chats.post(new Runnable() {
                public void run() {
                    listview_Chats.setSelectionFromTop(currentPosition, 0);
                }
            });
        }
        else tvNOChat.setVisibility(View.VISIBLE);
        // The stored chatPos (0 if absent) then overrides the restored position whenever
        // chatPosBoolean is true or missing.
        if (sharedPreferences.getBoolean("chatPosBoolean", true))
            listview_Chats.setSelection(sharedPreferences.getInt("chatPos",0));
    }

    //TODO: This Method is the class for infinite scrolling for Listview
    class EndlessScrollListener implements AbsListView.OnScrollListener {
        // the minimum number of items to have below your current scroll position before loading more.
        private int visibleThreshold = 0;
        // the number of pages loaded so far
        private int currentPage = 0;
        // the total number of items in the data set after the last load
        private int previousTotal = 0;
        /**
         * Starts true so the first page to arrive is counted as a finished load rather than
         * starting one. If the first reply is empty, the count never rises and no page request is
         * made by this listener.
         */
        private boolean loading = true;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            boolean enable = true;

            // Pull-to-refresh is allowed only when row 0 is visible and its top edge sits at the
            // list's top. An empty list keeps it enabled.
            if(listview_Chats != null && listview_Chats.getChildCount() > 0){
                // check if the first item of the list is visible
                boolean firstItemVisible = listview_Chats.getFirstVisiblePosition() == 0;
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = listview_Chats.getChildAt(0).getTop() == 0;
                // enabling or disabling the refresh layout
                enable = firstItemVisible && topOfFirstItemVisible;
            }

            // If it’s still loading, we check to see if the data set count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage ++;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                progressCircle.setVisibility(View.VISIBLE);
              //This list is paginated so call the service for the next chats
                services_Webservices("load_more");
                loading = true;
                Log.d("json","listview down");
            }

            swipeRefreshLayout.setEnabled(enable);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }


    /**
     * Opens a popup of search types under the given anchor, as wide as the screen minus 100
     * pixels. Any exception is logged and no popup appears.
     */
    private void displayPopupWindow(View view) {

        try {

            int[] location = new int[2];
            tvchatsHeading.getLocationOnScreen(location);
            Point point = new Point();
            point.x = location[0];
            point.y = location[1];

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;


            final PopupWindow popup = new PopupWindow(getActivity());
            View layout = getActivity().getLayoutInflater().inflate(R.layout.referal_popup, null);
            popup.setContentView(layout);

            String b[]= {"Select Search Type:","Contract Number","Customer Name","Recent Chat"};

            ListView listview = (ListView) layout.findViewById(R.id.listPopUp);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, b);
            // Set The Adapter
            ArrayAdapter<PlanVehcileModel> adapter = new ArrayAdapter<PlanVehcileModel>(getActivity(), android.R.layout.simple_list_item_1, arrayListMake);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            listview.setAdapter(adapter);


            // perform on item click
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView parentlistview=(ListView)parent;
                   // strFilter takes the option id of the picked item, and name is used for the
                   // heading.
                   strFilter = ((PlanVehcileModel)parentlistview.getItemAtPosition(position)).getModelID();
                    String name = ((PlanVehcileModel)parentlistview.getItemAtPosition(position)).getModel();
                    // The placeholder row starts no request and leaves the popup open.
                    if (name.equals("Select Search Type:"))  return  ;
                    progressBar.setVisibility(View.VISIBLE);
                    // Clearing the query makes map_Key_Value treat strFilter as a search type
                    // rather than typed text on later pages.
                    searchView.setQuery("", false);
                    searchView.clearFocus();

                    chatsList.clear();
                    adminReferral_chat_adaptor.notifyDataSetChanged();
                    // The list is cleared first because search replies are appended, and the new
                    // scroll listener restarts paging for the results.
                    services_Webservices("chat_search_by");
                    listview_Chats.setOnScrollListener(new EndlessScrollListener());
                    tvchatsHeading.setText("Search by "+ name);
                    Log.d("json",strFilter);
                    popup.dismiss();
                }
            });

            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setWidth(width-100);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);

            // Uses a transparent background so only the inflated layout is visible.
            popup.setBackgroundDrawable(ActivityCompat.getDrawable(getActivity(),R.color.zxing_transparent));
            popup.showAsDropDown(view);
        }catch (Exception e ){
            Log.d("json error" , e.getMessage());
        }
    }

    //TODO: Function builds the search type list shown in the popup
    private void setSpinnerModel(String filter) {
        arrayListMake = new ArrayList<PlanVehcileModel>();
        try {
            PlanVehcileModel cd = new PlanVehcileModel();
            cd.setModel("Select Search Type:");
            cd.setModelID("-00");
            arrayListMake.add(cd);

            if (jsonObject.has(filter)) {

                JSONArray jsonArray1 = jsonObject.getJSONArray(filter);

                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject product = jsonArray1.getJSONObject(i);
                    cd = new PlanVehcileModel();
                    cd.setModel(product.getString("Name"));
                    cd.setModelID(product.getString("option"));
                    arrayListMake.add(cd);
                }
            }
        } catch (Exception e) {
            Log.d("json", e.getMessage());
        }
    }

    /**
     * Sends a "timer" request every 10 seconds on the main thread's Handler. Each run reschedules
     * itself, so polling continues until its callbacks are removed.
     */
    private void timer() {
        handler = new Handler();
        runnable = new Runnable(){
            @Override
            public void run() {
                services_Webservices("timer");
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable, 10000);

    }


    /**
     * Cancels the most recent request and hides the shared toolbar icons.
     */
    @Override
    public void onDestroy() {
        stringRequest.cancel();
        isToolbar = false;
        toolbar_Icons();
        super.onDestroy();
    }

    /**
     * The fragment's root view must be focusable and focused to receive key events through this
     * listener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        // Back hides the filter icons and opens the admin dashboard. Returning
                        // true consumes the event, so the default back handling does not run.
                        case KeyEvent.KEYCODE_BACK:
                            isToolbar = false;
                            toolbar_Icons();
                            ((Drawer_MyPCP)getActivity()).getFragment(new AdminDashBoard(),-2);
                            return true;
                    }

                }
                return false;
            }
        } );
    }
}
