/*
 * Lets the user gift services chosen on an earlier screen to another person, identified by email,
 * with a note. When the view is created, each entry flagged in Services_Detail_PCP.isSelected is
 * copied from Services_Detail_PCP.modelArrayList into a list of GiftModel objects, and
 * onViewCreated shows that list through Gift_ServicesAdaptor. Tapping the submit button validates
 * the two text fields. It then joins each model field across the list into a "||"-terminated
 * string, Base64-encodes each one, and posts them through the shared Volley queue together with
 * the contract id and auth token stored in preferences. On success the fragment pops itself off
 * the back stack; otherwise it restores the button and shows a message.
 */
package com.weltavan.Service_Schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Gift_ServicesAdaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift_Services extends Fragment implements View.OnClickListener {

    ListView giftListview;
    private Gift_ServicesAdaptor serviceDetailAdaptor;
    ArrayList<GiftModel> listGift;
    Button btnGiftSubmit;
    private HttpStringRequest stringRequest;
    private ProgressBar progressCircle;
    SharedPreferences sharedPreferences;
    EditText etEmail, etNote;
    TextInputLayout ti_UserEmail, ti_Note;
    int submitCount = 0;
    /**
     * Shared hint text, shown as the field error when either the email or the note field is left
     * empty.
     */
    private final static String str_loginMsg = "Please type here";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gift_services, container, false);
        // These preferences supply the user's own email, the contract id and the auth token that
        // the submit path reads.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        UI_Widgets(v);
        // The list is created here in onCreateView, which runs before onViewCreated, so it already
        // exists and is filled when the adapter is built from it.
        listGift = new ArrayList<>();
        add_data_ListView();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        giftListview = (ListView) view.findViewById(R.id.listGiftServices);
        // The adapter receives the same list instance that add_data_ListView filled, so it shows
        // exactly the selected services.
        serviceDetailAdaptor = new Gift_ServicesAdaptor(getActivity(), listGift);
        giftListview.setAdapter(serviceDetailAdaptor);

    }

    private void UI_Widgets(View v) {
        btnGiftSubmit = (Button) v.findViewById(R.id.giftThisService);
        progressCircle = (ProgressBar) v.findViewById(R.id.pbGiftService);
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        etNote = (EditText) v.findViewById(R.id.etNote);
        ti_UserEmail = (TextInputLayout) v.findViewById(R.id.inputLayout_EmailGift);
        ti_Note = (TextInputLayout) v.findViewById(R.id.inputLayout_NoteGift);
btnGiftSubmit.setOnClickListener(this);
        progressCircle.setVisibility(View.GONE);

    }

    private void add_data_ListView() {


        // isSelected and modelArrayList are read as parallel arrays: flag i picks the model at
        // index i, so modelArrayList must hold at least isSelected.length entries.
        int total_count = (Services_Detail_PCP.isSelected.length);
        for (int i = 0; i < total_count; i++) {
            if ((Services_Detail_PCP.isSelected[i])) {
                ServiceModel model = Services_Detail_PCP.modelArrayList.get(i);
                GiftModel giftModel = new GiftModel();
                // Both the total and the gifted count start from the service's unused count; a
                // model with 3 unused services yields 3 for each.
                giftModel.setTotalService(model.getUnUsedService());
                giftModel.setServiceTitle(model.getTitleService());
                giftModel.setgiftServices(model.getUnUsedService());
                giftModel.setContractId(model.getContractId());
                giftModel.setServiceID(model.getServiceID());
                giftModel.setMileage(model.getMileage());
                giftModel.setCoupenValue(model.getCoupenValue());
                giftModel.setCoupenID(model.getCoupenID());
                listGift.add(giftModel);

            }

        }


    }

    private void services_Webservices() {
        submitCount++;

        // Checks run in order: email not blank, email well-formed, email not the user's own, note
        // not blank. The first failure returns before the button is hidden, so no request is sent.
        if (!checkUserame(etEmail, ti_UserEmail, str_loginMsg)) {
            return;
        }
        if (!isValidEmail(etEmail.getText().toString())) {
            Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
            return;
        }
        // Exact, case-sensitive comparison against the stored account email.
        if (sharedPreferences.getString("email", null).equals(etEmail.getText().toString())) {
            Toast.makeText(getActivity(), "You can not gift service to your self", Toast.LENGTH_LONG).show();
            return;
        }
        if (!checkUserame(etNote, ti_Note, str_loginMsg)) {
            return;
        }

        // The button stays hidden while the request is in flight, so it cannot be tapped again;
        // both the success and the error callback make it visible again.
        btnGiftSubmit.setVisibility(View.GONE);
        progressCircle.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("function", "sendgifteservice");


        params.put("CustomerContractID", sharedPreferences.getString("contract_id", null));
        params.put("GiftedPersonEmail", etEmail.getText().toString());
        params.put("GiftedNote", etNote.getText().toString());
        params.put("os", "android");
        params.put("auth_token", sharedPreferences.getString("auth_token", null));

        // Each field is sent as a "||"-separated list over all gifted services, Base64-encoded
        String Title = "", giftService = "", mileage = "", serviceId = "", contractId = "", couponValue = "", totalService = "";
        // Every value is followed by the separator, including the last one. For example, titles
        // "Oil" and "Tyre" give "Oil||Tyre||". An empty list leaves every field as an empty
        // string.
        for (int i = 0; i < listGift.size(); i++) {
            GiftModel model = listGift.get(i);
            totalService = totalService + model.getTotalService() + "||";
            couponValue = couponValue + model.getCoupenValue() + "||";
            Title = Title + model.getServiceTitle() + "||";
            giftService = giftService + model.getgiftServices() + "||";
            mileage = mileage + model.getMileage() + "||";
            serviceId = serviceId + model.getServiceID() + "||";
            contractId = contractId + model.getContractId() + "||";


        }

        params.put("GiftedCouponValue", convertTo_Base64(couponValue));
        params.put("GiftedContractID", convertTo_Base64(contractId));

        params.put("GiftedTotalServices", convertTo_Base64(totalService));
        params.put("GiftedCouponTitle", convertTo_Base64(Title));
        params.put("NumberOfGiftedServices", convertTo_Base64(giftService));
        params.put("GiftedCouponMileage", convertTo_Base64(mileage));
        params.put("GiftedServiceID", convertTo_Base64(serviceId));

        // The reply must be a JSON object with an integer "success" field; 1 means the gift was
        // accepted.
        stringRequest = new HttpStringRequest("https://autocare.example/mobile/webservices/final.php?version=9", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCircle.setVisibility(View.GONE);
                btnGiftSubmit.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        Toast.makeText(getActivity(), "Gift is successfully submitted", Toast.LENGTH_LONG).show();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Popping the back stack closes this fragment and returns to the previous
                        // screen.
                        fm.popBackStack();


                    } else {
                        progressCircle.setVisibility(View.GONE);
                        // Any other success value shows the server's "message" text, and the user
                        // can resubmit because the button is already visible again.
                        Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs the stack trace; the progress indicator and
                    // button were already reset above.
                    e.printStackTrace();
                } catch (NullPointerException n) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCircle.setVisibility(View.GONE);
                btnGiftSubmit.setVisibility(View.VISIBLE);
                String toastMessage = null;
                NetworkResponse networkResponse = error.networkResponse;
                // A missing networkResponse means no HTTP reply arrived. Only timeouts and
                // connection failures get specific text; every HTTP error status gets the generic
                // message.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        toastMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        toastMessage = "Failed to connect server";
                    } else {
                        toastMessage = "MYPCP app encountered an internal error. Please try again.";
                    }
                } else {
                    toastMessage = "MYPCP app encountered an internal error. Please try again.";
                }
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
            }
        });
        // Caching is off, so each submission reaches the server.
        stringRequest.setShouldCache(false);
        // Volley arguments are initial timeout 0 ms, at most 1 retry, and a backoff multiplier of
        // 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Base64.DEFAULT wraps the output into lines and ends it with a newline, so the encoded values
     * sent carry those line breaks.
     */
    private String convertTo_Base64(String type1) {

        byte[] textByte = null;
        try {
            // UTF-8 is always supported on Android, so the catch branch does not run in practice.
            textByte = type1.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
//Encoding

        String encodedText = Base64.encodeToString(textByte, Base64.DEFAULT);
        return encodedText;

    }

    private boolean checkUserame(EditText edLabel, TextInputLayout log_label, String edMsg) {
        // Trimming makes a field of only spaces count as empty. A non-empty field clears any error
        // left from an earlier attempt.
        if (edLabel.getText().toString().trim().isEmpty()) {
            log_label.setError(edMsg);
            requestFocus(edLabel);
            return false;
        } else {
            log_label.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only if the field actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the address pattern is applied.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {
if(v.getId()==R.id.giftThisService)
{
    // Hides the soft keyboard from the tapped button's window before validation and submission
    // run.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    for (int count=0;count<Gift_ServicesAdaptor.arr_Notify.size();count++)
    {
        GiftModel model =Gift_ServicesAdaptor.arr_Notify.get(count);

    }
    services_Webservices();

}
    }
}
