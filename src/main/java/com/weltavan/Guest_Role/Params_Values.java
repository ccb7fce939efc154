/*
 * Copies saved guest selections from the app's private preferences into a map supplied by the
 * caller. The constructor opens the "my_prefs" store once, and getParam_Values picks a key set by
 * the stored product API mode. Mode "2" writes nine plan keys plus an optional Option entry, mode
 * "3" writes four product-rate keys, and any other mode leaves the map untouched.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.weltavan.Ancillary_Coverages.More_Product_Values;

import java.util.HashMap;
import java.util.StringTokenizer;

public class Params_Values {

    SharedPreferences sharedPreferences;

    public Params_Values(FragmentActivity activity) {
        sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    public void getParam_Values(String offer, HashMap<String,String> hashMap) {

        // The mode preference must be set: getString returns null when it is absent, and the
        // equals call then throws a NullPointerException.
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
            // The stored trim id is split on slashes and its first token becomes dt_lender_id,
            // while ProducerID is the whole id with every slash removed: "12/34" gives ProducerID
            // "1234" and dt_lender_id "12".
            StringTokenizer st  = new StringTokenizer(sharedPreferences.getString("guest_trimID", null), "/");
            String[] key = new String[]{"ProducerID", "inservice_date", "dealercost", "plancode", "deductID",
                    "ContractPrefix", "dt_lender_id", "vehicle_id", "tracking_code"};
            // Values pair with keys by index, so a new key needs a value at the same position;
            // vehicle_id reuses the plan code and tracking_code is always empty.
            String[] value = new String[]{sharedPreferences.getString("guest_trimID", null).replace("/", ""),
                    sharedPreferences.getString("guest_inserviceDate", null),
                    sharedPreferences.getString(Guest_Plan_Detail.DEDUCTIBLE_AMOUNT, null),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_PLANCODE, null),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, null),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_CONTRACT_PREFIX, null),
                    st.nextToken(),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_PLANCODE, null), ""
            };
            for (int i = 0; i < value.length; i++) {
                hashMap.put(key[i], value[i]);
                Log.d("Map KEy VAlue", key[i] + " " + value[i]);
            }
            // Option is sent only when a checkbox option was saved in place of the nocheckBox
            // marker.
            if (!sharedPreferences.getString("guest_checkbox_Option", null).equals("nocheckBox")) {
                hashMap.put("Option", sharedPreferences.getString("guest_checkbox_Option", null));

            }

        } else if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("3")) {
            String[] key = new String[]{
                    "productBasePrice",
                    "Surcharge",
                    "productRateChartCellID",
                    "product_id"
            };
            String[] value = new String[]{
                    sharedPreferences.getString(More_Product_Values.RATED_PRICE, null),
                    sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, null),
                    sharedPreferences.getString(More_Product_Values.RATE_CHART_CELL_ID, null),
                    sharedPreferences.getString(Guest_More_Products.Product_ID, null)
            };
            // Keys already in the caller's map are overwritten.
            for (int i = 0; i < value.length; i++) {
                hashMap.put(key[i], value[i]);
                Log.d("Map KEy VAlue", key[i] + " " + value[i]);
            }
        }
    }
}
