/*
 * Loads a customer's gifted contracts from a web service into a list, and opens a dialog that
 * loads one gift's coupon details and offers rollback and resend-email actions. All four calls go
 * through services_Webservices, which builds parameters with mapKey from a mode string ("data",
 * "dialogue", "rollback", "resendemail") and routes the successful response by the same string.
 * The static email, contract number, isContract, dealer id and removal index fields are read by
 * mapKey and by the rollback branch. dialogueGiftedServices must run before any non-"data"
 * response arrives, because progressbarHideShow and dialogue_Operation use the dialog's progress
 * bar, button and alertDialog.
 */
package com.weltavan.Service_Schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.GiftedService_DialogueAdaptor;
import com.weltavan.Adaptor_MYPCP.GiftedServices_Adaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** This Fragment use to show Gifted services
 *
 */

public class GiftedServices extends Fragment{

    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View view;

    /**
     * Receives the server message after the main list loads, but is made visible only when that
     * list is empty.
     */
    TextView tvNoGiftedService;

    /**
     * Static adapter over listGiftedServices, created in setData_ListView; the rollback branch and
     * dialogue_Operation both read it.
     */
    public static GiftedServices_Adaptor serviceDetailAdaptor;

    /**
     * progressCircle belongs to the main "data" load, pbGitfedDialogue to the dialog calls;
     * progressbarHideShow picks one by mode.
     */
    ProgressBar progressCircle,pbGitfedDialogue;

    /**
     * Rows of listGiftedServices use the GIFTED_EMAIL, GIFTED_CONTRACT_NO and IS_CONTRACT keys;
     * rows of listGiftDialogue use GIFTED_TITLE and GIFTED_COUNT.
     */
    public static ArrayList<HashMap<String, String>> listGiftedServices, listGiftDialogue;

    ListView serviceHistoryList, listDialoge;

    /**
     * Opened in onCreateView, so mapKey can only run after that; it supplies the session values
     * sent with every call.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Contract number sent by the dialogue, rollback and resendemail calls.
     */
    public static String strContarctNo;
    public static String strEmail;

    /**
     * Sent as isContract, only by the dialogue call.
     */
    public static String strIsContract;

    /**
     * Activity passed to dialogueGiftedServices; used for the dialog adapter, the result toast and
     * popping the back stack.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Filled from DealerID in the dialogue response and sent back by the rollback call.
     */
    public static String strDealerID;

    /**
     * Row removed from listGiftedServices after a successful rollback; it must be a valid index
     * into that list when the response arrives.
     */
    public static int intRemoveRollback_Item;

    /**
     * Holds the last parsed response; setData_ListView, setDialogueListView and dialogue_Operation
     * read it, so they only work after onResponse assigns it.
     */
    JSONObject jsonObject;

    /**
     * Built in dialogueGiftedServices and dismissed by dialogue_Operation.
     */
    private AlertDialog alertDialog;

    /**
     * Button handed in by the caller; re-enabled whenever a dialog call finishes.
     */
    private Button btnGiftDetailEnable;

    /**
     * Each call overwrites this, so onDestroy can cancel only the most recent request.
     */
    private HttpStringRequest stringRequest;

    /**
     * Each key is both the JSON field name in the response and the map key in the row.
     */
    public static final String GIFTED_EMAIL            =   "GiftedTo_Email";
    public static final String IS_CONTRACT             =   "isContract";
    public static final String GIFTED_CONTRACT_NO      =   "GiftedTo_ContractNo";

