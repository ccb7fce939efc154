/*
 * Tests a guest looking up a service contract by VIN or by contract number, then browsing its
 * tabs. profile() chains the common path: guest sign-in, the Service-contract tile, a
 * searchvsccontract reply registered before Search, and a wait for GuestProfile_Detail. Later
 * tests start from that profile and open the information, car and location tabs. CONTRACTS holds
 * two contracts; the second has null-text roadside fields. A VCS customer test shows the same
 * search firing without any typing.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Guest_Role.GuestCar_Detail;
import com.weltavan.Guest_Role.GuestLocation;
import com.weltavan.Guest_Role.GuestProfile_Detail;
import com.weltavan.Guest_Role.GuestService_Contract;
import com.weltavan.Guest_Role.GuestService_Information;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.DealerWebService;

/** G2 VSC contract lookup, G3 contract profile and switch, G4 contract information, G5 vehicle, G6 roadside assistance. */
@RunWith(RobolectricTestRunner.class)
public class GuestJobsTest {
    /**
     * Two contracts for the spinner. C-100 has roadside text and a phone; C-200 has the string
     * null for both, which the roadside test expects to show as empty.
     */
    static final String CONTRACTS = "{\"success\":1,\"ContractList\":[" + contract("C-100", "1HGCM82633A004352", "Ann", "Road Help", "5550111")
            + "," + contract("C-200", "2T1BURHE0JC012345", "Bob", "null", "null") + "]}";

    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Every contract gets Zip as the string null, which the profile shows as empty, and CompanyID
     * 77. CoverageID is COV- plus the number, so C-100 gives COV-C-100 as asserted later.
     */
    static String contract(String no, String vin, String first, String roadText, String roadTel) {
        return "{\"VIN\":\"" + vin + "\",\"CustomerFName\":\"" + first + "\",\"CustomerLName\":\"Lee\",\"ContractNo\":\"" + no
                + "\",\"PhoneNo\":\"5550100\",\"PrimaryEmail\":\"" + first + "@example.com\",\"Address\":\"1 Main St\","
                + "\"City\":\"Austin\",\"State\":\"TX\",\"Zip\":\"null\",\"InquiryCallPhone\":\"5550199\","
                + "\"CompanyEmail\":\"vsc@example.com\",\"CoverageID\":\"COV-" + no + "\",\"CompanyID\":\"77\","
                + "\"RoadSideCallPhone\":\"" + roadTel + "\",\"RoadsideAssistance\":\"" + roadText + "\",\"VehMake\":\"Honda\","
                + "\"VehModel\":\"Accord\",\"VehYear\":\"2019\",\"RecentMileage\":\"42000\",\"CompanyImage\":\"http://127.0.0.1:9/c.png\"}";
    }

    /**
     * Same steps as DrawerTest.guest(): a set-up login screen, the guest button, then the drawer.
     */
    static Drawer_MyPCP guest() {
        Login_MyPcp login = Robolectric.buildActivity(Login_MyPcp.class).setup().get();
        ((Button) login.findViewById(R.id.btnGuest_Login)).performClick();
        return TestApp.openDrawer(login);
    }

    static String text(Drawer_MyPCP drawer, int id) {
        return String.valueOf(((TextView) drawer.findViewById(id)).getText());
    }

    /** Taps the dashboard's Service-contract tile. */
    static void openServiceContract(Drawer_MyPCP drawer) {
        drawer.findViewById(R.id.layoutServiceContract).performClick();
        // Fails early if the tile did not open the contract search.
        assertTrue(TestApp.screen(drawer) instanceof GuestService_Contract);
    }

    /** Types the text into the search field (which takes the focus, as a tap gives it) and taps Search. */
    static void searchFor(Drawer_MyPCP drawer, String text) {
        EditText field = drawer.findViewById(R.id.etGuestService_Search);
        // setText alone does not move focus, so the shadow marks the field focused first.
        Shadows.shadowOf(drawer).setCurrentFocus(field);
        field.setText(text);
        drawer.findViewById(R.id.btnGuestSearch).performClick();
    }

