/*
 * Copies the guest's selected plan data from the "my_prefs" SharedPreferences into a
 * caller-supplied map. It then adds extra fields chosen by the stored
 * Guest_More_Products.Prodcut_ENABLE_API value: one key set for "2", another for "3", nothing
 * otherwise. Missing preferences become null map values, and put overwrites any keys the map
 * already holds.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Guest_Role.Guest_Plan_Detail;
import com.weltavan.Guest_Role.Guest_Plan_Horizontal_ListView;

import java.util.HashMap;
import java.util.StringTokenizer;

public class Warrenty_And_Ucc_Params {
    private Activity activity;
    private SharedPreferences sharedPreferences;

    public Warrenty_And_Ucc_Params(Activity activity) {
        this.activity=activity;
         sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    public void mapValueForPlan(HashMap<String, String> hashMap) {
        // The arrays are parallel, so key i takes value i; both CustomerPrice and Totat_Amount get
        // the PRICE value.
        String planMapKey[] = {"order_id","Plan", "Plan_Month", "Plan_Mileage","CustomerPrice","Totat_Amount","deductibleAmount"};
        String planValue[] = {sharedPreferences.getString(Guest_Plan_Detail.GUEST_ORDER_ID, null), sharedPreferences.getString(Guest_Plan_Detail.SC_PLAN_DESC, null), sharedPreferences.getString(Guest_Plan_Detail.MONTH, null), sharedPreferences.getString(Guest_Plan_Detail.MILES, null),sharedPreferences.getString(Guest_Plan_Detail.PRICE, null), sharedPreferences.getString(Guest_Plan_Detail.PRICE, null),sharedPreferences.getString(Guest_Plan_Detail.DEDUCTIBLE_AMOUNT, null)};
        for (int i = 0; i < planMapKey.length; i++) {
            hashMap.put(planMapKey[i], planValue[i]);
            Log.d("Map KEy VAlue", planMapKey[i] + " " + planValue[i]);
        }

        // The stored value must be present, because a missing key makes getString return null and
        // the equals call throw NullPointerException.
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
            // dt_lender_id takes the first "/"-separated token of TRIM_ID, and ProducerID takes
            // TRIM_ID with every slash removed, e.g. "12/34" gives "12" and "1234"; a missing
            // TRIM_ID throws NullPointerException and one made only of slashes throws
            // NoSuchElementException.
            StringTokenizer mToken = new StringTokenizer(sharedPreferences.getString(Prefs_Constant.TRIM_ID, null), "/");
            String uccKey[] = {"ContractPrefix","dt_lender_id","DealerCost", "ProductCode", "ProducerID","deductID"};
            String uccValue[] = {sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_CONTRACT_PREFIX, null), mToken.nextToken(), sharedPreferences.getString(Guest_Plan_Detail.DEDUCTIBLE_AMOUNT, null),sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_PLANCODE, null), sharedPreferences.getString(Prefs_Constant.TRIM_ID, null).replace("/", ""),sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, null)};
            for (int i = 0; i < uccKey.length; i++) {
                hashMap.put(uccKey[i], uccValue[i]);
            }
        } else if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("3")) {
            // Surcharge takes the stored deductible option ID, while the base price and rate chart
            // cell come from More_Product_Values keys.
            String ucc_map_key[] = {"productBasePrice", "Surcharge", "productRateChartCellID", "product_id"};
            String ucc_map_value[] = {sharedPreferences.getString(More_Product_Values.RATED_PRICE, null), sharedPreferences.getString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, null), sharedPreferences.getString(More_Product_Values.RATE_CHART_CELL_ID, null), sharedPreferences.getString(Guest_More_Products.Product_ID, null)};
            for (int i = 0; i < ucc_map_key.length; i++) {
                hashMap.put(ucc_map_key[i], ucc_map_value[i]);
            }
        }
    }
}
