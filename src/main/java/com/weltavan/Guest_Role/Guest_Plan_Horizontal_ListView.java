/*
 * Shows service plan rates as a list and lets the user fetch new rates through a filter dialog.
 * The rate data is JSON stored under the "planScan" preference. setData_ListView turns its plans
 * into a static list of section headers and child rows for a RecyclerView. setSpinnerCoverage
 * builds the coverage spinner from that same list, so the list must be built first. The filter
 * button opens a dialog whose trim, manufacturer and wrap-rate spinners and option checkboxes set
 * fields through onItemSelected; search checks those fields, builds a parameter map and sends it
 * with Volley. A successful reply replaces "planScan", the list is rebuilt from it, and the chosen
 * trim and options are saved to preferences.
 */
package com.weltavan.Guest_Role;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.HorizontalAdapter;
import com.weltavan.Ancillary_Coverages.Guest_Warrenty_Filter;
import com.weltavan.Guest_Role.Model_Classes.SectionDataModel;
import com.weltavan.Guest_Role.Model_Classes.SingleItemModel;
import com.weltavan.Item_Interface.ChildItem_Lv;
import com.weltavan.Item_Interface.Item_MYPCP;
import com.weltavan.Item_Interface.Section_Lv;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.GetHashmap_Values;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanVehcileModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item-selected listener for all four spinners and tells them apart by view ID in
 * onItemSelected.
 */
