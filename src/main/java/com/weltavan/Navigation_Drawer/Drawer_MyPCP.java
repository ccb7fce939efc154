/*
 * Runs the drawer screen that every logged-in user, admin or guest lands on, and loads the right
 * content fragment for the picked menu entry. onCreate reads the login role and guest flag from
 * the "my_prefs" shared preferences, builds the toolbar, header and footer views, and then hides
 * menu entries for that role. A drawer pick sets navItem_Index and CURRENT_TAG, and load_Fragment
 * passes them to getFragment, which asks getLoadedFragment or get_Admin_Fragment for the screen
 * and posts a replace transaction on the Handler. Roles "1", "2", "3" and "7" take the admin path,
 * other roles the customer path, and guests get a reduced menu that shows alerts for most entries.
 * DashBoard_Webservices posts XP, call, email and logout events through the shared Volley queue,
 * and public static fields hold contact data and feature flags that this class reads.
 */
package com.weltavan.Navigation_Drawer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.AdminMyPCP.AdminDashBoard;
import com.weltavan.AdminMyPCP.AdminHome;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat_Content;
import com.weltavan.AdminMyPCP.Admin_New_Contract;
import com.weltavan.AdminMyPCP.Admin_TempListing;
import com.weltavan.Alert_Dialogue.AlertDialogue;
import com.weltavan.Chats_View.Chats_List;
import com.weltavan.Community_Share.CommunityShare;
import com.weltavan.Location_FusedAPI.Location_Long_Lat;
import com.weltavan.Login_MyPcp;
import com.weltavan.Make_Model_Video.Play_Videos;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Notification_Specials.Notifications_Specials;
import com.weltavan.Profile_MYPCP.Your_Profile;
import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.AdminReferral.AdminReferral_Chat;
import com.weltavan.ResellContract.Plan_MYPCP;
import com.weltavan.Schedule_Appointment.Appointments_list;
import com.weltavan.Service_Schedule.Schedule_Services;
import com.weltavan.Service_Schedule.Services_Detail_PCP;
import com.weltavan.ShoppingAndPayment.PickMyCar_Detail;
import com.weltavan.ShoppingAndPayment.ShopingCard;
import com.weltavan.XP_Point.XP_Reward;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every header, footer and admin button, because UI_Widgets registers
 * this activity as the listener for all of them.
 */
public class Drawer_MyPCP extends AppCompatActivity implements View.OnClickListener {
    /**
     * The static view fields point at the views of the most recently created instance, so other
     * classes can reach them without an activity reference.
     */
    public static Toolbar toolbar;
    DrawerLayout drawerLayout_MyPCP;
    public static ImageView imgHeader;
    public static LinearLayout layoutBottom;
    ImageButton imgbtnHeader;
    private boolean shouldLoadHomeFragOnBackPress = true;

