/*
 * Robolectric tests drive the referral and sales-person screens through the signed-in drawer
 * against a local web service. They check both the fields each screen sends and the text it shows
 * from the JSON replies. Each test starts a fresh server in start and queues replies by function
 * name. It then taps tiles, rows and buttons through click, so work posted by the UI runs before
 * the assertions. The helpers build on one another: signedIn waits for the dashboard, tapTile
 * opens a tile from it, and row waits for a list row. referralDialog and chatList reach the deeper
 * screens that several tests share.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Profile_MYPCP.RefrellPoint;
import com.weltavan.Referral_Sales_Chat.Referral_Add_New_Chat;
import com.weltavan.Referral_Sales_Chat.Referral_ChatList;
import com.weltavan.Referral_Sales_Chat.Referral_Chats_Content;
import com.weltavan.Referral_Sales_Chat.Referral_History;
import com.weltavan.Referral_Sales_Chat.Referral_System;
import com.weltavan.Referral_Sales_Chat.Sales_Specialist.Sales_Person_Change;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.DealerWebService;

/**
 * R1 referral offers, R2 send a referral, R3 referral history, R4 resend a referral, R5 choose a sales specialist,
 * R6 sales-person chat list, R7 a sales-person conversation, R8 a new sales-person chat, R9 my referral points.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    /**
     * The customer home reply with sales-person chat switched on, a sales person whose FIManagerID
     * is 7, and a referral unread count of 2. It depends on CUSTOMER_HOME ending with exactly
     * "SalesPersonChatEnable":"0"}, because String.replace returns the text unchanged when that
     * text is absent, and sign-in would then never show the sales-person tile.
     */
    static final String SALES_HOME = TestApp.CUSTOMER_HOME.replace("\"SalesPersonChatEnable\":\"0\"}",
            "\"SalesPersonChatEnable\":\"1\",\"FIManagerID\":\"7\",\"ReferralUnreadCount\":\"2\","
                    + "\"SalesPersonImg\":\"http://127.0.0.1:9/rep.png\",\"SalesPersonName\":\"Sam Seller\","
                    + "\"SalesPersonUnreadChat\":\"3\",\"SalesPersonLabel\":\"Your sales person\"}");
    /**
     * A single offer with id 41. The offer list and the referral dialog tests read it, and its
     * email and phone come back in the row with the "Email: " and "Call for questions: " prefixes.
     */
    static final String OFFERS = "{\"success\":1,\"message\":\"Offers\",\"salesreferral\":[{\"salesreferral_id\":\"41\","
            + "\"salesreferral_title\":\"Refer a friend\",\"salesreferral_desc\":\"Get $50\","
            + "\"salesreferral_email\":\"s@example.com\",\"salesreferral_phone\":\"5550101\",\"salesreferral_img\":\"\"}]}";
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // Queued before any sign-in so the dashboard sees sales-person chat enabled. A test that
        // needs other home data queues its own customerhome reply before signing in, as the
        // specialist test does with FIManagerID 0.
        server.reply("customerhome", SALES_HOME);
    }

    @After
    public void stop() {
        // Runs after every test, including a failed one, so each test starts with a new server.
        server.stop();
    }

    /** Signs in and waits for the dashboard's data. */
    Drawer_MyPCP signedIn() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        // The sales-person tile becomes visible only once SALES_HOME has been applied. Waiting for
        // it means the dashboard data is in before any tile is tapped or any count is read.
        TestApp.waitFor(() -> drawer.findViewById(R.id.layoutSalesPerson_Chat).getVisibility() == View.VISIBLE);
        return drawer;
    }

    Drawer_MyPCP tapTile(int tile) {
        Drawer_MyPCP drawer = signedIn();
        // performClick fires even on a view that is not shown, so this check makes a hidden tile
        // fail the test instead of opening a screen the user could not reach.
        assertTrue(drawer.findViewById(tile).isShown());
        click(drawer.findViewById(tile));
        return drawer;
    }

    static void click(View view) {
        view.performClick();
        // Idling after the click lets the work the click posted to the main looper run, so the
        // next assertion sees its result.
        TestApp.idle();
    }

    static String text(View parent, int id) {
        // String.valueOf turns the CharSequence into a String, so assertEquals compares text and
        // not a styled CharSequence against a String.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static String text(Drawer_MyPCP drawer, int id) {
        // Searches from the activity's content root, so both the current screen's views and the
        // drawer's own views are found.
        return text(drawer.findViewById(android.R.id.content), id);
    }

    static View row(Drawer_MyPCP drawer, int list, int position) {
        ListView listView = drawer.findViewById(list);
        // position is zero-based, so asking for row 1 waits for at least two children. A ListView
        // has children only for the rows it has laid out on screen, which is why the history test
        // asks for a taller screen.
        TestApp.waitFor(() -> listView.getChildCount() > position);
        return listView.getChildAt(position);
    }

    static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }

    /** The referral dialog of R2, opened from the first offer's row. */
    Dialog referralDialog() {
        // Both replies are queued before the tile is tapped, because the offer list loads as soon
        // as the screen opens.
        server.reply("salesreferrallist", OFFERS);
        server.reply("readreferralproduct", "{\"success\":1,\"ReferralUnreadCount\":\"1\"}");
        Drawer_MyPCP drawer = tapTile(R.id.layoutDashBoard_refferal);
        // Tapping Send Referral on the first row both opens the form and marks offer 41 read
        // through readreferralproduct.
        click(row(drawer, R.id.lvReferral, 0).findViewById(R.id.btnSend_Referral));
        assertEquals("41", TestApp.request(server, "readreferralproduct").fields().get("salesreferral_id"));
        // The heading goes from "2 new referral options", taken from SALES_HOME's count, to "1 new
        // referral options" from the readreferralproduct reply. Waiting for it makes sure that
        // reply is handled before the dialog is returned.
        TestApp.waitFor(() -> text(drawer, R.id.tv_Total_Referral).equals("1 new referral options"));
        // The most recently shown dialog, which here is the referral form opened by the tap.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void referralOffersListTheDealersOffers() {
        server.reply("salesreferrallist", OFFERS);
        Drawer_MyPCP drawer = tapTile(R.id.layoutDashBoard_refferal);

        assertTrue(TestApp.screen(drawer) instanceof Referral_System);
        // The offer request carries DealerID 9 from the signed-in customer's data.
        assertEquals("9", TestApp.request(server, "salesreferrallist").fields().get("DealerID"));
        View row = row(drawer, R.id.lvReferral, 0);
        assertEquals("Refer a friend", text(row, R.id.tvReferralTitle));
        assertEquals("Email: s@example.com", text(row, R.id.tvReferral_Email));
        assertEquals("Call for questions: 5550101", text(row, R.id.tvReferral_Call));
        // Nothing has been read in this test, so the heading still shows SALES_HOME's
        // ReferralUnreadCount of 2.
        assertEquals("2 new referral options", text(drawer, R.id.tv_Total_Referral));
    }

    @Test
    public void refusedOfferListSaysThereAreNoOffers() {
        server.reply("salesreferrallist", "{\"success\":0,\"message\":\"No offers yet\"}");
        Drawer_MyPCP drawer = tapTile(R.id.layoutDashBoard_refferal);

        // A reply with success 0 surfaces the server's message as a toast, and the heading falls
        // back to "No new referral options" even though the home count is 2.
        TestApp.waitFor(() -> "No offers yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No new referral options", text(drawer, R.id.tv_Total_Referral));
    }

    @Test
    public void sendingAReferralMailsTheFriendForTheSalesPerson() {
        server.reply("sendsalesreferralemail", "{\"success\":1,\"message\":\"Referral sent\"}");
        Dialog dialog = referralDialog();
        // The form lives in the dialog's window, not the activity, so its fields are looked up
        // from the dialog's decor view.
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.et_Referral_Name, "Bob Friend");
        // The phone is typed in three parts that are joined without separators: "555", "010" and
        // "0199" become "5550100199" in the Phone field.
        type(form, R.id.et_Referral_phone1, "555");
        type(form, R.id.et_Referral_phone2, "010");
        type(form, R.id.et_Referral_phone3, "0199");
        type(form, R.id.et_Referral_Email, "bob@example.com");
        click(form.findViewById(R.id.btn_Submit_Guest_Login));

        Map<String, String> sent = TestApp.request(server, "sendsalesreferralemail").fields();
        assertEquals("Bob Friend", sent.get("Name"));
        assertEquals("5550100199", sent.get("Phone"));
        assertEquals("bob@example.com", sent.get("Email"));
        assertEquals("41", sent.get("salesreferral_id"));
        // The offer id 41 comes from the tapped row, and FIManagerID 7 comes from SALES_HOME.
        assertEquals("7", sent.get("FIManagerID"));
        TestApp.waitFor(() -> "Referral sent".equals(ShadowToast.getTextOfLatestToast()));
        // On a success reply the dialog is dismissed after the toast.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void referralWithoutANameOrWithABadEmailIsNotSent() {
        Dialog dialog = referralDialog();
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.et_Referral_phone1, "555");
        type(form, R.id.et_Referral_phone2, "010");
        type(form, R.id.et_Referral_phone3, "0199");
        // The first submit has both an empty name and a bad email, yet only the name error is
        // expected. Only the second submit, with a name filled in, reaches the email check.
        type(form, R.id.et_Referral_Email, "bob@example");
        click(form.findViewById(R.id.btn_Submit_Guest_Login));
        assertEquals("message", String.valueOf(((TextInputLayout) form.findViewById(R.id.ti_Referral_Name)).getError()));

        type(form, R.id.et_Referral_Name, "Bob Friend");
        click(form.findViewById(R.id.btn_Submit_Guest_Login));
        assertEquals("Please type correct email", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No sendsalesreferralemail request was recorded, so both rejected submits stopped before
        // any network call.
        assertTrue(server.requests().stream().noneMatch(r -> "sendsalesreferralemail".equals(r.function())));
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone's height: both rows, each with its picture, on the screen
    public void historyShowsEachReferralsStateAndResendsAPendingOne() {
        server.reply("salesreferrallist", OFFERS);
        // Entry 81 has order_status 0 and a ReedemDate of "null". Entry 82 has status 1 and a
        // redeem date.
        server.reply("referralcodehistory", "{\"success\":1,\"message\":\"History\",\"orderhistory\":["
                + history("81", "0", "null") + "," + history("82", "1", "01-02-2030") + "]}");
        server.reply("resendreferralemail", "{\"success\":1,\"message\":\"Referral mailed again\"}");
        Drawer_MyPCP drawer = tapTile(R.id.layoutDashBoard_refferal);
        click(drawer.findViewById(R.id.btnReferralhistory));

        assertTrue(TestApp.screen(drawer) instanceof Referral_History);
        View pending = row(drawer, R.id.lvREf_Histroy, 0);
        View redeemed = row(drawer, R.id.lvREf_Histroy, 1);
        // The count 2 is the number of entries in orderhistory.
        assertEquals("You have sent 2 referrals", text(drawer, R.id.tv_Total_REf_Histroy));
        assertEquals("Pending", text(pending, R.id.tvRef_History_Status));
        assertEquals("Redeemed", text(redeemed, R.id.tvRef_History_Status));
        // A redeemed entry hides its resend button entirely, using GONE.
        assertEquals(View.GONE, redeemed.findViewById(R.id.btnRef_History_Status).getVisibility());

        click(pending.findViewById(R.id.btnRef_History_Status));
        // The resend button posts the order_id of its own row, here 81 for the pending entry.
        assertEquals("81", TestApp.request(server, "resendreferralemail").fields().get("order_id"));
        TestApp.waitFor(() -> "Referral mailed again".equals(ShadowToast.getTextOfLatestToast()));
    }

    static String history(String orderId, String status, String redeemed) {
        // Builds one history entry in which referral_code is "RC" plus the order id, for example
        // "RC81". The redeemed value is inserted inside quotes, so passing "null" gives the text
        // null and not a JSON null.
        return "{\"salesreferral_title\":\"Refer a friend\",\"salesreferral_desc\":\"Get $50\",\"salesreferral_img\":\"\","
                + "\"referral_code\":\"RC" + orderId + "\",\"SentOn\":\"01-01-2030\",\"salesreferral_name\":\"Bob\","
                + "\"ReedemDate\":\"" + redeemed + "\",\"order_status\":\"" + status + "\",\"order_id\":\"" + orderId + "\"}";
    }

    @Test
    public void choosingASalesSpecialistSetsHimAndOpensTheOffers() {
        // With FIManagerID 0, the same sales-person tile opens Sales_Person_Change instead of the
        // chat list that chatList reaches with FIManagerID 7.
        server.reply("customerhome", SALES_HOME.replace("\"FIManagerID\":\"7\"", "\"FIManagerID\":\"0\""));
        server.reply("sellingreplist", "{\"success\":1,\"message\":\"Reps\",\"SellingReps\":[" + rep("5", "Ann Rep") + ","
                + rep("6", "Ben Rep") + "]}");
        // The reply names rep 6. The tapped row also sends 6, so the saved id matches either
        // source.
        server.reply("setdefaultsellingrep", "{\"success\":1,\"FIManagerID\":\"6\"}");
        Drawer_MyPCP drawer = tapTile(R.id.layoutSalesPerson_Chat);

        assertTrue(TestApp.screen(drawer) instanceof Sales_Person_Change);
        ListView reps = drawer.findViewById(R.id.lvsalesPerson_Change);
        // Row 1 is Ben Rep, the second of the two reps in sellingreplist.
        View ben = row(drawer, R.id.lvsalesPerson_Change, 1);
        assertEquals("Ben Rep", text(ben, R.id.tv_Name_SalesPersonChange));
        assertEquals("Select", text(ben, R.id.btn_Select_SalesPersonChange));
        click(ben.findViewById(R.id.btn_Select_SalesPersonChange));

        // The row is rebuilt from the adapter with no recycled view, so the label reflects the
        // adapter's data after the tap and not the old row view.
        assertEquals("Selected", text(reps.getAdapter().getView(1, null, reps), R.id.btn_Select_SalesPersonChange));
        assertEquals("6", TestApp.request(server, "setdefaultsellingrep").fields().get("FIManagerID"));
        // After the rep is set, his id is stored under salesPerson_id and the offers screen opens.
        TestApp.waitFor(() -> "6".equals(TestApp.prefs().getString("salesPerson_id", null)));
        assertTrue(TestApp.screen(drawer) instanceof Referral_System);
    }

    static String rep(String id, String name) {
        // Every rep shares one phone, one email and an empty image, so only the id and name tell
        // the rows apart.
        return "{\"FIManagerID\":\"" + id + "\",\"FIManagerName\":\"" + name + "\",\"Telephone\":\"5550102\","
                + "\"UserEmail\":\"rep@example.com\",\"FIManagerNameImage\":\"\"}";
    }

    /** R6's list, with one thread. */
    Drawer_MyPCP chatList() {
        // One thread, id 71, is queued before the tile is tapped, because the chat list loads on
        // opening.
        server.reply("allreferralchat", "{\"success\":1,\"message\":\"Chats\",\"allchats\":[{\"threadid\":\"71\","
                + "\"title\":\"About my car\",\"msg_date\":\"01-01-2030\",\"message\":\"Hello Sam\",\"totalUnread\":\"1\","
                + "\"user1read\":\"0\"}]}");
        return tapTile(R.id.layoutSalesPerson_Chat);
    }

    @Test
    public void salesPersonChatListShowsTheThreads() {
        Drawer_MyPCP drawer = chatList();

        assertTrue(TestApp.screen(drawer) instanceof Referral_ChatList);
        // The heading is built from SalesPersonName in SALES_HOME.
        assertEquals("Start a conversion with Sam Seller", text(drawer, R.id.tvChatsHeading));
        // ContractID 501 comes from the signed-in customer.
        assertEquals("501", TestApp.request(server, "allreferralchat").fields().get("ContractID"));
        View row = row(drawer, R.id.listViewChats, 0);
        assertEquals("About my car", text(row, R.id.tvCHatListTitle));
        assertEquals("Hello Sam", text(row, R.id.tvChatMSg));
    }

    @Test
    public void threadOpensItsConversation() {
        server.reply("referralchatdetail", "{\"success\":1,\"message\":\"\",\"from_time\":\"100\",\"siteurl\":\"http://127.0.0.1:9/\","
                + "\"threadchats\":[{\"user1\":\"7\",\"chatdate\":\"01-01-2030\",\"chattime\":\"10:00\",\"User1Image\":\"a.png\","
                + "\"message\":\"http://bit.ly/pcp7 How can I help?\",\"user1Name\":\"Sam Seller\",\"User1Phone\":\"5550101\","
                + "\"upload_img\":\"\","
                + "\"message_id\":\"90\",\"id\":\"91\"}]}");
        Drawer_MyPCP drawer = chatList();
        ListView threads = drawer.findViewById(R.id.listViewChats);
        // performItemClick invokes the list's item listener as a tap on row 0 would, with position
        // 0 and id 0.
        threads.performItemClick(row(drawer, R.id.listViewChats, 0), 0, 0);

        assertTrue(TestApp.screen(drawer) instanceof Referral_Chats_Content);
        // The conversation is fetched for the tapped row's threadid, 71.
        assertEquals("71", TestApp.request(server, "referralchatdetail").fields().get("thread_id"));
        assertEquals("http://bit.ly/pcp7 How can I help?", text(row(drawer, R.id.chats_content_lv, 0), R.id.tvChatContent));
        // The message starts with a link. The test expects a tap on the message text to lead to a
        // googlerating request, and the next line's result is unused because only that request
        // matters.
        ChatJobsTest.tapStart(row(drawer, R.id.chats_content_lv, 0).findViewById(R.id.tvChatContent));
        TestApp.request(server, "googlerating");
    }

    @Test
    public void newChatStartsAThreadWithTheSalesPerson() {
        server.reply("createnewreferralthread", "{\"success\":1,\"message\":\"Thread created\"}");
        Drawer_MyPCP drawer = chatList();
        click(drawer.findViewById(R.id.addChat));
        assertTrue(TestApp.screen(drawer) instanceof Referral_Add_New_Chat);
        // The new-chat form is a screen of its own, so its fields are looked up from that screen's
        // view and not from the drawer.
        View form = TestApp.screen(drawer).getView();
        type(form, R.id.etAddChatTitle, "Trade in");
        type(form, R.id.etAddChatDetail, "What is my car worth?");
        click(form.findViewById(R.id.btnsaveChat));

        Map<String, String> sent = TestApp.request(server, "createnewreferralthread").fields();
        assertEquals("Trade in", sent.get("question_title"));
        assertEquals("What is my car worth?", sent.get("question"));
        TestApp.waitFor(() -> "Thread created".equals(ShadowToast.getTextOfLatestToast()));
        // A created thread sends the user back to the chat list.
        assertTrue(TestApp.screen(drawer) instanceof Referral_ChatList);
    }

    @Test
    public void referralPointsListWhatFriendsBought() {
        server.reply("referralpoint", "{\"success\":1,\"message\":\"Points\",\"products\":[{\"product_title\":\"Oil change\","
                + "\"email\":\"bob@example.com\",\"xp_points\":\"25\",\"featured_img\":\"http://127.0.0.1:9/p.png\"}]}");
        Drawer_MyPCP drawer = signedIn();
        // The referral points screen is reached through the profile screen, not from a dashboard
        // tile.
        TestApp.tap(drawer, R.id.ur_profile);
        click(drawer.findViewById(R.id.layout_refrellPoint));

        assertTrue(TestApp.screen(drawer) instanceof RefrellPoint);
        assertEquals("501", TestApp.request(server, "referralpoint").fields().get("ContractID"));
        View row = row(drawer, R.id.lvRefrellPoint, 0);
        assertEquals("Oil change", text(row, R.id.tvTitle_RefrellPoint));
        // The buyer's email is shown after "Purchased By:" and a line break.
        assertEquals("Purchased By:\nbob@example.com", text(row, R.id.tv_RefrellPoint_Email));
        assertEquals("Earned 25 Points", text(row, R.id.tv_RefrellPoint_Points));
    }
}
