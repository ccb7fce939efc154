/*
 * Shows a customer's home dashboard inside a Drawer_MyPCP host, which every call here casts
 * getActivity() to. On creation it asks for location permission. For non-guests it posts a
 * "customerhome" request, and the JSON reply fills the service counters, shows or hides tiles, and
 * writes values into static and instance fields of the host. Guests get a fixed layout with the
 * service-contract tile. A pending push notification, held in Drawer_MyPCP static fields, opens a
 * non-cancelable dialog that can open a URL or show Base64-decoded HTML in a WebView. Tile clicks
 * go through onClick, which checks guest, expiry and VCS state before asking the host to swap
 * fragments.
 */
package com.weltavan.Navigation_Drawer;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.Alert_Dialogue.AlertDialogue;
import com.weltavan.Chats_View.Chats_List;
import com.weltavan.FireBase_Config.Push_Service;
import com.weltavan.Guest_Role.GuestService_Contract;
import com.weltavan.Location_FusedAPI.Location_Long_Lat;
import com.weltavan.Login_MyPcp;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Notification_Specials.Notifications_Specials;
import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.Referral_ChatList;
import com.weltavan.Referral_Sales_Chat.Referral_System;
import com.weltavan.Referral_Sales_Chat.Sales_Specialist.Sales_Person_Change;
import com.weltavan.Schedule_Appointment.Appointments_list;
import com.weltavan.Service_Schedule.Services_Detail_PCP;
import com.weltavan.ShoppingAndPayment.ShopingCard;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every dashboard tile; onClick tells them apart by view id, and initWidgets
 * registers each tile with it.
 */
public class DashBoard_MyPCP extends Fragment implements View.OnClickListener {
    TextView tvService_Count, tv_UserService, tvTotalService;
    ImageView imgServices, img_Schd_Apointment, imgChat, imgSpecial_notify, imgXP, imgNewChat, imgNewNotify, imgSalesPerson;
    TextView tvAppointDate, tvCode1, tvCode2, tvCode3, tvCode4;
    /**
     * Filled from the response: totalService from service_total, and usedService as used plus
     * gifted services; progressbar_Init animates both.
     */
    int totalService, usedService;
    Animation anim_Appointment, anim_flip, animation;
    ProgressBar progressCircle;
    /**
     * Built on the thread that constructs the fragment, so runnables posted from the progress
     * thread run there and can touch views.
     */
    Handler handler = new Handler();
    boolean doubleBackToExitPressedOnce = false;
    private HttpStringRequest httpStringRequest;
    /**
     * Holds the last parsed response; img_NewHide and the sales-person click both read it later,
     * so it is null until a response has arrived.
     */
    JSONObject jsonObject;
    LinearLayout liServices, lLayout_Chat, lLayout_Schedule_Appointemnt, liSpecials, layoutXP_Services, layoutCode, liServiceContract, layoutProgressbar;
    LinearLayout layoutXP, layoutAmazing, layoutAmazing_Place;
    private NavigationView navigationView;
    /**
     * Static reference to the notification dialog; notificationDialogue replaces it each time it
     * builds one, and the cancel handler dismisses whichever dialog it holds at that moment.
     */
    public static AlertDialog builder;

    /**
     * Keys read from the response JSON; VCS_ENABLE, IS_MAINATANCE and ALL_READ_SPECIAL are also
     * used as keys elsewhere in this class.
     */
    public static final String VCS_ENABLE = "VcsEnable";
    private static final String VCS_XP = "VcsXpEnable";
    private static final String VCS_GEO_FENCING = "VcsGeofencing";
    private static final String VCS_QUICK_SPECIAL = "VcsQuickspecialEnable";
    private static final String VCS_CHAT = "VcsChatEnable";
    public static final String IS_MAINATANCE = "IsMainaintance";
    public static final String IS_SCHEDULE_APPOINTMENT = "ScheduleAppointment";
    public static final String ALL_READ_SPECIAL = "allreadSpecial";
    /**
     * Set from ReferralUnreadCount only when a sales-person chat with a real manager id is
     * enabled; otherwise it keeps its previous value.
     */
    public static String REFERRAL_UNREAD_COUNT = "";
    /**
     * Copied from xp_enable in the response and tested by xp_Enable; 0 means the XP tiles may be
     * hidden.
     */
    public static int XP_Enable;
    /**
     * Total duration in milliseconds of the service count-up, split evenly across totalService
     * steps.
     */
    private static final int PROGRESS_TIME = 1000;

    SharedPreferences sharedPreferences;

    /**
     * Step counter shared between the count-up thread, which increments it, and the runnables it
     * posts, which read it when they run.
     */
    int progress_Status = 0;
    public static String strRes_Person_Img;
    /**
     * Preference key, not a flag value: onCreateView resets it to false, and
     * salesPerson_chat_Referral sets it to true when sales chat is enabled.
     */
    public static String is_SALE_PERSON = "is_sales_person";
    /**
     * String form of UnlimitedServices; any value other than "0" makes progressbar_Init show the
     * infinity sign instead of animating.
     */
    public static String strUnlimitedTerm;
    public static String str_EnableViewCarVideos;
    ProgressDialog progressDialog;


    private WebView webView;
    RelativeLayout layoutRefferal, layoutService, layoutSalesPersonChat;


