/*
 * Builds a vehicle-details form: VIN, make, model, year, optional trim, used or new, and purchase
 * and in-service dates, which must be complete before the mileage screen opens. The VIN can be
 * typed or scanned with ZXing, and either way a "vin" request goes out through Json_Response; its
 * reply fills the model list and preselects make, model and year. Every request is built by
 * getHashmap_Values, which stores the request kind in strWebservices, and update_Response switches
 * on that field to decide how to use the reply, so only the latest request kind is remembered.
 * nextScreen_Prefs writes form values to SharedPreferences when moving forward and in onDestroy,
 * and setPreserveData reads them back when the view is first built.
 */
package com.weltavan.Ancillary_Coverages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.weltavan.Chats_View.Add_New_Chat;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Navigation_Drawer.IsAdmin;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Json_Callback;
import com.weltavan.Network_Volley.Json_Response;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanVehcileModel;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click, item-selection, touch and network callback, so every spinner, button
 * and server reply lands in this class, and these methods share the str* fields as the current
 * form state.
 */
public class Guest_Pre_Paid_Scan extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, Json_Callback {

    private View view;
    private TextInputLayout tiVin;
    private EditText etVin;
    private SparkButton btnVin;
    private TextView tvPrePost_paid, tvPurchaseDate, tvInServiceDate;

    private ProgressBar progressBar;
    private Spinner spinnerManufacturer, spinnerYear, spinnerMake, spinnerModel, spinnerTrim;

    private Spinner[] arrSpinner;
    private RelativeLayout layoutPurhaseDate, layoutInServicedate;
    private LinearLayout layoutRoot, layoutScan_Trim;
    private StateProgressBar stateProgressBar;
    private ArrayList<String> arrSpinnerYear;
    /**
     * Current selections, set by onItemSelected; they stay null until the matching spinner reports
     * a selection, and nextScreen_Prefs writes them out as they are.
     */
    private String strYearPLan, strMake, strMakeID, strModel, strTrim;
    private String strManufacturer;
    SharedPreferences sharedPreferences;
    /**
     * Holds this fragment so the anonymous listeners can hand it to Json_Response as the reply
     * callback.
     */
    private Json_Callback json_callback;
    /**
     * Entries of the model spinner: a placeholder at index 0, then the models from the last make
     * or VIN reply.
     */
    private ArrayList<PlanVehcileModel> arrayListMake;
    /**
     * Entries of the make spinner: a placeholder first, then the makes read from the cached make
     * list.
     */
    ArrayList<PlanVehcileModel> arrayListModel;
    private HttpStringRequest stringRequest;
    private ImageButton imgBtn_Guest_Chat, imgBtnPrePaid, imgBtn_Guest_subs_Fuel;
    /**
     * Static, so every instance shares it; it is set to true just before moving to the mileage
     * screen so that the VIN field losing focus then does not start a lookup, and onResume resets
     * it.
     */
    public static boolean isVIN_Foucs = false;
    private String strPhone;

    /**
     * Kind of the request last built by getHashmap_Values ("make", "producer_id" or "vin");
     * update_Response dispatches on it and onItemSelected clears it after a VIN reply.
     */
    private String strWebservices = "";
    private HashMap<String, String> map;
    /**
     * Last VIN text already handled, so the layout listener clears focus only once for each new
     * VIN.
     */
    String strVin = "";
    /**
     * Set by touching the make spinner, so onItemSelected can tell a user pick from a selection
     * made in code.
     */
    private boolean userSelect = false;
    Bitmap bitmap = null;
    AlertDialog alertDialog;
    /**
     * Position of the saved model, kept in a field rather than a local so the posted Runnable in
     * setPreserveData can read it.
     */
    int modelIndex = 0;
    /**
     * Last reply body; setSpinnerModel reads its arrays, so this must be set before that call for
     * the model list to fill.
     */
    private JSONObject jsonObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is kept for the life of the fragment, so all setup below runs once and later
        // calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.guest_pre_paid_scan, container, false);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
            json_callback = this;
            // Order matters here: widgets must be found before spinnerItemClick collects them, the
            // year list must exist before setSpinnerYear, and every adapter must be set before
            // setPreserveData selects saved values.
            init_Widgets(view);
            spinnerItemClick();
            refrenceOfWidgtes();

