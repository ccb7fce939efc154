/*
 * Shows a priced plan with editable extras, tax and financing options, keeps a running total, and
 * either moves on to the next screen or posts a customer link request. Prices, percentages and
 * feature flags come from the "my_prefs" SharedPreferences written by other screens. init_Widgets
 * fills the views from them, then spinner, switch, seek bar and focus listeners recalculate
 * through adminTax and calculatePercentage. Amounts live mostly as formatted view text such as
 * "$1296.00" or "25.00%", and later steps parse that text back, so every writer must keep the "$"
 * prefix or "%" suffix. Sending builds a parameter map from the views and preferences and posts it
 * with Volley.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.weltavan.Adaptor_MYPCP.Guest_Upgrade_Adaptor;
import com.weltavan.Ancillary_Coverages.More_Product_Values;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import static com.weltavan.Guest_Role.Guest_More_Products.Prodcut_ENABLE_API;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_ENABLE_EP;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_EXTRA_VALUE;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_HIGH_PERCENTAGE;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_INTERSET_RATE;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_LOW_PERCENTAGE;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_TAX_TYPE;
import static com.weltavan.Guest_Role.Guest_More_Products.Product_TAX_VALUE;
import static com.weltavan.Guest_Role.Guest_Plan_Detail.DEDUCTIBLE_AMOUNT;
import static com.weltavan.Guest_Role.Guest_Plan_Detail.GUEST_PDF;
import static com.weltavan.Guest_Role.Guest_Plan_Detail.MILES;
import static com.weltavan.Guest_Role.Guest_Plan_Detail.MONTH;
import static com.weltavan.Guest_Role.Guest_Plan_Detail.PRICE;
import static com.weltavan.Guest_Role.Guest_Plan_Detail.SC_PLAN_DESC;

/**
 * Acts as its own click and spinner-selection listener; onClick and onItemSelected dispatch by
 * view id.
 */
