/*
 * Walks through the customer's profile and billing screens under Robolectric. profile signs in,
 * waits for the dashboard to be stored and opens the profile menu, and tap then clicks through the
 * screens by view id. Each test registers JSON replies before the action that needs them, types
 * with type and presses buttons with press, which returns the latest toast. sent reads the form
 * fields the server recorded, and neverSent shows that a refused form sent nothing. Some ids the
 * tests expect are not in these fixtures, such as CustomerID 601, ContractID 501 and user_id 31;
 * they come with TestApp's customer data.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Profile_MYPCP.AddFile_Glovie;
import com.weltavan.Profile_MYPCP.Billing_Payment;
import com.weltavan.Profile_MYPCP.Glovie;
import com.weltavan.Profile_MYPCP.PaymentOrders;
import com.weltavan.Profile_MYPCP.ProfilePoints_Gift;
import com.weltavan.Profile_MYPCP.Your_Profile;
import com.weltavan.ShoppingAndPayment.ShoppingCard_buy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import webservice.DealerWebService;

/**
 * F1 the profile menu, F2 updating the profile, F3 program details, F4-F7 the glovebox (list, add, edit, delete),
 * F8 the billing menu, F9-F12 saved credit cards (list, add, edit, delete), F13 my orders, F14 buying again,
 * F15 sharing an order's XP points, F16 the product purchase history.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The profile reply. stateindex 1 picks the second state, whose StateID 44 is sent on save,
     * and CountryID 2 is sent as the country.
     */
    static final String PROFILE = """
            {"success":1,"stateindex":1,"CustomerImage":"http://127.0.0.1:9/me.png",
             "customer":{"CustomerFName":"Jane","CustomerLName":"Customer","CustomerAddressLine1":"1 Main St",
              "PhoneHome":"555-010-0100","PrimaryEmail":"jane@example.com","CityName":"Springfield","CustomerZIP":"12345",
              "CountryID":"2","CustomerDOB":"01/02/1980"},
             "countrylist":[{"nicename":"Canada","id":"1"},{"nicename":"United States","id":"2"}],
             "statelist":[{"StateTitle":"Alaska","StateID":"10"},{"StateTitle":"Texas","StateID":"44"}]}""";
    /**
     * One item, glovie_id 7, holding one picture, glovie_doc_id 70, which the edit and scroll
     * tests remove or multiply. The empty-glovebox message is present even though an item is
     * listed.
     */
    static final String GLOVEBOX = """
            {"success":1,"glovie_message":"Your glovebox is empty","glovie_list":[{"Title":"Insurance",
             "Description":"Policy 42","isDoc":"1","glovie_id":"7",
             "doc_list":[{"glovie_doc_id":"70","glovie_img":"http://127.0.0.1:9/policy.jpg"}]}]}""";
    /**
     * One saved card, id 81. Its single state and single country are sent by code. actual_card_no
     * fills the edit form, while card_no is the masked form shown in rows.
     */
    static final String CARDS = """
            {"success":1,"message":"No saved cards","creditcardlist":[{"card_no":"************1111","card_name":"JANE CUSTOMER",
             "card_type":"Visa","expiry_date":"04-2030","actual_card_no":"4111111111111111","ccv2":"123","credit_card_id":"81",
             "Company":"","Address":"1 Main St","City":"Springfield","Zip":"12345","Phone":"555-010-0100","State":"TX",
             "Country":"US"}],
             "States":[{"StateTitle":"Texas","StateID":"44","StateCode":"TX"}],"CountryList":[{"Name":"United States","Code":"US"}]}""";
    /**
     * One order of product 300. The top-level couponcode is what sharing sends, and the second
     * filter's Name is sent as search_month. xp_points 20 together with enable_xp_points 1
     * produces the sharing label.
     */
    static final String ORDERS = """
            {"success":1,"couponcode":"GIFT10","message":"No orders","States":[],"CountryList":[],"creditcardlist":[],
             "filters":[{"Name":"Last 30 days"},{"Name":"Last 6 months"}],
             "products":[{"product_title":"Brake pads","PurchaseDate":"03-01-2024","final_amount":"49.99",
              "order_status":"Delivered","featured_img":"http://127.0.0.1:9/p.png","isProduct":"1","enable_xp_points":"1",
              "xp_points":"20","coupon_text":"Enjoy your gift","product_id":"300","order_id":"900"}]}""";
    /**
     * A new server for each test, started in start and stopped in stop.
     */
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // Every test begins with the default dashboard. Tests that change it register their own
        // customerhome reply before calling profile.
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Signs in, lets the dashboard load and opens the profile menu. */
    private Drawer_MyPCP profile() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        // Waiting for the dashboard request and for IsMainaintance in the preferences means the
        // dashboard reply has been stored before the profile menu, which depends on it, is opened.
        TestApp.request(server, "customerhome");
        TestApp.waitFor(() -> TestApp.prefs().contains("IsMainaintance"));
        TestApp.tap(drawer, R.id.ur_profile);
        return drawer;
    }

    /** Taps the views of the screens in turn and returns the screen the last one opened. */
    private static Fragment tap(Drawer_MyPCP drawer, int... ids) {
        // Each id is looked up on the screen shown at that moment, and idle lets the tap's screen
        // change finish. The ids can therefore belong to successive screens.
        for (int id : ids) {
            TestApp.screen(drawer).getView().findViewById(id).performClick();
            TestApp.idle();
        }
        return TestApp.screen(drawer);
    }

    /** The row of the screen's list, once the list has it. */
    private static View row(Fragment screen, int listId, int position) {
        ListView list = screen.getView().findViewById(listId);
        // Waits for the adapter to exist and to hold the row, then builds the row through the
        // adapter, so rows that have not been drawn can be read too.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(Fragment screen, int listId) {
        // Reads the count at once without waiting, so it is called only after a toast shows that
        // the list has changed.
        return ((ListView) screen.getView().findViewById(listId)).getAdapter().getCount();
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** Types into each field (id, text, id, text...) the way a user does, which also gives it the focus. */
    private static void type(View parent, Object... idsAndTexts) {
        // Arguments come in id, text pairs. An odd count makes the loop throw when it reads the
        // text for the last id.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            EditText field = parent.findViewById((Integer) idsAndTexts[i]);
            // Focus is set on the shadow of the field's own activity, found from its context,
            // rather than on a drawer kept here.
            Shadows.shadowOf((Activity) field.getContext()).setCurrentFocus(field);
            field.setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Presses the button and returns the latest toast. */
    private static String press(View parent, int id) {
        parent.findViewById(id).performClick();
        TestApp.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String error(View parent, int id) {
        // A field with no error gives "null".
        return String.valueOf(((TextInputLayout) parent.findViewById(id)).getError());
    }

    private static void confirm() {
        // android.R.id.button1 is the positive button of the platform alert dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestApp.idle();
    }

    /** Opens the credit card form with the button and returns it. */
    private static View card(View button) {
        button.performClick();
        TestApp.idle();
        // The form is a dialog, so its root view is reached through its pay button.
        return ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyShop_Pay).getRootView();
    }

    private static void toasted(String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Map<String, String> sent(String function) {
        return TestApp.request(server, function).fields();
    }

    private boolean neverSent(String function) {
        // idle runs first so the click's queued work has finished and any request it sends is
        // recorded before the check.
        TestApp.idle();
        return server.requests().stream().noneMatch(r -> function.equals(r.function()));
    }

    @Test
    public void profileMenuFollowsTheDashboard() {
        // With the shopping cart off, billing is hidden. With salesperson chat on and FIManagerID
        // 0, the change-salesperson row is shown.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"ShopingCartEnable\":\"1\"", "\"ShopingCartEnable\":\"0\"")
                .replace("\"SalesPersonChatEnable\":\"0\"", "\"SalesPersonChatEnable\":\"1\",\"FIManagerID\":\"0\""));
        View menu = profile().findViewById(R.id.frameLay_Fragment);

        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_UpdateInfo).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_Glovie).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_BillingSubs).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_ChangeSalesPerson).getVisibility());
    }

    @Test
    public void vcsCustomerOpensTheProfileWithoutBilling() {
        // The brace is escaped because replaceFirst takes a regular expression. Only the first
        // brace is replaced, so the VCS flags land at the top level of the reply.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replaceFirst("\\{", "{\"VcsXpEnable\":\"1\",\"VcsGeofencing\":\"0\","
                + "\"VcsQuickspecialEnable\":\"0\",\"VcsChatEnable\":\"0\","));
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER.replace("\"isVcsUser\":\"0\"", "\"isVcsUser\":\"1\""));
        // strVcsXpEnable is static on the drawer and is set when the dashboard reply is read, so
        // the test waits for it before opening the profile.
        TestApp.waitFor(() -> "1".equals(Drawer_MyPCP.strVcsXpEnable));
        TestApp.tap(drawer, R.id.ur_profile);

        assertTrue(TestApp.screen(drawer) instanceof Your_Profile);
        assertEquals(View.GONE, drawer.findViewById(R.id.layout_BillingSubs).getVisibility());
    }

    @Test
    public void updateProfileLoadsTheFormAndSavesIt() {
        server.reply("customerprofile", PROFILE);
        server.reply("customerprofileupdate", "{\"success\":1,\"message\":\"Profile updated\"}");
        Drawer_MyPCP drawer = profile();
        View form = tap(drawer, R.id.layout_UpdateInfo).getView();
        // The form shows names in upper case, so the wait is for the upper-cased first name.
        TestApp.waitFor(() -> text(form, R.id.et_firstName).equals("JANE"));
        assertEquals("601", sent("customerprofile").get("CustomerID"));
        assertEquals("01/02/1980", text(form, R.id.tvDOb));
        // stateindex 1 selects the second state, which the spinner shows in upper case.
        assertEquals("TEXAS", String.valueOf(((Spinner) form.findViewById(R.id.spinnerState)).getSelectedItem()));

        type(form, R.id.et_firstName, "Janet");
        press(form, R.id.saveProfile);
        Map<String, String> fields = sent("customerprofileupdate");
        // Typed text is upper-cased on save, and the unchanged email is upper-cased as well.
        assertEquals("JANET", fields.get("CustomerFName"));
        assertEquals("JANE@EXAMPLE.COM", fields.get("Email"));
        assertEquals("2", fields.get("Country"));
        assertEquals("44", fields.get("State"));
        // With the password fields left empty, no password change is sent.
        assertNull(fields.get("isPasswordUpdate"));
        toasted("Profile updated");
        assertEquals("JANET", TestApp.prefs().getString("CustomerName", null));
        // After saving, the new first name is stored in the preferences and shown as the toolbar
        // title.
        assertEquals("JANET", String.valueOf(Drawer_MyPCP.toolbar.getTitle()));
    }

    @Test
    public void updateProfileChecksFieldsAndThePasswordChange() {
        server.reply("customerprofile", PROFILE);
        server.reply("customerprofileupdate", "{\"success\":1,\"message\":\"Profile updated\"}");
        View form = tap(profile(), R.id.layout_UpdateInfo).getView();
        TestApp.waitFor(() -> text(form, R.id.et_firstName).equals("JANE"));

        // A single space is refused like an empty last name.
        type(form, R.id.et_LastName, " ");
        press(form, R.id.saveProfile);
        assertEquals("Please type here", error(form, R.id.inputUpdate_LastName));
        // The checks run in order: a wrong old password, then a new password equal to the old one,
        // then a confirmation that does not match.
        type(form, R.id.et_LastName, "Customer", R.id.et_Password_Old, "wrong");
        assertEquals("Type correct old password", press(form, R.id.saveProfile));
        // "secret" passes as the old password, so it matches the signed-in customer's password.
        // The same text as the new password is refused.
        type(form, R.id.et_Password_Old, "secret", R.id.et_Password_Update, "secret");
        assertEquals("Old and new Password cannot be same", press(form, R.id.saveProfile));
        type(form, R.id.et_Password_Update, "newer", R.id.et_Password_Confirm, "other");
        assertEquals("Confirm password is incorrect", press(form, R.id.saveProfile));
        // None of the refused saves reached the server.
        assertTrue(neverSent("customerprofileupdate"));

        type(form, R.id.et_Password_Confirm, "newer");
        press(form, R.id.saveProfile);
        // With a valid change, isPasswordUpdate is 1 and the new password is sent.
        assertEquals("1", sent("customerprofileupdate").get("isPasswordUpdate"));
        assertEquals("newer", sent("customerprofileupdate").get("newpassword"));
    }

    @Test
    public void programDetailsShowTheCustomerAndValidity() {
        View detail = tap(profile(), R.id.layout_UrProgram).getView();

        assertEquals("Jane Customer (jane)", text(detail, R.id.tvProgCustomer));
        // The validity text puts the date on a second line.
        assertEquals("Valid until:\n12-31-2030", text(detail, R.id.tvProgValidity));
        assertEquals(View.GONE, detail.findViewById(R.id.tvProgStatus).getVisibility());
    }

    @Test
    public void gloveboxListsTheItems() {
        server.reply("customerglovie", GLOVEBOX);
        Fragment glovebox = tap(profile(), R.id.layout_Glovie);
        View row = row(glovebox, R.id.lv_Glovie, 0);

        // The glovebox is requested by contract, not by customer.
        assertEquals("501", sent("customerglovie").get("ContractID"));
        assertEquals("Insurance", text(row, R.id.tvTitle_Glovie));
        assertEquals("Policy 42", text(row, R.id.tvDescGlovie));
        // The empty-glovebox message is set from the reply even though the list has an item.
        assertEquals("Your glovebox is empty", text(glovebox.getView(), R.id.tvNoGlovie));
    }

    @Test
    public void gloveboxAddsAnItemOnceTitleAndDescriptionAreTyped() {
        server.reply("customerglovie", GLOVEBOX);
        server.reply("customergloviesave", "{\"success\":1,\"message\":\"Glovebox item saved\"}");
        Drawer_MyPCP drawer = profile();
        // The add button opens an empty form from the glovebox screen.
        View form = tap(drawer, R.id.layout_Glovie, R.id.imgBtn_Add).getView();

        type(form, R.id.et_TitleDesc, "Winter tires");
        press(form, R.id.imgBtnSave);
        // A description without a title is refused on the title field.
        assertEquals("Please type here", error(form, R.id.input_Title_add));
        assertTrue(neverSent("customergloviesave"));

        type(form, R.id.et_TitleAdd, "Tires");
        press(form, R.id.imgBtnSave);
        Map<String, String> fields = sent("customergloviesave");
        assertEquals("Tires", fields.get("Title"));
        assertEquals("Winter tires", fields.get("Description"));
        // With no pictures added, no NoImages field is sent.
        assertNull(fields.get("NoImages"));
        // A successful save goes back to the glovebox list.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Glovie);
        assertEquals("Glovebox item saved", ShadowToast.getTextOfLatestToast());
    }

    private static void removeFirstPicture(View form) {
        RecyclerView pictures = form.findViewById(R.id.recyclerview);
        // The picture row appears only after the item's pictures load, so the wait comes before
        // the delete tap, which asks for confirmation.
        TestApp.waitFor(() -> pictures.findViewHolderForAdapterPosition(0) != null);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_Delete_recycle).performClick();
        confirm();
    }

    /** An edit cancelled after removing a picture, then an edit that removes it and saves. */
    @Test
    public void gloveboxEditsAnItemAndDropsARemovedPicture() {
        server.reply("customerglovie", GLOVEBOX);
        server.reply("customerglovieedit", "{\"success\":1,\"message\":\"Glovebox item updated\"}");
        Drawer_MyPCP drawer = profile();
        // The first edit removes the picture and is then cancelled.
        row(tap(drawer, R.id.layout_Glovie), R.id.lv_Glovie, 0).findViewById(R.id.btn_Edit).performClick();
        removeFirstPicture(TestApp.screen(drawer).getView());
        press(TestApp.screen(drawer).getView(), R.id.imgBtnCancel);
        // Reopening the item lets the picture be removed again, so the cancelled removal was
        // dropped.
        row(tap(drawer, R.id.layout_Glovie), R.id.lv_Glovie, 0).findViewById(R.id.btn_Edit).performClick();
        View form = TestApp.screen(drawer).getView();
        assertTrue(TestApp.screen(drawer) instanceof AddFile_Glovie);
        assertEquals("Insurance", text(form, R.id.et_TitleAdd));

        removeFirstPicture(form);
        type(form, R.id.et_TitleDesc, "Policy 43");
        press(form, R.id.imgBtnSave);

        Map<String, String> fields = sent("customerglovieedit");
        assertEquals("7", fields.get("glovie_id"));
        // Sent as ",70", with the removed id after a leading comma. The id appears once, so the
        // cancelled edit's removal did not carry into this one.
        assertEquals(",70", fields.get("glovie_doc_id"));
        assertEquals("Policy 43", fields.get("Description"));
        toasted("Glovebox item updated");
    }

    /** More pictures than the row shows: scrolling back binds each into its own row, not a row scrolled away; a removed
     *  picture that is still sliding out ignores a tap. */
    @Test
    public void gloveboxPicturesScrollIntoTheirOwnRowsAndARemovedOneIgnoresATap() {
        // Twelve pictures: 70, followed by 71 to 711.
        StringBuilder pictures = new StringBuilder("{\"glovie_doc_id\":\"70\",\"glovie_img\":\"http://127.0.0.1:9/policy.jpg\"}");
        for (int i = 1; i < 12; i++) {
            pictures.append(",{\"glovie_doc_id\":\"7" + i + "\",\"glovie_img\":\"http://127.0.0.1:9/p" + i + ".jpg\"}");
        }
        // Replaces GLOVEBOX's single picture with the twelve; the item's other fields stay as they
        // are.
        server.reply("customerglovie", GLOVEBOX.replace("{\"glovie_doc_id\":\"70\",\"glovie_img\":\"http://127.0.0.1:9/policy.jpg\"}", pictures));
        Drawer_MyPCP drawer = profile();
        row(tap(drawer, R.id.layout_Glovie), R.id.lv_Glovie, 0).findViewById(R.id.btn_Edit).performClick();
        View form = TestApp.screen(drawer).getView();
        RecyclerView list = form.findViewById(R.id.recyclerview);
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Scrolling to the end binds positions 7 to 11, whose image views and drawables are
        // recorded.
        list.scrollToPosition(11);
        TestApp.idle();
        Map<ImageView, Drawable> scrolledAway = new HashMap<>();
        for (int i = 7; i < 12; i++) {
            ImageView picture = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgRecycler);
            scrolledAway.put(picture, picture.getDrawable());
        }
        list.scrollToPosition(0);
        TestApp.idle();
        // Back at the top, each of those image views still holds the very same drawable. No
        // picture loaded for an earlier position was set into a view that had scrolled away.
        scrolledAway.forEach((picture, drawable) -> assertSame(drawable, picture.getDrawable()));

        // Kept before the removal so the tap below reaches the row that is sliding out.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        removeFirstPicture(form);
        first.findViewById(R.id.imgRecycler).performClick();
        // The removal took the list from 12 to 11, and the tap on the removed picture changed
        // nothing.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void gloveboxDeletesAnItemAfterConfirming() {
        server.reply("customerglovie", GLOVEBOX);
        server.reply("customergloviedelete", "{\"success\":1,\"message\":\"Glovebox item deleted\"}");
        Fragment glovebox = tap(profile(), R.id.layout_Glovie);
        row(glovebox, R.id.lv_Glovie, 0).findViewById(R.id.btn_Delete).performClick();

        // Deleting asks for confirmation first.
        assertEquals("Are you sure you to want delete this Glovie?",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        confirm();
        assertEquals("7", sent("customergloviedelete").get("glovie_id"));
        toasted("Glovebox item deleted");
        // The deleted item's row is gone once the toast has shown.
        assertEquals(0, rows(glovebox, R.id.lv_Glovie));
    }

    @Test
    public void billingMenuOpensWhenMaintenanceIsOn() {
        Drawer_MyPCP drawer = profile();
        // The default dashboard has the shopping cart on, so billing is shown.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.layout_BillingSubs).getVisibility());

        assertTrue(tap(drawer, R.id.layout_Billing_Sub) instanceof Billing_Payment);
    }

    @Test
    public void savedCardsAreListed() {
        server.reply("creditcardlist", CARDS);
        Fragment cards = tap(profile(), R.id.layout_Billing_Sub, R.id.layout_PaymentOptions);
        View row = row(cards, R.id.lvPayement, 0);

        // Saved cards are requested by user id.
        assertEquals("31", sent("creditcardlist").get("user_id"));
        assertEquals(View.VISIBLE, cards.getView().findViewById(R.id.lvPayement).getVisibility());
        // The row joins the card type and the masked number.
        assertEquals("Visa ************1111", text(row, R.id.tvPayment_Visa));
        assertEquals("JANE CUSTOMER", text(row, R.id.tvPaymentCredit_Owner));
        assertEquals("Expires 04-2030", text(row, R.id.tv_Payment_Expires));
    }

    @Test
    public void addingACardChecksItsTypeAndListsItMasked() {
        server.reply("creditcardlist", CARDS);
        server.reply("addcreditcard", "{\"success\":1,\"message\":\"Card added\",\"credit_card_id\":\"82\"}");
        Fragment cards = tap(profile(), R.id.layout_Billing_Sub, R.id.layout_PaymentOptions);
        row(cards, R.id.lvPayement, 0);
        View form = card(cards.getView().findViewById(R.id.btnAddcreditCard));
        type(form, R.id.et_NameBuyShop, "Jane Customer", R.id.et_CreditCard_buy, "5500000000000004",
                R.id.et_AddressBuyShop, "1 Main St", R.id.et_CityBuyShop, "Springfield", R.id.et_ZipBuyShop, "12345");
        for (int spinner : new int[] {R.id.spinner_CardType_Shop, R.id.spinnerStateShopName, R.id.spinnerCountryShopName}) {
            ((Spinner) form.findViewById(spinner)).setSelection(1);
        }
        // Type index 1 does not fit the number, so the card is refused before any request goes
        // out.
        assertEquals("Please select correct credit card type.", press(form, R.id.btnBuyShop_Pay));
        assertTrue(neverSent("addcreditcard"));

        ((Spinner) form.findViewById(R.id.spinner_CardType_Shop)).setSelection(3);
        // Type index 3 fits this number, and that type is what the request below sends.
        press(form, R.id.btnBuyShop_Pay);
        Map<String, String> fields = sent("addcreditcard");
        assertEquals("5500000000000004", fields.get("card_no"));
        assertEquals("Mastercard", fields.get("card_type"));
        // The state and country lists have one entry each, yet index 1 sends TX and US, so index 0
        // holds an entry ahead of them.
        assertEquals("TX", fields.get("State"));
        assertEquals("US", fields.get("Country"));
        toasted("Card added");
        // The add reply holds no card number, so the new row masks the typed one: of the 16
        // digits, the first 12 become stars and the last 4, 0004, stay.
        assertEquals("Mastercard ************0004", text(row(cards, R.id.lvPayement, 0), R.id.tvPayment_Visa));
    }

    @Test
    public void editingACardSendsItPrefilledAndReplacesTheRow() {
        server.reply("creditcardlist", CARDS);
        server.reply("updatecreditcard", "{\"success\":1,\"message\":\"Card updated\"}");
        Fragment cards = tap(profile(), R.id.layout_Billing_Sub, R.id.layout_PaymentOptions);
        View form = card(row(cards, R.id.lvPayement, 0).findViewById(R.id.btnPayment_Edit));
        // Opened from a row, the form becomes an update form filled from that card.
        assertEquals("Update", text(form, R.id.btnBuyShop_Pay));
        // The full number comes from actual_card_no, not from the masked card_no.
        assertEquals("4111111111111111", text(form, R.id.et_CreditCard_buy));

        type(form, R.id.et_NameBuyShop, "Jane Q Customer");
        press(form, R.id.btnBuyShop_Pay);
        Map<String, String> fields = sent("updatecreditcard");
        assertEquals("81", fields.get("credit_card_id"));
        // Fields left untouched are sent with the card's stored values.
        assertEquals("Visa", fields.get("card_type"));
        assertEquals("04-2030", fields.get("expiry_date"));
        assertEquals("TX", fields.get("State"));
        toasted("Card updated");
        // The edited row is replaced in place and shows the name in upper case.
        assertEquals("JANE Q CUSTOMER", text(row(cards, R.id.lvPayement, 0), R.id.tvPaymentCredit_Owner));
    }

    @Test
    public void deletingACardRemovesItsRow() {
        server.reply("creditcardlist", CARDS);
        server.reply("deletecreditcard", "{\"success\":1,\"message\":\"Card deleted\"}");
        Fragment cards = tap(profile(), R.id.layout_Billing_Sub, R.id.layout_PaymentOptions);
        // The delete button asks for confirmation before sending.
        row(cards, R.id.lvPayement, 0).findViewById(R.id.btnDelete).performClick();
        confirm();

        assertEquals("81", sent("deletecreditcard").get("credit_card_id"));
        toasted("Card deleted");
        assertEquals(0, rows(cards, R.id.lvPayement));
    }

    @Test
    public void ordersAreListedAndFiltered() {
        server.reply("myorderlist", ORDERS);
        Fragment orders = tap(profile(), R.id.layout_Billing_Sub, R.id.layout_YourOrders);
        View row = row(orders, R.id.lvOrders, 0);

        // The first load sends an empty search_month, which means no filter.
        assertEquals("", sent("myorderlist").get("search_month"));
        assertEquals("Brake pads", text(row, R.id.tvTitle_orders));
        // Date, price and points are shown with the labels "Purchased ", "$" and " Pts Sharing".
        assertEquals("Purchased 03-01-2024", text(row, R.id.tv_Orders_date));
        assertEquals("$49.99", text(row, R.id.tvOrderPRice));
        assertEquals("Delivered", text(row, R.id.tvOrder_Status));
        assertEquals("20 Pts Sharing", text(row, R.id.tv_Orders_Points));

        ((Spinner) orders.getView().findViewById(R.id.spinnerOrders)).setSelection(1);
        // Choosing the second filter sends its Name as search_month, so the test waits for that
        // request.
        TestApp.waitFor(() -> "Last 6 months".equals(sent("myorderlist").get("search_month")));
    }

    @Test
    public void buyingAgainOpensTheCartWithTheProduct() {
        server.reply("myorderlist", ORDERS);
        server.reply("productdetail", """
                {"success":1,"message":"Product loaded","term_condition_url":"http://127.0.0.1:9/terms",
                 "creditcardlist":[],"States":[],"CountryList":[],
                 "product":{"product_id":"300","product_title":"Brake pads","product_desc":"Front pads","product_price":"49.99",
                  "payment_type":"1","payment_month":"1","service_info":"Fitted in store","product_discount":"0",
                  "product_saving":"0","discount_price":"49.99","product_desc_html":"","icon":"http://127.0.0.1:9/i.png",
                  "monthly_price":"0","PlanID":"5","email":"shop@example.com","phone":"5550100","productimg":[]}}""");
        Drawer_MyPCP drawer = profile();
        row(tap(drawer, R.id.layout_Billing_Sub, R.id.layout_YourOrders), R.id.lvOrders, 0)
                .findViewById(R.id.btn_Orders_BuyNow).performClick();

        // Buy Now requests the product by the order's product_id.
        assertEquals("300", sent("productdetail").get("product_id"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof ShoppingCard_buy);
        assertEquals("Brake pads", text(TestApp.screen(drawer).getView(), R.id.tvTitle_ShopBuy));
        // The product's PlanID is stored in the preferences for the cart.
        assertEquals("5", TestApp.prefs().getString("PlanIDShop", null));
    }

    @Test
    public void sharingAnOrdersPointsChecksTheMailAndSendsTheCoupon() {
        server.reply("myorderlist", ORDERS);
        server.reply("giftcouponcode", "{\"success\":1,\"message\":\"Gift sent\"}");
        Drawer_MyPCP drawer = profile();
        row(tap(drawer, R.id.layout_Billing_Sub, R.id.layout_YourOrders), R.id.lvOrders, 0)
                .findViewById(R.id.tv_Orders_Points).performClick();
        // Tapping the points label opens the gift screen.
        View gift = TestApp.screen(drawer).getView();
        assertTrue(TestApp.screen(drawer) instanceof ProfilePoints_Gift);
        assertEquals("Brake pads", text(gift, R.id.tvProfilepoint_Title));
        // The gift text is filled from the order's coupon_text.
        assertEquals("Enjoy your gift", text(gift, R.id.etDetail_PRofilePoint));

        type(gift, R.id.et_Email_Profile_Point, "friend@");
        // An address with nothing after the @ is refused, and nothing is sent.
        assertEquals("Please type correct email", press(gift, R.id.btnProfielPoint_Send));
        assertTrue(neverSent("giftcouponcode"));
        type(gift, R.id.et_Email_Profile_Point, "friend@example.com");
        press(gift, R.id.btnProfielPoint_Send);

        Map<String, String> fields = sent("giftcouponcode");
        assertEquals("300", fields.get("product_id"));
        assertEquals("20", fields.get("xp_points"));
        // The coupon code comes from the top level of the order list reply, not from the order
        // itself.
        assertEquals("GIFT10", fields.get("CouponCode"));
        // Once the gift is sent, the app goes back to the order list.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof PaymentOrders);
        assertEquals("Gift sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productHistoryListsThePlans() {
        server.reply("ldsorderlist", """
                {"success":1,"message":"No history","filters":[{"Name":"All"}],"orders":[{"product_title":"Tire protection",
                 "Plan_Month":"36","Plan_Mileage":"36000","PaymentDate":"02-01-2024","CustomerPrice":"399.5"}]}""");
        View row = row(tap(profile(), R.id.layout_Billing_Sub, R.id.layout_Product_History), R.id.lvOrders, 0);

        assertEquals("", sent("ldsorderlist").get("search_month"));
        assertEquals("Tire protection", text(row, R.id.tvProductHist_Title));
        // Plan_Month and Plan_Mileage are joined as months and miles.
        assertEquals("36 Months/36000 Miles", text(row, R.id.tvProductHist_Month_Mile));
        assertEquals("Purchased: 02-01-2024", text(row, R.id.tvProductHist_date));
        // 399.5 is shown with two decimals, as $399.50.
        assertEquals("Price: $399.50", text(row, R.id.tv_ProductHist_Price));
    }
}
