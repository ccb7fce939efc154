/*
 * Drives the resell (contract renewal) screen under Robolectric against a scripted
 * DealerWebService, which answers each named function with a canned JSON reply and records the
 * requests it receives. Each test signs in through TestApp, taps the drawer's resell item and
 * waits on the plan spinner. It then checks either what the screen shows or the fields of the
 * request the app sent. start() registers default replies before each test. A test overrides one
 * by calling reply again before the app makes that call, so the order of reply, tap and request
 * matters.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.ResellContract.Plan_MYPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import webservice.DealerWebService;

/** E1 choosing a renewal plan (also with a cancelled contract), E2 buying the plan online. */
@RunWith(RobolectricTestRunner.class)
public class ResellJobsTest {
    /**
     * Plan detail reply whose values the assertions expect back on screen and in the buy request:
     * RecentMileage 30000 plus ValidityMileage 12000 matches the 42000 shown as the coverage
     * limit, and PlanCost 499 is shown as $499. Changing a value here means changing the matching
     * expected strings.
     */
    static final String PLAN_DETAIL = "{'success':1,'contract':{'RecentMileage':'30000','VIN':'1FAHP3F20CL100001',"
            + "'ContractNo':'C-100','MakeID':'3','ModelID':'40','VehicleType':'O','VehYear':'2015'},"
            + "'GetPlanCost':{'PlanCost':'499','TotalPrice':'529','IsAutoReedem':'1'},"
            + "'GetPlanData':[{'ValidityMileage':'12000','ValidityDays':'12','Plankm':'Miles','PlanID':'81'}],"
            + "'GetPlanCoupon':[{'CouponValue':'4','CouponTitle':'Oil change'}],"
            + "'customer':{'DealerID':'9','PrimaryEmail':'jane@example.com','PhoneHome':'5550100','StateID':'1',"
            + "'CustomerFName':'Jane','CustomerLName':'Customer','CustomerAddressLine1':'1 Main St','CityName':'Dover',"
            + "'CustomerZIP':'19901'},'List_States':[{'StateTitle':'Delaware','StateID':'8'}],"
            + "'cardtypes':{'1':'Visa','2':'MasterCard','3':'Amex'},'MakeOfVehicles':[{'Make':'Ford','MakeID':'3'}]}";
    /**
     * Holds a single dealer plan, so the loaded spinner has two entries: this plan at position 1
     * and another entry at position 0.
     */
    static final String PLANS = "{'success':1,'DealerPlans':[{'PlanDescription':'Gold 12 months','PlanID':'81'}]}";
    DealerWebService server;
    /**
     * Set by whichever sign-in the test performs; view(), shown() and tapBuy() read it, so they
     * need a sign-in first.
     */
    Drawer_MyPCP drawer;

    /** The stand-in's reply, written with ' for ". */
    void reply(String function, String json) {
        server.reply(function, json.replace('\'', '"'));
    }

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // Replies are registered before any sign-in so the app's first calls find them.
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        reply("planrenew", PLANS);
        reply("plandetail", PLAN_DETAIL);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Looks the id up in the view of the screen TestApp reports as current, so after a tap the ids
     * must belong to the new screen.
     */
    View view(int id) {
        return TestApp.screen(drawer).getView().findViewById(id);
    }

    String shown(int id) {
        // String.valueOf turns null text into "null" instead of throwing, so a comparison simply
        // fails.
        return String.valueOf(((TextView) view(id)).getText());
    }

    /** Opens the resell item and waits for the dealer's plans. */
    Spinner openResell() {
        drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.tap(drawer, R.id.resell);
        assertTrue(TestApp.screen(drawer) instanceof Plan_MYPCP);
        Spinner plans = (Spinner) view(R.id.spinner_PlanOR_Exprss);
        // The plan list arrives from the planrenew reply, so the test polls for the count of 2
        // rather than reading the spinner at once.
        TestApp.waitFor(() -> plans.getCount() == 2);
        return plans;
    }

    void choosePlan(Spinner plans) {
        assertEquals("Gold 12 months", plans.getItemAtPosition(1).toString());
        plans.setSelection(1);
        // The price appears only after the plandetail reply for the chosen plan is applied, so
        // later reads see plan data.
        TestApp.waitFor(() -> shown(R.id.tvPlanPriceResell).equals("$499"));
    }

    @Test
    public void choosingAPlanShowsItsTermsAndTheCustomer() {
        choosePlan(openResell());

        Map<String, String> sent = TestApp.request(server, "planrenew").fields();
        // ContractID, CustomerID, user_id, os and auth_token come from the sign-in fixtures;
        // joining them checks all five in one assertion.
        assertEquals("501 601 31 android tok-c", sent.get("ContractID") + " " + sent.get("CustomerID") + " "
                + sent.get("user_id") + " " + sent.get("os") + " " + sent.get("auth_token"));
        assertEquals("81", TestApp.request(server, "plandetail").fields().get("PlanID"));
        DateTimeFormatter date = DateTimeFormatter.ofPattern("M/d/yyyy");
        // ValidityDays 12 shows as 12 Months.
        assertEquals("12 Months", shown(R.id.tvPLanCoverageResell));
        assertEquals(LocalDate.now().format(date), shown(R.id.tvSaleDateResell));
        // Expiry is the sale date plus 12 months less one day, so a sale on the 15th of a month
        // expires on the 14th twelve months later.
        assertEquals(LocalDate.now().plusMonths(12).minusDays(1).format(date), shown(R.id.tvExiredResell));
        assertEquals("42000 Miles", shown(R.id.tvExpiredAfter_Resell));
        // etNoPLan shows CouponValue 4 and etServicePLan the CouponTitle of the single coupon; the
        // names and ZIP come from the customer block.
        assertEquals("30000 4 Oil change Jane Customer 19901", shown(R.id.et_Current_Vehicle_Mileage) + " " + shown(R.id.etNoPLan)
                + " " + shown(R.id.etServicePLan) + " " + shown(R.id.et_namePlan) + " " + shown(R.id.et_SecondNamePlan)
                + " " + shown(R.id.etZipPlan));
        assertEquals("Number of services", String.valueOf(((TextInputLayout) view(R.id.inputNo)).getHint()));

        ((RadioButton) view(R.id.radioBtn_NewVehicle)).setChecked(true);
        assertTrue(view(R.id.layout_VehcilNew).isShown());
        // Choosing a new vehicle sends modelagainstmake with the contract's MakeID 3 and the
        // customer's DealerID 9.
        Map<String, String> make = TestApp.request(server, "modelagainstmake").fields();
        assertEquals("3 9", make.get("MakeID") + " " + make.get("DealerID"));
    }

