/*
 * Collects an email address and a detail text, then posts a coupon gift request to a web service.
 * The public static fields must be set before the view is built: init_UiWidgets copies the title,
 * points and coupon text into the screen, and services_Webservices later sends the product ID and
 * points. onCreateView loads the "my_prefs" preferences, which supply the account values for the
 * request. Tapping send validates the input and queues a Volley request. On success the server
 * message is shown and this fragment is popped off the back stack.
 */
package com.weltavan.Profile_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePoints_Gift extends Fragment {
    /**
     * These are shared by every instance and read without checks, so the caller sets them before
     * the fragment's view is created.
     */
    public  static String strProductID,strXpPoints,strTitle,strCouponText;
    /**
     * The same prompt is shown under whichever of the two fields is blank.
     */
    private static final String str_loginMsg="Please type here";
    public JSONObject jsonObject;
    private Button btnSend;
    SharedPreferences sharedPreferences;
    /**
     * Holds the "success" value from the last response; only 1 counts as success.
     */
    private int success;
    TextView tvTitle,tvpoint;
    ProgressBar progressBar;
    TextInputLayout tiEmail,til_Detail;
    EditText etEmail,etDetail;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.profile_point_gift,container,false);
        // The contract, customer, user, VCS flag and auth token sent with each request are read
        // from these preferences.
        sharedPreferences=getActivity().getSharedPreferences("my_prefs",Context.MODE_PRIVATE);
        init_UiWidgets(view);
        return view;
    }
    private void init_UiWidgets(View view){
        progressBar=view.findViewById(R.id.pbProfilePoint_Gift);
        btnSend=view.findViewById(R.id.btnProfielPoint_Send);
        tvpoint=view.findViewById(R.id.tvProfilePoint);
        tvTitle=view.findViewById(R.id.tvProfilepoint_Title);
        etEmail=view.findViewById(R.id.et_Email_Profile_Point);
        etDetail=view.findViewById(R.id.etDetail_PRofilePoint);
        tiEmail=view.findViewById(R.id.ti_Email_Profile_Point);
        til_Detail=view.findViewById(R.id.tilDetail_Profile_Point);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard of the button's window before validation, which may move
                // focus or show errors.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                services_Webservices();
            }
        });
        tvTitle.setText(strTitle);
        tvpoint.setText(strXpPoints);
        // The detail field starts filled with the coupon text, so it passes the blank check unless
        // the user clears it.
        etDetail.setText(strCouponText);
    }
    /**
     * Checks run in a fixed order: connectivity, blank email, blank detail, then email format. The
     * first failure shows a toast or field error, and nothing is sent.
     */
    private void services_Webservices(){
        Log.d("Product ID",strProductID);
        if (!new isNetworkAvailable(getActivity()).isConnectivity()) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (!checkUserame(etEmail,tiEmail,str_loginMsg)) {
            return;
        }
        if (!checkUserame(etDetail,til_Detail,str_loginMsg)) {
            return;
        }
        if (!isValidEmail(etEmail.getText().toString())) {
            Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
            return;
        }

        // The progress bar is shown only after every check has passed.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        map.put("function", "giftcouponcode");
        map.put("email",etEmail.getText().toString());
        map.put("description",etDetail.getText().toString());
        map.put("product_id",strProductID);
        map.put("xp_points",strXpPoints);
        // The coupon code comes from PaymentOrders.strCouponCode, not from this fragment's own
        // fields.
        map.put("CouponCode",PaymentOrders.strCouponCode);
        // A key missing from preferences is put into the map as null.
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        // The button stays disabled until one of the two listeners re-enables it, so repeated taps
        // cannot queue duplicate requests.
        btnSend.setEnabled(false);
        try {
            HttpStringRequest stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            btnSend.setEnabled(true);
                            try {
                                jsonObject = new JSONObject(response);
                                success = jsonObject.getInt("success");
                                // A reply such as {"success":1,"message":"Sent"} shows "Sent" and
                                // returns to the previous screen. Any other value only shows the
                                // message. A missing key throws JSONException after the progress
                                // bar is already hidden.
                                if (success == 1) {
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            String message = "Sample app encountered an internal error. Please try again.";
                            try {
                                progressBar.setVisibility(View.GONE);
                                btnSend.setEnabled(true);
                                NetworkResponse response = volleyError.networkResponse;
                                // The text is specialised only when no HTTP response arrived: an
                                // exact TimeoutError or NoConnectionError gets its own message.
                                // Server error replies and other error classes keep the generic
                                // text.
                                if (response == null) {
                                    if (volleyError.getClass().equals(TimeoutError.class)) {
                                        message = "Request timeout";
                                    } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                                        message = "Failed to connect server";
                                    }
                                }
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {

                            }
                        }
                    });
            // With caching turned off, each send goes to the network.
            stringRequest.setShouldCache(false);
            // Arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            AppSingleton.getInstance().addToRequestQueue(stringRequest);
        }catch (NullPointerException e){

        }
    }
    /**
     * Text such as "   " counts as blank after trimming, which sets the error, focuses the field
     * and returns false. Otherwise any earlier error is cleared and it returns true.
     */
    private boolean checkUserame(EditText etText,TextInputLayout tiText,String strMesaage) {
        if (etText.getText().toString().trim().isEmpty()) {
            tiText.setError(strMesaage);
            requestFocus(etText);
            return false;
        } else {
            tiText.setErrorEnabled(false);
        }
        return true;
    }
    private void requestFocus(EditText etText) {
        // The soft keyboard is forced visible only when the field actually took focus.
        if (etText.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
