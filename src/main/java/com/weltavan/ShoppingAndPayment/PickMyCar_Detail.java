/*
 * Shows a Pick My Car offer from values PickMyCar left in prefs, and prices it from the customer's
 * current location. onCreateView fills the widgets, parses the dealer coordinates, then computes
 * distance and total. The pay button recomputes both before anything is sent, so the charge uses
 * the latest fix held in Location_Long_Lat's static fields. Without a fix it opens the location
 * settings, and the returning result recomputes the display. The card spinner, terms dialog and
 * request come from throw-away ShoppingCard_buy instances; this class only builds the buypickmycar
 * parameters and handles the reply.
 */
package com.weltavan.ShoppingAndPayment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;
import com.weltavan.Location_FusedAPI.Location_Long_Lat;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking of a Pick My Car offer chosen in PickMyCar: fixed price plus the per-mile rate times the distance from
 * the customer's location (Location_Long_Lat) to the dealer (prefs lat / lng).
 * Drawer_MyPCP keeps one instance (Drawer_MyPCP.fragment) and forwards it the results of request 1.
 */
public class PickMyCar_Detail extends Fragment {

    // the location settings, opened when there is no location fix yet
    public static final int LOCATION_SETTINGS = 1;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private Spinner spinnerCard;
    private CheckBox checkBoxTerms;
    private TextView tvDistance, tvTotal;
    /**
     * Miles between customer and dealer, set by calculatedistance_twoLatLong; it keeps its last
     * value while there is no fix.
     */
    private double distance;
    /**
     * Fixed price plus rate times distance, set by setDistance_Price and sent as total_amount.
     */
    private double totalAmount;
    /**
     * Dealer coordinates parsed in setData_Prefs; they must be set before any distance is
     * computed.
     */
    double pickLat, pickLong;

    /**
     * Takes no arguments: everything the screen shows is read from prefs when the view is created.
     */
    public static PickMyCar_Detail newInstance() {
        return new PickMyCar_Detail();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pickmycar_detail, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // setData_Prefs must run before setDistance_Price, because the distance uses pickLat and
        // pickLong, which are parsed only there.
        init_Widgets(view);
        setData_Prefs(view);
        setDistance_Price();
        return view;
    }