public class Guest_Plan_Detail_Customize extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Switch switchGuest;
    Spinner spinnerMonthFinanced;
    Spinner spinnerTaxes;
    SeekBar seekBar;
    /**
     * Picks the down payment percent; its range comes from the stored low and high percentages in
     * seekBarClick.
     */
    private CrystalSeekbar rangeSeekbar;

    /**
     * Last month-financed choice, set in onItemSelected and sent as Month_Finance; being static,
     * it is shared by every instance and outlives this fragment.
     */
    public static String strMonthFinnance;
    /**
     * Current tax mode, "%" or "Fixed", set by the tax spinner; adminTax compares against "%" and
     * expects it already set.
     */
    public static String strTaxGuest;
    Button btnSendCustomer;
    /**
     * The three dialogs are created empty in init_Widgets and configured only when opened.
     */
    private AlertDialog alertDialog;
    private AlertDialog dialogueUpgrade;
    private AlertDialog dialogueEmail;

    /**
     * Static, so all instances share these views and the last init_Widgets call decides which
     * views they point to.
     */
    public static TextView tvDeductible;
    public static TextView tvDownpayment;
    public static TextView tvDownpayment_Price;
    public static TextView tvTax;
    public static TextView tvPrice;
    public static TextView tvExtra;
    public static TextView tvTotal;
    /**
     * Preference key for a one-shot flag: Continue sets it, seekBarClick then restores the saved
     * down payment, and the seek bar listener skips one callback before clearing it.
     */
    public static final String strSeekbarboolean = "seekboolean";
    public static EditText etTaxes;
    public static EditText etExtra;
    public static EditText etEmail;
    private LinearLayout layoutGuestTax;
    private LinearLayout layoutGuestPayment;
    private LinearLayout layoutWarrentyShowHide;
    TextInputLayout titaxes;
    TextInputLayout tiExtra;
    TextInputLayout tiEmail;
    Button btnDetail;
    Button btnContinue;
    RelativeLayout layoutUpgrade;
    private ProgressBar progressBar;

    /**
     * Last computed tax and grand total, written by both setDataTo_Widgtes and adminTax.
     */
    private double doubleTax;
    private double doublePrice;

    /**
     * Holds the most recent parsed server response.
     */
    private JSONObject jsonObject;

    /**
     * Request parameters, rebuilt as a new map on every map_Key_Value call.
     */
    private HashMap<String, String> map;

    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_plan_detail_customize, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        Guest_Plan_Scan.isVIN_Foucs = false;
        // Starts detached; services_Webservices attaches it to the activity when a request begins.
        progressBar = new ProgressBar(getActivity());
        init_Widgets(view);
        return view;
    }

    private void init_Widgets(View view) {
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        dialogueUpgrade = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        dialogueEmail = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();

        tvDeductible = (TextView) view.findViewById(R.id.tvGuestDeductibleAccount);
        tvDownpayment = (TextView) view.findViewById(R.id.tvGuest_downPayment);
        tvDownpayment_Price = (TextView) view.findViewById(R.id.tvGuestDownpayment_price);
        tvTax = (TextView) view.findViewById(R.id.tvGuest_Taxes_Total);
        tvPrice = (TextView) view.findViewById(R.id.tvGuest_Price);
        tvTotal = (TextView) view.findViewById(R.id.tv_GuestTotal);
        tvExtra = (TextView) view.findViewById(R.id.tvExtra);


        etTaxes = (EditText) view.findViewById(R.id.etGuestTax);
        etExtra = (EditText) view.findViewById(R.id.etGuestExtras);

        titaxes = (TextInputLayout) view.findViewById(R.id.inputGuest_taxes);
        tiExtra = (TextInputLayout) view.findViewById(R.id.inputGuest_Extra);


        layoutUpgrade = (RelativeLayout) view.findViewById(R.id.layoutGuest_Upgrade);
        btnSendCustomer = (Button) view.findViewById(R.id.btnGuestSendCustomer);
        btnDetail = (Button) view.findViewById(R.id.btnGuest_Detail_Customize);
        btnContinue = (Button) view.findViewById(R.id.btnGuest_Continue);

        layoutGuestTax = (LinearLayout) view.findViewById(R.id.layout_GuestTax);
        layoutGuestPayment = (LinearLayout) view.findViewById(R.id.layout_Guest_DownPayment);
        layoutWarrentyShowHide = (LinearLayout) view.findViewById(R.id.layoutGuest_Warrenty_ShowHide);


        spinnerMonthFinanced = (Spinner) view.findViewById(R.id.spinnerMonthFinanced);
        spinnerTaxes = (Spinner) view.findViewById(R.id.spinnerTaxesGuest);


        seekBar = (SeekBar) view.findViewById(R.id.seekBarGuest);
        switchGuest = (Switch) view.findViewById(R.id.switchGuest);


        rangeSeekbar = (CrystalSeekbar) view.findViewById(R.id.rangeSeekbar1);

        btnSendCustomer.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        layoutUpgrade.setOnClickListener(this);
        layoutGuestTax.setOnClickListener(this);

        spinnerTaxes.setOnItemSelectedListener(this);
        spinnerMonthFinanced.setOnItemSelectedListener(this);


        // Order matters: setDataTo_Widgtes fills tvTotal, and seekBarClick parses tvTotal right
        // away with substring(1), so reversing them would parse empty text and throw.
        setDataTo_Widgtes();

        seekBarClick();
        switchClick();
        // Attaching the adapters lets the spinners report a selection, which fills
        // strMonthFinnance and strTaxGuest.
        setSpinnerMonthFinanced();

        etVINFocus();


        // With API flag "2" or "3" and EP flag "1", the down payment and warranty sections are
        // hidden. All of these keys must be stored: a missing one returns null and equals throws
        // NullPointerException.
        if ((sharedPreferences.getString(Prodcut_ENABLE_API, null).equals("2") || sharedPreferences.getString(Prodcut_ENABLE_API, null).equals("3"))
                && sharedPreferences.getString(Product_ENABLE_EP, null).equals("1")) {
            layoutGuestPayment.setVisibility(View.GONE);
            layoutWarrentyShowHide.setVisibility(View.GONE);
        }


    }

    private void switchClick() {

        // The initial state is set before the listener is attached, so it triggers no
        // recalculation. A stored rate "0" means financing off; any other value means on.
        if (sharedPreferences.getString(Product_INTERSET_RATE, null).equals("0")) {
            switchGuest.setChecked(false);
        } else {
            switchGuest.setChecked(true);
        }

        switchGuest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With a null role the toggle only changes visually; nothing is recalculated or
                // stored.
                if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
                    if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") ||
                            sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                            sharedPreferences.getString("user_cizacl_role_id", null).equals("2")
                            || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {


                        if (switchGuest.isChecked()) {

                            // Financing on: the down payment resets to the lowest percent of the
                            // current total and rate "1" is stored. Example: low 10 and total
                            // "$1296.00" give "10.00%" and "$129.60".
                            enableDisable_ChnageValues(true, twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_LOW_PERCENTAGE, null))) + "%", "$" + twoValueFormat(calculatePercentage(Double.parseDouble(tvTotal.getText().toString().substring(1)), Double.parseDouble(sharedPreferences.getString(Guest_More_Products.Product_LOW_PERCENTAGE, null)))), "1");

                            rangeSeekbar.setMinStartValue(10).apply();


                        } else {
                            // Financing off: the controls are disabled, the whole total is shown
                            // as the down payment price, and rate "0" is stored.
                            enableDisable_ChnageValues(false, twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_LOW_PERCENTAGE, null))) + "%", tvTotal.getText().toString(), "0");
                        }

                    } else {
                        // Other roles cannot change the switch: it is forced back to the stored
                        // state. That setChecked re-enters this listener only if the state
                        // changes, and the second pass finds it already matching, so the recursion
                        // stops after one step.
                        if (sharedPreferences.getString(Product_INTERSET_RATE, null).equals("0")) {
                            switchGuest.setChecked(false);
                        } else {
                            switchGuest.setChecked(true);
                        }
                    }

                }


            }
        });

    }

    /**
     * Enables or disables the financing controls together, sets the down payment percent and price
     * text, and persists the rate flag s3 with a synchronous commit, so a read made right after
     * sees the new value.
     */
    private void enableDisable_ChnageValues(boolean b, String s, String s2, String s3) {
        layoutGuestPayment.setEnabled(b);
        tvDownpayment.setEnabled(b);
        tvDownpayment_Price.setEnabled(b);
        rangeSeekbar.setEnabled(b);
        spinnerMonthFinanced.setEnabled(b);

        tvDownpayment.setText(s);
        tvDownpayment_Price.setText(s2);
        sharedPreferences.edit().putString(Product_INTERSET_RATE, s3).commit();

    }


    private void seekBarClick() {

        // The low and high percentages must be whole-number strings here: Integer.parseInt rejects
        // "10.5" with NumberFormatException, although other methods parse the same keys as
        // doubles.
        int seekbarchnageValues = Integer.parseInt(sharedPreferences.getString(Product_LOW_PERCENTAGE, null));


        rangeSeekbar.setMinValue(seekbarchnageValues);
        rangeSeekbar.setMaxValue(Integer.parseInt(sharedPreferences.getString(Product_HIGH_PERCENTAGE, null)));

        // Restore path after Continue: the saved percent text, e.g. "25.00%", is shown again and
        // its price is recomputed from tvTotal, with the "%" trimmed before parsing.
        if (sharedPreferences.getBoolean(strSeekbarboolean, false)) {
            String strdownPayment = sharedPreferences.getString("low_Per%", null);
            tvDownpayment.setText(strdownPayment);
            tvDownpayment_Price.setText("$" + twoValueFormat(calculatePercentage(Double.parseDouble(tvTotal.getText().toString().substring(1)), Double.parseDouble(strdownPayment.substring(0, strdownPayment.length() - 1)))));

            // The thumb is moved only when the saved percent differs from the formatted low value,
            // since the bar already starts at the low end.
            if (!strdownPayment.equals(twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_LOW_PERCENTAGE, null))) + "%")) {
                Log.d("json", "rangeseekbar" + strdownPayment);
                Log.d("json", "ran" + sharedPreferences.getString(Product_LOW_PERCENTAGE, null) + "%");
                rangeSeekbar.setMinStartValue(Float.parseFloat(strdownPayment.substring(0, strdownPayment.length() - 1))).apply();
            }

        }


        rangeSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {

                // While the restore flag is set, this callback leaves the restored text alone. It
                // then clears the flag, so only one callback is skipped. Example: value 25 with
                // total "$1200.00" shows "25.00%" and "$300.00".
                if (!sharedPreferences.getBoolean(strSeekbarboolean, false)) {
                    tvDownpayment.setText(twoValueFormat(value.doubleValue()) + "%");
                    tvDownpayment_Price.setText("$" + twoValueFormat(calculatePercentage(Double.parseDouble(tvTotal.getText().toString().substring(1)), value.doubleValue())));
                }
                sharedPreferences.edit().putBoolean(strSeekbarboolean, false).commit();
            }
        });


    }

    /**
     * Recomputes tax and total from the editable fields for roles 1, 2, 3 and 7; other roles and a
     * null role leave everything unchanged. strTaxGuest must already be set by the tax spinner, or
     * the comparison throws NullPointerException outside the catch.
     */
    private void adminTax() {

        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {

            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("2")
                    || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {

                double doubleTaxastax;
                try {

                    // Percent mode: tax is a percent of price plus extras. Example: price 1000,
                    // extras "$200.00" and tax 8 give a subtotal of 1200, tax of 96 and a total of
                    // 1296.
                    if (strTaxGuest.equals("%")) {


                        double subtotal = Double.parseDouble(sharedPreferences.getString(PRICE, null)) +
                                Double.parseDouble(etExtra.getText().toString().replace("$", ""));

                        doubleTaxastax = calculatePercentage(subtotal, Double.parseDouble(etTaxes.getText().toString().replace("$", "")));

                        doubleTax = doubleTaxastax;
                        doublePrice = subtotal + doubleTaxastax;


                    } else {


                        // Fixed mode: the tax field holds an amount that is added directly. Price
                        // 1000, extras 200 and tax 50 give 1250.
                        doublePrice = Double.parseDouble(sharedPreferences.getString(PRICE, null)) +
                                Double.parseDouble(etExtra.getText().toString().replace("$", "")) +
                                Double.parseDouble(etTaxes.getText().toString().replace("$", ""));

                        doubleTax = Double.parseDouble(etTaxes.getText().toString().replace("$", ""));


                    }
                } catch (NumberFormatException e) {
                    // Any unparsable field, including an empty one, zeroes the tax, the total and
                    // both inputs, then returns before the down payment price is touched, so that
                    // price keeps its older value.
                    tvTax.setText("$" + twoValueFormat(0));
                    tvTotal.setText("$" + twoValueFormat(0));
                    etTaxes.setText(twoValueFormat(0));
                    etExtra.setText("$" + twoValueFormat(0));
                    return;
                }
                tvTax.setText("$" + twoValueFormat(doubleTax));
                tvTotal.setText("$" + twoValueFormat(doublePrice));
                String strdownPayment = tvDownpayment.getText().toString();
                // The down payment follows the new total at the percent shown. For example, 25.00%
                // of 1296 is $324.00.
                tvDownpayment_Price.setText("$" + twoValueFormat((calculatePercentage(doublePrice, Double.parseDouble(strdownPayment.substring(0, strdownPayment.length() - 1))))));

            }

        }

    }

    /**
     * Fills the read-only and editable views from the stored plan values and computes the initial
     * tax and total. Every key read here must be present and numeric.
     */
    private void setDataTo_Widgtes() {


        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {

                // Roles 1, 2, 3 and 7 get the send button and the editable tax and extras inputs,
                // which take the place of the read-only extras text.
                layoutGuestTax.setVisibility(View.VISIBLE);
                btnSendCustomer.setVisibility(View.VISIBLE);
                // The text cleared here is replaced further down with the stored extras amount.
                etExtra.setText(null);
                etExtra.setHint("$0.00");
                etExtra.setEnabled(true);
                etTaxes.setText(twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_TAX_VALUE, null))));
                tvExtra.setVisibility(View.GONE);
                tiExtra.setVisibility(View.VISIBLE);

            }

        }

        // Tax type "1" is a fixed amount. Any other value is treated as a percent of price plus
        // extras, matching the tax spinner's "Fixed" and "%" entries.
        if (sharedPreferences.getString(Product_TAX_TYPE, null).equals("1")) {
            doublePrice = Double.parseDouble(sharedPreferences.getString(PRICE, null)) + Double.parseDouble(sharedPreferences.getString(Product_EXTRA_VALUE, null)) + Double.parseDouble(sharedPreferences.getString(Product_TAX_VALUE, null));

            doubleTax = Double.parseDouble(sharedPreferences.getString(Product_TAX_VALUE, null));

        } else {

            double doubleTaxastax;
            double subtotal = Double.parseDouble(sharedPreferences.getString(PRICE, null)) + Double.parseDouble(sharedPreferences.getString(Product_EXTRA_VALUE, null));


            doubleTaxastax = calculatePercentage(subtotal, Double.parseDouble(sharedPreferences.getString(Product_TAX_VALUE, null)));

            doubleTax = doubleTaxastax;
            doublePrice = subtotal + doubleTaxastax;

        }


        tvDeductible.setText("$" + twoValueFormat(Double.parseDouble(sharedPreferences.getString(DEDUCTIBLE_AMOUNT, null))));
        tvPrice.setText("$" + twoValueFormat(Double.parseDouble(sharedPreferences.getString(PRICE, null))));
        etExtra.setText("$" + twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_EXTRA_VALUE, null))));
        tvExtra.setText("$" + twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_EXTRA_VALUE, null))));


        tvTax.setText("$" + twoValueFormat(doubleTax));
        tvTotal.setText("$" + twoValueFormat(doublePrice));


        // The down payment starts at the lowest allowed percent of the total just shown.
        tvDownpayment.setText(twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_LOW_PERCENTAGE, null))) + "%");
        tvDownpayment_Price.setText("$" + twoValueFormat(calculatePercentage(Double.parseDouble(tvTotal.getText().toString().substring(1)), Double.parseDouble(sharedPreferences.getString(Product_LOW_PERCENTAGE, null)))));

        // With financing off, the whole total becomes the down payment.
        if (sharedPreferences.getString(Product_INTERSET_RATE, null).equals("0")) {

            enableDisable_ChnageValues(false, twoValueFormat(Double.parseDouble(sharedPreferences.getString(Product_LOW_PERCENTAGE, null))) + "%", tvTotal.getText().toString(), "0");

        }
    }

    /**
     * Locale.US keeps a dot as the decimal mark. The formatted text is parsed back with
     * Double.parseDouble, which would reject the comma some locales produce. Example: 129.6
     * becomes "129.60".
     */
    private String twoValueFormat(double d) {
        String f = String.format(Locale.US, "%.2f", d);
        return f;
    }

    /**
     * Wraps the progress bar in a new full-screen, centred LinearLayout added on top of the
     * activity's content. The bar must have no parent here, or addView throws
     * IllegalStateException.
     */
    private void create_ProgressBar() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        getActivity().addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(progressBar);
    }

    /**
     * Builds the parameters, shows the progress bar, disables the send button against a second
     * press, and queues the request; both callbacks hide the bar and re-enable the button.
     */
    public void services_Webservices(String s) {
        if (!map_Key_Value(s)) {
            return;
        }

        // Both branches act the same: a bar still attached from an earlier request is detached and
        // replaced with a new one before create_ProgressBar hosts it.
        if (progressBar.isShown()) {
            Log.d("progressBar", "isShown");
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }


        } else {
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }

        }


        btnSendCustomer.setEnabled(false);


        String url = "https://mypcp.example/mobile/webservices/final.php?version=9";

        HttpStringRequest stringRequest = new HttpStringRequest(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                btnSendCustomer.setEnabled(true);

                try {


                    // A body that is not a JSON object goes to the JSONException handler, leaving
                    // the button enabled and showing no message.
                    jsonObject = new JSONObject(response);

                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    String longinfo = jsonObject.toString();
                    // Logs the response in 1000-character slices. For 2500 characters the loop
                    // runs i = 0, 1, 2, giving 0–1000, 1000–2000 and 2000–2500; a length that is
                    // an exact multiple of 1000 adds one empty slice.
                    int maxLogSize = 1000;
                    for (int i = 0; i <= longinfo.length() / maxLogSize; i++) {
                        int start = i * maxLogSize;
                        int end = (i + 1) * maxLogSize;
                        end = end > longinfo.length() ? longinfo.length() : end;
                        android.util.Log.v("json", longinfo.substring(start, end));
                    }


                    // A success value of 1 shows the server message and opens Guest_More_Products
                    // through the drawer activity; any other value only shows the message. A
                    // missing success or message key throws JSONException.
                    if (jsonObject.getInt("success") == 1) {


                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -1);
                    } else {

                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (NullPointerException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Error", String.valueOf(error));

                try {


                    progressBar.setVisibility(View.GONE);

                    btnSendCustomer.setEnabled(true);

                    // This default text is used when the error carries an HTTP response or is of
                    // another type.
                    String errorMessage = "MyPCP app encountered an internal error. Please try again.";

                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        // getClass().equals matches the exact class only, so subclasses of
                        // TimeoutError or NoConnectionError fall back to the default text.
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();


                } catch (NullPointerException e) {

                }
            }
        });

        // Caching is off, so each send reaches the server instead of being answered from the
        // cache.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 65000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 650000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        // Sets a 30-second initial timeout, at most one retry, and a backoff multiplier of 1.0.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                1.0f);

        stringRequest.setRetryPolicy(policy);
