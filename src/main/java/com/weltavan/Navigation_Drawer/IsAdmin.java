/*
 * Reads the signed-in user's role id from the my_prefs preferences and checks it against a fixed
 * set of role strings; a missing role gives false.
 */
package com.weltavan.Navigation_Drawer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class IsAdmin {
    SharedPreferences sharedPreferences;

    public IsAdmin(Activity activity) {
        sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /* true for the admin roles 3, 1, 2 and 7 */
    public boolean isAdmin_or_Customer() {
        String strRole = sharedPreferences.getString("user_cizacl_role_id", null);
        return strRole != null && (strRole.equals("3") || strRole.equals("1") || strRole.equals("2") || strRole.equals("7"));
    }
}
