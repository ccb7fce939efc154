/*
 * Drives the ancillary-product flows through Robolectric: warranty and UCC rate grids, the
 * plain-plan list, the customize screen with its price, tax and down payment, sending the plan
 * link, buying the plan, and an admin's pending inspections with approve, send-link and decline.
 * Each test starts a new DealerWebService and navigates with helpers shared with ProductJobsTest
 * (adminProducts, customerProducts, catalogue, product, toMileage, toWarrantyOptions). It
 * registers a function's JSON reply before the tap that triggers it, then checks the recorded
 * request fields, the current screen, texts and values kept in TestApp.prefs(). Helpers build on
 * each other: customize goes mileage, rates, plan tap; inspection builds on pendingList, and
 * takePhoto needs the inspection detail open.
 */
package com.weltavan;

import static com.weltavan.ProductJobsTest.adminProducts;
import static com.weltavan.ProductJobsTest.catalogue;
import static com.weltavan.ProductJobsTest.product;
import static com.weltavan.ProductJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Ancillary_Coverages.Pending_Ancillary_Product;
import com.weltavan.Ancillary_Coverages.Pending_Ancillary_Product_Detail;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Guest_Role.Guest_Plan_Detail;
import com.weltavan.Guest_Role.Guest_Plan_Detail_Customize;
import com.weltavan.Guest_Role.Guest_Plan_Horizontal_ListView;
import com.weltavan.Guest_Role.Guest_UserInfo;
import com.weltavan.Guest_Role.UCC_Plan_Horizontal;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.ShoppingAndPayment.Shop_Order_Success;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import webservice.DealerWebService;

/**
 * L8 warranty rate grid and filter, L9 UCC grid, L10 plan list, L11 customize, L12 plan link, L13 purchase,
 * L14 pending inspections, L15 inspection detail, L16 approve, L17 send the inspection link, L18 decline.
 */
@RunWith(RobolectricTestRunner.class)
public class AncillaryJobsTest {
    /** ldsplan for a UCC product (API 3): one coverage group with one term and one surcharge. */
    static final String UCC = "{\"success\":1,\"order_id\":\"O99\",\"isrevoke\":\"0\",\"DealerTitle\":\"Main Motors\",\"DealerPhoneNo\":\"5550100\","
            + "\"plans\":[{\"CoverageGroup\":\"Tire\",\"Detail\":{\"d1\":{\"CoverageTermDisplayMonths\":\"24\",\"CoverageTermDisplayMiles\":\"24000\","
            + "\"RateChartCellID\":\"RC5\",\"RatedPrice\":\"700\",\"Surcharge\":[{\"VehicleID\":\"V1\",\"RateChartFeeID\":\"F1\",\"Range\":\"0-1\","
            + "\"RangeType\":\"A\",\"Amount\":\"750\"}]}}}]}";

    /** ldsrate: the order of a pending inspection (a plain plan, as the catalogue's first product). */
    static final String ORDER = "{\"success\":1,\"pdf1\":\"a.pdf\",\"pdf2\":\"b.pdf\",\"pdfspp\":\"s.pdf\",\"getorderinfo\":{"
            + "\"order_id\":\"OD0\",\"vin\":\"1HGCM82633A004352\",\"Make\":\"Honda\",\"Model\":\"Civic\",\"VehYear\":\"2019\","
            + "\"MakeID\":\"M1\",\"ModelID\":\"MD2\",\"manufacturer\":\"Y\",\"PrimaryEmail\":\"owner0@example.com\",\"phone\":\"5550123\","
            + "\"Mileage\":\"42000\",\"PurchaseDate\":\"1/15/2024\",\"inserviceDate\":\"1/10/2024\",\"Plan\":\"Gold\","
            + "\"Plan_Month\":\"24\",\"Plan_Mileage\":\"24000\",\"CustomerPrice\":\"1000\",\"deductibleAmount\":\"100\","
            + "\"pdf_url\":\"http://127.0.0.1:9/plan_GLD.pdf\",\"upload_img\":\"\",\"interest_rate\":\"5\",\"month_interval\":\"12,24\","
            + "\"low_percentage\":\"10\",\"high_percentage\":\"50\",\"tax_type\":\"1\",\"tax_value\":\"20\",\"extra_value\":\"30\","
            + "\"DealerID\":\"D9\",\"SPPEnablePayment\":\"1\",\"APIEnableProduct\":\"1\",\"enableEP\":\"0\",\"product_id\":\"P1\","
            + "\"ProducerID\":\"GP77\",\"dt_lender_id\":\"GP\",\"OptionVehicle\":\"nocheckBox\",\"deductID\":\"D1\","
            + "\"ContractPrefix\":\"GS\",\"ProductCode\":\"PT1\"}}";