    /** Robolectric's getCurrentFocus() only answers what it is told: the window's focused view, as on a device. */
    void tapBuy() {
        Shadows.shadowOf(drawer).setCurrentFocus(drawer.getWindow().getCurrentFocus());
        view(R.id.btnBuyPlan).performClick();
    }

    /**
     * The buy request echoes these as acct and cvv2.
     */
    void typeCard() {
        ((EditText) view(R.id.et_CreditCard)).setText("4111111111111111");
        ((EditText) view(R.id.et_Ccv)).setText("123");
    }

    @Test
    public void buyingThePlanSendsThePlanVehicleAndCard() {
        choosePlan(openResell());
        typeCard();
        // Must be registered before tapBuy so the buy call finds its reply.
        reply("buyonlinecontract", "{'success':1,'message':'Your contract has been renewed'}");
        tapBuy();

        Map<String, String> sent = TestApp.request(server, "buyonlinecontract").fields();
        // state is 8, the StateID of the only List_States entry, not the customer's StateID 1;
        // creditcardtype is Visa, the name under key 1 of cardtypes.
        assertEquals("Jane Customer 8 Visa 4111111111111111 123", sent.get("firstname") + " " + sent.get("lastname") + " "
                + sent.get("state") + " " + sent.get("creditcardtype") + " " + sent.get("acct") + " " + sent.get("cvv2"));
        // Plan id, cost, total and auto-redeem flag come from the plandetail reply.
        assertEquals("81 499 529 1", sent.get("customer_plan_selected") + " " + sent.get("prefered_plan_price") + " "
                + sent.get("TotalPrice") + " " + sent.get("IsAutoReedem"));
        // Mileage, contract number and vehicle fields come from the contract block of the
        // plandetail reply.
        assertEquals("30000 C-100 O 3 40 2015 1FAHP3F20CL100001", sent.get("Mileage") + " " + sent.get("previous_contractNo")
                + " " + sent.get("vehicle_Type") + " " + sent.get("VehicleMake") + " " + sent.get("VehicleModel") + " "
                + sent.get("VehicleYear") + " " + sent.get("VIN"));
        TestApp.waitFor(() -> "Your contract has been renewed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyNeedsAPlanTheCardAndAConnectionAndReportsADecline() {
        reply("planrenew", "{'success':0,'message':'Try again later'}");
        drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.tap(drawer, R.id.resell);
        TestApp.waitFor(() -> "No Valid Data".equals(ShadowToast.getTextOfLatestToast()));
        // Buying with no plans loaded must not throw.
        tapBuy();
        reply("planrenew", PLANS);
        TestApp.tap(drawer, R.id.resell);
        Spinner plans = (Spinner) view(R.id.spinner_PlanOR_Exprss);
        TestApp.waitFor(() -> plans.getCount() == 2);
        // With plans loaded but none chosen, buying stops before the field checks, so no mileage
        // error is set.
        tapBuy();
        assertNull(((TextInputLayout) view(R.id.input_Current_Vehicle_Mileage)).getError());

        choosePlan(plans);
        tapBuy();
        // Once a plan is chosen, an empty card field gets this error.
        assertEquals("Please type here", String.valueOf(((TextInputLayout) view(R.id.input_Credit_Card)).getError()));
        typeCard();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline; the original info is
        // kept to restore below.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        tapBuy();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(network).setActiveNetworkInfo(connected);
        reply("buyonlinecontract", "{'success':0,'message':'Card declined'}");
        tapBuy();
        // Confirms the declined buy request was sent before the toast is checked.
        TestApp.request(server, "buyonlinecontract");
        // A success of 0 shows No Valid Data rather than the reply's message.
        TestApp.waitFor(() -> "No Valid Data".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelledContractStillOpensResellButNotTheShop() {
        // The replace only takes effect if the fixture contains this exact text; otherwise the
        // reply is unchanged and the wait below never sees cancelled equal to 1.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"IsCancelled\":0,\"ExpiredMessage\":\"\"",
                "\"IsCancelled\":1,\"ExpiredMessage\":\"Your contract was cancelled\""));
        drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.waitFor(() -> drawer.cancelled == 1);

        // The shop item shows the ExpiredMessage as a toast and leaves the dashboard in place.
        TestApp.tap(drawer, R.id.maintenance_place);
        assertEquals("Your contract was cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);
        TestApp.tap(drawer, R.id.resell);
        assertTrue(TestApp.screen(drawer) instanceof Plan_MYPCP);
        // Resell still requests plans for contract 501 despite the cancellation.
        assertEquals("501", TestApp.request(server, "planrenew").fields().get("ContractID"));
    }
}
