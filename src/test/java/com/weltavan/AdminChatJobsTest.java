/*
 * Robolectric tests that sign in as an admin, open the chat and referral-chat screens through
 * drawer and dashboard clicks, and check both what the screens show and which requests reach the
 * local stub DealerWebService. Before each test, replies are registered by function name for the
 * dashboard, the chat inbox, a chat thread and the referral inbox. Tests that need other functions
 * register those replies before the tap that sends the request. Helpers chain the steps: sign in,
 * then the inbox, then a thread. Rows are read back from list adapters once these hold enough
 * entries.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat_Content;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Referral_Sales_Chat.AdminReferral.AdminReferral_Chat;
import com.weltavan.Referral_Sales_Chat.AdminReferral.Admin_Add_New_Chat;
import com.weltavan.Referral_Sales_Chat.AdminReferral.Admin_Referral_Chats_Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.DealerWebService;

/**
 * M14 the admin chat inbox, M15 marking a chat read, M16 a conversation and a reply, M17 favouriting a message,
 * M18 the customer info popup, M23 the referral-chat inbox, M24 a referral conversation, M25 a referral chat
 * started for a contract found by the search.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminChatJobsTest {
    /**
     * One inbox entry. The inbox test expects its row title to be "Ann Lee (C-100) sent a message
     * to Service Desk", built from user1Name, ContractNo and User2Name. Its message_id "M1" and
     * threadid "T1" are expected in later requests.
     */
    static final String CHAT_ROW = "{\"threadid\":\"T1\",\"user1Name\":\"Ann Lee\",\"User2Name\":\"Service Desk\","
            + "\"chattime\":\"10:15 AM\",\"chatdate\":\"03-14-2030\",\"device_type\":\"mobile\",\"message_id\":\"M1\","
            + "\"message\":\"Oil change?\",\"totalUnread\":\"1\",\"ContractNo\":\"C-100\",\"user2reference\":\"DealerShipID\","
            + "\"IsGuest\":\"0\",\"user2read\":\"no\"}";
    /**
     * Thread detail reply. The reply test expects its from_time "t1" and the chat's id "41" and
     * message_id "M1" to be sent back. Its getuserinfo block supplies the customer popup's name,
     * VIN and "Honda/Accord/2019".
     */
    static final String THREAD = "{\"success\":1,\"message\":\"\",\"siteurl\":\"http://127.0.0.1:9/\",\"from_time\":\"t1\","
            + "\"getuserinfo\":{\"CustomerImage\":\"http://127.0.0.1:9/a.png\",\"CustomerFName\":\"Ann\",\"CustomerLName\":\"Lee\","
            + "\"ContractNo\":\"C-100\",\"VIN\":\"1HGCM82633A004352\",\"Make\":\"Honda\",\"Model\":\"Accord\",\"VehYear\":\"2019\","
            + "\"DealerTelephone\":\"555-0199\"},\"googlefeedback\":[],\"cannedmeesag\":[],\"threadchats\":[{\"user2reference\":"
            + "\"DealerShipID\",\"chatdate\":\"03-14-2030\",\"chattime\":\"10:15 AM\",\"User1Image\":\"a.png\",\"message\":"
            + "\"Oil change?\",\"user1Name\":\"Ann Lee\",\"User1Phone\":\"555-0101\",\"upload_img\":\"\",\"favourite\":\"0\","
            + "\"message_id\":\"M1\",\"flag\":\"0\",\"ScheduleDate\":\"null\",\"ScheduleService\":\"\",\"ScheduleStatus\":\"0\","
            + "\"IsGuest\":\"0\",\"id\":\"41\",\"ServiceVideoID\":\"0\"}]}";
    /**
     * Referral inbox reply. ReferralUnreadCount "4" should show on the drawer badge and be stored
     * in prefs. The single SearchFilter entry's Key "ContractNo" is the value the contract search
     * is expected to send.
     */
    static final String REFERRALS = "{\"success\":1,\"message\":\"\",\"ReferralUnreadCount\":\"4\",\"SearchFilter\":"
            + "[{\"Name\":\"Contract Number\",\"Key\":\"ContractNo\"}],\"allchats\":[{\"threadid\":\"R1\",\"title\":\"Brake pads\","
            + "\"msg_date\":\"03-14-2030\",\"message\":\"Can you call me?\",\"totalUnread\":\"1\",\"user2read\":\"no\"}]}";
    /**
     * A new stub server is created for each test in start().
     */
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // The inbox helper waits for the dashboard's Chats button to become visible after this
        // reply has been requested.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\","
                + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"1\"}");
        // allchats holds only CHAT_ROW, so row 0 of the inbox is that chat.
        server.reply("adminallchat", "{\"success\":1,\"offset\":10,\"message\":\"No chats\",\"chat_search_by\":[],"
                + "\"allchats\":[" + CHAT_ROW + "]}");
        server.reply("adminchatdetail", THREAD);
        server.reply("referralallchat", REFERRALS);
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, because it is an @After method.
        server.stop();
    }

    /** The first request of the function whose field has the value, once it arrived. */
    DealerWebService.Request sent(String function, String field, String value) {
        // Polls until some request matches, then filters again to return the earliest match.
        // value.equals(...) keeps an absent field (null) from matching instead of throwing.
        TestApp.waitFor(() -> server.requests().stream().anyMatch(r -> function.equals(r.function())
                && value.equals(r.fields().get(field))));
        return server.requests().stream().filter(r -> function.equals(r.function()) && value.equals(r.fields().get(field)))
                .findFirst().get();
    }

    /**
     * Waits because the adapter fills after the reply arrives. The row at position needs
     * getCount() > position, so row 0 needs at least one entry. getView with a null convertView
     * builds a fresh view from the adapter's current data rather than reusing an on-screen child.
     */
    static View row(Fragment screen, int listId, int position) {
        ListView list = screen.getView().findViewById(listId);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        // String.valueOf turns the CharSequence into a String, and gives "null" if the text is
        // null.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    Admin_MainChat inbox(Drawer_MyPCP drawer) {
        TestApp.request(server, "adminhome");
        View chats = TestApp.screen(drawer).getView().findViewById(R.id.btnAdminDashhBoard_Chats);
        // The button is only clicked once visible. Clicking earlier would not open the inbox.
        TestApp.waitFor(() -> chats.getVisibility() == View.VISIBLE);
        chats.performClick();
        // Throws ClassCastException if the click led to any other screen.
        return (Admin_MainChat) TestApp.screen(drawer);
    }

    Admin_MainChat_Content thread(Drawer_MyPCP drawer) {
        Admin_MainChat inbox = inbox(drawer);
        ListView list = inbox.getView().findViewById(R.id.listViewChats);
        // Taps the first inbox row, position 0, using the view built by the adapter.
        list.performItemClick(row(inbox, R.id.listViewChats, 0), 0, 0);
        Admin_MainChat_Content thread = (Admin_MainChat_Content) TestApp.screen(drawer);
        // The detail request must carry CHAT_ROW's threadid.
        assertEquals("T1", TestApp.request(server, "adminchatdetail").fields().get("threadid"));
        return thread;
    }

    @Test
    public void inboxListsChatsAndSearches() {
        Admin_MainChat inbox = inbox(TestApp.signIn(server, TestApp.ADMIN));

        assertEquals("Ann Lee (C-100) sent a message to Service Desk", text(row(inbox, R.id.listViewChats, 0), R.id.tvAdminChat_Name));
        // The first load is found by user_id "11". It must start at offset "0" even though the
        // stub reply reports offset 10.
        DealerWebService.Request load = sent("adminallchat", "user_id", "11");
        assertEquals("0", load.fields().get("offset"));
        assertEquals("21", load.fields().get("pcp_user_id"));
        ((SearchView) inbox.getView().findViewById(R.id.simpleSearchView)).setQuery("Ann", true);
        // A submitted search sends a new load that starts again at offset 0 and changes the
        // heading to "Search by Ann".
        assertEquals("0", sent("adminallchat", "chat_search_text", "Ann").fields().get("offset"));
        assertEquals("Search by Ann", text(inbox.getView(), R.id.tvChatsHeading));
    }

    @Test
    public void deviceIconMarksTheChatRead() {
        Admin_MainChat inbox = inbox(TestApp.signIn(server, TestApp.ADMIN));
        // The stub reply is registered before the tap so the request gets it.
        server.reply("adminchangestatus", "{\"success\":1,\"offset\":10,\"message\":\"Status changed\"}");
        row(inbox, R.id.listViewChats, 0).findViewById(R.id.imgAdminChat_Device).performClick();

        DealerWebService.Request read = TestApp.request(server, "adminchangestatus");
        assertEquals("M1", read.fields().get("message_id"));
        // Expected "no", the same value as user2read in CHAT_ROW.
        assertEquals("no", read.fields().get("msg_status"));
        TestApp.waitFor(() -> "Status changed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the reply, ticks SMS and taps Send. */
    private static void replyBySms(Admin_MainChat_Content thread, String text) {
        EditText reply = thread.getView().findViewById(R.id.etChatContent);
        // Gives the activity a focused view, the reply box, before Send is tapped.
        Shadows.shadowOf(thread.getActivity()).setCurrentFocus(reply);
        reply.setText(text);
        // One click toggles the box on, which the reply test expects as isSendSMS "1".
        thread.getView().findViewById(R.id.checkBox_Admin_SMS).performClick();
        thread.getView().findViewById(R.id.imgChatContent_Send).performClick();
    }

    @Test
    public void conversationShowsTheThreadAndSendsAReply() {
        Admin_MainChat_Content thread = thread(TestApp.signIn(server, TestApp.ADMIN));
        assertEquals("Oil change?", text(row(thread, R.id.chats_content_lv, 0), R.id.tvChatContent_Recvr));
        assertEquals("Ann Lee (C-100)", text(row(thread, R.id.chats_content_lv, 0), R.id.tvChatRec_Name));

        // The reply response reuses THREAD with user2reference, text and message id swapped. The
        // expected result is a second row whose text shows in tvChatContent rather than the
        // receiver field.
        server.reply("adminchatreply", THREAD.replace("DealerShipID", "CustomerID").replace("Oil change?", "Friday works")
                .replace("\"M1\"", "\"M2\""));
        replyBySms(thread, "Friday works");

        DealerWebService.Request sent = TestApp.request(server, "adminchatreply");
        assertEquals("Friday works", sent.fields().get("message_reply"));
        // "M1", "41" and "t1" are the message_id, id and from_time of THREAD's only chat.
        assertEquals("M1", sent.fields().get("message_id"));
        assertEquals("41", sent.fields().get("message_reply_id"));
        assertEquals("t1", sent.fields().get("from_time"));
        assertEquals("1", sent.fields().get("isSendSMS"));
        assertEquals("Friday works", text(row(thread, R.id.chats_content_lv, 1), R.id.tvChatContent));
    }

    @Test
    public void photoReplyKeepsItsTextAndFlags() {
        Admin_MainChat_Content thread = thread(TestApp.signIn(server, TestApp.ADMIN));
        // Passes request code 1 with a 4×4 bitmap under "data", the way a camera result would. The
        // fragment gets the photo before the reply is typed.
        thread.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        replyBySms(thread, "See the photo");

        DealerWebService.Request sent = TestApp.request(server, "adminchatreply");
        assertEquals("See the photo", sent.fields().get("message_reply"));
        assertEquals("1", sent.fields().get("isSendSMS"));
        // The photo goes as a file part named "uploadimg", while the text and SMS flag still go as
        // fields.
        assertEquals("uploadimg", sent.files().get(0).name());
    }

    @Test
    public void starMarksTheMessageFavourite() {
        Admin_MainChat_Content thread = thread(TestApp.signIn(server, TestApp.ADMIN));
        server.reply("adminsetfavourite", "{\"success\":1,\"message\":\"Saved\"}");
        row(thread, R.id.chats_content_lv, 0).findViewById(R.id.imgChatCont_Recvr_Fav).performClick();

        DealerWebService.Request fav = TestApp.request(server, "adminsetfavourite");
        assertEquals("M1", fav.fields().get("message_id"));
        // Expected "0", the favourite value THREAD gives the message.
        assertEquals("0", fav.fields().get("fav"));
        // The row is rebuilt from the adapter, so the drawable reflects the data after the
        // favourite reply.
        ImageView star = row(thread, R.id.chats_content_lv, 0).findViewById(R.id.imgChatCont_Recvr_Fav);
        assertEquals(R.drawable.favourite, Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarShowsTheCustomerInfo() {
        Admin_MainChat_Content thread = thread(TestApp.signIn(server, TestApp.ADMIN));
        row(thread, R.id.chats_content_lv, 0).findViewById(R.id.imgChatCont_Recvr).performClick();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The popup is the latest dialog, and its fields are read from its window's decor view.
        assertEquals("Customer: Ann Lee", text(info.getWindow().getDecorView(), R.id.tvAdminMainChat_name));
        assertEquals("VIN: 1HGCM82633A004352", text(info.getWindow().getDecorView(), R.id.tvAdminMainChat_VIN));
        // Make, Model and VehYear from getuserinfo, joined by slashes under a label and a line
        // break.
        assertEquals("Vehicle Make/Model/Year:\nHonda/Accord/2019", text(info.getWindow().getDecorView(), R.id.tvAdminMainChat_Vehicle));
    }

    AdminReferral_Chat referrals(Drawer_MyPCP drawer) {
        // The referral inbox opens straight from the drawer, without the dashboard step.
        drawer.findViewById(R.id.layout_AdminSalesChat).performClick();
        return (AdminReferral_Chat) TestApp.screen(drawer);
    }

    @Test
    public void referralInboxListsChatsAndTheUnreadBadge() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        AdminReferral_Chat referrals = referrals(drawer);

        assertEquals("Brake pads", text(row(referrals, R.id.listViewChats, 0), R.id.tvCHatListTitle));
        assertEquals("Can you call me?", text(row(referrals, R.id.listViewChats, 0), R.id.tvChatMSg));
        // The badge lives in the drawer activity's window, not in the fragment, so it is read from
        // the decor view.
        assertEquals("4", text(drawer.getWindow().getDecorView(), R.id.tvAddcart_Count));
        assertEquals("4", TestApp.prefs().getString("ReferralUnreadCount", null));
        // The inbox request is expected to carry the admin's token "tok-a".
        assertEquals("tok-a", TestApp.request(server, "referralallchat").fields().get("auth_token"));
    }

    @Test
    public void referralRowOpensItsConversation() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        AdminReferral_Chat referrals = referrals(drawer);
        ListView list = referrals.getView().findViewById(R.id.listViewChats);
        list.performItemClick(row(referrals, R.id.listViewChats, 0), 0, 0);

        assertTrue(TestApp.screen(drawer) instanceof Admin_Referral_Chats_Content);
        // Opening row 0 must ask for the detail of its threadid "R1".
        assertEquals("R1", TestApp.request(server, "adminreferralchatdetail").fields().get("threadid"));
    }

    @Test
    public void searchNeedsATypeThenAFoundContractStartsAChat() {
        AdminReferral_Chat.strFilter = "Select Search Type:"; // as the app starts: the type is kept for the process
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        AdminReferral_Chat referrals = referrals(drawer);
        // Waits for the referral inbox load before searching.
        TestApp.request(server, "referralallchat");
        SearchView search = referrals.getView().findViewById(R.id.simpleSearchView);
        // Submitted with no type chosen, which is expected to show the type popup read on the next
        // line.
        search.setQuery("C-100", true);
        ListView types = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listPopUp);
        // Picks position 1 in the popup. The request later sent carries "ContractNo", the Key of
        // the only SearchFilter entry.
        types.performItemClick(null, 1, 1);
        // Registered before the second submit, which is expected to send the contract search.
        server.reply("searchreferralchatcontract", "{\"success\":1,\"message\":\"\",\"allchats\":[{\"thread_id\":\"R7\","
                + "\"title\":\"C-100 Ann Lee\",\"msg_date\":\"\",\"message\":\"\",\"totalUnread\":\"0\"}]}");
        // The same query submitted again, now with a type chosen.
        search.setQuery("C-100", true);

        DealerWebService.Request found = TestApp.request(server, "searchreferralchatcontract");
        assertEquals("ContractNo", found.fields().get("SearchFilter"));
        assertEquals("C-100", found.fields().get("SearchText"));
        // Waits until row 0 is replaced by the found contract.
        TestApp.waitFor(() -> "C-100 Ann Lee".equals(text(row(referrals, R.id.listViewChats, 0), R.id.tvCHatListTitle)));
        ((ListView) referrals.getView().findViewById(R.id.listViewChats)).performItemClick(null, 0, 0);
        // Tapping the found row is expected to open the new-chat form rather than a conversation.
        Admin_Add_New_Chat chat = (Admin_Add_New_Chat) TestApp.screen(drawer);
        server.reply("admincreatenewreferralthread", "{\"success\":1,\"message\":\"Chat started\"}");
        ((EditText) chat.getView().findViewById(R.id.etAddChatTitle)).setText("Brakes");
        ((EditText) chat.getView().findViewById(R.id.etAddChatDetail)).setText("Front pads worn");
        chat.getView().findViewById(R.id.btnsaveChat).performClick();

        DealerWebService.Request started = TestApp.request(server, "admincreatenewreferralthread");
        // "R7" comes from the found row's thread_id. The detail text is expected to go as
        // "question".
        assertEquals("R7", started.fields().get("threadid"));
        assertEquals("Front pads worn", started.fields().get("question"));
        TestApp.waitFor(() -> "Chat started".equals(ShadowToast.getTextOfLatestToast()));
    }
}