    private void init_Widgets(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pbPickMyCar_Detail);
        spinnerCard = (Spinner) view.findViewById(R.id.spinnerCard_PickMyCar);
        checkBoxTerms = (CheckBox) view.findViewById(R.id.checkBoxTerms_PickMyCar);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance_PickMyCar);
        tvTotal = (TextView) view.findViewById(R.id.tvTotal_PickMyCar);
        Button btnTerms = (Button) view.findViewById(R.id.btnTerms_PickMyCar);
        Button btnPay = (Button) view.findViewById(R.id.btnPay_PickMyCar);
        // ShoppingCard_buy is used here only for its card helpers and its own view is never
        // created; the spinner gets the saved cards behind an ADD NEW CARD entry at position 0.
        new ShoppingCard_buy().setSpinnerCard(getActivity(), spinnerCard);

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShoppingCard_buy().termsDialogue(getActivity());
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is recomputed on each press, so the total sent matches the latest
                // location; with no fix the booking stops and the location settings open instead.
                if (!setDistance_Price()) {
                    Toast.makeText(getActivity(), "Unable to find your location. Please turn on location.", Toast.LENGTH_LONG).show();
                    // Started through the activity, so the result reaches Drawer_MyPCP first,
                    // under request code LOCATION_SETTINGS.
                    getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
                    return;
                }
                // Checked after the location, so a user without a fix is sent to settings even
                // when the box is unticked.
                if (!checkBoxTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept the terms and conditions", Toast.LENGTH_LONG).show();
                    return;
                }
                buyPickMyCar();
            }
        });
    }

    private void setData_Prefs(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle_PickMyCar);
        TextView tvMiles = (TextView) view.findViewById(R.id.tvMiles_PickMyCar);
        TextView tvFixedPrice = (TextView) view.findViewById(R.id.tvFixedPrice_PickMyCar);
        ImageView imgPickMyCar = (ImageView) view.findViewById(R.id.imgPickMyCar_Detail);
        WebView webView = (WebView) view.findViewById(R.id.webviewPickMyCar);

        tvTitle.setText(sharedPreferences.getString(PickMyCar.PICKMYCAR_TITLE, null));
        tvMiles.setText("$" + sharedPreferences.getString(PickMyCar.PICKMYCAR_MILES, null) + "/mile");
        // The fixed price must be a numeric string: a missing key reaches parseFloat as null and
        // throws. For "25" the label reads $25.00.
        tvFixedPrice.setText("$" + String.format("%.2f", Float.parseFloat(sharedPreferences.getString(PickMyCar.PICKMYCAR_FIXED_PRICE, null))));
        Picasso.with(getActivity()).load(sharedPreferences.getString(PickMyCar.PICKMYCAR_IMAGE, null)).placeholder(R.drawable.shop_icon).into(imgPickMyCar);
        new ShoppingCard_buy().loadHtml(webView, sharedPreferences.getString(PickMyCar.PICK_DESCRIPTION, null));

        // Both coordinates must be present and numeric for the same reason; they are read once per
        // view creation.
        pickLat = Double.parseDouble(sharedPreferences.getString(PickMyCar.PICK_MYCAR_LAT, null));
        pickLong = Double.parseDouble(sharedPreferences.getString(PickMyCar.PICK_MYCAR_LONG, null));
    }

    // distance and price shown; false while there is no location
    private boolean setDistance_Price() {
        if (!calculatedistance_twoLatLong()) {
            tvDistance.setText("Distance: waiting for your location");
            return false;
        }
        // Worked example: fixed price 25, rate 1.50 and 10,000 m to the dealer give 6.2137 miles
        // and 25 + 1.50 × 6.2137 = 34.32, shown as Total $34.32.
        totalAmount = Double.parseDouble(sharedPreferences.getString(PickMyCar.PICKMYCAR_FIXED_PRICE, null))
                + Double.parseDouble(sharedPreferences.getString(PickMyCar.PICKMYCAR_MILES, null)) * distance;
        tvDistance.setText("Distance: " + String.format("%.2f", distance) + " miles");
        tvTotal.setText("Total $" + String.format("%.2f", totalAmount));
        return true;
    }

    private boolean calculatedistance_twoLatLong() {
        // A longitude of exactly 0.0 counts as no fix yet.
        if (Location_Long_Lat.location_Long != 0.0) {
            // The provider string only labels the Location objects; distanceTo uses just their
            // coordinates.
            Location selected_location = new Location("locationA");
            selected_location.setLatitude(Location_Long_Lat.location_Lat);
            selected_location.setLongitude(Location_Long_Lat.location_Long);

            Location near_locations = new Location("locationA");
            near_locations.setLatitude(pickLat);
            near_locations.setLongitude(pickLong);

            // distanceTo gives meters as a float; the factor 0.00062137119 turns 1609.34 m into
            // 1.00 mile.
            double meter = selected_location.distanceTo(near_locations);
            // meters to miles
            distance = selected_location.distanceTo(near_locations) * 0.00062137119;
            Log.d("current location", Location_Long_Lat.location_Lat + " long " + Location_Long_Lat.location_Long);
            Log.d("current", meter + " miles " + distance);
            return true;
        } else {
            Log.d("current", "no miles ");
            return false;
        }
    }

    private void buyPickMyCar() {
        HashMap<String, String> params = new HashMap<>();
        params.put("function", "buypickmycar");
        params.put(PickMyCar.PICK_ID, sharedPreferences.getString(PickMyCar.PICK_ID, null));
        // Locale.US keeps a dot as the decimal separator in the request, while the labels use the
        // device locale's format.
        params.put("miles", String.format(Locale.US, "%.2f", distance));
        params.put("total_amount", String.format(Locale.US, "%.2f", totalAmount));
        // The coordinates sent are whatever Location_Long_Lat holds when the request is built.
        params.put("lat", String.valueOf(Location_Long_Lat.location_Lat));
        params.put("lng", String.valueOf(Location_Long_Lat.location_Long));

        // payment adds the card choice and the session fields to params; with ADD NEW CARD it
        // first opens the card form and sends only after Pay there.
        new ShoppingCard_buy().payment(getActivity(), spinnerCard, params, progressBar, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the order id and the shop's contact details from prefs go into
                    // Shop_Order_Success's static fields before its screen is shown; otherwise
                    // only the server message is toasted.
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
                    // A reply that is not JSON or lacks success or message is only logged, with no
                    // message to the user; a null pointer is ignored.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        });
    }

    // back from the location settings (request 1, forwarded by Drawer_MyPCP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the display is refreshed; the user must press pay again to book.
        if (requestCode == LOCATION_SETTINGS) {
            setDistance_Price();
        }
    }
}
