/*
 * Replaces the request map of Referral_Add_New_Chat, so creating a thread calls
 * admincreatenewreferralthread with the saved thread id, the title and detail text from the
 * parent's two fields, and the admin's user ids, role, os and auth token.
 */
package com.weltavan.Referral_Sales_Chat.AdminReferral;

import com.weltavan.Referral_Sales_Chat.Referral_Add_New_Chat;

import java.util.HashMap;

// a new thread with the customer found by AdminReferral_Chat's search (its row's thread_id is in prefs "threadid")
public class Admin_Add_New_Chat extends Referral_Add_New_Chat {

    @Override
    protected HashMap<String, String> map_Key_Value() {
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("function", "admincreatenewreferralthread");
        bodyParams.put("threadid", sharedPreferences.getString("threadid", null));
        // Title and detail are sent as typed, without trimming.
        bodyParams.put("question_title", etTitle.getText().toString());
        bodyParams.put("question", etDetail.getText().toString());
        bodyParams.put("user_id", sharedPreferences.getString("user_id", null));
        bodyParams.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        bodyParams.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        bodyParams.put("os", "android");
        bodyParams.put("auth_token", sharedPreferences.getString("auth_token", null));
        return bodyParams;
    }
}