    /**
     * Created in start and stopped in stop, so replies never carry over between tests.
     */
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The view of the screen that shows the text, once laid out. */
    static View withText(View root, String text) {
        // Depth-first in child order; the whole text must match exactly, so "$1200" does not match
        // "$12000".
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No TextView under root has the text yet.
        return null;
    }

    static View waitForText(Drawer_MyPCP drawer, String text) {
        // Searches only inside the fragment frame, so toolbar and drawer texts are not matched.
        View root = drawer.findViewById(R.id.frameLay_Fragment);
        TestApp.waitFor(() -> withText(root, text) != null);
        // Searched again because waitFor does not hand back the match; the first match at this
        // moment is returned.
        return withText(root, text);
    }

    /** Rates of the product on the mileage step, shown on the screen they open. */
    static void rates(DealerWebService server, Drawer_MyPCP drawer, String reply, Class<?> screen) {
        // The plans reply must be in place before Rates is tapped, since the tap asks for ldsplan.
        server.reply("ldsplan", reply);
        drawer.findViewById(R.id.btnGuest_Rates).performClick();
        // Waits until the current screen is an instance of the expected class, which differs by
        // product type.
        TestApp.waitFor(() -> screen.isInstance(TestApp.screen(drawer)));
    }

    /** The plan list of a plain-plan product, its plan tapped. */
    static Drawer_MyPCP customize(DealerWebService server, Drawer_MyPCP drawer, String plans) {
        ProductJobsTest.toMileage(server, drawer, 0);
        rates(server, drawer, plans, Guest_Plan_Detail.class);
        ListView list = drawer.findViewById(R.id.lvGuest_Plan_Detail);
        // The list has two children, the plan's section header and its term row, as the plan-list
        // test checks.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        // Taps child 1, the term row, at position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.idle();
        return drawer;
    }