// Adding request to request queue
        AppSingleton.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Fills map with a fixed function name, the plan values from mapValueForPlan, the product API
     * flag, and the user and role ids. Roles 1, 2, 3 and 7 add isAdmin 1 with pcp_user_id; other
     * non-null roles add isAdmin 0 with contract, customer and auth token; a null role adds
     * neither. s is only logged and passed on.
     */
    private boolean map_Key_Value(String s) {

        Log.d("Function name", s);
        map = new HashMap<>();
        map.put("function", "sendldscustomerlink");


        mapValueForPlan(s);


        map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));

        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));


        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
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

        // guest_checkbox_Option must be stored; the value "nocheckBox" means no Option parameter
        // is sent.
        if (!sharedPreferences.getString("guest_checkbox_Option", null).equals("nocheckBox")) {
            map.put("Option", sharedPreferences.getString("guest_checkbox_Option", null));
        }


        Log.d("URL Params : ", map.toString());
        return true;
    }

    /**
     * Copies plan values into map from parallel key and value arrays, so an entry added to one
     * array needs its partner at the same index. View text loses its "$" prefix through
     * substring(1) and its "%" suffix by dropping the last character, so "25.00%" becomes "25.00".
     */
    private void mapValueForPlan(String serviceType) {
        String strDownpaymentPercentage = tvDownpayment.getText().toString();

        String[] key = {"Email", "order_id", "Plan", "Plan_Month", "Plan_Mileage", "CustomerPrice", "Deduction", "Month_Finance", "Down_Payment", "Down_Payment_Percentage", "Extra", "Texas", "Totat_Amount"};
        // etEmail is assigned only in email_Dialogue, so this must run after that dialog has been
        // built.
        String[] value = {etEmail.getText().toString(),
                sharedPreferences.getString(Guest_Plan_Detail.GUEST_ORDER_ID, null),
                sharedPreferences.getString(SC_PLAN_DESC, null),
                sharedPreferences.getString(MONTH, null),
                sharedPreferences.getString(MILES, null),
                sharedPreferences.getString(PRICE, null),
                tvDeductible.getText().toString().substring(1),
                strMonthFinnance,
                tvDownpayment_Price.getText().toString().substring(1),
                strDownpaymentPercentage.substring(0, strDownpaymentPercentage.length() - 1)
                , etExtra.getText().toString().replace("$", ""),
                tvTax.getText().toString().substring(1),
                tvTotal.getText().toString().substring(1)};

        for (int i = 0; i < key.length; i++) {

            map.put(key[i], value[i]);
            Log.d("Map KEy VAlue", key[i] + " " + value[i]);
        }


        // API flag "2" adds five fields. guest_trimID is split on "/": its first token becomes
        // dt_lender_id and the whole id without slashes becomes ProducerID, so "12/34" gives "12"
        // and "1234". An id with no token makes nextToken throw NoSuchElementException.
        if (sharedPreferences.getString(Prodcut_ENABLE_API, null).equals("2")) {

            StringTokenizer st = new StringTokenizer(sharedPreferences.getString("guest_trimID", null), "/");
            String[] gulfstream_key = {"ContractPrefix", "dt_lender_id", "dealercost", "productcode", "ProducerID"};
            String[] gulfstream_value = {sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_CONTRACT_PREFIX, null),
                    st.nextToken(),
                    sharedPreferences.getString(Guest_Plan_Detail.DEDUCTIBLE_AMOUNT, null),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_PLANCODE, null),
                    sharedPreferences.getString("guest_trimID", null).replace("/", "")};
            for (int i = 0; i < gulfstream_value.length; i++) {

                map.put(gulfstream_key[i], gulfstream_value[i]);
            }


        } else if (sharedPreferences.getString(Prodcut_ENABLE_API, null).equals("3")) {
            // API flag "3" instead adds four pricing fields taken from rating and product keys.
            String[] proweb_key = {"productBasePrice", "Surcharge", "productRateChartCellID", "product_id"};
            String[] proweb_value = {sharedPreferences.getString(More_Product_Values.RATED_PRICE, null),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, null),
                    sharedPreferences.getString(More_Product_Values.RATE_CHART_CELL_ID, null),
                    sharedPreferences.getString(Guest_More_Products.Product_ID, null)};
            for (int i = 0; i < proweb_value.length; i++) {

                map.put(proweb_key[i], proweb_value[i]);
            }
        }
    }

    /**
     * True only for non-empty text that matches Android's EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Continue recomputes the totals, then saves the restore flag and the down payment
            // percent in one editor. The single commit writes both before the next fragment is
            // shown.
            case R.id.btnGuest_Continue:


                adminTax();

                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean(strSeekbarboolean, true);
                editor.putString("low_Per%", tvDownpayment.getText().toString()).commit();

                ((Drawer_MyPCP) getActivity()).getFragment(new Guest_UserInfo(), -1);

                break;

            case R.id.btnGuestSendCustomer:


                // Totals are recomputed before the email dialog, so the values sent match the
                // latest edits.
                adminTax();
                email_Dialogue();

                break;
            case R.id.btnGuest_Detail_Customize:


                // Opens the stored plan PDF in an app that handles application/pdf; if no app can
                // be started, the message below is shown.
                Uri pdfUrl = Uri.parse(sharedPreferences.getString(GUEST_PDF, null));
                try {
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                    intentUrl.setDataAndType(pdfUrl, "application/pdf");
                    intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentUrl);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "PDF Reader application is not installed in your device", Toast.LENGTH_LONG).show();

                }

                break;

            // Each dialog close button dismisses its dialog and swaps in a new empty one, so the
            // next open configures a fresh instance.
            case R.id.btnClose:
                alertDialog.dismiss();
                alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                break;

            case R.id.btnCancel_Alert:
                // Cancel closes the email dialog without sending.
                dialogueEmail.dismiss();
                dialogueEmail = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                break;

            case R.id.btnClose_Upgrade:
                dialogueUpgrade.dismiss();
                dialogueUpgrade = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                break;

            case R.id.btnContinueDilaogue:
                // An invalid address keeps the dialog open; a valid one starts the send and closes
                // the dialog.
                if (!isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
                    return;
                }
                services_Webservices("email");
                // The dialog closes right after the request is queued; the result arrives later
                // through the callbacks in services_Webservices.
                dialogueEmail.dismiss();
                dialogueEmail = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                break;


            case R.id.layout_GuestTax:
                // Tapping the tax row opens the tax spinner's choices.
                spinnerTaxes.performClick();

                break;


        }

    }

    /**
     * Product_MONTH_INTERVAL is a comma-separated list, so "12,24,36" gives three choices; the
     * items are not trimmed.
     */
    private void setSpinnerMonthFinanced() {

        String selectedMonth_Product =
                sharedPreferences.getString(Guest_More_Products.Product_MONTH_INTERVAL, null);

        String[] split = selectedMonth_Product.split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, split);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonthFinanced.setAdapter(adapter);


        String[] taxes = {"%", "Fixed"};
        ArrayAdapter<String> adapterTaxes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, taxes);
        adapterTaxes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTaxes.setAdapter(adapterTaxes);
        // Index 0 is "%" and index 1 is "Fixed". A stored tax type "1" selects Fixed, matching the
        // fixed-amount math in setDataTo_Widgtes.
        if (sharedPreferences.getString(Product_TAX_TYPE, null).equals("1")) {
            spinnerTaxes.setSelection(1);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Routes a selection by spinner id: the month choice is kept for the request, and a tax-mode
     * change also recomputes the totals.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Spinner spinner = (Spinner) parent;
        switch (spinner.getId()) {
            case R.id.spinnerMonthFinanced:
                strMonthFinnance = spinner.getSelectedItem().toString();

                break;
            case R.id.spinnerTaxesGuest:
                strTaxGuest = spinner.getSelectedItem().toString();
                adminTax();

                break;
        }


    }

    /**
     * Recomputes the totals when the tax field loses focus, so a typed rate applies once the user
     * leaves the field.
     */
    private void etVINFocus() {

        etTaxes.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    adminTax();
                }
            }
        });
    }

    /**
     * Builds and shows the upgrade dialog unless it is already showing, which avoids a second
     * setView on a visible dialog. Its list is given an empty row set.
     */
    private void upgrade_Dialogue() {
        if (!dialogueUpgrade.isShowing()) {

            LayoutInflater v_inflator = getActivity().getLayoutInflater();
            View v = v_inflator.inflate(R.layout.guest_upgrade_dialogue, null);


            dialogueUpgrade.setView(v);
            dialogueUpgrade.setCanceledOnTouchOutside(false);
            dialogueUpgrade.setCancelable(false);

            View title_Dilaogue = v_inflator.inflate(R.layout.dialogue_titleview, null);
            dialogueUpgrade.setCustomTitle(title_Dilaogue);

            TextView tvHeading = (TextView) title_Dilaogue.findViewById(R.id.tvDialogueTitle);
            tvHeading.setText("Upgrade");

            ListView lvUpgrade = (ListView) v.findViewById(R.id.lvguest_Upgrade);
            Button btnClose_Upgrade = (Button) v.findViewById(R.id.btnClose_Upgrade);
            ArrayList<HashMap<String, String>> arrUpgrade = new ArrayList<>();


            btnClose_Upgrade.setOnClickListener(this);


            setUpgrade_ListView(lvUpgrade, arrUpgrade);

            dialogueUpgrade.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            dialogueUpgrade.show();
        }
    }

    private void setUpgrade_ListView(ListView lvUpgrade, ArrayList<HashMap<String, String>> arrUpgrade) {

        lvUpgrade.setAdapter(new Guest_Upgrade_Adaptor(getActivity(), arrUpgrade));
    }

    /**
     * Builds the email dialog unless it is already showing, pre-fills the saved guestEmail, and
     * stores the field in etEmail, which mapValueForPlan reads later.
     */
    private void email_Dialogue() {
        if (!dialogueEmail.isShowing()) {

            LayoutInflater v_inflator = getActivity().getLayoutInflater();
            View v = v_inflator.inflate(R.layout.guest_email_dialogue, null);


            dialogueEmail.setView(v);
            dialogueEmail.setCanceledOnTouchOutside(false);
            dialogueEmail.setCancelable(false);

            View title_Dilaogue = v_inflator.inflate(R.layout.dialogue_titleview, null);
            dialogueEmail.setCustomTitle(title_Dilaogue);

            TextView tvHeading = (TextView) title_Dilaogue.findViewById(R.id.tvDialogueTitle);
            tvHeading.setText("Send Customer Link");

            etEmail = (EditText) v.findViewById(R.id.etEmailGuest_Dilaogue);
            tiEmail = (TextInputLayout) v.findViewById(R.id.inputEmailGuest_Dilaogue);
            etEmail.setText(sharedPreferences.getString("guestEmail", null));

            Button btnOk_Alert1 = (Button) v.findViewById(R.id.btnContinueDilaogue);
            Button btnCancel_Alert = (Button) v.findViewById(R.id.btnCancel_Alert);

            btnOk_Alert1.setOnClickListener(this);
            btnCancel_Alert.setOnClickListener(this);


            dialogueEmail.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            dialogueEmail.show();
        }
    }


    /**
     * Hides the progress bar, which sits in the activity's content rather than in this fragment's
     * views; any exception is only logged.
     */
    @Override
    public void onDestroy() {

        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.d("json", "onDestroy: " + ex.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Whatever the parameter names suggest, this returns total percent of obtained:
     * calculatePercentage(1200, 25) is 1200 / 100 * 25 = 300.
     */
    private double calculatePercentage(double obtained, double total) {
        return obtained / 100 * total;
    }


}
