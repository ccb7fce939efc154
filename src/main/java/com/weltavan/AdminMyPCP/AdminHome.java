/*
 * Lets an admin search contracts by one chosen field, either typed or scanned from a barcode. The
 * spinner labels come from stored preferences and line up index by index with arrField, which
 * holds the field names the server expects. A search posts the chosen field name and the
 * trimmed-checked text. Each returned contract is flattened into a HashMap keyed by the public
 * constants and appended to the static listAdminResult, which is then left for AdminHome_Result to
 * read. A scan fills the text box, selects the second spinner entry and searches at once. Back
 * opens a new AdminDashBoard.
 */
package com.weltavan.AdminMyPCP;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.rey.material.widget.Spinner;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminHome extends Fragment implements View.OnClickListener, Spinner.OnItemSelectedListener {
    EditText etSearch;
    TextInputLayout tiSearch;
    Button btnSearch,btnMore_Product;
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    Spinner spinnerAdminType;
    private String spinnerSelected;

    private static final String str_loginMsg = "Please type here";
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Shared with the result screen through this static field. It is recreated empty in
     * onViewCreated, and successful responses only append to it.
     */
    public static ArrayList<HashMap<String, String>> listAdminResult;
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private HttpStringRequest stringRequest;
    JSONObject jsonObject;

    /**
     * Keys for each contract map. Some differ from the JSON field they hold; for example,
     * ContractNo is stored under "ContractNoResult" and VIN under "VIN_Result".
     */
    public static final String ADMIN_CONTRACTNO = "ContractNoResult";
    public static final String ADMIN_CONTRACTID = "AdminContractID";
    public static final String ADMIN_CUSTOMER_ID = "CustomerID";
    public static final String STATUS = "StatusContract";
    public static final String ADMIN_STATUS = "Status";
    public static final String ADMIN_MATURED = "ExpiryReason";
    public static final String ADMIN_CANCELED = "CancellationReason";
    public static final String VIN = "VIN_Result";
    public static final String CUSTOMER_NAME = "CustomerName_Result";
    public static final String PLAN_Result = "PlanDesc";

    /**
     * Holds the server "message" from the most recent successful search.
     */
    public static String strNoResult_Msg;

    /**
     * Field names in the same order as the spinner labels, so position 1 is "VIN" and position 4
     * is "PhoneHome".
     */
    private String[] arrField;

    public AdminHome() {
    }

    SparkButton imgScanbarCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adminhome, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        return view;
    }

    private void init_Widgets(View view) {
        imgScanbarCode = (SparkButton) view.findViewById(R.id.btnVinScanner);
        etSearch = (EditText) view.findViewById(R.id.etAdminSearch);
        tiSearch = (TextInputLayout) view.findViewById(R.id.tilayoutAdminHome);
        btnSearch = (Button) view.findViewById(R.id.btnAdminSearch);
        btnMore_Product = (Button)view.findViewById(R.id.btnGuestProducts);
        progressBar = (ProgressBar) view.findViewById(R.id.pbAdminHome);
        spinnerAdminType = (Spinner) view.findViewById(R.id.spinnerSearchAdmin);
        spinnerAdminType.setOnItemSelectedListener(this);
        spinnerData();
        btnSearch.setOnClickListener(this);
        btnMore_Product.setOnClickListener(this);
        imgScanbarCode.setOnClickListener(this);

    }

    private void spinnerData() {
        // Display labels are read from preferences. A key that was never saved gives a null entry
        // at that position.
        String[] arrList = {sharedPreferences.getString("ContractNo", null),
                sharedPreferences.getString("VIN",null),
                sharedPreferences.getString("CustomerName",null),
                sharedPreferences.getString("PrimaryEmail",null),
                sharedPreferences.getString("PhoneHome",null)};

        arrField = new String[]{"ContractNo","VIN","CustomerName","PrimaryEmail","PhoneHome"};

        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, arrList);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdminType.setAdapter(myAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listAdminResult = new ArrayList<>();
    }


    /**
     * Runs validation first, then posts a searchcontract request whose response fills
     * listAdminResult.
     */
    private void services_Webservices() {

        // Empty or whitespace-only text shows the error and stops before any request is made.
        if (!checkUserame(etSearch, tiSearch, str_loginMsg)) {
            return;
        }
        // The search button is disabled while the request is in flight, so it cannot be submitted
        // twice. Both callbacks enable it again.
        btnEnable_Progressbar(false,View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("function", "searchcontract");
        // spinnerSelected is set only in onItemSelected and stays null until that listener has
        // run.
        params.put("search_by", spinnerSelected);
        params.put("top_search_field", etSearch.getText().toString());
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

        stringRequest = new HttpStringRequest("https://dealer-service.example/mobile/webservices/final.php?version=9", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        btnEnable_Progressbar( true,View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse", String.valueOf(jsonObject));
                            final int intStatus = jsonObject.getInt("success");
                            if (intStatus == 1) {
                                strNoResult_Msg = jsonObject.getString("message");
                                JSONArray jsonArray = jsonObject.getJSONArray("contracts");
                                // A missing field makes getString throw mid-loop. Maps added
                                // before that point stay in listAdminResult, and no navigation
                                // happens.
                                for (int anInt = 0; anInt < jsonArray.length(); anInt++) {
                                    // This local JSONObject hides the field of the same name
                                    // within the loop.
                                    JSONObject jsonObject = jsonArray.getJSONObject(anInt);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(ADMIN_CONTRACTNO, jsonObject.getString("ContractNo"));
                                    map.put(VIN, jsonObject.getString("VIN"));
                                    map.put(STATUS, jsonObject.getString("StatusContract"));
                                    map.put(PLAN_Result, jsonObject.getString("PlanDesc"));
                                    map.put(CUSTOMER_NAME, jsonObject.getString("CustomerName"));
                                    map.put(ADMIN_CONTRACTID, jsonObject.getString("ContractID"));
                                    map.put(ADMIN_CUSTOMER_ID, jsonObject.getString("CustomerID"));
                                    map.put(ADMIN_STATUS, jsonObject.getString("Status"));
                                    map.put(ADMIN_MATURED, jsonObject.getString("ExpiryReason"));
                                    map.put(ADMIN_CANCELED, jsonObject.getString("CancellationReason"));
                                    listAdminResult.add(map);
                                }
                                ((Drawer_MyPCP) getActivity()).getFragment(new AdminHome_Result(), -1);

                            } else {
                                Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (NullPointerException e) {

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                btnEnable_Progressbar( true, View.GONE);
                try {
                    String msg = "MyPCP app encountered an internal error. Please try again.";
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            msg = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            msg = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {

                }

            }
        });

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * The button state and the progress bar are always changed together, so one call covers both
     * the start and the end of a request.
     */
    private void btnEnable_Progressbar(boolean enable, int view) {
        btnSearch.setEnabled(enable);
        progressBar.setVisibility(view);
    }


    /**
     * Returns false and shows strMsg on the layout when the trimmed text is empty. Otherwise it
     * clears the error display and returns true.
     */
    private boolean checkUserame(EditText et, TextInputLayout inputLayout, String strMsg) {
        if ((et.getText().toString().trim()).isEmpty()) {
            inputLayout.setError(strMsg);
            requestFocus(et);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdminSearch:
                // Hides the keyboard before searching so it does not cover the progress bar or the
                // next screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                services_Webservices();
                break;

            case R.id.btnGuestProducts:
                ((Drawer_MyPCP)getActivity()).getFragment(new Guest_More_Products(), -1);
                break;

            case R.id.btnVinScanner:
                scanQRandBarCode();
                break;
        }
    }

    @Override
    public void onItemSelected(Spinner parent, View view, int position, long id) {

                // Translates the spinner position into the field name sent as search_by. For
                // example, position 2 gives "CustomerName".
                spinnerSelected = arrField[position];
    }

    private void scanQRandBarCode() {
        // Starts the ZXing scan tied to this fragment, so the result comes back through this
        // fragment's onActivityResult.
        IntentIntegrator.forSupportFragment(this).initiateScan(); // for fragment

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results not produced by the scanner. Those are
        // passed on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the user left the scanner without a scan.
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(getActivity(), "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                etSearch.setText("" + result.getContents());
                // Selects the second entry, whose field name in arrField is "VIN", before the
                // scanned text is searched.
                spinnerAdminType.setSelection(1);
                services_Webservices();
                Log.d("json scanned", result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // Prints the scan contents again whenever a scanner result arrived, even after a cancel.
        if (result != null) {
            System.out.print("Scanned: " + result.getContents());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        ((Drawer_MyPCP) getActivity()).getFragment(new AdminDashBoard(), -2);
                        return true;
                    }
                }
                return false;
            }
        } );
    }


}
