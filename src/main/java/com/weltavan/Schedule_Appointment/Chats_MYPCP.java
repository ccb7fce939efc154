/*
 * A chat screen for one scheduled appointment. Creating the view fills a list header from shared
 * preferences and loads the thread from a web service. It also starts a ten-second poll that sends
 * back the last from_time the server returned. Sending text, alone or with an image from the
 * camera or gallery, stops the poll and the pending request and posts the reply; the reply's
 * success, failure-flag and network-error paths restart the poll. Responses pass through the
 * shared fields jsonObject, strFromTime, strID, strMessageID and map, and every response that
 * carries rows appends them to arrayList before a new adapter is built.
 */
package com.weltavan.Schedule_Appointment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Chat_Adaptor;
import com.weltavan.Chats_View.RelativeLayoutTouchListener;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.squareup.picasso.Picasso;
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
 * The fragment is its own click listener for the send, gallery and delete-attachment buttons,
 * which onClick tells apart by view id.
 */
public class Chats_MYPCP extends Fragment implements View.OnClickListener {

    SparkButton imgSend, imgupload;
    private TextView tvNoChat, tvDealershipName;
    /**
     * Holds only the most recent request from services_Webservices, so cancel() reaches that one
     * alone.
     */
    HttpStringRequest stringRequest;
    private ListView lv_Chat;
    private ArrayList<HashMap<String, String>> arrayList;
    private ProgressBar progressCircle;
    /**
     * Rebuilt by every map() call; the multipart request's getParams returns this field, so it
     * must still hold the reply parameters when Volley builds the body.
     */
    private HashMap<String, String> map;
    /**
     * Last parsed response, read afterwards by setEntireThread and setData_ListView.
     */
    private JSONObject jsonObject;
    EditText etChat;
    /**
     * strFromTime comes from each successful response and is sent with polls and replies; strID
     * and strMessageID end up holding the last row of the latest thread and become the reply's
     * ids.
     */
    private String strFromTime, strMsg, strID, strMessageID;
    private static String DealerLogo = "DealerLogo";
    private static final int REQUEST_CAMERA = 323;
    /**
     * Prefix joined to each row's relative chat image path.
     */
    private static String strSiteURl;
    /**
     * The poll pair; timer() replaces both, so only the newest runnable is known here.
     */
    Handler handler;
    Runnable runnable;
    private static SharedPreferences sharedPreferences;
    /**
     * These keys are used both to read each JSON message and to store it in the row map handed to
     * Chat_Adaptor.
     */
    public static final String TIME = "chattime";
    public static final String DATE = "chatdate";
    public static final String USER = "user1";
    public static final String SENDER_NAME = "user1Name";
    public static final String SENDER_PHONE = "User1Phone";
    public static final String CHAT_IMAGE = "User1Image";
    public static final String UPLOAD_IMAGE = "upload_img";
    public static final String Customer_Image = "CustomerImage";
    public static final String CHAT_MESSAGE = "message";
    public static final String FROM_TIME = "from_time";
    ImageView imgShow, imgCustomer, imgDelete;
    /**
     * Makes the dealer logo load only on the first successful response.
     */
    boolean listViewheader = false;
    private ImageView imgHEaderChat;
    private RelativeLayout layout;
    /**
     * A non-null bitmap means the next send goes as a multipart upload; swiping, the delete button
     * and any multipart response clear it.
     */
    Bitmap bitmap = null;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    int camera_Capture = 1, gallery_Image = 2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat, container, false);
        // Preferences must be loaded before the first request, because map() and the header both
        // read them.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs",
                Context.MODE_PRIVATE);
        init_Widgets(v);
        services_Webservices("data");
        // Polling starts at once, independent of the first load, so the first "timer" request goes
        // out ten seconds later. Responses arrive later on the main thread, after onViewCreated
        // has created lv_Chat and arrayList.
        timer();

        return v;

    }

    @SuppressLint("ClickableViewAccessibility")
    private void init_Widgets(View v) {
        progressCircle = (ProgressBar) v.findViewById(R.id.pbScheduleChat);
        tvNoChat = (TextView) v.findViewById(R.id.tvNoScheduleChat);
        tvDealershipName = (TextView) v.findViewById(R.id.tvDelaershipName);

        imgSend = (SparkButton) v.findViewById(R.id.imgSchdChatSend);
        imgCustomer = (ImageView) v.findViewById(R.id.imgCustomerSchd);
        imgupload = (SparkButton) v.findViewById(R.id.imgScheduleGallery);
        imgShow = (ImageView) v.findViewById(R.id.imgSchd_Show);
        etChat = (EditText) v.findViewById(R.id.etSchdChat);
        imgDelete = (ImageView) v.findViewById(R.id.img_Delete_recycle);
        layout = (RelativeLayout) v.findViewById(R.id.relative_Recycle);
        // An empty label marks the dealership name as not yet set; setEntireThread fills it only
        // while it still equals "".
        tvDealershipName.setText("");

        imgSend.setOnClickListener(this);
        imgupload.setOnClickListener(this);
        imgDelete.setOnClickListener(this);

        // A swipe in either direction over the attachment preview discards the picked image and
        // hides the preview.
        layout.setOnTouchListener(new RelativeLayoutTouchListener(getActivity()) {

            @Override
            public void onRightToLeftSwipe() {
                super.onRightToLeftSwipe();
                bitmap = null;
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onLeftToRightSwipe() {
                super.onLeftToRightSwipe();
                bitmap = null;
                layout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * With an image attached, text is required and a Toast asks for it. Without an image, empty
     * text does nothing. Before a send, the poll and the in-flight request are stopped so no poll
     * runs while the reply is pending. The box is cleared only after the request has read the
     * text, which map() does at once.
     */
    private void checkInput_Data() {

        if (bitmap != null) {

            if (etChat.getText().toString().length() != 0) {
                handler.removeCallbacks(runnable);
                stringRequest.cancel();
                multipart_Volley();
                etChat.setText("");

            } else {
                Toast.makeText(getActivity(), "Write Your Text", Toast.LENGTH_LONG).show();
            }
        } else {
            if (etChat.getText().toString().length() != 0) {
                handler.removeCallbacks(runnable);
                stringRequest.cancel();
                services_Webservices("msg");
                etChat.setText("");

            }
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        arrayList = new ArrayList<>();
        // The header goes in before any adapter is set, which older ListView versions require.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.chat_header, null);
        lv_Chat = (ListView) v.findViewById(R.id.lv_Chat);
        lv_Chat.addHeaderView(headerView);
        // The lookups inside go through lv_Chat.findViewById, which searches the header just
        // added.
        listViewHeader_Data(lv_Chat);

    }

    //Fills the list header with the appointment details
    private void listViewHeader_Data(ListView lv_Chat) {
        TextView tvTile, tvTIme, tvService, tvSelect, tvHeader_Customer;

        tvTile = (TextView) lv_Chat.findViewById(R.id.tvSchdChatTitle);
        tvTIme = (TextView) lv_Chat.findViewById(R.id.tvChatReqDate);
        tvService = (TextView) lv_Chat.findViewById(R.id.tvSchdChat_Service);
        tvSelect = (TextView) lv_Chat.findViewById(R.id.tvSchdChat_CreatedDate);
        tvHeader_Customer = (TextView) lv_Chat.findViewById(R.id.tvSchChat_User);
        imgHEaderChat = (ImageView) lv_Chat.findViewById(R.id.imgChatHeader);

        tvTile.setText(sharedPreferences.getString("title", null));
        tvTIme.setText("Requested Date/Time:" + "\n" + sharedPreferences.getString("ScheduleDateTime", null));
        // Turns the server's <br> separators into line breaks for the TextView.
        tvService.setText("Requested Services:" + "\n" + sharedPreferences.getString("ScheduleService", null).replace("<br>", "\n"));
        tvSelect.setText(sharedPreferences.getString("CreatedDate", null));
        tvHeader_Customer.setText(sharedPreferences.getString("CustomerName", null) + " " + "(" + sharedPreferences.getString("userKey", null) + ")");

        // The stored image value is compared with the literal text "null", so the image loads only
        // when a real value was saved.
        if (!sharedPreferences.getString(UPLOAD_IMAGE, null).equals("null")) {
            Picasso.with(getActivity()).load(sharedPreferences.getString(UPLOAD_IMAGE, null))
                    .placeholder(R.drawable.male_avatar)
                    .into(imgHEaderChat);
        }
    }

    //All Webservice Excute Methods
    public void services_Webservices(final String data) {

        stringRequest = new HttpStringRequest("https://app.example/mobile/webservices/final.php?version=9", map(data)
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (data.equals("link")) {
                    Log.d("json", response);
                } else {
                    progressCircle.setVisibility(View.GONE);
                    try {
                        jsonObject = new JSONObject(response);
                        Log.d("JSonREsponse", String.valueOf(jsonObject));
                        int success = jsonObject.getInt("success");
                        strMsg = jsonObject.getString("message");

                        if (success == 1) {
                            strFromTime = jsonObject.getString(FROM_TIME);
                            setEntireThread(data);
                        } else {
                            progressCircle.setVisibility(View.GONE);
                            if (data.equals("msg")) {
                                timer();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException s){

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (data.equals("msg")) {
                        timer();
                    }
                    progressCircle.setVisibility(View.GONE);
                } catch (Exception s) {

                }

            }
        });
        // Skips Volley's cache so every poll reaches the server instead of returning a stored
        // response.
        stringRequest.setShouldCache(false);
        // A timeout value of 0 ms, one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * The dealer message is set only while the label is empty and the value is not the text
     * "null". A reply restarts polling here. siteurl is read before the rows are built because
     * each image path is prefixed with it.
     */
    private void setEntireThread(String data) {
        try {
            if (!listViewheader) {
                listViewheader = true;
                Picasso.with(getActivity()).load(jsonObject.getString(DealerLogo))
                        .placeholder(R.drawable.male_avatar)
                        .into(imgCustomer);
            }
            if (tvDealershipName.getText().equals("") && (!jsonObject.getString("dealermessage").equals("null")
                    && jsonObject.getString("dealermessage") != null)) {
                tvDealershipName.setText(jsonObject.getString("dealermessage"));
            }
            if (data.equals("msg")) {
                timer();
            }

            tvNoChat.setText(strMsg);
            strSiteURl = jsonObject.getString("siteurl");
            setData_ListView();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Map Data
    private HashMap<String, String> map(String data) {
        map = new HashMap<>();
        if (data.equals("data")) {
            map.put("function", "chatdetail");
        } else if (data.equals("timer")) {
            map.put("function", "chatdetail");
            map.put("from_time", strFromTime);
        } else if (data.equals("link")) {
            map.put("function", "googlerating");
        } else {
            map.put("function", "chatreply");
            map.put("message_reply", etChat.getText().toString());
            map.put("message_reply_id", strID);
            map.put("message_id", strMessageID);
            map.put("CustomerName", sharedPreferences.getString("CustomerName", null));
            map.put("from_time", strFromTime);

        }
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("thread_id", sharedPreferences.getString("thread_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        return map;
    }

    /**
     * Rows are appended and never replaced, so arrayList grows with every response that carries
     * rows. An empty array returns before the adapter or the no-chat label is touched.
     */
    private void setData_ListView() {

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("schedule_appointments_chat");

            if (jsonArray.length() == 0) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> list = new HashMap<>();
                list.put(USER, jsonObject.getString(USER));
                // The row's date and time are stored together, separated by two spaces.
                list.put(DATE, jsonObject.getString(DATE) + "  " + jsonObject.getString("chattime"));
                list.put(CHAT_IMAGE, strSiteURl + jsonObject.getString(CHAT_IMAGE));
                list.put(CHAT_MESSAGE, jsonObject.getString(CHAT_MESSAGE));
                list.put(SENDER_NAME, jsonObject.getString(SENDER_NAME));
                list.put(SENDER_PHONE, jsonObject.getString(SENDER_PHONE));
                list.put(UPLOAD_IMAGE, jsonObject.getString(UPLOAD_IMAGE));

                // These are overwritten on each pass; with three rows they end up holding the
                // values at index 2.
                strMessageID = jsonObject.getString("message_id");
                strID = jsonObject.getString("id");
                arrayList.add(list);

            }

            // The first visible position is saved so it can be restored after the new adapter
            // replaces the old one; lastPosition then scrolls to the end.
            int i = lv_Chat.getFirstVisiblePosition();
            Chat_Adaptor chat_adaptor = new Chat_Adaptor(getActivity(), arrayList);
            // An adapter with no rows shows the no-chat label instead.
            if (chat_adaptor.getCount() != 0) {
                lv_Chat.setAdapter(chat_adaptor);
                lv_Chat.setSelectionFromTop(i, 0);
                lastPosition();
            } else {
                tvNoChat.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void multipart_Volley() {
        // The preview is hidden at once, but bitmap stays set until a response or error, because
        // getByteData reads it when Volley builds the body.
        layout.setVisibility(View.GONE);
        imgShow.setVisibility(View.GONE);
        map("msg"); // now, while etChat holds the text: the caller empties it before Volley asks for the params
        Multipart_Volley jsonObjRequest = new Multipart_Volley(Request.Method.POST
                , "https://app.example/mobile/webservices/final.php?version=9", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                bitmap = null;
                String jSonString = new String(response.data);

                try {
                    jsonObject = new JSONObject(jSonString);
                    Log.d("jsonRespone", String.valueOf(jsonObject));
                    int success = jsonObject.getInt("success");
                    // setEntireThread restarts the poll before strFromTime is updated. The first
                    // poll runs ten seconds later, so it still sends the new value.
                    if (success == 1) {
                        setEntireThread("msg");
                        strFromTime = jsonObject.getString(FROM_TIME);
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        timer();
                    }

                } catch (Exception e) {
                    // Any parse or lookup failure still restarts polling, so the thread keeps
                    // updating.
                    Log.d("json error", e.getMessage());
                    timer();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               timer();
                bitmap = null;
                Toast.makeText(getActivity(), "MYPCP app encountered an internal error. Please try again.", Toast.LENGTH_LONG).show();
                String result = "MyPCP app encountered an internal error. Please try again.";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        result = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        result = "Failed to connect server";
                    }
                } else {
                    // With a response body, the status code selects the message and appends the
                    // server's message text. If "status" or "message" is missing, the
                    // JSONException skips this mapping and the generic text remains.
                    String stringJson = new String(networkResponse.data);
                    try {
                        JSONObject jObj = new JSONObject(stringJson);
                        jObj.getString("status");
                        String strMessage = jObj.getString("message");
                        if (networkResponse.statusCode == 404) {
                            result = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            result = strMessage + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            result = strMessage + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            result = strMessage + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {

                    }

                }
                // The error path shows two Toasts: the generic one first, then this one.
                Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The image part is the JPEG output of imgConvert_ToBase64, computed when the body
                // is built.
                params.put("uploadimg", new DataPart("file_avatar.jpg", imgConvert_ToBase64(), "image/jpeg"));
                return params;
            }

        };
        jsonObjRequest.setShouldCache(false);
        // 30000 ms timeout with one retry; the upload is not cached.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(jsonObjRequest);

    }

    /**
     * post() waits until the ListView has laid out the new adapter. The header takes position 0,
     * so arrayList.size() is the last row: a header and five rows fill positions 0–5, and
     * setSelection(5) shows the last message.
     */
    private void lastPosition() {
        lv_Chat.post(new Runnable() {
            @Override
            public void run() {
                lv_Chat.setSelection(arrayList.size());
            }
        });
    }

    /**
     * The old callback is removed before the pair is replaced, so repeated calls do not start
     * parallel poll chains. Each run sends a "timer" request and schedules itself again 10000 ms
     * later.
     */
    private void timer() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                services_Webservices("timer");
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable, 10000);
    }

    /**
     * Compresses the attached bitmap as JPEG at quality 70 and returns the raw bytes; with no
     * bitmap, the NullPointerException yields null.
     */
    private byte[] imgConvert_ToBase64() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return byteArray;
        } catch (NullPointerException n) {
            return null;
        }

    }

    @Override
    public void onDestroy() {
        // Stops the latest request and the poll chain so no poll is scheduled after the fragment
        // is gone.
        stringRequest.cancel();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSchdChatSend:

                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard using the focused view's window token, or null when nothing
                // has focus.
                inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null :
                        getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                checkInput_Data();
                break;

            case R.id.imgScheduleGallery:
                getImage_Dialogue();
                break;

            case R.id.img_Delete_recycle:
                layout.setVisibility(View.GONE);
                bitmap = null;

                break;
        }

    }

    //Get Image From Gallery or Camera
    private void getImage_Dialogue() {
        final CharSequence[] items = {"Camera", "Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View customTitleView = getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitleView);
        TextView titleTextView = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
        titleTextView.setText("Take Picture");
        builder.setNegativeButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickItemVal, int item) {
                        clickItemVal.dismiss();
                    }
                }
        );

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Camera")) {

                    // Without the permission it is requested first; the result callback opens the camera
                    if (!verifyCameraPermissions(getActivity())) {
                        takePhoto_Intent();
                    }

                } else if (items[which].equals("Gallery")) {
                    if (Build.VERSION.SDK_INT < 19) {

                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        try {
                            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"),
                                    gallery_Image);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, gallery_Image);
                    }

                }
            }
        });


        // The slide animation is set on the activity window's attributes before the dialog is
        // shown.
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();

    }

    //Get take photo From Camera
    private void takePhoto_Intent() {
        Intent intentTake = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intentTake, camera_Capture);
    }

    /**
     * Returns true when the permission was missing and has just been requested, false when it is
     * already granted. The fragment's requestPermissions sends the answer to this fragment's
     * onRequestPermissionsResult.
     */
    private boolean verifyCameraPermissions(FragmentActivity activity) {
        // Check if we have camera permission
        int cameraPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {

            // Only the first result is checked; an empty array, as from a cancelled request,
            // counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // granted
                takePhoto_Intent();
            } else {
                Toast.makeText(getActivity(), "Permission denied using camera", Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. The preview is shown before decoding, so an IOException
        // leaves it visible with the previous bitmap.
        if (resultCode == Activity.RESULT_OK) {
            try {
                layout.setVisibility(View.VISIBLE);
                imgShow.setVisibility(View.VISIBLE);
                if (requestCode == camera_Capture) {
                    // Without an output Uri the camera returns only a small bitmap in the "data"
                    // extra; the gallery branch decodes the chosen image in full from its Uri.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    imgConvert_ToBase64();
                } else if (requestCode == gallery_Image) {
                    Uri filePath = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                    imgConvert_ToBase64();
                }
                imgShow.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
