/*
 * Robolectric tests sign a customer in, open the shop from the dashboard and drive its screens
 * through the product list, search filters, gift coupons, single and cart purchases, and Pick My
 * Car bookings. Each test sets canned JSON replies by function name on the DealerWebService that
 * TestApp starts. It then acts on views of the fragment the drawer now shows, and checks the
 * fields of the recorded request and the screen that follows. start must run before any helper,
 * because it creates the server and the signed-in drawer they all use. A reply has to be
 * registered before the tap that sends its request, since several assertions read the request
 * right after the tap.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Location_FusedAPI.Location_Long_Lat;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.ShoppingAndPayment.AddCart;
import com.weltavan.ShoppingAndPayment.PickMyCar;
import com.weltavan.ShoppingAndPayment.PickMyCar_Detail;
import com.weltavan.ShoppingAndPayment.Shop_Order_Success;
import com.weltavan.ShoppingAndPayment.ShopingCard;
import com.weltavan.ShoppingAndPayment.ShoppingCard_buy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.DealerWebService;

/**
 * H1 product list, H2 search filters, H3 gift coupon, H4 buying a product, H5 cart button, H6 cart checkout,
 * H7 Pick My Car offers, H8 Pick My Car booking, H9 order confirmation (single order in H4, invoice list in H6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the shop's list shows all three products
public class ShopJobsTest {
    /**
     * Saved-card, state and country data shared by the product, coupon and Pick My Car replies.
     * Position 1 of each saved-card spinner is this one card, so purchases send credit_card_id 55;
     * the new-card form sends DE and US for state and country position 1.
     */
    static final String CARDS = "'creditcardlist':[{'card_no':'XXXX1111','card_name':'JANE','card_type':'Visa',"
            + "'expiry_date':'01-2030','credit_card_id':'55','Company':'','Address':'1 Main St','City':'Dover','Zip':'19901',"
            + "'Phone':'5550100','State':'DE','Country':'US'}],'States':[{'StateTitle':'Delaware','StateID':'8','StateCode':'DE'}],"
            + "'CountryList':[{'Name':'United States','Code':'US'}],'term_condition_url':'http://127.0.0.1:9/terms'";
    /**
     * Three products that the tests check by row. Row 0 (id 12, type 1, 49.99) is the one bought
     * and carted. Row 1 (type 9999, discount price 99) shows monthly and discount prices and has
     * no cart button. Row 2 (type 5) reads Subscribed. The filters and Makes lists fill the search
     * dialog.
     */
    static final String PRODUCTS = "{'success':1,'message':'3 products','PickMyCarEnable':'1',"
            + "'filters':[{'Name':'Price','Key':'price'}],'Makes':[{'Make':'Ford','MakeID':'3'}]," + CARDS + ",'products':["
            + product("12", "Oil change", "1", "49.99", "0", "0", "1") + "," + product("13", "Tire plan", "9999", "120", "1", "99", "0")
            + "," + product("14", "Wash club", "5", "30", "0", "0", "0") + "]}";
    /**
     * Created in start for each test; it holds replies by function name and records the requests
     * it receives.
     */
    DealerWebService server;
    /**
     * Signed-in activity whose current fragment is the screen under test.
     */
    Drawer_MyPCP drawer;

    /**
     * Only the parameters vary, so every product carries PlanID 70 and the email and phone that
     * the success screens show.
     */
    static String product(String id, String title, String type, String price, String discount, String discountPrice, String filter) {
        return "{'product_id':'" + id + "','product_title':'" + title + "','featured_img':'http://127.0.0.1:9/p.png',"
                + "'payment_type':'" + type + "','product_price':'" + price + "','payment_month':'12','product_discount':'" + discount
                + "','discount_price':'" + discountPrice + "','first_payment':'0','product_saving':'21','monthly_price':'10',"
                + "'product_filter':'" + filter + "','product_desc':'Desc','service_info':'Info','product_desc_html':'PGI+SGk8L2I+',"
                + "'icon':'http://127.0.0.1:9/i.png','PlanID':'70','email':'shop@example.com','phone':'5550111','productimg':[]}";
    }

    /** The stand-in's reply, written with ' for ". */
    void reply(String function, String json) {
        // Swapping each ' for a double quote keeps the JSON readable in Java strings, so no value
        // written this way can itself hold an apostrophe.
        server.reply(function, json.replace('\'', '"'));
    }

    @Before
    public void start() throws Exception {
        // a selection reaches the listener once, after layout, as on a device (Robolectric's own also calls it at once)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Replies are set before signIn opens the dashboard; the productlist reply serves later
        // fetches until a test registers a new one for that function.
        server = TestApp.startServer();
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        reply("productlist", PRODUCTS);
        drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        // The shop tile being shown marks the end of sign-in, and openShop taps that tile.
        TestApp.waitFor(() -> view(R.id.layoutAmazing_Place) != null && view(R.id.layoutAmazing_Place).isShown());
    }

    @After
    public void stop() {
        server.stop();
        // System properties are JVM-wide, so the setting is cleared rather than left for other
        // test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // These static fields outlive a test; the booking test writes them and expects to start
        // from 0, where its no-location toast appears.
        Location_Long_Lat.location_Lat = 0;
        Location_Long_Lat.location_Long = 0;
    }

    /** Taps the dashboard's shop tile and waits for the product list. */
    ListView openShop() {
        view(R.id.layoutAmazing_Place).performClick();
        assertTrue(TestApp.screen(drawer) instanceof ShopingCard);
        ListView list = (ListView) view(R.id.lvShopingCard);
        // getChildCount counts only laid-out rows, so reaching 3 also depends on the screen size
        // set in @Config.
        TestApp.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** A view of the screen shown (the drawer's own layout reuses some ids). */
    View view(int id) {
        return TestApp.screen(drawer).getView().findViewById(id);
    }

    String shown(int id) {
        return String.valueOf(((TextView) view(id)).getText());
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    int count(String function) {
        // Used to wait for a second fetch, or to prove that an earlier action sent no request.
        return (int) server.requests().stream().filter(r -> function.equals(r.function())).count();
    }

    /** Ticks the terms, picks the saved card and taps the screen's pay button. */
    void payWithSavedCard(int terms, int cards, int pay) {
        ((CheckBox) view(terms)).setChecked(true);
        ((Spinner) view(cards)).setSelection(1);
        // Without the ticked terms the tap only shows a terms toast. If the card spinner stays at
        // position 0, the tap opens the new-card form instead, as the last test shows.
        view(pay).performClick();
    }

    void clickRow(ListView list, int position) {
        // The position is also passed as the row id; idle then runs the pending screen change
        // before callers check the screen.
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.idle();
    }

    @Test
    public void shopListsTheProductsWithTheirPrices() {
        // The drawer menu must offer the shop entry for this customer before it is tapped.
        assertTrue(((NavigationView) drawer.findViewById(R.id.navigationView)).getMenu().findItem(R.id.maintenance_place).isVisible());
        TestApp.tap(drawer, R.id.maintenance_place);
        assertTrue(TestApp.screen(drawer) instanceof ShopingCard);
        ListView list = (ListView) view(R.id.lvShopingCard);
        TestApp.waitFor(() -> list.getChildCount() == 3);

        // request gives the newest productlist request, which the search test relies on when a
        // second one is sent.
        Map<String, String> sent = TestApp.request(server, "productlist").fields();
        assertEquals("9", sent.get("DealerID"));
        // A sum of "" proves all three fields were sent empty; a missing one would add "null" to
        // the string.
        assertEquals("", sent.get("MakeID") + sent.get("Model") + sent.get("product_filter"));
        assertEquals("Oil change", text(list.getChildAt(0), R.id.tvShoping_Dec));
        assertEquals("$49.99", text(list.getChildAt(0), R.id.tv_Payment_type));
        // Row 1, type 9999 with a discount, shows the monthly view and the discount price 99 in
        // place of a plain price.
        assertTrue(list.getChildAt(1).findViewById(R.id.tvPaymentMonthly).isShown());
        assertEquals("$99", text(list.getChildAt(1), R.id.tvPaymentDiscount));
        // Row 2, type 5, shows the word Subscribed where the others show a price.
        assertEquals("Subscribed", text(list.getChildAt(2), R.id.tv_Payment_type));
        assertTrue(view(R.id.btnPickCar).isShown());
    }

    @Test
    public void searchFilterSendsTheChosenSortMakeAndModel() {
        openShop();
        view(R.id.layoutSort_Shoping).performClick();
        // The dialog's views are looked up on the dialog, not on the fragment.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Search Filters", text(dialog.getWindow().getDecorView(), R.id.tvDialogueTitle));

        // This reply must exist first, because choosing Ford (make position 1, MakeID 3) sends
        // modelagainstmake at once, and the next line reads it.
        reply("modelagainstmake", "{'success':1,'SpecifixModels':[{'Model':'Focus','ModelID':'40'}]}");
        ((Spinner) dialog.findViewById(R.id.spinnerSort_ShopingCard)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinnerMakeShoping)).setSelection(1);
        assertEquals("3", TestApp.request(server, "modelagainstmake").fields().get("MakeID"));
        Spinner model = dialog.findViewById(R.id.spinnerModel_Shoping);
        // The one model returned plus position 0 makes two, so selection 1 is Focus.
        TestApp.waitFor(() -> model.getCount() == 2);
        model.setSelection(1);
        TestApp.idle();
        // Replaced before the search tap, so the second fetch returns one product with the message
        // "1 found".
        reply("productlist", "{'success':1,'message':'1 found','PickMyCarEnable':'1','filters':[],'Makes':[]," + CARDS
                + ",'products':[" + product("12", "Oil change", "1", "49.99", "0", "0", "1") + "]}");
        dialog.findViewById(R.id.btnSearch_ShopingDilaogue).performClick();

        // Two requests in all: one from opening the shop and one from the search.
        TestApp.waitFor(() -> count("productlist") == 2);
        Map<String, String> sent = TestApp.request(server, "productlist").fields();
        // Sort position 1 sends the filter Key "price" and the make goes as MakeID 3, while the
        // model is sent by name rather than as ModelID 40.
        assertEquals("price 3 Focus", sent.get("product_filter") + " " + sent.get("MakeID") + " " + sent.get("Model"));
        // The reply's message fills this text even though a product was found.
        TestApp.waitFor(() -> shown(R.id.tvNoShopingData).equals("1 found"));
        assertEquals(1, ((ListView) view(R.id.lvShopingCard)).getAdapter().getCount());
    }

    @Test
    public void giftCouponOpensThePurchaseWithTheCoupon() {
        openShop();
        view(R.id.imgBtnShop_Coupen).performClick();
        assertTrue(view(R.id.layoutPoPUp).isShown());
        EditText code = (EditText) view(R.id.etShop_Coupen);
        // Done with an empty code sends no request; the count of 1 below proves it, since the
        // coupon reply is only set afterwards.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        reply("giftcouponproduct", "{'success':1,'CouponCode':'GIFT10','xp_points':'50','product':"
                + product("15", "Free wash", "1", "0", "0", "0", "0") + "," + CARDS + "}");
        code.setText("GIFT10");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("GIFT10", TestApp.request(server, "giftcouponproduct").fields().get("CouponCode"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof ShoppingCard_buy);
        assertEquals(1, count("giftcouponproduct"));
        assertEquals("Free wash", shown(R.id.tvTitle_ShopBuy));
        // The label joins the reply's CouponCode and xp_points.
        assertEquals("Coupon GIFT10 : 50 XP", shown(R.id.tvCoupon_ShopBuy));
    }

    @Test
    public void productPurchaseWithASavedCardShowsTheOrder() {
        clickRow(openShop(), 0);
        assertTrue(TestApp.screen(drawer) instanceof ShoppingCard_buy);
        assertEquals("Oil change", shown(R.id.tvTitle_ShopBuy));
        assertEquals("$49.99", shown(R.id.tvPrice_ShopBuy));
        view(R.id.btnPay_ShopBuy).performClick();
        // With the terms unticked, the pay tap stops at this toast.
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());

        reply("buyproduct", "{'success':1,'message':'Order placed','order_id':'777'}");
        payWithSavedCard(R.id.checkBoxTerms_ShopBuy, R.id.spinnerCard_ShopBuy, R.id.btnPay_ShopBuy);
        Map<String, String> sent = TestApp.request(server, "buyproduct").fields();
        // Expected: the product id, the PlanID 70 that every product carries, a quantity of 1 and
        // the saved card id 55.
        assertEquals("12 70 1 55", sent.get("product_id") + " " + sent.get("PlanID") + " " + sent.get("quantity")
                + " " + sent.get("credit_card_id"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Shop_Order_Success);
        // The reply's message is toasted and its order_id shown; the email comes from the product
        // data, not from this reply.
        assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
        assertEquals("Order # 777", shown(R.id.tv_Shop_OrderID));
        assertEquals("shop@example.com", shown(R.id.tv_Shop_Order_Email));
    }

    @Test
    public void cartButtonAddsAndRemovesTheProduct() {
        ListView list = openShop();
        View cartButton = list.getChildAt(0).findViewById(R.id.imgBtn_Shoping_Cart);
        // Row 1, type 9999, has no cart button, so that product cannot be carted from the list.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgBtn_Shoping_Cart).getVisibility());

        cartButton.performClick();
        assertEquals("1", shown(R.id.tvAddcart_Count));
        assertEquals("Oil change added in cart successfully", ShadowToast.getTextOfLatestToast());
        // Cart state is kept in shared preferences by row index, here 0 for Oil change.
        assertTrue(TestApp.prefs().getBoolean("booleanarr_Name-0", false));
        // A second tap on the same button takes the product out again, and the count returns to 0.
        cartButton.performClick();
        assertEquals("0", shown(R.id.tvAddcart_Count));
        assertEquals("Oil change removed from cart successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartCheckoutBuysTheSelectedProductsAndListsTheInvoices() {
        ListView list = openShop();
        view(R.id.fl_AddCart).performClick();
        // The cart screen opens only once the cart holds something.
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).findViewById(R.id.imgBtn_Shoping_Cart).performClick();
        view(R.id.fl_AddCart).performClick();
        assertTrue(TestApp.screen(drawer) instanceof AddCart);
        ListView cart = (ListView) view(R.id.lvAddCart);
        // Each cart row shows unit price times quantity.
        assertEquals("$49.99 x 1", text(cart.getChildAt(0), android.R.id.text2));
        assertEquals("Total $49.99", shown(R.id.tvTotal_AddCart));

        reply("buycartproduct", "{'success':1,'message':'Thank you','orders':[{'success':1,'order_id':'9001'}]}");
        payWithSavedCard(R.id.checkBoxTerms_AddCart, R.id.spinnerCard_AddCart, R.id.btnPay_AddCart);
        Map<String, String> sent = TestApp.request(server, "buycartproduct").fields();
        // product_id and quantity end each value with ||, so one item gives "12||" and "1||",
        // while the card id is sent once as 55.
        assertEquals("12|| 1|| 55", sent.get("product_id") + " " + sent.get("quantity") + " " + sent.get("credit_card_id"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Shop_Order_Success);
        ListView invoices = (ListView) view(R.id.lvshop_success);
        // One invoice row per entry in the reply's orders list.
        TestApp.waitFor(() -> invoices.getChildCount() == 1);
        assertEquals("Invoice # 9001", text(invoices.getChildAt(0), R.id.btnShopOrder_Id));
        assertEquals("shop@example.com 5550111", shown(R.id.tv_Shop_Order_Email) + " " + shown(R.id.tv_Shop_Order_Phone));
        // Checkout resets the shop's cart counter, read here through ShopingCard's static field.
        assertEquals("0", String.valueOf(ShopingCard.tvAddcart_Count.getText()));
    }

    /**
     * A pick-up point at lat 40.0, lng -75.0 and one offer priced at a fixed 25 plus 1.50 per
     * mile. The booking test measures the customer's distance from this point.
     */
    static final String OFFERS = "{'success':1,'message':'Pick-up near you','lat':'40.0','lng':'-75.0','email':'pick@example.com',"
            + "'phone':'5550122'," + CARDS + ",'products':[{'pick_my_car_id':'4','title':'Airport run',"
            + "'featured_img':'http://127.0.0.1:9/c.png','per_miles_amount':'1.50','fixed_price':'25','description_html':'PGI+SGk8L2I+'}]}";

    ListView openPickMyCar() {
        reply("pickmycar", OFFERS);
        openShop();
        view(R.id.btnPickCar).performClick();
        assertTrue(TestApp.screen(drawer) instanceof PickMyCar);
        // The Pick My Car screen reuses the shop's list id, and one offer gives one row.
        TestApp.waitFor(() -> ((ListView) view(R.id.lvShopingCard)).getChildCount() == 1);
        return (ListView) view(R.id.lvShopingCard);
    }

    @Test
    public void pickMyCarListsTheOffers() {
        ListView list = openPickMyCar();

        // The offers request carries CustomerID 601 for the signed-in customer.
        assertEquals("601", TestApp.request(server, "pickmycar").fields().get("CustomerID"));
        // Opening the offers starts the location service, whose static fields hold the fix the
        // booking reads.
        assertEquals(Location_Long_Lat.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertEquals("Airport run", text(list.getChildAt(0), R.id.tvShoping_Dec));
        // per_miles_amount 1.50 shows as a per-mile price, and fixed_price 25 is formatted to two
        // decimals.
        assertEquals("$1.50/mile", text(list.getChildAt(0), R.id.tvPaymentDiscount));
        assertEquals("$25.00", text(list.getChildAt(0), R.id.tv_Payment_type));
        // The marketplace tab leads back to the product list.
        view(R.id.layout_MarketPlace).performClick();
        assertTrue(TestApp.screen(drawer) instanceof ShopingCard);
    }

    @Test
    public void pickMyCarBookingWaitsForTheLocationAndChargesTheMiles() {
        clickRow(openPickMyCar(), 0);
        assertTrue(TestApp.screen(drawer) instanceof PickMyCar_Detail);
        assertEquals("Airport run", shown(R.id.tvTitle_PickMyCar));
        payWithSavedCard(R.id.checkBoxTerms_PickMyCar, R.id.spinnerCard_PickMyCar, R.id.btnPay_PickMyCar);
        // With the fix still at 0, the booking toasts and opens the system location settings for a
        // result.
        assertEquals("Unable to find your location. Please turn on location.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(drawer).getNextStartedActivityForResult().intent.getAction());

        // back from the settings with a fix 0.1 degree of longitude (5.31 miles) west of the dealer
        Location_Long_Lat.location_Lat = 40.0;
        Location_Long_Lat.location_Long = -75.1;
        // Passing the settings result with the detail screen's request code makes it read the new
        // fix and show the distance.
        drawer.onActivityResult(PickMyCar_Detail.LOCATION_SETTINGS, Activity.RESULT_OK, null);
        assertEquals("Distance: 5.31 miles", shown(R.id.tvDistance_PickMyCar));
        reply("buypickmycar", "{'success':1,'message':'Booked','order_id':'31'}");
        // Terms and card are still chosen, so this tap alone sends the booking.
        view(R.id.btnPay_PickMyCar).performClick();
        Map<String, String> sent = TestApp.request(server, "buypickmycar").fields();
        // Miles go out as 5.31, and the total is the fixed 25 plus 1.50 per mile over that
        // distance, about 32.96.
        assertEquals("4 5.31 32.96", sent.get("pick_my_car_id") + " " + sent.get("miles") + " " + sent.get("total_amount"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Shop_Order_Success);
        assertEquals("Order # 31", shown(R.id.tv_Shop_OrderID));
    }

    @Test
    public void newCardPaymentChecksTheCardBeforeSendingIt() {
        clickRow(openShop(), 0);
        ((CheckBox) view(R.id.checkBoxTerms_ShopBuy)).setChecked(true);
        // Terms are ticked but no saved card is picked, so the pay tap opens the new-card form
        // instead of buying.
        view(R.id.btnPay_ShopBuy).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btnBuyShop_Pay).performClick();
        // Submitting the empty form flags the name field first.
        assertEquals("Please type here", String.valueOf(((TextInputLayout) form.findViewById(R.id.input_BuyShopName)).getError()));

        String[] values = {"JANE DOE", "4111111111111111", "123", "1 Main St", "Dover", "19901"};
        int[] ids = {R.id.et_NameBuyShop, R.id.et_CreditCard_buy, R.id.et_Ccv_Buy, R.id.et_AddressBuyShop, R.id.et_CityBuyShop, R.id.et_ZipBuyShop};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.btnBuyShop_Pay).performClick();
        // With all text filled but card type still at position 0, the form is refused with this
        // toast.
        assertEquals("Please select correct credit card type.", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinner_CardType_Shop)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerStateShopName)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerCountryShopName)).setSelection(1);
        // Selections reach their listeners only after layout, as set in start, so idle runs them
        // before the form is sent.
        TestApp.idle();
        form.findViewById(R.id.btnBuyShop_Pay).performClick();

        Map<String, String> sent = TestApp.request(server, "buyproduct").fields();
        // Card type position 1 gives Visa, and state and country give the DE and US codes from
        // CARDS; the card number goes out as typed.
        assertEquals("4111111111111111 Visa DE US", sent.get("card_no") + " " + sent.get("card_type") + " " + sent.get("State")
                + " " + sent.get("Country"));
    }
}
