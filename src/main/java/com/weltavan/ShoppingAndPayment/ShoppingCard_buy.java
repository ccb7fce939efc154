/*
 * Checks out a single product from values ShopingCard left in prefs, and provides the card payment
 * that other screens reuse. Pay sends buyproduct through payment, which either adds the chosen
 * saved card's credit_card_id and posts at once, or opens a new-card form that validates its
 * input, adds the card fields and then posts. services_Webservices adds the session fields from
 * prefs, posts the map and hands the raw reply to the caller's listener, which decides what
 * success means. The new-card form keeps its widgets and selections in instance fields, filled by
 * buyDialogue and onItemSelected, so one instance serves one form at a time.
 */
package com.weltavan.ShoppingAndPayment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.weltavan.Adaptor_MYPCP.SpinnerAdaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Profile_MYPCP.ProfileCountry;
import com.weltavan.Profile_MYPCP.ProfileState;
import com.weltavan.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout of one product (opened by ShopingCard and by PaymentOrders "buy again").
 * The card part (saved-card spinner, new-card dialog, terms dialog, the request) is also used by AddCart and
 * PickMyCar_Detail on a throw-away instance.
 */
public class ShoppingCard_buy extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Static, so it points at the bar of the checkout view created last; the card methods take
     * their own bar as a parameter instead.
     */
    public static ProgressBar progressBar;
    /**
     * Error text put on each empty required field by checkEditTExtEmpty.
     */
    private static final String str_loginMsg = "Please type here";
    private SharedPreferences sharedPreferences;
    private Spinner spinnerCard;
    private CheckBox checkBoxTerms;

    // new-card dialog
    private AlertDialog alertDialog;
    /**
     * Activity handed to buyDialogue; the form's click handlers and checks use it rather than
     * getActivity(), since callers invoke this on an instance that is never attached.
     */
    private FragmentActivity mContext;
    private EditText etName, etCardNo, etCCV, etCompany, etAddress, etCity, etZip, etPhone;
    private TextInputLayout tiName, tiCardNo, tiCCV, tiCompany, tiAddress, tiCity, tiZip, tiPhone;
    private Spinner spinnerYear, spinnerMonth, spinnerCardType, spinnerState, spinnerCountry;
    /**
     * Month and year choices, built by refrenceOfWidgtes and read by setSpinners, so the first
     * must run before the second.
     */
    private ArrayList<String> arrSpinnerMonth, arrSpinnerYear;
    /**
     * Set by onItemSelected from the form's spinners; strState and strCountry hold "-00" while the
     * SELECT row is chosen, and strCode is the state code that is actually sent.
     */
    private String strMonth, strYear, strState, strCode, strCountry;
    /**
     * Position in the card-type spinner: 0 is the generic image, and 1 to 6 match both the pattern
     * index in checkCreditCard_Type and the names in creditType.
     */
    private int spinnerCredit_Type;
    /**
     * The image order fixes what each spinner position means; reordering it without the patterns
     * and creditType would pair card numbers with the wrong type.
     */
    Integer[] mResources = {R.drawable.creditcard_type, R.drawable.visa, R.drawable.discover, R.drawable.mastercard,
            R.drawable.americanexpress, R.drawable.jcb, R.drawable.dinnerclub};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shoppingcard_buy, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // init_Widgets fills the card spinner and wires the buttons; setData_Prefs then fills the
        // product details.
        init_Widgets(view);
        setData_Prefs(view);
        return view;
    }

    private void init_Widgets(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pbShopBuy);
        spinnerCard = (Spinner) view.findViewById(R.id.spinnerCard_ShopBuy);
        checkBoxTerms = (CheckBox) view.findViewById(R.id.checkBoxTerms_ShopBuy);
        Button btnTerms = (Button) view.findViewById(R.id.btnTerms_ShopBuy);
        Button btnPay = (Button) view.findViewById(R.id.btnPay_ShopBuy);
        setSpinnerCard(getActivity(), spinnerCard);

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialogue(getActivity());
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the terms box is ticked.
                if (!checkBoxTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept the terms and conditions", Toast.LENGTH_LONG).show();
                    return;
                }
                // The product fields come from prefs written by ShopingCard; payment and
                // services_Webservices add the card and session fields to this same map.
                HashMap<String, String> params = new HashMap<>();
                params.put("function", "buyproduct");
                params.put("product_id", sharedPreferences.getString(ShopingCard.SHOP_PRODUCT_ID, null));
                params.put("PlanID", sharedPreferences.getString(ShopingCard.SHOP_PLANID, null));
                params.put("quantity", sharedPreferences.getString(ShopingCard.ADDCART_VALUE, null));
                params.put("monthly_one", sharedPreferences.getString(ShopingCard.SHOPING_ONE_Monthly, null));
                params.put("product_filter", sharedPreferences.getString(ShopingCard.SHOPING_FILTER, null));
                // Coupon and XP points are sent only when ShopingCard marked a coupon as applied,
                // and are read from its static fields.
                if (ShopingCard.isCouponCode) {
                    params.put("CouponCode", ShopingCard.strCouponCode);
                    params.put("xp_points", ShopingCard.strXP_Points);
                }
                // payment either sends right away with the saved card or waits for the new-card
                // form's Pay.
                payment(getActivity(), spinnerCard, params, progressBar, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A success of 1 leads to the order screen with the order id and the
                            // shop contacts from prefs; any other value just shows the server
                            // message.
                            if (jsonObject.getInt("success") == 1) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                Shop_Order_Success.strOrderID = jsonObject.getString("order_id");
                                Shop_Order_Success.strEmail = sharedPreferences.getString(ShopingCard.SHOPPING_EMAIL, null);
                                Shop_Order_Success.strCall = sharedPreferences.getString(ShopingCard.SHOPPING_CALL, null);
                                ((Drawer_MyPCP) getActivity()).getFragment(new Shop_Order_Success(), -1);
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON or lacks a field is only logged; a
                            // null pointer, such as getActivity() returning null after the
                            // fragment is detached, is ignored.
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        });
    }

    private void setData_Prefs(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle_ShopBuy);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc_ShopBuy);
        TextView tvServiceInfo = (TextView) view.findViewById(R.id.tvServiceInfo_ShopBuy);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice_ShopBuy);
        TextView tvQuantity = (TextView) view.findViewById(R.id.tvQuantity_ShopBuy);
        TextView tvCoupon = (TextView) view.findViewById(R.id.tvCoupon_ShopBuy);
        ImageView imgShop = (ImageView) view.findViewById(R.id.imgShopBuy);
        WebView webView = (WebView) view.findViewById(R.id.webviewShopBuy);

        tvTitle.setText(sharedPreferences.getString(ShopingCard.SHOPPING_TITLE, null));
        tvDesc.setText(sharedPreferences.getString(ShopingCard.SHOPING_DESC, null));
        tvServiceInfo.setText(sharedPreferences.getString(ShopingCard.SHOPPING_SERVICE_INFO, null));
        tvQuantity.setText("Quantity: " + sharedPreferences.getString(ShopingCard.ADDCART_VALUE, null));

        // prices as ShopingCard_Adaptor shows them
        String strPrice = "$" + sharedPreferences.getString(ShopingCard.SHOPPING_PRICE, null);
        // Status 9999 marks a monthly plan: with price 120, monthly price 10 and 12 months the
        // line reads $120 monthly ($10 x 12).
        if (sharedPreferences.getString(ShopingCard.SHOPING_CARD_STATUS, "").equals("9999")) {
            strPrice = strPrice + " monthly ($" + sharedPreferences.getString(ShopingCard.SHOP_MONTHLY_PRICE, null)
                    + " x " + sharedPreferences.getString(ShopingCard.SHOPPING_MONTH, null) + ")";
        }
        // A discount other than "0", which is also the default when the key is absent, adds the
        // list price and the saving on a new line.
        if (!sharedPreferences.getString(ShopingCard.SHOPPING_DISCOUNT, "0").equals("0")) {
            strPrice = strPrice + "\nNow $" + sharedPreferences.getString(ShopingCard.SHOPING_LISTPRICE, null)
                    + " (save $" + sharedPreferences.getString(ShopingCard.SHOPPING_SAVING, null) + ")";
        }
        String strFirstPayment = sharedPreferences.getString(ShopingCard.SHOPPING_FPS, "0");
        // The first payment is shown only when present and neither "0" nor the text "null"; "49.5"
        // becomes First payment $49.50.
        if (!strFirstPayment.equals("0") && !strFirstPayment.equals("null")) {
            strPrice = strPrice + "\nFirst payment $" + String.format("%.2f", Float.parseFloat(strFirstPayment));
        }
        tvPrice.setText(strPrice);

        if (ShopingCard.isCouponCode) {
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText("Coupon " + ShopingCard.strCouponCode + " : " + ShopingCard.strXP_Points + " XP");
        }

        // Picasso shows shop_icon until the product image has loaded.
        Picasso.with(getActivity()).load(sharedPreferences.getString(ShopingCard.SHOP_ICON, null)).placeholder(R.drawable.shop_icon).into(imgShop);
        loadHtml(webView, sharedPreferences.getString(ShopingCard.SHOPING_PRODUCT_HTML, null));
    }

    // the description comes Base64-encoded, as the other HTML fields of the server
    public void loadHtml(WebView webView, String strBase64) {
        // Any failure, such as a missing field or text that is not valid Base64, lands in the
        // outer catch and leaves the web view unloaded; UTF-8 is a charset every Java platform
        // must support.
        try {
            String getHtml = null;
            try {
                byte[] data = Base64.decode(strBase64, Base64.DEFAULT);
                getHtml = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // With no base URL, relative links in the HTML have nothing to resolve against; the
            // decoded text is loaded as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, getHtml, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved cards from prefs "creditcardlist" (written by ShopingCard, PaymentOrders, PickMyCar), after an
     * "ADD NEW CARD" entry.
     */
    public void setSpinnerCard(FragmentActivity context, Spinner spinner) {
        // Prefs come from the given activity, not from this fragment, so the method also works on
        // an instance that was never attached.
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        ArrayList<CreditCardList> listCard = new ArrayList<>();
        // The ADD NEW CARD entry with ID "-00" always sits at position 0, so it is the default
        // choice and the value payment tests for.
        CreditCardList newCard = new CreditCardList();
        newCard.setCardNo("ADD NEW CARD");
        newCard.setCredit_CardID("-00");
        listCard.add(newCard);
        try {
            // A missing list defaults to "[]", giving only the new-card entry; if one card lacks a
            // field, the cards parsed before it stay and the rest are dropped.
            JSONArray jsonArray = new JSONArray(prefs.getString(ShopingCard.CREDIT_CARD_LIST, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                CreditCardList creditCard = new CreditCardList();
                creditCard.setCardNo(object.getString("card_no"));
                creditCard.setCardName(object.getString("card_name"));
                creditCard.setCredit_Type(object.getString("card_type"));
                creditCard.setExpireyDate(object.getString("expiry_date"));
                creditCard.setCredit_CardID(object.getString("credit_card_id"));
                creditCard.setCredit_Company(object.getString("Company"));
                creditCard.setCredit_Address(object.getString("Address"));
                creditCard.setCredit_City(object.getString("City"));
                creditCard.setCredit_ZIP(object.getString("Zip"));
                creditCard.setCredit_Phone(object.getString("Phone"));
                creditCard.setCredit_State(object.getString("State"));
                creditCard.setCredit_Country(object.getString("Country"));
                listCard.add(creditCard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<CreditCardList> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listCard);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * Pays with the card chosen in spinnerCard: a saved card sends its credit_card_id, "ADD NEW CARD" opens the card
     * form first. params holds the caller's function and fields; listener gets the reply.
     */
    public void payment(final FragmentActivity context, Spinner spinnerCard, final HashMap<String, String> params,
                        final ProgressBar progress, final Response.Listener<String> listener) {
        // The spinner must already have an adapter from setSpinnerCard, so there is a selected
        // card to cast.
        CreditCardList creditCard = (CreditCardList) spinnerCard.getSelectedItem();
        if (creditCard.getCredit_CardID().equals("-00")) {
            buyDialogue(context, params, progress, listener);
        } else {
            // The caller's map itself receives the card ID and, in services_Webservices, the
            // session fields.
            params.put("credit_card_id", creditCard.getCredit_CardID());
            services_Webservices(context, params, progress, listener);
        }
    }

    private void services_Webservices(final FragmentActivity context, HashMap<String, String> params,
                                      final ProgressBar progress, final Response.Listener<String> listener) {
        // Session fields are read from the sign-in data in prefs on every request and overwrite
        // any same-named keys the caller put in params.
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        params.put("ContractID", prefs.getString("contract_id", null));
        params.put("CustomerID", prefs.getString("customer_id", null));
        params.put("user_id", prefs.getString("user_id", null));
        params.put("role_id", prefs.getString("user_cizacl_role_id", null));
        params.put("isVcsUser", prefs.getString("isVcsUser", null));
        params.put("DealerID", prefs.getString("DealerID", null));
        params.put("os", "android");
        params.put("auth_token", prefs.getString("auth_token", null));
        // The bar stays visible until one of the two callbacks hides it.
        progress.setVisibility(View.VISIBLE);

        HttpStringRequest stringRequest = new HttpStringRequest("https://api.example/mobile/webservices/final.php?version=9", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        Log.d("JSonREsponse", response);
                        // The raw text goes to the caller, which parses it; this layer never looks
                        // at success.
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progress.setVisibility(View.GONE);
                    NetworkResponse networkResponse = error.networkResponse;
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    // No network response means no HTTP reply arrived: timeouts and failed
                    // connections get their own text, while any other such error and any HTTP
                    // error keep the generic one.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException ignored) {
                }
            }
        });
        stringRequest.setShouldCache(false);
        // The retry policy is built with an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    // term_condition_url in the web-view dialog
    public void termsDialogue(final FragmentActivity context) {
        // Built on the given activity, so throw-away instances can show it too; the page is the
        // terms URL ShopingCard stored in prefs.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater inflater = context.getLayoutInflater();
        View viewDialogue = inflater.inflate(R.layout.shop_webview_dialogue, null);
        dialog.setView(viewDialogue);
        View titleView = inflater.inflate(R.layout.dialogue_titleview, null);
        dialog.setCustomTitle(titleView);
        TextView title = (TextView) titleView.findViewById(R.id.tvDialogueTitle);
        title.setText("Terms and Conditions");

        WebView webView = (WebView) viewDialogue.findViewById(R.id.webview_TermCond);
        final ProgressBar pbWebview = (ProgressBar) viewDialogue.findViewById(R.id.pbShopWebiew);
        webView.getSettings().setJavaScriptEnabled(true);
        // The dialog's progress bar is hidden once a page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbWebview.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString(ShopingCard.SHOP_TERM_CONDITION, null));

        Button btnCancel = (Button) viewDialogue.findViewById(R.id.btnCancel_Alert);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The slide animation is set on the window attributes before show, so opening already uses
        // it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        dialog.show();
    }

    // ---------------- new card: the card form of PaymentOptions, here paying instead of saving ----------------

    private void buyDialogue(final FragmentActivity context, final HashMap<String, String> params,
                             final ProgressBar progress, final Response.Listener<String> listener) {
        // Kept for the click handlers and checks, which run after this method has returned.
        this.mContext = context;
        alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater inflater = context.getLayoutInflater();
        View buyer = inflater.inflate(R.layout.payment_dialoge, null);
        alertDialog.setView(buyer);
        // Touching outside or pressing back does not close the form; only Close, or a Pay that
        // passes the checks, dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        View customTitleView = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(customTitleView);
        TextView tvDialogue = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
        tvDialogue.setText("Pay with a new card");

        spinnerYear = (Spinner) buyer.findViewById(R.id.spinner_Year_PlanShop);
        spinnerMonth = (Spinner) buyer.findViewById(R.id.spinner_DatePlan_Shop);
        spinnerCardType = (Spinner) buyer.findViewById(R.id.spinner_CardType_Shop);
        spinnerState = (Spinner) buyer.findViewById(R.id.spinnerStateShopName);
        spinnerCountry = (Spinner) buyer.findViewById(R.id.spinnerCountryShopName);
        // This fragment listens to all five spinners; Android reports each spinner's first
        // selection once its adapter is set, which gives strMonth, strYear and the others their
        // starting values.
        spinnerYear.setOnItemSelectedListener(this);
        spinnerMonth.setOnItemSelectedListener(this);
        spinnerCardType.setOnItemSelectedListener(this);
        spinnerState.setOnItemSelectedListener(this);
        spinnerCountry.setOnItemSelectedListener(this);

        etName = (EditText) buyer.findViewById(R.id.et_NameBuyShop);
        etCardNo = (EditText) buyer.findViewById(R.id.et_CreditCard_buy);
        etCCV = (EditText) buyer.findViewById(R.id.et_Ccv_Buy);
        etCompany = (EditText) buyer.findViewById(R.id.et_CompanyBuyShop);
        etAddress = (EditText) buyer.findViewById(R.id.et_AddressBuyShop);
        etCity = (EditText) buyer.findViewById(R.id.et_CityBuyShop);
        etZip = (EditText) buyer.findViewById(R.id.et_ZipBuyShop);
        etPhone = (EditText) buyer.findViewById(R.id.et_PhoneBuyShop);

        tiName = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopName);
        tiCardNo = (TextInputLayout) buyer.findViewById(R.id.input_Credit_Card_Buy);
        tiCCV = (TextInputLayout) buyer.findViewById(R.id.ticcv_shop);
        tiCompany = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopCompany);
        tiAddress = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopAddress);
        tiCity = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopCity);
        tiZip = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopZip);
        tiPhone = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopPhone);

        Button btnPay = (Button) buyer.findViewById(R.id.btnBuyShop_Pay);
        Button btnClose = (Button) buyer.findViewById(R.id.btnClose);
        // The button text is replaced with Pay, whatever the layout gives it.
        btnPay.setText("Pay");
        // clickWidgtes only needs the fields found above; refrenceOfWidgtes must come before
        // setSpinners, which reads the lists it builds.
        clickWidgtes(btnPay, btnClose, params, progress, listener);
        refrenceOfWidgtes();
        setSpinners(context);

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();
    }

    private void clickWidgtes(Button btnPay, Button btnClose, final HashMap<String, String> params,
                              final ProgressBar progress, final Response.Listener<String> listener) {
        // Formats the phone as it is typed; the Pay handler turns that formatting back into
        // dashes.
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Names are forced to capitals as they are typed.
        etName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Groups the card number in fours: at every length that is a multiple of 5, a trailing
        // space is dropped, then a space is put before a new last digit while there are at most
        // three groups. Typing a fifth digit turns 12345 into 1234 5, and deleting back to 1234
        // plus a space drops the space.
        etCardNo.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void afterTextChanged(Editable s) {
                // Remove spacing char
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert char where needed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    // The split count caps the number at three spaces, so after 1234 5678 9012
                    // 3456 no more are added; the insert fires this watcher again, but the new
                    // length is not a multiple of 5, so nothing more changes.
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required fields are checked first, then the number must match the chosen card
                // type, then state and country must not be the SELECT rows.
                if (!checkEditTExtEmpty() || !checkCreditCard_Type()) {
                    return;
                }
                if (strState.equals("-00")) {
                    Toast.makeText(mContext, "Please select state", Toast.LENGTH_LONG).show();
                    return;
                }
                if (strCountry.equals("-00")) {
                    Toast.makeText(mContext, "Please select country", Toast.LENGTH_LONG).show();
                    return;
                }
                // Brackets are removed and spaces become dashes: (555) 123-4567 is sent as
                // 555-123-4567.
                String strPhone = etPhone.getText().toString().replace("(", "").replace(")", "").replace(" ", "-");

                // The grouping spaces are stripped, so the server gets digits only.
                params.put("card_no", etCardNo.getText().toString().replaceAll(" ", ""));
                params.put("card_name", etName.getText().toString().trim());
                params.put("card_type", creditType());
                // Two-digit month and four-digit year from the spinners, joined by a dash.
                params.put("expiry_date", strMonth + "-" + strYear);
                params.put("ccv2", etCCV.getText().toString().trim());
                params.put("Company", etCompany.getText().toString().trim());
                params.put("Address", etAddress.getText().toString().trim());
                params.put("City", etCity.getText().toString().trim());
                params.put("Zip", etZip.getText().toString().trim());
                params.put("Phone", strPhone);
                // State sends the state's code, not its ID, which is only used to spot the SELECT
                // row; Country sends the list's Code value.
                params.put("State", strCode);
                params.put("Country", strCountry);

                // The form closes before the request; progress then shows on the caller's bar, and
                // the keyboard is asked to stay hidden.
                alertDialog.dismiss();
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                services_Webservices(mContext, params, progress, listener);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    private void refrenceOfWidgtes() {
        arrSpinnerMonth = new ArrayList<>();
        arrSpinnerYear = new ArrayList<>();
        // Months are two-digit strings 01 to 12, as the expiry date needs.
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                arrSpinnerMonth.add("0" + i);
            } else {
                arrSpinnerMonth.add("" + i);
            }
        }
        // a card being paid with has not expired: this year and the next ten
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // year + 10 inclusive gives eleven entries, starting with the current year.
        for (int i = year; i <= year + 10; i++) {
            arrSpinnerYear.add("" + i);
        }
    }

    private void setSpinners(FragmentActivity context) {
        ArrayAdapter<String> adapterMonth = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrSpinnerMonth);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(adapterMonth);

        ArrayAdapter<String> adapterYear = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrSpinnerYear);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(adapterYear);

        // Positions here follow mResources, which spinnerCredit_Type relies on.
        spinnerCardType.setAdapter(new SpinnerAdaptor(context, R.layout.spinner_credtitype, R.id.weekofday, mResources));

        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        ArrayList<ProfileState> arrayListState = new ArrayList<>();
        // SELECT rows with ID "-00" come first, so a fresh form starts with nothing chosen and Pay
        // refuses until both lists are picked.
        ProfileState profileState = new ProfileState();
        profileState.setState("SELECT");
        profileState.setStateID("-00");
        arrayListState.add(profileState);
        ArrayList<ProfileCountry> arrayListCountry = new ArrayList<>();
        ProfileCountry profileCountry = new ProfileCountry();
        profileCountry.setCountryName("SELECT");
        profileCountry.setCountryID("-00");
        arrayListCountry.add(profileCountry);
        try {
            // Both lists come from prefs written by ShopingCard; a bad state entry also skips the
            // whole country list, since both loops share one try.
            JSONArray jsonArray_State = new JSONArray(prefs.getString(ShopingCard.SHOP_STATE_LIST, "[]"));
            for (int i = 0; i < jsonArray_State.length(); i++) {
                JSONObject object = jsonArray_State.getJSONObject(i);
                profileState = new ProfileState();
                profileState.setState(object.getString("StateTitle").toUpperCase());
                profileState.setStateID(object.getString("StateID"));
                profileState.setStateCode(object.getString("StateCode"));
                arrayListState.add(profileState);
            }
            JSONArray jsonArrayCountry = new JSONArray(prefs.getString(ShopingCard.SHOP_COUNTRY_LIST, "[]"));
            for (int i = 0; i < jsonArrayCountry.length(); i++) {
                JSONObject object = jsonArrayCountry.getJSONObject(i);
                profileCountry = new ProfileCountry();
                // Country names are shown in capitals, and the Code field serves as the country ID
                // that is sent.
                profileCountry.setCountryName(object.getString("Name").toUpperCase());
                profileCountry.setCountryID(object.getString("Code"));
                arrayListCountry.add(profileCountry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<ProfileState> adapterState = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayListState);
        adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(adapterState);
        ArrayAdapter<ProfileCountry> adapterCountry = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayListCountry);
        adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(adapterCountry);
    }

    private boolean checkEditTExtEmpty() {
        // Company and Phone are optional: only these six fields, paired by index with their
        // layouts, are required.
        EditText[] arrEditextName = {etName, etCardNo, etCCV, etAddress, etCity, etZip};
        TextInputLayout[] arrTExtinpuName = {tiName, tiCardNo, tiCCV, tiAddress, tiCity, tiZip};
        // Stops at the first empty field, which gets the error and focus; fields before it have
        // their errors cleared.
        for (int i = 0; i < arrEditextName.length; i++) {
            if (arrEditextName[i].getText().toString().trim().isEmpty()) {
                arrTExtinpuName[i].setError(str_loginMsg);
                // The keyboard is forced open only when focus actually moved to the empty field.
                if (arrEditextName[i].requestFocus()) {
                    mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                return false;
            } else {
                arrTExtinpuName[i].setErrorEnabled(false);
            }
        }
        return true;
    }

    private boolean checkCreditCard_Type() {
        // Index j must equal the card-type position, and entry 0 is never tested because the loop
        // starts at 1. The first pattern that matches decides: 4 followed by six or more digits is
        // Visa, so that number passes only with spinner position 1.
        String[] patterns = {"-0", "^4[0-9]{6,}$", // VISA
                "^6(?:011|5[0-9]{2})[0-9]{3,}$", // Discover
                "^5[1-5][0-9]{5,}$", // Mastercard
                "^3[47][0-9]{5,}$", // American Express
                "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$", // JCB
                "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$" // Diners Club
        };
        for (int j = 1; j < patterns.length; j++) {
            if (etCardNo.getText().toString().replaceAll(" ", "").matches(patterns[j])) {
                if (spinnerCredit_Type != j) {
                    Toast.makeText(mContext, "Please select correct credit card type.", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        }
        // A number that matches none of the six patterns is refused with the same message.
        Toast.makeText(mContext, "Please select correct credit card type.", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Names sent as card_type. Position 0 maps to an empty string, but it cannot reach this point,
     * since checkCreditCard_Type never accepts position 0.
     */
    private String creditType() {
        switch (spinnerCredit_Type) {
            case 1:
                return "Visa";
            case 2:
                return "discover";
            case 3:
                return "Mastercard";
            case 4:
                return "AmericanExpress";
            case 5:
                return "JCB";
            case 6:
                return "DinersClub";
            default:
                return "";
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves all five form spinners, told apart by view ID.
        Spinner spinner = (Spinner) parent;
        switch (spinner.getId()) {
            case R.id.spinner_CardType_Shop:
                // The position is kept rather than the item, because the adapter holds images.
                spinnerCredit_Type = spinner.getSelectedItemPosition();
                break;
            case R.id.spinner_DatePlan_Shop:
                strMonth = String.valueOf(spinner.getSelectedItem());
                break;
            case R.id.spinner_Year_PlanShop:
                strYear = String.valueOf(spinner.getSelectedItem());
                break;
            case R.id.spinnerCountryShopName:
                strCountry = ((ProfileCountry) spinner.getSelectedItem()).getCountryID();
                break;
            case R.id.spinnerStateShopName:
                // The ID is kept for the SELECT check and the code for the request.
                strState = ((ProfileState) spinner.getSelectedItem()).getStateID();
                strCode = ((ProfileState) spinner.getSelectedItem()).getStateCode();
                break;
        }
    }

    /**
     * Nothing is reset, so the previous choice stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
