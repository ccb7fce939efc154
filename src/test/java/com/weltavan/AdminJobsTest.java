/*
 * Drives the administrator's contract work end to end under Robolectric. Each test starts a
 * DealerWebService through TestApp, gives it canned JSON replies keyed by function name, signs in
 * as an administrator and then taps, types and clicks through the real screens. The helpers build
 * on each other: search opens the results screen, redeem goes on from there to the redemption
 * screen and waits for its two lists, and row, text and dialogMessage read what is shown. A reply
 * must be registered before the action that sends its request. Checks read the form fields the
 * server recorded, and count shows whether a request was sent or not.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.AdminCustomer_Details;
import com.weltavan.AdminMyPCP.AdminHome_Result;
import com.weltavan.AdminMyPCP.Admin_Redeem;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.DealerWebService;

/**
 * M2 contract search, M3 its results, M4 the redemption screen, M5 redeeming services, M6 editing a past
 * redemption, M7 revoking one, M8 the customer's details.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
    /**
     * The single contract that search finds. Its ContractID 700 and CustomerID 800 are what the
     * redemption and customer-details requests are later expected to carry. Tests swap its
     * "Status":"I" for "M" to get a matured contract; the quote before Status keeps StatusContract
     * from matching. The message is present even though a contract is listed.
     */
    static final String RESULTS = "{\"success\":1,\"message\":\"No contract found\",\"contracts\":[{\"ContractNo\":\"C-100\","
            + "\"VIN\":\"1HGCM82633A004352\",\"StatusContract\":\"Classic Active\",\"PlanDesc\":\"Gold plan\","
            + "\"CustomerName\":\"Ann Lee\",\"ContractID\":\"700\",\"CustomerID\":\"800\",\"Status\":\"I\","
            + "\"ExpiryReason\":\"Mileage reached\",\"CancellationReason\":\"Sold the car\"}]}";
    /** Sold 01/15/2020, valid to 12/31/2030 or 60000 miles, last redeemed at 15000; 3 oil changes and 2 tire rotations left. */
    static final String DETAIL = "{\"success\":1,\"HideMaturedContractRedeemServices\":\"0\",\"UnlimitedServices\":\"0\","
            + "\"SubscriptinCancelled\":\"The subscription was cancelled\",\"contract\":{\"ValidityDate\":\"1924948800\","
            + "\"ValidityMileage\":\"60000\",\"SaleDate\":\"1579089600\",\"ContractMileage\":\"1000\",\"isPerpetualPlan\":\"0\","
            + "\"RecentMileage\":\"12000\",\"UnlimitedMileage\":\"0\",\"Status\":\"I\",\"web\":\"1\",\"iphone\":\"0\","
            + "\"android\":\"1\",\"window_phone\":\"0\"},\"getLatestRedeemDate\":{\"RecievedDate\":\"\",\"CouponMileage\":\"15000\"},"
            + "\"remaining_service_list\":[" + service("41", "Oil change", "3", "1") + "," + service("42", "Tire rotation", "2", "4") + "]}";
    /** One oil change redeemed on 10 March 2024 at 15000 miles. */
    static final String HISTORY = "{\"success\":1,\"used_service_list\":[{\"CouponTitle\":\"Oil change\",\"CouponMileage\":\"15000\","
            + "\"RecievedDate\":\"1710072000\",\"RepairOrderNo\":\"RO-7\",\"VehicleType\":\"C\",\"UpsellAmount\":\"25\","
            + "\"CouponID\":\"41\",\"ContractID\":\"700\",\"StopDay\":\"0\",\"StopMileage\":\"0\",\"ServiceType\":\"1\","
            + "\"DisplayOrder\":\"1\",\"contarct_info\":{\"RecentMileage\":\"12000\",\"ContractMileage\":\"1000\","
            + "\"SaleDate\":\"1579089600\",\"ValidityDate\":\"1924948800\",\"ValidityMileage\":\"60000\",\"isPerpetualPlan\":\"0\"}}]}";
    /** The customer lives in Texas, the second state; the second line of the address is empty ("null"). */
    static final String PROFILE = "{\"success\":1,\"stateindex\":1,\"customer\":{\"CustomerFName\":\"Ann\","
            + "\"CustomerLName\":\"Lee\",\"CustomerAddressLine1\":\"1 Main St\",\"CustomerAddressLine2\":\"null\","
            + "\"PhoneHome\":\"555-010-0100\",\"PrimaryEmail\":\"ann@example.com\",\"CityName\":\"Austin\","
            + "\"CustomerZIP\":\"73301\",\"CustomerDOB\":\"01/02/1980\",\"CountryID\":\"226\"},"
            + "\"countrylist\":[{\"nicename\":\"Canada\",\"id\":\"38\"},{\"nicename\":\"United States\",\"id\":\"226\"}],"
            + "\"statelist\":[{\"StateTitle\":\"Alaska\",\"StateID\":\"2\"},{\"StateTitle\":\"Texas\",\"StateID\":\"43\"}]}";

    /**
     * A fresh server for each test, started in start and stopped in stop, so replies and recorded
     * requests never carry over between tests.
     */
    DealerWebService server;
    /**
     * The signed-in activity. It is reassigned when a test signs out and back in, so the helpers
     * read this field at call time instead of keeping their own copy.
     */
    Drawer_MyPCP drawer;

    /**
     * Builds one entry of remaining_service_list as JSON text: left becomes total_services and
     * type becomes ServiceType. The ServiceID is "5" followed by the id, so id 41 yields 541, the
     * ContractServiceID the edit test expects. Every service costs 29.99, which the list shows as
     * $29.99.
     */
    static String service(String id, String title, String left, String type) {
        return "{\"total_services\":\"" + left + "\",\"CouponTitle\":\"" + title + "\",\"CouponID\":\"" + id + "\","
                + "\"CouponValue\":\"29.99\",\"ServiceType\":\"" + type + "\",\"ServiceID\":\"5" + id + "\",\"StopDay\":\"0\","
                + "\"StopMileage\":\"0\",\"DisplayOrder\":\"1\",\"isMarkService\":\"0\",\"MileageCoupon\":\"5000\","
                + "\"MileageCouponCond\":\"1\",\"xp_point\":\"10\",\"GrayOutStatus\":\"0\"}";
    }

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // The admin home reply has to be in place before signIn, because signing in as an
        // administrator loads that screen.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\","
                + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"1\"}");
        // Replaced in maturedContractKeepsUnlimitedServicesRedeemable, which signs in again with a
        // different role id.
        drawer = TestApp.signIn(server, TestApp.ADMIN);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Focuses the field, as a tap on it does (Robolectric's getCurrentFocus is what the shadow was given), and types. */
    void type(View screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        // Sets the focus on the shadow of whatever activity the drawer field holds at the time of
        // the call.
        Shadows.shadowOf(drawer).setCurrentFocus(field);
        // The text is set only after the field is focused, so any code that reads the current
        // focus when the text changes sees this field.
        field.setText(text);
    }

    static String text(View view, int id) {
        // String.valueOf turns the CharSequence into a String and gives "null" when there is no
        // text. The cast also covers EditText, which extends TextView.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was already dismissed, so a message left over from an
        // earlier dialog is never read.
        assertTrue(dialog.isShowing());
        // android.R.id.message is where the platform alert dialog puts its message text, and it is
        // reached through the dialog's decor view.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** Searches from the drawer's search item and returns the results screen. */
    View search(String reply) {
        // Tapping the drawer item again reopens the search screen, so search can be called more
        // than once in one test.
        TestApp.tap(drawer, R.id.adminsearchitem);
        View home = TestApp.screen(drawer).getView();
        // Registered just before the click that sends the search, and it replaces any earlier
        // searchcontract reply.
        server.reply("searchcontract", reply);
        type(home, R.id.etAdminSearch, "C-100");
        home.findViewById(R.id.btnAdminSearch).performClick();
        // The reply is handled off the test thread, so the test polls until the results screen is
        // current before reading it.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof AdminHome_Result);
        return TestApp.screen(drawer).getView();
    }

    /** Opens the found contract's redemption screen and waits for both of its lists. */
    View redeem(String results, String detail) {
        // Both replies are registered before the row is clicked, because opening the redemption
        // screen asks for the contract detail and for the redemption history.
        server.reply("contractdetail", detail);
        server.reply("customerredeemservices", HISTORY);
        ListView list = search(results).findViewById(R.id.lv_AdminResult);
        // Position 0 is the only contract in RESULTS. The row view is passed so the list's click
        // listener receives a real view.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Admin_Redeem);
        View screen = TestApp.screen(drawer).getView();
        // The two lists load from separate requests that may finish in either order, so the wait
        // ends only when each list has its first row laid out.
        TestApp.waitFor(() -> row(screen, R.id.lvAdminRemainServices, 0) != null && row(screen, R.id.lvAdminHistService, 0) != null);
        return screen;
    }

    static View row(View screen, int list, int position) {
        // getChildAt counts laid-out children. It returns null until the list has drawn that row,
        // and it matches the adapter position only while the list is not scrolled.
        return ((ListView) screen.findViewById(list)).getChildAt(position);
    }

    /** Picks the service date in the date picker the field opens. */
    static void pickDate(View screen, int year, int month, int day) {
        screen.findViewById(R.id.tv_dateService_Redeem).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is taken as 1 to 12, while the picker counts months from 0, so month 6 is passed
        // as 5.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback that the button posted, so the field shows the picked date
        // before the next click.
        TestApp.idle();
    }

    long count(String function) {
        // A count of 0 shows that a check stopped the request. A count of 2 shows that a screen
        // reloaded after a success.
        return server.requests().stream().filter(r -> function.equals(r.function())).count();
    }

    @Test
    public void searchFindsContractsAndListsThem() {
        ListView list = search(RESULTS).findViewById(R.id.lv_AdminResult);

        Map<String, String> sent = TestApp.request(server, "searchcontract").fields();
        assertEquals("ContractNo", sent.get("search_by"));
        assertEquals("C-100", sent.get("top_search_field"));
        // The user id is not typed on the search screen, so it comes with the signed-in
        // administrator.
        assertEquals("21", sent.get("pcp_user_id"));
        assertEquals(1, list.getCount());
        assertEquals("Ann Lee", text(list.getChildAt(0), R.id.tvAdminName));
        assertEquals("1HGCM82633A004352", text(list.getChildAt(0), R.id.tvAdminVIN));
        assertEquals("Classic Active", text(list.getChildAt(0), R.id.tvAdminStatus));
    }

    @Test
    public void searchRefusesAnEmptyFieldAndReportsNoResults() {
        TestApp.tap(drawer, R.id.adminsearchitem);
        View home = TestApp.screen(drawer).getView();
        // A single space is refused like an empty field.
        type(home, R.id.etAdminSearch, " ");
        home.findViewById(R.id.btnAdminSearch).performClick();
        assertEquals("Please type here", String.valueOf(((TextInputLayout) home.findViewById(R.id.tilayoutAdminHome)).getError()));
        assertEquals(0, count("searchcontract"));

        // A reply with success 0 makes the screen show the toast below instead of the server's
        // message.
        server.reply("searchcontract", "{\"success\":0,\"message\":\"Session expired\"}");
        type(home, R.id.etAdminSearch, "C-100");
        home.findViewById(R.id.btnAdminSearch).performClick();
        TestApp.waitFor(() -> "No Valid Data".equals(ShadowToast.getTextOfLatestToast()));
        // An empty contracts list still opens the results screen, which shows the reply's message
        // in place of rows.
        View empty = search("{\"success\":1,\"message\":\"No contract found\",\"contracts\":[]}");
        assertEquals("No contract found", text(empty, R.id.tvNoReEsult));
    }

    @Test
    public void redemptionScreenShowsTheContractAndItsServices() {
        View screen = redeem(RESULTS, DETAIL);

        assertEquals("700", TestApp.request(server, "contractdetail").fields().get("ContractID"));
        assertEquals("700", TestApp.request(server, "customerredeemservices").fields().get("ContractID"));
        assertEquals("Ann Lee", text(screen, R.id.tvAdminName));
        assertEquals("Gold plan", text(screen, R.id.tvAdminRedemPLan));
        // The validity date arrives as epoch seconds and is shown month first with slashes. The
        // validity mileage is shown as it was sent.
        assertEquals("12/31/2030", text(screen, R.id.tvAdminExpDate));
        assertEquals("60000", text(screen, R.id.tvAdminExpMileage));
        // Row 1 is the tire rotation because the remaining services keep the order of
        // remaining_service_list.
        View tires = row(screen, R.id.lvAdminRemainServices, 1);
        assertEquals("Tire rotation", text(tires, R.id.tvAdminTitle));
        assertEquals("2", text(tires, R.id.tvAdminTotlaService));
        assertEquals("$29.99", text(tires, R.id.tvAdminPrice));
        assertEquals("RO-7", text(row(screen, R.id.lvAdminHistService, 0), R.id.tvAdminRo));
        // History dates are shown day first with dashes, unlike the expiry date above, which is
        // month first with slashes.
        assertEquals("10-03-2024", text(row(screen, R.id.lvAdminHistService, 0), R.id.tvAdmin_SerHist_Date));
    }

    @Test
    public void maturedContractShowsItsStatusAndReasonAndKeepsItsServices() {
        // Only the search result is changed to matured; DETAIL keeps its own contract status. The
        // reason shown on screen is the result's ExpiryReason.
        View screen = redeem(RESULTS.replace("\"Status\":\"I\"", "\"Status\":\"M\"")
                .replace("Classic Active", "Partially Matured"), DETAIL);

        // The status text carries whitespace around it, hence trim.
        assertEquals("Partially Matured", text(screen, R.id.tvAdminRedemStatus).trim());
        assertEquals("Mileage reached", text(screen, R.id.tvAdmn_Redm_Maturd));
        View oil = row(screen, R.id.lvAdminRemainServices, 0);
        // With the default administrator role and UnlimitedServices 0, the minus button on a
        // matured contract leaves the count at 3.
        oil.findViewById(R.id.imgBtnAdminMinus).performClick();
        assertEquals("3", text(oil, R.id.tvAdminTotlaService));
    }

    /** On a matured contract with unlimited services, the role 1 administrator may still redeem the type 4 service. */
    @Test
    public void maturedContractKeepsUnlimitedServicesRedeemable() {
        // Signing out first lets signIn start over. The new activity is stored in drawer so the
        // helpers that follow use it.
        drawer.findViewById(R.id.btnlogoutAdmin).performClick();
        drawer = TestApp.signIn(server, TestApp.ADMIN.replace("\"user_cizacl_role_id\":\"3\"", "\"user_cizacl_role_id\":\"1\""));
        View screen = redeem(RESULTS.replace("\"Status\":\"I\"", "\"Status\":\"M\""),
                DETAIL.replace("\"UnlimitedServices\":\"0\"", "\"UnlimitedServices\":\"1\""));

        View tires = row(screen, R.id.lvAdminRemainServices, 1);
        tires.findViewById(R.id.imgBtnAdminMinus).performClick();
        // One tap takes 2 down to 1, so the role 1 administrator could take the service on the
        // matured contract.
        assertEquals("1", text(tires, R.id.tvAdminTotlaService));
    }

    @Test
    public void cancelledSubscriptionRefusesToRedeem() {
        // Here the status inside DETAIL's contract is changed, not the search result's status, and
        // the screen shows the reply's SubscriptinCancelled text.
        View screen = redeem(RESULTS, DETAIL.replace("\"Status\":\"I\"", "\"Status\":\"A\""));

        assertEquals("The subscription was cancelled", text(screen, R.id.tvAdmn_Redm_Maturd));
        screen.findViewById(R.id.btnRedeem).performClick();
        assertEquals("The subscription was cancelled", ShadowToast.getTextOfLatestToast());
        // The cancelled subscription stops the redemption before any validation request goes out.
        assertEquals(0, count("validateReedemServices"));
    }

    @Test
    public void redeemingAServiceConfirmsAndSubmitsIt() {
        View screen = redeem(RESULTS, DETAIL);
        View oil = row(screen, R.id.lvAdminRemainServices, 0);
        // One tap on the oil change takes its count from 3 to 2.
        oil.findViewById(R.id.imgBtnAdminMinus).performClick();
        // 20000 is above the last redeemed 15000 and below the 60000 limit, so neither mileage
        // dialog appears.
        type(screen, R.id.et_LatestRedeem, "20000");
        type(screen, R.id.et_Ronumber_Redeem, "RO-8");
        pickDate(screen, 2024, 6, 1);
        // The reply goes in before the Redeem click, since that click sends the validation
        // request. Its CouponIDs value is what the submit later sends back.
        server.reply("validateReedemServices", "{\"success\":1,\"message\":\"PGI+T2lsIGNoYW5nZTwvYj4=\",\"CouponIDs\":41,"
                + "\"PurpleCouponIDs\":0,\"BlueCouponIDs\":0}");
        screen.findViewById(R.id.btnRedeem).performClick();

        Map<String, String> sent = TestApp.request(server, "validateReedemServices").fields();
        // The keys are indexed by coupon id. The contract id goes under GreenContractID[41], and
        // the count left after the tap, 3 minus 1, goes under GreenContractCouponCount[41].
        assertEquals("700", sent.get("GreenContractID[41]"));
        assertEquals("2", sent.get("GreenContractCouponCount[41]"));
        assertEquals("20000", sent.get("LatestMileage"));
        // The picked date is sent month first, without zero padding.
        assertEquals("6/1/2024", sent.get("DateOfService"));
        // 5 matches the totals in DETAIL: 3 oil changes plus 2 tire rotations.
        assertEquals("5", sent.get("TotalServicesRemaining"));
        // The confirm dialog appears only once the validation reply arrives, so the test waits for
        // its submit button.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_Submit_Redeem) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Service Redemption", text(dialog.getWindow().getDecorView(), R.id.tvDialogueTitle));
        // Robolectric's WebView shadow keeps the last loadDataWithBaseURL call, so the check reads
        // exactly what the dialog gave the web view.
        assertEquals("<b>Oil change</b>",
                Shadows.shadowOf((WebView) dialog.findViewById(R.id.webView_Redeem)).getLastLoadDataWithBaseURL().data);

        server.reply("contractservicesreedem", "{\"success\":1,\"message\":\"Service redeemed\"}");
        dialog.findViewById(R.id.btn_Submit_Redeem).performClick();
        // The submit sends the coupon ids taken from the validation reply.
        assertEquals("41", TestApp.request(server, "contractservicesreedem").fields().get("CouponIDs"));
        TestApp.waitFor(() -> "Service redeemed".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit the screen asks again for both the detail and the history.
        TestApp.waitFor(() -> count("contractdetail") == 2 && count("customerredeemservices") == 2);

        // The reload replaces the rows of the remaining list, so the test waits until that list is
        // filled again before tapping.
        TestApp.waitFor(() -> ((ListView) screen.findViewById(R.id.lvAdminRemainServices)).getAdapter().getCount() == 2);
        row(screen, R.id.lvAdminRemainServices, 0).findViewById(R.id.imgBtnAdminMinus).performClick();
        screen.findViewById(R.id.btnRedeem).performClick();
        TestApp.waitFor(() -> count("validateReedemServices") == 2);
        // The server replied with the same DETAIL, so the total is 5 again. The second redemption
        // therefore starts from the reloaded counts, not from the earlier tap.
        assertEquals("5", TestApp.request(server, "validateReedemServices").fields().get("TotalServicesRemaining"));
    }

    @Test
    public void redeemChecksTheMileageTheDateAndTheChoice() {
        View screen = redeem(RESULTS, DETAIL);
        // An empty mileage is refused on the field itself, before any dialog appears.
        type(screen, R.id.et_LatestRedeem, "");
        screen.findViewById(R.id.btnRedeem).performClick();
        assertEquals("Please type here", String.valueOf(((TextInputLayout) screen.findViewById(R.id.ti_LatesRedeem)).getError()));

        // 14000 is below 15000, the last redeemed mileage, which brings up the mileage dialog.
        type(screen, R.id.et_LatestRedeem, "14000");
        type(screen, R.id.et_Ronumber_Redeem, "RO-8");
        pickDate(screen, 2024, 6, 1);
        screen.findViewById(R.id.btnRedeem).performClick();
        assertEquals("Current mileage is greater than or equal to last redeem mileage/contract mileage.", dialogMessage());

        // 70000 is above the 60000 validity mileage, so the screen asks whether to end the
        // contract.
        type(screen, R.id.et_LatestRedeem, "70000");
        screen.findViewById(R.id.btnRedeem).performClick();
        assertEquals("This is going to end your contract. Are you sure you want to continue ?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming goes on to the next check, which finds that no service was taken off.
        TestApp.idle();
        assertEquals("Please redeem at least one service.", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_LatestRedeem, "20000");
        // A year before the sale date fails the date check even though the mileage is valid.
        pickDate(screen, 2019, 6, 1);
        screen.findViewById(R.id.btnRedeem).performClick();
        assertEquals("This date should be Greater than the Date of Sale.", dialogMessage());
        // None of the four refusals sent a validation request.
        assertEquals(0, count("validateReedemServices"));
    }

    @Test
    public void editingAPastRedemptionSendsTheChange() {
        View screen = redeem(RESULTS, DETAIL);
        // The edit icon loads the history row into the form and shows the update layout.
        row(screen, R.id.lvAdminHistService, 0).findViewById(R.id.imgAdminSer_Edit).performClick();
        assertEquals("15000", text(screen, R.id.et_LatestRedeem));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutRedeemEdit).getVisibility());
        type(screen, R.id.et_LatestRedeem, "15500");
        server.reply("validatenormalcoupon", "{\"success\":1,\"message\":\"Service updated\"}");
        screen.findViewById(R.id.btnRedeem_Update).performClick();

        Map<String, String> sent = TestApp.request(server, "validatenormalcoupon").fields();
        assertEquals("41", sent.get("CouponID"));
        // 541 appears only in DETAIL, as the ServiceID that service builds for coupon 41. The edit
        // therefore finds it through the history row's CouponID in the remaining list.
        assertEquals("541", sent.get("ContractServiceID"));
        assertEquals("15500", sent.get("LatestMileage"));
        // The repair order number is not retyped, so the history row's value is sent unchanged.
        assertEquals("RO-7", sent.get("RONumber"));
        // This matches the contract's sale date given in DETAIL, not the history row's received
        // date.
        assertEquals("01/15/2020", sent.get("OriginalDate"));
        TestApp.waitFor(() -> "Service updated".equals(ShadowToast.getTextOfLatestToast()));
        // A successful update reloads only the history, which customerredeemservices reaching 2
        // shows.
        TestApp.waitFor(() -> count("customerredeemservices") == 2);
    }

    @Test
    public void revokingARedemptionReactivatesTheService() {
        View screen = redeem(RESULTS, DETAIL);
        server.reply("ReactivateService", "{\"success\":1,\"message\":\"Service re-activated\"}");
        // The revoke icon sends its request at once, with no confirm dialog, so the reply is
        // registered before the click.
        row(screen, R.id.lvAdminHistService, 0).findViewById(R.id.imgAdminSer_Revoke).performClick();

        Map<String, String> sent = TestApp.request(server, "ReactivateService").fields();
        assertEquals("41", sent.get("CouponID"));
        assertEquals("700", sent.get("EditIdContract"));
        // After the revoke the screen asks for the contract detail again. The history adapter is
        // checked only once that request has been seen.
        TestApp.waitFor(() -> count("contractdetail") == 2);
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvAdminHistService)).getAdapter().getCount());
    }

    @Test
    public void customerDetailsLoadAndSave() {
        View redeem = redeem(RESULTS, DETAIL);
        server.reply("customerprofile", PROFILE);
        // The customer button leaves the redemption screen for the customer details screen.
        redeem.findViewById(R.id.btnADminCustomer).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof AdminCustomer_Details);
        View screen = TestApp.screen(drawer).getView();
        // The city is filled from the profile reply, so it shows that the form has loaded.
        TestApp.waitFor(() -> text(screen, R.id.et_City).equals("Austin"));

        assertEquals("800", TestApp.request(server, "customerprofile").fields().get("CustomerID"));
        assertEquals("1 Main St", text(screen, R.id.et_Address));
        type(screen, R.id.et_LastName, "");
        screen.findViewById(R.id.saveProfile).performClick();
        // An empty last name sets the error on its layout and sends nothing, as the final count of
        // 1 confirms.
        assertEquals("Please type here", String.valueOf(((TextInputLayout) screen.findViewById(R.id.inputUpdate_LastName)).getError()));
        type(screen, R.id.et_LastName, "Lee");
        type(screen, R.id.et_City, "Dallas");
        server.reply("customerprofileupdate", "{\"success\":1,\"message\":\"Profile updated\"}");
        screen.findViewById(R.id.saveProfile).performClick();

        Map<String, String> sent = TestApp.request(server, "customerprofileupdate").fields();
        assertEquals("Dallas", sent.get("CityName"));
        assertEquals("Lee", sent.get("CustomerLName"));
        // Country is the CountryID sent with the customer, 226.
        assertEquals("226", sent.get("Country"));
        // stateindex 1 picks the second entry of statelist, and its StateID 43 is sent rather than
        // its title.
        assertEquals("43", sent.get("State"));
        assertEquals("0", sent.get("isVcsUser"));
        TestApp.waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // Only the second save, with every field filled, reached the server.
        assertEquals(1, count("customerprofileupdate"));
    }
}