    /** A guest finds the two contracts of a VIN and gets the profile of the first. */
    Drawer_MyPCP profile() {
        Drawer_MyPCP drawer = guest();
        openServiceContract(drawer);
        // Registered before Search, since the tap sends the request.
        server.reply("searchvsccontract", CONTRACTS);
        searchFor(drawer, "1HGCM82633A004352");
        // The profile opens once the reply is handled, showing the first contract.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof GuestProfile_Detail);
        return drawer;
    }

    @Test
    public void guestLooksUpAContractByVin() {
        Drawer_MyPCP drawer = profile();

        Map<String, String> sent = TestApp.request(server, "searchvsccontract").fields();
        assertEquals("1HGCM82633A004352", sent.get("search_text"));
        // VIN is the default search mode, and os android is sent with it.
        assertEquals("VIN", sent.get("search_by"));
        assertEquals("android", sent.get("os"));
        assertEquals("C-100", text(drawer, R.id.tvGuestContractNo));
        assertEquals("Ann Lee", text(drawer, R.id.tvGuestPuchaser));
        assertEquals("1 Main St", text(drawer, R.id.tvGuestAddress));
        // Zip, the string null in the reply, is shown as an empty string.
        assertEquals("", text(drawer, R.id.tvGuestZip));
        // The spinner lists both contracts so the guest can switch between them.
        assertEquals(2, ((Spinner) drawer.findViewById(R.id.spinnerGuestDetail)).getCount());
    }

    @Test
    public void emptySearchIsRefusedAndARefusalByContractNumberShowsItsMessage() {
        Drawer_MyPCP drawer = guest();
        openServiceContract(drawer);
        // The products button is hidden on a guest's search screen.
        assertEquals(View.GONE, drawer.findViewById(R.id.btnGuestProducts).getVisibility());
        // A single space counts as empty: the layout shows an error and no request is made at all.
        searchFor(drawer, " ");
        assertEquals("Please type here", String.valueOf(((TextInputLayout) drawer.findViewById(R.id.tilayoutGuestService)).getError()));
        assertTrue(server.requests().isEmpty());

        server.reply("searchvsccontract", "{\"success\":0,\"message\":\"No contract found\"}");
        // The contract-number radio button changes search_by to ContractNo.
        drawer.findViewById(R.id.radioBtnCon_guest).performClick();
        searchFor(drawer, "C-999");
        TestApp.waitFor(() -> "No contract found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ContractNo", TestApp.request(server, "searchvsccontract").fields().get("search_by"));
        // With success 0 the message becomes a toast and the screen stays on the search.
        assertTrue(TestApp.screen(drawer) instanceof GuestService_Contract);
    }

    @Test
    public void backFromTheProfileReturnsToTheSearchWithItsText() {
        Drawer_MyPCP drawer = profile();
        // Only ACTION_DOWN of Back is dispatched; it returns to the search screen with the typed
        // VIN kept.
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(TestApp.screen(drawer) instanceof GuestService_Contract);
        assertEquals("1HGCM82633A004352", text(drawer, R.id.etGuestService_Search));
    }