    TextView tvSalePersonName, tvSales_UnreadChat, tvSales_Text;
    /**
     * Bundle key under which the sales person's displayed name is passed to Referral_ChatList.
     */
    public String bundle_Sales_Person = "salesPerson_bundle";
    /**
     * Preference key under which FIManagerID is stored.
     */
    public static String bundle_Sales_Person_Id = "salesPerson_id";
    /**
     * Preference key for the CarVideos array, stored as a JSON string only when
     * EnableViewCarVideos is "1".
     */
    public static String json_Videos = "josn_videos";

    LinearLayout layout_Referral_Chat;

    ProgressBar progressBar;
    LinearLayout layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dash_board__mypcp, container, false);
        // Runs before any views are set up; the permission request is asynchronous, and the host
        // activity receives the result.
        showPermissionDialog();
        ((Drawer_MyPCP) getActivity()).strBack = "dash";
        // Same "my_prefs" store that holds the session values read below (contract, customer, user
        // ids, auth token, isVcsUser, guest flag).
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        editor.putBoolean("GuestBack", false);
        // The editor is shared with the previous line, so this single commit writes both
        // GuestBack=false and is_SALE_PERSON=false.
        editor.putBoolean(is_SALE_PERSON, false).commit();
        initWidgets(view);
        // One Animation instance is started on all four tile icons, so they animate together.
        anim_Appointment = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboad_appointment);
        img_Schd_Apointment.startAnimation(anim_Appointment);
        imgServices.startAnimation(anim_Appointment);
        imgChat.startAnimation(anim_Appointment);
        imgSpecial_notify.startAnimation(anim_Appointment);


        // Property-animator set, separate from the view animation above, targeted at the XP icon
        // only.
        AnimatorSet set = (AnimatorSet) AnimatorInflater
                .loadAnimator(getActivity(),
                        R.animator.animator);
        set.setTarget(imgXP);
        set.start();
        try {
            // Defaults to true, so when the guest flag is missing the guest layout is shown;
            // onClick reads the same key with a default of false.
            if (!sharedPreferences.getBoolean("guest_prefs", true)) {
                DashBoard_Webservices();
                /****if VCS is enabled don't start geofencing here*****/
                if (!sharedPreferences.getString("isVcsUser", null).equals("1")) {
                    startGetofencing();
                } else {
                    // The static VCS feature flags are reset to "0" until the response fills them,
                    // so isVcsFunction_Enable blocks those features for VCS users in the meantime.
                    Drawer_MyPCP.strVcsXpEnable = "0";
                    Drawer_MyPCP.strVcs_geofencing = "0";
                    Drawer_MyPCP.strVcsQucikSpecial = "0";
                    Drawer_MyPCP.strVcs_Chat = "0";

                }

            } else {
                // Guest layout: the service-contract and promo area are shown, the XP and service
                // panel is hidden, and no request is sent.
                layoutAmazing.setVisibility(View.VISIBLE);
                liServiceContract.setVisibility(View.VISIBLE);
                layoutXP_Services.setVisibility(View.GONE);
                progressCircle.setVisibility(View.GONE);


            }
        } catch (NullPointerException e) {

        }

        /*****Notification to display*******/
        try {
            // A non-null strNotify on the host means a push notification is waiting to be shown.
            if (Drawer_MyPCP.strNotify != null) {
                notificationDialogue();
                /****change notification status to false*******/
                sharedPreferences.edit().putBoolean("notify", false).commit();
                Intent intent = new Intent(getActivity(), Push_Service.class);
                getActivity().startService(intent);
            }
        } catch (NullPointerException e) {

        }
        return view;
    }

    /***************method to disable touch ***************/
    private void disble_userInteraction() {

        // FLAG_NOT_TOUCHABLE makes the whole host window ignore touches until
        // enable_UserInteraction clears it.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /***************method to enable touch ***************/
    private void enable_UserInteraction() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    private void startGetofencing() {
        // Starts Location_Long_Lat as a service; it is called both for non-VCS users here and
        // after the response when VCS geofencing is enabled.
        Intent intent = new Intent(getActivity(), Location_Long_Lat.class);
        getActivity().startService(intent);

    }

    /**
     * Requests the location permissions if they are not granted yet
     */
    private void showPermissionDialog() {
        if (!Location_Long_Lat.checkPermission(getActivity())) {
            // Requests coarse and fine location together with request code 20, but only when
            // Location_Long_Lat.checkPermission reports them missing.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    20);
        }
    }


    private void notificationDialogue() {
        // Each call creates a new dialog and overwrites the static builder, so a later dismiss
        // affects only the newest dialog.
        builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        // Neither the back key nor an outside touch closes it; only btnCancel does.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.push_notification, null);
        builder.setView(dialogView);
        /******Custom Dialogue title*******/
        View titleView = inflater.inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(titleView);
        TextView tvDialogueTitle = (TextView) titleView.findViewById(R.id.tvDialogueTitle);
        tvDialogueTitle.setText(Drawer_MyPCP.strNotifi_DialogueTitle);

        /******Dialogue END********/
        final TextView tv_title = (TextView) dialogView.findViewById(R.id.tvNotifyTitle);
        final TextView tv_Message = (TextView) dialogView.findViewById(R.id.tvNotifyMessage);
        final ImageView imgView = (ImageView) dialogView.findViewById(R.id.imgNotification);
        webView = (WebView) dialogView.findViewById(R.id.webViewPushNotification);
        // webView and layout are fields, not locals, so SetWebViewData works on the views of the
        // most recently built dialog.
        layout = (LinearLayout) dialogView.findViewById(R.id.layoutPushNotification);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel_Alert);
        tv_title.setText(Drawer_MyPCP.strPushTitle);
        tv_Message.setText(Drawer_MyPCP.strPushMessage);
        // The text-and-image block is visible by default; SetWebViewData hides it when HTML
        // content is shown instead.
        layout.setVisibility(View.VISIBLE);
        try {
            // The literal text "null" is treated like an empty value, so no image request is made
            // and the image view is removed from the layout.
            if (!Drawer_MyPCP.strPushImage.equals("null") && !Drawer_MyPCP.strPushImage.equals("")) {
                Picasso.with(getActivity()).load(Drawer_MyPCP.strPushImage).into(imgView);


            } else
                imgView.setVisibility(View.GONE);

            // For a GeoFence notification the first press opens the URL or rebuilds the dialog
            // with HTML content; for any other type it only dismisses.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*******Check the notification type (geofence or not)**********/
                    if (Drawer_MyPCP.strPush_Type.equals("GeoFence")) {
                        webView.setVisibility(View.VISIBLE);
                        // Switching the type to "NoGeoFence" before rebuilding means the rebuilt
                        // dialog's cancel button takes the plain dismiss branch.
                        Drawer_MyPCP.strPush_Type = "NoGeoFence";
                        /********check whether push notification has URL or HTML content**********/
                        if (Drawer_MyPCP.isUrl) {
                            if (!Drawer_MyPCP.StrPushUrl.startsWith("http://") && !Drawer_MyPCP.StrPushUrl.startsWith("https://"))
                                Drawer_MyPCP.StrPushUrl = "http://" + Drawer_MyPCP.StrPushUrl;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Drawer_MyPCP.StrPushUrl));
                            getActivity().startActivity(i);
                            builder.dismiss();
                        } else {
                            // The current dialog is dismissed first, then a new one is built; that
                            // call reassigns the webView and layout fields that SetWebViewData
                            // uses next.
                            builder.dismiss();
                            try {
                                // In the non-URL case StrPushUrl carries encoded HTML; an empty
                                // value or the text "null" leaves the dialog closed.
                                if (!Drawer_MyPCP.StrPushUrl.isEmpty() && !Drawer_MyPCP.StrPushUrl.equals("null")) {
                                    notificationDialogue();
                                    SetWebViewData(webView);
                                }
                            } catch (NullPointerException e) {

                            }
                        }


                    } else {
                        builder.dismiss();
                    }
                }
            });
            // The window animation must be set before show() for the dialog to use it.
            builder.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            builder.show();
        } catch (NullPointerException | IllegalArgumentException e) {

        }
    }

    private void SetWebViewData(WebView webView) {
        byte[] encoded_URL = new byte[0];
        String Url_notification = null;
        webView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);
        try {
            // Decodes StrPushUrl from Base64 and reads the bytes as UTF-8 HTML; if decoding
            // throws, Url_notification stays null.
            encoded_URL = Base64.decode(Drawer_MyPCP.StrPushUrl, Base64.DEFAULT);
            Url_notification = new String(encoded_URL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loads the decoded text as an HTML document with no base URL.
        webView.loadDataWithBaseURL(null, Url_notification, "text/html", "utf-8", null);
    }

    private void initWidgets(View view) {
        // Looked up in the host activity's layout, not in this fragment's view.
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigationView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvService_Count = (TextView) view.findViewById(R.id.tv_ServiceCount);
        tvTotalService = (TextView) view.findViewById(R.id.tv_TotalServices);
        tv_UserService = (TextView) view.findViewById(R.id.tv_UsedServices);
        tvAppointDate = (TextView) view.findViewById(R.id.tvAppointDate);
        tvCode1 = (TextView) view.findViewById(R.id.tvCode1);
        tvCode2 = (TextView) view.findViewById(R.id.tvCode2);
        tvCode3 = (TextView) view.findViewById(R.id.tvCode3);
        tvCode4 = (TextView) view.findViewById(R.id.tvCode4);
        tvSalePersonName = (TextView) view.findViewById(R.id.tvDashBoard_SalesName);
        tvSales_UnreadChat = (TextView) view.findViewById(R.id.tvDashBoard_SalesChat);
        tvSales_Text = (TextView) view.findViewById(R.id.tvDashBaordSalesText);
        img_Schd_Apointment = (ImageView) view.findViewById(R.id.img_Appointment);
        imgChat = (ImageView) view.findViewById(R.id.imgChat);
        imgSpecial_notify = (ImageView) view.findViewById(R.id.imgNotify);
        imgXP = (ImageView) view.findViewById(R.id.imgXp);
        imgServices = (ImageView) view.findViewById(R.id.img_Services);
        imgNewChat = (ImageView) view.findViewById(R.id.imgNewChat);
        imgNewNotify = (ImageView) view.findViewById(R.id.imgspeical_New);
        imgSalesPerson = (ImageView) view.findViewById(R.id.imgdashBoard_salesChat);
        progressCircle = (ProgressBar) view.findViewById(R.id.pb_DAshBoard);
        liServices = (LinearLayout) view.findViewById(R.id.li_Layout_Services);
        lLayout_Chat = (LinearLayout) view.findViewById(R.id.layout_Chat);
        lLayout_Schedule_Appointemnt = (LinearLayout) view.findViewById(R.id.li_Appointemnt);
        liSpecials = (LinearLayout) view.findViewById(R.id.li_specials);
        layoutXP_Services = (LinearLayout) view.findViewById(R.id.layoutXP_Services);
        layoutXP = (LinearLayout) view.findViewById(R.id.layout_XP);
        liServiceContract = (LinearLayout) view.findViewById(R.id.layoutServiceContract);
        layoutCode = (LinearLayout) view.findViewById(R.id.layout_Code);
        layoutProgressbar = (LinearLayout) view.findViewById(R.id.layoutProgressDashBoard);
        layoutAmazing_Place = (LinearLayout) view.findViewById(R.id.layoutAmazing_Place);
        layoutAmazing = (LinearLayout) view.findViewById(R.id.layoutAmazing);
        layout_Referral_Chat = (LinearLayout) view.findViewById(R.id.layout_Dashboard_ReferralChat);
        layoutService = (RelativeLayout) view.findViewById(R.id.layoutServicesDashBoard);
        layoutRefferal = (RelativeLayout) view.findViewById(R.id.layoutDashBoard_refferal);
        layoutSalesPersonChat = (RelativeLayout) view.findViewById(R.id.layoutSalesPerson_Chat);
        // Every tile below sends its clicks to onClick, which branches on the view id.
        liServices.setOnClickListener(this);
        lLayout_Chat.setOnClickListener(this);
        lLayout_Schedule_Appointemnt.setOnClickListener(this);
        liSpecials.setOnClickListener(this);
        liServiceContract.setOnClickListener(this);
        layoutXP.setOnClickListener(this);
        layoutAmazing_Place.setOnClickListener(this);
        layoutRefferal.setOnClickListener(this);
        layoutSalesPersonChat.setOnClickListener(this);
    }

    /*************************************************************************************************************/
    /*********This is base webservice which loads the initial dashboard data***************************/
    @SuppressWarnings("ConstantConditions")
    private void DashBoard_Webservices() {
        // Form parameters for the "customerhome" call, all read from the session preferences
        // except the Firebase token and the fixed os value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("function", "customerhome");
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        // The Firebase instance token is sent as regid with each dashboard load.
        map.put("regid", FirebaseInstanceId.getInstance().getToken());
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

        Log.d("Customer ID", sharedPreferences.getString("contract_id", null) + " " + sharedPreferences.getString("customer_id", null) + " " + sharedPreferences.getString("user_id", null) + " " + sharedPreferences.getString("DealerID", null));
        Log.d("VCS", sharedPreferences.getString("isVcsUser", null));
        Log.d("json map", map.keySet().toString());
        // The endpoint, the parameter map and both callbacks are given to HttpStringRequest; the
        // callbacks run when Volley delivers the result.
        httpStringRequest = new HttpStringRequest("https://dashboard-api.example/mobile/webservices/final.php?version=9", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden for every response, whatever its content.
                progressCircle.setVisibility(View.GONE);
                try {

                    jsonObject = new JSONObject(response);
                    Log.d("Json Response", String.valueOf(jsonObject));

                    if (jsonObject.getInt("success") == 1) {
                        /***
                         * toolbar title shows at most the first 7 characters of the name**/
                        String strName = sharedPreferences.getString("CustomerName", null);
                        String strTitle = "";
                        // Uses the name stored before this response, since the new CustomerName is
                        // saved only afterwards; for example "ABCDEFGHI" (9 characters) becomes
                        // "ABCDEFG." and a 5-character name is kept as is.
                        if (strName.length() > 7) {
                            strName = strName.substring(0, 7) + ".";
                        } else {
                            strName = strName;
                        }
                        strTitle = "" + strName;
                        Drawer_MyPCP.toolbar.setTitle("" + strTitle);
                        /*******Set customer name**************/
                        sharedPreferences.edit().putString("CustomerName", jsonObject.getString("CustomerName")).commit();

                        /*******VCS Enable********/
                        if (sharedPreferences.getString("isVcsUser", null).equals("1")) {
                            Drawer_MyPCP.strVcsXpEnable = jsonObject.getString(VCS_XP);
                            Drawer_MyPCP.strVcs_geofencing = jsonObject.getString(VCS_GEO_FENCING);
                            Drawer_MyPCP.strVcsQucikSpecial = jsonObject.getString(VCS_QUICK_SPECIAL);
                            Drawer_MyPCP.strVcs_Chat = jsonObject.getString(VCS_CHAT);
                            layoutXP_Services.setVisibility(View.VISIBLE);
                            layoutXP.setVisibility(View.VISIBLE);
                            /****When enable dont request for services detail only make visible for XP***********/
                            if (Drawer_MyPCP.strVcs_geofencing.equals("1")) {
                                startGetofencing();
                            }
                            Drawer_MyPCP.strPhoneNo = jsonObject.getString("store_phone_number");
                            Drawer_MyPCP.strEmail = jsonObject.getString("store_email");

                        } else {

                            totalService = jsonObject.getInt("service_total");
                            // Gifted services count as used; for example, 3 used and 1 gifted give
                            // usedService = 4.
                            usedService = jsonObject.getInt("used_service_total") + jsonObject.getInt("gifted_service_total");
                            ((Drawer_MyPCP) getActivity()).strCountDown = jsonObject.getString("ValidityDate");
                            // UnlimitedServices is read as an int and stored as text for the
                            // comparison in progressbar_Init.
                            strUnlimitedTerm = String.valueOf(jsonObject.getInt("UnlimitedServices"));
                            tvService_Count.setText("" + totalService);
                            // The unused total is shown directly from the response rather than
                            // computed from the other two counts.
                            tvTotalService.setText(Integer.toString(jsonObject.getInt("unused_service_total")));
                            tv_UserService.setText("" + usedService);
                            XP_Enable = jsonObject.getInt("xp_enable");
                            ((Drawer_MyPCP) getActivity()).expired = jsonObject.getInt("IsExpired");
                            ((Drawer_MyPCP) getActivity()).cancelled = jsonObject.getInt("IsCancelled");
                            ((Drawer_MyPCP) getActivity()).strExpiresMsg = jsonObject.getString("ExpiredMessage");
                            ((Drawer_MyPCP) getActivity()).strXpCOunt = String.valueOf(jsonObject.getInt("xp_count"));
                            ((Drawer_MyPCP) getActivity()).strXp_Text = jsonObject.getString("xp_text");
                            Drawer_MyPCP.strPhoneNo = jsonObject.getString("store_phone_number");
                            Drawer_MyPCP.strEmail = jsonObject.getString("store_email");
                            Drawer_MyPCP.strCommunityShareEnable = jsonObject.getString("EnableCommunityShare");
                            String strDealerLogo = jsonObject.getString("DealerLogo");
                            Picasso.with(getActivity()).load(strDealerLogo).placeholder(R.drawable.logo_150).into(Drawer_MyPCP.imgHeader);
                            ((Drawer_MyPCP) getActivity()).layoutExpired();
                            // The order of these calls matters: shoppingCard_Enable sets
                            // layoutAmazing visibility before vcs_Enable and xp_Enable test
                            // isShown() on those layouts, and progressbar_Init needs totalService,
                            // usedService and strUnlimitedTerm set above.
                            img_NewHide();
                            shoppingCard_Enable(jsonObject.getString("ShopingCartEnable"));
                            vcs_Enable(jsonObject.getString(VCS_ENABLE));
                            xp_Enable();
                            ((Drawer_MyPCP) getActivity()).xp_Enable();
                            progressbar_Init();

                            str_EnableViewCarVideos = jsonObject.getString("EnableViewCarVideos");
                            ((Drawer_MyPCP) getActivity()).Menu_Add(jsonObject);
                            bottomCode_Tv(jsonObject);
                            // Puts BadgeCount on the launcher icon through ShortcutBadger.
                            badgeCount(jsonObject.getInt("BadgeCount"));
                            ((Drawer_MyPCP) getActivity()).shoppingCard_Enable(jsonObject.getString("ShopingCartEnable"));

                            Drawer_MyPCP.strIs_Schedule_Appointment = jsonObject.getString("ScheduleAppointment");
                            Drawer_MyPCP.strIs_Schedule_Appoint_URl = jsonObject.getString("ScheduleAppointmentUrl");
                            salesPerson_chat_Referral(jsonObject);

                            if (str_EnableViewCarVideos.equals("1")) {
                                // The video list is stored only when videos are enabled; otherwise
                                // the previously stored value stays.
                                sharedPreferences.edit().putString(json_Videos, jsonObject.getJSONArray("CarVideos").toString()).commit();

                            }
                        }
                    } else {
                        // When success is not 1, the server's message text is shown as a toast.
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception, including a missing key or a non-numeric field, ends up here
                    // with a generic toast; the getActivity check skips the toast when the
                    // fragment is no longer attached.
                    Log.d("json error", String.valueOf(e));
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "CARELY app encountered an internal error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCircle.setVisibility(View.GONE);
                try {
                    String message = "CARELY app encountered an internal error. Please try again.";

                    // Errors are classified only when no HTTP response arrived: a timeout and a
                    // failed connection get their own text, and every other error keeps the
                    // generic message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                } // end catch


            }
        });
        // Caching is off, so each dashboard load asks the server again.
        httpStringRequest.setShouldCache(false);
        // Initial timeout of 0 ms, Volley's default retry count, and a backoff multiplier of 1.0,
        // so the timeout does not grow between retries.
        httpStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Access the RequestQueue through your singleton class.
        AppSingleton.getInstance().addToRequestQueue(httpStringRequest);
    }

    private void badgeCount(int count) {
        ShortcutBadger.applyCount(getActivity(), count);
    }

    private void bottomCode_Tv(JSONObject jsonObject) {
        try {
            // IsServiceCode "0" hides the code row; otherwise the row is shown only if N1 has a
            // value.
            if (jsonObject.getString("IsServiceCode").equals("0")) {
                layoutCode.setVisibility(View.GONE);
            } else {
                JSONObject codeServices = jsonObject.getJSONObject("ServiceCode");
                // isEmpty() and equals("") test the same case; the text "null" is also treated as
                // empty.
                if (codeServices.getString("N1").isEmpty() || codeServices.getString("N1").equals("null") || codeServices.getString("N1").equals("")) {
                    layoutCode.setVisibility(View.GONE);
                } else {

                    // All four parts are shown together once N1 is present; N2 to N4 are not
                    // checked.
                    tvCode1.setText(codeServices.getString("N1"));
                    tvCode2.setText(codeServices.getString("N2"));
                    tvCode3.setText(codeServices.getString("N3"));
                    tvCode4.setText(codeServices.getString("N4"));
                    layoutCode.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /********progress bar****/

    private void progressbar_Init() {
        // With no services nothing is animated, which also keeps the division below from dividing
        // by zero.
        if (totalService == 0) {

        } else if (!strUnlimitedTerm.equals("0")) {
            // Unlimited plans show the locale's infinity symbol in both the count and the unused
            // view, and no thread is started.
            tvService_Count.setText(DecimalFormatSymbols.getInstance().getInfinity());
            tvTotalService.setText(DecimalFormatSymbols.getInstance().getInfinity());
        } else
            new Thread(new Runnable() {
                // Sleep per step; for example, 20 services give 1000/20 = 50 ms per step, about
                // one second in all. More than 1000 services give 0 ms steps.
                int j = PROGRESS_TIME / totalService;

                public void run() {
                    progress_Status = 0;
                    // Runs off the main thread, counting from 0 up to totalService - 1 and posting
                    // each view update to the handler.
                    while (progress_Status < totalService) {
                        try {
                            Thread.sleep(j);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                tvService_Count.setText("" + (progress_Status));
                                // The bar and the used counter only advance while the step is at
                                // most usedService; for example, total 10 and used 4 leave the bar
                                // at 4 while the count keeps rising.
                                if (progress_Status <= usedService) {
                                    progressBar.setMax(totalService);
                                    progressBar.setProgress(progress_Status);
                                    tv_UserService.setText("" + (progress_Status));

                                }

                            }
                        });

                        // Incremented after posting, and the posted runnable reads the field when
                        // it runs, not at the moment it was posted.
                        progress_Status++;
                    }

                }
            }).start();
    }

    private void img_NewHide() {
        try {
            // notification_count 0 hides the new-chat marker, and allreadSpecial "0" hides the
            // new-specials marker; INVISIBLE keeps their space in the layout.
            if (jsonObject.getInt("notification_count") == 0)
                imgNewChat.setVisibility(View.INVISIBLE);
            else
                imgNewChat.setVisibility(View.VISIBLE);
            if (jsonObject.getString(ALL_READ_SPECIAL).equals("0"))
                imgNewNotify.setVisibility(View.INVISIBLE);
            else
                imgNewNotify.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***********
     * Hides XP_Layout if dealer not assigned/enable
     **************/
    private void xp_Enable() {
        /*******Hide XP Layout according  to dealer XP setting********/
        if (XP_Enable == 0) {
            // With XP off, the XP views are hidden only if layoutAmazing is shown; isShown() also
            // needs the view attached with visible ancestors, which shoppingCard_Enable decides
            // just before this call.
            if (layoutAmazing.isShown()) {
                layoutXP_Services.setVisibility(View.GONE);
                layoutXP.setVisibility(View.GONE);
            }
        } else {
            layoutXP_Services.setVisibility(View.VISIBLE);
            layoutXP.setVisibility(View.VISIBLE);
        }
    }

    private void vcs_Enable(String strEnable) {
        // With VCS disabled, the contract tile is GONE when the shop tile is on screen and
        // INVISIBLE, keeping its space, when it is not.
        if (strEnable.equals("0")) {
            if (layoutAmazing_Place.isShown())
                liServiceContract.setVisibility(View.GONE);
            else {

                liServiceContract.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any value other than "0" shows both the promo area and the contract tile.
            layoutAmazing.setVisibility(View.VISIBLE);
            liServiceContract.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Receives ShopingCartEnable and stores it under IS_MAINATANCE in both branches; "1" shows the
     * promo and shop layouts, and any other value hides them.
     */
    private void shoppingCard_Enable(String isMAintainance) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isMAintainance.equals("1")) {
            editor.putString(IS_MAINATANCE, isMAintainance).commit();
            layoutAmazing.setVisibility(View.VISIBLE);
            layoutAmazing_Place.setVisibility(View.VISIBLE);
        } else {
            editor.putString(IS_MAINATANCE, isMAintainance).commit();
            layoutAmazing.setVisibility(View.GONE);
            layoutAmazing_Place.setVisibility(View.GONE);
        }

    }

    /**********Referral chat**********/
    private void salesPerson_chat_Referral(JSONObject jsonObject) {
        try {
            // Nothing changes unless SalesPersonChatEnable is "1", so is_SALE_PERSON keeps the
            // false written in onCreateView.
            if (jsonObject.getString("SalesPersonChatEnable").equals("1")) {
                sharedPreferences.edit().putBoolean(is_SALE_PERSON, true).commit();
                sharedPreferences.edit().putString(bundle_Sales_Person_Id, jsonObject.getString("FIManagerID")).commit();
                // A manager id of "0" turns the tile into a refer-a-friend tile with fixed text
                // and no unread count; the referral tile stays in its layout default.
                if (jsonObject.getString("FIManagerID").equals("0")) {
                    layout_Referral_Chat.setVisibility(View.VISIBLE);
                    layoutSalesPersonChat.setVisibility(View.VISIBLE);
                    imgSalesPerson.setImageResource(R.drawable.sales_person);
                    tvSalePersonName.setText("REFER A FRIEND");
                    tvSales_Text.setText("Earn money when your friends become customers");
                    tvSales_UnreadChat.setVisibility(View.GONE);

                } else {
                    // With an assigned manager, both the referral and sales-person tiles are shown
                    // with the server's image, name, label and unread count.
                    REFERRAL_UNREAD_COUNT = jsonObject.getString("ReferralUnreadCount");
                    layout_Referral_Chat.setVisibility(View.VISIBLE);
                    layoutRefferal.setVisibility(View.VISIBLE);
                    layoutSalesPersonChat.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(jsonObject.getString("SalesPersonImg")).placeholder(R.drawable.ico_user).into(imgSalesPerson);
                    // Kept in a static field so other screens can read the sales person's image
                    // URL.
                    strRes_Person_Img = jsonObject.getString("SalesPersonImg");
                    tvSalePersonName.setText(jsonObject.getString("SalesPersonName"));
                    tvSales_UnreadChat.setText(jsonObject.getString("SalesPersonUnreadChat"));
                    tvSales_Text.setText(jsonObject.getString("SalesPersonLabel"));

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        /********disable click if user is guest user*******/
        if (sharedPreferences.getBoolean("guest_prefs", false)) {

            // Guests may open only the service contract; every other tile shows the AlertDialogue
            // prompt.
            if (v.getId() == R.id.layoutServiceContract) {
                serviceContract();
            } else {
                AlertDialogue alertDialogue = new AlertDialogue(getActivity());
                alertDialogue.showAlert();
            }
        } else {

            switch (v.getId()) {
                // Shopping cart: nav item 11 is highlighted before the fragment is swapped.
                case R.id.layoutAmazing_Place:
                    ((Drawer_MyPCP) getActivity()).navItem_Index = 11;
                    ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP) getActivity()).getFragment(new ShopingCard(), -1);
                    break;
                case R.id.layoutSalesPerson_Chat:
                    try {
                        // Reads the stored response, so this needs a completed dashboard load;
                        // manager "0" opens Sales_Person_Change, and any other value opens the
                        // chat list with the shown name.
                        if (jsonObject.getString("FIManagerID").equals("0"))
                            ((Drawer_MyPCP) getActivity()).getFragment(new Sales_Person_Change(), -1);
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString(bundle_Sales_Person, tvSalePersonName.getText().toString());
                            Referral_ChatList referral_chatList = new Referral_ChatList();
                            referral_chatList.setArguments(bundle);
                            ((Drawer_MyPCP) getActivity()).getFragment(referral_chatList, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.layoutDashBoard_refferal:
                    ((Drawer_MyPCP) getActivity()).getFragment(new Referral_System(), -1);
                    break;
                case R.id.layoutServiceContract:
                    // Expired or cancelled contracts get the host's expiry message instead of
                    // navigation.
                    if (((Drawer_MyPCP) getActivity()).expired == 1 || ((Drawer_MyPCP) getActivity()).cancelled == 1)
                        Toast.makeText(getActivity(), "" + ((Drawer_MyPCP) getActivity()).strExpiresMsg, Toast.LENGTH_LONG).show();
                    else {
                        // Cancelling the pending dashboard request before leaving stops its
                        // callbacks from updating this fragment's views after the switch.
                        httpStringRequest.cancel();
                        serviceContract();
                    }
                    break;

                case R.id.li_Appointemnt:
                    if (((Drawer_MyPCP) getActivity()).expired == 1 || ((Drawer_MyPCP) getActivity()).cancelled == 1) {
                        Toast.makeText(getActivity(), "" + ((Drawer_MyPCP) getActivity()).strExpiresMsg, Toast.LENGTH_LONG).show();
                        // Leaves the switch without navigating.
                        break;
                    }
                    // VCS users are blocked from appointments entirely; a toast is shown and the
                    // method returns.
                    if (isVcsUser_Enable())
                        return;
                    // "-1" does nothing, "0" shows a toast, and "1" with a usable URL opens it in
                    // a browser; any other case falls through to the in-app appointment list (nav
                    // item 3).
                    if (Drawer_MyPCP.strIs_Schedule_Appointment.equals("-1")) {

                    } else if (Drawer_MyPCP.strIs_Schedule_Appointment.equals("0"))
                        Toast.makeText(getActivity(), "Schedule appointment feature is not available.", Toast.LENGTH_LONG).show();

                    else if (Drawer_MyPCP.strIs_Schedule_Appointment.equals("1")
                            && !Drawer_MyPCP.strIs_Schedule_Appoint_URl.equals("") && !Drawer_MyPCP.strIs_Schedule_Appoint_URl.equals("null")) {
                        if (!Drawer_MyPCP.strIs_Schedule_Appoint_URl.startsWith("http://") && !Drawer_MyPCP.strIs_Schedule_Appoint_URl.startsWith("https://"))
                            Drawer_MyPCP.strIs_Schedule_Appoint_URl = "http://" + Drawer_MyPCP.strIs_Schedule_Appoint_URl;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Drawer_MyPCP.strIs_Schedule_Appoint_URl));

                        startActivity(i);
                    } else {
                        httpStringRequest.cancel();

                        ((Drawer_MyPCP) getActivity()).navItem_Index = 3;
                        ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                        ((Drawer_MyPCP) getActivity()).getFragment(new Appointments_list(), -1);
                    }
                    break;

                case R.id.li_Layout_Services:
                    // Services tile: blocked when expired or cancelled and for every VCS user;
                    // otherwise nav item 2.
                    if (((Drawer_MyPCP) getActivity()).expired == 1 || ((Drawer_MyPCP) getActivity()).cancelled == 1) {
                        Toast.makeText(getActivity(), "" + ((Drawer_MyPCP) getActivity()).strExpiresMsg, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (isVcsUser_Enable())
                        return;
                    httpStringRequest.cancel();
                    ((Drawer_MyPCP) getActivity()).navItem_Index = 2;
                    ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP) getActivity()).getFragment(new Services_Detail_PCP(), -1);
                    break;
                case R.id.li_specials:
                    // VCS users reach specials only when their quick-special flag is "1"; regular
                    // users always do (nav item 4).
                    if (isVcsFunction_Enable(Drawer_MyPCP.strVcsQucikSpecial))
                        return;
                    httpStringRequest.cancel();
                    ((Drawer_MyPCP) getActivity()).navItem_Index = 4;
                    ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP) getActivity()).getFragment(new Notifications_Specials(), -1);
                    break;
                case R.id.layout_Chat:
                    // Chat follows the same VCS rule using strVcs_Chat (nav item 5).
                    if (isVcsFunction_Enable(Drawer_MyPCP.strVcs_Chat))
                        return;
                    httpStringRequest.cancel();
                    ((Drawer_MyPCP) getActivity()).navItem_Index = 5;
                    ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP) getActivity()).getFragment(new Chats_List(), -1);
                    break;
                case R.id.layout_XP:
                    // XP checks only cancellation, not expiry, and for VCS users requires
                    // strVcsXpEnable "1" before asking the host to fetch the XP count into
                    // tvService_Count.
                    if (((Drawer_MyPCP) getActivity()).cancelled == 1)
                        Toast.makeText(getActivity(), "" + ((Drawer_MyPCP) getActivity()).strExpiresMsg, Toast.LENGTH_LONG).show();
                    else {
                        if (isVcsFunction_Enable(Drawer_MyPCP.strVcsXpEnable))
                            return;
                        ((Drawer_MyPCP) getActivity()).DashBoard_Webservices("xpcount", tvService_Count);
                    }
                    break;


            }


        }
    }

    private boolean isVcsFunction_Enable(String enable) {
        // Returns true, meaning blocked, only for a VCS user whose flag is not "1"; for example, a
        // VCS user with chat flag "0" gets a toast and true, while a regular user always gets
        // false.
        if (sharedPreferences.getString("isVcsUser", null).equals("1")) {

            if (!enable.equals("1")) {

                Toast.makeText(getActivity(), "You are not a regular carely user to use this feature.", Toast.LENGTH_LONG).show();
                return true;
            } else
                return false;
        } else
            return false;
    }

    private boolean isVcsUser_Enable() {
        // Blocks every VCS user regardless of feature flags, showing the same toast.
        if (sharedPreferences.getString("isVcsUser", null).equals("1")) {
            Toast.makeText(getActivity(), "You are not a regular carely user to use this feature.", Toast.LENGTH_LONG).show();
            return true;
        } else
            return false;
    }

    private void serviceContract() {
        ((Drawer_MyPCP) getActivity()).strBack = "back";

        ((Drawer_MyPCP) getActivity()).navItem_Index = 0;
        ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
        ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Contract(), -1);
    }

    private void logout() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Wipes every stored preference, including the session ids, before moving the task to the
        // back, finishing the host and opening the login screen.
        editor.clear();
        editor.commit();
        getActivity().moveTaskToBack(true);
        getActivity().finish();
        startActivity(new Intent(getActivity(), Login_MyPcp.class));
    }

    public void onBackPressed() {
        // Finishes the whole host activity instead of popping a fragment.
        getActivity().finish();
    }

    Handler handler_LatLong = new Handler();
    Runnable runnable;

    @Override
    public void onDestroy() {
        try {
            // Guests never create the request, so httpStringRequest stays null for them and the
            // catch absorbs the resulting exception.
            httpStringRequest.cancel();
            handler_LatLong.removeCallbacks(runnable);

        } catch (NullPointerException e) {
        }
        super.onDestroy();
    }

    private void finish_Fragment() {
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count does not drop during the loop and one
        // pop is queued per existing entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive key events from the listener set
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Action 0 is KeyEvent.ACTION_DOWN, so the back key is handled once per press and
                // not again on release.
                if (event.getAction() == 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back finishes the host activity; returning false leaves the event
                            // unconsumed for any further handling.
                            getActivity().finish();
                            return false;
                    }
                }
                return false;
            }
        });
    }
}
