/*
 * Gives Chats_Thread the admin function names for loading the detail, sending a reply and loading
 * the thread chats, along with the map fields that name the thread and the admin user.
 */
package com.weltavan.Referral_Sales_Chat.AdminReferral;

import android.content.SharedPreferences;

import com.weltavan.Chats_View.Chats_Thread;

import java.util.HashMap;

/** The admin's side of a referral thread (AdminReferral_Chat opens it). */
public class Admin_Referral_Chats_Content extends Chats_Thread {

    @Override
    protected String detailFunction() {
        return "adminreferralchatdetail";
    }

    @Override
    protected String replyFunction() {
        return "adminreferralchatreply";
    }

    @Override
    protected String threadChats() {
        return "threadchats";
    }

    @Override
    protected void putUser(HashMap<String, String> map, SharedPreferences sharedPreferences) {
        // AdminReferral_Chat writes the thread as "threadid"
        map.put("threadid", sharedPreferences.getString("threadid", null));
        // Both user ids are sent, and the role is read from the user_cizacl_role_id pref and sent
        // under the request key role_id.
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
    }
}