    @Test
    public void vcsUserIsSearchedByContractWithoutTyping() {
        // Adds four VCS flags by replacing the closing brace. replace changes every }, so this
        // relies on the home JSON having a single one.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("}", ",\"VcsXpEnable\":\"0\",\"VcsGeofencing\":\"0\","
                + "\"VcsQuickspecialEnable\":\"0\",\"VcsChatEnable\":\"0\"}"));
        server.reply("searchvsccontract", CONTRACTS);
        // Marks the signed-in user as a VCS user by rewriting isVcsUser from 0 to 1.
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER.replace("\"isVcsUser\":\"0\"", "\"isVcsUser\":\"1\""));
        TestApp.request(server, "customerhome");
        // For a VCS user the tile searches at once, with nothing typed.
        drawer.findViewById(R.id.layoutServiceContract).performClick();

        Map<String, String> sent = TestApp.request(server, "searchvsccontract").fields();
        // search_text is jane and search_by is ContractNo, and isVcsUser 1 is sent along.
        assertEquals("jane", sent.get("search_text"));
        assertEquals("ContractNo", sent.get("search_by"));
        assertEquals("1", sent.get("isVcsUser"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof GuestProfile_Detail);
        assertEquals("C-100", text(drawer, R.id.tvGuestContractNo));
    }

    @Test
    public void switchingContractRewritesTheProfileAndTheRoadsideTab() {
        Drawer_MyPCP drawer = profile();
        ((Spinner) drawer.findViewById(R.id.spinnerGuestDetail)).setSelection(1);
        // Spinner selection callbacks are posted, so idling lets them run before the checks.
        TestApp.idle();

        assertEquals("C-200", text(drawer, R.id.tvGuestContractNo));
        assertEquals("Bob Lee", text(drawer, R.id.tvGuestPuchaser));
        // The chosen contract number is stored as guestContract in preferences.
        assertEquals("C-200", TestApp.prefs().getString("guestContract", null));
        drawer.findViewById(R.id.imgGuestLocation).performClick();
        assertTrue(TestApp.screen(drawer) instanceof GuestLocation);
        // C-200's roadside phone is the string null and shows as empty. Call then shows a toast
        // instead of dialing.
        assertEquals("", text(drawer, R.id.tvGuestRoad_Tel));
        drawer.findViewById(R.id.btnGuestRoad_Call).performClick();
        assertEquals("No Phone is available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void informationTabLoadsTheContractPage() {
        Drawer_MyPCP drawer = profile();
        server.reply("singlevcscontract", "{\"success\":1,\"html_pdf_page\":\"<p>x</p>\",\"download_url\":\"http://127.0.0.1:9/c.pdf\","
                + "\"car_image_url\":\"http://127.0.0.1:9/car.png\",\"singlevcscontract_url\":\"http://127.0.0.1:9/contract.html\"}");
        drawer.findViewById(R.id.imgGuestInformation).performClick();
        assertTrue(TestApp.screen(drawer) instanceof GuestService_Information);

        Map<String, String> sent = TestApp.request(server, "singlevcscontract").fields();
        // The request takes its fields from the chosen contract C-100, with CoverageID sent as
        // CoverageCode. A guest sends no isVcsUser field.
        assertEquals("C-100", sent.get("ContractNo"));
        assertEquals("1HGCM82633A004352", sent.get("VIN"));
        assertEquals("COV-C-100", sent.get("CoverageCode"));
        assertEquals("77", sent.get("CompanyID"));
        assertNull(sent.get("isVcsUser"));
        // The information layout becomes visible once the reply is handled.
        TestApp.waitFor(() -> drawer.findViewById(R.id.rl_GuestInform).getVisibility() == View.VISIBLE);
        assertEquals("1HGCM82633A004352", text(drawer, R.id.tvGuest_Vin_inform));
        WebView page = drawer.findViewById(R.id.webview_AdminInform);
        // The web view loads singlevcscontract_url rather than download_url or the html_pdf_page
        // text.
        assertEquals("http://127.0.0.1:9/contract.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void carTabShowsTheVehicle() {
        Drawer_MyPCP drawer = profile();
        drawer.findViewById(R.id.imgBtnGuestCar).performClick();

        assertTrue(TestApp.screen(drawer) instanceof GuestCar_Detail);
        // The car tab shows VehMake, VehModel, VehYear and RecentMileage of contract C-100.
        assertEquals("Honda", text(drawer, R.id.tvGuestCar_Make));
        assertEquals("Accord", text(drawer, R.id.tvGuestCar_Model));
        assertEquals("2019", text(drawer, R.id.tvGuestCar_Year));
        assertEquals("42000", text(drawer, R.id.tvGuestCar_Mileage));
    }

    @Test
    public void locationTabCallsRoadsideAssistance() {
        Drawer_MyPCP drawer = profile();
        drawer.findViewById(R.id.imgGuestLocation).performClick();
        assertTrue(TestApp.screen(drawer) instanceof GuestLocation);
        // Roadside text and phone come from C-100's RoadsideAssistance and RoadSideCallPhone.
        assertEquals("Road Help", text(drawer, R.id.tvGuestRoad_Text));
        assertEquals("5550111", text(drawer, R.id.tvGuestRoad_Tel));

        // ACTION_CALL dials directly and needs CALL_PHONE, so the permission is granted before
        // tapping Call.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        drawer.findViewById(R.id.btnGuestRoad_Call).performClick();
        Intent call = Shadows.shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call's data is a tel: URI built from the roadside phone 5550111.
        assertEquals("tel:5550111", String.valueOf(call.getData()));
    }
}
