/*
 * Shows the user's orders in a list, lets the user filter them with options the server supplies,
 * and lets the user buy a product again. When the view is created, the fragment posts a
 * "myorderlist" request through the shared Volley queue. The response fills a static list of
 * string maps that feeds PaymentOrders_Adaptor, and its "filters" array fills the spinner. Each
 * later spinner pick is stored in strSearchOrders and the request is repeated with it. A "buy"
 * call instead posts "productdetail", copies the returned product into SharedPreferences and opens
 * ShoppingCard_buy. Many fields are static, so their values are shared across instances.
 */
package com.weltavan.Profile_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.PaymentOrders_Adaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.ShoppingAndPayment.ShopingCard;
import com.weltavan.ShoppingAndPayment.ShoppingCard_buy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This View used to display orders. User can see all order s which is purchased.
 * User can see product details or can make buy again
 */

public class PaymentOrders extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Product id sent with a "productdetail" request. mapValue reads it when it builds the map, so
     * it must already hold the wanted id when services_Webservices is called with any Url other
     * than "data".
     */
    public static String strProductID;
    private static ProgressBar progressCircle;
    private static PaymentOrders_Adaptor paymentOrdersAdaptor;
    private static final String str_loginMsg = "Please type here";
    /**
     * Each of these keys is used twice: as a field name read from every element of the response's
     * "products" array, and as a key in the row maps given to the adapter.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_STATUS = "order_status";
    public static final String ORDER_TITLE = "product_title";
    public static final String ORDER_PURCHASE_DATE = "PurchaseDate";
    public static final String ORDER_PRODUCT_ID = "product_id";
    public static final String ORDER_PRICE = "final_amount";
    public static final String ORDER_FEATURE_IMAGE = "featured_img";
    public static final String ORDER_COUPON_TEXT = "coupon_text";
    public static final String ORDER_COUPON_CODE = "couponcode";
    public static final String ORDER_XP_POINTS = "xp_points";
    public static final String ORDER_XP_ENABLE = "enable_xp_points";
    public static final String ORDER_PRODUCT = "isProduct";
    ListView lvOrders;
    private TextView tvNoOrders;
    private JSONObject jsonObject;
    private HttpStringRequest stringRequest;
    /**
     * The "my_prefs" store. It supplies the session values sent with every request and receives
     * the product copy when the user buys again.
     */
    private static SharedPreferences sharedPreferences;
    private HashMap<String, String> map;
    private FragmentActivity mContext;
    /**
     * Rows for the list, passed by reference to the adapter. Clearing this list and notifying the
     * adapter empties the visible list before a reload.
     */
    private static ArrayList<HashMap<String, String>> arrayList;
    private ArrayList<String> listSpinnerOrders;
    /**
     * Empty until the first spinner event. While it is empty, a list response counts as the first
     * load; after that it is the filter value sent as search_month.
     */
    String strSearchOrders = "";
    int spinnerOrder_Position;
    private int updatePosition;
    private static String strCode, strPhone, strState, strCountry, strCardNo, strCCV2, strMonth, strYear, strCreditID, strOrderID, strExpireyDate;
    public static String strCouponCode;
    public static ProgressBar progressBar;
    private CheckBox checkBox;
    private ArrayList<String> arrSpinnerYear;
    private ArrayList<String> arrSpinnerMonth;
    Integer[] mResources = {R.drawable.creditcard_type, R.drawable.visa, R.drawable.discover, R.drawable.mastercard, R.drawable.americanexpress,
            R.drawable.jcb, R.drawable.dinnerclub
    };
    private TextInputLayout tiName, tiAddress, tiCity, tiPhone, tiZip, tiCompany, tiCardName, tiCCV;
    private EditText etName, etAddress, etCity, etPhone, etZip, etCompany, etCardName, etCCV;
    private TextInputLayout[] arrTExtinpuName;
    private EditText[] arrEditextName;
    private ArrayList<String> listOfPattern;
    private static AlertDialog alertDialog;
    private static String strAddCard, strCreditCardId;
    private static JSONArray jsonArray_State;
    private static JSONArray jsonCreditCard_List;
    private static JSONArray jsonArrayCountry;
    static ArrayList<ProfileCountry> arrayListCountry;
    static ArrayList<ProfileState> arrayListState;
    Spinner spinnerOrders, spinnerdate, spinnerMonth, spinnerState, spinnerCountry, spinner_CardName, spinnerCardType;
    int spinnerCredit_Type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_orders, container, false);
        // Must be opened before any request, since mapValue reads the session values from this
        // store.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        strAddCard = "0";
        init_Widgtes(view);
        // A fresh dialog is created for each view; the buy branch dismisses this one on success.
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        return view;
    }

    /**
     * Registers this fragment as the spinner's listener, so onItemSelected receives its events.
     */
    private void init_Widgtes(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbOrders);
        tvNoOrders = (TextView) view.findViewById(R.id.tvNoPayment_Orders);
        spinnerOrders = (Spinner) view.findViewById(R.id.spinnerOrders);
        spinnerOrders.setOnItemSelectedListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists are recreated here, so each new view starts with no rows and no spinner
        // entries.
        arrayList = new ArrayList<>();
        listSpinnerOrders = new ArrayList<>();
        lvOrders = (ListView) view.findViewById(R.id.lvOrders);

        services_Webservices("data", getActivity());  // It makes network request and fetch orders
    }

    /**
     * Single entry point for both calls: "data" loads the order list and "buy" loads one product.
     * mContext is kept for toasts and for the fragment switch made in the response.
     */
    public void services_Webservices(final String Url, final FragmentActivity mContext) {
        this.mContext = mContext;

        if (!map_Key_Value(Url, mContext)) {
            return;
        }

        // The same endpoint serves both calls; the "function" entry in map selects which one the
        // server runs.
        stringRequest = new HttpStringRequest("https://orders-service.example/mobile/webservices/final.php?version=9",
                map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The progress circle is hidden before parsing, so it is cleared even when the
                    // JSON below fails to parse.
                    progressCircle.setVisibility(View.GONE);
                    jsonObject = new JSONObject(response);

                    Log.d("JSonREsponse", String.valueOf(jsonObject));

                    String s = jsonObject.toString();

                    // The maximum length of a log message is 4*1024 bytes.
                    for (int i = 0; i <= s.length() / 1000; i++) {
                        int start = i * 1000;
                        int end = (i + 1) * 1000;
                        end = end > s.length() ? s.length() : end;
                        Log.v("json", s.substring(start, end));
                    }


                    // Only success equal to 1 is treated as data; any other value shows the
                    // server's message. If the key is missing, getInt throws a JSONException,
                    // which is caught below without a toast.
                    if (jsonObject.getInt("success") == 1) {

                        if (Url.equals("buy")) {

                            alertDialog.dismiss();
                            // Replaced with a new, undismissed dialog built on the current
                            // mContext.
                            alertDialog = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle).create();
                            buyAgain_Prefrences(mContext);

                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                        } else {
                            // These arrays and the coupon code are cached in statics. If any key
                            // is missing, an exception is thrown and the list is not updated for
                            // this response.
                            jsonArray_State = jsonObject.getJSONArray("States");
                            jsonArrayCountry = jsonObject.getJSONArray("CountryList");
                            jsonCreditCard_List = jsonObject.getJSONArray("creditcardlist");

                            strCouponCode = jsonObject.getString("couponcode");

                            // On the first load, rows are appended and the filter spinner is built
                            // from "filters". On later loads, the old rows are cleared and shown
                            // empty first, and the spinner is not rebuilt, so its current
                            // selection stays.
                            if (strSearchOrders.equals("")) {
                                setData_ListView(mContext);  // method set data in list view
                                spinner_Orders(jsonObject.getJSONArray("filters"));
                                tvNoOrders.setText(jsonObject.getString("message"));
                            } else {
                                arrayList.clear();
                                paymentOrdersAdaptor.notifyDataSetChanged();

                                setData_ListView(mContext);  // method set data in list view

                                tvNoOrders.setText(jsonObject.getString("message"));
                            }
                        }
                    } else {
                        // Failure path: the server message is shown and both progress views are
                        // hidden.
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        progressCircle.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {

                    Log.d("Null", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both progress views are hidden here. A NullPointerException from a missing view
                // is caught and ignored.
                try {
                    progressCircle.setVisibility(View.GONE);
                    String strError = "Carely app encountered an internal error. Please try again.";
                    // A specific message is chosen only when no HTTP response arrived. The class
                    // check is exact, so subclasses of these two errors get the generic text.
                    if (error.networkResponse == null) {

                        if (error.getClass().equals(TimeoutError.class)) {
                            strError = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            strError = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), strError, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                } catch (NullPointerException npe) {

                }


            }
        });

        // Caching is off, so every filter change reaches the server.
        stringRequest.setShouldCache(false);
        // The arguments are the initial timeout (0 ms), the maximum number of retries (1) and the
        // backoff multiplier (1).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));

        // Queued on the app-wide queue; Volley delivers the listeners above on the main thread.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Reads jsonObject, so it must run only after onResponse has stored the "buy" response. If any
     * key is missing, the exception is thrown before commit and none of the edits are saved. The
     * fragment switch below still happens.
     */
    private void buyAgain_Prefrences(FragmentActivity context) {
        try {

            JSONObject jObjectProduct = jsonObject.getJSONObject("product");

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("product_desc", jObjectProduct.getString("product_desc"));
            editor.putString("product_price", jObjectProduct.getString("product_price"));
            editor.putString("payment_type", jObjectProduct.getString("payment_type"));
            editor.putString("payment_month", jObjectProduct.getString("payment_month"));
            editor.putString("product_title", jObjectProduct.getString("product_title"));
            editor.putString("service_info", jObjectProduct.getString("service_info"));


            editor.putString("product_discount", jObjectProduct.getString("product_discount"));
            editor.putString("product_saving", jObjectProduct.getString("product_saving"));
            editor.putString("discount_price", jObjectProduct.getString("discount_price"));
            editor.putString("product_desc_html", jObjectProduct.getString("product_desc_html"));
            editor.putString("shopIcon", jObjectProduct.getString("icon"));

            editor.putString("product_id", jObjectProduct.getString("product_id"));
            editor.putString("monthly_price", jObjectProduct.getString("monthly_price"));

            editor.putString("PlanIDShop", jObjectProduct.getString("PlanID"));
            editor.putString("shpingEmail", jObjectProduct.getString("email"));

            editor.putString("Shopingcall", jObjectProduct.getString("phone"));

            // The whole product object is also stored as a string, with the number of its
            // "productimg" entries beside it.
            editor.putString("jsonArrayShoping", jObjectProduct.toString());
            editor.putString("jsonArrayShoping_length", String.valueOf(jObjectProduct.getJSONArray("productimg").length()));
            editor.putString("creditcardlist", jsonObject.getJSONArray("creditcardlist").toString());

            editor.putString("States", jsonObject.getJSONArray("States").toString());
            editor.putString("CountryList", jsonObject.getJSONArray("CountryList").toString());

            editor.putString("term_condition_url", jsonObject.getString("term_condition_url"));

            // These values are constants and are not taken from the response.
            editor.putString("product_filter", "2");

            editor.putString("1", "1");
            editor.putString("monthly_one", "1");

            // commit saves synchronously rather than in the background.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The coupon flag is cleared before the purchase screen opens. The cast requires context
        // to be a Drawer_MyPCP, otherwise a ClassCastException is thrown.
        ShopingCard.isCouponCode = false;
        ((Drawer_MyPCP) context).getFragment(new ShoppingCard_buy(), -1);
    }

    /**
     * Adds each filter's "Name" to the spinner, in response order; an entry without "Name" is
     * skipped. The entries are appended, so this relies on being called once per view.
     */
    private void spinner_Orders(JSONArray jsonArray) {
        JSONObject obj = null;
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                obj = jsonArray.getJSONObject(i);
                listSpinnerOrders.add(obj.getString("Name"));

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
            }
        }


        ArrayAdapter adapt = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSpinnerOrders);
        adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrders.setAdapter(adapt);

        if (!strSearchOrders.equals("")) {
            spinnerOrders.setSelection(spinnerOrder_Position);
        }
    }

    /**
     * Shows the progress circle only for "buy", then builds map. It returns true in every case.
     */
    private boolean map_Key_Value(String Url, FragmentActivity mContext) {
        if (Url.equals("buy")) {
            progressCircle.setVisibility(View.VISIBLE);
        }

        mapValue(Url, mContext);
        return true;
    }

    /**
     * For "data", builds a myorderlist request filtered by strSearchOrders, which is empty on the
     * first load. For any other Url, builds a productdetail request for strProductID. The session
     * values are added in both cases; getString returns null for keys that are absent.
     */
    private void mapValue(String Url, FragmentActivity mContext) {
        map = new HashMap<>();

        if (Url.equals("data")) {
            map.put("function", "myorderlist");
            map.put("search_month", strSearchOrders);
            Log.d("strSearchOrders", strSearchOrders);
        } else {
            map.put("function", "productdetail");
            map.put("product_id", strProductID);
        }
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

    }

    /**
     * Appends one map per element of "products" to arrayList, copying eleven fields as strings. A
     * missing field throws and stops the loop; rows already added stay, but no adapter is set in
     * that call.
     */
    private void setData_ListView(Activity mContext) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("products");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                HashMap<String, String> mapOrders = new HashMap<>();

                mapOrders.put(ORDER_TITLE, jObject.getString(ORDER_TITLE));
                mapOrders.put(ORDER_PURCHASE_DATE, jObject.getString(ORDER_PURCHASE_DATE));
                mapOrders.put(ORDER_XP_POINTS, jObject.getString(ORDER_XP_POINTS));
                mapOrders.put(ORDER_XP_ENABLE, jObject.getString(ORDER_XP_ENABLE));
                mapOrders.put(ORDER_FEATURE_IMAGE, jObject.getString(ORDER_FEATURE_IMAGE));
                mapOrders.put(ORDER_PRODUCT_ID, jObject.getString(ORDER_PRODUCT_ID));
                mapOrders.put(ORDER_ID, jObject.getString(ORDER_ID));
                mapOrders.put(ORDER_PRICE, jObject.getString(ORDER_PRICE));
                mapOrders.put(ORDER_STATUS, jObject.getString(ORDER_STATUS));
                mapOrders.put(ORDER_COUPON_TEXT, jObject.getString(ORDER_COUPON_TEXT));
                mapOrders.put(ORDER_PRODUCT, jObject.getString(ORDER_PRODUCT));

                arrayList.add(mapOrders);
            }

            // A new adapter is built on each call, always over the same static list.
            paymentOrdersAdaptor = new PaymentOrders_Adaptor(getActivity(), arrayList);

            // The adapter is attached only when there is at least one row. Otherwise the "no
            // orders" text is shown; the caller fills it from the response message.
            if (paymentOrdersAdaptor.getCount() != 0) {
                lvOrders.setAdapter(paymentOrdersAdaptor);

            } else {
                tvNoOrders.setVisibility(View.VISIBLE);
            }

            // Restores the scroll position from "chatPos" unless "chatPosBoolean" is stored as
            // false. With neither key stored, the list starts at row 0.
            if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
                lvOrders.setSelection(sharedPreferences.getInt("chatPos", 0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first event arrives while strSearchOrders is empty; it only stores the selected name and
     * makes no request. Every later event saves the position and name, shows the progress circle
     * and reloads with that filter. For example, picking the third entry stores position 2 and
     * sends its name as search_month.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        Spinner spinner = (Spinner) parent;

        if(spinner.getId() == R.id.spinnerOrders)
        {

            if (strSearchOrders.equals("")) {
                strSearchOrders = String.valueOf(spinner.getSelectedItem());
            }
            else {
                spinnerOrder_Position = spinner.getSelectedItemPosition();
                strSearchOrders = String.valueOf(spinner.getSelectedItem());
                progressCircle.setVisibility(View.VISIBLE);
                services_Webservices("data", getActivity());
            }

            Log.d("spinnerCredit_Type", String.valueOf(strSearchOrders));
        }
    }

    /**
     * Nothing happens when the selection is cleared, so the current filter stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
