/*
 * Saves a plan-scan JSON object and a back flag to the "my_prefs" preferences, then opens a plan
 * fragment chosen by the stored product-enable value. The activity passed in must be a
 * Drawer_MyPCP, since save_Json_and_Data casts it.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Guest_Role.Guest_Plan_Detail;
import com.weltavan.Guest_Role.Guest_Plan_Horizontal_ListView;
import com.weltavan.Guest_Role.UCC_Plan_Horizontal;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.json.JSONObject;

class SaveJson_Data {
    Activity activity;
    private SharedPreferences sharedPreferences;

   public SaveJson_Data(FragmentActivity activity) {
       this.activity=activity;
       // The one preferences handle that save_Json_and_Data both writes and reads.
       sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

    }

    public void save_Json_and_Data(JSONObject jsonobj){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("planScan", jsonobj.toString());
        editor.putBoolean(Guest_More_Products.IsBack,true);
        // commit writes synchronously, so the saved values are in place before the fragment switch
        // below.
        editor.commit();
        // A stored "2" opens the horizontal list and "3" the UCC list. Any other value, including
        // a missing key (null), opens the plan detail.
        if ("2".equals(sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null))) {
            ((Drawer_MyPCP) activity).getFragment(new Guest_Plan_Horizontal_ListView(), -1);
        }
        else if("3".equals(sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null))){
            ((Drawer_MyPCP) activity).getFragment(new UCC_Plan_Horizontal(), -1);
        }
        else {
            ((Drawer_MyPCP) activity).getFragment(new Guest_Plan_Detail(), -1);
        }
    }
}
