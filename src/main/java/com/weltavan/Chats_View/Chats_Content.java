package com.weltavan.Chats_View;

import android.content.SharedPreferences;

import java.util.HashMap;

/** The customer's chat thread (Chats_List opens it), with the functions of Chats_MYPCP. */
public class Chats_Content extends Chats_Thread {

    @Override
    protected String detailFunction() {
        return "chatdetail";
    }

    @Override
    protected String replyFunction() {
        return "chatreply";
    }

    // chatdetail answers with the same array as for Chats_MYPCP
    @Override
    protected String threadChats() {
        return "schedule_appointments_chat";
    }

    @Override
    protected void putUser(HashMap<String, String> map, SharedPreferences sharedPreferences) {
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        // the lists write the thread as "threadid"; the functions take it as "thread_id"
        map.put("thread_id", sharedPreferences.getString("threadid", null));
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
    }
}