public class Guest_Plan_Horizontal_ListView extends Fragment implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    /**
     * Inflated once and kept, so later onCreateView calls return the same hierarchy without
     * running the setup again.
     */
    View view;
    HorizontalAdapter horizontalAdapter;
    RecyclerView rv_horizontal;
    ImageButton imgBtnFilter;
    private Spinner spinnerCoverage, spinnerManufacturer, spinner_WrapRates;
    private Button btnSearch;
    ArrayList<SectionDataModel> allSampleData;

    ProgressBar progressBar;

    /**
     * Selected positions of the trim, manufacturer and wrap-rate spinners. Position 0 is each
     * spinner's placeholder entry, which checkSpinner treats as not chosen, and these fields start
     * at 0.
     */
    private int trimvalue, manufacture_value, wrap_RatesValue;
    /**
     * Values sent with the rate request: the selected trim's model ID, and "Y" or "N" for
     * manufacturer and wrap rates.
     */
    private String strTrim, strManufacturer, strWrapRates;
    SharedPreferences sharedPreferences;
    /**
     * The filter dialog; it is replaced by a new instance after each close or search, so the next
     * opening starts from an empty dialog.
     */
    private AlertDialog builder;
    CheckBox cbFour, cbCylinder12, cbWheel, cbDisel, cbCharged, cbTurbo,
            cbCylinder10, cbPowertech, cbCommercial, cbHybrid, cbSnow, cbEco, cbOversized;
    /**
     * Index-aligned with strArrCheckbox: the checkbox at position i sends code i, so reordering
     * either array changes which code a box sends.
     */
    private CheckBox[] arrCheckbox;
    private String[] strArrCheckbox = {"4X4", "12C", "AWD", "DSL", "SUP", "TUR", "10C",
            "PTE", "C/U", "HYB", "SNW", "ECO", "LFT"};
    private boolean userSelect = false;

    private HashMap<String, String> map;
    public static HttpStringRequest stringRequest;
    private JSONObject jsonObject;
    private JSONArray jsonArray, jsonNestedArray;
    /**
     * Rows for the plan list, rebuilt on each setData_ListView call; it is static, so every
     * instance of this fragment shares it.
     */
    private static ArrayList<Item_MYPCP> listSection;
    /**
     * JSON keys read from the plan and rate objects in the stored response.
     */
    public static String GUEST_PLAN_PRICE = "NetDealerCost", GUEST_PLAN_COST = "customerCost";
    public static String GUEST_PLAN_PLANCODE = "ProductCode",GUEST_PLAN_CONTRACT_PREFIX="ContractPrefix";
    public static String GUEST_PLAN_DED_OPTION_ID = "DedOptionId";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A kept view skips this block, so listeners and data are bound once per fragment
        // instance.
        if (view == null) {

            view = inflater.inflate(R.layout.guest_horizontal, null);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
            builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
            progressBar = new ProgressBar(getActivity());
            init_Widgets(view);

            allSampleData = new ArrayList<SectionDataModel>();
            // -1 shows every plan from the stored response; setSpinnerCoverage must come after
            // this because it reads the listSection built here.
            setData_ListView(-1);
            setSpinnerCoverage();

            imgBtnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationDialogue();

                }
            });

        }
        return view;

    }

    /**
     * Binds the views in the fragment layout; the filter dialog's spinners and checkboxes are
     * bound later, in notificationDialogue.
     */
    private void init_Widgets(View view){
        rv_horizontal = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        imgBtnFilter = (ImageButton) view.findViewById(R.id.imgBtn_Plan_Filter);
        spinnerCoverage = (Spinner) view.findViewById(R.id.spinner_CoverageFilter);
        spinnerCoverage.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // All four spinners share this listener, so the view ID decides which field is updated.
        Spinner spin = (Spinner) adapterView;
        switch (spin.getId()) {

            case R.id.spinner_CoverageFilter:
                int selectedItemPosition = spin.getSelectedItemPosition();
                Log.d("json position", selectedItemPosition + "");
                // Position 0 is the ALL COVERAGES entry; any other position p is passed as is, and
                // setData_ListView shows plan p-1, so position 2 shows only the second plan. The
                // coverage spinner keeps all its entries because it is not refilled here.
                if (spin.getSelectedItem().toString().equals("ALL COVERAGES"))
                    setData_ListView(-1);
                else
                    setData_ListView(selectedItemPosition);
                break;

            case R.id.spinner_trimFilter:
                trimvalue = spin.getSelectedItemPosition();
                // The trim spinner holds PlanVehcileModel items, so the cast yields the model ID
                // sent as ProducerID; the placeholder's ID is "-00".
                PlanVehcileModel modelVehcile= (PlanVehcileModel) spin.getSelectedItem();
                strTrim=modelVehcile.getModelID();
                break;

            case R.id.spinner_Manufacture_Filter:
                manufacture_value = spin.getSelectedItemPosition();
                strManufacturer = spin.getSelectedItem().toString();
                // Only "Yes" maps to "Y". "No" and the placeholder both map to "N", but
                // checkSpinner rejects the placeholder by its position.
                if (strManufacturer.equals("Yes")) {
                    strManufacturer = "Y";
                } else {
                    strManufacturer = "N";
                }
                break;

            case R.id.spinner_WrapratesFilter:
                wrap_RatesValue = spin.getSelectedItemPosition();
                strWrapRates = spin.getSelectedItem().toString();
                if (strWrapRates.equals("Yes"))
                    strWrapRates = "Y";
                else
                    strWrapRates = "N";
                break;


        }

    }

    /**
     * Marks that the user touched the view; returning false lets the view still handle the touch
     * itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        userSelect=true;
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows the current progressBar centred over the whole screen by wrapping it in a full-size
     * LinearLayout added to the activity's content view. The bar must have no parent before this
     * call, since a view can have only one parent.
     */
    public void create_ProgressBar() {
        LinearLayout lltProgressBar = new LinearLayout(getActivity());
        lltProgressBar.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getActivity().addContentView(lltProgressBar, lytp);
        lltProgressBar.addView(progressBar);
    }

    /**
     * Builds the request map, shows a progress overlay, closes the filter dialog and queues the
     * rate request; the reply handlers then hide the bar and enable search again.
     */
    private void services_Webservices(String function_Name) {
        // Stops before any UI change or network call while a filter spinner still shows its
        // placeholder.
        if (!map_Key_Value(function_Name))
            return;

        // Both outer branches do the same thing: a bar still attached to an earlier overlay is
        // detached and replaced by a new ProgressBar before a fresh overlay is added.
        if (progressBar.isShown()) {
            Log.d("progressBar", "isShown");
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }

        } else if (progressBar.getParent() != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            progressBar = new ProgressBar(getActivity());
            create_ProgressBar();
        } else {
            create_ProgressBar();
        }

        // Disabled while the request is in flight so search cannot be sent twice; both reply
        // handlers enable it again.
        btnSearch.setEnabled(false);
        builder.dismiss();
        // A new dialog instance is needed because notificationDialogue sets the view and title on
        // the current one.
        builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();

        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9",
                map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Hides the bar; it stays attached to its overlay until the next search detaches
                // it.
                progressBar.setVisibility(View.GONE);
                btnSearch.setEnabled(true);
                try {

                    jsonObject = new JSONObject(s);
                    Log.d("JSonREsponse", jsonObject + "");

                    String strJsonStringChunk = jsonObject.toString();
                    // Logs the reply in 1000-character pieces to keep each log line short. A
                    // 2500-character reply gives i = 0..2 and the pieces 0-1000, 1000-2000 and
                    // 2000-2500; at exactly 2000 characters the last piece is empty.
                    int maxLogStringChunk = 1000;
                    for (int i = 0; i <= strJsonStringChunk.length() / maxLogStringChunk; i++) {
                        int start = i * maxLogStringChunk;
                        int end = (i + 1) * maxLogStringChunk;
                        end = end > strJsonStringChunk.length() ? strJsonStringChunk.length() : end;
                        Log.v("json", strJsonStringChunk.substring(start, end));
                    }

                    // On success the raw reply replaces "planScan", so the list and coverage
                    // spinner are rebuilt from it with all plans shown, and the chosen trim ID and
                    // checkbox options are saved.
                    if (jsonObject.getInt("success") == 1) {
                        sharedPreferences.edit().putString("planScan", jsonObject.toString()).commit();
                        setData_ListView(-1);
                        setSpinnerCoverage();
                        sharedPreferences.edit().putString("guest_trimID", strTrim).commit();
                        // Hands this dialog's checkboxes to Guest_Warrenty_Filter before
                        // saveCheckBox reads codes from that class's strArrCheckbox.
                        Guest_Warrenty_Filter.arrCheckbox=arrCheckbox;
                        saveCheckBox();
                    } else {
                        // A reply whose success is not 1 shows the server's message field as a
                        // toast.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    // Parse failures are only printed, and a NullPointerException in this block is
                    // dropped without any output.
                    e.printStackTrace();

                } catch (NullPointerException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", error+"");
                try {
                    progressBar.setVisibility(View.GONE);
                    btnSearch.setEnabled(true);
                    // Default text, kept when the server answered with an error status.
                    String error_message = "MYPCP app encountered an internal error. Please try again.";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        // Exact class comparison, so only these two Volley error types get their
                        // own text; subclasses fall back to the default.
                        if (error.getClass().equals(TimeoutError.class)) {
                            error_message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            error_message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), error_message, Toast.LENGTH_LONG).show();


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Volley caching is off so each search reaches the server.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 65 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 65 * 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        // Volley waits 30 seconds on the first attempt and retries with its default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared queue held by AppSingleton; Volley runs the listeners above on the
        // main thread when the request completes.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Stores the checked option codes under "guest_checkbox_Option", or "nocheckBox" when no box
     * is checked.
     */
    private void saveCheckBox(){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove("guest_checkbox_Option");
        // This value is committed first and stays when no box is checked.
        editor.putString("guest_checkbox_Option","nocheckBox");
        editor.commit();
        String strOption="";
        // Codes come from Guest_Warrenty_Filter.strArrCheckbox by the same index, and each checked
        // box commits the list so far. With codes A then B checked, the stored value becomes "A",
        // then ",A,B" without its leading comma, which is "A,B".
        for (int i=0;i<arrCheckbox.length;i++){
            if (arrCheckbox[i].isChecked()) {
                strOption = strOption + "," + Guest_Warrenty_Filter.strArrCheckbox[i];
                editor.putString("guest_checkbox_Option",strOption.substring(1)).commit();
            }
        }

    }

    /**
     * Rebuilds the request map from scratch and returns false, with no parameters added, when a
     * filter spinner is unset.
     */
    private boolean map_Key_Value(String function_name) {

        Log.d("Function name", function_name);
        map = new HashMap<>();
        if (!checkSpinner())
            return false;

        String strOption = "";
        // Joins the codes of the checked boxes with commas, so checking the first and third boxes
        // gives "4X4,AWD"; with none checked, no Option key is sent.
        for (int i = 0; i < arrCheckbox.length; i++) {
            if (arrCheckbox[i].isChecked()) {
                strOption = strOption + "," + strArrCheckbox[i];
                map.put("Option", strOption.substring(1));
            }
        }

        GetHashmap_Values hashmap_values=new GetHashmap_Values(getActivity());
        // The fixed keys below are put after this call, so they replace any value it set under the
        // same key.
        hashmap_values.mapValueForPlan(map);

        Bundle bundle =getArguments();

        map.put("ProducerID", strTrim);
        map.put("WrapRate", strWrapRates);
        map.put("NewUsed", strManufacturer);
        map.put("function", "getrates");

        // Dealer and product values come from preferences and from static fields of
        // Guest_More_Products; a missing preference puts null into the map.
        map.put("DealerID", sharedPreferences.getString("dealerIdScan", null));
        map.put("ApiDealerID", Guest_More_Products.API_DealerID);
        map.put("product_id", Guest_More_Products.ProductID_Scan);
        map.put("OdometerRequired", sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null));
        map.put("SPPEnablePayment", sharedPreferences.getString(Guest_More_Products.Prodcut_SPP_ENABLE_PAY, null));
        map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));

        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

        // A null role ID skips both branches, so no isAdmin key is sent. Roles "1", "2", "3" and
        // "7" are sent as admin with pcp_user_id; any other role is sent as a customer with
        // contract, customer, VCS flag and auth token.
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {

            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                map.put("isAdmin", "1");
                Log.d("Admin", "json");

            } else {
                map.put("isAdmin", "0");
                map.put("ContractID", sharedPreferences.getString("contract_id", null));
                map.put("CustomerID", sharedPreferences.getString("customer_id", null));
                map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                map.put("auth_token", sharedPreferences.getString("auth_token", null));
                Log.d("Customer", "json");
            }
        }

        // the auth token is kept out of the log
        HashMap<String, String> logMap = new HashMap<>(map);
        logMap.remove("auth_token");
        Log.d("URL Params : ", logMap.toString());
        return true;
    }

    /**
     * Checks the spinners in the order Trim, Manufacturer, Wrap Rates and shows a toast only for
     * the first one still at position 0, so one missing choice is reported at a time.
     */
    private boolean checkSpinner() {
        int value[] = {trimvalue, manufacture_value, wrap_RatesValue};
        String spinnername[] = {"Trim", "Manufacturer", "Wrap Rates"};
        for (int i = 0; i < value.length; i++) {
            if (value[i] == 0) {
                Toast.makeText(getActivity(), "Please select " + spinnername[i], Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds listSection from the "planScan" JSON and gives the RecyclerView a new
     * HorizontalAdapter over it. For each selected plan it adds a Section_Lv header, one
     * ChildItem_Lv row built from the plan's Name object, and one ChildItem_Lv row for each key of
     * its Month object.
     */
    private void setData_ListView(int spinnerPosition) {

        listSection=new ArrayList<>();
        try {
            jsonObject = new JSONObject(sharedPreferences.getString("planScan", null));
            // Also saves the reply's order_id under Guest_Plan_Detail.GUEST_ORDER_ID each time the
            // list is built.
            sharedPreferences.edit().putString(Guest_Plan_Detail.GUEST_ORDER_ID,jsonObject.getString("order_id")).commit();
            jsonArray = jsonObject.getJSONArray("plans");
            Log.d("json guest plan detail", jsonArray+"");
            ChildItem_Lv si = null;
            int start = 0, end = 0;
            // -1 selects the whole plans array; a coverage spinner position p selects only index
            // p-1, so p = 1 gives start 0 and end 1.
            if (spinnerPosition == -1) {
                start = 0;
                end = jsonArray.length();
            } else {
                start = spinnerPosition - 1;
                end = spinnerPosition;
            }
            for (int i = start; i < end; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Section_Lv sectionDataModel = new Section_Lv(jsonObject.getString("scPlanDescription"),jsonObject.getString(GUEST_PLAN_PLANCODE));
                listSection.add(sectionDataModel);

                JSONObject jsonObjectYear = jsonObject.getJSONObject("Name");
                ArrayList<SingleItemModel> singleItemModels = new ArrayList<SingleItemModel>();
                // Each row's item list starts with a blank item whose months and miles are "no".
                // It is followed by one item per Name key, with that key's value copied into id,
                // cost and price.
                modelClass_AddData("", "", "","no","no",jsonObject.getString("scPlanDescription"),jsonObject.getString(GUEST_PLAN_PLANCODE),jsonObject.getString(GUEST_PLAN_CONTRACT_PREFIX), singleItemModels);
                for (int j = 0; j < jsonObjectYear.names().length(); j++) {
                    Log.v("json", "key = " + jsonObjectYear.names().getString(j) +
                            " value = " + jsonObjectYear.get(jsonObjectYear.names().getString(j)));

                    modelClass_AddData(jsonObjectYear.get(jsonObjectYear.names().getString(j))+"",jsonObjectYear.get(jsonObjectYear.names().getString(j))+"",jsonObjectYear.get(jsonObjectYear.names().getString(j))+"","no","no",
                            jsonObject.getString("scPlanDescription"),jsonObject.getString(GUEST_PLAN_PLANCODE),jsonObject.getString(GUEST_PLAN_CONTRACT_PREFIX),singleItemModels);

                    // A new ChildItem_Lv is made for every key and all of them share
                    // singleItemModels, so only the one from the last key is added below.
                    si = new ChildItem_Lv( jsonObject.getString(GUEST_PLAN_PLANCODE),jsonObject.getString(GUEST_PLAN_CONTRACT_PREFIX),"","","","");
                    si.setAr(singleItemModels);
                }
                si.setSC_Desc(jsonObject.getString("scPlanDescription"));
                listSection.add(si);



                //month object
                JSONObject jsonObject2 = jsonObject.getJSONObject("Month");
                // Each Month entry becomes its own row: a first item that carries only months and
                // odometer, then one item per Rates entry with DedOptionId, customerCost and
                // NetDealerCost.
                for (int k = 0; k < jsonObject2.names().length(); k++) {

                    JSONObject jsonObject_month_id = jsonObject2.getJSONObject(jsonObject2.names().getString(k));
                    ArrayList<SingleItemModel> month_Arr = new ArrayList<SingleItemModel>();

                    String months=jsonObject_month_id.getString("months");
                    String miles=jsonObject_month_id.getString("odometer");
                    jsonNestedArray = jsonObject_month_id.getJSONArray("Rates");
                    modelClass_AddData("", "", "",months,miles,jsonObject.getString("scPlanDescription"),jsonObject.getString(GUEST_PLAN_PLANCODE),jsonObject.getString(GUEST_PLAN_CONTRACT_PREFIX),month_Arr);

                    for (int r = 0; r < jsonNestedArray.length(); r++) {
                        JSONObject jsonObject_month = jsonNestedArray.getJSONObject(r);
                        modelClass_AddData(jsonObject_month.getString(GUEST_PLAN_DED_OPTION_ID),jsonObject_month.getString(GUEST_PLAN_COST),
                                jsonObject_month.getString(GUEST_PLAN_PRICE),months,miles,jsonObject.getString("scPlanDescription"),jsonObject.getString(GUEST_PLAN_PLANCODE),jsonObject.getString(GUEST_PLAN_CONTRACT_PREFIX)
                                ,month_Arr);
                    }
                    si = new ChildItem_Lv(jsonObject.getString(GUEST_PLAN_PLANCODE),jsonObject.getString(GUEST_PLAN_CONTRACT_PREFIX),"","","","");
                    si.setAr(month_Arr);
                    si.setSC_Desc(jsonObject.getString("scPlanDescription"));
                    listSection.add(si);

                }

            }
        } catch (Exception e) {
            // Any parse error stops the build. Rows added before it stay in listSection and are
            // still shown below, and a missing "planScan" leaves the list empty.
            e.printStackTrace();
        }

        rv_horizontal.setHasFixedSize(true);
        HorizontalAdapter horizontalAdapter = new HorizontalAdapter(getActivity(), listSection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_horizontal.setLayoutManager(layoutManager);
        rv_horizontal.setAdapter(horizontalAdapter);
    }

    /**
     * Puts one rate value with its plan code, prefix and description into a SingleItemModel and
     * appends it to the given list, which the caller then attaches to a ChildItem_Lv.
     */
    private void modelClass_AddData(String id, String cost, String price,String Month, String Miles,String PlanDesc,String planCode,String prefix, ArrayList<SingleItemModel> singleItemModels) {
        SingleItemModel singleItem1 = new SingleItemModel();
        singleItem1.setID(id);
        singleItem1.setCost(cost);
        singleItem1.setPrice(price);
        singleItem1.setMonth(Month);
        singleItem1.setMileage(Miles);
        singleItem1.setPlanDesc(PlanDesc);
        singleItem1.setPlanCode(planCode);
        singleItem1.setPrefix(prefix);

        singleItemModels.add(singleItem1);
    }

    /**
     * Fills the coverage spinner with ALL COVERAGES plus getMiles() of each listSection entry
     * whose islvSection() is true. onItemSelected turns position p into plan p-1, so the two match
     * only while there is one such entry per plan, in plan order, and listSection holds all plans.
     */
    private void setSpinnerCoverage() {
        ArrayList<String> coverage = new ArrayList<String>();
        coverage.add("ALL COVERAGES");
        Log.d("json size",listSection.size()+"");
        for (int i = 0; i < listSection.size(); i++) {
            if (listSection.get(i).islvSection()) {
                Log.d("jsonmiles", listSection.get(i).getMiles());
                coverage.add(listSection.get(i).getMiles());
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, coverage);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCoverage.setAdapter(arrayAdapter);
    }

    private void setSPinnerManufacturer() {
        // Position 0 is a placeholder that checkSpinner rejects; positions 1 and 2 send "N" and
        // "Y".
        String[] items = new String[]{"NEW FROM MANUFACTURER", "No", "Yes"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerManufacturer.setAdapter(adapter);

    }

    private void setSpinner_WrapRates() {
        String[] items = new String[]{"WRAP RATES", "No", "Yes"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_WrapRates.setAdapter(adapter);

    }

    /**
     * Fills the current dialog with the filter layout, binds its spinners and checkboxes to fields
     * and shows it; a call made while the dialog is showing does nothing. Back presses and outside
     * touches cannot cancel the dialog, so it closes only through Close or Search.
     */
    public void notificationDialogue() {
        if (!builder.isShowing()) {
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            LayoutInflater factory = getActivity().getLayoutInflater();
            View view = factory.inflate(R.layout.horiozontal_filter, null);
            builder.setView(view);

            final View title_view = factory.inflate(R.layout.dialogue_titleview, null);
            builder.setCustomTitle(title_view);
            TextView tvtitle = (TextView) title_view.findViewById(R.id.tvDialogueTitle);
            tvtitle.setText("Filter Rates");

            Button btn_notification_Close = (Button) view.findViewById(R.id.btnClose);
            btnSearch = (Button) view.findViewById(R.id.btnfilterSearch);
            Spinner spinner_trim = (Spinner) view.findViewById(R.id.spinner_trimFilter);
            spinnerManufacturer = (Spinner) view.findViewById(R.id.spinner_Manufacture_Filter);
            spinner_WrapRates = (Spinner) view.findViewById(R.id.spinner_WrapratesFilter);

            cbFour = (CheckBox) view.findViewById(R.id.cb_GuestScan_Four);
            cbCylinder12 = (CheckBox) view.findViewById(R.id.cb_guestScan_Cylinder_pro);
            cbWheel = (CheckBox) view.findViewById(R.id.cb_guestScan_Wheel);
            cbDisel = (CheckBox) view.findViewById(R.id.cb_guestScan_Diesel);
            cbTurbo = (CheckBox) view.findViewById(R.id.cb_guestScan_Turbo);
            cbCharged = (CheckBox) view.findViewById(R.id.cb_guestScan_Charged);
            cbCylinder10 = (CheckBox) view.findViewById(R.id.cb_guestScan_Cylinder10);
            cbPowertech = (CheckBox) view.findViewById(R.id.cb_guestScan_PowerTech);
            cbCommercial = (CheckBox) view.findViewById(R.id.cb_guestScan_Commercail);
            cbHybrid = (CheckBox) view.findViewById(R.id.cb_guestScan_Hybrid);
            cbEco = (CheckBox) view.findViewById(R.id.cb_guestScan_Eco);
            cbSnow = (CheckBox) view.findViewById(R.id.cb_guestScan_Snow);
            cbOversized = (CheckBox) view.findViewById(R.id.cb_guestScan_Oversized);


            setSpinnerTrim(spinner_trim);
            setSPinnerManufacturer();
            setSpinner_WrapRates();

            spinner_trim.setOnItemSelectedListener(this);
            spinnerManufacturer.setOnItemSelectedListener(this);
            spinner_WrapRates.setOnItemSelectedListener(this);


            // This order fixes the code each box sends: cbFour sends 4X4, cbCylinder12 12C,
            // cbWheel AWD, cbDisel DSL, cbCharged SUP, cbTurbo TUR, and so on through cbOversized,
            // which sends LFT.
            arrCheckbox = new CheckBox[]{cbFour, cbCylinder12, cbWheel, cbDisel, cbCharged,
                    cbTurbo, cbCylinder10, cbPowertech, cbCommercial, cbHybrid, cbSnow, cbEco, cbOversized};


            try {
                btn_notification_Close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                        // The closed dialog already holds this filter view, so a new instance is
                        // made for the next opening.
                        builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                    }
                });

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        services_Webservices("data");
                    }
                });

                // The slide animation is set on the window before show() so that it applies when
                // the dialog first appears.
                builder.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
                builder.show();


            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the trim spinner with a placeholder whose ID is "-00", followed by one entry per item
     * of "dealerproducerid" in the stored "trim_value" JSON.
     */
    private void setSpinnerTrim(Spinner spinner_Trim) {

        ArrayList<PlanVehcileModel> arrayList_trim=new ArrayList<>();
        PlanVehcileModel vehicleTrim= new PlanVehcileModel();
        vehicleTrim.setModel("Trim");
        vehicleTrim.setModelID("-00");
        arrayList_trim.add(vehicleTrim);


        try {
            JSONObject jsonObject=new JSONObject(sharedPreferences.getString("trim_value",null));
            JSONArray jsonArray=jsonObject.getJSONArray("dealerproducerid");
            for (int i=0;i<jsonArray.length();i++){
                JSONObject object=jsonArray.getJSONObject(i);
                PlanVehcileModel model= new PlanVehcileModel();
                model.setModel(object.getString("DealerName"));
                // The ID sent as ProducerID joins partition and number with a slash, so partition
                // 5 and number 120 give "5/120".
                model.setModelID(object.getString("DealerPartition")+"/"+object.getString("DealerNumber"));
                arrayList_trim.add(model);
            }

        } catch (JSONException e) {
            // On a JSON error, the entries read so far are kept, which always includes the
            // placeholder.
            e.printStackTrace();
        }

        ArrayAdapter<PlanVehcileModel> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayList_trim);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_Trim.setAdapter(arrayAdapter);

    }


}
