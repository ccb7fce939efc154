/*
 * Runs a screen for buying or renewing a plan on a customer's existing contract. It talks to one
 * web endpoint through Volley and fills form widgets from the JSON replies. On creation it asks
 * for the dealer's plans. Picking a real plan loads plan details, which fill the customer,
 * contract, price and coupon fields and the state, card, make, year and vehicle-type spinners;
 * picking a make loads its models. All requests share the map, jsonObject, stringRequest and
 * progressBar fields, and the listeners store chosen IDs in string fields that the purchase
 * request later sends.
 */
package com.weltavan.ResellContract;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Profile_MYPCP.ProfileState;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for its spinners and its buy button, so onItemSelected and
 * onClick tell their sources apart by view ID.
 */
public class Plan_MYPCP extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private EditText etFullNmae, etLastName, etaddress,
            etCity, etZipPLan, etCreditCardNo, etCCv, etCurrentMileage,etNo,etServices,etVin;

    private TextInputLayout tiFullName, tiLastName, tiAddress,
            tiCity, tiZip, ticeditCardNo, tiCCV,tiCUrrentMileage, tiNo, tiServices;

    private LinearLayout layoutOld, layoutNew;
    private Button btnbuyPlan;
    private TextView tvPlanCoverage, tvPLanMileage, tvSaleDate, tvExpireOn, tvExpiredOff, tvPrefredPrice;
    /**
     * Error text shown under any required field that is left blank.
     */
    private static final String str_loginMsg = "Please type here";

    private RadioButton radioOldvehicle, radioNewVehicle;
    private RadioGroup radioGroup;
    Spinner spinnerPlan, spinner_state, spinnerCreditType, spinnerDate,
            spinnerYear, spinnerMake,spinnerModel,spinnerYearPlan,spinnerVehicleType;

    private SharedPreferences sharedPreferences;
    private ProfileState profileState;

    private ProgressBar progressBar;
    private HttpStringRequest stringRequest;
    private HashMap<String, String> map;
    private JSONObject jsonObject;

    /**
     * Parallel to arrEditextName: the TextInputLayout at each index shows the error for the
     * EditText at the same index, so both arrays must keep the same length and order.
     */
    private  TextInputLayout[] arrTExtinpuName;
    private  EditText[] arrEditextName;

    private ArrayList<String> arrSpinnerMonth, arrSpinnerYear,arrCreditYear;
    /**
     * The six plan-summary TextViews, filled in array order by setDataToTextViewPlan.
     */
    private TextView arrTExtViewName[];
    /**
     * Scratch array reused by several fillers; each one replaces it before reading from it.
     */
    private String[] arrJsonData;
    String[] arrVehcileType = null;
    /**
     * O for an old vehicle and N for a new one. It follows the radio group and is sent as
     * vehicle_Type.
     */
    String strNewOld="O";

    private String strREcentMileage,strPlanCoverage,strSaleDate,
            strPlanMileage,strPrefredPrice,strTotlaPrice,strIsAutoRedeem;

    private String strPlan,strState,strCreditType,strYear,strmonth,strModelID,
            strYearPLan,strVehicleType,strModel,strEmail,strDealerID,strPhone,strMake
            ,strVin,strContractNo,strPlanID;
    /**
     * StateID from the customer record, used as a one-based position in the state spinner.
     */
    private  int intStateIndex;

    public Plan_MYPCP() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_mypcp, container, false);
        // my_prefs holds the session values that map_Key_Value adds to every request.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        nit_UiWidgets(view);
        // Must run after nit_UiWidgets, because the arrays it builds copy the widget fields and
        // would otherwise hold nulls.
        refrenceOfWidgtes();
        spinnerItemClick();
        radio_GroupChecked();
        // The data kind loads the dealer's plan list into the plan spinner.
        services_Webservices("data");
        return view;
    }

    private void nit_UiWidgets(View view) {
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioOldvehicle = (RadioButton) view.findViewById(R.id.radioBtnOldVehicle);
        radioNewVehicle = (RadioButton) view.findViewById(R.id.radioBtn_NewVehicle);
        layoutNew = (LinearLayout) view.findViewById(R.id.layout_VehcilNew);
        layoutOld = (LinearLayout) view.findViewById(R.id.layoutOldVehicle);

        spinnerPlan = (Spinner)view.findViewById(R.id.spinner_PlanOR_Exprss);
        spinner_state = (Spinner) view.findViewById(R.id.spinner_StatePlan);
        spinnerCreditType = (Spinner) view.findViewById(R.id.spinner_Credittype);
        spinnerDate = (Spinner) view.findViewById(R.id.spinner_DatePLan);
        spinnerYear = (Spinner) view.findViewById(R.id.spinner_Year_Plan);
        spinnerMake = (Spinner) view.findViewById(R.id.spinner_Make);
        spinnerModel = (Spinner)view.findViewById(R.id.spinner_Model);
        spinnerYearPlan = (Spinner)view.findViewById(R.id.spinner_YearPLan);
        spinnerVehicleType = (Spinner)view.findViewById(R.id.spinner_VehicleType);

        // Edittext for old vehicle
        etNo = (EditText) view.findViewById(R.id.etNoPLan);
        etCurrentMileage = (EditText) view.findViewById(R.id.et_Current_Vehicle_Mileage);
        etServices = (EditText) view.findViewById(R.id.etServicePLan);

        etFullNmae = (EditText) view.findViewById(R.id.et_namePlan);
        etLastName = (EditText) view.findViewById(R.id.et_SecondNamePlan);
        etaddress = (EditText) view.findViewById(R.id.et_Adres_Plan);
        etCity = (EditText) view.findViewById(R.id.et_CityPlan);
        etZipPLan = (EditText) view.findViewById(R.id.etZipPlan);
        etCCv = (EditText) view.findViewById(R.id.et_Ccv);
        etCreditCardNo = (EditText) view.findViewById(R.id.et_CreditCard);
        etVin = (EditText)view.findViewById(R.id.et_Current_VIN);


        tiFullName = (TextInputLayout) view.findViewById(R.id.inputName_Plan);
        tiLastName = (TextInputLayout) view.findViewById(R.id.inputSecondName_Plan);
        tiCUrrentMileage = (TextInputLayout)view.findViewById(R.id.input_Current_Vehicle_Mileage);
        tiNo = (TextInputLayout) view.findViewById(R.id.inputNo);
        tiServices = (TextInputLayout) view.findViewById(R.id.inputServices);
        tiAddress = (TextInputLayout) view.findViewById(R.id.inputAddress);
        tiCity = (TextInputLayout) view.findViewById(R.id.inputCity_Plan);
        tiZip = (TextInputLayout) view.findViewById(R.id.input_Zip);
        ticeditCardNo = (TextInputLayout) view.findViewById(R.id.input_Credit_Card);
        tiCCV = (TextInputLayout) view.findViewById(R.id.input_Ccv);


        tvPlanCoverage = (TextView) view.findViewById(R.id.tvPLanCoverageResell);
        tvPLanMileage = (TextView) view.findViewById(R.id.tvPlanMileageREsell);
        tvSaleDate = (TextView) view.findViewById(R.id.tvSaleDateResell);
        tvExpireOn = (TextView) view.findViewById(R.id.tvExiredResell);
        tvExpiredOff = (TextView) view.findViewById(R.id.tvExpiredAfter_Resell);
        tvPrefredPrice = (TextView) view.findViewById(R.id.tvPlanPriceResell);

        btnbuyPlan = (Button) view.findViewById(R.id.btnBuyPlan);
        // Clicks are handled in onClick.
        btnbuyPlan.setOnClickListener(this);
    }

    private void radio_GroupChecked() {
        // Old vehicle is the default, which matches strNewOld's initial O. It is checked before
        // the listener is attached, so the listener does not fire for it.
        radioOldvehicle.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.radioBtn_NewVehicle) {
                    // The new-vehicle section appears only after a real plan, not the -00
                    // placeholder, has been chosen. strNewOld still switches to N either way.
                    if(strPlan != null && !strPlan.equals("-00"))
                    layoutNew.setVisibility(View.VISIBLE);
                    strNewOld="N";
                } else if (checkedId == R.id.radioBtnOldVehicle) {
                    strNewOld="O";
                    layoutNew.setVisibility(View.GONE);
                }
            }
        });
    }
    // register this fragment as selection listener of all the spinners
    private void spinnerItemClick() {
        // Every spinner reports to onItemSelected. Android also reports a spinner's initial
        // selection after an adapter is set, so filling a spinner can itself trigger a request, as
        // in the make case.
        Spinner spinnerArray[]={spinnerPlan, spinner_state, spinnerCreditType, spinnerYear, spinnerMake,
                spinnerModel,spinnerYearPlan,spinnerVehicleType,spinnerDate};

        for(int i=0;i<spinnerArray.length;i++){
            spinnerArray[i].setOnItemSelectedListener(this);
        }
    }


    // Arraylist for spinner

    private void refrenceOfWidgtes() {
        // months
        arrSpinnerMonth = new ArrayList<>();
        arrSpinnerYear = new ArrayList<>();
        arrCreditYear = new ArrayList<>();
        // Index order matters here: 0 is mileage, 1 and 2 are the coupon fields filled by
        // setDataToNo_Services, 3 to 7 are the customer fields filled by setUpdateData, and 8 and
        // 9 are the card fields. Validation walks the fields in this order.
        arrEditextName = new EditText[]{etCurrentMileage,etNo,etServices,etFullNmae, etLastName, etaddress,
                etCity, etZipPLan, etCreditCardNo, etCCv};
        arrTExtinpuName = new TextInputLayout[]{tiCUrrentMileage,tiNo,tiServices,tiFullName, tiLastName, tiAddress,
                tiCity, tiZip, ticeditCardNo, tiCCV};

        arrTExtViewName = new TextView[]{tvPlanCoverage, tvPLanMileage, tvSaleDate, tvExpireOn, tvExpiredOff, tvPrefredPrice};


        // Month strings 1 through 12, with no leading zeros.
        for (int i = 1; i < 13; i++) {
            arrSpinnerMonth.add(i + "");
        }


        // for year
        int YearEnd = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The loop includes YearEnd, so the list runs from 1900 up to and including next year.
        for (int i = 1900; i < YearEnd + 1; i++) {
            arrSpinnerYear.add(i + "");
        }

        //vehicle type
        arrVehcileType = new String[]{"New vehicle", "Used vehicle"};

        // credit year
        int creditYearEnd = Calendar.getInstance().get(Calendar.YEAR) + 5;
        // Starts five years before the current year. With the inclusive loop the list holds 11
        // years, from five before to five after the current one.
        int creditYearStart = creditYearEnd - 10;
        for (int i = creditYearStart; i < creditYearEnd + 1; i++) {
            arrCreditYear.add(i + "");

        }


    }
    /**
     * Each call adds a new full-screen centred layout holding a progress spinner to the activity's
     * content. The progressBar field keeps only the newest one, and that is what the callbacks
     * hide.
     */
    public void create_ProgressBar() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        getActivity().addContentView(layout, params);
        progressBar = new ProgressBar(getActivity());
        layout.addView(progressBar);
    }

    /**
     * Sends one request of the kind named by customerprofile (data, plan, make or buyPlan) and
     * routes a successful reply to the matching filler. Nothing is sent when map_Key_Value rejects
     * the input.
     */
    private void services_Webservices(final String customerprofile) {
        if (!map_Key_Value(customerprofile))
            return;
        create_ProgressBar();
        // Blocks buying while a request is in flight; both callbacks enable the button again.
        btnbuyPlan.setEnabled(false);

        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        btnbuyPlan.setEnabled(true);
                        try {
                            // Stored in the field because the filler methods read jsonObject
                            // instead of taking it as a parameter. They must therefore run here,
                            // before a later reply replaces it.
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {

                                // Plan details reveal the form sections and populate them.
                                // setUpdateData must come first, because it sets intStateIndex,
                                // which setSpinnerState reads.
                                if(customerprofile.equals("plan")){
                                    if(strNewOld.equals("N"))
                                        layoutNew.setVisibility(View.VISIBLE);

                                    layoutOld.setVisibility(View.VISIBLE);


                                    setUpdateData();
                                    setSpinnerMonth();
                                    setSpinnerYear();
                                    setSpinnerState();
                                    serSpinnerCreditTypes();
                                    // Setting the make adapter reports its first make, which
                                    // starts a model request for it.
                                    setSpinnerMake();
                                    setSpinnerYearNewPlan();
                                    setSpinnerVehicleType();
                                }
                                else if(customerprofile.equals("data")){
                                    setSpinnerSelectPlan();
                                }
                                else if(customerprofile.equals("make")){
                                    setSpinnerModel();
                                }
                                else{
                                    // Any other kind, which in practice is buyPlan, shows the
                                    // server's message.
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                // Shown for a reply whose success field is anything other than 1.
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException nullPointer) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                    btnbuyPlan.setEnabled(true);
                    String string = "AutoPlan app encountered an internal error. Please try again.";
                    // Only errors with no HTTP response get a specific message. Matching is on the
                    // exact class, so any other error, including one that carries a server
                    // response, keeps the generic text.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            string = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            string = "Failed to connect server";
                        }
                    }

                    Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
                } catch (NullPointerException nullPointer) {
                }
            }
        });
        // Caching is off, so every selection fetches fresh data. The request goes on the app-wide
        // queue.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the request parameters for one kind into a fresh map. Only buyPlan can fail, when the
     * device is offline or a required field is blank. Any kind not listed, such as data, asks for
     * planrenew. Every kind then gets the session values from shared preferences.
     */
    private boolean map_Key_Value(String customerprofile) {
        map = new HashMap<>();

        if(customerprofile.equals("buyPlan")){
            if(!checkEditTExtEmpty())
                return false;
            mapValueForPlan();
            map.put("function", "buyonlinecontract");

        }
        else if(customerprofile.equals("plan")){
            map.put("function", "plandetail");
            map.put("PlanID", strPlan);
        }
        else if(customerprofile.equals("make")){
            map.put("function", "modelagainstmake");
            // strModelID holds the selected make's ID, set in onItemSelected.
            map.put("MakeID", strModelID);
            map.put("DealerID",sharedPreferences.getString("DealerID",null));
        }
        else{
            map.put("function", "planrenew");
        }

        // A key missing from preferences is put into the map with a null value.
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("os", "android");
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        return true;
    }

    private void mapValueForPlan() {

        // Keys and values are parallel arrays of 27 entries each. The loop pairs them by position
        // and runs over arrValue, so adding a key without its value at the same index shifts every
        // later pair.
        String arrKey[]={"firstname","lastname","address","city","state","zip"
                ,"creditcardtype","acct","expmonth","expyear","cvv2"
                ,"prefered_plan_price","prefered_customer_delear",
                "customer_plan_selected","Mileage","Email","DealerID","VehicleMake"
                ,"VehicleModel","VehicleYear","VehicleType","VIN","previous_contractNo","vehicle_Type",
                "phone","TotalPrice","IsAutoReedem"};

        // Spinner-backed values (state, card type, month, year, make, model, vehicle type) come
        // from onItemSelected. Price, dealer, plan, contract and contact values come from the
        // plan-details reply. Any value not yet set is sent as null.
        String arrValue[]={etFullNmae.getText().toString(),etLastName.getText().toString()
                ,etaddress.getText().toString(),etCity.getText().toString(),strState,etZipPLan.getText().toString(),
                strCreditType,etCreditCardNo.getText().toString(),strmonth,strYear,etCCv.getText().toString(),
                strPrefredPrice,strDealerID,strPlanID,etCurrentMileage.getText().toString(),strEmail,strDealerID,
                strMake,strModel,strYearPLan,strVehicleType,etVin.getText().toString(),strContractNo,strNewOld,
                strPhone,strTotlaPrice,strIsAutoRedeem};

       for(int i=0;i<arrValue.length;i++){
           map.put(arrKey[i],arrValue[i]);
       }

    }


    private boolean checkEditTExtEmpty() {
        // Connectivity is checked before the fields, so an offline device gets one toast instead
        // of field errors.
        if (!new isNetworkAvailable(getActivity()).isConnectivity()) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            return false;
        }
        // Stops at the first blank field, so only that field gets an error and focus. Later fields
        // keep whatever error state they had before.
        for (int i = 0; i < arrEditextName.length; i++) {

            if (!checkUserame(arrEditextName[i], arrTExtinpuName[i], str_loginMsg))
                return false;

        }

        return true;
    }

    private boolean checkUserame(EditText editText, TextInputLayout textInputLayout, String error_Msg) {
        // Text made only of whitespace counts as blank.
        if (editText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(error_Msg);
            requestFocus(editText);
            return false;
        } else {
            // Clears an earlier error once the field is filled.
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }
    private void requestFocus(View view) {
        // Keeps the keyboard visible only when the field actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fills the form from a plan-details reply. The call order matters: contarctData sets
     * strREcentMileage and setGetPlanCost sets strPrefredPrice, and setDataToTextViewPlan reads
     * both.
     */
    private void setUpdateData() {
        try {
            contarctData();
            setGetPlanCost();
            setDataToTextViewPlan();
            setDataToNo_Services();
            JSONObject customer = jsonObject.getJSONObject("customer");
            strDealerID = customer.getString("DealerID");
            strEmail = customer.getString("PrimaryEmail");
            strPhone = customer.getString("PhoneHome");
            intStateIndex = Integer.parseInt(customer.getString("StateID"));
            // The first three entries only pad the array, so that indexes 3 to 7 line up with
            // arrEditextName slots 3 to 7: first name, last name, address, city and zip.
            arrJsonData = new String[]{customer.getString("CustomerFName"), customer.getString("CustomerFName"),
                    customer.getString("CustomerFName"), customer.getString("CustomerFName"), customer.getString("CustomerLName"),
                    customer.getString("CustomerAddressLine1"), customer.getString("CityName"), customer.getString("CustomerZIP")};
            // Starts at 3, so the mileage and coupon fields in slots 0 to 2 keep what was filled
            // above.
            int i=3;
            while(i<arrJsonData.length)
            {
                setJsonDataEdittext(arrEditextName[i], arrJsonData[i++]);
            }

        }catch (NullPointerException nullPoiner){

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the price values for the summary and for the purchase request.
     */
    private void setGetPlanCost() {
        try{
            JSONObject getPlanCost=jsonObject.getJSONObject("GetPlanCost");
            strPrefredPrice=getPlanCost.getString("PlanCost");
            strTotlaPrice=getPlanCost.getString("TotalPrice");
            strIsAutoRedeem=getPlanCost.getString("IsAutoReedem");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the existing contract. Mileage and VIN go into their fields; make, model, type and
     * year are kept as defaults that later spinner selections can replace.
     */
    private void contarctData() {
        try{
            strREcentMileage=jsonObject.getJSONObject("contract").getString("RecentMileage");
            etCurrentMileage.setText(strREcentMileage);

            strVin=jsonObject.getJSONObject("contract").getString("VIN");
            etVin.setText(strVin);

            strContractNo=jsonObject.getJSONObject("contract").getString("ContractNo");
            strMake=jsonObject.getJSONObject("contract").getString("MakeID");
            strModel=jsonObject.getJSONObject("contract").getString("ModelID");
            strVehicleType=jsonObject.getJSONObject("contract").getString("VehicleType");
            strYearPLan=jsonObject.getJSONObject("contract").getString("VehYear");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds six summary strings in the same order as arrTExtViewName: coverage, plan mileage,
     * sale date, expiry date, mileage limit and price.
     */
    private void setDataToTextViewPlan() {

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("GetPlanData");

            strPlanMileage = jsonArray.getJSONObject(0).getString("ValidityMileage");
            strPlanCoverage = jsonArray.getJSONObject(0).getString("ValidityDays");
            String planKm = jsonArray.getJSONObject(0).getString("Plankm");
            strPlanID = jsonArray.getJSONObject(0).getString("PlanID");


            Calendar calendar = Calendar.getInstance();
            int Month = calendar.get(Calendar.MONTH) + 1;
            int Date = calendar.get(Calendar.DATE);
            int Year = calendar.get(Calendar.YEAR);
            // Dates are formatted as month/day/year without zero padding.
            strSaleDate = Month + "/" + Date + "/" + Year;

            // coverage is given in months; the plan ends the day before
            int varMonth = Integer.parseInt(strPlanCoverage);
            // Example: with a coverage of 12 and a sale on the 15th, the month step lands on the
            // 15th a year later, and the day step below moves it back to the 14th.
            calendar.add(Calendar.MONTH, varMonth);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            int varMonth2 = calendar.get(Calendar.MONTH) + 1;
            int varDate2 = calendar.get(Calendar.DATE);
            int varYear2 = calendar.get(Calendar.YEAR);
            String strExpiryDATE = varMonth2 + "/" + varDate2 + "/" + varYear2;
            // The mileage limit is current mileage plus plan mileage, shown with the Plankm unit.
            // For example, 40000 + 12000 = 52000.
            int totalMileage = Integer.parseInt(strREcentMileage) + Integer.parseInt(strPlanMileage);

           arrJsonData = new String[]{strPlanCoverage + " Months", strPlanMileage + " " + planKm, strSaleDate, strExpiryDATE, totalMileage + " " + planKm, "$" + strPrefredPrice};
            int i = 0;
            while (i < arrJsonData.length) {
                setJsonDataTExtView(arrTExtViewName[i],arrJsonData[i++]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setJsonDataTExtView(TextView textView, String data) {
        textView.setText(data);
    }

    /**
     * Fills the two coupon fields. Each pass over GetPlanCoupon replaces arrJsonData, so the last
     * coupon is the one shown: its value in arrEditextName slot 1 and its title in slot 2.
     */
    private void setDataToNo_Services() {

        try {
            JSONArray jsonArray = this.jsonObject.getJSONArray("GetPlanCoupon");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object=jsonArray.getJSONObject(i);
                arrJsonData = new String[]{object.getString("CouponValue"),object.getString("CouponTitle")};
            }
            int i = 0;
            int j=1;
            while (i < arrJsonData.length) {
                    setJsonDataEdittext(arrEditextName[j++],arrJsonData[i++]);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setJsonDataEdittext(EditText editText, String data) {

        editText.setText(data);
    }

    /**
     * Puts a Select Plan placeholder first. onItemSelected and onClick treat its ID -00 as no
     * choice. The dealer's plans follow it; a JSON error leaves only the entries added so far.
     */
    private void setSpinnerSelectPlan() {
        ArrayList<PlanResell> arrayDropDown = new ArrayList<>();
        PlanResell  planRessell = new PlanResell();
        planRessell.setPlanName("Select Plan");
        planRessell.setPlanID("-00");
        arrayDropDown.add(planRessell);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("DealerPlans");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject plan = jsonArray.getJSONObject(i);
                planRessell = new PlanResell();
                planRessell.setPlanName(plan.getString("PlanDescription"));
                planRessell.setPlanID(plan.getString("PlanID"));
                arrayDropDown.add(planRessell);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<PlanResell> adapter = new ArrayAdapter<PlanResell>(getActivity(), android.R.layout.simple_spinner_item, arrayDropDown);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlan.setAdapter(adapter);
    }

    private void setSpinnerState() {
        ArrayList<ProfileState> arrData = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("List_States");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                profileState = new ProfileState();
                profileState.setState(data.getString("StateTitle"));
                profileState.setStateID(data.getString("StateID"));
                arrData.add(profileState);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<ProfileState> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_state.setAdapter(adapter);
        // Example: StateID 5 selects the fifth state in list order.
        spinner_state.setSelection(intStateIndex - 1);
    }

    /**
     * Builds one list of three card-type names, taken from keys 1, 2 and 3 of cardtypes.
     */
    private void serSpinnerCreditTypes() {
        ArrayList<CreditTypes> crditType = new ArrayList<>();
        CreditTypes creditTypes = null;
        try {
            JSONObject data = jsonObject.getJSONObject("cardtypes");
            creditTypes = new CreditTypes();
            creditTypes.setCreditName(data.getString("1"));
            creditTypes.setCreditName2(data.getString("2"));
            creditTypes.setCreditName3(data.getString("3"));
            crditType.add(creditTypes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<String> arrData = new ArrayList<>();
        arrData.add(creditTypes.getCreditName());
        arrData.add(creditTypes.getCreditName2());
        arrData.add(creditTypes.getCreditName3());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCreditType.setAdapter(adapter);
    }

    private void setSpinnerMonth() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrSpinnerMonth);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // spinnerDate holds the card expiry month.
        spinnerDate.setAdapter(adapter);
    }

    private void setSpinnerYear() {
        // Expiry year choices come from arrCreditYear, not from arrSpinnerYear.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrCreditYear);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(adapter);
    }

    private void setSpinnerMake() {
        ArrayList<PlanVehcileModel> arrData = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("MakeOfVehicles");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                PlanVehcileModel vehcileModel = new PlanVehcileModel();
                // Each make is stored in a PlanVehcileModel, with the make name and ID placed in
                // its model fields.
                vehcileModel.setModel(data.getString("Make"));
                vehcileModel.setModelID(data.getString("MakeID"));
                arrData.add(vehcileModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<PlanVehcileModel> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(adapter);
    }

    private void setSpinnerModel(){

        // Replaces the model list with the models of the make last requested.
        ArrayList<PlanVehcileModel> arrData = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("SpecifixModels");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                PlanVehcileModel vehcileModel = new PlanVehcileModel();
                vehcileModel.setModel(data.getString("Model"));
                vehcileModel.setModelID(data.getString("ModelID"));
                arrData.add(vehcileModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<PlanVehcileModel> adapter= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,arrData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(adapter);
    }

    private void setSpinnerYearNewPlan(){

        // Vehicle year choices run from 1900 to next year.
        ArrayAdapter<String> adapter= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,arrSpinnerYear);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYearPlan.setAdapter(adapter);
    }
    private void setSpinnerVehicleType(){
        // These labels must match the text compared in the vehicle-type case of onItemSelected.
        ArrayAdapter<String> adapter= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,arrVehcileType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVehicleType.setAdapter(adapter);
    }


    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
        // Each case copies the selection into the field that map_Key_Value or mapValueForPlan
        // later sends.
        Spinner sp=(Spinner)spinner;
         switch (sp.getId()){

             case R.id.spinner_Credittype:
                 strCreditType = sp.getSelectedItem().toString();
                 break;

             case R.id.spinner_DatePLan:
                 strmonth= sp.getSelectedItem().toString();
                 break;

             case R.id.spinner_Make:
                 PlanVehcileModel make=(PlanVehcileModel) sp.getSelectedItem();
                 // Both fields take the make's ID. strModelID is sent as MakeID in the model
                 // request, and strMake is sent as VehicleMake.
                 strModelID=make.getModelID();
                 strMake= make.getModelID();
                 // Choosing a make reloads the model spinner immediately.
                 services_Webservices("make");
                 break;

             case R.id.spinner_Model:
                 PlanVehcileModel Model=(PlanVehcileModel) sp.getSelectedItem();
                 strModel=Model.getModelID();
                 break;

             case R.id.spinner_PlanOR_Exprss:
                 PlanResell planResseller = (PlanResell) sp.getSelectedItem();
                 strPlan=planResseller.getPlanID();
                 // The placeholder sends nothing; any real plan loads its details.
                 if(!strPlan.equals("-00")){
                     services_Webservices("plan");
                 }
                 break;

             case R.id.spinner_StatePlan:
                 ProfileState state = (ProfileState) sp.getSelectedItem();
                 strState=state.getStateID();
                 break;

             case R.id.spinner_Year_Plan:
                 strYear= sp.getSelectedItem().toString();
                 break;

             case R.id.spinner_YearPLan:
                 strYearPLan= sp.getSelectedItem().toString();
                 break;

             case R.id.spinner_VehicleType:
                 strVehicleType = sp.getSelectedItem().toString();
                 // Maps the display label to the N or O code the server receives.
                 if(strVehicleType.equals("New vehicle")){
                     strVehicleType="N";
                 }
                 else{
                     strVehicleType="O";
                 }
                 break;

         }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDestroy() {
        // Cancels the latest request, so its callbacks are not delivered after the fragment is
        // destroyed.
        stringRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBuyPlan:
                // Hides the keyboard before validation may move focus to a blank field.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

              // A purchase needs a real plan chosen; otherwise the click does nothing.
              if(strPlan != null && !strPlan.equals("-00")){
                   services_Webservices("buyPlan");
               }
                break;



        }

    }

    private void finish_Fragment() {
        FragmentManager supportFragmentManager;
        supportFragmentManager = getActivity().getSupportFragmentManager();
        // Requests one back-stack pop for each entry in the back stack.
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.popBackStack();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back goes to the dashboard through the host activity, which must be a
                    // Drawer_MyPCP for the cast to work. Returning true consumes the key, so the
                    // default back handling does not run.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);

                        return true;
                    }
                }
                // Other keys, and back events other than the initial press, pass through.
                return false;
            }
        });
    }

}