    public static final String GIFTED_TITLE            =   "Gifted_CouponTitle";
    public static final String GIFTED_COUNT            =   "Gifted_CouponCount";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself.
        view            = inflator.inflate(R.layout.giftedservice, container, false);
        sharedPreferences    = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        UI_Widgets(view);
        return view;
    }

    /***
     * UI Refs.
     * @param view
     */
    private void UI_Widgets(View view){
        progressCircle       = (ProgressBar)view.findViewById(R.id.pbGiftedServices);
        tvNoGiftedService       =   (TextView)view.findViewById(R.id.tvNogiftedServices);
    }

    /** Sets up the list and requests the gifted services from the web service
     * **/
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt here because setData_ListView appends; keeping the static list across a view
        // re-creation would duplicate rows.
        listGiftedServices =   new ArrayList<>();
        serviceHistoryList      =   (ListView)view.findViewById(R.id.lvGiftedServices);
        // The "data" mode fetches the main list.
        services_Webservices("data");
    }

    /**   This method is use to perform web service call
     * */
    private void services_Webservices(final String data){
        // mapKey(data) runs now, so the static fields it reads are captured at the moment of this
        // call.
        stringRequest    =   new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", mapKey(data),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing so the spinner goes away even when parsing fails.
                        progressbarHideShow(data);
                        // Only JSONException is logged; a NullPointerException thrown anywhere in
                        // this block is caught and ignored, ending the handler silently.
                        try {
                            jsonObject = new JSONObject(response);
                            // Only success == 1 changes the UI; any other value shows a toast and
                            // leaves the lists untouched.
                            if (jsonObject.getInt("success") == 1) {
                                if(data.equals("dialogue")) {
                                    setDialogueListView();
                                }else if (data.equals("rollback")){
                                    // Removing from the shared list and notifying the adapter
                                    // redraws the main list; dialogue_Operation then closes the
                                    // dialog.
                                    listGiftedServices.remove(intRemoveRollback_Item);
                                    serviceDetailAdaptor.notifyDataSetChanged();
                                    dialogue_Operation();
                                }else if (data.equals("resendemail")){
                                    dialogue_Operation();
                                }else  {
                                    // Any mode other than the three above, in practice "data",
                                    // fills the main list.
                                    setData_ListView();
                                    tvNoGiftedService.setText(jsonObject.getString("message"));
                                }
                            } else {
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (NullPointerException npe){}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressbarHideShow(data);
                            // Default text, replaced only when there is no networkResponse and the
                            // error class is exactly TimeoutError or NoConnectionError; a server
                            // error such as a 500 carries a networkResponse and keeps the default.
                            String errorMessage = "Fleetwise app encountered an internal error. Please try again.";
                            if (error.networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMessage = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMessage = "Failed to connect server";
                                }
                            }
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }catch (NullPointerException npe){}
                    }
                }
        );

        // Caching is off so each call reaches the server.
        stringRequest.setShouldCache(false);
        // Volley reads these as initial timeout 0 ms, one retry and backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /*** This method hide and show progress
     *@param data
     * **/
    private void progressbarHideShow(String data){
        // A "data" call used the main spinner; every other mode belongs to the dialog, so its
        // views and button must already exist.
        if(data.equals("data")) progressCircle.setVisibility(View.GONE);
        else {
            pbGitfedDialogue.setVisibility(View.GONE);
            btnGiftDetailEnable.setEnabled(true);
        }
    }

    /***** This method builds the request parameters for the given call**** */
    private  HashMap<String,String> mapKey(String data){
        // The mode picks the function name; an unrecognised mode falls through to "giftedservice".
        HashMap<String, String> params = new HashMap<>();
        if(data.equals("dialogue")){
            params.put("function", "giftedservicesdetail");
            params.put("Email", strEmail);
            params.put("ContractNo", strContarctNo);
            params.put("isContract", strIsContract);
        }else if(data.equals("rollback")) {
            params.put("function", "rollbackgiftedservices");
            params.put("ContractNo", strContarctNo);
            params.put("DealerID", strDealerID);
        }else if(data.equals("resendemail")){
            params.put("function", "resendemail");
            params.put("ContractNo", strContarctNo);
        }else {
            params.put("function", "giftedservice");
        }
        // Session values added to every call; a missing preference key puts a null value into the
        // map.
        params.put("ContractID",  sharedPreferences.getString("contract_id", null));
        params.put("CustomerID",  sharedPreferences.getString("customer_id", null));
        params.put("user_id",     sharedPreferences.getString("user_id", null));
        params.put("role_id",     sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("os", "android");
        params.put("auth_token",  sharedPreferences.getString("auth_token", null));
        return params;
    }


    /*****  This method is used to set data into the listview
     * **** */
    private void setData_ListView(){
       // A JSONException stops the loop; rows already added stay in the list, and the adapter is
       // not created.
       try {
           JSONArray main_Array = jsonObject.getJSONArray("GetGiftedContract");
           for(int i = 0; i< main_Array.length();i++){
               JSONObject resultsObj = main_Array.getJSONObject(i);
               HashMap<String, String> map = new HashMap<>();
               map.put(GIFTED_EMAIL, resultsObj.getString(GIFTED_EMAIL));
               map.put(GIFTED_CONTRACT_NO, resultsObj.getString(GIFTED_CONTRACT_NO));
               map.put(IS_CONTRACT, resultsObj.getString(IS_CONTRACT));
               listGiftedServices.add(map);
           }
           // The adapter wraps the same list object, so later removals show after
           // notifyDataSetChanged.
           serviceDetailAdaptor  = new GiftedServices_Adaptor
                   (getActivity(),listGiftedServices);
           // An empty GetGiftedContract array gives count 0, so no adapter is set and the
           // empty-state text is shown instead.
           if(serviceDetailAdaptor.getCount() != 0){
               serviceHistoryList.setAdapter(serviceDetailAdaptor);
           }else {
               tvNoGiftedService.setVisibility(View.VISIBLE);
           }
       }catch (JSONException jsonE){
           jsonE.printStackTrace();
       }
    }

    /***  This method is used to setup dialogue box
     *@param fragmentActivity, btnGiftDetailEnable
     * */
    public void dialogueGiftedServices(FragmentActivity fragmentActivity,Button btnGiftDetailEnable){
        // Stored for progressbarHideShow and dialogue_Operation, which run when the dialog calls
        // return.
        this.btnGiftDetailEnable                           =   btnGiftDetailEnable;
        this.fragmentActivity                               =   fragmentActivity;
        // The request starts before the dialog views below are assigned; its response handler uses
        // listDialoge, pbGitfedDialogue and btnGiftDetailEnable.
        services_Webservices("dialogue");
        alertDialog                                         =   new AlertDialog.Builder
                (fragmentActivity,R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater inflater                             =   fragmentActivity.getLayoutInflater();
        View dialoge                                        =   inflater.inflate(R.layout.gifted_services_dialogue,null);
        alertDialog.setView(dialoge);
        View customeTitleView                               =   inflater.inflate(R.layout.dialogue_titleview,null);
        alertDialog.setCustomTitle(customeTitleView);
        TextView dialogueTitle                              =   (TextView)customeTitleView.findViewById(R.id.tvDialogueTitle);
        dialogueTitle.setText("Gifted Services");
        listDialoge                                         =   (ListView)dialoge.findViewById(R.id.lvGiftedDialogue);
        pbGitfedDialogue                                    =   (ProgressBar)dialoge.findViewById(R.id.pbGiftedDialogue);
        Button btnRollback                                  =   (Button)dialoge.findViewById(R.id.btnRollBAck);
        Button btnResendEmail                               =   (Button)dialoge.findViewById(R.id.btnGiftedEmail);
        // Two listener instances share one class, which tells the buttons apart by view id.
        btnRollback.setOnClickListener(new DialogueButton());
        btnResendEmail.setOnClickListener(new DialogueButton());
        // The animation style is set on the window before show so it applies to this dialog.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();
    }

    /*********
     * This class handles all dailogue button action
     * *************/
    private  class DialogueButton implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id   =   v.getId();
            // Ids other than the two buttons are ignored.
            switch (id){
                case R.id.btnRollBAck:
                    // Shown here; progressbarHideShow hides it again when the call returns.
                    pbGitfedDialogue.setVisibility(View.VISIBLE);
                    services_Webservices("rollback");
                    break;
                case R.id.btnGiftedEmail:
                    pbGitfedDialogue.setVisibility(View.VISIBLE);
                    services_Webservices("resendemail");
                    break;
            }
        }
    }

    private void setDialogueListView(){
        // A new list per dialogue response, so rows from an earlier gift never accumulate.
        listGiftDialogue = new ArrayList<>();
        try {
            // Read before the array, so a response without DealerID throws and fills no rows; the
            // value is kept for a later rollback.
            strDealerID = jsonObject.getString("DealerID");
            JSONArray main_Array = jsonObject.getJSONArray("GetGiftedEmailServices");
            for(int i = 0; i< main_Array.length();i++){
                JSONObject resultsObj = main_Array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put(GIFTED_TITLE, resultsObj.getString(GIFTED_TITLE));
                map.put(GIFTED_COUNT, resultsObj.getString(GIFTED_COUNT));
                listGiftDialogue.add(map);
            }
            GiftedService_DialogueAdaptor   dialogueAdaptor  = new GiftedService_DialogueAdaptor
                    (fragmentActivity,listGiftDialogue);
            listDialoge.setAdapter(dialogueAdaptor);
        }catch (JSONException jsonE){
            jsonE.printStackTrace();
        }
    }

    /**** This method use for perform operation after get response from server.
     * This method use by rollback and resend button *****/
    private void dialogue_Operation(){
        pbGitfedDialogue.setVisibility(View.GONE);
        btnGiftDetailEnable.setEnabled(true);
        // Rollback and resend both close the dialog once the server reports success.
        alertDialog.dismiss();
        try {
            Toast.makeText(fragmentActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
        }catch (JSONException jE){
            jE.printStackTrace();
        }

        // After a rollback empties the list the screen is left; for example, one row at index 0
        // removed gives count 0 and pops the back stack, while resend removes nothing.
        if(serviceDetailAdaptor.getCount() == 0) fragmentActivity.getSupportFragmentManager().popBackStack();
    }

    /*** this method stop webservice call if user go to another fragment
     *  or activity before response******/
    @Override
    public void onDestroy() {
        // Stops a response from reaching this fragment after it is destroyed; only the request
        // stored last is cancelled.
        stringRequest.cancel();
        super.onDestroy();
    }
}
