/*
 * Copies the fields of a loaded order into the "my_prefs" SharedPreferences through one editor
 * that is committed at the end. Most values are read from the nested "getorderinfo" object. The
 * three PDF links and the raw response itself are taken from the top-level object. scan_Prefs adds
 * the vehicle fields to the same editor. Which deductible and pricing keys are written depends on
 * the ENABLE_API value.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weltavan.Guest_Role.Guest_Plan_Horizontal_ListView;
import com.weltavan.Guest_Role.Guest_UserInfo;

import org.json.JSONObject;

public class Pending_Data_Prefs {

    Activity activity;
    SharedPreferences sharedPreferences;

    public Pending_Data_Prefs(Activity activity) {
        this.activity = activity;
        sharedPreferences = this.activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A missing key makes getString throw before commit is reached. The catch only logs, so none
     * of the values from this call are saved.
     */
    public void nextScreen_Prefs(JSONObject object) {
        try {
            JSONObject jsonObject = object.getJSONObject("getorderinfo");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Most keys are copied under the same name they have in the JSON, so each
            // More_Product_Values constant must match the server's field name.
            editor.putString(More_Product_Values.Product_INTERSET_RATE, jsonObject.getString(More_Product_Values.Product_INTERSET_RATE));
            editor.putString(More_Product_Values.Product_MONTH_INTERVAL, jsonObject.getString(More_Product_Values.Product_MONTH_INTERVAL));
            editor.putString(More_Product_Values.Product_LOW_PERCENTAGE, jsonObject.getString(More_Product_Values.Product_LOW_PERCENTAGE));
            editor.putString(More_Product_Values.Product_HIGH_PERCENTAGE, jsonObject.getString(More_Product_Values.Product_HIGH_PERCENTAGE));
            editor.putString(More_Product_Values.Product_TAX_TYPE, jsonObject.getString(More_Product_Values.Product_TAX_TYPE));
            editor.putString(More_Product_Values.Product_TAX_VALUE, jsonObject.getString(More_Product_Values.Product_TAX_VALUE));
            editor.putString(More_Product_Values.Product_EXTRA_VALUE, jsonObject.getString(More_Product_Values.Product_EXTRA_VALUE));
            editor.putString(More_Product_Values.Prodcut_DealerId, jsonObject.getString("DealerID"));
            editor.putString(More_Product_Values.Prodcut_SPP_ENABLE_PAY, jsonObject.getString(More_Product_Values.Prodcut_SPP_ENABLE_PAY));
            editor.putString(More_Product_Values.Prodcut_ENABLE_API, jsonObject.getString(More_Product_Values.Prodcut_ENABLE_API));
            editor.putString(More_Product_Values.Product_ENABLE_EP, jsonObject.getString(More_Product_Values.Product_ENABLE_EP));
            editor.putString(More_Product_Values.Product_ID, jsonObject.getString(More_Product_Values.Product_ID));
            editor.putString("guestEmail", jsonObject.getString("PrimaryEmail"));
            // Inserts a slash after the lender ID wherever it occurs in ProducerID. For example,
            // ProducerID "AB12X" with dt_lender_id "AB" is stored as "AB/12X".
            editor.putString("guest_trimID", jsonObject.getString("ProducerID").replace(jsonObject.getString("dt_lender_id"), jsonObject.getString("dt_lender_id") + "/"));
            editor.putString("guest_checkbox_Option", jsonObject.getString("OptionVehicle"));
            // Keeps the whole response, not only "getorderinfo", as a JSON string.
            editor.putString(More_Product_Values.Guest_More_Product_Json, object.toString());
            editor.putBoolean(More_Product_Values.IsBack, false);
            // Must run before commit, since it only adds values to this editor.
            scan_Prefs(jsonObject,editor);
            // These three PDF links come from the top-level object, not from "getorderinfo".
            editor.putString(More_Product_Values.GUEST_PDF1, object.getString(More_Product_Values.GUEST_PDF1));
            editor.putString(More_Product_Values.GUEST_PDF2, object.getString(More_Product_Values.GUEST_PDF2));
            editor.putString(More_Product_Values.GUEST_PDFSpp, object.getString(More_Product_Values.GUEST_PDFSpp));
            editor.putString(More_Product_Values.PRICE, jsonObject.getString("CustomerPrice"));
            editor.putString(More_Product_Values.MILES, jsonObject.getString("Plan_Mileage"));
            editor.putString(More_Product_Values.MONTH, jsonObject.getString("Plan_Month"));
            editor.putString(More_Product_Values.DEDUCTIBLE_AMOUNT, jsonObject.getString("deductibleAmount"));
            editor.putString(More_Product_Values.GUEST_PDF, jsonObject.getString("pdf_url"));
            editor.putString(More_Product_Values.SC_PLAN_DESC, jsonObject.getString("Plan"));
            editor.putString(More_Product_Values.GUEST_ORDER_ID, jsonObject.getString("order_id"));
            // With ENABLE_API "3", the deductible option comes from "Surcharge" and the rate chart
            // cell and base price are stored. Any other value stores "deductID" and the contract
            // prefix instead.
            if (jsonObject.getString(More_Product_Values.Prodcut_ENABLE_API).equals("3")) {
                editor.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, jsonObject.getString("Surcharge"));
                editor.putString(More_Product_Values.RATE_CHART_CELL_ID, jsonObject.getString("productRateChartCellID"));
                editor.putString(More_Product_Values.RATED_PRICE, jsonObject.getString("productBasePrice"));
            } else {
                editor.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, jsonObject.getString("deductID"));
                editor.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_CONTRACT_PREFIX, jsonObject.getString("ContractPrefix"));
            }
            editor.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_PLANCODE, jsonObject.getString("ProductCode"));
            // Resets two flags to false, so they start out false for each loaded order.
            editor.putBoolean("seekboolean", false);
            editor.putBoolean(Guest_UserInfo.strGuestInfo_Boolean, false);
            editor.commit();
        } catch (Exception e) {
            Log.d("json", "error nextScreen_Prefs: " + e.getMessage());
        }
    }

    /**
     * Has its own catch. A missing vehicle field stops only the remaining puts here, while the
     * values already added stay in the editor and the caller still commits them.
     */
    private void scan_Prefs(JSONObject jsonObject, SharedPreferences.Editor editor) {
        try {
            editor.putString("guest_make", jsonObject.getString("MakeID"));
            editor.putString("guest_model", jsonObject.getString("ModelID"));
            editor.putString("guest_year", jsonObject.getString("VehYear"));
            editor.putString("guest_manufactures", jsonObject.getString("manufacturer"));
            editor.putString("vin_Guest", jsonObject.getString("vin"));
            editor.putString("guest_purchasedate", jsonObject.getString("PurchaseDate"));
            editor.putString("guest_inserviceDate", jsonObject.getString("inserviceDate"));
            editor.putString("guest_mileage", jsonObject.getString("Mileage"));
        } catch (Exception e) {
            Log.d("json", "scan_Prefs: " + e.getMessage());
        }
    }
}