    /**
     * inspectionpendinglist with more rows than the screen shows: with every row on screen the list asks for the next
     * page at once, which the stand-in (one reply a function) would answer with the same rows.
     */
    static String pending(int rows) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            // Row i gets order id OD i, VIN i and owner i's email; pending(6) gives OD0 to OD5 and
            // VIN0 to VIN5.
            list.append(i == 0 ? "" : ",").append("{\"order_id\":\"OD").append(i).append("\",\"OrderDate\":\"03/0").append(i + 1)
                    .append("/2024\",\"product_title\":\"Tire & Wheel\",\"vin\":\"VIN").append(i).append("\",\"PrimaryEmail\":\"owner")
                    .append(i).append("@example.com\",\"Plan\":\"Gold\",\"Plan_Month\":\"24\",\"Plan_Mileage\":\"24000\","
                            + "\"CustomerPrice\":\"1000\",\"featured_img\":\"\"}");
        }
        // offset is set to the row count.
        return "{\"success\":1,\"offset\":" + rows + ",\"message\":\"Pending\",\"pendinglist\":[" + list + "]}";
    }

    /** An admin opens the pending inspections from More products. */
    static ListView pendingList(DealerWebService server) {
        // A catalogue with one product of type "1", opened as an admin.
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire & Wheel", "1", "0")));
        // Six rows, so the decline test can see one leave and five remain.
        server.reply("inspectionpendinglist", pending(6));
        drawer.findViewById(R.id.btnContinue_Inspection).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Pending_Ancillary_Product);
        ListView list = drawer.findViewById(R.id.lv_pending_ancillary);
        // Waits for laid-out children, since callers read views by child index.
        TestApp.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The detail of the first pending inspection. */
    static Drawer_MyPCP inspection(DealerWebService server) {
        ListView list = pendingList(server);
        // The list's context is the drawer activity that hosts every screen.
        Drawer_MyPCP drawer = (Drawer_MyPCP) list.getContext();
        // Registered before the first row's pending button, which asks ldsrate for that order.
        server.reply("ldsrate", ORDER);
        list.getChildAt(0).findViewById(R.id.btn_pending_ancillary_Pending).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Pending_Ancillary_Product_Detail);
        // The VIN from ORDER appearing shows the ldsrate reply has been applied.
        TestApp.waitFor(() -> text(drawer, R.id.tvpending_ancillary_detail_VIN).equals("1HGCM82633A004352"));
        return drawer;
    }

    /** The camera's photo: the file it writes where the app asked, then the result handed back. */
    static void takePhoto(Drawer_MyPCP drawer) throws Exception {
        // Camera and storage permissions are granted before the tap, which is then expected to
        // start an image-capture intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drawer.findViewById(R.id.btn_Pending_ancillary_detail_img).performClick();
        Intent camera = Shadows.shadowOf(drawer).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo path is external storage's DCIM folder plus the last segment of the URI the
        // app put in EXTRA_OUTPUT.
        File photo = new File(Environment.getExternalStorageDirectory() + "/DCIM/", output.getLastPathSegment());
        photo.getParentFile().mkdirs();
        // A real 40 by 30 JPEG, so a file exists where the app asked the camera to write.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Request code 1 with RESULT_OK and no data intent, so the app has only the file at its
        // own URI to go on.
        TestApp.screen(drawer).onActivityResult(1, Activity.RESULT_OK, null);
    }

    @Test
    public void warrantyGridKeepsTheTappedRate() {
        // Product type "2" is taken through the warranty options before the rates.
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Warranty", "2", "0")));
        ProductJobsTest.toWarrantyOptions(server, drawer);
        rates(server, drawer, ProductJobsTest.GRID, Guest_Plan_Horizontal_ListView.class);

        assertNotNull(waitForText(drawer, "Powertrain"));
        assertNotNull(waitForText(drawer, "36 Months / 36000 Mileage"));
        assertNotNull(waitForText(drawer, "$100 Ded"));
        // Tapping the price cell opens customize and stores the cell's values, all taken from
        // GRID, in the shared preferences checked below.
        waitForText(drawer, "$1200").performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_Plan_Detail_Customize);
        assertEquals("1200", TestApp.prefs().getString("customerCost", null));
        assertEquals("D1", TestApp.prefs().getString("DedOptionId", null));
        assertEquals("PT1", TestApp.prefs().getString("ProductCode", null));
        assertEquals("GS", TestApp.prefs().getString("ContractPrefix", null));
        assertEquals("O88", TestApp.prefs().getString("guestOrderid", null));
    }

    /** A rate grid of two warranty plans, named as given. */
    static String grid(String first, String second) {
        // Takes the text from the first plan object up to, not including, GRID's last two
        // characters.
        String plan = ProductJobsTest.GRID.substring(ProductJobsTest.GRID.indexOf("{\"scPlanDescription"), ProductJobsTest.GRID.length() - 2);
        // Replaces that span with two copies joined by a comma: each renames Powertrain, and the
        // second also turns PT1 into PT2, giving a grid of two plans.
        return ProductJobsTest.GRID.replace(plan, plan.replace("Powertrain", first) + "," + plan.replace("Powertrain", second).replace("PT1", "PT2"));
    }

    @Test
    public void warrantyFilterNeedsItsChoicesAndAsksForRates() {
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Warranty", "2", "0")));
        ProductJobsTest.toWarrantyOptions(server, drawer);
        rates(server, drawer, grid("Powertrain Plus", "Platinum Wrap"), Guest_Plan_Horizontal_ListView.class);
        drawer.findViewById(R.id.imgBtn_Plan_Filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Search with no trim chosen shows a toast instead of asking for rates.
        filter.findViewById(R.id.btnfilterSearch).performClick();
        assertEquals("Please select Trim", ShadowToast.getTextOfLatestToast());

        ((Spinner) filter.findViewById(R.id.spinner_trimFilter)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.spinner_Manufacture_Filter)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.spinner_WrapratesFilter)).setSelection(1);
        // Lets the spinner selections take effect before the search is tapped.
        TestApp.idle();
        // New plan names and 1100 in place of 1200 show that the grid is redrawn from getrates.
        server.reply("getrates", grid("Coastal Diesel Guard", "Turbo Care Max").replace("1200", "1100"));
        filter.findViewById(R.id.btnfilterSearch).performClick();
        Map<String, String> sent = TestApp.request(server, "getrates").fields();
        // These values follow from the spinner positions chosen above; the producer id goes out
        // with a slash, as in the inspection test's guest_trimID.
        assertEquals("GP/77", sent.get("ProducerID"));
        assertEquals("Y", sent.get("NewUsed"));
        assertEquals("N", sent.get("WrapRate"));
        assertEquals("P2", sent.get("product_id"));
        assertNotNull(waitForText(drawer, "$1100"));

        Spinner coverage = drawer.findViewById(R.id.spinner_CoverageFilter);
        // The coverage spinner is filled from the new grid's plan names in order, starting at
        // position 1.
        assertEquals("Coastal Diesel Guard", coverage.getItemAtPosition(1));
        assertEquals("Turbo Care Max", coverage.getItemAtPosition(2));
        coverage.setSelection(2);
        View rows = drawer.findViewById(R.id.my_recycler_view);
        // Choosing the second coverage hides the other plan's rows while keeping its own.
        TestApp.waitFor(() -> withText(rows, "Coastal Diesel Guard") == null);
        assertNotNull(withText(rows, "Turbo Care Max"));
    }

    @Test
    public void uccGridKeepsTheRateChartCell() {
        // Product type "3" opens the UCC grid instead of the warranty grid.
        Drawer_MyPCP drawer = adminProducts(server, catalogue(product("Tire UCC", "3", "0")));
        ProductJobsTest.toMileage(server, drawer, 0);
        rates(server, drawer, UCC, UCC_Plan_Horizontal.class);

        assertNotNull(waitForText(drawer, "Tire"));
        assertNotNull(waitForText(drawer, "24 Months / 24000 Mileage"));
        // The cell shows the surcharge Amount, 750, not RatedPrice, 700.
        waitForText(drawer, "$750").performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_Plan_Detail_Customize);
        // Both the rate chart cell and the rated price are kept apart from the shown price.
        assertEquals("RC5", TestApp.prefs().getString("RateChartCellID", null));
        assertEquals("700", TestApp.prefs().getString("RatedPrice", null));
        // DedOptionId joins the surcharge's VehicleID, RateChartFeeID, Range and RangeType with
        // commas.
        assertEquals("V1,F1,0-1,A", TestApp.prefs().getString("DedOptionId", null));
        assertEquals("O99", TestApp.prefs().getString("guestOrderid", null));
    }

    @Test
    public void planListShowsThePlansAndKeepsTheOneTapped() {
        Drawer_MyPCP drawer = customize(server, adminProducts(server, catalogue(product("Tire & Wheel", "1", "0"))), ProductJobsTest.PLANS);

        assertTrue(TestApp.screen(drawer) instanceof Guest_Plan_Detail_Customize);
        // Each value comes from the tapped plan in PLANS.
        assertEquals("24", TestApp.prefs().getString("months", null));
        assertEquals("100", TestApp.prefs().getString("deductibleAmount", null));
        assertEquals("GLD", TestApp.prefs().getString("plantype", null));
        assertEquals("O77", TestApp.prefs().getString("guestOrderid", null));
        assertEquals("a.pdf", TestApp.prefs().getString("pdf1", null));
        // Back returns to the plan list, which is laid out again before its rows are read.
        drawer.onBackPressed();
        ListView list = drawer.findViewById(R.id.lvGuest_Plan_Detail);
        TestApp.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Gold", text(list.getChildAt(0), R.id.tvGuestPlan_Section));
        assertEquals("24 months / 24000 miles", text(list.getChildAt(1), R.id.tvGuestPlan));
        assertEquals("$1000", text(list.getChildAt(1), R.id.tvGuestPlan_Price));
    }

    @Test
    public void revokedProductAsksToContactTheDealer() {
        // Only isrevoke changes; "1" keeps the user on the plan list.
        Drawer_MyPCP drawer = customize(server, adminProducts(server, catalogue(product("Tire & Wheel", "1", "0"))),
                ProductJobsTest.PLANS.replace("\"isrevoke\":\"0\"", "\"isrevoke\":\"1\""));

        assertTrue(TestApp.screen(drawer) instanceof Guest_Plan_Detail);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the dealer title and phone from the plans reply.
        assertEquals("Please contact Main Motors at 5550100 for this product.",
                String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText()));
        assertEquals("Call", String.valueOf(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()));
    }

    @Test
    public void customerSeesTheComputedPriceAndContinues() {
        Drawer_MyPCP drawer = customize(server, ProductJobsTest.customerProducts(server, catalogue(product("Tire & Wheel", "1", "0"))),
                ProductJobsTest.PLANS);

        // Worked through: price 1000 plus extras 50 is 1050, 8% tax on that is 84, the total 1134,
        // and 10% down is 113.40; the deductible 100 is shown but not added.
        assertEquals("$1000.00", text(drawer, R.id.tvGuest_Price));
        assertEquals("$100.00", text(drawer, R.id.tvGuestDeductibleAccount));
        assertEquals("$50.00", text(drawer, R.id.tvExtra));
        assertEquals("$84.00", text(drawer, R.id.tvGuest_Taxes_Total));
        assertEquals("$1134.00", text(drawer, R.id.tv_GuestTotal));
        assertEquals("10.00%", text(drawer, R.id.tvGuest_downPayment));
        assertEquals("$113.40", text(drawer, R.id.tvGuestDownpayment_price));
        // A customer sees neither the tax controls nor the send-to-customer button.
        assertEquals(View.GONE, drawer.findViewById(R.id.layout_GuestTax).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.btnGuestSendCustomer).getVisibility());
        drawer.findViewById(R.id.btnGuest_Continue).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_UserInfo);
        assertEquals("$1134.00", text(drawer, R.id.tvGuestInfo_Total));
        // The low percentage is kept, formatted, for the later steps.
        assertEquals("10.00%", TestApp.prefs().getString("low_Per%", null));
    }

    @Test
    public void adminTaxIsFixedOrAPercentAndABadNumberResetsTheAmounts() {
        Drawer_MyPCP drawer = customize(server, adminProducts(server, catalogue(product("Tire & Wheel", "1", "0"))), ProductJobsTest.PLANS);
        // An admin does see the tax controls, and the default total matches the customer's.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.layout_GuestTax).getVisibility());
        assertEquals("$1134.00", text(drawer, R.id.tv_GuestTotal));

        ((Spinner) drawer.findViewById(R.id.spinnerTaxesGuest)).setSelection(1);
        TestApp.idle();
        // Position 1 makes the tax a fixed 8, so the total becomes 1000 plus 50 plus 8, 1058.
        assertEquals("$8.00", text(drawer, R.id.tvGuest_Taxes_Total));
        assertEquals("$1058.00", text(drawer, R.id.tv_GuestTotal));

        EditText tax = drawer.findViewById(R.id.etGuestTax);
        tax.requestFocus();
        // A percent sign makes the entry not a plain number; losing focus then resets the total
        // and the field to zero.
        tax.setText("8%");
        tax.clearFocus();
        assertEquals("$0.00", text(drawer, R.id.tv_GuestTotal));
        assertEquals("0.00", text(drawer, R.id.etGuestTax));
    }

    @Test
    public void productWithAFixedTaxOpensWithFixedChosen() {
        // Only tax_type changes, "0" to "1", so the screen opens with Fixed chosen and the same
        // amounts as picking it by hand.
        String fixed = product("Tire & Wheel", "1", "0").replace("\"tax_type\":\"0\"", "\"tax_type\":\"1\"");
        Drawer_MyPCP drawer = customize(server, adminProducts(server, catalogue(fixed)), ProductJobsTest.PLANS);

        assertEquals("Fixed", ((Spinner) drawer.findViewById(R.id.spinnerTaxesGuest)).getSelectedItem());
        assertEquals("$8.00", text(drawer, R.id.tvGuest_Taxes_Total));
        assertEquals("$1058.00", text(drawer, R.id.tv_GuestTotal));
    }

    @Test
    public void adminSendsTheCustomizedPlanLink() {
        Drawer_MyPCP drawer = customize(server, adminProducts(server, catalogue(product("Tire & Wheel", "1", "0"))), ProductJobsTest.PLANS);
        drawer.findViewById(R.id.btnGuestSendCustomer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The email field starts filled from the plan data.
        assertEquals("buyer@example.com", String.valueOf(((EditText) dialog.findViewById(R.id.etEmailGuest_Dilaogue)).getText()));
        server.reply("sendldscustomerlink", "{\"success\":1,\"message\":\"Plan link sent\"}");
        dialog.findViewById(R.id.btnContinueDilaogue).performClick();

        // Down_Payment is 10% of the 1134 total, and Texas carries the 84 tax.
        Map<String, String> sent = TestApp.request(server, "sendldscustomerlink").fields();
        assertEquals("buyer@example.com", sent.get("Email"));
        assertEquals("O77", sent.get("order_id"));
        assertEquals("Gold", sent.get("Plan"));
        assertEquals("1000", sent.get("CustomerPrice"));
        assertEquals("12", sent.get("Month_Finance"));
        assertEquals("113.40", sent.get("Down_Payment"));
        assertEquals("84.00", sent.get("Texas"));
        assertEquals("1134.00", sent.get("Totat_Amount"));
        TestApp.waitFor(() -> "Plan link sent".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the admin is taken back to the products screen.
        assertTrue(TestApp.screen(drawer) instanceof Guest_More_Products);
    }

    @Test
    public void buyerDetailsBuyThePlan() {
        Drawer_MyPCP drawer = customize(server, ProductJobsTest.customerProducts(server, catalogue(product("Tire & Wheel", "1", "0"))),
                ProductJobsTest.PLANS);
        drawer.findViewById(R.id.btnGuest_Continue).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Guest_UserInfo);
        // The plan line joins the plan name with its months and mileage on a second line.
        assertEquals("Gold\n24 Months / 24000 Mileage", text(drawer, R.id.tvGuestInfo_Plan));
        assertEquals("512-555-0100", text(drawer, R.id.etGuestInfo_Phone));
        drawer.findViewById(R.id.btnGuestInfo_Submit).performClick();
        // Submitting with empty fields puts an error on the first name.
        assertEquals("Please type here", String.valueOf(((TextInputLayout) drawer.findViewById(R.id.inputGuestInfo_FirstName)).getError()));

        int[] fields = {R.id.etGuestInfo_FirstName, R.id.etGuestInfo_LastName, R.id.etGuestInfo_Address, R.id.etGuestInfo_City,
                R.id.etGuestInfo_State, R.id.etGuestInfo_Zip};
        // Each required field gets the same text, enough to pass the checks.
        for (int field : fields) {
            ((EditText) drawer.findViewById(field)).setText("Ann");
        }
        // Registered before the second submit, which sends ldsorder.
        server.reply("ldsorder", "{\"success\":1,\"DealerPhoneNo\":\"5550100\",\"DealerEmail\":\"d@example.com\","
                + "\"download_url\":\"http://127.0.0.1:9/order.pdf\"}");
        drawer.findViewById(R.id.btnGuestInfo_Submit).performClick();
        Map<String, String> sent = TestApp.request(server, "ldsorder").fields();
        assertEquals("Ann", sent.get("firstname"));
        assertEquals("buyer@example.com", sent.get("Email"));
        assertEquals("O77", sent.get("order_id"));
        assertEquals("1134.00", sent.get("Totat_Amount"));
        assertEquals("501", sent.get("ContractID"));
        // Success shows the order id and keeps the reply's download_url in preferences.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Shop_Order_Success);
        assertEquals("Order # O77", text(drawer, R.id.tv_Shop_OrderID));
        assertEquals("http://127.0.0.1:9/order.pdf", TestApp.prefs().getString("guestInfoPdf", null));
    }

    @Test
    public void adminSeesThePendingInspections() {
        ListView list = pendingList(server);

        Map<String, String> sent = TestApp.request(server, "inspectionpendinglist").fields();
        // The first page asks from offset 0, as an admin, with the signed-in user's id and token.
        assertEquals("0", sent.get("offset"));
        assertEquals("1", sent.get("isAdmin"));
        assertEquals("21", sent.get("pcp_user_id"));
        assertEquals("tok-a", sent.get("auth_token"));
        // All six rows reach the adapter.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("VIN0", text(list.getChildAt(0), R.id.tv_pending_ancillary_Vin));
        assertEquals("Gold 24 Months / 24000 Miles", text(list.getChildAt(0), R.id.tv_pending_ancillary_Plan));
        // This list formats the price with a thousands separator, unlike the customize screen.
        assertEquals("$1,000.00", text(list.getChildAt(0), R.id.tv_pending_ancillary_Price));
    }

    @Test
    public void inspectionDetailShowsTheOrder() {
        Drawer_MyPCP drawer = inspection(server);

        Map<String, String> sent = TestApp.request(server, "ldsrate").fields();
        assertEquals("OD0", sent.get("order_id"));
        // The detail asks ldsrate for the order with saverate "0".
        assertEquals("0", sent.get("saverate"));
        assertEquals("Honda/Civic/2019", text(drawer, R.id.tvpending_ancillary_detail_Make));
        assertEquals("42000 Miles", text(drawer, R.id.tvpending_ancillary_detail_Mileage));
        assertEquals("$1,000.00", text(drawer, R.id.tvpending_ancillary_detail_Price));
        assertEquals("owner0@example.com", TestApp.prefs().getString("PrimaryEmail", null));
        // ORDER's ProducerID GP77 is stored with a slash.
        assertEquals("GP/77", TestApp.prefs().getString("guest_trimID", null));
        // odometer takes Plan_Mileage, 24000, not the vehicle's Mileage, 42000.
        assertEquals("24000", TestApp.prefs().getString("odometer", null));
    }

    @Test
    public void approvingNeedsThePhotoAndOpensThePlanToCustomize() throws Exception {
        Drawer_MyPCP drawer = inspection(server);
        drawer.findViewById(R.id.btn_pending_ancillary_detail_Continue).performClick();
        // Approving without an inspection photo stops at a toast.
        assertEquals("Please take inspection picture", ShadowToast.getTextOfLatestToast());

        takePhoto(drawer);
        server.reply("changeinspectionstatus", "{\"success\":1,\"message\":\"Approved\"}");
        drawer.findViewById(R.id.btn_pending_ancillary_detail_Continue).performClick();
        DealerWebService.Request sent = TestApp.request(server, "changeinspectionstatus");
        // Approval sends revoke_status "3" with the photo as the uploadimg file part.
        assertEquals("3", sent.fields().get("revoke_status"));
        assertEquals("OD0", sent.fields().get("order_id"));
        assertEquals("uploadimg", sent.files().get(0).name());
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Guest_Plan_Detail_Customize);
        assertEquals("$1000.00", text(drawer, R.id.tvGuest_Price));
        assertEquals("$100.00", text(drawer, R.id.tvGuestDeductibleAccount));
        // The customize screen opens with ORDER's price, deductible and extra_value.
        assertEquals("$30.00", text(drawer, R.id.etGuestExtras));
    }

    @Test
    public void inspectionLinkGoesToTheOrdersEmail() throws Exception {
        Drawer_MyPCP drawer = inspection(server);
        takePhoto(drawer);
        server.reply("changeinspectionstatus", "{\"success\":1,\"message\":\"Link sent to the customer\"}");
        drawer.findViewById(R.id.btn_pending_ancillary_detail_Send).performClick();

        DealerWebService.Request sent = TestApp.request(server, "changeinspectionstatus");
        // Sending the link uses the same revoke_status as approval, with SendCustomerLink "1" and
        // the order's email.
        assertEquals("1", sent.fields().get("SendCustomerLink"));
        assertEquals("owner0@example.com", sent.fields().get("Email"));
        assertEquals("3", sent.fields().get("revoke_status"));
        assertEquals(1, sent.files().size());
        TestApp.waitFor(() -> "Link sent to the customer".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestApp.screen(drawer) instanceof Guest_More_Products);
    }

    @Test
    public void declinedInspectionLeavesTheList() {
        Drawer_MyPCP drawer = inspection(server);
        drawer.findViewById(R.id.btnpending_ancillary_detail_Decline).performClick();
        // Declining asks for confirmation in an alert dialog first.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you to want decline this Inspection?",
                String.valueOf(((TextView) confirm.findViewById(android.R.id.message)).getText()));
        server.reply("changeinspectionstatus", "{\"success\":1,\"message\":\"Declined\"}");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DealerWebService.Request sent = TestApp.request(server, "changeinspectionstatus");
        // Decline sends revoke_status "2" for the shown order.
        assertEquals("2", sent.fields().get("revoke_status"));
        assertEquals("OD0", sent.fields().get("order_id"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Pending_Ancillary_Product);
        assertEquals("Declined", ShadowToast.getTextOfLatestToast());
        ListView list = drawer.findViewById(R.id.lv_pending_ancillary);
        // The declined order leaves the list: five of six rows remain, and VIN1 is now first.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("VIN1", text(list.getChildAt(0), R.id.tv_pending_ancillary_Vin));
    }
}
