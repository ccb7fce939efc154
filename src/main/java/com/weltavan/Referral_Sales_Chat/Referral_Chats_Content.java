package com.weltavan.Referral_Sales_Chat;

import com.weltavan.Chats_View.Chats_Content;

/** The customer's thread with the sales person (Referral_ChatList opens it): asked as in Chats_Content. */
public class Referral_Chats_Content extends Chats_Content {

    @Override
    protected String detailFunction() {
        return "referralchatdetail";
    }

    @Override
    protected String replyFunction() {
        return "referralchatreply";
    }

    @Override
    protected String threadChats() {
        return "threadchats";
    }
}
