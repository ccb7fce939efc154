/*
 * Robolectric tests for the product quote wizard: the catalogue, the e-mail step, the vehicle
 * step, mileage and rates, warranty options and the customer link. Static helpers build on each
 * other: adminProducts or customerProducts reaches the catalogue, then startQuote, vehicle and
 * mileage advance one step each, and toMileage and toWarrantyOptions chain them. Canned JSON
 * constants and the product and catalogue builders supply the server replies, and each reply has
 * to be queued with server.reply before the click that sends that function. Assertions check the
 * visible fields, the fields of recorded requests, and the shared preferences the app wrote.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Ancillary_Coverages.Ancillary_Coverages_Email;
import com.weltavan.Ancillary_Coverages.Guest_Pre_Paid_Mileage;
import com.weltavan.Ancillary_Coverages.Guest_Pre_Paid_Scan;
import com.weltavan.Ancillary_Coverages.Guest_Warrenty_Filter;
import com.weltavan.Guest_Role.GuestService_Contract;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Guest_Role.Guest_Plan_Detail;
import com.weltavan.Guest_Role.Guest_Plan_Horizontal_ListView;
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

/** L1 more products, L2 the quote's e-mail step, L4 vehicle step, L5 mileage and rates, L6 warranty options, L7 customer link. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    /**
     * Admin dashboard reply with only UserVscEnable set to "1"; adminProducts waits for the More
     * products button to become visible after it.
     */
    static final String ADMIN_HOME = "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"0\","
            + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"1\"}";
    /**
     * Two models with modelindex 1, so the second model, Civic, is preselected; vehicle waits for
     * it, and later requests carry its ModelID MD2.
     */
    static final String APIVIN = "{\"success\":1,\"isMake\":\"1\",\"SpecifixModels\":[{\"Model\":\"Accord\",\"ModelID\":\"MD1\"},"
            + "{\"Model\":\"Civic\",\"ModelID\":\"MD2\"}],\"modelindex\":1,\"Make\":\"Honda\",\"ModelYear\":\"2019\"}";
    /**
     * A single producer; the warranty test expects the ProducerID "GP77", made of DealerPartition
     * followed by DealerNumber.
     */
    static final String PRODUCERS = "{\"success\":1,\"dealerproducerid\":[{\"DealerName\":\"Gulf Trim\",\"DealerPartition\":\"GP\","
            + "\"DealerNumber\":\"77\"}]}";
    /** ldsplan for plain plans (API 1): one plan of 24 months / 24000 miles at 1000 with 100 deductible. */
    static final String PLANS = "{\"success\":1,\"order_id\":\"O77\",\"isrevoke\":\"0\",\"DealerTitle\":\"Main Motors\","
            + "\"DealerPhoneNo\":\"5550100\",\"pdf1\":\"a.pdf\",\"pdf2\":\"b.pdf\",\"pdfspp\":\"s.pdf\",\"plans\":[{"
            + "\"scPlanDescription\":\"Gold\",\"pdf_url\":\"http://127.0.0.1:9/plan_GLD.pdf\",\"plansdetail\":[{\"months\":\"24\","
            + "\"odometer\":\"24000\",\"customerCost\":\"1000\",\"deductibleAmount\":\"100\"}]}]}";
    /** ldsplan for a warranty (API 2): one plan with one term of two deductible rates. */
    static final String GRID = "{\"success\":1,\"order_id\":\"O88\",\"isrevoke\":\"0\",\"DealerTitle\":\"Main Motors\","
            + "\"DealerPhoneNo\":\"5550100\",\"plans\":[{\"scPlanDescription\":\"Powertrain\",\"ProductCode\":\"PT1\","
            + "\"ContractPrefix\":\"GS\",\"Name\":{\"a\":\"$0 Ded\",\"b\":\"$100 Ded\"},\"Month\":{\"m1\":{\"months\":\"36\","
            + "\"odometer\":\"36000\",\"Rates\":[{\"DedOptionId\":\"D0\",\"customerCost\":\"1500\",\"NetDealerCost\":\"0\"},"
            + "{\"DedOptionId\":\"D1\",\"customerCost\":\"1200\",\"NetDealerCost\":\"100\"}]}}}]}";
    /**
     * Base64.DEFAULT ends the encoding with a line break, which trim removes before the text goes
     * into a JSON string; the more-info dialog must show the decoded HTML.
     */
    static final String DESC = Base64.encodeToString("<b>Covers tires</b>".getBytes(), Base64.DEFAULT).trim();

    DealerWebService server;

    @Before
    public void start() throws Exception {
        // Unlike the media tests, no customerhome reply is queued here; customerProducts queues
        // its own.
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A product of the catalogue: API 1 plans, 2 warranty, 3 UCC. */
    static String product(String title, String api, String odometer) {
        return "{\"product_title\":\"" + title + "\",\"featured_img\":\"http://127.0.0.1:9/p.png\",\"product_desc\":\"" + DESC + "\","
                + "\"ApiDealerID\":\"AD1\",\"product_id\":\"P" + api + "\",\"interest_rate\":\"5\",\"month_interval\":\"12,24,36\","
                + "\"low_percentage\":\"10\",\"high_percentage\":\"50\",\"tax_type\":\"0\",\"tax_value\":\"8\",\"extra_type\":\"0\","
                + "\"extra_value\":\"50\",\"DealerID\":\"D9\",\"SPPEnablePayment\":\"1\",\"OdometerRequired\":\"" + odometer + "\","
                + "\"APIEnableProduct\":\"" + api + "\",\"enableEP\":\"0\"}";
    }

    /**
     * Wraps the product objects in a catalogue reply with two makes, M1 and M2, and the
     * PrimaryEmail that the e-mail step and the link dialog fill in.
     */
    static String catalogue(String... products) {
        return "{\"success\":1,\"message\":\"Products\",\"PrimaryEmail\":\"buyer@example.com\",\"Makes\":[{\"Make\":\"Honda\","
                + "\"MakeID\":\"M1\"},{\"Make\":\"Toyota\",\"MakeID\":\"M2\"}],\"products\":[" + String.join(",", products) + "]}";
    }

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /**
     * Same as the View overload, but looks the id up in the whole activity instead of under one
     * row.
     */
    static String text(Drawer_MyPCP drawer, int id) {
        return String.valueOf(((TextView) drawer.findViewById(id)).getText());
    }

    /** An admin opens More products from the admin dashboard and gets the catalogue. */
    static Drawer_MyPCP adminProducts(DealerWebService server, String catalogue) {
        // adminhome is queued before sign-in because the dashboard requests it straight after
        // login.
        server.reply("adminhome", ADMIN_HOME);
        Drawer_MyPCP drawer = focused(TestApp.signIn(server, TestApp.ADMIN));
        View more = drawer.findViewById(R.id.btnAdminDashhBoard_AddMoreP);
        TestApp.waitFor(() -> more.getVisibility() == View.VISIBLE);
        server.reply("ldsproductlist", catalogue);
        more.performClick();
        // waitForRows asserts the catalogue screen and then waits for rows, since the product list
        // arrives asynchronously.
        return waitForRows(drawer);
    }

    /** A customer of a dealer with VSC opens the Service-contract tile, then More products. */
    static Drawer_MyPCP customerProducts(DealerWebService server, String catalogue) {
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        Drawer_MyPCP drawer = focused(TestApp.signIn(server, TestApp.CUSTOMER));
        // Reading the recorded customerhome request before tapping the tile keeps the dashboard
        // call ahead of the service-contract screen's own calls.
        TestApp.request(server, "customerhome");
        drawer.findViewById(R.id.layoutServiceContract).performClick();
        // The customer reaches More products only through the service-contract screen, not through
        // a dashboard button.
        assertTrue(TestApp.screen(drawer) instanceof GuestService_Contract);
        View more = drawer.findViewById(R.id.btnGuestProducts);
        TestApp.waitFor(() -> more.getVisibility() == View.VISIBLE);
        server.reply("ldsproductlist", catalogue);
        more.performClick();
        return waitForRows(drawer);
    }

    /** Something holds the focus, as on a device (the drawer layout is focusable in touch mode): some screens hide the keyboard of it. */
    static Drawer_MyPCP focused(Drawer_MyPCP drawer) {
        Shadows.shadowOf(drawer).setCurrentFocus(drawer.findViewById(R.id.drawer));
        return drawer;
    }

    static Drawer_MyPCP waitForRows(Drawer_MyPCP drawer) {
        assertTrue(TestApp.screen(drawer) instanceof Guest_More_Products);
        TestApp.waitFor(() -> ((ListView) drawer.findViewById(R.id.lvGuest_Product)).getChildCount() > 0);
        return drawer;
    }

    static View row(Drawer_MyPCP drawer, int position) {
        // getChildAt counts from the first visible row, so position equals the adapter position
        // only while the list has not scrolled, as with these short catalogues.
        return ((ListView) drawer.findViewById(R.id.lvGuest_Product)).getChildAt(position);
    }

    /** Get started on a row, then the e-mail step with the phone typed. */
    static void startQuote(Drawer_MyPCP drawer, int position, String phone) {
        // Get started must open the e-mail step directly; the phone is then typed, and an empty
        // string is used to trigger the field error.
        row(drawer, position).findViewById(R.id.btnGuestGetStarted).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Ancillary_Coverages_Email);
        ((EditText) drawer.findViewById(R.id.etPhone_Ancillary)).setText(phone);
        drawer.findViewById(R.id.btnAncillary_Next).performClick();
        TestApp.idle();
    }

    /** Picks a date in the dialog that the date row opens. */
    static void pickDate(Drawer_MyPCP drawer, int row, int year, int month, int day) {
        drawer.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so 0 is the first month and 1 the second.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The vehicle step: the VIN typed and left, which looks it up (apivin preselects make, model and year); both dates picked. */
    static void vehicle(DealerWebService server, Drawer_MyPCP drawer) {
        // The lookup happens when the VIN field loses focus, so the reply is queued first and the
        // field is focused, filled and left in that order.
        server.reply("apivin", APIVIN);
        EditText vin = drawer.findViewById(R.id.etVinGuestScan);
        vin.requestFocus();
        vin.setText("1HGCM82633A004352");
        vin.clearFocus();
        Spinner model = drawer.findViewById(R.id.spinner_GuestScan_Model);
        TestApp.waitFor(() -> String.valueOf(model.getSelectedItem()).equals("Civic"));
        // The in-service date is picked earlier than the purchase date, which the step requires; a
        // later one is refused in its own test.
        pickDate(drawer, R.id.layout_GuestPurchseDate, 2024, 0, 15);
        pickDate(drawer, R.id.layoutGuest_InServicedate, 2024, 0, 10);
    }

    /** Next on the vehicle step, then the mileage typed. */
    static void mileage(Drawer_MyPCP drawer, String miles) {
        drawer.findViewById(R.id.imgBtn_Guest_subs_Fuel).performClick();
        // Next on the vehicle step only moves on when make, model and both dates are set, which is
        // why vehicle has to run first.
        assertTrue(TestApp.screen(drawer) instanceof Guest_Pre_Paid_Mileage);
        ((EditText) drawer.findViewById(R.id.etGuest_Mileage)).setText(miles);
    }

    /** From the catalogue to the mileage step of a product whose vehicle step needs no trim. */
    static void toMileage(DealerWebService server, Drawer_MyPCP drawer, int position) {
        startQuote(drawer, position, "5125550100");
        vehicle(server, drawer);
        mileage(drawer, "42000");
    }

    /** From the catalogue of a warranty product (API 2) to its options step, with the trim picked. */
    static void toWarrantyOptions(DealerWebService server, Drawer_MyPCP drawer) {
        // Queued before Get started because a warranty product's vehicle step requests producerid;
        // that request is what fills the trim spinner.
        server.reply("producerid", PRODUCERS);
        startQuote(drawer, 0, "5125550100");
        Spinner trim = drawer.findViewById(R.id.spinner_GuestScan_Trim);
        // The trim spinner is ready once it holds two entries, and index 1 picks the first real
        // trim.
        TestApp.waitFor(() -> trim.getCount() == 2);
        trim.setSelection(1);
        vehicle(server, drawer);
        mileage(drawer, "42000");
        // The scan button, not the fuel button, leads from mileage to the warranty options screen.
        drawer.findViewById(R.id.imgBtn_Guest_subs_scan).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_Warrenty_Filter);
    }

    @Test
    public void adminOpensTheCatalogue() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0"), product("Warranty", "2", "0")));

        Map<String, String> sent = TestApp.request(server, "ldsproductlist").fields();
        // An admin catalogue request carries isAdmin "1" together with the user and role values
        // from the admin sign-in.
        assertEquals("1", sent.get("isAdmin"));
        assertEquals("21", sent.get("pcp_user_id"));
        assertEquals("3", sent.get("role_id"));
        assertEquals("Tire & Wheel", text(row(drawer, 0), R.id.tvGuestProduct_Title));
        assertEquals("Warranty", text(row(drawer, 1), R.id.tvGuestProduct_Title));
        // Continue Inspection is shown to admins; the customer test expects it to be gone.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.btnContinue_Inspection).getVisibility());
        // The catalogue's PrimaryEmail is stored under "email", which the e-mail step and the link
        // dialog later prefill.
        assertEquals("buyer@example.com", TestApp.prefs().getString("email", null));

        row(drawer, 0).findViewById(R.id.btnGuestMoreInfo).performClick();
        WebView info = ShadowDialog.getLatestDialog().findViewById(R.id.webViewDetailService);
        // More info loads the Base64-decoded product description into the dialog's WebView as HTML
        // data.
        assertEquals("<b>Covers tires</b>", Shadows.shadowOf(info).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void getStartedKeepsTheProductAndTheEmailStepChecksItsFields() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        startQuote(drawer, 0, "");
        // An empty phone puts the error on the TextInputLayout and keeps the wizard on the e-mail
        // step.
        assertEquals("Please type here", String.valueOf(((TextInputLayout) drawer.findViewById(R.id.inputPhone_Ancillary)).getError()));
        assertEquals("buyer@example.com", text(drawer, R.id.etEmail_Ancillary));
        // Get started stores the product's API number and DealerID in preferences for the later
        // steps.
        assertEquals("1", TestApp.prefs().getString("APIEnableProduct", null));
        assertEquals("D9", TestApp.prefs().getString("dealerIdScan", null));

        ((EditText) drawer.findViewById(R.id.etEmail_Ancillary)).setText("buyer@");
        ((EditText) drawer.findViewById(R.id.etPhone_Ancillary)).setText("5125550100");
        drawer.findViewById(R.id.btnAncillary_Next).performClick();
        // "buyer@" fails the e-mail check with a toast even though the phone is now filled.
        assertEquals("Please type correct email", ShadowToast.getTextOfLatestToast());

        ((EditText) drawer.findViewById(R.id.etEmail_Ancillary)).setText("buyer@example.com");
        drawer.findViewById(R.id.btnAncillary_Next).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_Pre_Paid_Scan);
        // The ten typed digits 5125550100 are stored dashed as 512-555-0100, grouped 3, 3 and 4.
        assertEquals("512-555-0100", TestApp.prefs().getString("guestPhone", null));
    }

    @Test
    public void vehicleStepLooksUpTheVinAndKeepsTheChoices() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        startQuote(drawer, 0, "5125550100");
        vehicle(server, drawer);

        Map<String, String> sent = TestApp.request(server, "apivin").fields();
        assertEquals("1HGCM82633A004352", sent.get("VIN"));
        // The product's DealerID is "D9", yet the lookup sends DealerID "9".
        assertEquals("9", sent.get("DealerID"));
        assertEquals("Honda", String.valueOf(((Spinner) drawer.findViewById(R.id.spinner_GuestScan_Make)).getSelectedItem()));
        assertEquals("2019", String.valueOf(((Spinner) drawer.findViewById(R.id.spinner_GuestScan_Year)).getSelectedItem()));
        // The purchase date is shown month first, one-based, without leading zeros; the dialog's
        // month 0 appears as 1.
        assertEquals("1/15/2024", text(drawer, R.id.tvGuestPurchaseDate));
        drawer.findViewById(R.id.imgBtn_Guest_subs_Fuel).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_Pre_Paid_Mileage);
        // Moving on stores the MakeID and ModelID of the chosen entries rather than their names,
        // M1 for the make and MD2 for Civic.
        assertEquals("M1", TestApp.prefs().getString("guest_make", null));
        assertEquals("MD2", TestApp.prefs().getString("guest_model", null));
        assertEquals("1/10/2024", TestApp.prefs().getString("guest_inserviceDate", null));
    }

    @Test
    public void vehicleStepRefusesMissingChoicesAndALateInServiceDate() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        startQuote(drawer, 0, "5125550100");
        drawer.findViewById(R.id.imgBtn_Guest_subs_Fuel).performClick();
        // Next with nothing chosen is refused with the make check first.
        assertEquals("Please select Make", ShadowToast.getTextOfLatestToast());

        vehicle(server, drawer);
        // Month 1 day 20 falls after the purchase date set in vehicle, so the pick is refused and
        // the in-service field is cleared.
        pickDate(drawer, R.id.layoutGuest_InServicedate, 2024, 1, 20);
        assertEquals("The Inservice Date cannot be after the Purchase Date.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(drawer, R.id.tvGuest_Inservicedate));
        drawer.findViewById(R.id.imgBtn_Guest_subs_Fuel).performClick();
        assertEquals("Please select in service date", ShadowToast.getTextOfLatestToast());
        // With the in-service date cleared, Next is refused again and the wizard stays on the
        // vehicle screen.
        assertTrue(TestApp.screen(drawer) instanceof Guest_Pre_Paid_Scan);
    }

    @Test
    public void mileageStepAsksForRatesAndOpensThePlans() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        startQuote(drawer, 0, "5125550100");
        vehicle(server, drawer);
        // A mileage of "0" counts as not entered, so Rates answers with a toast and sends nothing.
        mileage(drawer, "0");
        drawer.findViewById(R.id.btnGuest_Rates).performClick();
        assertEquals("Please select your car mileage", ShadowToast.getTextOfLatestToast());

        ((EditText) drawer.findViewById(R.id.etGuest_Mileage)).setText("42000");
        server.reply("ldsplan", PLANS);
        drawer.findViewById(R.id.btnGuest_Rates).performClick();
        // The rates request gathers the whole quote so far: mileage, VIN, the dashed phone,
        // ModelID, purchase date, dealer and product.
        Map<String, String> sent = TestApp.request(server, "ldsplan").fields();
        assertEquals("42000", sent.get("Mileage"));
        assertEquals("1HGCM82633A004352", sent.get("vin"));
        assertEquals("512-555-0100", sent.get("phone"));
        assertEquals("MD2", sent.get("ModelID"));
        assertEquals("1/15/2024", sent.get("PurchaseDate"));
        assertEquals("D9", sent.get("DealerID"));
        assertEquals("P1", sent.get("product_id"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Guest_Plan_Detail);
        // The raw plan reply is stored under planScan for the plan screen, so its order_id can be
        // found in the stored text.
        assertTrue(TestApp.prefs().getString("planScan", null).contains("\"order_id\":\"O77\""));
    }

    @Test
    public void mileageStepNeedsTheOdometerPhotoWhenTheProductRequiresIt() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tires Plus", "1", "1")));
        toMileage(server, drawer, 0);
        // OdometerRequired "1" shows the odometer row on the mileage step.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.layout_Odometer).getVisibility());
        drawer.findViewById(R.id.btnGuest_Rates).performClick();
        assertEquals("Please take odometer picture", ShadowToast.getTextOfLatestToast());
        drawer.findViewById(R.id.btn_Guest_Mileage_Send).performClick();
        assertEquals("Please take odometer picture", ShadowToast.getTextOfLatestToast());
        // Neither Rates nor Send goes to the server without the photo; no ldsplan request is
        // recorded.
        assertEquals(0, server.requests().stream().filter(r -> r.function().equals("ldsplan")).count());
    }

    @Test
    public void warrantyOptionsAskForRatesWithTrimOptionsAndWrapRate() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Warranty", "2", "0")));
        toWarrantyOptions(server, drawer);
        // The producer lookup is made for the product on screen, P2.
        assertEquals("P2", TestApp.request(server, "producerid").fields().get("product_id"));
        ((CheckBox) drawer.findViewById(R.id.cb_GuestScan_Four)).setChecked(true);
        ((CheckBox) drawer.findViewById(R.id.cb_guestScan_Wheel)).setChecked(true);
        ((Spinner) drawer.findViewById(R.id.spinner_WrapratesGuest_Scan)).setSelection(1);
        TestApp.idle();
        server.reply("ldsplan", GRID);
        drawer.findViewById(R.id.btnGuest_Rates).performClick();

        Map<String, String> sent = TestApp.request(server, "ldsplan").fields();
        // The two checked boxes become the comma-joined Option "4X4,AWD", and wrap-rate index 1 is
        // sent as WrapRate "Y".
        assertEquals("4X4,AWD", sent.get("Option"));
        assertEquals("GP77", sent.get("ProducerID"));
        assertEquals("Y", sent.get("WrapRate"));
        assertEquals("2", sent.get("APIEnableProduct"));
        // The grid-shaped warranty reply opens the horizontal plan screen instead of the plain
        // plan list.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Guest_Plan_Horizontal_ListView);
    }

    @Test
    public void adminSendsTheCustomerALinkFromTheMileageStep() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        toMileage(server, drawer, 0);
        drawer.findViewById(R.id.btn_Guest_Mileage_Send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.etEmailGuest_Dilaogue);
        // The link dialog is prefilled with the catalogue's PrimaryEmail from preferences.
        assertEquals("buyer@example.com", String.valueOf(email.getText()));
        email.setText("not-an-email");
        dialog.findViewById(R.id.btnContinueDilaogue).performClick();
        // An address without "@" and domain is refused with a toast, and the dialog stays open.
        assertEquals("Please type correct email", ShadowToast.getTextOfLatestToast());

        email.setText("other@example.com");
        server.reply("sendcustomerlinkonldsplan", "{\"success\":1,\"message\":\"Link sent\"}");
        dialog.findViewById(R.id.btnContinueDilaogue).performClick();
        Map<String, String> sent = TestApp.request(server, "sendcustomerlinkonldsplan").fields();
        assertEquals("other@example.com", sent.get("Email"));
        // No plans have been fetched in this test, and the link request goes out with order_id "0"
        // and the typed mileage.
        assertEquals("0", sent.get("order_id"));
        assertEquals("42000", sent.get("Mileage"));
        TestApp.waitFor(() -> "Link sent".equals(ShadowToast.getTextOfLatestToast()));
        // After the link is sent, the wizard returns to the catalogue screen.
        assertTrue(TestApp.screen(drawer) instanceof Guest_More_Products);
    }

    @Test
    public void customerGetsTheCatalogueWithoutTheAdminButtons() {
        Drawer_MyPCP drawer = customerProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        Map<String, String> sent = TestApp.request(server, "ldsproductlist").fields();
        // A customer request carries isAdmin "0" with the contract id and auth token from the
        // customer sign-in instead of the admin user fields.
        assertEquals("0", sent.get("isAdmin"));
        assertEquals("501", sent.get("ContractID"));
        assertEquals("tok-c", sent.get("auth_token"));
        assertEquals(View.GONE, drawer.findViewById(R.id.btnContinue_Inspection).getVisibility());

        toMileage(server, drawer, 0);
        // On the mileage step a customer gets no Send button to e-mail a link, but does get the
        // chat button.
        assertEquals(View.GONE, drawer.findViewById(R.id.btn_Guest_Mileage_Send).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.imgBtn_Guest_Chat).getVisibility());
    }
}
