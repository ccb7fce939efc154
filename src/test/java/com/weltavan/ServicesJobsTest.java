/*
 * Robolectric tests that drive the services, gifting and quick-special screens reached from the
 * customer dashboard. A DealerWebService is started for each test and answers with replies
 * registered per function name. Each test signs in through dashboard(), then taps tiles, list rows
 * and dialog buttons. It then checks the screen class, view texts and toasts, and the fields of
 * the requests the server recorded. Every expected value is traced from the SERVICES, GIFTED and
 * SPECIALS replies. start() registers the default customerhome and customerservices replies, so a
 * test that needs other data registers its own reply before the request is made. services(),
 * gifted(), specials() and special() chain these steps, so each test begins on the screen it
 * checks.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Notification_Specials.Notifications_Specials;
import com.weltavan.Notification_Specials.Quick_Special;
import com.weltavan.Service_Schedule.GiftedServices;
import com.weltavan.Service_Schedule.Gift_Services;
import com.weltavan.Service_Schedule.Service_History;
import com.weltavan.Service_Schedule.Services_Detail_PCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.Map;

import webservice.DealerWebService;

/**
 * D2 services overview, D3 service detail popup, D4 service history, D5 gifting services, D6 gifted-services list,
 * D7 gifted-service detail, D8 roll back a gift, D9 resend the gift e-mail, D11 quick specials, D12 a special,
 * D13 calling and D14 mailing the dealer about it, X18 sharing it on Facebook, D10 scheduled maintenance; the
 * expired-contract, cancelled-subscription and VCS gates.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /** customerservices: Oil Change (1 of 4 used, giftable, with a detail), Tyre Rotation (all used), Car Wash (unlimited). */
    static final String SERVICES = "{\"success\":1,\"Status\":\"I\",\"SubscriptinCancelled\":\"Subscription cancelled\","
            + "\"EnableGifted\":\"1\",\"PlanType\":\"Gold\",\"PlanTerm\":\"36 Months\",\"ValidityDate\":\"12-31-2030\","
            + "\"ValidityMileage\":\"45000\",\"service_total\":10,\"used_service_total\":3,\"gifted_service_total\":1,"
            + "\"unused_service_total\":6,\"service_message\":\"No services\",\"service_list\":["
            + row("4", "1", "3", "Oil Change", "71", "81", "1", "1") + ","
            + row("2", "2", "0", "Tyre Rotation", "72", "82", "1", "0") + ","
            + row("0", "5", "0", "Car Wash", "73", "83", "4", "0") + "]}";
    /**
     * One gifted contract. Its e-mail, ContractNo "C-77" and isContract "1" are what the gift
     * detail request must carry. The message is expected on screen even though the list is not
     * empty.
     */
    static final String GIFTED = "{\"success\":1,\"message\":\"No gifted services\",\"GetGiftedContract\":["
            + "{\"GiftedTo_Email\":\"bob@example.com\",\"GiftedTo_ContractNo\":\"C-77\",\"isContract\":\"1\"}]}";

    /**
     * Two specials. The first has no image, allreadSpecial "1", QID "44" and a Body padded with
     * spaces, which shows that the body is trimmed. The second has an image, allreadSpecial "0"
     * and QID "45", so the two rows differ in every flag the list test checks.
     */
    static final String SPECIALS = "{\"success\":1,\"message\":\"No specials\",\"DealerLogo\":\"http://127.0.0.1:9/logo.png\","
            + "\"quickspecials_list\":[{\"Title\":\"Winter Tyres\",\"EndDate\":\"01-31-2031\",\"Body\":\" 20% off \","
            + "\"ImageSrc\":\"\",\"allreadSpecial\":\"1\",\"QID\":\"44\"},{\"Title\":\"Brake Check\",\"EndDate\":\"02-28-2031\","
            + "\"Body\":\"Free\",\"ImageSrc\":\"http://127.0.0.1:9/b.png\",\"allreadSpecial\":\"0\",\"QID\":\"45\"}]}";

    /**
     * A new server is made in start() and stopped in stop(), so registered replies and recorded
     * requests never carry over from one test to the next.
     */
    DealerWebService server;

    /**
     * Builds one service_list entry. The parameters are the per-row fields the tests check, while
     * ContractID "501", StopMileage, CouponValue and GrayOutStatus "0" are the same in all three
     * rows. It shares its name with the list-row lookup further down; the parameter lists tell the
     * two apart.
     */
    private static String row(String total, String used, String unused, String title, String serviceId, String couponId,
            String type, String detail) {
        // Plain concatenation is enough because none of the arguments passed in contains a quote
        // or a backslash that would need escaping in JSON.
        return "{\"total_services\":\"" + total + "\",\"used_services_count\":\"" + used + "\",\"unused_services_count\":\""
                + unused + "\",\"CouponTitle\":\"" + title + "\",\"ServiceImg\":\"http://127.0.0.1:9/s.png\","
                + "\"ContractID\":\"501\",\"ServiceID\":\"" + serviceId + "\",\"StopMileage\":\"30000\",\"CouponValue\":\"49.99\","
                + "\"CouponID\":\"" + couponId + "\",\"ServiceType\":\"" + type + "\",\"CouponDetail\":\"" + detail
                + "\",\"GrayOutStatus\":\"0\"}";
    }

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // These are the default replies. cancelledSubscriptionRefusesGifts and the
        // expired-contract tests register a new reply for the same function before signing in,
        // which replaces the default for that test.
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        server.reply("customerservices", SERVICES);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Signs the customer in and waits until the dashboard has shown the customerhome reply. */
    private Drawer_MyPCP dashboard(String login) {
        // The returned drawer activity hosts every screen the tests open, so all view lookups,
        // toasts and started intents are read from it.
        Drawer_MyPCP drawer = TestApp.signIn(server, login);
        TestApp.request(server, "customerhome");
        // The dashboard progress bar turning GONE is taken as the sign that the customerhome reply
        // has been applied and the tiles respond to taps.
        TestApp.waitFor(() -> drawer.findViewById(R.id.pb_DAshBoard).getVisibility() == View.GONE);
        return drawer;
    }

    /** Taps a dashboard tile, then waits until the screen it opened has the reply to the function. */
    private void openAndWait(Drawer_MyPCP drawer, View button, String function, int progressId) {
        // The tap puts a new screen into the drawer, so the progress view may not exist yet. The
        // null check keeps the wait from failing while that screen is still being attached.
        button.performClick();
        TestApp.request(server, function);
        TestApp.waitFor(() -> drawer.findViewById(progressId) != null
                && drawer.findViewById(progressId).getVisibility() == View.GONE);
    }

    /**
     * Goes from the dashboard to the services screen through the Services tile. It returns once
     * the customerservices reply has been shown, which every services and gifting test builds on.
     */
    private Drawer_MyPCP services() {
        Drawer_MyPCP drawer = dashboard(TestApp.CUSTOMER);
        openAndWait(drawer, drawer.findViewById(R.id.li_Layout_Services), "customerservices", R.id.progress_Circle);
        return drawer;
    }

    /**
     * A ListView only has child views for its visible rows, numbered from the first visible one.
     * So the list is scrolled to the position, the wait holds until that row is on screen, and the
     * index is shifted. Example: with rows 1 to 4 visible, position 2 is child 2 - 1 = 1.
     */
    private static View row(Drawer_MyPCP drawer, int listId, int position) {
        ListView list = (ListView) drawer.findViewById(listId);
        list.setSelection(position);
        TestApp.waitFor(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Turns a TextView's CharSequence into a String so it can be compared with assertEquals.
     */
    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static String text(Drawer_MyPCP drawer, int id) {
        return text(drawer.getWindow().getDecorView(), id);
    }

    /**
     * Reads the error shown under a TextInputLayout. The gift form reports a missing e-mail or
     * note there rather than in a toast.
     */
    private static String error(Drawer_MyPCP drawer, int id) {
        return String.valueOf(((TextInputLayout) drawer.findViewById(id)).getError());
    }

    /**
     * The gift fields are sent Base64 encoded. The MIME decoder skips line breaks inside the
     * encoded text, so a value wrapped over several lines still decodes.
     */
    private static String decoded(Map<String, String> fields, String name) {
        return new String(Base64.getMimeDecoder().decode(fields.get(name)));
    }

    @Test
    public void servicesTileShowsThePlanAndItsServices() {
        Drawer_MyPCP drawer = services();

        assertTrue(TestApp.screen(drawer) instanceof Services_Detail_PCP);
        // The ContractID sent with customerservices is "501", the same contract every service row
        // in SERVICES carries.
        assertEquals("501", TestApp.request(server, "customerservices").fields().get("ContractID"));
        assertEquals("Gold", text(drawer, R.id.tvPlanType));
        assertEquals("36 Months", text(drawer, R.id.tv_PlanTerm));
        assertEquals("45000", text(drawer, R.id.tv_MileageLimit));
        // The total shown is unused_service_total (6), not service_total (10) or
        // used_service_total (3).
        assertEquals("6", text(drawer, R.id.tv_TotalCount_Service));
        // Oil Change has total 4 and used 1. Its remaining count is the reply's unused value 3,
        // and CouponDetail "1" makes its detail button visible.
        View oil = row(drawer, R.id.lv_Service_Detail, 0);
        assertEquals("Oil Change", text(oil, R.id.tv_Service_Detail));
        assertEquals("3", text(oil, R.id.tv_Service_Remain_Total));
        assertEquals(View.VISIBLE, oil.findViewById(R.id.btnDetail_Service).getVisibility());
        // Car Wash has total 0 and ServiceType 4 and is expected to show the infinity sign as its
        // total. CouponDetail "0" hides its detail button.
        View wash = row(drawer, R.id.lv_Service_Detail, 2);
        assertEquals("\u221E", text(wash, R.id.tv_Service_Total));
        assertEquals(View.GONE, wash.findViewById(R.id.btnDetail_Service).getVisibility());
    }

    @Test
    public void detailButtonShowsTheServiceDescription() {
        Drawer_MyPCP drawer = services();
        // ServiceName is sent Base64 encoded, and the popup is expected to show it decoded as HTML
        // in a WebView.
        server.reply("popupservices", "{\"success\":1,\"ServiceName\":\""
                + Base64.getEncoder().encodeToString("<b>Synthetic oil</b>".getBytes()) + "\"}");
        // Row 0 is Oil Change, so the request must carry its ServiceID 71 and CouponID 81.
        row(drawer, R.id.lv_Service_Detail, 0).findViewById(R.id.btnDetail_Service).performClick();

        Map<String, String> sent = TestApp.request(server, "popupservices").fields();
        assertEquals("71", sent.get("ServiceID"));
        assertEquals("81", sent.get("CouponID"));
        assertEquals("Service Detail", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogueTitle));
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webViewDetailService);
        // The HTML is loaded only after the reply has been handled. The test first waits until the
        // WebView has loaded any data, then compares it.
        TestApp.waitFor(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<b>Synthetic oil</b>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void historyButtonListsTheUsedServices() {
        Drawer_MyPCP drawer = services();
        // ServiceMessage is expected in tvNoService even though the list holds one entry, so the
        // message view does not depend on the list being empty.
        server.reply("customerusedservices", "{\"success\":1,\"ServiceMessage\":\"No used services\",\"used_service_list\":["
                + "{\"CouponTitle\":\"Oil Change\",\"RecievedDate\":\"03-04-2024\",\"ServiceImg\":\"http://127.0.0.1:9/s.png\"}]}");
        openAndWait(drawer, drawer.findViewById(R.id.serviceHistory), "customerusedservices", R.id.pbService_History);

        assertTrue(TestApp.screen(drawer) instanceof Service_History);
        View used = row(drawer, R.id.serviceHistoryList, 0);
        assertEquals("Oil Change", text(used, R.id.tvSerHistTitile));
        assertEquals("03-04-2024", text(used, R.id.tvSerHist_Date));
        assertEquals("No used services", text(drawer, R.id.tvNoService));
    }

    /** Picks Oil Change on the services screen and opens the gift form. */
    private static void giftForm(Drawer_MyPCP drawer) {
        // The row's gift button only marks Oil Change as picked. The form itself opens from
        // serviceGift, and only when something has been picked, as
        // rowsThatCannotBeGiftedAreRefused shows.
        row(drawer, R.id.lv_Service_Detail, 0).findViewById(R.id.btn_Gift).performClick();
        drawer.findViewById(R.id.serviceGift).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Gift_Services);
    }

    private static void submitGift(Drawer_MyPCP drawer, String email, String note) {
        EditText etEmail = (EditText) drawer.findViewById(R.id.etEmail);
        // Gives the activity a focused view, the e-mail field, before its text is set, as a user
        // typing into it would.
        Shadows.shadowOf(drawer).setCurrentFocus(etEmail);
        etEmail.setText(email);
        ((EditText) drawer.findViewById(R.id.etNote)).setText(note);
        drawer.findViewById(R.id.giftThisService).performClick();
    }

    @Test
    public void giftSendsTheChosenServicesAndReturns() {
        Drawer_MyPCP drawer = services();
        giftForm(drawer);
        // Row 0 of the gift form's list is the one service picked on the services screen.
        View gift = row(drawer, R.id.listGiftServices, 0);
        assertEquals("Oil Change", text(gift, R.id.tvGiftTitle));
        ((Spinner) gift.findViewById(R.id.GiftServiceSpinner1)).setSelection(2);
        TestApp.idle();
        server.reply("sendgifteservice", "{\"success\":1}");
        submitGift(drawer, "bob@example.com", "Enjoy");

        // Each list field holds one entry per picked service, here a single entry followed by
        // "||". Oil Change gives its title, a count of 2 out of its 3 unused services, and
        // ServiceID 71.
        Map<String, String> sent = TestApp.request(server, "sendgifteservice").fields();
        assertEquals("501", sent.get("CustomerContractID"));
        assertEquals("bob@example.com", sent.get("GiftedPersonEmail"));
        assertEquals("Enjoy", sent.get("GiftedNote"));
        assertEquals("Oil Change||", decoded(sent, "GiftedCouponTitle"));
        assertEquals("2||", decoded(sent, "NumberOfGiftedServices"));
        assertEquals("3||", decoded(sent, "GiftedTotalServices"));
        assertEquals("71||", decoded(sent, "GiftedServiceID"));
        // On success the toast is shown and the app goes back to the services screen.
        TestApp.waitFor(() -> "Gift is successfully submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestApp.screen(drawer) instanceof Services_Detail_PCP);
    }

    @Test
    public void rowsThatCannotBeGiftedAreRefused() {
        Drawer_MyPCP drawer = services();
        // Tyre Rotation has used 2 of 2 and Car Wash has ServiceType 4, so neither can be picked.
        // With nothing chosen, serviceGift refuses with a toast and the services screen stays.
        row(drawer, R.id.lv_Service_Detail, 1).findViewById(R.id.btn_Gift).performClick();
        assertEquals("All services have been used.", ShadowToast.getTextOfLatestToast());
        row(drawer, R.id.lv_Service_Detail, 2).findViewById(R.id.btn_Gift).performClick();
        assertEquals("You cannot gift this service", ShadowToast.getTextOfLatestToast());
        drawer.findViewById(R.id.serviceGift).performClick();
        assertEquals("Please select any gift", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof Services_Detail_PCP);
    }

    @Test
    public void giftFormChecksTheRecipientAndShowsARefusal() {
        Drawer_MyPCP drawer = services();
        giftForm(drawer);
        // Four cases are refused before any gift request is sent. An empty address is marked on
        // its input layout. A malformed address and the signed-in customer's own address each get
        // a toast. An empty note is marked on its own layout.
        submitGift(drawer, "", "Enjoy");
        assertEquals("Please type here", error(drawer, R.id.inputLayout_EmailGift));
        submitGift(drawer, "bob@", "Enjoy");
        assertEquals("Please type correct email", ShadowToast.getTextOfLatestToast());
        submitGift(drawer, "jane@example.com", "Enjoy");
        assertEquals("You can not gift service to your self", ShadowToast.getTextOfLatestToast());
        submitGift(drawer, "bob@example.com", "");
        assertEquals("Please type here", error(drawer, R.id.inputLayout_NoteGift));
        // The server must have recorded no sendgifteservice request after all four refusals.
        assertTrue(server.requests().stream().noneMatch(r -> r.function().equals("sendgifteservice")));

        // A reply with success 0 makes the app show the reply's message as a toast and keep the
        // gift form open.
        server.reply("sendgifteservice", "{\"success\":0,\"message\":\"Recipient already has this service\"}");
        submitGift(drawer, "bob@example.com", "Enjoy");
        TestApp.waitFor(() -> "Recipient already has this service".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestApp.screen(drawer) instanceof Gift_Services);
    }

    @Test
    public void cancelledSubscriptionRefusesGifts() {
        // Status "A" makes the gift button show the SubscriptinCancelled text instead of picking
        // the row. serviceGift then has nothing to gift.
        server.reply("customerservices", SERVICES.replace("\"Status\":\"I\"", "\"Status\":\"A\""));
        Drawer_MyPCP drawer = services();
        row(drawer, R.id.lv_Service_Detail, 0).findViewById(R.id.btn_Gift).performClick();
        assertEquals("Subscription cancelled", ShadowToast.getTextOfLatestToast());
        drawer.findViewById(R.id.serviceGift).performClick();
        assertEquals("Please select any gift", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredContractKeepsTheTileShutAndRefusesGifts() {
        // IsExpired 1 closes the Services tile. ExpiredMessage is given text so the toast can be
        // matched.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"IsExpired\":0", "\"IsExpired\":1")
                .replace("\"ExpiredMessage\":\"\"", "\"ExpiredMessage\":\"Your plan has expired\""));
        Drawer_MyPCP drawer = dashboard(TestApp.CUSTOMER);
        drawer.findViewById(R.id.li_Layout_Services).performClick();
        assertEquals("Your plan has expired", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);

        // The ur_services drawer item still opens the services screen of an expired contract, so
        // the gift gate can be checked there too.
        TestApp.tap(drawer, R.id.ur_services);
        TestApp.request(server, "customerservices");
        TestApp.waitFor(() -> drawer.findViewById(R.id.progress_Circle) != null
                && drawer.findViewById(R.id.progress_Circle).getVisibility() == View.GONE);
        // Clearing the recorded toasts makes shownToastCount count only the taps below. The gift
        // button and serviceGift show one toast each, giving 2.
        ShadowToast.reset();
        row(drawer, R.id.lv_Service_Detail, 0).findViewById(R.id.btn_Gift).performClick();
        assertEquals("Your plan has expired", ShadowToast.getTextOfLatestToast());
        drawer.findViewById(R.id.serviceGift).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(TestApp.screen(drawer) instanceof Services_Detail_PCP);
    }

    @Test
    public void expiredContractShowsItsScheduledMaintenanceByMileage() {
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"IsExpired\":0", "\"IsExpired\":1"));
        // Each maintenance entry has a Miles heading and a subcomment list whose map values fill
        // its expanded row.
        server.reply("customerusedservices", "{\"success\":1,\"ServiceMessage\":\"Your services\",\"used_service_list\":"
                + "[{\"Miles\":\"5000 Miles\",\"subcomment\":[{\"oil\":\"Oil drained\",\"Tyres\":\"Rotated\"}]}]}");
        Drawer_MyPCP drawer = dashboard(TestApp.CUSTOMER);
        TestApp.tap(drawer, R.id.scheduled_maintnce);

        // The scheduled-maintenance request names the customer by CustomerID rather than by
        // ContractID.
        assertEquals("601", TestApp.request(server, "customerusedservices").fields().get("CustomerID"));
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) drawer.findViewById(R.id.expandableListView);
        // A collapsed ExpandableListView has one child view per group. Expanding group 0 adds a
        // row for its subcomment, so the count goes from 1 to 2, and child 1 is that row.
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("5000 Miles", text(list.getChildAt(0), R.id.tvExpandServices));
        list.expandGroup(0);
        TestApp.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Rotated", text(list.getChildAt(1), R.id.tvRotateExpand));
    }

    @Test
    public void vcsUserIsRefusedTheServicesTileButGetsEnabledSpecials() {
        // This dashboard reply carries only VCS flags and store contacts. VcsQuickspecialEnable
        // "1" keeps the specials tile usable.
        server.reply("customerhome", "{\"success\":1,\"CustomerName\":\"Jane Customer\",\"VcsXpEnable\":\"0\","
                + "\"VcsGeofencing\":\"0\",\"VcsQuickspecialEnable\":\"1\",\"VcsChatEnable\":\"0\","
                + "\"store_phone_number\":\"5550100\",\"store_email\":\"store@example.com\"}");
        // isVcsUser "1" in the sign-in reply is what makes the Services tile refuse with a toast.
        Drawer_MyPCP drawer = dashboard(TestApp.CUSTOMER.replace("\"isVcsUser\":\"0\"", "\"isVcsUser\":\"1\""));
        drawer.findViewById(R.id.li_Layout_Services).performClick();
        assertEquals("You are not a regular carely user to use this feature.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);

        server.reply("quickspecial", SPECIALS);
        drawer.findViewById(R.id.li_specials).performClick();
        // The specials request passes the VCS flag on, and no customerservices request is ever
        // made in this test.
        assertEquals("1", TestApp.request(server, "quickspecial").fields().get("isVcsUser"));
        assertTrue(TestApp.screen(drawer) instanceof Notifications_Specials);
        assertFalse(server.requests().stream().anyMatch(r -> r.function().equals("customerservices")));
    }

    /**
     * Opens the gifted-services list from the services screen's imgBtnGiftedServices button, after
     * registering the GIFTED reply.
     */
    private Drawer_MyPCP gifted() {
        server.reply("giftedservice", GIFTED);
        Drawer_MyPCP drawer = services();
        openAndWait(drawer, drawer.findViewById(R.id.imgBtnGiftedServices), "giftedservice", R.id.pbGiftedServices);
        return drawer;
    }

    @Test
    public void giftedServicesButtonListsTheRecipients() {
        Drawer_MyPCP drawer = gifted();

        assertTrue(TestApp.screen(drawer) instanceof GiftedServices);
        assertEquals("bob@example.com", text(row(drawer, R.id.lvGiftedServices, 0), R.id.tvGiftedEmail));
        assertEquals("No gifted services", text(drawer, R.id.tvNogiftedServices));
    }

    /** Opens the detail dialog of bob's gift. */
    private void giftDetail(Drawer_MyPCP drawer) {
        // DealerID "9" from this reply is later sent with a roll back, so the dialog keeps it from
        // here.
        server.reply("giftedservicesdetail", "{\"success\":1,\"DealerID\":\"9\",\"GetGiftedEmailServices\":["
                + "{\"Gifted_CouponTitle\":\"Oil Change\",\"Gifted_CouponCount\":\"2\"}]}");
        row(drawer, R.id.lvGiftedServices, 0).findViewById(R.id.btnGift_Detail).performClick();
        TestApp.request(server, "giftedservicesdetail");
        // The dialog's own progress bar turning GONE marks the detail reply as shown.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pbGiftedDialogue).getVisibility() == View.GONE);
    }

    @Test
    public void giftDetailShowsTheGiftedServices() {
        Drawer_MyPCP drawer = gifted();
        giftDetail(drawer);

        // The request names the gift by the row's e-mail, ContractNo "C-77" and isContract "1",
        // all taken from GIFTED.
        Map<String, String> sent = TestApp.request(server, "giftedservicesdetail").fields();
        assertEquals("bob@example.com", sent.get("Email"));
        assertEquals("C-77", sent.get("ContractNo"));
        assertEquals("1", sent.get("isContract"));
        assertEquals("Gifted Services", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogueTitle));
        ListView services = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvGiftedDialogue);
        // The dialog list gets one child once the reply's single entry is laid out. Its title and
        // count come from Gifted_CouponTitle and Gifted_CouponCount.
        TestApp.waitFor(() -> services.getChildCount() == 1);
        assertEquals("Oil Change", text(services.getChildAt(0), R.id.tviGiftedDialogeTitle));
        assertEquals("2", text(services.getChildAt(0), R.id.tvGiftedDialogeCount));
    }

    @Test
    public void rollBackRemovesTheGiftAndLeavesTheEmptyList() {
        Drawer_MyPCP drawer = gifted();
        giftDetail(drawer);
        // Roll back sends the gift's ContractNo together with the DealerID from the detail reply.
        // On success the message is shown, the dialog closes and the app returns to the services
        // screen, not to the gifted list.
        server.reply("rollbackgiftedservices", "{\"success\":1,\"message\":\"Gift rolled back\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRollBAck).performClick();

        Map<String, String> sent = TestApp.request(server, "rollbackgiftedservices").fields();
        assertEquals("C-77", sent.get("ContractNo"));
        assertEquals("9", sent.get("DealerID"));
        TestApp.waitFor(() -> "Gift rolled back".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestApp.screen(drawer) instanceof Services_Detail_PCP);
    }

    @Test
    public void resendMailsTheGiftAgain() {
        Drawer_MyPCP drawer = gifted();
        giftDetail(drawer);
        // Resend needs only the ContractNo. Unlike roll back, it leaves the app on the gifted list
        // once the dialog closes.
        server.reply("resendemail", "{\"success\":1,\"message\":\"E-mail sent again\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGiftedEmail).performClick();

        assertEquals("C-77", TestApp.request(server, "resendemail").fields().get("ContractNo"));
        TestApp.waitFor(() -> "E-mail sent again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestApp.screen(drawer) instanceof GiftedServices);
    }

    /**
     * Opens the quick-specials list from the dashboard's li_specials tile after registering
     * SPECIALS.
     */
    private Drawer_MyPCP specials() {
        server.reply("quickspecial", SPECIALS);
        Drawer_MyPCP drawer = dashboard(TestApp.CUSTOMER);
        openAndWait(drawer, drawer.findViewById(R.id.li_specials), "quickspecial", R.id.pbNotification);
        return drawer;
    }

    @Test
    public void specialsTileListsTheSpecials() {
        Drawer_MyPCP drawer = specials();

        assertTrue(TestApp.screen(drawer) instanceof Notifications_Specials);
        // Winter Tyres, the first entry of quickspecials_list, is expected at position 1, not 0.
        // Its padded Body is expected to be trimmed to "20% off".
        View first = row(drawer, R.id.lv_Notify, 1);
        assertEquals("Winter Tyres", text(first, R.id.tvNotifyTitle));
        assertEquals("01-31-2031", text(first, R.id.tvNotifyDate));
        assertEquals("20% off", text(first, R.id.tvNotifyBody));
        // allreadSpecial "1" gives the light blue background and "0" gives white.
        assertEquals(ContextCompat.getColor(drawer, R.color.lightBluePlain),
                ((ColorDrawable) first.findViewById(R.id.layout_Notification).getBackground()).getColor());
        View second = row(drawer, R.id.lv_Notify, 2);
        assertEquals(ContextCompat.getColor(drawer, R.color.white),
                ((ColorDrawable) second.findViewById(R.id.layout_Notification).getBackground()).getColor());
        // The reply's message is shown in tvNo_Notification even though there are two specials.
        assertEquals("No specials", text(drawer, R.id.tvNo_Notification));
    }

    /** Opens the Winter Tyres special from the list and waits for its details. */
    private Drawer_MyPCP special() {
        Drawer_MyPCP drawer = specials();
        // In this reply Body is Base64 HTML. DealerPhone, DealerEmail and share_url feed the call,
        // e-mail and share tests. The View button of row 1 (QID 44) opens the special.
        server.reply("singlequickspecial", "{\"success\":1,\"DealerPhone\":\"5550199\",\"DealerEmail\":\"sales@example.com\","
                + "\"share_url\":\"http://127.0.0.1:9/s/44\",\"quickspecials_list\":{\"ImageSrc\":\"\",\"Title\":\"Winter Tyres\","
                + "\"EndDate\":\"01-31-2031\",\"Body\":\"" + Base64.getEncoder().encodeToString("<p>20% off</p>".getBytes()) + "\"}}");
        openAndWait(drawer, row(drawer, R.id.lv_Notify, 1).findViewById(R.id.btnViewSpecial), "singlequickspecial", R.id.pbQuick);
        return drawer;
    }

    @Test
    public void specialRowOpensTheSpecial() {
        Drawer_MyPCP drawer = special();

        assertTrue(TestApp.screen(drawer) instanceof Quick_Special);
        // The special is requested by its QID, sent as qid.
        assertEquals("44", TestApp.request(server, "singlequickspecial").fields().get("qid"));
        assertEquals("01-31-2031", text(drawer, R.id.tvQuickDate));
        // The WebView holds the decoded Body, not the encoded text from the reply.
        assertEquals("<p>20% off</p>", Shadows.shadowOf((WebView) drawer.findViewById(R.id.tvQuickS_Msg)).getLastLoadDataWithBaseURL().data);
        assertTrue(drawer.findViewById(R.id.btn_Callus).isShown());
        assertTrue(drawer.findViewById(R.id.btnEmailus).isShown());
    }

    @Test
    public void callAsksForThePermissionThenDialsTheDealer() {
        Drawer_MyPCP drawer = special();
        // Without CALL_PHONE the first tap only asks for the permission and reports nothing to the
        // server.
        drawer.findViewById(R.id.btn_Callus).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                Shadows.shadowOf(drawer).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.requests().stream().noneMatch(r -> r.function().equals("customercall")));

        // Once the permission is granted, the same tap dials DealerPhone and reports the number
        // together with the special's qid.
        Shadows.shadowOf(drawer.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        drawer.findViewById(R.id.btn_Callus).performClick();
        Intent call = startedAction(drawer, Intent.ACTION_CALL);
        assertEquals("tel:5550199", call.getDataString());
        Map<String, String> sent = TestApp.request(server, "customercall").fields();
        assertEquals("5550199", sent.get("tel"));
        assertEquals("44", sent.get("qid"));
    }

    @Test
    public void emailOpensAMailChooserAboutTheSpecial() {
        Drawer_MyPCP drawer = special();
        drawer.findViewById(R.id.btnEmailus).performClick();

        // The mail intent is wrapped in a chooser. Its subject is built from the special's Title,
        // and its recipient is DealerEmail.
        Intent mail = startedAction(drawer, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Quick Special - Winter Tyres", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("sales@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Map<String, String> sent = TestApp.request(server, "customeremail").fields();
        assertEquals("sales@example.com", sent.get("email"));
        assertEquals("44", sent.get("qid"));

        // checkActivities(true) makes starting an activity throw when no activity resolves the
        // intent. The app reports that as having no mail client.
        Shadows.shadowOf(drawer.getApplication()).checkActivities(true);
        drawer.findViewById(R.id.btnEmailus).performClick();
        assertEquals("No email client installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensOneFacebookShareOfTheSpecial() {
        Drawer_MyPCP drawer = special();
        // INTERNET is granted first, and the share button must be both shown and enabled before it
        // is tapped.
        Shadows.shadowOf(drawer.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        View share = drawer.findViewById(R.id.btnShare);
        assertTrue(share.isShown() && share.isEnabled());
        share.performClick();

        // The share starts FacebookActivity with share_url as the link in its method arguments.
        // The second lookup must fail, because the first one consumed the only launch.
        Intent feed = TestApp.started(drawer, FacebookActivity.class);
        assertEquals("http://127.0.0.1:9/s/44",
                feed.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
        assertThrows(AssertionError.class, () -> TestApp.started(drawer, FacebookActivity.class));
        assertEquals("44", TestApp.request(server, "customershareurl").fields().get("qid"));
        // Exactly one customershareurl report is sent for the single share.
        assertEquals(1, server.requests().stream().filter(r -> r.function().equals("customershareurl")).count());
    }

    /**
     * Drains the activity's queue of started intents until one has the action. Intents before it,
     * such as permission requests, are passed over and consumed, so a later call sees only intents
     * started afterwards.
     */
    private static Intent startedAction(Drawer_MyPCP drawer, String action) {
        for (Intent next; (next = Shadows.shadowOf(drawer).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError(action + " was not started");
    }
}
