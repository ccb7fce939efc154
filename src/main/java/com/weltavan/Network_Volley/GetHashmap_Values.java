/*
 * Fills the parameter map for the plan-rates request from values the guest screens saved in
 * my_prefs. getMap_Values adds the API-product fields when the product's API flag is "2". It then
 * adds the vehicle and customer fields through mapValueForPlan, then the fixed request fields, and
 * last a user block that differs between admin roles and other signed-in users. It writes into the
 * map it was given and returns that map, so keys already present are overwritten where names
 * clash.
 */
package com.weltavan.Network_Volley;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltavan.Ancillary_Coverages.Prefs_Constant;
import com.weltavan.Guest_Role.Guest_More_Products;

import java.util.HashMap;

// The plan request's params read from the prefs the guest screens saved (the twin of the
// widget-based map_Key_Value / mapValueForPlan of Guest_Plan_Scan)
public class GetHashmap_Values {

    private SharedPreferences sharedPreferences;

    public GetHashmap_Values(Activity activity) {
        sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    // the vehicle and customer block; "" where nothing was saved, as an empty field gives on Guest_Plan_Scan
    public void mapValueForPlan(HashMap<String, String> map) {
        // The two arrays are parallel: the request key at index a takes the pref at the same
        // index, e.g. "Mileage" gets GUEST_MILEAGE and "NewUsed" gets MANUFACTURER. Both must keep
        // the same length and order.
        String[] strMapKey = {"Email", "vin", "phone", "Mileage", "PurchaseDate",
                "inserviceDate", "MakeID", "ModelID", "Year", "NewUsed"};
        String[] strPrefsKey = {Prefs_Constant.GUEST_EMAIL, Prefs_Constant.VIN, Prefs_Constant.GUEST_PHONE,
                Prefs_Constant.GUEST_MILEAGE, Prefs_Constant.PURCHASE_DATE, Prefs_Constant.INSERVICE_DATE,
                Prefs_Constant.MAKE_ID, Prefs_Constant.MODEL_ID, Prefs_Constant.VEH_YEAR, Prefs_Constant.MANUFACTURER};
        for (int a = 0; a < strMapKey.length; a++) {
            map.put(strMapKey[a], sharedPreferences.getString(strPrefsKey[a], ""));
        }
    }

    // the "ldsplan" (rates) request
    public HashMap<String, String> getMap_Values(HashMap<String, String> map) {
        // Prodcut_ENABLE_API must already be saved; Option, ProducerID and WrapRate are added only
        // when it is "2".
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
            // The value "nocheckBox" means no option was chosen, so Option is left out.
            if (!sharedPreferences.getString(Prefs_Constant.GUEST_CHECKBOX_OPTION, null).equals("nocheckBox")) {
                map.put("Option", sharedPreferences.getString(Prefs_Constant.GUEST_CHECKBOX_OPTION, null));
            }
            // Slashes are removed from the trim id, e.g. "12/" becomes "12".
            map.put("ProducerID", sharedPreferences.getString(Prefs_Constant.TRIM_ID, null).replace("/", ""));
            map.put("WrapRate", sharedPreferences.getString(Prefs_Constant.GUEST_WRAP_RATES, null));
        }
        mapValueForPlan(map);
        map.put("function", "ldsplan");
        map.put("DealerID", sharedPreferences.getString("dealerIdScan", null));
        // These two come from Guest_More_Products' static fields, not from prefs.
        map.put("ApiDealerID", Guest_More_Products.API_DealerID);
        map.put("product_id", Guest_More_Products.ProductID_Scan);
        map.put("OdometerRequired", sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null));
        map.put("SPPEnablePayment", sharedPreferences.getString(Guest_More_Products.Prodcut_SPP_ENABLE_PAY, null));
        map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));

        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        // Without a saved role, only user_id and role_id are sent. Roles 3, 1, 2 and 7, the same
        // set IsAdmin checks, go as admin with pcp_user_id. Any other role goes with the contract
        // and customer ids, the VCS flag and the auth token.
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1")
                    || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                map.put("isAdmin", "1");
            } else {
                map.put("isAdmin", "0");
                map.put("ContractID", sharedPreferences.getString("contract_id", null));
                map.put("CustomerID", sharedPreferences.getString("customer_id", null));
                map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                map.put("auth_token", sharedPreferences.getString("auth_token", null));
            }
        }
        return map;
    }
}
