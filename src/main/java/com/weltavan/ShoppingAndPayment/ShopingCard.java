/*
 * Loads a product catalogue from a web service, shows it as a list, and lets the user filter it,
 * redeem a coupon, open the pick-my-car screen or open the cart. services_Webservices builds one
 * parameter map per mode ("data", "search", "make", "coupon"), and its response listener stores
 * the parsed reply in jsonObject. setData_ListView, the spinner builders and prefsData then all
 * read from jsonObject. Tapping a product, or redeeming a coupon, copies that product's fields
 * into the "my_prefs" SharedPreferences and switches the activity to ShoppingCard_buy. The list
 * rows and selection flags live in static fields shared with the adapter. They are saved in
 * onPause and read back when the list is rebuilt, so a product whose id still matches at the same
 * index keeps its saved row.
 */
package com.weltavan.ShoppingAndPayment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltavan.Adaptor_MYPCP.ShopingCard_Adaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanVehcileModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own spinner listener and click listener, so onItemSelected and onClick tell
 * their sources apart by view id.
 */
public class ShopingCard extends Fragment implements AdapterView.OnItemSelectedListener,View.OnClickListener{

    /**
     * These keys serve both as SharedPreferences keys and as keys of the row maps in
     * listShopingCard, and many of them equal the JSON field names they are read from.
     */
    public static final String SHOPPING_TITLE ="product_title";
    public static final String SHOPING_IMAGE ="featured_img";
    public static final String SHOPING_CARD_STATUS ="payment_type";
    public static final String SHOPPING_PRICE ="product_price";
    public static final String SHOPPING_MONTH ="payment_month";
    public static final String SHOPPING_DISCOUNT ="product_discount";
    public static final String SHOPING_LISTPRICE ="discount_price";
    public static final String SHOPPING_FPS ="first_payment";
    public static final String SHOPING_FILTER ="product_filter";
    public static final String IS_CLICKED ="IS_CLICKED";
    public static final String SHOPING_JSON_ARRAY ="jsonArrayShoping";
    public static final String SHOPPING_SERVICE_INFO ="service_info";
    public static final String SHOP_STATE_LIST ="States";
    public static final String SHOP_COUNTRY_LIST ="CountryList";
    public static final String SHOPING_JSON_ARRAY_Length ="jsonArrayShoping_length";
    public static final String SHOP_TERM_CONDITION ="term_condition_url";
    public static final String SHOPING_PRODUCT_HTML ="product_desc_html";
    public static final String SHOPING_DESC ="product_desc";
    public static final String SHOPPING_CALL ="Shopingcall";
    public static final String SHOPPING_EMAIL ="shpingEmail";
    public static final String SHOPPING_SAVING ="product_saving";
    public static final String SHOP_ICON ="shopIcon";
    public static final String SHOP_PRODUCT_ID ="product_id";
    public static final String SHOP_PLANID ="PlanIDShop";
    public static final String SHOP_MONTHLY_PRICE ="monthly_price";
    public static final String SHOPING_CART_LIST ="shopingCartList";
    public static final String CREDIT_CARD_LIST ="creditcardlist";
    public static final String PICk_MYCAR_ENABLE ="PickMyCarEnable";
    public static final String SHOPING_ONE_Monthly ="monthly_one";
    public static final String SHOP_XP_POINTS ="xp_points";
    /**
     * -1 means no row is chosen; it is reset on first creation and after every successful reply.
     */
    public  static int selectedPosition;
    public static boolean[] isSelected;
    /**
     * Static, so it points at the badge view of whichever instance inflated its layout last.
     */
    public static TextView tvAddcart_Count;
    /**
     * Set only by a successful coupon reply, together with strCouponCode and isCouponCode.
     */
    public static String strXP_Points;
    public static String strCouponCode;
    /**
     * Becomes true when a coupon reply opens the buy screen and is cleared when a list row is
     * tapped, so it records which path opened the buy screen last.
     */
    public static boolean isCouponCode =false;
    /**
     * Used both as a map key and as the default value: setDataLv stores "1" under the key "1".
     */
    public static final String ADDCART_VALUE ="1";
    /**
     * Name under which booleanStore_Array saves and loads the per-row selection flags.
     */
    public static String strbooleanArr ="booleanarr_Name";
    /**
     * Replaced by a new empty list at the start of every reply, and persisted as JSON in onPause
     * under SHOPING_CART_LIST.
     */
    public static ArrayList<HashMap<String, String>> listShopingCard;
    /**
     * Holds the "filters" array from the last "data" reply and feeds the sort spinner each time
     * the filter dialog opens.
     */
    private JSONArray jsonArray;
    /**
     * Kept across view recreation, so returning from the back stack reuses the same inflated view
     * and its list.
     */
    View mView;
    ProgressBar progressCircle;
    TextView tvNoShopingData;
    ListView lvShopingCard;
    //Sort_Arraylist
    ArrayList<PlanVehcileModel> listSort,arrayListModel;
    FrameLayout layout_AddCart;
    LinearLayout layoutPickMyCar,layoutSort,layoutPopUp;
    //dialogue spinner
    Spinner spinnerSort,spinnerMake,spinnerModel;
    ImageButton imgBtnCoupen;
    private String strModel,strMakeID;
    private ArrayList<PlanVehcileModel> arrayListMake;
    /**
     * Empty means no sort; "-00" is the placeholder id that is blanked before sending.
     */
    private String strSearchOrders ="" ;
    private HttpStringRequest stringRequest;
    private ShopingCard_Adaptor shopingCardAdaptor;
    private AlertDialog alertDialog;
    private boolean[] isSelected_Store;
    private  int spinnerOrder_Position;
    private EditText etCoupen;
    SharedPreferences sharedPreferences;
    JSONObject jsonObject;
    private ProgressBar progressBar;
    /**
     * Set when onCreateView reuses mView, which makes onViewCreated skip the reload and listener
     * setup.
     */
    boolean isView =false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read first, because init_Widgets can start a request, and every request reads session
        // values from these preferences.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        try {
            // Only the first creation inflates and initialises; later calls return the kept view.
            if(mView == null) {
                selectedPosition = -1;
                mView = inflater.inflate(R.layout.shopingcard, container, false);
                init_Widgets(mView);
                // These sentinels match the placeholder entries of the make and model spinners,
                // and services_Webservices turns them into empty strings before sending.
                strMakeID = "-00";
                strModel = "SELECT";
                // Created up front so filter_Sort_Dialogue can test isShowing; each dialog button
                // replaces it after dismissing.
                alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                try {
                    // if shoping buy progressbar is visible you retun to the back-stack this stop the progressbar
                    ShoppingCard_buy.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else        {
                // Tells onViewCreated that list, adapter and listeners already exist.
                isView =true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return mView;
    }

    /**
     * Binds the views and routes the pick-car, sort, coupon and cart views to onClick.
     */
    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbShopingCard);
        tvNoShopingData = (TextView) view.findViewById(R.id.tvNoShopingData);
        tvAddcart_Count = (TextView) view.findViewById(R.id.tvAddcart_Count);
        layoutPickMyCar = (LinearLayout) view.findViewById(R.id.btnPickCar);
        layoutPopUp= (LinearLayout) view.findViewById(R.id.layoutPoPUp);
        layoutSort = (LinearLayout) view.findViewById(R.id.layoutSort_Shoping);
        layout_AddCart = (FrameLayout) view.findViewById(R.id.fl_AddCart);
        imgBtnCoupen = (ImageButton) view.findViewById(R.id.imgBtnShop_Coupen);
        layoutPickMyCar.setOnClickListener(this);
        layoutSort.setOnClickListener(this);
        imgBtnCoupen.setOnClickListener(this);
        layout_AddCart.setOnClickListener(this);

        etCoupen = (EditText) view.findViewById(R.id.etShop_Coupen);
        etCoupen.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action with non-blank text starts a coupon lookup; returning false
                // still lets the editor's default handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(etCoupen.getText().toString().trim().length()>0) {
                        // services_Webservices reads the coupon text from etCoupen itself.
                        services_Webservices("coupon");
                        progressCircle.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onPause() {
        // Saving here lets setData_ListView restore per-row choices the next time products load.
        super.onPause();
        Log.d("json","onPause Shopipngcard");
        Gson_List_Prefs gson_list = new Gson_List_Prefs(getActivity());
        gson_list.saveGson(listShopingCard,SHOPING_CART_LIST);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        try {
            // Skipped when the view was reused, since the list is already filled and wired.
            if(!isView) {
                arrayListMake = new ArrayList<>();
                arrayListModel = new ArrayList<>();
                lvShopingCard = (ListView) view.findViewById(R.id.lvShopingCard);
                // The first load asks for the full product list; its reply builds the list and the
                // sort filters.
                services_Webservices("data");
                //clck on Shoping lv item
                lvShopingCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The position indexes the "products" array of the last reply directly, so
                        // this assumes the list rows keep the same order as that array.
                        selectedPosition = position;
                        try {
                            // A normal product tap is not a coupon purchase, so the flag is
                            // cleared before the buy screen reads it.
                            isCouponCode =false;
                            JSONObject objJson = jsonObject.getJSONArray("products").getJSONObject(position);
                            prefsData(objJson, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Copies the chosen product into preferences for the buy screen, then navigates there. Any
     * missing field makes getString throw, and the method then returns without committing or
     * navigating.
     */
    private void prefsData(JSONObject objJson,int position) {
        try {

            SharedPreferences.Editor editor =sharedPreferences.edit();
            editor.putString(SHOPING_DESC,objJson.getString("product_desc"));
            editor.putString(SHOPPING_PRICE,objJson.getString("product_price"));
            editor.putString(SHOPING_CARD_STATUS,objJson.getString("payment_type"));
            editor.putString(SHOPPING_MONTH,objJson.getString("payment_month"));
            editor.putString(SHOPPING_TITLE,objJson.getString("product_title"));
            editor.putString(SHOPPING_SERVICE_INFO,objJson.getString("service_info"));
            editor.putString(SHOPPING_DISCOUNT,objJson.getString("product_discount"));
            editor.putString(SHOPPING_SAVING,objJson.getString("product_saving"));
            editor.putString(SHOPING_LISTPRICE,objJson.getString("discount_price"));
            editor.putString(SHOPING_PRODUCT_HTML,objJson.getString("product_desc_html"));
            editor.putString(SHOP_ICON,objJson.getString("icon"));
            editor.putString(SHOP_PRODUCT_ID,objJson.getString("product_id"));
            editor.putString(SHOP_MONTHLY_PRICE,objJson.getString("monthly_price"));
            editor.putString(SHOP_PLANID,objJson.getString("PlanID"));
            editor.putString(SHOPPING_EMAIL,objJson.getString("email"));
            editor.putString(SHOPPING_CALL,objJson.getString("phone"));
            editor.putString(SHOPPING_FPS,objJson.getString("first_payment"));
            editor.putString(SHOPING_JSON_ARRAY,objJson.toString());
            // Only the number of product images is stored, as a string; the full object is stored
            // just above.
            editor.putString(SHOPING_JSON_ARRAY_Length,String.valueOf(objJson.getJSONArray("productimg").length()));

            // These lists come from the whole reply, so on the coupon path the coupon reply must
            // carry them too.
            editor.putString(CREDIT_CARD_LIST,jsonObject.getJSONArray("creditcardlist").toString());
            editor.putString(SHOP_STATE_LIST,jsonObject.getJSONArray("States").toString());
            editor.putString(SHOP_COUNTRY_LIST,jsonObject.getJSONArray("CountryList").toString());
            editor.putString(SHOP_TERM_CONDITION, jsonObject.getString("term_condition_url"));

            // -1 is the coupon path, which has no list row, so quantity and monthly choice default
            // to "1"; otherwise the row's saved values carry over.
            if(position == -1) {
                editor.putString(ADDCART_VALUE, "1");
                editor.putString(SHOPING_ONE_Monthly, "1");
            }else {
                editor.putString(ADDCART_VALUE, listShopingCard.get(position).get(ADDCART_VALUE));
                editor.putString(SHOPING_ONE_Monthly, listShopingCard.get(position).get(SHOPING_ONE_Monthly));
            }
            editor.putString(SHOPING_FILTER, objJson.getString("product_filter"));

            // commit writes synchronously, so the values are in place before the buy screen is
            // created below.
            editor.commit();



        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the navigation, so a malformed product leaves the user on this
            // list.
            return;
        }
        // Reached only after a successful commit; the next statement swaps in the buy screen.
        System.out.println("Json  " + jsonObject);
        ((Drawer_MyPCP) getActivity()).getFragment(new ShoppingCard_buy(), -1);


    }

    /**
     * The mode picks the server function. "make" fetches models for a make and "coupon" looks up a
     * coupon product; any other mode, including "data" and "search", asks for the product list
     * with the current filters.
     */
    private void services_Webservices(final String make){

        HashMap<String, String> webServiceMap = new HashMap<>();

        if(make.equalsIgnoreCase("make")){
            webServiceMap.put("function", "modelagainstmake");
            // The same key is written again below, after the sentinel blanking.
            webServiceMap.put("MakeID",strMakeID);
        }else if(make.equals("coupon")){
            webServiceMap.put("function", "giftcouponproduct");
            webServiceMap.put("CouponCode",etCoupen.getText().toString());
        }else {
            webServiceMap.put("function", "productlist");
        }

    // Turns placeholder sentinels into empty strings, so the server gets blanks for "no choice";
    // e.g. strModel "SELECT" is sent as Model "". The fields themselves are changed, not just the
    // values sent.
    if(strSearchOrders.equals("-00")){
        strSearchOrders = "";
    }
        if(strMakeID.equals("-00")){
            strMakeID = "";
        }
        if(strModel.equals("SELECT")){
            strModel = "";
        }
        Log.d("map value",strSearchOrders +" model"+strModel+" make"+strMakeID);
        webServiceMap.put("product_filter",strSearchOrders);
        webServiceMap.put("Model",strModel);
        webServiceMap.put("MakeID",strMakeID);
        // Session values come from preferences, and a missing key puts null into the map.
        webServiceMap.put("ContractID", sharedPreferences.getString("contract_id", null));
        webServiceMap.put("CustomerID",sharedPreferences.getString("customer_id", null));
        webServiceMap.put("user_id", sharedPreferences.getString("user_id", null));
        webServiceMap.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        webServiceMap.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        webServiceMap.put("DealerID", sharedPreferences.getString("DealerID", null));
        webServiceMap.put("auth_token", sharedPreferences.getString("auth_token", null));

        Log.d("strSearchOrders", strSearchOrders);

        // One listener serves every mode and branches on make; Volley delivers it on the main
        // thread, so it can touch views directly.
        stringRequest = new HttpStringRequest("https://api.example/mobile/webservices/final.php?version=9", webServiceMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        layoutSort.setVisibility(View.VISIBLE);
                        // A fresh empty list is assigned on every reply, whatever the mode; only
                        // the data and search branches refill it.
                        listShopingCard = new ArrayList<>();
                        if(make.equals("make")){
                            // progressBar belongs to the filter dialog, which is the only place
                            // "make" requests start from.
                            progressBar.setVisibility(View.GONE);
                        }
                        String str = response;

                        try {
                      jsonObject = new JSONObject(str);
                            Log.d("JSonREsponse",String.valueOf(jsonObject));
                            String longInfo = jsonObject.toString();
                            // Logs the reply in 1000-character chunks, since logcat cuts long
                            // lines. A 2500-character reply gives i = 0..2 and pieces 0–1000,
                            // 1000–2000 and 2000–2500; a reply of exactly 2000 characters ends
                            // with an empty piece.
                            for(int i = 0; i <= longInfo.length() / 1000; i++) {
                                int start = i * 1000;
                                int end = (i+1) * 1000;
                                end = end > longInfo.length() ? longInfo.length() : end;
                                Log.v("json", longInfo.substring(start, end));
                            }
                            // Only success == 1 counts; any other value shows the server's message
                            // as a toast.
                            int j = jsonObject.getInt("success");
                            if (j == 1) {
                                selectedPosition = -1;
                                if(make.equals("data")) {
                                    // The pick-car button is shown only when the flag is "1". The
                                    // "filters" array is kept for the sort spinner the next time
                                    // the dialog opens.
                                    show_Hide_PickMyCar(jsonObject.getString(PICk_MYCAR_ENABLE));
                                    setData_ListView();
                                    jsonArray = jsonObject.getJSONArray("filters");
                                }else if(make.equals("search")){
                                    // Resets the three filter fields to their sentinels, so the
                                    // next dialog starts unfiltered. It then rebuilds the list
                                    // from the filtered products and puts the server message into
                                    // the empty-state text, which is visible only when nothing
                                    // matched.
                                    strSearchOrders ="-00";
                                    strMakeID ="-00";
                                    strModel ="SELECT";
                                    listShopingCard.clear();
                                    shopingCardAdaptor.notifyDataSetChanged();
                                    setData_ListView();
                                    tvNoShopingData.setText(jsonObject.getString("message"));
                                }else if(make.equals("make")){
                                    // Rebuilds the model spinner from the "SpecifixModels" array
                                    // in this reply.
                                    setSpinnerModel();
                                }else if(make.equals("coupon")){
                                    // Hides the coupon popup and records the code and XP points
                                    // for the buy screen. It then opens that screen with the
                                    // coupon's product through the -1 path of prefsData.
                                    layoutPopUp.setVisibility(View.GONE);
                                    isCouponCode = true;
                                    strCouponCode = jsonObject.getString("CouponCode");
                                    strXP_Points = jsonObject.getString(SHOP_XP_POINTS);
                                    prefsData(jsonObject.getJSONObject("product"),-1);
                                }
                            }else {
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Parse errors and missing fields are only logged, so a bad reply
                            // leaves the screen as it was apart from the hidden progress views.
                            Log.d("json shoping error", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Both progress indicators are hidden on failure, the same as on success.
                    if(make.equals("make")){
                        progressBar.setVisibility(View.GONE);
                    }
                    progressCircle.setVisibility(View.GONE);
                    NetworkResponse networkResponse = error.networkResponse;
                    // This default message is replaced only when there is no network response and
                    // the error's exact class is timeout or no-connection; subclasses keep the
                    // default.
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    if(networkResponse==null){
                        if(error.getClass().equals(TimeoutError.class)){
                            message = "Request timeout";
                        }else if(error.getClass().equals(NoConnectionError.class)){
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }catch (NullPointerException ignored){ }
            }
        });
        // Caching is turned off so each call reaches the server. The retry policy passes a 0 ms
        // initial timeout, one retry and a backoff multiplier of 1.0.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // The request runs asynchronously on the app-wide queue, and stringRequest keeps only this
        // latest one for cancelling in onDestroy.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Only ever shows the button: any value other than "1" leaves its layout visibility as it is,
     * and a null value throws and is caught.
     */
    private void show_Hide_PickMyCar(String pickMyCarEnable) {

        try {
            if(pickMyCarEnable.equals("1")) {
                layoutPickMyCar.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges the fresh products with the list saved in onPause. For saved ids [A, B] and products
     * [A, C, D], row 0 reuses the saved A row with its choices, C differs from B and gets a fresh
     * row, and D lies past the saved list and gets a fresh row.
     */
    private void setData_ListView() {

        ArrayList<HashMap<String, String>> temp = new ArrayList<>();
        Gson gson = new Gson();
        String response = gson.toJson(temp);
        // With nothing saved, the default is the JSON of an empty list, so listTemp comes out
        // empty and every product gets a fresh row.
        String store = sharedPreferences.getString(SHOPING_CART_LIST,response);
        ArrayList<HashMap<String, String>> listTemp = gson.fromJson(store, new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType());
        Log.d("json temp list",String.valueOf(listTemp.size()));
        try {

            // This local array shadows the "filters" field and holds the products of the current
            // reply.
            JSONArray jsonArray = jsonObject.getJSONArray("products");

            int count =0;
          for(int i=0; i<jsonArray.length();i++){

              JSONObject jsonObj = jsonArray.getJSONObject(i);
              // Products are matched by index only, so a product that moved to another position
              // gets a fresh row and loses its saved choices.
              if(listTemp.size()>i){
                  if(!jsonObj.getString(SHOP_PRODUCT_ID).equals(listTemp.get(i).get(SHOP_PRODUCT_ID))){
                      setDataLv(jsonObj);
                  }else {
                      listShopingCard.add(listTemp.get(i));
                  }
              }else  setDataLv(jsonObj);

          }

            // The adapter is set in both branches; only the visibility of the empty-state text
            // depends on the count.
            shopingCardAdaptor = new ShopingCard_Adaptor(getActivity(), listShopingCard);

            if(shopingCardAdaptor.getCount()!=0) {
                lvShopingCard.setAdapter(shopingCardAdaptor);
                tvNoShopingData.setVisibility(View.GONE);
            }else {
                lvShopingCard.setAdapter(shopingCardAdaptor);
                tvNoShopingData.setVisibility(View.VISIBLE);
            }
            // Refreshes the card, state and country lists that the buy screen reads.
            SharedPreferences.Editor editor =sharedPreferences.edit();
            editor.putString(CREDIT_CARD_LIST,jsonObject.getJSONArray("creditcardlist").toString());
            editor.putString(SHOP_STATE_LIST,jsonObject.getJSONArray("States").toString());
            editor.putString(SHOP_COUNTRY_LIST,jsonObject.getJSONArray("CountryList").toString());
            editor.commit();

            // Counts the stored true flags, and any true flag loads the stored array into the
            // adapter's shared isSelected; e.g. flags [true, false, true] give a badge of 2.
            boolean[] temp_booleanArray =new booleanStore_Array(getActivity()).loadArray(strbooleanArr);
            for (boolean anIsSelected : temp_booleanArray) {
                if(anIsSelected) {
                    count++;
                    ShopingCard_Adaptor.isSelected = new booleanStore_Array(getActivity()).loadArray(strbooleanArr);
                }
            }

            // With nothing selected, a fresh all-false array sized to the current list is stored,
            // so the flag count matches the rows; with selections, the stored array keeps its old
            // length.
            if(count>0){
                tvAddcart_Count.setText("" + count);
            }else {
                isSelected_Store = new boolean[listShopingCard.size()];
                new booleanStore_Array(getActivity()).selectedArry(isSelected_Store, strbooleanArr);
            }

        } catch (Exception e) {
            Log.d("json shoping list error", e.getMessage());
        }
    }

    /**
     * Builds one list row from a product object. Any missing field throws before the add, so that
     * product gets no row.
     */
    private void setDataLv(JSONObject jsonObj) {
        try {

            HashMap<String, String> shopHashMap = new HashMap<String, String>();
            shopHashMap.put(SHOPPING_TITLE, jsonObj.getString("product_title"));
            shopHashMap.put(SHOPING_IMAGE, jsonObj.getString("featured_img"));
            shopHashMap.put(SHOPING_CARD_STATUS, jsonObj.getString("payment_type"));
            shopHashMap.put(SHOPPING_PRICE, jsonObj.getString("product_price"));
            shopHashMap.put(SHOPPING_MONTH, jsonObj.getString("payment_month"));
            shopHashMap.put(SHOPPING_DISCOUNT, jsonObj.getString("product_discount"));
            shopHashMap.put(SHOPING_LISTPRICE, jsonObj.getString("discount_price"));
            shopHashMap.put(SHOPPING_FPS, jsonObj.getString("first_payment"));
            shopHashMap.put(SHOPING_FILTER, jsonObj.getString("product_filter"));
            // New rows start unclicked, with quantity and monthly choice both "1".
            shopHashMap.put(IS_CLICKED, "0");
            shopHashMap.put(SHOP_PRODUCT_ID, jsonObj.getString(SHOP_PRODUCT_ID));
            shopHashMap.put(SHOPPING_SAVING, jsonObj.getString(SHOPPING_SAVING));
            shopHashMap.put(SHOP_MONTHLY_PRICE, jsonObj.getString(SHOP_MONTHLY_PRICE));
            shopHashMap.put(SHOPPING_EMAIL, jsonObj.getString("email"));
            shopHashMap.put(SHOPPING_CALL, jsonObj.getString("phone"));
            shopHashMap.put(ADDCART_VALUE, ADDCART_VALUE);
            shopHashMap.put(SHOPING_ONE_Monthly, ADDCART_VALUE);
            listShopingCard.add(shopHashMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the sort spinner with a "SORT BY" placeholder (id "-00") followed by each filter's
     * Name and Key. An empty array leaves the spinner without a new adapter, and a null array
     * throws and is caught; an entry missing a field is skipped.
     */
    private void spinner_Sort(JSONArray jsonArray) {

       try {

           if(jsonArray.length() > 0){
               listSort = new ArrayList<>();
               PlanVehcileModel planVehcileModel = new PlanVehcileModel();

               planVehcileModel.setModel("SORT BY");
               planVehcileModel.setModelID("-00");
               listSort.add(planVehcileModel);
               for (int i = 0; i < jsonArray.length(); i++) {
                   try {
                       JSONObject jsonObject = jsonArray.getJSONObject(i);
                       PlanVehcileModel planVehcileModels = new PlanVehcileModel();
                       planVehcileModels.setModel(jsonObject.getString("Name"));
                       planVehcileModels.setModelID(jsonObject.getString("Key"));
                       listSort.add(planVehcileModels);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }catch (NullPointerException eN){
                   }
               }

               // ArrayAdapter labels each entry with its toString.
               ArrayAdapter<PlanVehcileModel> dataAdapterModel = new ArrayAdapter<PlanVehcileModel>(getActivity(), android.R.layout.simple_spinner_item, listSort);
               dataAdapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               spinnerSort.setAdapter(dataAdapterModel);
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Builds and shows the filter dialog unless it is already showing. It cannot be cancelled by
     * back or an outside tap, so only Close or Search dismiss it. The spinners are filled from the
     * current reply, and their selections feed the filter fields through onItemSelected.
     */
    public void filter_Sort_Dialogue(){
        if (!alertDialog.isShowing()) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.shopingcard_dialogue, null);
            alertDialog.setView(view);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);

            LayoutInflater inflaterTitle = getActivity().getLayoutInflater();
            View titleView = inflaterTitle.inflate(R.layout.dialogue_titleview, null);
            alertDialog.setCustomTitle(titleView);

            TextView title = (TextView) titleView.findViewById(R.id.tvDialogueTitle);
            title.setText(sharedPreferences.getString(SHOPPING_TITLE, null));

            title.setText("Search Filters");
            spinnerSort = (Spinner)view.findViewById(R.id.spinnerSort_ShopingCard);
            spinnerMake = (Spinner)view.findViewById(R.id.spinnerMakeShoping);
            spinnerModel = (Spinner)view.findViewById(R.id.spinnerModel_Shoping);

            spinnerSort.setOnItemSelectedListener(this);
            spinnerMake.setOnItemSelectedListener(this);
            spinnerModel.setOnItemSelectedListener(this);
            progressBar = (ProgressBar) view.findViewById(R.id.pbShopDiloague);

            // When the spinners first show, they report their placeholder as selected, which sets
            // the sentinels and sends no make request.
            spinner_Sort(jsonArray);
            setSpinnerMake();
            setSpinnerModel();

            Button btnSearch = (Button) view.findViewById(R.id.btnSearch_ShopingDilaogue);

            Button btnClose = (Button) view.findViewById(R.id.btnClose_Shop_Dialogue);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // A new dialog replaces the dismissed one, so the next open builds on an unused
                // instance.
                alertDialog.dismiss();
                alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
            });
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search sends the filter fields as they are now; its reply resets them
                    // afterwards.
                    services_Webservices("search");
                    progressCircle.setVisibility(View.VISIBLE);
                    alertDialog.dismiss();
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
            });

            // The window animation style must be set before show for the dialog to slide in.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            alertDialog.show();
        }

    }

    /**
     * A "SELECT" placeholder with id "-00" comes first, then each entry of "Makes". A missing
     * array leaves only the placeholder, and the adapter is set either way.
     */
    private void setSpinnerMake() {

        arrayListMake = new ArrayList<>();
        PlanVehcileModel vehcileModel = new PlanVehcileModel();
        vehcileModel.setModel("SELECT");
        vehcileModel.setModelID("-00");
        arrayListMake.add(vehcileModel);
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("Makes");

            for(int i=0; i<jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                PlanVehcileModel vehcileModel1 = new PlanVehcileModel();
                vehcileModel1.setModel(jsonObject1.getString("Make"));
                vehcileModel1.setModelID(jsonObject1.getString("MakeID"));
                arrayListMake.add(vehcileModel1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<PlanVehcileModel> dataAdapterMake = new ArrayAdapter<PlanVehcileModel>(getActivity(), android.R.layout.simple_spinner_item, arrayListMake);
        dataAdapterMake.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(dataAdapterMake);

    }

    /**
     * Used both when the dialog opens and after a make reply. A reply without "SpecifixModels"
     * yields only the placeholder, and a bad entry skips setting the adapter, since the catch
     * surrounds it.
     */
    private void setSpinnerModel() {

        try {
            arrayListModel = new ArrayList<>();
            PlanVehcileModel vehcileModel = new PlanVehcileModel();
            vehcileModel.setModel("SELECT");
            vehcileModel.setModelID("-00");
            arrayListModel.add(vehcileModel);
            if(jsonObject.has("SpecifixModels")) {
                JSONArray jsonArray = jsonObject.getJSONArray("SpecifixModels");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    PlanVehcileModel vehcileModel1 = new PlanVehcileModel();
                    vehcileModel1.setModel(jsonObject1.getString("Model"));
                    vehcileModel1.setModelID(jsonObject1.getString("ModelID"));
                    arrayListModel.add(vehcileModel1);
                }
            }
            ArrayAdapter<PlanVehcileModel> dataAdapterMake = new ArrayAdapter<PlanVehcileModel>(getActivity(), android.R.layout.simple_spinner_item, arrayListModel);
            dataAdapterMake.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerModel.setAdapter(dataAdapterMake);
        } catch (JSONException e) {
            Log.d("json_error", e.getMessage());
            e.printStackTrace();
        }

    }



    /**
     * Cancels the latest request so its callbacks do not touch views of a destroyed fragment;
     * earlier requests are not held.
     */
    @Override
    public void onDestroy() {
        try {
            Log.d("json","onDestroy Shopipngcard");
            stringRequest.cancel();
            super.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes all three spinners by id and updates the filter field that the next request sends.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        int ids = spinner.getId();
          switch (ids){
              case R.id.spinnerSort_ShopingCard:
                   // The sort sends the filter Key, and the placeholder "-00" becomes empty.
                   strSearchOrders = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                   if(strSearchOrders.equals("-00")){
                       strSearchOrders = "";
                   }
                   break;
              case R.id.spinnerMakeShoping:
                  // A real make fetches its models and shows the dialog's progress bar; the reply
                  // rebuilds the model spinner.
                  strMakeID = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                  if(!strMakeID.equals("-00")){
                      services_Webservices("make");
                      progressBar.setVisibility(View.VISIBLE);
                  }
                    break;
              case R.id.spinnerModel_Shoping:
                  // Unlike make, the model is sent by its display name, not its id.
                  strModel = ((PlanVehcileModel)spinner.getSelectedItem()).getModel();
                    break;

          }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.layoutSort_Shoping:
                filter_Sort_Dialogue();
                break;
            case R.id.btnPickCar:
                ((Drawer_MyPCP) getActivity()).getFragment(new PickMyCar(), -1);
                break;
            case R.id.fl_AddCart:
                // Opens the cart if any adapter flag is true; an empty array or all-false flags
                // show the empty-cart toast instead.
                for (boolean anIsSelected : ShopingCard_Adaptor.isSelected) {
                    Log.d("json anIsSelected",String.valueOf(anIsSelected));
                    if(anIsSelected) {
                        ((Drawer_MyPCP) getActivity()).getFragment(new AddCart(), -1);
                        return;
                    }
                }
                Toast.makeText(getActivity(),"Your cart is empty",Toast.LENGTH_LONG).show();
                break;
            case R.id.imgBtnShop_Coupen:

                // Toggles the coupon popup. Hiding targets translationY 0 and showing targets 10,
                // both over the platform's medium animation time.
                if(layoutPopUp.isShown()) {
                    layoutPopUp.setVisibility(View.GONE);
                    layoutPopUp.animate().translationYBy(10).translationY(0)
                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                }
                   else {
                       layoutPopUp.setVisibility(View.VISIBLE);
                    layoutPopUp.animate().translationYBy(0).translationY(10)
                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                }
                break;

        }
    }

    /**
     * Shows the popup_shoping layout as a dropdown under anchorView. Touching outside dismisses
     * it, and it takes focus so its fields can get input.
     */
    @TargetApi(19)
    private void displayPopupWindow(View anchorView) {

        int[] anchorViewLocation = new int[2];
        imgBtnCoupen.getLocationOnScreen(anchorViewLocation);

        Point location = new Point();
        location.x = anchorViewLocation[0];
        location.y = anchorViewLocation[1];


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;

        PopupWindow popup = new PopupWindow(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_shoping,null);

        popup.setContentView(popupView);
        popup.setHeight(android.app.ActionBar.LayoutParams.WRAP_CONTENT);
        // The width is the screen width minus 100 px; e.g. a 1080 px wide display gives a 980 px
        // popup.
        popup.setWidth(width-100);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // A transparent background, so only the inflated layout is drawn.
        popup.setBackgroundDrawable(ActivityCompat.getDrawable(getActivity(), R.color.zxing_transparent));
        popup.showAsDropDown(anchorView);
    }
}
