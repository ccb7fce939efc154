/*
 * Runs an admin screen that shows one service contract, lets staff redeem its remaining services,
 * and lets them update or revoke an earlier redemption. Contract header text comes from shared
 * preferences, and the contract detail, service list and device flags come from a Volley POST.
 * Every server call goes through services_Webservices, which picks its parameters in mapKey from a
 * mode string ("data", "redeem", "confirmRedeem", "updateRedeem", "revoke_service") and branches
 * on the same string when the response arrives. Redeeming is a two-step exchange: a validation
 * request returns HTML and coupon ID groups, and the confirmation dialog sends those IDs back.
 * Many fields are public static, so their values are shared across instances and read between
 * requests.
 */
package com.weltavan.AdminMyPCP;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.AdminRemaining_Services;
import com.weltavan.Adaptor_MYPCP.AdminRemaining_ServicesAdaptor;
import com.weltavan.Adaptor_MYPCP.PagerAdaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for its own buttons and date field; onClick dispatches
 * on the view id.
 */
public class Admin_Redeem extends Fragment implements View.OnClickListener {
    /**
     * Error text placed on a required TextInputLayout whose field is blank.
     */
    private static final String str_loginMsg = "Please type here";
    /**
     * Keys read from each entry of the "remaining_service_list" array in setData_ListView, along
     * with the constants on the following lines.
     */
    public static final String GRAYOUT = "GrayOutStatus", SERVICES_ID = "ServiceID";
    public static final String COUPEN_VALUE = "CouponValue", SERVICE_TYPE = "ServiceType";
    public static final String STOP_DAY = "StopDay";
    /**
     * EXPIRED_CLICK and UNLIMITED_SERVICES are top-level keys of the contract detail response, not
     * entry keys.
     */
    public static final String STOP_MILEAGE = "StopMileage",EXPIRED_CLICK="HideMaturedContractRedeemServices";
    public static final String DISPLAY_ORDER = "DisplayOrder", COUPEN_TITLE = "CouponTitle", SELECTED_SERVICE = "isMarkService";
    public static final String COUPEN_ID = "CouponID",UNLIMITED_SERVICES="UnlimitedServices",XP_POINTS_REDEEM="xp_point";
    public static final String TOTAL_SERVICES = "total_services", MILEAGE_COUPON = "MileageCoupon",MILEAGE_COUPON_COND="MileageCouponCond";
    static TextView tvNoRedeem;
    public static TextView tvDateService;
    TabLayout tabLayout;
    RadioGroup radiogroup;
    RadioButton radioBtnContract, radioBtnGifted;
    /**
     * strVehilceType holds "C" or "G" and follows the radio group. The three coupon ID strings are
     * filled from the "redeem" response and sent back unchanged in "confirmRedeem".
     */
    private String strVehilceType = "C", text, strCoupenIDs, strBlueCoupenID, strPurpleCoupenIDs, strContract_Status, strSubscrip_Cancel;
    Button btnCancel;
    SharedPreferences sharedPreferences;
    ScrollView scrollView;
    /**
     * Row order matches the flag array returned by the adaptor's isAddMinusServices, so
     * redeemValue can look up a row by the index of its flag.
     */
    public static ArrayList<AdminRemainSer_Model> listRemainServices;
    /**
     * Contract values filled by getRedeem_Data and setData_TEextView on each "data" response. The
     * *_Hist values describe the history row being edited or revoked and feed updateRedeem and the
     * revoke branch of mapKey.
     */
    public static String strUnlimitedServices,strStatus,strExpired_IsClick,strUnlimitedMileage, strSaleDate, strRecentMileage, strContractMileage, strRecivedDate, strValidityDate, strValidityMileage, strCoupenMileage,strweb,striphone,strAndriod,strWindowphone,strValidate_Hist,strContractID_Hist,strValidateMIleage_Hist,strIsPerpetualPlan_hist,strisPerpetualPlan;
    public static String strOrignalDate, strLatestRedeem_Hist;
    /**
     * Position of the history row that the "revoke_service" success branch removes from the
     * history list.
     */
    public static int intSer_Hist_Pos;
    private String strrLastText,strSt,strWebview_Base64;
    /**
     * Sum of total_services over the current service list, sent as TotalServicesRemaining during
     * redeem.
     */
    int intTotalService;
    private LinearLayout layoutSer_Remaining, layoutSer_history;
    public static LinearLayout layoutEdit;
    public static EditText etLAtes_Mileage, et_RoNumber, etUpsell;
    public static String strREcentMileage_Hist, strCoupenID_Hist, strDisplayOrder_Hist, strServiceTYpe_Hist, strStopDay_Hist, strStopMileage_Hist;
    public static Button btnRedeem;
    Button btnCustomer, btnUpdate;
    public static TextInputLayout ti_LatestReddm, ti_RoNumber, ti_upsell, ti_DataService;
    static ProgressBar progressBar;
    JSONObject jsonObject;
    private boolean[] arrIsService;
    /**
     * Only the most recent request is kept here, because each services_Webservices call overwrites
     * it; onDestroy cancels that one request.
     */
    private HttpStringRequest stringRequest;
    /**
     * Rebuilt on every mapKey call, so parameters never carry over from an earlier request.
     */
    private HashMap<String, String> map;
    /**
     * Static and set only in setData_ListView, so isSelect_Service, redeemValue and
     * getTotalHeightofListView depend on a "data" response having been handled first.
     */
    private static AdminRemaining_ServicesAdaptor remainingServicesAdaptor;
    static TextView tvAdminName, tvAdminContractNo, tvAdminPlan, tvAdminStatus, tvExpDate, tvExpMileage, tvCancl_Maturd;
    static ViewPager viewPager;
    static ImageView imgDeskTop, imgIOS, imgAndroi, imgwindowPhone;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_redeem, container, false);
        // The same "my_prefs" file supplies the header text and the user, role and contract IDs
        // that mapKey adds to every request.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        System.out.println(sharedPreferences.getString("user_id", null) + " " + sharedPreferences.getString("pcp_user_id", null) + " " + sharedPreferences.getString("user_cizacl_role_id", null));
        // Widgets are bound here, but the network load waits for onViewCreated, after the view
        // hierarchy is returned.
        init_Widgets(view);
        return view;
    }

    private void init_Widgets(View view) {
        tvNoRedeem = (TextView) view.findViewById(R.id.tvNoRedeem);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        scrollView = (ScrollView) view.findViewById(R.id.adminScrollView);
        // Makes the scroll content fill the viewport even when the service list is short.
        scrollView.setFillViewport(true);
        progressBar = (ProgressBar) view.findViewById(R.id.pbReedemServices);
        tvExpDate = (TextView) view.findViewById(R.id.tvAdminExpDate);
        tvExpMileage = (TextView) view.findViewById(R.id.tvAdminExpMileage);
        tvAdminName = (TextView) view.findViewById(R.id.tvAdminName);
        tvAdminContractNo = (TextView) view.findViewById(R.id.tvAdminContractNo);
        tvAdminPlan = (TextView) view.findViewById(R.id.tvAdminRedemPLan);
        tvAdminStatus = (TextView) view.findViewById(R.id.tvAdminRedemStatus);
        tvCancl_Maturd = (TextView) view.findViewById(R.id.tvAdmn_Redm_Maturd);
        etLAtes_Mileage = (EditText) view.findViewById(R.id.et_LatestRedeem);
        et_RoNumber = (EditText) view.findViewById(R.id.et_Ronumber_Redeem);
        etUpsell = (EditText) view.findViewById(R.id.et_Upsell_Redeem);
        tvDateService = (TextView) view.findViewById(R.id.tv_dateService_Redeem);
        ti_LatestReddm = (TextInputLayout) view.findViewById(R.id.ti_LatesRedeem);
        ti_RoNumber = (TextInputLayout) view.findViewById(R.id.ti_RoNumberRedeem);

        ti_upsell = (TextInputLayout) view.findViewById(R.id.ti_UpsellRedeem);
        btnRedeem = (Button) view.findViewById(R.id.btnRedeem);
        btnCustomer = (Button) view.findViewById(R.id.btnADminCustomer);
        btnUpdate = (Button) view.findViewById(R.id.btnRedeem_Update);
        btnCancel = (Button) view.findViewById(R.id.btnRedeemCancel);
        radiogroup = (RadioGroup) view.findViewById(R.id.radioGroupRedeem);
        radioBtnContract = (RadioButton) view.findViewById(R.id.radioButtonContracted);
        radioBtnGifted = (RadioButton) view.findViewById(R.id.radioButtonGifted);
        imgAndroi = (ImageView) view.findViewById(R.id.imgAdminAndroid);
        imgIOS = (ImageView) view.findViewById(R.id.imgAdminIos);
        imgwindowPhone = (ImageView) view.findViewById(R.id.imgAdminWindows);
        imgDeskTop = (ImageView) view.findViewById(R.id.imgAdminDesktop);
        layoutSer_history = (LinearLayout) view.findViewById(R.id.layout_ServiceHistory);
        layoutSer_Remaining = (LinearLayout) view.findViewById(R.id.layout_ServiceRemaning);
        layoutEdit = (LinearLayout) view.findViewById(R.id.layoutRedeemEdit);
        // Sets the default radio selection and the listener before any button can send
        // strVehilceType.
        radio_GroupChecked();
        btnRedeem.setOnClickListener(this);
        btnCustomer.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvDateService.setOnClickListener(this);
        // Starts the upsell field empty, so an unset upsell is sent as an empty string rather than
        // stale text.
        etUpsell.setText("");
    }

    private void radio_GroupChecked() {
        // The check is set before the listener is attached, so the listener does not fire here;
        // the "C" default comes from the field initializer and matches this radio.
        radioBtnContract.setChecked(true);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to the vehicle-type code sent as VehicleType (redeem)
                // or Vehicle_Type (update).
                if (checkedId == R.id.radioButtonContracted) {
                    strVehilceType = "C";
                } else if (checkedId == R.id.radioButtonGifted) {
                    strVehilceType = "G";
                }
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: tabs and pager are set up first, the list is created before any response
        // can append to it, header text is filled from preferences, and only then is the contract
        // detail requested with mode "data".
        tabsViewPager();
        listRemainServices = new ArrayList<>();
        textViewAdminResultData();
        services_Webservices("data", sharedPreferences, getActivity());
    }

    private void tabsViewPager() {
        tabLayout.addTab(tabLayout.newTab().setText("Services Remaining"));
        tabLayout.addTab(tabLayout.newTab().setText("Service Used"));
        // The adapter gets the tab count, which is 2 after the two addTab calls.
        PagerAdaptor adaptor = new PagerAdaptor(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adaptor);
        // Keeps the selected tab in step when the user swipes the pager; the tab listener below
        // covers the opposite direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The pager's height is set by hand for each tab, because it sits inside a
                // ScrollView. Tab 0 uses the measured rows of the remaining list, and tab 1 uses
                // the height value held by AdminServiceHistory. The matching button layout is
                // shown for each tab.
                if (tab.getPosition() == 0) {
                    viewPager.getLayoutParams().height = getTotalHeightofListView();
                    layoutSer_Remaining.setVisibility(View.VISIBLE);
                    layoutSer_history.setVisibility(View.GONE);
                } else {
                    viewPager.getLayoutParams().height = AdminServiceHistory.serviceHist_LV_Height;
                    layoutSer_Remaining.setVisibility(View.GONE);
                    layoutSer_history.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    } //TabLayout for Admin Redeem Page


    private void textViewAdminResultData() {
        tvAdminName.setText(sharedPreferences.getString("CustomerName_Result", null));
        tvAdminContractNo.setText(sharedPreferences.getString("ContractNoResult", null));
        tvAdminPlan.setText(sharedPreferences.getString("PlanDesc", null));
        tvAdminStatus.setText(sharedPreferences.getString("StatusContract", null));
        strStatus=sharedPreferences.getString("StatusContract", null);
        // Status "C" shows the cancellation reason and "M" shows the expiry reason in the same
        // text view; any other status leaves it hidden. setData_TEextView may later reuse it for
        // contract status "A".
        if (sharedPreferences.getString("Status", null).equals("C")) {
            tvCancl_Maturd.setVisibility(View.VISIBLE);
            tvCancl_Maturd.setText(sharedPreferences.getString("CancellationReason", null));
        }
        if (sharedPreferences.getString("Status", null).equals("M")) {
            tvCancl_Maturd.setVisibility(View.VISIBLE);
            tvCancl_Maturd.setText(sharedPreferences.getString("ExpiryReason", null));
        }
        // strStatus must be set on the line above before tvStatusData switches on it.
        tvStatusData();
    }  //Gather data from Shared Preference


    /**
     * Validation runs only for "redeem" (required fields plus at least one selected service) and
     * "updateRedeem" (required fields only). The other modes go straight to the request.
     * Parameters are built by mapKey when the request is created, so they reflect the fields at
     * call time.
     */
    public void services_Webservices(final String Data, final SharedPreferences sharedPreferences, final FragmentActivity mActivity) {
        if (Data.equals("redeem")) {
            if (!checkingTextField()) {
                return;
            }
            if (!isSelect_Service()) {
                Toast.makeText(mActivity, "Please redeem at least one service.", Toast.LENGTH_LONG).show();
                return;
            }
        } //If service is not selected in adminRedeem_page
        if (Data.equals("updateRedeem")) {
            if (!checkingTextField()) {
                return;
            }
        }

        // The progress bar and the redeem button are reset in both the success and error
        // listeners.
        progressBar.setVisibility(View.VISIBLE);
        stringRequest = new HttpStringRequest("https://autocare-portal.example/mobile/webservices/final.php?version=9", mapKey(Data, sharedPreferences), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                btnRedeem.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    int success = jsonObject.getInt("success");
                    // success 1 branches on the mode captured in Data. success 0 shows the server
                    // message, and any other value shows a generic toast.
                    if (success == 1) {
                        if (Data.equals("redeem")) {
                            btnRedeem.setEnabled(true);
                            // The message here is the Base64 HTML that SetWebViewData decodes. The
                            // three ID groups are kept as strings for the confirmRedeem request
                            // that the dialog sends.
                            strWebview_Base64 = jsonObject.getString("message");
                            strCoupenIDs = String.valueOf(jsonObject.getInt("CouponIDs"));
                            strPurpleCoupenIDs = String.valueOf(jsonObject.getInt("PurpleCouponIDs"));
                            strBlueCoupenID = String.valueOf(jsonObject.getInt("BlueCouponIDs"));
                            notificationDialogue();
                        } else if (Data.equals("confirmRedeem")) {
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            // The list is cleared before reloading, because setData_ListView
                            // appends; without this, rows would be duplicated. The history tab is
                            // reloaded through a new AdminServiceHistory instance that works on
                            // the shared static list.
                            listRemainServices.clear();
                            services_Webservices("data", sharedPreferences, mActivity);
                            AdminServiceHistory.list_ServiceHistory.clear();
                            new AdminServiceHistory().services_Webservices(sharedPreferences, mActivity);
                        } else if (Data.equals("updateRedeem")) {
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            AdminServiceHistory.list_ServiceHistory.clear();
                            new AdminServiceHistory().services_Webservices(sharedPreferences, mActivity);

                        } else if (Data.equals("revoke_service")) {
                            // Clears and notifies before the reload so the list does not show
                            // stale rows. The revoked history row is removed locally at
                            // intSer_Hist_Pos instead of reloading history.
                            listRemainServices.clear();
                            remainingServicesAdaptor.notifyDataSetChanged();
                            services_Webservices("data", sharedPreferences, mActivity);
                            AdminServiceHistory.list_ServiceHistory.remove(intSer_Hist_Pos);
                            AdminServiceHistory.admin_service_historyAdaptor.notifyDataSetChanged();
                        } else {
                            // Handles "data" and any unrecognised mode. getRedeem_Data must run
                            // before imgDevices_Status, which reads the device flags it sets, and
                            // setData_ListView builds the adapter that redeem validation later
                            // reads.
                            strExpired_IsClick=jsonObject.getString(EXPIRED_CLICK);
                            strUnlimitedServices=jsonObject.getString(UNLIMITED_SERVICES);
                            setData_TEextView();
                            getRedeem_Data(); //Data value from webservice
                            imgDevices_Status();
                            setData_ListView(mActivity);
                        }
                    } else if (success == 0) {
                        Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "No Valid Data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                btnRedeem.setEnabled(true);
                String message = "CarePlan app encountered an internal error. Please try again.";
                try {
                    // A specific message is chosen only when there is no HTTP response and the
                    // error class is exactly TimeoutError or NoConnectionError; subclasses and
                    // server errors keep the default text.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException ne) {
                }
            }
        });
        // Caching is off so each call reaches the server. The retry policy passes an initial
        // timeout of 0 with Volley's default retry count and backoff multiplier.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private boolean checkingTextField() {
        // The two arrays are index-paired: mileage goes with its layout, and RO number with its
        // own. They are checked in that order, and the loop stops at the first blank one, so only
        // that field gets the error and focus.
        EditText[] editTexts = new EditText[]{etLAtes_Mileage, et_RoNumber};
        TextInputLayout[] textInput = new TextInputLayout[]{ti_LatestReddm, ti_RoNumber};
        for (int i = 0; i < editTexts.length; i++) {
            if (!checkUserame(editTexts[i], textInput[i], str_loginMsg)) {
                return false;
            }
        }
        // Upsell is not required. The service date is checked last and reported by toast, because
        // it is a TextView with no input layout.
        if (tvDateService.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please select service date", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }   // Checking required fields and date of service

    private boolean isSelect_Service() {
        // True if any row flag is set; an empty list gives an empty array and so returns false.
        arrIsService = remainingServicesAdaptor.isAddMinusServices();
        for (int i = 0; i < arrIsService.length; i++) {
            if (arrIsService[i]) {
                return true;
            }
        }
        return false;
    }


    private void getRedeem_Data() {
        try {
            //Contract//
            JSONObject jsonObjContract = jsonObject.getJSONObject("contract");
            strValidityDate = jsonObjContract.getString("ValidityDate");
            strValidityMileage = jsonObjContract.getString("ValidityMileage");
            strSaleDate = jsonObjContract.getString("SaleDate");
            strContractMileage = jsonObjContract.getString("ContractMileage");
            strisPerpetualPlan = jsonObjContract.getString("isPerpetualPlan");
            strRecentMileage = jsonObjContract.getString("RecentMileage");
            strUnlimitedMileage = jsonObjContract.getString("UnlimitedMileage");
            strweb = jsonObjContract.getString("web");
            striphone = jsonObjContract.getString("iphone");
            strAndriod = jsonObjContract.getString("android");
            strWindowphone = jsonObjContract.getString("window_phone");
            //GetLatest Redeem//
            JSONObject jsonObjLatest = jsonObject.getJSONObject("getLatestRedeemDate");
            strRecivedDate = jsonObjLatest.getString("RecievedDate");
            strCoupenMileage = jsonObjLatest.getString("CouponMileage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void imgDevices_Status() {
        // Only the value "0" swaps a device icon; any other value keeps the image set in the
        // layout.
        if (strAndriod.equals("0")) {
            imgAndroi.setImageResource(R.drawable.android);
        }
        if (striphone.equals("0")) {
            imgIOS.setImageResource(R.drawable.ios);
        }
        if (strWindowphone.equals("0")) {
            imgwindowPhone.setImageResource(R.drawable.window);
        }
        if (strweb.equals("0")) {
            imgDeskTop.setImageResource(R.drawable.desktop);
        }
    }


    private HashMap<String, String> mapKey(String Data, SharedPreferences sharedPreferences) {
        map = new HashMap<>();
        // Each mode sets the server "function" and its own keys. The common contract, user, PCP
        // user and role keys are then added to every request, so a mode branch must not rely on
        // those four names surviving.
        if (Data.equals("redeem")) {
            map.put("function", "validateReedemServices");
            redeemValue(map);
        } else if (Data.equals("confirmRedeem")) {
            map.put("function", "contractservicesreedem");
            // Sends back the ID groups returned by the previous "redeem" response, plus the same
            // redemption fields as the validation step.
            map.put("CouponIDs", strCoupenIDs);
            map.put("PurpleCouponIDs", strPurpleCoupenIDs);
            map.put("BlueCouponIDs", strBlueCoupenID);
            redeemValue(map);
        } else if (Data.equals("updateRedeem")) {
            map.put("function", "validatenormalcoupon");
            // Finds the service ID by matching the history coupon ID against the remaining list.
            // If nothing matches, ContractServiceID is left out; if several match, the last one
            // wins.
            for (AdminRemainSer_Model serviceModel : listRemainServices) {
                if (serviceModel.getCoupenID().equals(strCoupenID_Hist))
                    map.put("ContractServiceID", serviceModel.getService_ID());
            }
            updateRedeem(map);
        } else if (Data.equals("revoke_service")) {
            // Revoke needs only the history coupon and contract IDs plus the common keys.
            map.put("function", "ReactivateService");
            map.put("CouponID", strCoupenID_Hist);
            map.put("EditIdContract", strContractID_Hist);
        } else {
            map.put("function", "contractdetail");
        }
        System.out.print("prefrences" + sharedPreferences.getString("user_cizacl_role_id", null) + " " + sharedPreferences.getString("AdminContractID", null) + " " + sharedPreferences.getString("user_id", null) + " " + sharedPreferences.getString("pcp_user_id", null));
        map.put("ContractID", sharedPreferences.getString("AdminContractID", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        return map;
    }


    private boolean checkRemain_Services() {
        for (int i = 0; i < listRemainServices.size(); i++) {
            if (!listRemainServices.get(i).getTotal_Service().equals("0")) {
                return true;
            }
        }
        return false;
    }  //checking servce provide is more than 0


    /**
     * Dates are compared at day precision in MM/dd/yyyy. The picker writes month and day without
     * zero padding, which SimpleDateFormat still parses because the slashes separate the fields.
     */
    private void checkDate() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date currentDate = sdfDate.parse(tvDateService.getText().toString());
            // With no earlier redemption, the floor is the sale date, which is stored as Unix
            // seconds and goes through getDate. Otherwise the floor is the last received date
            // string. A date equal to the floor passes, since only compareTo < 0 is rejected.
            if (strRecivedDate.isEmpty()) {
                Date saleDate = sdfDate.parse(getDate(Long.parseLong(strSaleDate)));
                if (currentDate.compareTo(saleDate) < 0) {
                    dilague_Confirm("This date should be Greater than the Date of Sale.", false);
                    return;
                }
            } else if (currentDate.compareTo(sdfDate.parse(strRecivedDate)) < 0) {
                dilague_Confirm("This date should be Greater than the Date of Sale.", false);
                return;
            }
            // Reached only after the date check passes; this is where the validation request is
            // finally sent.
            services_Webservices("redeem", sharedPreferences, getActivity());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }  //compare service date with sale date or last redeem date

    private void checkLatest_Mileage() {
        // Empty values become "0" so Long.parseLong does not throw; the replacement is written
        // back into the shared static fields.
        if (strCoupenMileage.isEmpty()) {
            strCoupenMileage = "0";
        }
        if (strRecentMileage.isEmpty()) {
            strRecentMileage = "0";
        }
        if (strValidityMileage.isEmpty()) {
            strValidityMileage = "0";
        }
        // The floor is the larger of the last coupon mileage and the recent mileage. For example,
        // coupon 12000 and recent 11500 give 12000, so an entry of 11900 is rejected and 12000
        // passes.
        Long maximumMileage = (Long.parseLong(strCoupenMileage) > Long.parseLong(strRecentMileage)) ? Long.parseLong(strCoupenMileage) : Long.parseLong(strRecentMileage);
        // Runs after the floor is computed but before etLAtes_Mileage is parsed, so a blank
        // mileage stops here and is not parsed.
        if (!checkingTextField()) {
            return;
        }
        // With limited mileage there is a second check: an entry above ValidityMileage opens a
        // confirm dialog whose Ok goes straight to checkDate. Unlimited mileage applies only the
        // floor check.
        if (strUnlimitedMileage.equals("0")) { //unlimited milege is false
            if (Long.parseLong(etLAtes_Mileage.getText().toString()) < maximumMileage) {
                dilague_Confirm("Current mileage is greater than or equal to last redeem mileage/contract mileage.", false);
                return;
            }
            if (Long.parseLong(etLAtes_Mileage.getText().toString()) > Long.parseLong(strValidityMileage)) {
                dilague_Confirm("This is going to end your contract. Are you sure you want to continue ?", true);
                return;
            }
        } else if (Long.parseLong(etLAtes_Mileage.getText().toString()) < maximumMileage) { // Unlimited milege is true
            dilague_Confirm("Current mileage is greater than or equal to last redeem mileage/contract mileage.", false);
            return;
        }
        // Reached only when every mileage check passes without a dialog.
        checkDate();
    }  //check for mileage

    private void updateRedeem(HashMap<String, String> map) {
        System.out.println("CouponID " + strCoupenID_Hist + " RecentMileage " + strREcentMileage_Hist + " ContractID " + strContractID_Hist);
        System.out.println("LatestMileage " + etLAtes_Mileage.getText().toString() + " RONumber " + et_RoNumber.getText().toString());
        System.out.println("DateOfService " + tvDateService.getText().toString() + " UpsellAmount " + etUpsell.getText().toString());
        System.out.println("VehicleType " + strVehilceType + " latestRedeem " + strLatestRedeem_Hist + " OriginalDate " + getDate(Long.parseLong(strOrignalDate)));
        System.out.println("validayDate " + getDate(Long.parseLong(strValidate_Hist)) + " ValidityMileage " + strValidateMIleage_Hist + " isPerpetualPlan " + strIsPerpetualPlan_hist);
        System.out.println("ContractStopDay " + strStopDay_Hist + " ContractStopMileage " + strStopMileage_Hist + " ContractServiceType " + strServiceTYpe_Hist + " DisplayOrder " + strDisplayOrder_Hist);

        // CouponID and NewCouponID carry the same history coupon ID, and OldVehicleType repeats
        // the current radio value. The dates come from Unix-second strings converted by getDate,
        // so they must parse as long.
        map.put("CouponID", strCoupenID_Hist);
        map.put("NewCouponID", strCoupenID_Hist);
        map.put("RecentMileage", strREcentMileage_Hist);
        map.put("ContractID", strContractID_Hist);
        map.put("LatestMileage", etLAtes_Mileage.getText().toString());
        map.put("RONumber", et_RoNumber.getText().toString());
        map.put("DateOfService", tvDateService.getText().toString());
        map.put("UpsellAmount", etUpsell.getText().toString());
        map.put("Vehicle_Type", strVehilceType);
        map.put("latestRedeem", strLatestRedeem_Hist);
        map.put("OriginalDate", getDate(Long.parseLong(strOrignalDate)));
        map.put("validayDate", getDate(Long.parseLong(strValidate_Hist)));
        map.put("ValidityMileage", strValidateMIleage_Hist);
        map.put("isPerpetualPlan", strIsPerpetualPlan_hist);
        map.put("OldVehicleType", strVehilceType);
        map.put("ContractStopDay", strStopDay_Hist);
        map.put("ContractStopMileage", strStopMileage_Hist);
        map.put("ContractServiceType", strServiceTYpe_Hist);
        map.put("DisplayOrder", strDisplayOrder_Hist);
    }   //Update redeem Services

    private void redeemValue(HashMap<String, String> map) {
        // Sale date fills both latestRedeem and OriginalDate, and the validity date is converted
        // from Unix seconds in the same way.
        map.put("isPerpetualPlan", strisPerpetualPlan);
        map.put("ContractIdForRedeem", sharedPreferences.getString("AdminContractID", null));
        map.put("latestRedeem", getDate(Long.parseLong(strSaleDate)));
        map.put("OriginalDate", getDate(Long.parseLong(strSaleDate)));
        map.put("ContractvalidayDate", getDate(Long.parseLong(strValidityDate)));
        map.put("ValidityMileage", strValidityMileage);
        map.put("hidden_service", "1");
        // Re-reads the flags from the adaptor, so the selection is captured at the moment this
        // request is built.
        arrIsService = remainingServicesAdaptor.isAddMinusServices();
        for (int i = 0; i < arrIsService.length; i++) {
            if (arrIsService[i]) {
                AdminRemainSer_Model serviceModel = listRemainServices.get(i);
                // Service type "1", "2" and "4" each get their own key prefix, and every other
                // type falls through to the last branch. Keys are indexed by coupon ID; for
                // example, a selected type-2 row with coupon ID 57 adds
                // "OrangeContractCouponCount[57]".
                if (serviceModel.getService_Type().equals("1")) {
                    map.put("GreenContractID" + "[" + serviceModel.getCoupenID() + "]", sharedPreferences.getString("AdminContractID", null));
                    // ContractServiceID and xp_point use the same bracketed names in every branch,
                    // so they stay one entry per coupon ID whatever the type.
                    map.put("ContractServiceID" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_ID());
                    map.put("GreenContractCouponCount" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getTotal_Service());
                    map.put("GreenContractServiceType" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_Type());
                    // The mileage coupon value and its condition are sent with the type prefix
                    // word joined to the front.
                    map.put("GreenMileageCoupon" + "[" + serviceModel.getCoupenID() + "]", "Green" + serviceModel.getMileageCoupen());
                    map.put("GreenMileageCouponCond" + "[" + serviceModel.getCoupenID() + "]", "Green" + serviceModel.getcoupen_Cond());
                    map.put("GreenContractStopDay" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStopDay());
                    map.put("GreenContractStopMileage" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStop_Mileage());
                    map.put("GreenDisplayOrder" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getDisplayOrder());
                    map.put("GreenSelectedService" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("GreenContractCouponTitle" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getCoupen_Title());
                    map.put("GreenContractCouponRemaining" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("xp_point" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getXp_Points());
                } else if (serviceModel.getService_Type().equals("2")) {
                    map.put("OrangeContractID" + "[" + serviceModel.getCoupenID() + "]", sharedPreferences.getString("AdminContractID", null));
                    map.put("ContractServiceID" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_ID());
                    map.put("OrangeContractCouponCount" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getTotal_Service());
                    map.put("OrangeContractServiceType" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_Type());
                    map.put("OrangeMileageCoupon" + "[" + serviceModel.getCoupenID() + "]", "Orange" + serviceModel.getMileageCoupen());
                    map.put("OrangeMileageCouponCond" + "[" + serviceModel.getCoupenID() + "]", "Orange" + serviceModel.getcoupen_Cond());
                    map.put("OrangeContractStopDay" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStopDay());
                    map.put("OrangeContractStopMileage" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStop_Mileage());
                    map.put("OrangeDisplayOrder" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getDisplayOrder());
                    map.put("OrangeSelectedService" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("OrangeContractCouponTitle" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getCoupen_Title());
                    map.put("OrangeContractCouponRemaining" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("xp_point" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getXp_Points());
                } else if (serviceModel.getService_Type().equals("4")) {
                    map.put("PurpleContractID" + "[" + serviceModel.getCoupenID() + "]", sharedPreferences.getString("AdminContractID", null));
                    map.put("ContractServiceID" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_ID());
                    map.put("PurpleContractCouponCount" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getTotal_Service());
                    map.put("PurpleContractServiceType" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_Type());
                    map.put("PurpleMileageCoupon" + "[" + serviceModel.getCoupenID() + "]", "Purple" + serviceModel.getMileageCoupen());
                    map.put("PurpleMileageCouponCond" + "[" + serviceModel.getCoupenID() + "]", "Purple" + serviceModel.getcoupen_Cond());
                    map.put("PurpleContractStopDay" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStopDay());
                    map.put("PurpleContractStopMileage" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStop_Mileage());
                    map.put("PurpleDisplayOrder" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getDisplayOrder());
                    map.put("PurpleSelectedService" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("PurpleContractCouponTitle" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getCoupen_Title());
                    map.put("PurpleContractCouponRemaining" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("xp_point" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getXp_Points());

                } else {
                    map.put("BlueContractID" + "[" + serviceModel.getCoupenID() + "]", sharedPreferences.getString("AdminContractID", null));
                    map.put("ContractServiceID" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_ID());
                    map.put("BlueContractCouponCount" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getTotal_Service());
                    map.put("BlueContractServiceType" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getService_Type());
                    map.put("BlueMileageCoupon" + "[" + serviceModel.getCoupenID() + "]", "Blue" + serviceModel.getMileageCoupen());
                    map.put("BlueMileageCouponCond" + "[" + serviceModel.getCoupenID() + "]", "Blue" + serviceModel.getcoupen_Cond());
                    map.put("BlueContractStopDay" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStopDay());
                    map.put("BlueContractStopMileage" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getStop_Mileage());
                    map.put("BlueDisplayOrder" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getDisplayOrder());
                    map.put("BlueSelectedService" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("BlueContractCouponTitle" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getCoupen_Title());
                    map.put("BlueContractCouponRemaining" + "[" + serviceModel.getCoupenID() + "]", "1");
                    map.put("xp_point" + "[" + serviceModel.getCoupenID() + "]", serviceModel.getXp_Points());
                }
            }
        }

        map.put("LatestMileage", etLAtes_Mileage.getText().toString());
        map.put("RONumber", et_RoNumber.getText().toString());
        map.put("DateOfService", tvDateService.getText().toString());
        map.put("UpsellAmount", etUpsell.getText().toString());
        map.put("VehicleType", strVehilceType);
        // intTotalService is summed in setData_ListView; for example, rows with totals 2, 0 and 5
        // send 7.
        map.put("TotalServicesRemaining", String.valueOf(this.intTotalService));
        map.put("RecentMileage", strRecentMileage);
    }


    private void setData_TEextView () {
        try {
            JSONObject jsonObjectContract = jsonObject.getJSONObject("contract");
            getDate(Long.parseLong(jsonObjectContract.getString("ValidityDate")));
            // ValidityDate arrives as Unix seconds and is shown in MM/dd/yyyy form.
            tvExpDate.setText("" + getDate(Long.parseLong(jsonObjectContract.getString("ValidityDate"))));
            tvExpMileage.setText(jsonObjectContract.getString("ValidityMileage"));
            // strContract_Status and strSubscrip_Cancel are read again in onClick. Status "A"
            // blocks redeem and shows this cancellation text, both here and in the toast.
            strContract_Status=jsonObjectContract.getString("Status");
            strSubscrip_Cancel=jsonObject.getString("SubscriptinCancelled");
            if (strContract_Status.equalsIgnoreCase("A")){
                tvCancl_Maturd.setVisibility(View.VISIBLE);
                tvCancl_Maturd.setText(strSubscrip_Cancel);
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Takes Unix seconds, multiplies by 1000 to get milliseconds, and formats in the default time
     * zone and locale. For example, 86400 becomes 86,400,000 ms, one day past the epoch.
     */
    private String getDate ( long timeStamp){

        Calendar mCalendar = Calendar.getInstance();
        int mTimeZone = TimeZone.getDefault().getOffset(mCalendar.getTimeInMillis());
        mCalendar.add(Calendar.MILLISECOND, mTimeZone);

        SimpleDateFormat simple = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date result = new Date(timeStamp * 1000);
        return simple.format(result);
    } //Get the particular date from timestamp----

    private void setData_ListView (FragmentActivity mActivity){
        try {
            // Appends to listRemainServices, so a reload must clear it first; otherwise rows
            // repeat. A missing key in any entry aborts the loop with the rows added so far.
            JSONArray jsonArrayRemainingList = jsonObject.getJSONArray("remaining_service_list");
            intTotalService = 0; // each reload counts the list afresh
            for (int i = 0; i < jsonArrayRemainingList.length(); i++) {
                JSONObject jsonObjectRemain = jsonArrayRemainingList.getJSONObject(i);
                // Integer.parseInt on each total_services string; a non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                intTotalService = intTotalService + Integer.parseInt(jsonObjectRemain.getString(TOTAL_SERVICES));
                AdminRemainSer_Model remainingSer_model = new AdminRemainSer_Model();
                remainingSer_model.setTotal_Service(jsonObjectRemain.getString(TOTAL_SERVICES));
                remainingSer_model.setCoupen_Title(jsonObjectRemain.getString(COUPEN_TITLE));
                remainingSer_model.setCoupenID(jsonObjectRemain.getString(COUPEN_ID));
                remainingSer_model.setCoupenValue(jsonObjectRemain.getString(COUPEN_VALUE));
                remainingSer_model.setService_Type(jsonObjectRemain.getString(SERVICE_TYPE));
                remainingSer_model.setService_ID(jsonObjectRemain.getString(SERVICES_ID));
                remainingSer_model.setStopDay(jsonObjectRemain.getString(STOP_DAY));
                remainingSer_model.setStop_Mileage(jsonObjectRemain.getString(STOP_MILEAGE));
                remainingSer_model.setDisplayOrder(jsonObjectRemain.getString(DISPLAY_ORDER));
                remainingSer_model.setIsSelected_Service(jsonObjectRemain.getString(SELECTED_SERVICE));
                remainingSer_model.setMileageCoupen(jsonObjectRemain.getString(MILEAGE_COUPON));
                remainingSer_model.setcoupen_Cond(jsonObjectRemain.getString(MILEAGE_COUPON_COND));
                remainingSer_model.setXp_Points(jsonObjectRemain.getString(XP_POINTS_REDEEM));
                remainingSer_model.setGrayOutService(jsonObjectRemain.getString(GRAYOUT));
                // Each new row starts with its add/minus flag set to true.
                remainingSer_model.setADD_Minus(true);
                listRemainServices.add(remainingSer_model);
            }
            // A fresh adaptor is built on each load, and it is the one isSelect_Service and
            // redeemValue read flags from.
            remainingServicesAdaptor = new AdminRemaining_ServicesAdaptor(mActivity, listRemainServices);
            // With no rows, the empty-state text is shown and the old adapter and pager height are
            // left as they were. Otherwise the list is attached and the pager is resized to fit
            // every row.
            if (remainingServicesAdaptor.getCount() == 0) {
                AdminRemaining_Services.tvNoRedeem.setVisibility(View.VISIBLE);
            }  else {
                AdminRemaining_Services.tvNoRedeem.setVisibility(View.GONE);
                AdminRemaining_Services.lv_Admin_RemaingServices.setAdapter(remainingServicesAdaptor);
                viewPager.getLayoutParams().height = getTotalHeightofListView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    } //Gets the Adapter data in the ListView---------------------

    private int getTotalHeightofListView () {
        AdminRemaining_Services.lv_Admin_RemaingServices.getAdapter();
        // Inflates and measures each row at its natural size and adds up the heights; for example,
        // three rows of 120 px give 360. Dividers and padding are not counted.
        int items = remainingServicesAdaptor.getCount();
        int totalHeight = 0;
        for (int i = 0; i < items; i++) {
            View listItem = remainingServicesAdaptor.getView(i, null, AdminRemaining_Services.lv_Admin_RemaingServices);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }  //Gets the total height of list view------------------------


    private void notificationDialogue () {
        // The dialog is created here but shown at the end, after its buttons and web view are
        // wired.
        final AlertDialog builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View viewInflater = layoutInflater.inflate(R.layout.redeem_notification, null);
        builder.setView(viewInflater);
        View views = layoutInflater.inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(views);
        TextView tvDialogueTitle = (TextView) views.findViewById(R.id.tvDialogueTitle);
        tvDialogueTitle.setText("Service Redemption");

        WebView webviewRedeem = (WebView) viewInflater.findViewById(R.id.webView_Redeem);
        Button btnSubmit = (Button) viewInflater.findViewById(R.id.btn_Submit_Redeem);
        Button btnCancel = (Button) viewInflater.findViewById(R.id.btnCancel_RedeemAlert);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                services_Webservices("confirmRedeem", sharedPreferences, getActivity());
                builder.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // The content comes from strWebview_Base64, which the "redeem" success branch sets just
        // before this dialog opens.
        SetWebViewData(webviewRedeem);

        builder.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();

    }  //Dialogue to confirm the service redemption.


    private void SetWebViewData (WebView webview){
        // the server message is Base64-encoded HTML
        String strHtml;
        try {
            // A failed charset lookup or a null message leaves strHtml null, which is then passed
            // to the web view.
            byte[] dataStr = Base64.decode(strWebview_Base64, Base64.DEFAULT);
            strHtml = new String(dataStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strHtml = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            strHtml = null;
        }

        webview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Loaded with a null base URL, with JavaScript enabled and a plain WebViewClient.
        webview.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
    }

    private boolean checkUserame (EditText etUsername, TextInputLayout
    tiUserName, String strMsg){
        // Trimmed, so a field holding only spaces counts as empty. Success also turns off error
        // display, which clears an earlier message.
        if (etUsername.getText().toString().trim().isEmpty()) {
            tiUserName.setError(strMsg);
            requestFocus(etUsername, getActivity());
            return false;
        } else
            tiUserName.setErrorEnabled(false);
        return true;
    } //Validating the fields which are empty

    public void requestFocus (View view, FragmentActivity mActivity){
        // Asks the window to show the soft keyboard only when the view actually takes focus.
        if (view.requestFocus()) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }  //focus on particular edit text

    private void dateForRedeem () {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyleSame,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearView, int monthView, int day) {
                        // DatePicker months are zero-based, hence the +1. Values are not
                        // zero-padded, and checkDate parses them leniently.
                        tvDateService.setText((monthView + 1) + "/" + day + "/" + yearView);
                    }
                }, year, month, day);
        // A maximum of now stops a future service date from being picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        datePickerDialog.show();
    } //DatePicker to registr date for Date of Services

    private void tvStatusData () {
        // Solid colours cover whole status strings. The three split cases break the label at a
        // fixed index and colour each part through HTML. For example, "Partially Matured" splits
        // after 9 characters into "Partially" and " Matured", "In-Active" into "In" and "-Active",
        // and "Inactive Batch Contract" into "Inactive" and " Batch Contract". Unknown statuses
        // fall to the default colour.
        switch (strStatus) {
            case "Classic Active":
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                break;
            case "Express Active":
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                break;
            case "Matured":
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                break;
            case "Pending Matured":
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                break;
            case "Cancelled":
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                break;
            case "Perpetual":
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkblue));
                break;
            case "Partially Matured":
                strSt = strStatus.substring(0, 9);
                strrLastText = strStatus.substring(9);
                text = " <font color='#008000'>" + strSt + "</font>" + "<font color='#000000'>" + strrLastText + "</font>";
                tvAdminStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                break;
            case "In-Active":
                strSt = strStatus.substring(0, 2);
                strrLastText = strStatus.substring(2);
                text = " <font color='#008000'>" + strSt + "</font>" + "<font color='#000000'>" + strrLastText + "</font>";
                tvAdminStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                break;
            case "Inactive Batch Contract":
                strSt = strStatus.substring(0, 8);
                strrLastText = strStatus.substring(8);
                text = "<font color='#000000'>" + strSt + "</font>" + "<font color='#FFFF00'>" + strrLastText + "</font>";
                tvAdminStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                break;
            default:
                tvAdminStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                break;
        }
    }

    @Override
    public void onDestroy () {
        // Cancels only the last queued request, since stringRequest is overwritten on each call.
        stringRequest.cancel();
        super.onDestroy();
    } //Cancelling webservices request

    private void clear_Data () {
        // Clears all four redemption inputs; the date is cleared through its TextView, which
        // checkingTextField then reports as missing.
        et_RoNumber.setText("");
        etLAtes_Mileage.setText("");
        etUpsell.setText("");
        tvDateService.setText("");
    } //Clearing the Data.....

    private void dilague_Confirm (String strMsg,boolean buttnApp){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the user must press a button. Close only dismisses.
        alertBuilder.setMessage(strMsg)
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The Ok button appears only for the over-validity-mileage warning, and it goes to
        // checkDate, skipping the rest of the mileage checks.
        if(buttnApp) {
            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkDate();
                }
            });
        }
        View views = getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        alertBuilder.setCustomTitle(views);
        TextView tvDialogueTitle = (TextView) views.findViewById(R.id.tvDialogueTitle);
        tvDialogueTitle.setText("Redeem Services");
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertBuilder.show();
    }


    @Override
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.btnRedeem:
                // strContract_Status comes from the contract detail response. Status "A" stops
                // redemption with the cancellation text before any field checks run.
                if (strContract_Status.equalsIgnoreCase("A")){
                    Toast.makeText(getActivity(), strSubscrip_Cancel, Toast.LENGTH_LONG).show();
                    return;
                }
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Redeem runs in this order: mileage and required fields, then the service date
                // (checkDate), then services_Webservices("redeem"), then the confirmation dialog.
                checkLatest_Mileage();
                break;
            case R.id.tv_dateService_Redeem:
                dateForRedeem();
                break;
            case R.id.btnADminCustomer:
                ((Drawer_MyPCP) getActivity()).getFragment(new AdminCustomer_Details(), -1);
                break;
            case R.id.btnRedeem_Update:
                InputMethodManager manager1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager1.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Update runs only the required-field check inside services_Webservices; the
                // mileage and date floors used by redeem are not applied.
                services_Webservices("updateRedeem", sharedPreferences, getActivity());
                break;
            case R.id.btnRedeemCancel:
                // Cancel leaves edit mode: it clears the inputs, brings back the redeem button and
                // hides the edit layout.
                clear_Data();
                btnRedeem.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.GONE);
                break;
        }
    }

}