    /**
     * strEmail and strPhoneNo are the targets of the toolbar Message and Call actions. This class
     * only reads them, and send_Email and make_Call treat null or the text "null" as no contact.
     */
    public static String strEmail, strPhoneNo, strDealerlogo, strNotifi_DialogueTitle;
    public static NavigationView navigationView;
    private JSONObject jsonObject;
    private TextView tvDCIEmail, tvDCIPhone;
    private Button btnlogout;
    public static Button btnAddContract, btnTempSave, btnlogoutAdmin, btnTempListing;
    TextView tvXpCountHistory, tvXpString;
    SharedPreferences sharedPreferences;
    private RelativeLayout layoutDCI;
    TextView tvXpShow;
    private TextView tvEXpired;
    public static TextView tvAdminRef_Count;
    View viewHeader;
    /**
     * navItem_Index picks the screen in getLoadedFragment and is also used as a menu position in
     * setNavMenu_Item. The value -2 means "dashboard, check the first item". A cancelled value of
     * 1 marks a cancelled contract, which limits the screens that can be reached.
     */
    public int navItem_Index, cancelled;
    private MenuItem navigationItem;
    public String strXpCOunt, strXp_Text;
    public static String FRAGEMNT_TRANSCATION = "n";
    public static String StrPushUrl;
    public static String strNotify, strPushMessage, strPush_Type, strPushTitle, strPushImage;
    /**
     * These flags start at "0". Only "1" lets a VCS user open specials, XP or chat through
     * isVcs_Enable_Click, and geofencing is declared here without being read in this class.
     */
    public static String strVcsQucikSpecial = "0", strVcsXpEnable = "0";
    public static String strCommunityShareEnable;
    public static String strChatPush, strVcs_Chat = "0";
    public static String strVcs_geofencing = "0";
    /**
     * strIs_Schedule_Appointment holds "-1" (no answer yet), "0" (feature off) or "1" (book
     * through strIs_Schedule_Appoint_URl), and isSchedulePpointment branches on these values.
     */
    public static String strIs_Schedule_Appoint_URl="";
    public static String strIs_Schedule_Appointment="-1";
    private LinearLayout layoutExpired;
    /**
     * Dealer link entries kept by Menu_Add. openURL maps a dynamic menu item id i+1 back to entry
     * i of this array.
     */
    private JSONArray jsonArray;
    private int width;
    public int expired;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Toolbar titles from R.array.toolbar_tile, indexed by navItem_Index in setToolbar_Title.
     */
    String[] arr_toolbarTitle;
    /**
     * CURRENT_TAG is the tag given to each replace transaction and the tag getFragment looks up.
     * Several entries share RESELL or DEALERSHIP, so navItem_Index, not the tag, decides which
     * screen is shown.
     */
    public String CURRENT_TAG;
    public static boolean isUrl;
    private static final String DASBOARD = "DashBoard";
    private static final String PROFILE = "Profile";
    private static final String SERVICES = "Services";
    private static final String APPOINTEMNT = "Appointment";
    private static final String SPECIAL_NOTIFY = "SpecialNotify";
    private static final String CHAT = "Chat";
    private static final String XP_REWARD = "xp reward";
    private static final String COMMUNITY_SHARE = "Community Share";
    private static final String SCHEDULED = "Scheduled Maintenance";
    private static final String RESELL = "ResellContract";
    private static final String YOUR_XP = "Your Xp 3500";
    private static final String LIST = "List";
    private static final String CREATE = "Create";
    private static final String SEARCH = "Search";
    private static final String DEALERSHIP = "Dealership Link";
    public static FrameLayout layout_AdminSalesChat;
    Handler handler;
    /**
     * guestlogin sets boolGuest to true when it has already answered a guest's pick with a dialog,
     * so the drawer listener can return without loading a fragment.
     */
    Boolean boolGuest = false;
    /**
     * strExpiresMsg is the text shown in the expiry toasts and in the expired banner that
     * layoutExpired manages.
     */
    public String strExpMsg, strExpiresMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes
    // before any layout is set, so none of the setup below runs.
    if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
        finish();
        return;
    }

        setContentView(R.layout.drawer_pcp);
        // Every role, guest, id and token value this class uses comes from this private
        // preferences file, and logout clears it entirely.
        sharedPreferences = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // These are static and outlive earlier instances, so they are reset here. Until something
        // sets them again, the appointments entry takes the silent "-1" branch of
        // isSchedulePpointment.
        strIs_Schedule_Appointment="-1";
        strIs_Schedule_Appoint_URl="";
         // Registers PhoneCallListener for call state changes. It only tracks whether a call went
         // off-hook.
         PhoneCallListener phoneListener = new PhoneCallListener();
        TelephonyManager teleManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
         teleManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            showPermissionDialog();

            sharedPreferences = getSharedPreferences("my_prefs", MODE_PRIVATE);

            String tokens = FirebaseInstanceId.getInstance().getToken();

            arr_toolbarTitle = getResources().getStringArray(R.array.toolbar_tile);
            handler = new Handler();
            // The order matters. toolbar_init finds layout_AdminSalesChat, which UI_Widgets then
            // gives a click listener. init_NavigationView needs navigationView from UI_Widgets and
            // the toolbar for the drawer toggle.
            toolbar_init();
            UI_Widgets();
            init_NavigationView();

            // The first fragment is loaded only on a fresh start. Admin roles open at index 13
            // with the SEARCH tag (AdminDashBoard) and other roles at the dashboard, index 0. With
            // no stored role, navItem_Index keeps its default of 0 and CURRENT_TAG stays null.
            if (savedInstanceState == null) {
                if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                    if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                        CURRENT_TAG = SEARCH;
                        navItem_Index = 13;
                    } else {
                        CURRENT_TAG = DASBOARD;
                        navItem_Index = 0;
                    }
                    load_Fragment();
                } else {
                    load_Fragment();
                }
            }
        } catch (Exception e){
           
        }
    }

    /**
     * Asks for coarse and fine location together with request code 20, but only when
     * Location_Long_Lat.checkPermission reports them missing. onRequestPermissionsResult passes
     * the answer on to super only.
     */
    private void showPermissionDialog() {
        Log.d("Location", "Drawer showPermissionDialog");
        if (!Location_Long_Lat.checkPermission(Drawer_MyPCP.this)) {
            ActivityCompat.requestPermissions(Drawer_MyPCP.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 20);
        }
    }

    /**
     * Binds the drawer, header, footer and admin views and wires their clicks. guest_prefs
     * defaults to true, so a missing flag counts as a guest everywhere in this class.
     */
    private void UI_Widgets() {
        drawerLayout_MyPCP = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        viewHeader = navigationView.getHeaderView(0);
        imgHeader = (ImageView) viewHeader.findViewById(R.id.img_Header);
        imgbtnHeader = (ImageButton) viewHeader.findViewById(R.id.imgBtn_Header);
        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
        tvXpCountHistory = (TextView) findViewById(R.id.tvXpCount);
        tvXpString = (TextView) findViewById(R.id.tvXpString);
        layoutDCI = (RelativeLayout) findViewById(R.id.layoutDCI);
        tvDCIEmail = (TextView) findViewById(R.id.tvDCI_email);
        tvDCIPhone = (TextView) findViewById(R.id.tvDCIPhone);
        btnlogout = (Button) findViewById(R.id.bnt_logout);
        tvXpShow = (TextView) findViewById(R.id.tvXpShow);
        layoutExpired = (LinearLayout) findViewById(R.id.layoutExpired);
        tvEXpired = (TextView) findViewById(R.id.tvEXpired);
        imgXpSHow = (ImageView) findViewById(R.id.img_XPShow);
        btnAddContract = (Button) findViewById(R.id.imgBtn_Add);
        btnTempSave = (Button) findViewById(R.id.btn_TempSave);
        btnlogoutAdmin = (Button) findViewById(R.id.btnlogoutAdmin);
        btnTempListing = (Button) findViewById(R.id.btn_TempListing);

        tvDCIEmail.setText(sharedPreferences.getString("dci_email", null));
        tvDCIPhone.setText(sharedPreferences.getString("dci_phone", null));
        // Guests lose both the dealer contact block and the XP footer. For other users the footer
        // stays as laid out until xp_Enable or get_Admin_Fragment sets it.
        if (sharedPreferences.getBoolean("guest_prefs", true)) {

            layoutDCI.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);

        }
        btnlogout.setOnClickListener(this);
        tvXpShow.setOnClickListener(this);
        tvXpString.setOnClickListener(this);
        imgXpSHow.setOnClickListener(this);
        tvXpCountHistory.setOnClickListener(this);
        imgbtnHeader.setOnClickListener(this);
        tvDCIEmail.setOnClickListener(this);
        tvDCIPhone.setOnClickListener(this);
        btnAddContract.setOnClickListener(this);
        btnlogoutAdmin.setOnClickListener(this);
        btnTempListing.setOnClickListener(this);
        // layout_AdminSalesChat is assigned in toolbar_init, so this line needs toolbar_init to
        // have run first.
        layout_AdminSalesChat.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String title = null;
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    title = sharedPreferences.getString("userKey", null);
                    toolbar.setTitle("" + title);

                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    title = sharedPreferences.getString("userKey", null);
                    if (title.length() > 7) {
                        title = title.substring(0, 7) + ".";
                    }

                }

            } else {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    title = sharedPreferences.getString("CustomerName", null);

                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    title = sharedPreferences.getString("CustomerName", null);
                    if (title.length() > 7) {
                        title = title.substring(0, 7) + ".";
                    }

                }

            }

        }
        toolbar.setTitle("" + title);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void toolbar_init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = null;
        if (sharedPreferences.getBoolean("guest_prefs", true)) {
            toolbar.setSubtitle("Guest");

        } else {

            // Admin title is userKey cut to 7 characters with the subtitle "Admin". Customers get
            // CustomerName as the title and userKey as the subtitle.
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                title = sharedPreferences.getString("userKey", null);
                if (title.length() > 7) {
                    title = title.substring(0, 7) + ".";
                }
                toolbar.setTitle("" + title);
                toolbar.setSubtitle("Admin");
            } else {
                title = sharedPreferences.getString("CustomerName", null);
                if (title.length() > 7) {
                    title = title.substring(0, 7) + ".";
                }
                toolbar.setTitle("" + title);
                toolbar.setSubtitle(sharedPreferences.getString("userKey", null));
            }

            setSupportActionBar(toolbar);

        }

        ImageView iv = (ImageView) findViewById(R.id.appMainIcon);
        // Touching the app icon goes home. Admins reload index 13, and customers use -2, which
        // makes getFragment show the DashBoard_MyPCP that load_Fragment passes in without clearing
        // the back stack. Returning false does not consume the touch.
        iv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                    if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                        CURRENT_TAG = SEARCH;
                        navItem_Index = 13;
                    } else {
                        CURRENT_TAG = DASBOARD;
                        navItem_Index = -2;
                    }

                }
                load_Fragment();
                return false;
            }
        });
        // These are looked up here rather than in UI_Widgets, and UI_Widgets relies on that when
        // it registers the sales chat click.
        layout_AdminSalesChat = (FrameLayout) findViewById(R.id.layout_AdminSalesChat);
        tvAdminRef_Count = (TextView) findViewById(R.id.tvAddcart_Count);


    }

    /**
     * Returns true for any guest after handling the pick itself. Dashboard sets index 0, logout
     * signs out, About shows the about dialog, and any other entry shows the generic guest alert.
     * Only dashboard and logout leave boolGuest false, so only those reach load_Fragment.
     * Non-guests get false and are routed by role.
     */
    private boolean guestlogin() {
        if (sharedPreferences.getBoolean("guest_prefs", true)) {
            if (navigationItem.getItemId() == R.id.ur_dashboard) {
                navItem_Index = 0;
                CURRENT_TAG = DASBOARD;

            }  else if (navigationItem.getItemId() == R.id.logoutitem) {
                navItem_Index = 11;
                CURRENT_TAG = RESELL;
                finish_Fragment();
                logout();
            } else if (navigationItem.getItemId() == R.id.about_app) {
                navItem_Index = 15;
                CURRENT_TAG = RESELL;
                new AlertDialogue(this).dialogueAbout(Drawer_MyPCP.this);
                boolGuest = true;
            } else {
                boolGuest = true;
                new AlertDialogue(this).showAlert();
            }

            return true;

        } else {
            return false;
        }

    }

    /**
     * By these loops, menu positions 0–12 are customer entries and 13–16 admin entries. Admins
     * hide 0–12 and retitle position 8, and customers hide 13–16. Guests also lose 13–16 plus
     * positions 8 and 9.
     */
    private void init_NavigationView() {

        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                for (int i = 0; i < 13; i++) {
                    navigationView.getMenu().getItem(i).setVisible(false);
                    navigationView.getMenu().getItem(8).setTitle("YourXp");

                }
            } else {
                for (int i = 13; i < 17; i++) {
                    navigationView.getMenu().getItem(i).setVisible(false);

                }
            }

        }

        if (sharedPreferences.getBoolean("guest_prefs", true)) {
            for (int i = 13; i < 17; i++) {
                navigationView.getMenu().getItem(i).setVisible(false);
            }
            navigationView.getMenu().getItem(8).setVisible(false);
            navigationView.getMenu().getItem(9).setVisible(false);

        }
        // Each pick goes through guest handling, role routing and the special cases below, and
        // load_Fragment runs only if none of those returned first.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                navigationItem = menuItem;
                boolGuest = false;
                // Every drawer pick clears the GuestBack flag synchronously with commit.
                sharedPreferences.edit().putBoolean("GuestBack", false).commit();
                // A true boolGuest means guestlogin already showed a dialog, so the pick is
                // consumed without a fragment change.
                if (guestlogin()) {
                    if (boolGuest == true) {

                        return true;
                    }

                } else {
                    if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                        if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {

                            adminNavigation_Click(menuItem);

                        } else {

                            // Any customer pick other than the dashboard marks strBack as "back".
                            // onBackPressed finishes the activity only when strBack is "dash".
                            if (menuItem.getItemId() != R.id.ur_dashboard) {
                                strBack = "back";

                            }
                            // VCS users, with isVcsUser "1", get the restricted mapping. A false
                            // result shows the toast and returns false, so the entry is not shown
                            // as selected. isVcsUser must be stored, because equals is called on
                            // it directly.
                            if (sharedPreferences.getString("isVcsUser", null).equals("1")) {
                                if(!isVcs_Enable_Click(menuItem)){
                                    Toast.makeText(getApplicationContext(), "You are not a regular mypcp user to use this feature.", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            } else {
                                // Maps the regular customer entries to screen indexes. Dealerships
                                // shares index 7 with community share, and scheduled maintenance
                                // uses 10.
                                switch (menuItem.getItemId()) {

                                    case R.id.ur_dashboard:
                                        navItem_Index = 0;
                                        CURRENT_TAG = DASBOARD;
                                        break;

                                    case R.id.ur_profile:
                                        navItem_Index = 1;
                                        CURRENT_TAG = PROFILE;
                                        break;

                                    case R.id.ur_services:
                                        navItem_Index = 2;
                                        CURRENT_TAG = SERVICES;
                                        break;

                                    case R.id.appointment:
                                        navItem_Index = 3;
                                        CURRENT_TAG = APPOINTEMNT;
                                        break;

                                    case R.id.specilas_notify:
                                        navItem_Index = 4;
                                        CURRENT_TAG = SPECIAL_NOTIFY;
                                        break;

                                    case R.id.chat:
                                        navItem_Index = 5;
                                        CURRENT_TAG = CHAT;
                                        break;

                                    case R.id.scheduled_maintnce:
                                        navItem_Index = 10;
                                        CURRENT_TAG = SCHEDULED;
                                        break;

                                    case R.id.community_share:
                                        navItem_Index = 7;
                                        CURRENT_TAG = COMMUNITY_SHARE;
                                        break;

                                    case R.id.resell:
                                        navItem_Index = 9;
                                        CURRENT_TAG = RESELL;
                                        break;

                                    case R.id.ur_xp:
                                        navItem_Index = 8;
                                        CURRENT_TAG = YOUR_XP;
                                        break;

                                    case R.id.logoutitem:
                                        navItem_Index = 11;
                                        CURRENT_TAG = RESELL;
                                        break;

                                    case R.id.about_app:
                                        navItem_Index = 12;
                                        CURRENT_TAG = RESELL;
                                        break;

                                    case R.id.maintenance_place:
                                        navItem_Index = 13;
                                        CURRENT_TAG = DEALERSHIP;
                                        break;
                                    case R.id.xp_reward:
                                        navItem_Index = 14;
                                        CURRENT_TAG = XP_REWARD;
                                        break;
                                    case R.id.dealerships:
                                        navItem_Index = 7;
                                        CURRENT_TAG = DEALERSHIP;
                                        break;
                                    // Items added by Menu_Add have small numeric ids that match no
                                    // XML id, so they land here and are told apart by title.
                                    // Logout signs out at once, About becomes index 12, and the
                                    // videos entry becomes index 18.
                                    default:
                                        if (menuItem.getTitle().toString().equals("Logout")) {
                                            navItem_Index = 11;
                                            CURRENT_TAG = RESELL;
                                            Log.d("json Logout default", menuItem.getTitle().toString());
                                            finish_Fragment();
                                            logout();
                                            return true;

                                        } else if (menuItem.getTitle().toString().equals("About")) {
                                            navItem_Index = 12;
                                            CURRENT_TAG = RESELL;
                                        } else if (menuItem.getTitle().toString().equals("View Make/Model Videos")) {
                                            navItem_Index = 18;
                                            CURRENT_TAG = RESELL;

                                        } else {
                                            // Dynamic dealer link items open their URL directly
                                            boolean isGet = openURL(menuItem.getItemId());
                                            // A matching dealer link has already opened in the
                                            // browser, so nothing is loaded. An id with no
                                            // matching entry falls back to the dashboard, index 0.
                                            if (isGet) {
                                                return true;
                                            }
                                            navItem_Index = 0;

                                        }

                                }
                            }
                        }
                    }

                }
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                // Whatever the toggle above did, the picked item ends up checked.
                menuItem.setChecked(true);

                // Special cases for non-guests run after routing. XP (index 8) opens the
                // gifted-services dialog instead of a screen, or shows the expiry toast when the
                // contract is cancelled. About (index 12) and the admin about entry (index 4) show
                // the about dialog.
                if (!guestlogin()) {
                    if (navItem_Index == 8) {
                        if (cancelled == 1) {
                            Toast.makeText(getApplicationContext(), "" + strExpiresMsg, Toast.LENGTH_LONG).show();

                            return false;
                        }

                        DashBoard_Webservices("xpcount", tvXpCountHistory);
                        if (drawerLayout_MyPCP.isDrawerOpen(Gravity.START)) {
                            drawerLayout_MyPCP.closeDrawer(Gravity.START);
                        }
                        return true;
                    } else if (navItem_Index==12){
                        if (drawerLayout_MyPCP.isDrawerOpen(Gravity.START)) {
                            drawerLayout_MyPCP.closeDrawer(Gravity.START);
                        }
                        new AlertDialogue(Drawer_MyPCP.this).dialogueAbout(Drawer_MyPCP.this);
                        return true;
                    } else if (sharedPreferences.getString("user_cizacl_role_id", null) != null && (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) && navItem_Index == 4) {
                        if (drawerLayout_MyPCP.isDrawerOpen(Gravity.START)) {
                            drawerLayout_MyPCP.closeDrawer(Gravity.START);
                        }
                        new AlertDialogue(Drawer_MyPCP.this).dialogueAbout(Drawer_MyPCP.this);
                        return true;
                    } else if (!sharedPreferences.getBoolean("guest_prefs", true) && (navItem_Index == 3&&(!isSchedulePpointment()))) {
                        if (drawerLayout_MyPCP.isDrawerOpen(Gravity.START)) {
                            drawerLayout_MyPCP.closeDrawer(Gravity.START);
                        }
                        return true;
                    }
                }
                // Every remaining pick, including guest dashboard and logout, goes through
                // load_Fragment.
                load_Fragment();
                return true;

            }
        });

        //Setting the actionBarDrawerToggle to drawer layout
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(Drawer_MyPCP.this, drawerLayout_MyPCP, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }


        };
        // syncState makes the toolbar drawer icon match the drawer's current open or closed state.
        drawerLayout_MyPCP.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private boolean isSchedulePpointment(){
        if(strIs_Schedule_Appointment.equals("-1")){
            Log.d("json","schedule1");
            return false;
        }else if(strIs_Schedule_Appointment.equals("0")){
            Toast.makeText(getApplicationContext(),"Schedule appointment feature is not available.",Toast.LENGTH_LONG).show();
            Log.d("json","schedule2");
            return false;
        }else if(strIs_Schedule_Appointment.equals("1") && !strIs_Schedule_Appoint_URl.equals("") && !strIs_Schedule_Appoint_URl.equals("null")){
            if (!strIs_Schedule_Appoint_URl.startsWith("http://") && !strIs_Schedule_Appoint_URl.startsWith("https://")) {
                strIs_Schedule_Appoint_URl = "http://" + strIs_Schedule_Appoint_URl;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strIs_Schedule_Appoint_URl)));
            Log.d("json","schedule3");
            return false;
        }else {
            Log.d("json","schedule4");
            return true;
        }
    }

    /**
     * Sets the index and tag only for entries a VCS user may open, and returns false for the rest,
     * such as services, appointments, resell and all dynamic links. Specials, XP and chat also
     * need their static flag to be "1".
     */
    private boolean isVcs_Enable_Click(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.ur_dashboard:
                navItem_Index = 0;
                CURRENT_TAG = DASBOARD;
                return true;

            case R.id.ur_profile:
                navItem_Index = 1;
                CURRENT_TAG = PROFILE;
                return true;

            case R.id.specilas_notify:
            if (strVcsQucikSpecial.equals("1")) {
                navItem_Index = 4;
                CURRENT_TAG = SPECIAL_NOTIFY;
                return true;
            }
            return false;

            case R.id.ur_xp:
                if (strVcsXpEnable.equals("1")) {
                    navItem_Index = 8;
                    CURRENT_TAG = YOUR_XP;
                    return true;
                }
                return false;


            case R.id.chat:
                if (strVcs_Chat.equals("1")) {
                    navItem_Index = 5;
                    CURRENT_TAG = CHAT;
                    return true;
                }
                return false;


            case R.id.logoutitem:
                navItem_Index = 11;
                CURRENT_TAG = RESELL;
                return true;

            case R.id.about_app:
                navItem_Index = 12;
                CURRENT_TAG = RESELL;
                return true;

        }
        return false;
    }

    private boolean openURL(int intItem) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String strUrl = jsonObject.getString("DealerExtURL");
                if (intItem == i + 1) {
                    if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
                        strUrl = "http://" + strUrl;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Admin indexes are 4 for About, 6 for logout and 13–16 for the admin screens. The dashboard
     * entry reuses 13 with the SEARCH tag, like the admin start in onCreate. Ids not listed here
     * keep the previous index and tag.
     */
    private void adminNavigation_Click(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.about_app:
                navItem_Index = 4;
                CURRENT_TAG = "about";
                break;

            case R.id.logoutitem:
                navItem_Index = 6;
                CURRENT_TAG = "Logout";
                break;

            case R.id.admincreate_item:
                navItem_Index = 16;
                CURRENT_TAG = CREATE;
                break;

            case R.id.adminlist_item:
                navItem_Index = 15;
                CURRENT_TAG = LIST;
                break;

            case R.id.adminsearchitem:
                navItem_Index = 14;
                CURRENT_TAG = SEARCH;
            break;

            case R.id.admin_DashBoard_item:
                navItem_Index = 13;
                CURRENT_TAG = SEARCH;
                break;

        }
    }

    /**
     * Checks the current menu item, then hands a new dashboard to getFragment. For indexes other
     * than -1 and -2, getFragment replaces it with getLoadedFragment's choice. For admins with
     * strChatPush "1", a second posted transaction follows, so Admin_MainChat_Content ends up on
     * top.
     */
    private void load_Fragment() {

        setNavMenu_Item();
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                getFragment(new AdminDashBoard(), navItem_Index);
            } else {
                getFragment(new DashBoard_MyPCP(), navItem_Index);
            }
        } else {
            getFragment(new DashBoard_MyPCP(), navItem_Index);
        }
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null && (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7"))) {
            if (strChatPush != null && strChatPush.equals("1")) {
                getFragment(new Admin_MainChat_Content(), -1);
            }
        }

    }

    /**
     * An index of -1 or -2 shows the given fragment as is, and -2 is also stored into
     * navItem_Index. Any other index discards the argument and asks getLoadedFragment, which may
     * clear the back stack or log out on the way.
     */
    public void getFragment(Fragment fragment, int intNavItem_Index) {
        if (intNavItem_Index == -2) {
            navItem_Index = intNavItem_Index;
        }
        setNavMenu_Item();
        // -1 and -2 show the given fragment; other indexes pick the fragment for the menu item
        if (intNavItem_Index != -1 && intNavItem_Index != -2) {
            Fragment fragmentTag = getSupportFragmentManager().findFragmentByTag(CURRENT_TAG);

            if (fragmentTag != null) {
                drawerLayout_MyPCP.closeDrawers();
            }
            fragment = getLoadedFragment();

        }
        final Fragment frgPost = fragment;

        // The transaction is posted to the Handler, so it runs after the current callback, such as
        // the drawer listener, returns. Each replace adds a back stack entry, and a
        // NullPointerException or IllegalStateException (such as a commit after the state was
        // saved) drops the change.
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                    fragmentTransaction.replace(R.id.frameLay_Fragment, frgPost, CURRENT_TAG);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (NullPointerException e) {
                    
                } catch (IllegalStateException i){

                }
            }
        };

        handler.post(runable);

        //closing the drawer layout once a menu item is pressed
        drawerLayout_MyPCP.closeDrawers();

        // Rebuilds the toolbar menu through onCreateOptionsMenu, which hides every action again
        // for admin roles.
        invalidateOptionsMenu();

    }

    /**
     * Picks the customer screen for navItem_Index, clearing the back stack first for most cases,
     * and hands admin roles to get_Admin_Fragment. Index 6, logout (11) and unmapped indexes
     * return null. Index 8 fires the XP request and shows the dashboard, and index 12 shows About
     * over the dashboard. Without a stored role the dashboard is always chosen.
     */
    private Fragment getLoadedFragment() {
        Fragment frg;
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                frg = get_Admin_Fragment();
            } else {
                if (cancelled == 0) {
                    switch (navItem_Index) {
                        case 0:
                            finish_Fragment();
                            frg = new DashBoard_MyPCP();
                            break;
                        case 1:
                            finish_Fragment();
                            frg = new Your_Profile();
                            break;
                        case 2:
                            finish_Fragment();
                            frg = new Services_Detail_PCP();
                            break;
                        case 3:
                            finish_Fragment();
                            frg = new Appointments_list();
                            break;
                        case 4:
                            finish_Fragment();
                            frg = new Notifications_Specials();
                            break;
                        case 5:
                            finish_Fragment();
                            frg = new Chats_List();
                            break;
                        case 6:
                            return null;
                        case 7:
                            finish_Fragment();

                            frg = new CommunityShare();
                            break;
                        case 8:
                            finish_Fragment();
                            DashBoard_Webservices("xpcount", tvXpCountHistory);
                            finish_Fragment();
                            frg = new DashBoard_MyPCP();
                            break;
                        case 9:
                            finish_Fragment();
                            frg = new Plan_MYPCP();
                            break;
                        case 10:
                            finish_Fragment();
                            frg = new Schedule_Services();
                            break;
                        case 11:
                            finish_Fragment();
                            logout();
                            return null;

                        case 12:
                            finish_Fragment();
                            new AlertDialogue(Drawer_MyPCP.this).dialogueAbout(Drawer_MyPCP.this);
                            finish_Fragment();
                            frg = new DashBoard_MyPCP();
                            break;
                        case 13:
                            finish_Fragment();
                            frg = new ShopingCard();
                            break;
                        case 14:
                            finish_Fragment();
                            frg = new XP_Reward();
                            break;
                        case 18:
                            finish_Fragment();
                            frg = new Play_Videos();
                            break;


                        default:
                            return null;
                    }
                } else {
                    // Cancelled contract: only some screens stay reachable
                    switch (navItem_Index) {
                        case 1:
                            finish_Fragment();
                            return new Your_Profile();
                        case 4:
                            finish_Fragment();

                            return new Notifications_Specials();
                        case 5:
                            finish_Fragment();

                            return new Chats_List();
                        case 9:
                            finish_Fragment();

                            return new Plan_MYPCP();
                        case 11:
                            finish_Fragment();
                            logout();
                            return  null;
                        case 12:
                            finish_Fragment();
                            new AlertDialogue(Drawer_MyPCP.this).dialogueAbout(Drawer_MyPCP.this);
                            break;

                        default:
                            break;
                    }
                    if(navItem_Index!=11) {
                        Toast.makeText(getApplicationContext(), "" + strExpiresMsg, Toast.LENGTH_LONG).show();
                    }
                    finish_Fragment();
                    frg = new DashBoard_MyPCP();
                }

            }
        } else {
            finish_Fragment();
            frg = new DashBoard_MyPCP();
        }
        return frg;

    }

    /**
     * Switches the chrome to admin mode on every call: the XP footer and the temp-save button are
     * hidden, and the add, logout, temp-listing and sales-chat controls are shown. Index 4 shows
     * About over the dashboard without clearing the back stack, index 6 logs out and returns null,
     * and unknown indexes fall back to AdminDashBoard.
     */
    private Fragment get_Admin_Fragment() {
        layoutBottom.setVisibility(View.GONE);
        btnTempSave.setVisibility(View.GONE);
        btnAddContract.setVisibility(View.VISIBLE);
        btnlogoutAdmin.setVisibility(View.VISIBLE);
        btnTempListing.setVisibility(View.VISIBLE);
        layout_AdminSalesChat.setVisibility(View.VISIBLE);
        Fragment frg;
        switch (navItem_Index) {
            case 4:
                new AlertDialogue(Drawer_MyPCP.this).dialogueAbout(Drawer_MyPCP.this);
                frg = new AdminDashBoard();//redirect to Main frgament
                break;
            case 6:
                finish_Fragment();
                logout();
                return null;
            case 13:
                finish_Fragment();
                frg = new AdminDashBoard();
                break;
            case 14:
                finish_Fragment();
                frg = new AdminHome();
                break;
            case 15:
                finish_Fragment();
                frg = new Admin_TempListing();
                break;
            case 16:
                finish_Fragment();
                frg = new Admin_New_Contract();
                break;
            default:
                finish_Fragment();
                frg = new AdminDashBoard();
                break;
        }
        return frg;

    }

    /**
     * popBackStack only queues a pop, and the entry count does not drop until the queue runs. So
     * the loop queues one pop per existing entry, and all of them run before the replace that
     * getFragment posts afterwards.
     */
    private void finish_Fragment() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * Reads the title array by position, so navItem_Index must be a valid index into it, and a
     * support action bar must have been set by toolbar_init.
     */
    private void setToolbar_Title() {
        getSupportActionBar().setTitle(arr_toolbarTitle[navItem_Index]);
    }

    /**
     * Uses navItem_Index as a menu position, so admin index 13 checks the first admin entry, and
     * -2 checks position 0. An index at or beyond the menu size makes getItem throw.
     */
    public void setNavMenu_Item() {
        if (navItem_Index == -2) {
            navigationView.getMenu().getItem(0).setChecked(true);
        } else {
            navigationView.getMenu().getItem(navItem_Index).setChecked(true);
        }
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.menu_toolbar_item, menu);
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null && (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7"))) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (sharedPreferences.getBoolean("guest_prefs", true)) {
            if (guestlogin()) {
                return true;
            }
        }
        switch (item.getItemId()) {
            case R.id.menu_Call:

                make_Call(strPhoneNo);
                break;
            case R.id.menu_Msg:
                send_Email(strEmail);

                break;
            case R.id.menu_Time:

                try {
                    alertCount_Down();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an email chooser addressed to the given id, with empty subject and body. The "email"
     * event is reported to the server after the chooser attempt, even when no client was found.
     * Null or the text "null" only shows a toast.
     */
    private void send_Email(String strEmailId) {
        try {
            if (strEmailId != null && !strEmailId.equals("null")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                String[] recipient = new String[]{strEmailId};
                intent.putExtra(Intent.EXTRA_EMAIL, recipient);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(intent, "Choose an email client"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "No email client installed", Toast.LENGTH_LONG).show();
                }
                DashBoard_Webservices("email", tvXpShow);
            } else {
                Toast.makeText(getApplicationContext(), "No email", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE. Without it, the permission is
     * requested with code 212 and the method returns, so the user has to tap again once it is
     * granted. After the call starts, the "tel" event is reported.
     */
    private void make_Call(String strRXPhoneNo) {
        try {
            if (strRXPhoneNo != null && !strRXPhoneNo.equals("null")) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Drawer_MyPCP.this, new String[]{Manifest.permission.CALL_PHONE}, 212);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + strRXPhoneNo));
                    startActivity(intent);
                    DashBoard_Webservices("tel", tvXpCountHistory);
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Phone is available", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
         
        }
    }

    /**
     * State for the countdown dialog. strCountDown holds the end date as "MM-dd-yyyy", and the
     * four TextViews are rebound each time a dialog is built.
     */
    Handler handdler_CountDown;
    Runnable runnable;
    public String strCountDown;
    TextView tvDay, tvHour, tvMin, tvSec;
    ImageView imgXpSHow;


    /**
     * An active contract (expired and cancelled both 0) gets the countdown dialog, and its timer
     * runs only when DashBoard_MyPCP.strUnlimitedTerm is "0". A cancelled contract gets only the
     * strExpiresMsg toast. An expired one gets the expired dialog, whose button shows an "Expired"
     * toast.
     */
    private void alertCount_Down() {
        if (expired == 0 && cancelled == 0) {
            AlertDialog dialogue = new AlertDialog.Builder(Drawer_MyPCP.this, R.style.AppCompatAlertDialogStyle).create();
            View view = getLayoutInflater().inflate(R.layout.alertcontdown, null);
            dialogue.setView(view);
            LinearLayout layout_CountDown = (LinearLayout) view.findViewById(R.id.layout_CountDown);
            tvDay = (TextView) view.findViewById(R.id.tvDay);
            tvHour = (TextView) view.findViewById(R.id.tvHour);
            tvMin = (TextView) view.findViewById(R.id.tvMin);
            tvSec = (TextView) view.findViewById(R.id.tvSec);
            if (DashBoard_MyPCP.strUnlimitedTerm.equals("0")) {

                layout_CountDown.setVisibility(View.VISIBLE);
                countDown_Start();
            } else {
                layout_CountDown.setVisibility(View.GONE);
            }

            // Both dialogs slide in with a custom animation and sit at the top-left, 100 pixels
            // down.
            dialogue.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            WindowManager.LayoutParams wmlp = dialogue.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.y = 100;
            dialogue.show();
        } else {
            if (cancelled != 0) {
                Toast.makeText(getApplicationContext(), strExpiresMsg, Toast.LENGTH_LONG).show();
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(Drawer_MyPCP.this, R.style.AppCompatAlertDialogStyle).create();
            View view = getLayoutInflater().inflate(R.layout.alertexpired, null);
            dialog.setView(view);
            Button btnExpired = (Button) view.findViewById(R.id.btnExpired);
            btnExpired.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(getApplicationContext(), "Expired", Toast.LENGTH_LONG).show();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.y = 100;
            dialog.show();
        }

    }

    /**
     * The runnable queues its own next run 1 s ahead before doing any work, so it keeps ticking
     * even after a parse error. The end date is parsed as local midnight of that day. A gap of
     * 90,061,000 ms shows as 1 day, 1 hour, 1 minute and 1 second, each padded to two characters.
     */
    private void countDown_Start() {
        handdler_CountDown = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                handdler_CountDown.postDelayed(runnable, 1000);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");

                try {
                    Date date = simpleDateFormat.parse(strCountDown);
                    Date date2 = new Date();
                    // Once the current time is past midnight of the end date, the run that was
                    // already queued is removed, which stops the timer with the last values still
                    // shown.
                    if (date2.after(date)) {
                        // Validity date reached: stop the timer
                        handdler_CountDown.removeCallbacks(runnable);
                    }else{
                        long difference = date.getTime() - date2.getTime();
                        long days = difference / (24 * 60 * 60 * 1000);
                        difference -= days * (24 * 60 * 60 * 1000);
                        long hours = difference / (60 * 60 * 1000);
                        difference -= hours * (60 * 60 * 1000);
                        long minutes = difference / (60 * 1000);
                        difference -= minutes * (60 * 1000);
                        long seconds = difference / 1000;
                        tvDay.setText("" + String.format("%2d", days));
                        tvHour.setText("" + String.format("%2d", hours));
                        tvMin.setText("" + String.format("%2d", minutes));
                        tvSec.setText("" + String.format("%2d", seconds));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    
                }


            }
        };
        handdler_CountDown.postDelayed(runnable, 0);

    }

    /**
     * XP_Enable is read through a new DashBoard_MyPCP object. A value of 0 swaps the footer for
     * the dealer contact block and hides menu positions 8 and 9. Any other value shows strXpCOunt
     * and strXp_Text and retitles position 8, for example "Your XP 350".
     */
    public void xp_Enable() {
        DashBoard_MyPCP dashObj = new DashBoard_MyPCP();
        if (dashObj.XP_Enable == 0) {
            layoutBottom.setVisibility(View.GONE);
            btnlogout.setVisibility(View.GONE);
            layoutDCI.setVisibility(View.VISIBLE);
            tvDCIEmail.setText(sharedPreferences.getString("dci_email", null));
            tvDCIPhone.setText(sharedPreferences.getString("dci_phone", null));
            navigationView.getMenu().getItem(8).setVisible(false);
            navigationView.getMenu().getItem(9).setVisible(false);

        } else {
            tvXpCountHistory.setText(strXpCOunt);
            tvXpString.setText(strXp_Text);
            btnlogout.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            layoutDCI.setVisibility(View.GONE);
            navigationView.getMenu().getItem(8).setTitle("Your XP " + strXpCOunt);
        }
    }

    /**
     * A non-zero expired shows menu position 10. Position 7 hides only when the community flag is
     * "0", and the banner shows when expired or cancelled equals 1. A null community flag throws
     * before the banner step, and the catch leaves the banner as it was.
     */
    public void layoutExpired() {

        try {

            if (expired !=0) {
                navigationView.getMenu().getItem(10).setVisible(true);
            }
            if (strCommunityShareEnable.equals("0"))
                navigationView.getMenu().getItem(7).setVisible(false);
            else
                navigationView.getMenu().getItem(7).setVisible(true);

            if (expired == 1 || cancelled == 1) {
                layoutExpired.setVisibility(View.VISIBLE);
                tvEXpired.setText(strExpiresMsg);
            } else {
                layoutExpired.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtn_Header:
                drawerLayout_MyPCP.closeDrawers();
                break;
            case R.id.tvXpShow:
                DashBoard_Webservices("xpcount", tvXpShow);
                break;
            case R.id.tvXpCount:
                DashBoard_Webservices("xpcount", tvXpCountHistory);
                break;
            case R.id.tvXpString:
                getFragment(new XP_Reward(), -1);
                break;
            case R.id.img_XPShow:
                DashBoard_Webservices("xpshow", tvXpShow);
                break;
            case R.id.tvDCI_email:
                send_Email(sharedPreferences.getString("dci_email", null));
                break;
            case R.id.tvDCIPhone:
                make_Call(sharedPreferences.getString("dci_phone", null));
                break;
            case R.id.bnt_logout:
                finish_Fragment();
                logout();
                break;
            case R.id.imgBtn_Add:
                getFragment(new Admin_New_Contract(), -1);
                
                break;
            case R.id.btnlogoutAdmin:
                finish_Fragment();
                logout();
                break;
            case R.id.btn_TempListing:

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("temp", false);
                editor.commit();

                getFragment(new Admin_TempListing(), -1);
                break;
            case R.id.layout_AdminSalesChat:
                getFragment(new AdminReferral_Chat(), -1);

                break;

        }


    }

    /**
     * The logout request is built first because DashBoard_Webservices reads user_id and auth_token
     * from the preferences while building it, and clear() wipes them right after. The new-task,
     * clear-task flags remove this activity when the login screen starts.
     */
    private void logout() {
        DashBoard_Webservices("logout", tvXpCountHistory);
        stopService(new Intent(Drawer_MyPCP.this, Location_Long_Lat.class));

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        Intent mainIntent = new Intent(this, Login_MyPcp.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);

    }

    public String strBack;


    /**
     * An open drawer closes first. With exactly one back stack entry, guests finish, and role
     * users reload the dashboard with -2, which adds a new entry. Otherwise the framework fragment
     * manager is checked, while the screens here are added through the support manager. With at
     * most one entry there, super.onBackPressed pops the support stack or finishes.
     */
    public void onBackPressed() {
        Log.d("onBackPressed","onBackPressed");
        if (drawerLayout_MyPCP.isDrawerOpen(Gravity.START)) {
            drawerLayout_MyPCP.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Log.d("Drawer","fragments == 1");
            if (sharedPreferences.getBoolean("guest_prefs", true)) {
                this.finish();
            }
            if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {



                    if (strBack.equals("dash")) {
                        Log.d("Drawer","dash");
                        finish();
                    }

                    CURRENT_TAG = DASBOARD;
                    navItem_Index = -2;
                    load_Fragment();
                } else {

                    if (strBack.equals("dash")) {
                        Log.d("Drawer","dash");
                        finish();
                    }
                    Log.d("Drawer","finish()");
                    CURRENT_TAG = DASBOARD;
                    navItem_Index = -2;
                    load_Fragment();
                }

            }

        } else {
             Log.d("Drawer","else back pressed");
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                Log.d("Drawer","getBackStackEntryCount()");
                getFragmentManager().popBackStack();
            } else{
                Log.d("Drawer","onBackPressed()");
                super.onBackPressed();
            }

        }
    }

    /**
     * Maps the event name to a server function: "logout", "xpcount" to customerxppoints, "tel" to
     * customercall, "email" to customeremail, and any other name, such as "xpshow", to
     * dealershipsetupxppoints. Both XP variants open the gifted-services dialog before the
     * request, and a successful response fills it. Every request carries user_id, os and
     * auth_token.
     */
    public void DashBoard_Webservices(final String strServiceName, final TextView tvXptext) {
        HashMap<String, String> body = new HashMap<>();


        if (strServiceName.equals("logout")) {
            body.put("function", "logout");
        } else if (strServiceName.equals("xpcount")) {
            body.put("function", "customerxppoints");
            AlertDialogue.XpName = "Name";
            new AlertDialogue(Drawer_MyPCP.this).dialogueGiftedServices(Drawer_MyPCP.this, tvXptext);
        } else if (strServiceName.equals("tel")) {
            body.put("function", "customercall");
            body.put("tel", strPhoneNo);
            String tokens = FirebaseInstanceId.getInstance().getToken();
            body.put("regid", tokens);
        } else if (strServiceName.equals("email")) {
            body.put("function", "customeremail");
            body.put("email", strEmail);
            String tokens = FirebaseInstanceId.getInstance().getToken();
            body.put("regid", tokens);
        } else {
            AlertDialogue.XpName = "name";
            body.put("function", "dealershipsetupxppoints");
            new AlertDialogue(Drawer_MyPCP.this).dialogueGiftedServices(Drawer_MyPCP.this, tvXptext);
        }
        // Contract, customer, role and VCS fields are added for every event except logout.
        if (!strServiceName.equals("logout")) {
            body.put("ContractID", sharedPreferences.getString("contract_id", null));
            body.put("CustomerID", sharedPreferences.getString("customer_id", null));
            body.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
            body.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        }
        body.put("user_id", sharedPreferences.getString("user_id", null));
        body.put("os", "android");
        body.put("auth_token", sharedPreferences.getString("auth_token", null));
        HttpStringRequest stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    jsonObject = new JSONObject(response);

                    // Only a success of 1 on a non-logout call hides the dialog's progress bar and
                    // fills its list. Other responses are ignored.
                    if (jsonObject.getInt("success") == 1 && !strServiceName.equals("logout")) {
                        AlertDialogue.pbGitfedDialogue.setVisibility(View.GONE);
                        new AlertDialogue(Drawer_MyPCP.this).setDialogueListView(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse networkResponse = error.networkResponse;
                    String strErrorMessage = "MYPCP app encountered an internal error. Please try again.";

                    // When no HTTP response came back, timeouts and connection failures get their
                    // own messages. HTTP errors keep the generic text, and logout failures show
                    // nothing.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            strErrorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            strErrorMessage = "Failed to connect server";
                        }
                    }
                    if (!strServiceName.equals("logout")) {
                        Toast.makeText(getApplicationContext(), strErrorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (NullPointerException e) {
                    
                }
            }
        });
        // Caching is off, and the retry policy is a 0 ms initial timeout, one retry and a backoff
        // multiplier of 1.0.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Rebuilds the dynamic drawer items. It removes ids 0 to len+3, adds the videos entry with id
     * 0 when str_EnableViewCarVideos is "1", adds each link with id i+1, and then adds About and
     * Logout. With 3 links, the links get ids 1–3, About 5 and Logout 6, and id 4 stays unused.
     */
    public void Menu_Add(JSONObject jsonObject) {

        try {
            Menu menu = navigationView.getMenu();
            jsonArray = jsonObject.getJSONArray("dealerexturl");

            for (int i = 0; i < jsonArray.length() + 4; i++) {
                navigationView.getMenu().removeItem(i);
            }

            if(DashBoard_MyPCP.str_EnableViewCarVideos.equals("1")) {
                menu.add(0, 0, 0, "View Make/Model Videos");
                menu.findItem(0).setIcon(R.drawable.ico_play);


            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                menu.add(i + 1, i + 1, 0, jsonObject2.getString("UrlTitle"));
                menu.findItem(i + 1).setIcon(R.drawable.ico_link_drawer);
                // A link whose URL contains "qrcode" gets the QR icon instead of the link icon.
                if (jsonObject2.getString("DealerExtURL").contains("qrcode")) {
                    menu.findItem(i + 1).setIcon(R.drawable.qr_code_menu);
                }
                Log.d("json Menu Title", menu.getItem(i + 1).getTitle().toString());
            }


            // Hides the About and Logout entries at positions 17 and 18, and the About and Logout
            // items added below take over. Their plain ids reach the listener's default branch,
            // which routes them by title.
            navigationView.getMenu().getItem(18).setVisible(false);
            navigationView.getMenu().getItem(17).setVisible(false);

            menu.add(jsonArray.length() + 2, jsonArray.length() + 2, 0, "About");
            menu.findItem(jsonArray.length() + 2).setIcon(R.drawable.logo);
            menu.add(jsonArray.length() + 3, jsonArray.length() + 3, 0, "Logout");
            menu.findItem(jsonArray.length() + 3).setIcon(R.drawable.logo);
        } catch (JSONException e) {
            Log.d("json", e.getMessage());
        }

    }

    /**
     * Only "1" shows menu position 11, and any other value hides it.
     */
    public void shoppingCard_Enable(String strQuikShopEnable) {
        if (strQuikShopEnable.equals("1")) {
            navigationView.getMenu().getItem(11).setVisible(true);
        } else {
            navigationView.getMenu().getItem(11).setVisible(false);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static final String VALIDITY_DATE = "ValidityDate";

    /**
     * A single PickMyCar_Detail instance is created when the class loads. onActivityResult
     * forwards request code 1 straight to it, and every other code goes to super.
     */
    public static Fragment fragment = PickMyCar_Detail.newInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tracks only whether the phone went off-hook and resets the flag when the line goes idle
     * again. Nothing else in this class reads that state.
     */
    private class PhoneCallListener extends PhoneStateListener {

        private boolean isPhoneCalling = false;
        String LOG_TAG = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                // active
                isPhoneCalling = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                // call ended after being off-hook
                if (isPhoneCalling) {
                    isPhoneCalling=false;
                }
            }
        }

    }

}