            etVINFocus();
            setSpinnerMake();
            // On first creation jsonObject is still null, so the model and trim builders end in
            // their catch blocks and keep only their placeholder entries.
            setSpinnerModel("data");
            setSpinnerYear();
            setSpinnerTrim(jsonObject);
            setSPinnerManufacturer();

            // Mode "2" adds the trim step: the dealer list is fetched and the trim row is shown;
            // checkSpinner and the VIN request check the same flag.
            if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {

                new Json_Response(getActivity(), progressBar, getHashmap_Values("producer_id")).call_Webservices(Guest_Pre_Paid_Scan.this);

                layoutScan_Trim.setVisibility(View.VISIBLE);
            }

            // Chat is hidden whenever isAdmin_or_Customer returns true.
            if (new IsAdmin(getActivity()).isAdmin_or_Customer()) {
                imgBtn_Guest_Chat.setVisibility(View.INVISIBLE);
            }

            setPreserveData();
            stateProgress_State();

        }
        return view;
    }

    /**
     * The step bar shows step two of four when the trim step is active, and step two of three
     * otherwise.
     */
    private void stateProgress_State() {
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
            stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        } else {
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
            stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.THREE);
        }
    }

    /**
     * Restores the form from the keys nextScreen_Prefs writes; a missing key gives an empty
     * string, which matches no spinner entry and leaves that placeholder selected.
     */
    private void setPreserveData() {
        etVin.setText(sharedPreferences.getString("vin_Guest", ""));
        tvPurchaseDate.setText(sharedPreferences.getString("guest_purchasedate", ""));
        tvInServiceDate.setText(sharedPreferences.getString("guest_inserviceDate", ""));

        // The stored make is the make name (saved from strMakeID), and setSpinnerSelection matches
        // it against names, not IDs.
        String strMake = sharedPreferences.getString("guest_make_Nmae", "");
        String strmodel = sharedPreferences.getString("guest_model", "");
        String strYear = sharedPreferences.getString("guest_year", "");
        String strManufacturer = sharedPreferences.getString("guest_manufactures", "");
        String strTrim = sharedPreferences.getString("guest_trimID", "");

        setSpinnerSelection(strMake, strYear);

        Gson gson = new Gson();
        // The current model list, serialized, is the fallback, so when no saved list exists the
        // placeholder-only list is kept.
        String json = gson.toJson(arrayListMake);
        arrayListMake = gson.fromJson(sharedPreferences.getString("guestModel_Name", json), new TypeToken<ArrayList<PlanVehcileModel>>() {
        }.getType());

        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayListMake);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(dataAdapter);

        // modelIndex keeps the matching position for the posted selection
        modelIndex = 0;
        // Looks for the saved model ID; the selection is posted so it runs after the spinner has
        // taken the new adapter. If nothing matches, modelIndex ends at the list size and no
        // selection is posted.
        for (; modelIndex < arrayListMake.size(); modelIndex++) {
            if (strmodel.equalsIgnoreCase(arrayListMake.get(modelIndex).getModelID())) {
                spinnerModel.post(new Runnable() {
                    @Override
                    public void run() {
                        spinnerModel.setSelection(modelIndex);
                    }
                });

                break;
            }
        }

        // A saved "N" means New, which is position 1 in the manufacturer list; anything else
        // leaves Used at position 0.
        for (int i = 0; i < 2; i++) {
            if (strManufacturer.equalsIgnoreCase("N"))
                spinnerManufacturer.setSelection(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the VIN lookup on focus loss after returning from the next screen.
        isVIN_Foucs = false;
    }

    private void init_Widgets(View view) {
        layoutRoot = (LinearLayout) view.findViewById(R.id.guestScan_RootLayout);
        layoutScan_Trim = (LinearLayout) view.findViewById(R.id.layoutScan_Trim);
        layoutPurhaseDate = (RelativeLayout) view.findViewById(R.id.layout_GuestPurchseDate);
        layoutInServicedate = (RelativeLayout) view.findViewById(R.id.layoutGuest_InServicedate);
        progressBar = (ProgressBar) view.findViewById(R.id.pbGuest_Mileage);
        imgBtn_Guest_Chat = (ImageButton) view.findViewById(R.id.imgBtn_Guest_Chat);
        imgBtnPrePaid = (ImageButton) view.findViewById(R.id.imgBtn_Guest_PrePaid);
        imgBtn_Guest_subs_Fuel = (ImageButton) view.findViewById(R.id.imgBtn_Guest_subs_Fuel);
        etVin = (EditText) view.findViewById(R.id.etVinGuestScan);
        tiVin = (TextInputLayout) view.findViewById(R.id.inputVinGuest_Scan);
        tvPrePost_paid = (TextView) view.findViewById(R.id.tvPre_Post_Paid);
        tvPurchaseDate = (TextView) view.findViewById(R.id.tvGuestPurchaseDate);
        tvInServiceDate = (TextView) view.findViewById(R.id.tvGuest_Inservicedate);
        spinnerYear = (Spinner) view.findViewById(R.id.spinner_GuestScan_Year);
        spinnerMake = (Spinner) view.findViewById(R.id.spinner_GuestScan_Make);
        spinnerModel = (Spinner) view.findViewById(R.id.spinner_GuestScan_Model);
        spinnerTrim = (Spinner) view.findViewById(R.id.spinner_GuestScan_Trim);
        spinnerManufacturer = (Spinner) view.findViewById(R.id.spinner_ManufactGuest_Scan);
        btnVin = (SparkButton) view.findViewById(R.id.btnVinScanner);
        stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateprogress);
        // Forces VIN input to upper case as it is typed.
        etVin.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        // Only the make spinner gets the touch listener, so it is the only spinner that tells user
        // picks apart.
        spinnerMake.setOnTouchListener(this);
        imgBtn_Guest_Chat.setOnClickListener(this);
        imgBtnPrePaid.setOnClickListener(this);
        imgBtn_Guest_subs_Fuel.setOnClickListener(this);
        btnVin.setOnClickListener(this);
        layoutInServicedate.setOnClickListener(this);
        layoutPurhaseDate.setOnClickListener(this);


        // Detects the soft keyboard, because the visible window frame shrinks while the keyboard
        // is open.
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                layoutRoot.getWindowVisibleDisplayFrame(r);
                int screenHeight = layoutRoot.getRootView().getHeight();


                // For example, a 1920 px root with a 1000 px visible frame gives 920, read as
                // keyboard up; a 1900 px frame gives 20, read as closed.
                int heightDiff = screenHeight - (r.bottom - r.top);
                if (heightDiff > 500) { // a large difference means the keyboard is probably shown

                    Log.d("json", "keyboard up");

                } else {

                    // When the keyboard closes with more than six characters of a VIN not yet
                    // handled, clearing focus fires the listener in etVINFocus, which sends the
                    // lookup; recording strVin stops later layout passes from doing it again.
                    if (etVin.getText().toString().length() > 6 && !strVin.equals(etVin.getText().toString())) {
                        etVin.clearFocus();
                        strVin = etVin.getText().toString();
                    }

                    Log.d("json", "keyboard close");


                }
            }
        });


    }


    private void spinnerItemClick() {

        // All five spinners report to onItemSelected, which tells them apart by view ID.
        arrSpinner = new Spinner[]{spinnerYear, spinnerMake, spinnerModel, spinnerTrim, spinnerManufacturer};

        for (Spinner sp : arrSpinner) {
            sp.setOnItemSelectedListener(this);
        }
    }

    private void refrenceOfWidgtes() {
        // Year entries are strings: a placeholder, then next year down to 1900; for a current year
        // Y the list reads placeholder, Y+1, Y, and so on to 1900.
        arrSpinnerYear = new ArrayList<>();
        arrSpinnerYear.add("Vehicle Year");
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        year += 1;
        for (int i = year; i > 1899; i--) {
            arrSpinnerYear.add(i + "");
        }

        spinnerYear.setSelection(Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false lets the spinner handle the touch as usual; the flag only marks the next
        // make selection as coming from the user.
        userSelect = true;
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {

        // Hides the soft keyboard before any click is handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (view.getId()) {

            case R.id.imgBtn_Guest_Chat:
                // Passes the screen title to the chat screen through preferences, then switches
                // the drawer to it; any exception while casting or navigating is logged and
                // ignored.
                editor.putString("chat_title", tvPrePost_paid.getText().toString()).commit();
                try {
                    Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
                    ((Drawer_MyPCP) getActivity()).navItem_Index = 5;
                    ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP) getActivity()).getFragment(new Add_New_Chat(), -1);
                } catch (Exception e) {
                    Log.d("json", "onClick: ");
                }
                break;
            case R.id.imgBtn_Guest_PrePaid:
                // Goes back by popping the fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.imgBtn_Guest_subs_Fuel:
                // Moves on only when every selection and date passes and the VIN has at least six
                // characters; the flag is set before navigating so focus loss does not start a
                // lookup, and the form is saved for the next screen.
                if (checkSpinner()) {
                    if (etVin.getText().toString().length() >= 6) {
                        isVIN_Foucs = true;
                        nextScreen_Prefs();
                        ((Drawer_MyPCP) getActivity()).getFragment(new Guest_Pre_Paid_Mileage(), -1);

                    } else {
                        Toast.makeText(getActivity(), "Please Scan VIN or Enter VIN", Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case R.id.btnVinScanner:
                scanQRandBarCode();
                break;
            case R.id.layoutGuest_InServicedate:

                // The in-service date can only be picked after a purchase date; both dialogs get
                // the purchase date view as their second argument.
                if (tvPurchaseDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select purchase date", Toast.LENGTH_LONG).show();
                } else {
                    new DateDialogue(getActivity()).dateDialogue(tvInServiceDate, tvPurchaseDate);
                }
                break;
            case R.id.layout_GuestPurchseDate:
                new DateDialogue(getActivity()).dateDialogue(tvPurchaseDate, tvPurchaseDate);
                break;
        }
    }



    private void etVINFocus() {

        // Losing focus with at least six characters starts the VIN lookup unless the screen is
        // being left; strVin records the VIN that was sent.
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && etVin.getText().toString().length() >= 6 && isVIN_Foucs == false) {

                    strVin = etVin.getText().toString();
                    new Json_Response(getActivity(), progressBar, getHashmap_Values("vin")).call_Webservices(json_callback);

                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        Spinner spinner = (Spinner) parent;

        switch (spinner.getId()) {

            case R.id.spinner_ManufactGuest_Scan:

                // Maps the label to a flag: "Used" becomes "Y", and anything else becomes "N".
                strManufacturer = spinner.getSelectedItem().toString();
                if (strManufacturer.equals("Used")) {
                    strManufacturer = "Y";
                } else {
                    strManufacturer = "N";
                }
                break;

            case R.id.spinner_GuestScan_Year:

                strYearPLan = spinner.getSelectedItem().toString();

                break;

            case R.id.spinner_GuestScan_Make:

                // strMakeID takes the make name and strMake takes the make ID, which is sent as
                // MakeID and compared with the "-00" placeholder.
                strMakeID = ((PlanVehcileModel) spinner.getSelectedItem()).getModel();
                strMake = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();

                // If the last request was a VIN lookup, the first make selection after it, by user
                // or code, only clears strWebservices, so the VIN's model list is not replaced;
                // otherwise only a user pick of a real make fetches that make's models.
                if (userSelect) {
                    userSelect = false;
                    {
                        if (strWebservices.equals("vin")) {
                            Log.d("json", "strWebservices empty userSelect");
                            strWebservices = "";
                            break;
                        }
                        if (!strMake.equals("-00")) {
                            Log.d("json", "strMake");
                            new Json_Response(getActivity(), progressBar, getHashmap_Values("make")).call_Webservices(json_callback);
                        }
                        break;
                    }
                } else {
                    if (strWebservices.equals("vin")) {
                        Log.d("json", "strWebservices empty");
                        strWebservices = "";
                        break;
                    }
                }

                break;

            case R.id.spinner_GuestScan_Model:
                // Model and trim keep IDs; a trim ID has the partition/number form built in
                // setSpinnerTrim.
                strModel = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                break;


            case R.id.spinner_GuestScan_Trim:
                strTrim = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                break;


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the form whenever the fragment is destroyed, so setPreserveData can restore it
        // next time.
        nextScreen_Prefs();
    }

    /**
     * Checks make, model and year in that order, then trim in mode "2", then the purchase and
     * in-service dates; the first failure shows a toast naming the field and returns false. Make
     * and model hold "-00" while their placeholder is selected, and year holds "Vehicle Year".
     */
    private boolean checkSpinner() {
        String[] arrItem = new String[]{strMake, strModel, strYearPLan,};
        String[] arrItemValue = new String[]{"Make", "Model", "Year"};
        for (int i = 0; i < arrItem.length; i++) {
            if (arrItem[i].equals("-00") || arrItem[i].equals("Vehicle Make") || arrItem[i].equals("Vehicle Model") || arrItem[i].equals("Vehicle Year")) {
                Toast.makeText(getActivity(), "Please select " + arrItemValue[i], Toast.LENGTH_LONG).show();
                return false;
            }

        }
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
            if (strTrim.equals("Trim") || strTrim.equals("-00")) {
                Toast.makeText(getActivity(), "Please select Trim", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (tvPurchaseDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please select purchase date", Toast.LENGTH_LONG).show();
            return false;
        }

        if (tvInServiceDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please select in service date", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }


    /**
     * Builds the request parameters and also puts the screen in a busy state: progress is shown,
     * and the next and scan buttons stay disabled until update_Response re-enables them. The
     * request kind recorded here is what update_Response switches on, so only the most recent kind
     * is known when a reply arrives.
     */
    private HashMap<String, String> getHashmap_Values(String strWebservices_id) {
        progressBar.setVisibility(View.VISIBLE);
        imgBtn_Guest_subs_Fuel.setEnabled(false);
        btnVin.setEnabled(false);

        this.strWebservices = strWebservices_id;
        Log.d("Function name", strWebservices_id);

        map = new HashMap<String, String>();

        switch (strWebservices_id) {

            // Any other kind falls to default and asks for all makes.
            case "make":
                map.put("function", "getAllModelAgainstMake");
                map.put("MakeID", strMake);
                break;

            case "producer_id":
                map.put("function", "producerid");
                map.put("product_id", Guest_More_Products.ProductID_Scan);
                break;


            case "vin":
                map.put("function", "apivin");
                map.put("VIN", etVin.getText().toString());
                map.put("DealerID", sharedPreferences.getString("DealerID", null));

                // In mode "2" the VIN request also carries the mode flag.
                if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
                    map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));
                }
                break;
            default:
                map.put("function", "getAllMake");
                break;
        }

        // Roles 1, 2, 3 and 7 send admin parameters, any other stored role sends the customer
        // contract and auth fields, and with no role stored neither set is added.
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("2") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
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


        // Adds the Firebase token as regid, or an empty value when the token is empty or the text
        // "Null"; if getting it throws, regid is left out.
        try {
            if (!FirebaseInstanceId.getInstance().getToken().isEmpty() && !FirebaseInstanceId.getInstance().getToken().equalsIgnoreCase("Null")) {
                map.put("regid", FirebaseInstanceId.getInstance().getToken());
            } else {
                map.put("regid", "");
            }
        } catch (Exception e) {
            Log.d("json", "map_Key_Value: ");
        }
        Log.d("URL Params : ", map.keySet().toString());
        return map;
    }

    /**
     * Writes every form value, plus the model list as JSON, under the keys setPreserveData reads;
     * commit writes synchronously, so the values are stored before this method returns.
     */
    private void nextScreen_Prefs() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("guest_make", strMake);
        editor.putString("guest_make_Nmae", strMakeID);
        editor.putString("guest_model", strModel);
        editor.putString("guest_year", strYearPLan);
        editor.putString("guest_trimID", strTrim);
        editor.putString("guest_manufactures", strManufacturer);

        editor.putString("vin_Guest", etVin.getText().toString());
        editor.putString("guest_purchasedate", tvPurchaseDate.getText().toString());
        editor.putString("guest_inserviceDate", tvInServiceDate.getText().toString());
        editor.putString("guestModel_Name", new Gson().toJson(arrayListMake));
        editor.commit();
    }


    /**
     * Selects the first make whose name matches case-insensitively and the year whose text matches
     * exactly; with no match a spinner keeps its current selection. This runs both when restoring
     * and after a VIN reply.
     */
    private void setSpinnerSelection(String strMake_Name, String strYear) {

        for (int i = 0; i < arrayListModel.size(); i++) {
            if (strMake_Name.equalsIgnoreCase(arrayListModel.get(i).getModel())) {
                spinnerMake.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < arrSpinnerYear.size(); i++) {
            if (strYear.equals(arrSpinnerYear.get(i))) {
                spinnerYear.setSelection(i);
                break;
            }
        }
    }

    /**
     * Rebuilds the make list from a "make" JSON string cached in preferences, expecting a "Makes"
     * array of Make and MakeID; if the value is missing or unreadable, the exception is logged and
     * only the placeholder remains.
     */
    private void setSpinnerMake() {

        arrayListModel = new ArrayList<>();
        PlanVehcileModel vcsModel = new PlanVehcileModel();
        vcsModel.setModel("Vehicle Make");
        vcsModel.setModelID("-00");
        arrayListModel.add(vcsModel);

        try {

            JSONObject jsonRootObject = new JSONObject(sharedPreferences.getString("make", null));
            if (jsonRootObject.has("Makes")) {
                JSONArray jsonArray = jsonRootObject.getJSONArray("Makes");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PlanVehcileModel vcsModel1 = new PlanVehcileModel();
                    vcsModel1.setModel(jsonObject.getString("Make"));
                    vcsModel1.setModelID(jsonObject.getString("MakeID"));
                    arrayListModel.add(vcsModel1);

                }

            }

        } catch (Exception e) {
            Log.d("json", "setSpinnerMake: ");
        }


        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayListModel);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(dataAdapter);

    }

    /**
     * Rebuilds the model list from the array named str in the last reply: "Models" after a make
     * request, "SpecifixModels" after a VIN lookup. A missing array leaves just the placeholder,
     * and a parse error keeps the entries added before it.
     */
    private void setSpinnerModel(String str) {

        arrayListMake = new ArrayList<>();

        // fill the model spinner items from the response
        try {

            PlanVehcileModel vcsModel = new PlanVehcileModel();
            vcsModel.setModel("Vehicle Model");
            vcsModel.setModelID("-00");
            arrayListMake.add(vcsModel);

            if (jsonObject.has(str)) {
                JSONArray jarrModel = jsonObject.getJSONArray(str);

                for (int i = 0; i < jarrModel.length(); i++) {
                    JSONObject jobj = jarrModel.getJSONObject(i);
                    PlanVehcileModel model = new PlanVehcileModel();
                    model.setModel(jobj.getString("Model"));
                    model.setModelID(jobj.getString("ModelID"));
                    arrayListMake.add(model);
                }
            }
        } catch (Exception e) {
            Log.d("json", "setSpinnerModel: ");
        }

        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayListMake);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(dataAdapter);


    }


    private void setSpinnerYear() {
        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrSpinnerYear);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(dataAdapter);
    }

    /**
     * Builds trim entries from the "dealerproducerid" array, each showing DealerName with an ID of
     * the form DealerPartition/DealerNumber, so partition "A" and number "12" give "A/12"; the
     * whole reply is also cached under trim_value.
     */
    private void setSpinnerTrim(JSONObject jsonObject) {


        ArrayList<PlanVehcileModel> arrPlanVehcileModels = new ArrayList<>();
        PlanVehcileModel vcsModel = new PlanVehcileModel();
        vcsModel.setModel("Trim");
        vcsModel.setModelID("-00");
        arrPlanVehcileModels.add(vcsModel);

        try {

            if (jsonObject.has("dealerproducerid")) {

                sharedPreferences.edit().putString("trim_value", jsonObject.toString()).commit();

                JSONArray jsonArray = jsonObject.getJSONArray("dealerproducerid");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    PlanVehcileModel vcsModel1 = new PlanVehcileModel();
                    vcsModel1.setModel(obj.getString("DealerName"));
                    vcsModel1.setModelID(obj.getString("DealerPartition") + "/" + obj.getString("DealerNumber"));

                    arrPlanVehcileModels.add(vcsModel1);
                }
            }

        } catch (Exception e) {
            Log.d("json", "setSpinnerTrim: ");
        }

        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrPlanVehcileModels);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTrim.setAdapter(dataAdapter);
    }

    private void setSPinnerManufacturer() {

        // Position 0 is Used and position 1 is New, which setPreserveData relies on when it
        // restores "N".
        String[] str = {"Used", "New"};

        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, str);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerManufacturer.setAdapter(dataAdapter);
    }

    private void scanQRandBarCode() {
        // forSupportFragment makes the scan result come back to this fragment's onActivityResult.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null for results that did not come from the scanner, and those
        // are ignored; null contents mean the scan was cancelled. A scanned code fills the VIN
        // field and sends the lookup at once, without waiting for focus loss.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                System.out.print("vin" + result.getContents());
                Toast.makeText(getActivity(), "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                etVin.setText(result.getContents());
                new Json_Response(getActivity(), progressBar, getHashmap_Values("vin")).call_Webservices(json_callback);
            }
        }
    }


    @Override
    public void update_Response(JSONObject response) {

        // Controls are re-enabled for every reply, success or not, which undoes the busy state set
        // by getHashmap_Values.
        progressBar.setVisibility(View.GONE);
        imgBtn_Guest_subs_Fuel.setEnabled(true);
        btnVin.setEnabled(true);

        // Stored before dispatch because setSpinnerModel reads its arrays from this field.
        jsonObject = response;


        try {

            if (jsonObject != null) {
                if (jsonObject.getInt("success") == 1) {
                    // strWebservices still holds the kind of the last request sent, and that
                    // decides how this reply is used.
                    switch (strWebservices) {

                        // Caches the state and country lists, then rebuilds the year and make
                        // spinners.
                        case "data":

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("States", jsonObject.getJSONArray("statelist").toString());
                            editor.putString("CountryList", jsonObject.getJSONArray("countrylist").toString());
                            editor.commit();

                            setSpinnerYear();
                            setSpinnerMake();
                            break;

                        // Fills the model spinner from the Models array for the chosen make.
                        case "make":

                            setSpinnerModel("Models");

                            break;
                        case "producer_id":

                            setSpinnerTrim(jsonObject);

                            break;


                        case "vin":
                            Log.d("json", "vin");
                            // When the VIN matched a make with models, the spinner shows the VIN's
                            // models, selects modelindex + 1 because position 0 is the placeholder
                            // (modelindex 2 selects position 3), then selects make and year.
                            // strWebservices stays "vin", so the make selection this causes is
                            // absorbed in onItemSelected instead of refetching models.
                            if (jsonObject.getString("isMake").equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("SpecifixModels");

                                if (jsonArray != null && jsonArray.length() > 0) {

                                    setSpinnerModel("SpecifixModels");
                                    spinnerModel.setSelection(jsonObject.getInt("modelindex") + 1);
                                    Log.d("Model Index", jsonObject.getString("modelindex"));
                                    setSpinnerSelection(jsonObject.getString("Make"), jsonObject.getString("ModelYear"));
                                    break;


                                } else {
                                    // With no models the flag is cleared, so the next make pick
                                    // fetches models as usual.
                                    if (strWebservices.equals("vin")) {
                                        strWebservices = "";
                                    }
                                    break;
                                }


                            } else {

                                // An unmatched VIN rebuilds the make list from the cached makes.
                                setSpinnerMake();
                                break;


                            }


                        // Any other successful kind only shows the server message.
                        default:
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            break;


                    }
                } else {
                    // On failure the server message is shown and a pending VIN flag is cleared, so
                    // the next make pick is not absorbed.
                    progressBar.setVisibility(View.GONE);
                    if (strWebservices.equals("vin")) {
                        strWebservices = "";
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                }
            }
        } catch (Exception e) {
            // A missing key in the reply ends here; spinners already rebuilt before it keep their
            // new entries.
            Log.d("json", "onResponse: ");
        }


    }

}
