/*
 * Fragment that lets an admin read and answer one chat thread by POSTing form fields to a single
 * web service, where the "function" field picks the operation. The first "data" call loads the
 * thread, the customer info and two spinners of canned text; the rows are appended to a list shown
 * through AdminChat_Content_Adaptor. A Handler then polls with "timer" every 10 seconds, sending
 * the last from_time so only newer messages come back. A reply goes out as a plain request, or as
 * a multipart request when a camera or gallery picture is pending, and the poll is paused while it
 * is in flight. The handlers share the last parsed response, the last parameter map and the
 * from_time cursor through fields, so each response must be processed before the next one replaces
 * them.
 */
package com.weltavan.AdminMyPCP.Admin_Chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.Adaptor_MYPCP.AdminChat_Content_Adaptor;
import com.weltavan.Chats_View.RelativeLayoutTouchListener;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and spinner-selection listener; onClick and onItemSelected tell the
 * sources apart by view id.
 */
public class Admin_MainChat_Content extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private RelativeLayout layout;
    private LinearLayout hiddenPanel;
    private ListView chats_content_lv;

    private AdminChat_Content_Adaptor chatsContentAdaptor;

    /**
     * Rows of the thread, one map per message keyed by the constants below; setData_ListView only
     * appends to it, and only the update/cancel branch clears it. The two string lists back the
     * spinners, and index 0 of each holds a header entry.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private ArrayList<String> listRatings, listMessages;
    /**
     * The last parsed server response; setEntireThread, setData_ListView, isCancelled and the
     * spinner setters read this field instead of taking an argument, so they only make sense while
     * the response that set it is being handled.
     */
    private JSONObject jsonObject;

    private TextView tvNoChat;
    CheckBox cbSms, cbEmail;
    SparkButton imgSend, imgupload, imgOption;
    ImageView imgShow, imgDelete;
    EditText etChat;
    /**
     * Keys used twice: to read each object of the "threadchats" array and as keys of the row maps
     * handed to the adapter. SERVICE_PHONE is the exception, since it is read from the
     * "getuserinfo" object.
     */
    public static final String USER = "user2reference", CHAT_IMAGE = "User1Image",
            DATE = "chatdate", TIME = "chattime", SENDER_NAME = "user1Name", SENDER_PHONE = "User1Phone",
            UPLOAD_IMAGE = "upload_img", CHAT_MESSAGE = "message", CHAT_FAVOURITE = "favourite",
            CHAT_MESSAGE_ID = "message_id", CHAT_FLAG = "flag", SERVICE_PHONE = "DealerTelephone";
    public static final String CHAT_SCHEDULE_DATE = "ScheduleDate", CHAT_SCHEDULE_SERVICE = "ScheduleService",
            CHAT_SCHEDULE_STATUS = "ScheduleStatus", CHAT_GUEST = "IsGuest", CHAT_NOTIFY = "chat_notify", CHAT_SERVICE_VIDEO = "ServiceVideoID";

    /**
     * Every request in this class posts here, and the map's "function" entry selects what the
     * server does.
     */
    private static final String SERVICE_URL = "https://chat-backend.example/mobile/webservices/final.php?version=9";

    /**
     * strFromTime is the server-issued cursor, refreshed after each successful data, msg or timer
     * response. strID, strMessageID and strServiceVideo_ID hold the values of the last row parsed,
     * and a reply is sent against them.
     */
    private String strFromTime, strID, strMessageID, strServiceVideo_ID, strMsg;
    Spinner spinner, spinnerMsgs;
    /**
     * Parameters of the latest request; map() overwrites it on each call, and the multipart
     * request returns it from getParams.
     */
    private HashMap<String, String> map;
    public ProgressBar progressCircle;
    /**
     * Public and never assigned in this class; map() sends them for the fav, flag, update and
     * cancel functions.
     */
    public String strFav_UnFavourite, strFav_UnFavourite_MsgID, strIsGuest;
    /**
     * Prefix the server sends as "siteurl", put in front of each sender image path.
     */
    private static String strSiteURl;
    TextView tvIsCancelled;
    LinearLayout layoutChat;
    /**
     * Latest plain request; it is cancelled before a reply is sent and in onDestroy so an older
     * response cannot land after that.
     */
    HttpStringRequest stringRequest;

    /**
     * The polling loop: runnable re-posts itself on handler, and timer() replaces both.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Picture chosen for upload; while it is non-null, sending uses the multipart request, and
     * swiping or deleting the preview sets it back to null.
     */
    Bitmap bitmap = null;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    int camera_Capture = 1, gallery_Image = 2;
    private static final int REQUEST_CAMERA = 323;
    /**
     * Paging offset sent with "data"; nothing here changes it from "0", so each full load asks
     * from the start.
     */
    private String strOffset = "0";
    int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount, currentScrollState;
    /**
     * Static, so every instance shares the handle set in onCreateView. JSON_PREFS is where
     * update/cancel store the raw response, and FROM_TIME is the response key for the cursor.
     */
    private static SharedPreferences sharedPreferences;
    public static final String JSON_PREFS = "json_prefs", FROM_TIME = "from_time";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_mainchats_content, container, false);

        // Read before the first request, because map() takes the thread id, user ids and auth
        // token from these preferences.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        strIsGuest = sharedPreferences.getString(CHAT_GUEST, null);
        init_Widgets(view);
        // The full load is queued first; timer() only schedules the first poll 10 seconds later.
        services_Webservices("data");
        timer();

        // The options panel starts hidden and is toggled by imgOption; sending a message hides it
        // again.
        hiddenPanel = view.findViewById(R.id.hidden_panel);
        hiddenPanel.setVisibility(View.GONE);

        imgOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
                Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);

                // isShown is true only while the panel and its parents are visible, so each tap
                // flips between the slide-down-and-hide and the slide-up-and-show states.
                if (hiddenPanel.isShown()) {

                    hiddenPanel.startAnimation(slideDown);
                    hiddenPanel.setVisibility(View.GONE);
                } else {

                    hiddenPanel.startAnimation(slideUp);
                    hiddenPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Binds the views and wires send, upload, delete and both spinners to this fragment's
     * handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init_Widgets(View view) {
        progressCircle = view.findViewById(R.id.pbChatContent);
        tvNoChat = view.findViewById(R.id.tvNoChatContent);
        tvIsCancelled = view.findViewById(R.id.tvIscancelled);
        imgSend = view.findViewById(R.id.imgChatContent_Send);
        imgupload = view.findViewById(R.id.imgChatGallery);
        imgShow = view.findViewById(R.id.imgChat_Show);
        imgDelete = view.findViewById(R.id.img_Delete_recycle);
        imgOption = view.findViewById(R.id.imgChatSending_Option);
        etChat = view.findViewById(R.id.etChatContent);
        cbSms = view.findViewById(R.id.checkBox_Admin_SMS);
        cbEmail = view.findViewById(R.id.checkBox_Admin_Email);
        spinner = view.findViewById(R.id.spinner_AdminMainChat);
        spinnerMsgs = view.findViewById(R.id.spinner_AdminMainChat_Msgs);
        layout = view.findViewById(R.id.relative_Recycle);
        layoutChat = view.findViewById(R.id.layout_Chat);

        imgSend.setOnClickListener(this);
        imgupload.setOnClickListener(this);
        imgDelete.setOnClickListener(this);

        spinner.setOnItemSelectedListener(this);
        spinnerMsgs.setOnItemSelectedListener(this);

        // A swipe either way across the image preview drops the pending picture, so the next send
        // goes out as text only.
        layout.setOnTouchListener(new RelativeLayoutTouchListener(getActivity()) {
            public void onRightToLeftSwipe() {
                super.onRightToLeftSwipe();
                bitmap = null;
                layout.setVisibility(View.GONE);
            }

            public void onLeftToRightSwipe() {
                super.onLeftToRightSwipe();
                bitmap = null;
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chooses the send path: with a picture the text is required (a toast asks for it), and
     * without one an empty text does nothing. After sending, the inputs and checkboxes are reset.
     */
    private void checkInput_Data() {
        if (bitmap != null) {
            if (etChat.getText().toString().length() != 0) {
                // Polling stops and the in-flight request is cancelled before sending; the reply's
                // response or error path calls timer() to start polling again.
                handler.removeCallbacks(runnable);
                stringRequest.cancel();
                multipart_Volley();
                etChat.setText("");
                cbEmail.setChecked(false);
                cbSms.setChecked(false);
                hiddenPanel.setVisibility(View.GONE);
            } else {
                Toast.makeText(getActivity(), "Write Your Text", Toast.LENGTH_LONG).show();
            }
        } else {
            if (etChat.getText().toString().length() != 0) {
                handler.removeCallbacks(runnable);
                stringRequest.cancel();
                services_Webservices("msg");
                etChat.setText("");
                cbEmail.setChecked(false);
                cbSms.setChecked(false);
                hiddenPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are created here rather than with the fields, and setData_ListView and the
        // spinner setters fill them from responses.
        arrayList = new ArrayList<>();
        listRatings = new ArrayList<>();
        listMessages = new ArrayList<>();

        chats_content_lv = view.findViewById(R.id.chats_content_lv);

        chats_content_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                // Only logs when the list rests idle at its first row with something visible; no
                // extra page is loaded here.
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE && currentFirstVisibleItem == 0) {
                    Log.d("json", "listview up");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
                currentTotalItemCount = totalItemCount;
                Log.d("json item", currentFirstVisibleItem + " count " + currentVisibleItemCount + " visbble " + currentTotalItemCount);
            }
        });
    }

    /**
     * Sends one plain request whose kind is given by data ("data", "msg", "timer", "fav", "flag",
     * "update" or "cancel"); map(data) builds the body, and the same string picks the branch in
     * the response handler.
     */
    public void services_Webservices(final String data) {

        stringRequest = new HttpStringRequest(SERVICE_URL, map(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCircle.setVisibility(View.GONE);
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    // log the response in chunks of 1000 characters
                    int maxLogSize = 1000;
                    String result = jsonObject.toString();
                    // Splits the log into 1000-character slices; for a 2500-character response i
                    // runs 0..2, giving 0-1000, 1000-2000 and 2000-2500, and an exact multiple
                    // such as 2000 ends with an empty slice.
                    for(int i = 0; i <= result.length() / maxLogSize; i++) {
                        int start = i * maxLogSize;
                        int end = (i+1) * maxLogSize;
                        end = end > result.length() ? result.length() : end;
                        Log.d("json", result.substring(start, end));
                    }

                    // Anything other than success 1 skips the list update, and for "msg" only
                    // restarts polling.
                    if (jsonObject.getInt("success") == 1) {
                        switch (data) {
                            case "data":
                                // A full load also hands the customer info to
                                // Custome_info_Dialogue and fills both spinners before the thread
                                // rows.
                                Custome_info_Dialogue.json = jsonObject.getJSONObject("getuserinfo");
                                setSpinner_Rating();
                                setSpinner_Messages();
                                setEntireThread(data);
                                strFromTime = jsonObject.getString(FROM_TIME);
                                break;
                            // Replies and polls append the returned rows and advance the cursor so
                            // the next poll asks only for newer messages.
                            case "msg":
                            case "timer":
                                setEntireThread(data);
                                strFromTime = jsonObject.getString(FROM_TIME);
                                break;

                            // After a schedule change or cancel the raw response is saved, all
                            // three lists are emptied and a fresh "data" load is run. Without the
                            // clearing, that load would append duplicate rows and duplicate
                            // spinner entries.
                            case "update":
                            case "cancel":
                                sharedPreferences.edit().putString(JSON_PREFS, jsonObject.toString()).commit();
                                progressCircle.setVisibility(View.VISIBLE);

                                arrayList.clear();
                                listMessages.clear();
                                listRatings.clear();

                                chatsContentAdaptor.notifyDataSetChanged();
                                services_Webservices("data");
                                break;
                        }
                        // Runs after any successful branch, so a cancelled thread disables input
                        // however it was reached.
                        isCancelled();
                    } else {
                        // A failed "msg" must restart polling itself, because checkInput_Data
                        // stopped it and setEntireThread, which would restart it, is not reached.
                        progressCircle.setVisibility(View.GONE);
                        if (data.equals("msg"))
                            timer();
                    }
                    // Stored after the switch, so setEntireThread during this same response still
                    // sees the message kept from the previous response.
                    strMsg = jsonObject.getString("message");

                } catch (Exception e) {
                    // A parse failure on a reply also restarts polling so the thread keeps
                    // refreshing.
                    if (data.equals("msg"))
                        timer();
                    Log.d("json error", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors restart polling for replies; the timeout and no-connection
                // branches take no action.
                try {
                    if (data.equals("msg"))
                        timer();

                    progressCircle.setVisibility(View.GONE);
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // DefaultRetryPolicy's arguments are initial timeout in ms, retry count and backoff
        // multiplier, so this allows one retry with a 0 ms initial timeout.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shared by plain and multipart responses; for "msg" it restarts the poll that sending
     * stopped, then reads siteurl and appends rows.
     */
    private void setEntireThread(String data) {
        try {
            if (data.equals("msg"))
                timer();

            // Shows strMsg, which at this point still holds the message of an earlier response.
            tvNoChat.setText(strMsg);
            strSiteURl = jsonObject.getString("siteurl");
            setData_ListView();
        } catch (JSONException e) {
            Log.d("json error", e.getMessage());
        }
    }

    /**
     * Builds the parameters for one request kind, stores them in the map field and returns them.
     * The switch adds the kind-specific fields, and the session fields after it are added to every
     * kind.
     */
    private HashMap<String, String> map(String key) {
        map = new HashMap<>();
        switch (key) {

            case "data":
                map.put("function", "adminchatdetail");
                map.put("offset", strOffset);
                break;
            // Everything not listed, which here means "msg", becomes a reply built from the text
            // box, the two checkboxes and the ids of the last parsed row.
            default:
                map.put("function", "adminchatreply");
                map.put("message_reply", etChat.getText().toString());
                map.put("message_reply_id", strID);
                map.put("message_id", strMessageID);
                map.put("from_time", strFromTime);
                map.put("isSendSMS", cbSms.isChecked() ? "1" : "0");
                map.put("isSendEmailNow", cbEmail.isChecked() ? "1" : "0");
                map.put("ServiceVideoID", strServiceVideo_ID);
                map.put("CustomerName", sharedPreferences.getString("userKey", null));
                break;
            // A poll sends only the cursor, so the server can return just the messages after
            // from_time.
            case "timer":
                map.put("function", "adminchatdetail");
                map.put("from_time", strFromTime);
                break;

            // fav and flag send the same two fields under different function names.
            case "fav":
                map.put("function", "adminsetfavourite");
                map.put("fav", strFav_UnFavourite);
                map.put("message_id", strFav_UnFavourite_MsgID);
                break;
            case "flag":
                map.put("function", "adminsetflag");
                map.put("flag", strFav_UnFavourite);
                map.put("message_id", strFav_UnFavourite_MsgID);
                break;
            // Schedule values come from static fields of Custome_info_Dialogue, so they must be
            // set there before "update" or "cancel" is sent.
            case "update":
                map.put("function", "adminsavescheduleplus");
                map.put("message_id", strFav_UnFavourite_MsgID);
                map.put("schedule_id", Custome_info_Dialogue.strSchedule_ServiceID);
                map.put("schedule_time", Custome_info_Dialogue.strSchedule_time);
                map.put("SuggestedDateTime", Custome_info_Dialogue.strSuggestedDate_Time);
                map.put("DealerMessage", Custome_info_Dialogue.strDealerMSg);
                map.put("isSendSMS", Custome_info_Dialogue.strIsSMS);
                map.put("isSendEmailNow", Custome_info_Dialogue.strIsEmail);
                break;
            case "cancel":
                map.put("function", "admincancelledschedule");
                map.put("message_id", strFav_UnFavourite_MsgID);
                map.put("schedule_id", Custome_info_Dialogue.strSchedule_ServiceID);
                break;
        }
        // Added for every kind, after the switch, so they overwrite any same-named key set above.
        map.put("threadid", sharedPreferences.getString("threadid", null));
        map.put("IsGuest", strIsGuest);
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        // String concatenation turns a null token into the text "null" rather than a missing
        // value.
        map.put("regid",  ""+ FirebaseInstanceId.getInstance().getToken());
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        // tokens are left out of the log
        HashMap<String, String> logMap = new HashMap<>(map);
        logMap.remove("auth_token");
        logMap.remove("regid");
        Log.d("json key", logMap.toString());

        return map;
    }

    /**
     * Turns the "threadchats" array of the current response into row maps appended to arrayList,
     * then rebuilds the adapter over the whole list. An empty array returns at once, so a poll
     * with no new messages leaves the list and scroll position alone.
     */
    private void setData_ListView() {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("threadchats");
            if (jsonArray.length() == 0)
                return;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(USER, jsonObj.getString(USER));
                // Date and time are joined with two spaces, so "D" and "T" become "D  T".
                hashMap.put(DATE, jsonObj.getString(DATE) + "  " + jsonObj.getString(TIME));
                // The sender image path is relative, so the site URL is prefixed, giving siteurl +
                // path.
                hashMap.put(CHAT_IMAGE, strSiteURl + jsonObj.getString(CHAT_IMAGE));
                hashMap.put(CHAT_MESSAGE, jsonObj.getString(CHAT_MESSAGE));
                hashMap.put(SENDER_NAME, jsonObj.getString(SENDER_NAME));
                hashMap.put(SENDER_PHONE, jsonObj.getString(SENDER_PHONE));
                hashMap.put(UPLOAD_IMAGE, jsonObj.getString(UPLOAD_IMAGE));
                hashMap.put(CHAT_FAVOURITE, jsonObj.getString(CHAT_FAVOURITE));
                hashMap.put(CHAT_MESSAGE_ID, jsonObj.getString(CHAT_MESSAGE_ID));
                hashMap.put(CHAT_FLAG, jsonObj.getString(CHAT_FLAG));
                hashMap.put(CHAT_SCHEDULE_DATE, jsonObj.getString(CHAT_SCHEDULE_DATE));
                hashMap.put(CHAT_SCHEDULE_SERVICE, jsonObj.getString(CHAT_SCHEDULE_SERVICE));
                hashMap.put(CHAT_SCHEDULE_STATUS, jsonObj.getString(CHAT_SCHEDULE_STATUS));
                hashMap.put(CHAT_GUEST, jsonObj.getString(CHAT_GUEST));

                // Full loads take the service phone from getuserinfo; poll and reply responses
                // lack that object, so the phone is copied from the row already held at the same
                // index i.
                if (jsonObject.has("getuserinfo"))
                    hashMap.put(SERVICE_PHONE, jsonObject.getJSONObject("getuserinfo").getString(SERVICE_PHONE));
                else
                    hashMap.put(SERVICE_PHONE, arrayList.get(i).get(SERVICE_PHONE));

                // Overwritten on every row, so after the loop these hold the values of the newest
                // message, which the next reply refers to.
                strMessageID = jsonObj.getString(CHAT_MESSAGE_ID);
                strID = jsonObj.getString("id");
                strServiceVideo_ID = jsonObj.getString(CHAT_SERVICE_VIDEO);
                arrayList.add(hashMap);
            }

            // The first visible position is read before the adapter is replaced and restored
            // afterwards; lastPosition then scrolls to the end once layout has run.
            int index = chats_content_lv.getFirstVisiblePosition();
            chatsContentAdaptor = new AdminChat_Content_Adaptor(getActivity(), arrayList, this);
            if (chatsContentAdaptor.getCount() != 0) {
                chats_content_lv.setAdapter(chatsContentAdaptor);
                chats_content_lv.setSelectionFromTop(index, 0);
                lastPosition();
            } else
                tvNoChat.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.d("json error", e.getMessage());
        }
    }

    /**
     * Sends a reply together with the pending picture as a multipart POST. The preview is hidden
     * at once, and the response and error paths clear bitmap and restart polling.
     */
    private void multipart_Volley() {

        layout.setVisibility(View.GONE);
        imgShow.setVisibility(View.GONE);
        map("msg"); // now, while etChat holds the text: the caller empties it before Volley asks for the params
        final Multipart_Volley stringRequest = new Multipart_Volley(Request.Method.POST, SERVICE_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The picture is consumed whatever the server answers, so a later send without a
                // new pick goes out as text only.
                bitmap = null;
                String resultResponse = new String(response.data);
                try {
                    jsonObject = new JSONObject(resultResponse);
                    Log.d("json multi", String.valueOf(jsonObject));
                    // On success the response goes through the same path as a plain "msg" reply.
                    if (jsonObject.getInt("success") == 1) {
                        setEntireThread("msg");
                        strFromTime = jsonObject.getString(FROM_TIME);
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        timer();
                    }
                } catch (Exception e) {
                    timer();
                    Log.d("json error", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Polling restarts first, before any parsing of the error body can fail.
                timer();
                bitmap = null;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                } else {
                    // The message stays "Unknown error" unless the body parses with both "status"
                    // and "message" and the code is 401, 400 or 500; for 404 or any other code the
                    // default is kept.
                    String errorMessage = "Unknown error";

                    try {
                        String body = new String(networkResponse.data);
                        JSONObject jsonObj = new JSONObject(body);
                        jsonObj.getString("status");
                        String message = jsonObj.getString("message");

                        if (networkResponse.statusCode != 404) {
                            if (networkResponse.statusCode == 401) {
                                errorMessage = message + " Please login again";
                            } else if (networkResponse.statusCode == 400) {
                                errorMessage = message + " Check your inputs";
                            } else if (networkResponse.statusCode == 500) {
                                errorMessage = message + " Something is getting wrong";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {

                    }
                    // The toast is only shown while the fragment is still attached to an activity.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the map built by map("msg") above, not a fresh one.
                return map;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Compresses the current bitmap when Volley asks for the body; the file name and
                // type are sent as given.
                params.put("uploadimg", new DataPart("file_avatar.jpg", imgConvert_ToBase64(), "image/jpeg"));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // 30000 ms timeout with one retry; with DefaultRetryPolicy's backoff multiplier of 1 the
        // retry waits up to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posted to the list's queue so the selection is applied after the new adapter's layout pass,
     * aiming at arrayList.size(), the end of the thread.
     */
    private void lastPosition() {

        chats_content_lv.post(new Runnable() {
            @Override
            public void run() {
                chats_content_lv.setSelection(arrayList.size());
            }
        });
    }

    /**
     * Restarts the 10-second poll: pending callbacks on the old handler are removed before a new
     * handler and runnable replace them, so repeated calls do not stack extra loops.
     */
    private void timer() {
        if (handler != null)
            handler.removeCallbacks(runnable);
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                services_Webservices("timer");
                // Each tick sends a poll and schedules the next one 10 seconds later on the same
                // handler.
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable, 10000);
    }

    /**
     * When the response marks the thread cancelled, the input row and image preview are hidden and
     * the server's CancelledMessage is shown instead. A missing key throws and is only logged.
     */
    private void isCancelled() {
        try {
            if (jsonObject.getString("isCancelled").equals("1")) {

                layoutChat.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                tvIsCancelled.setVisibility(View.VISIBLE);
                tvIsCancelled.setText(jsonObject.getString("CancelledMessage"));
            }
        } catch (Exception e) {
            Log.d("json iscancelled", e.getMessage());
        }
    }

    /**
     * Builds the rating spinner: a header at index 0, then one feedback URL per entry. An empty
     * array leaves the spinner without an adapter.
     */
    private void setSpinner_Rating() {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("googlefeedback");
            if (jsonArray.length() == 0)
                return;

            listRatings.add("REQUEST GOOGLE RATING");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listRatings.add(jsonObject.getString("GoogleCustomerFeedBackURL"));
            }
            setSpinner_CreditType(listRatings, R.drawable.googleg_standard_color_18, spinner);

        } catch (Exception e) {
            Log.d("json error spinner", e.getMessage());
        }
    }

    /**
     * Same adapter set-up for both spinners; only the list, icon and target spinner differ.
     */
    private void setSpinner_CreditType(ArrayList<String> strCreditType, int img, Spinner spinner) {
        spinner.setAdapter(new SpinnerImageAdaptor(getActivity(), R.layout.spinner_adminchat, R.id.weekofday, strCreditType, img));
    }

    /**
     * Same pattern as the rating spinner, for the "cannedmeesag" array and its CannedMessage
     * texts.
     */
    private void setSpinner_Messages() {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("cannedmeesag");
            if (jsonArray.length() == 0)
                return;

            listMessages.add("Predefined Messages");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listMessages.add(jsonObject.getString("CannedMessage"));
            }
            setSpinner_CreditType(listMessages, R.drawable.msg_admin, spinnerMsgs);

        } catch (Exception e) {
            Log.d("json error spinner", e.getMessage());
        }
    }

    /**
     * Returns the bitmap as JPEG bytes at quality 70, or null when no bitmap is set.
     */
    private byte[] imgConvert_ToBase64() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancels the last plain request, clears the push flag and stops polling so no callback runs
     * against the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        stringRequest.cancel();
        Drawer_MyPCP.strChatPush = "0";
        handler.removeCallbacks(runnable);
        Log.d("json", "ondesroy adminchatc content");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgChatContent_Send:
                // Hides the keyboard before sending.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                checkInput_Data();
                break;
            case R.id.imgChatGallery:
                getImage_Dialogue();
                break;
            // Drops the pending picture, the same as a swipe on the preview.
            case R.id.img_Delete_recycle:
                layout.setVisibility(View.GONE);
                bitmap = null;
                break;
        }

    }

    /**
     * Inserting canned text: index 0 is the header and is skipped, which also ignores the
     * selection a spinner reports when its adapter is first set.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        switch (adapterView.getId()) {
            case R.id.spinner_AdminMainChat:
                if (position != 0) {
                    // An empty box takes the chosen text as is; otherwise it goes on a new line,
                    // so "Hi" plus "Thanks" becomes "Hi\nThanks", and the cursor then moves to the
                    // end.
                    etChat.setText(etChat.getText().toString().isEmpty() ? listRatings.get(position) : etChat.getText().toString() + "\n" + listRatings.get(position));
                    etChat.setSelection(etChat.getText().toString().length());
                }
                break;
            case R.id.spinner_AdminMainChat_Msgs:
                if (position != 0) {
                    etChat.setText(etChat.getText().toString().isEmpty() ? listMessages.get(position) : etChat.getText().toString() + "\n" + listMessages.get(position));
                    etChat.setSelection(etChat.getText().toString().length());
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Offers camera or gallery; the chosen result comes back through onActivityResult with the
     * matching request code.
     */
    private void getImage_Dialogue() {

        final CharSequence items[] = new CharSequence[]{"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        // custom title view of the dialog
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(view);
        TextView tvTitle = view.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("Take Picture");

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if (items[which].equals("Camera")) {
                    // verifyCameraPermissions returns true when it had to request permission; the
                    // photo is then taken from onRequestPermissionsResult, and only an already
                    // granted permission takes it here.
                    if (verifyCameraPermissions(getActivity()))
                        ;
                    else
                        takePhoto_Intent();

                } else if (items[which].equals("Gallery")) {
                    // Below API 19 a file chooser is used, with a toast when nothing can handle
                    // it; newer versions pick directly from the external image store.
                    if (Build.VERSION.SDK_INT < 19) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), gallery_Image);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent Gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Gallery, gallery_Image);
                    }

                }
            }

        });
        // Sets the activity window's animation style before the dialog is shown.
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }

    private void takePhoto_Intent() {
        Intent Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(Camera, camera_Capture);
    }

    /**
     * Returns true when the camera permission was missing and has just been requested, false when
     * it is already granted.
     */
    private boolean verifyCameraPermissions(FragmentActivity activity) {
        // Check if we have camera permission; request it if not
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // Only a granted first result opens the camera; an empty result array counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto_Intent();
                } else {
                    Toast.makeText(getActivity(), "Permission denied using camera", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A successful pick shows the preview and stores the picture in bitmap, which switches the
     * next send to the multipart path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                layout.setVisibility(View.VISIBLE);
                imgShow.setVisibility(View.VISIBLE);
                if (requestCode == camera_Capture) {

                    // A capture intent with no output file returns a small bitmap under the "data"
                    // extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    imgConvert_ToBase64();

                } else if (requestCode == gallery_Image) {

                    // Gallery results give a content URI, which is decoded through the content
                    // resolver; failures are printed.
                    Uri uri = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    imgConvert_ToBase64();
                }
                imgShow.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses into a local stream, then inserts the bitmap into the media store under the title
     * "Title" and returns the URI parsed from the path the store gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Back handling: the view takes focus so its key listener sees the back key.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is consumed; other keys and actions return false
                // and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {


                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // handle back button
                            if (Drawer_MyPCP.strChatPush != null) {
                                if (Drawer_MyPCP.strChatPush.equals("1")) {
                                    Drawer_MyPCP.strChatPush = "0";
                                    ((Drawer_MyPCP) getActivity()).getFragment(new Admin_MainChat(), -2);
                                } else
                                    getActivity().getSupportFragmentManager().popBackStack();
                            } else
                                getActivity().getSupportFragmentManager().popBackStack();
                            return true;
                    }
                }
                return false;
            }
        });

    }
}
