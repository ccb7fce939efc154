/*
 * Fragment that shows a customer's service plan: once its view exists it posts a
 * "customerservices" request, using credentials from shared preferences, then fills plan text,
 * animated usage counters and a service list built by ServiceDetail_Adaptor. Each parsed reply is
 * kept in jsonObject, which the setData methods read after onResponse stores it. Buttons move to
 * other fragments through the host activity, cancelling the pending request first. A dialog path
 * sends a "popupservices" request and shows the returned Base64 HTML in a WebView. The host
 * activity must be a Drawer_MyPCP, because every navigation and status check casts getActivity()
 * to it.
 */
package com.weltavan.Service_Schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.ServiceDetail_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services_Detail_PCP extends Fragment implements View.OnClickListener{
    LinearLayout layout;
    Button serviceHistory, serviceGift;

    /**
     * Static and set in onCreateView. It must be assigned before services_Webservices runs,
     * because every request reads its IDs and token from it.
     */
    public static SharedPreferences sharedPreferences;
    @SuppressLint("StaticFieldLeak")
    TextView tv_ServiceCOunt,tvTotalService,tvUsedService;
    TextView tvPlantype;
    TextView tv_PlanTerm;
    TextView tv_ValidityDate, tv_Mileage,tvMileageTitle, tvNoServcie;
    @SuppressLint("StaticFieldLeak")
    ProgressBar pbSerVices_Detail, progressCircle;
    /**
     * progress_Status is written by the animation thread and read by the runnables it posts to the
     * main thread. totalService and usedService are set by setData_TextView before that thread
     * starts.
     */
    int progress_Status = 0, totalService,usedService;
    Handler handler = new Handler();
    @SuppressLint("StaticFieldLeak")
    ListView listView_Service;

    /**
     * Holds the last parsed reply. setData_TextView and setData_ListView read this field, not a
     * parameter, so they only work after onResponse has stored it.
     */
    JSONObject jsonObject;
    /**
     * Public static so the rows stay reachable outside this fragment. It is recreated in
     * onViewCreated, so rows do not pile up when the view is rebuilt.
     */
    public static ArrayList<ServiceModel> modelArrayList;
    ArrayList<HashMap<String, String>> arrayList;

    ServiceModel serviceModel;
    /**
     * Filled in giftService from the adapter's flags, one entry per row, just before the gift
     * screen opens.
     */
    public static boolean[] isSelected;
    @SuppressLint("StaticFieldLeak")
    ServiceDetail_Adaptor serviceDetailAdaptor;

    private HttpStringRequest stringRequest;

    @SuppressLint("StaticFieldLeak")
    private WebView webView;

    /**
     * strServiceID and strCoupenID are sent with the popup request, so they must be set before
     * notificationDialogue is called. strStatus and strSubscriptCancel are copied from each
     * successful list reply.
     */
    public static String strCoupenID,strServiceID,strSubscriptCancel,strStatus;
    public static final String TOTALSERVICE = "total_services";
    public static final String USED_SERVICE = "used_services_count";
    public static final String UNUSED_SERVICE = "unused_services_count";
    public static final String SERVICE_TITLE = "CouponTitle";
    public static final String IMAGE_SERVICE = "ServiceImg";
    public static final String COUPONID = "CouponID";
    public static final String SERVICE_TYPE = "ServiceType";
    public static final String GRAYOUT = "GrayOutStatus";
    public static final String COUPON_DETAIL = "CouponDetail";

    LinearLayout layoutGiftEnabled;
    SparkButton imgBtnGiftedService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.services__detail, container, false);
        // Loaded here, before init_Widgtes and the request in onViewCreated, which both depend on
        // it being set.
        sharedPreferences=getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgtes(rootView);
        return rootView;
    }

    /**
     * Binds every view the response handlers write to and routes the four clickable views to
     * onClick. It must run before any reply arrives, or the setters hit null fields.
     */
    private void init_Widgtes(View v) {

        //ProgressBar
        pbSerVices_Detail = (ProgressBar) v.findViewById(R.id.pb_Services_Detail);

        //TextView
        tv_ServiceCOunt = (TextView) v.findViewById(R.id.tv_Count_ServiceDetail);
        tvTotalService = (TextView) v.findViewById(R.id.tv_TotalCount_Service);
        tvUsedService=(TextView) v.findViewById(R.id.tv_UsedServiceDetail);
        tvPlantype = (TextView) v.findViewById(R.id.tvPlanType);
        tv_PlanTerm = (TextView) v.findViewById(R.id.tv_PlanTerm);
        tv_ValidityDate = (TextView) v.findViewById(R.id.tv_ValidityDate);
        tv_Mileage = (TextView) v.findViewById(R.id.tv_MileageLimit);
        tvNoServcie = (TextView) v.findViewById(R.id.tvAllserviceUSed);
        tvMileageTitle = (TextView) v.findViewById(R.id.tvMileageSer_Title);

        imgBtnGiftedService = (SparkButton)v.findViewById(R.id.imgBtnGiftedServices);

        //Layouts
        layout = (LinearLayout) v.findViewById(R.id.layout_ServiceDetail);
        layoutGiftEnabled = (LinearLayout) v.findViewById(R.id.layoutGiftEnable);

        serviceHistory = (Button) v.findViewById(R.id.serviceHistory);
        serviceGift = (Button) v.findViewById(R.id.serviceGift);

        //Progress bar
        progressCircle = (ProgressBar) v.findViewById(R.id.progress_Circle);

        serviceHistory.setOnClickListener(this);
        serviceGift.setOnClickListener(this);
        layout.setOnClickListener(this);
        imgBtnGiftedService.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //ArrayList
        arrayList=new ArrayList<>();
        modelArrayList=new ArrayList<>();

        //Listview
        listView_Service = (ListView) view.findViewById(R.id.lv_Service_Detail);
        listView_Service.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The "data" mode picks the customerservices function, and progressCircle is hidden
        // whatever the result.
        services_Webservices(progressCircle, "data");
    }

    /**
     * Builds the POST parameters and queues the request on the shared Volley queue. "data" asks
     * for the customer's service list. Any other value asks for one service's popup, using the
     * static strServiceID and strCoupenID. The given progressBar is hidden when a reply or error
     * arrives, so the same method serves both the page spinner and the dialog spinner.
     */
    public void services_Webservices(final ProgressBar progressBar, final String strWebservices)
    {
        HashMap<String, String> parameters=new HashMap<>();
        if (strWebservices.equals("data")){
            parameters.put("function", "customerservices");
        }else {
            parameters.put("function", "popupservices");
            parameters.put("ServiceID", strServiceID);
            parameters.put("CouponID", strCoupenID);
        }
        // Missing preference keys give null values here. The method does not check them first.
        parameters.put("ContractID", sharedPreferences.getString("contract_id", null));
        parameters.put("CustomerID", sharedPreferences.getString("customer_id", null));
        parameters.put("user_id", sharedPreferences.getString("user_id", null));
        parameters.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        parameters.put("os", "android");
        parameters.put("auth_token", sharedPreferences.getString("auth_token", null));

        stringRequest = new HttpStringRequest("https://service-portal.example/mobile/webservices/final.php?version=9", parameters,new Response.Listener<String>() {

            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                    try {
                        // Any JSON error or null view in the steps below is caught, so a bad reply
                        // leaves the screen partly filled with no message.
                        jsonObject = new JSONObject(response);
                        Log.d("JSonREsponse",String.valueOf(jsonObject));
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            /*ListView / Text view Data*/
                            if (strWebservices.equals("detail")){
                                SetWebViewData(jsonObject.getString("ServiceName"));
                            }else {
                                // The status fields are stored before the views are filled. The
                                // EnableGifted flag decides both whether the gift area shows and
                                // whether every row is grayed out.
                                strStatus=jsonObject.getString("Status");
                                strSubscriptCancel=jsonObject.getString("SubscriptinCancelled");
                                hideEnableGift(jsonObject.getString("EnableGifted"));
                                setData_TextView();
                                setData_ListView(jsonObject.getString("EnableGifted"));
                            }

                        }else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException n){

                    }
                }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    // A specific message is chosen only when no HTTP response came back at all.
                    // The class is matched exactly, so a subclass of TimeoutError or
                    // NoConnectionError keeps the generic text. Server errors that carry a
                    // response also show the generic text.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    // If the fragment is detached, getActivity() can be null. The
                    // NullPointerException is caught so a late error does not crash the app.
                    Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                }catch (NullPointerException n){

                }

            }
        });

        // Adding the request to the queue
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Uses INVISIBLE, not GONE, so the gift area keeps its space and the layout does not shift.
     * Only the exact value "0" hides it.
     */
    private void hideEnableGift(String gifted) {

        if (gifted.equals("0")){
            layoutGiftEnabled.setVisibility(View.INVISIBLE);
        }else {
            layoutGiftEnabled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each entry of service_list into a ServiceModel with its check state cleared, appends
     * it to modelArrayList and attaches a new adapter. When the list is empty, the "no service"
     * text is shown and no adapter is set.
     */
    private void setData_ListView(String gifted) {

        try {

            JSONArray jsonArray = jsonObject.getJSONArray("service_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                serviceModel = new ServiceModel();
                serviceModel.setTotalService(c.getString(TOTALSERVICE));
                serviceModel.setUsedService(c.getString(USED_SERVICE));
                serviceModel.setUnUsedService(c.getString(UNUSED_SERVICE));
                serviceModel.setTitleService(c.getString(SERVICE_TITLE));
                serviceModel.setImageService(c.getString(IMAGE_SERVICE));
                serviceModel.setChecked(false);
                serviceModel.setContractId(c.getString("ContractID"));
                serviceModel.setServiceID(c.getString("ServiceID"));
                serviceModel.setMileage(c.getString("StopMileage"));
                serviceModel.setCoupenValue(c.getString("CouponValue"));
                serviceModel.setCoupenID(c.getString(COUPONID));
                serviceModel.setService_type(c.getString(SERVICE_TYPE));
                serviceModel.setCoupenDetail(c.getString(COUPON_DETAIL));

                // With gifting off ("0"), every row is forced to gray-out "1", whatever the server
                // sent in GrayOutStatus.
                if (gifted.equals("0")){
                    serviceModel.setGrayOutService("1");
                }else {
                    serviceModel.setGrayOutService(c.getString(GRAYOUT));
                }

                modelArrayList.add(serviceModel);
            }
            serviceDetailAdaptor=new ServiceDetail_Adaptor(getActivity(),modelArrayList);
            // A missing key in any entry throws JSONException and stops the loop. Rows parsed
            // before that stay in modelArrayList but no adapter is set.
            if (serviceDetailAdaptor.getCount()!=0){
                listView_Service.setAdapter(serviceDetailAdaptor);
            }else {
                tvNoServcie.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException n){

        }
    }

    /**
     * Fills the plan summary, sets the validity color and visibility, then animates the counters.
     * Used is the sum of used and gifted, for example 3 used + 1 gifted shows 4. The large counter
     * shows service_total, and the total label shows unused_service_total.
     */
    private void setData_TextView() {

        try {

            usedService=jsonObject.getInt("used_service_total") + jsonObject.getInt("gifted_service_total");
            tvPlantype.setText(jsonObject.getString("PlanType"));
            tv_PlanTerm.setText(jsonObject.getString("PlanTerm"));
            tv_ValidityDate.setText(jsonObject.getString("ValidityDate"));
            tv_ServiceCOunt.setText(Integer.toString(jsonObject.getInt("service_total")));
            tvUsedService.setText(""+usedService);
            tvTotalService.setText(Integer.toString(jsonObject.getInt("unused_service_total")));
            tv_Mileage.setText(jsonObject.getString("ValidityMileage"));
            totalService=jsonObject.getInt("service_total");
            tvNoServcie.setText(jsonObject.getString("service_message"));

            date_Color();

            // A "LIFETIME" date is hidden with INVISIBLE, after date_Color has already colored it.
            if (tv_ValidityDate.getText().toString().equals("LIFETIME")){
                tv_ValidityDate.setVisibility(View.INVISIBLE);
            }

            // A blank or whitespace-only mileage hides both the value and its title. Otherwise
            // both are shown again.
            if (jsonObject.getString("ValidityMileage").trim().equals("")){
                tv_Mileage.setVisibility(View.INVISIBLE);
                tvMileageTitle.setVisibility(View.INVISIBLE);
            }else {
                tv_Mileage.setVisibility(View.VISIBLE);
                tvMileageTitle.setVisibility(View.VISIBLE);
            }

            // Returning here keeps 1000 / totalService below from dividing by zero. The counters
            // then keep the values set above.
            if (totalService == 0)
                return;

            // Background counter animation. It steps progress_Status from 0 toward totalService,
            // about 1000 ms in all. With 4 services each step sleeps 250 ms. With more than 1000
            // the integer delay becomes 0. UI changes are posted through handler because views may
            // only be touched on the main thread.
            new Thread(new Runnable() {
                int time = (1000 / totalService);

                public void run() {
                    progress_Status = 0;
                    while (progress_Status < totalService) {
                        // Update the progress bar and display the
                        //current value in the text view
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                tv_ServiceCOunt.setText("" + progress_Status);
                                // The bar and the used label only move while the step is at most
                                // usedService, so they stop at the used count. With total 4 and
                                // used 2, steps 0 to 2 move the bar while the big counter keeps
                                // counting.
                                if (progress_Status <= usedService){
                                    pbSerVices_Detail.setMax(totalService);
                                    pbSerVices_Detail.setProgress(progress_Status);
                                    tvUsedService.setText("" + progress_Status);
                                }
                            }
                        });
                        progress_Status++;
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException n){

        }
    }

    /**
     * Green only when the host reports the plan as neither expired nor cancelled, both flags 0.
     * Any other value turns the date red.
     */
    private void date_Color() {

        if (((Drawer_MyPCP)getActivity()).expired==0 && ((Drawer_MyPCP)getActivity()).cancelled==0 ){
            tv_ValidityDate.setTextColor(getResources().getColor(R.color.green));
        }else {
            tv_ValidityDate.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.serviceHistory:
                // Cancelling before the swap stops a late reply from writing into this fragment's
                // views after it is replaced. Volley does not deliver a cancelled request.
                stringRequest.cancel();
                ((Drawer_MyPCP)getActivity()).getFragment(new Service_History(),-1);
                break;
            case R.id.serviceGift:
                // Expired or cancelled plans show the host's expiry message and never reach
                // giftService.
                if (((Drawer_MyPCP)getActivity()).expired==1 || ((Drawer_MyPCP)getActivity()).cancelled==1 ){
                    Toast.makeText(getActivity(),""+((Drawer_MyPCP) Services_Detail_PCP.this.getActivity()).strExpiresMsg,Toast.LENGTH_LONG).show();
                    return;
                }
                giftService();

                break;
            case R.id.imgBtnGiftedServices:
                stringRequest.cancel();
                ((Drawer_MyPCP)getActivity()).getFragment(new GiftedServices(),-1);
                break;
        }
    }

    /**
     * Opens the gift screen only if at least one row is checked in the adapter. The first checked
     * flag is enough. If the list has not loaded, serviceDetailAdaptor is null and the catch makes
     * the tap do nothing.
     */
    private void giftService() {
        try {
            if (((Drawer_MyPCP)getActivity()).expired==1 || ((Drawer_MyPCP)getActivity()).cancelled==1 ){
                Toast.makeText(getActivity(),""+((Drawer_MyPCP) getActivity()).strExpiresMsg,Toast.LENGTH_LONG).show();
                return;
            }

            // Copies the adapter's selection flags into the public static array before navigating.
            isSelected = serviceDetailAdaptor.isGetFlags();
            for (int i=0; i<isSelected.length; i++){
                if (isSelected[i]) {
                    stringRequest.cancel();
                    ((Drawer_MyPCP)getActivity()).getFragment(new Gift_Services(),-1);
                    return;
                }
            }
            Toast.makeText(getActivity(),"Please select any gift",Toast.LENGTH_LONG).show();

        }catch (NullPointerException n){

        }
    }

    /**
     * Builds a modal dialog that cannot be dismissed by back or an outside tap, only by its cancel
     * button. It requests the selected service's detail into its WebView. webView is assigned
     * before the request is queued, because SetWebViewData writes into that field when the reply
     * arrives.
     */
    public void notificationDialogue(FragmentActivity fragmentActivity)
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(fragmentActivity,R.style.AppCompatAlertDialogStyle);
        final AlertDialog dialog = alert.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Get the layout inflater
        LayoutInflater inflater = fragmentActivity.getLayoutInflater();
        View view_dialog = inflater.inflate(R.layout.detail_service_dialogue, null);

        dialog.setView(view_dialog);

        //Title View
        View layoutInflater =inflater.inflate(R.layout.dialogue_titleview, null);
        dialog.setCustomTitle(layoutInflater);

        TextView tvDialogueTitle = ((TextView) layoutInflater.findViewById(R.id.tvDialogueTitle));
        tvDialogueTitle.setText("Service Detail");

        ProgressBar pbAwnserService = (ProgressBar)view_dialog.findViewById(R.id.pbDetailService);
        webView = (WebView) view_dialog.findViewById(R.id.webViewDetailService);
        Button btnCancelDialog = (Button) view_dialog.findViewById(R.id.btnCancel_Alert);

        // Sends "detail" mode, which chooses the popupservices function and the WebView branch of
        // the reply handler.
        services_Webservices(pbAwnserService,"detail");

        try {
            // Add action buttons
            btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // getWindow() can be null for a dialog not yet shown. That and an
            // IllegalArgumentException from show() are caught, and the dialog then just does not
            // appear.
            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            dialog.show();
        }catch (NullPointerException | IllegalArgumentException n){

        }

    }

    /**
     * Decodes the Base64 text with Base64.DEFAULT, reads the bytes as UTF-8 and loads the result
     * as HTML with no base URL, so relative links have nothing to resolve against. With a null
     * input the exception is only logged and decode stays null.
     */
    private void SetWebViewData(String data) {
        String decode = null;
        try {
            byte[] data_byte = Base64.decode(data, Base64.DEFAULT);
            decode = new String(data_byte, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (NullPointerException n){
            n.printStackTrace();
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, decode, "text/html", "utf-8", null);

    }

    @Override
    public void onDestroy() {
        // Stops any request still in flight so its callbacks do not run against a destroyed
        // fragment.
        stringRequest.cancel();
        super.onDestroy();
    }
    /**
     * popBackStack only queues a pop, so the entry count stays the same during the loop. The loop
     * therefore queues one pop per entry that was on the stack.
     */
    private void finish_Fragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN of the back key is handled, which pairs one back press with one
                // navigation. The matching ACTION_UP and other keys return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // Cancels the pending request, opens the dashboard through the host with
                        // -2 and consumes the key, so the default back action does not also run.
                        stringRequest.cancel();
                        ((Drawer_MyPCP)getActivity()).getFragment(new DashBoard_MyPCP(),-2);
                        return true;
                    }
                }

                return false;
            }
        });

    }
}
