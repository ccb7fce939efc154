/*
 * Drives the admin new-contract form end to end under Robolectric, against a local
 * DealerWebService that answers each API function with a scripted JSON reply and records every
 * request it gets. Each test signs in as the admin and opens the form from the toolbar, the drawer
 * or the temp list. It then works the form through the helpers type, select, pickDate and fill,
 * and checks both the fields the server received and the toasts, errors and widgets the app shows.
 * The helpers lean on TestApp.idle and TestApp.waitFor so that the app's network replies and
 * spinner listeners have finished before the next step runs.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.weltavan.AdminMyPCP.Admin_New_Contract;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import webservice.DealerWebService;

/** M9 the new-contract form, M10 submitting it, M11 saving it as a temporary contract, M12 sending it to the desk, M13 the temp list, X22 the driver-licence scan. */
@RunWith(RobolectricTestRunner.class)
public class AdminContractJobsTest {
    /** One of each: make, state, country, plan (24 months, $499 + $50, with an RO number), selling rep and bank. */
    static final String CREATE = "{\"success\":1,\"DealerID\":\"9\",\"SellingpriceOverride\":\"0\",\"EnableSubmitContract\":\"1\","
            + "\"Makes\":[{\"Make\":\"Honda\",\"MakeID\":\"15\"}],\"States\":[{\"StateTitle\":\"Texas\",\"StateID\":\"43\",\"StateCode\":\"TX\"}],"
            + "\"Countries\":[{\"nicename\":\"United States\",\"id\":\"226\"}],\"Plans\":[{\"PlanDescription\":\"Gold plan\",\"PlanID\":\"3\","
            + "\"IsAutoReedem\":\"1\",\"TotalMonth\":\"24\",\"customerprice\":\"499\",\"CustomerPriceAdjustment\":\"+\",\"OverriteAmount\":\"50\"}],"
            + "\"SellingRaps\":[{\"FIManagerName\":\"Bob Rep\",\"FIManagerID\":\"61\"}],\"Banks\":[{\"BankName\":\"First Bank\",\"BankID\":\"71\"}]}";
    /**
     * Models reply for the chosen make: one model, so the model spinner reaches a count of two
     * with its leading entry, which is what fill waits for before it selects position 1.
     */
    static final String MODELS = "{\"success\":1,\"SpecifixModels\":[{\"Model\":\"Civic\",\"ModelID\":\"88\"}]}";
    /** Ann Lee's saved contract (id 55): Gold plan, Honda Civic 2019, not yet created. */
    static final String TEMP = "{\"success\":1,\"contracts\":[{\"id\":\"55\",\"CustomerFName\":\"Ann\",\"CustomerLName\":\"Lee\","
            + "\"CustomerAddressLine1\":\"1 Main St\",\"Email\":\"ann@example.com\",\"PhoneHome\":\"512-555-0100\","
            + "\"CityName\":\"Austin\",\"StateID\":\"43\",\"CountryID\":\"226\",\"CustomerZIP\":\"73301\","
            + "\"CustomerDOB\":\"1/2/1980\",\"PlanID\":\"3\",\"MakeID\":\"15\",\"ModelID\":\"88\",\"VehYear\":\"2019\","
            + "\"VehicleType\":\"N\",\"SaleDate\":\"1/5/2026\",\"Mileage\":\"100\",\"Ro\":null,\"SellingRep\":\"61\","
            + "\"BankId\":\"71\",\"customerprice\":\"549\",\"ValidityDate\":\"01/04/2028\",\"VIN\":\"1HGCM82633A004352\","
            + "\"IsContractCreated\":\"No\"}]}";

    /**
     * A fresh server for each test. A later reply for the same function name replaces the earlier
     * one, as the VIN lookup in formLoadsItsListsAndFillsFromThePlanAndTheVin shows.
     */
    DealerWebService server;
    /**
     * The signed-in activity. Every screen is reached through it, and TestApp.screen(drawer) gives
     * the screen on show.
     */
    Drawer_MyPCP drawer;

    /**
     * The property is set before the server starts and the sign-in runs, so every spinner the test
     * creates already uses it.
     */
    @Before
    public void start() throws Exception {
        // a selection reaches the listener once, after layout, as on a device (Robolectric's own also calls it at once)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestApp.startServer();
        // Scripted before signIn so that the home screen shown after sign-in gets its answer.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\","
                + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"1\"}");
        // Both form replies are in place before any form opens, because skipping the scan dialog
        // sends contractcreate at once, as the first test's request check shows.
        server.reply("contractcreate", CREATE);
        server.reply("modelagainstmake", MODELS);
        server.reply("apivin", "{\"success\":1,\"isMake\":\"1\",\"SpecifixModels\":[]}"); // a VIN it has no models for
        // The ADMIN sign-in is what supplies the ids the requests carry below: 21 as pcp_user_id
        // and 11 as user_id.
        drawer = TestApp.signIn(server, TestApp.ADMIN);
    }

    @After
    public void stop() {
        server.stop();
        // Cleared so that later test classes in the same JVM get Robolectric's default spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Focuses the field, as a tap on it does (Robolectric's getCurrentFocus is what the shadow was given), and types. */
    void type(View screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        // The form runs checks when a field loses focus, so the shadow's current focus must move
        // along with requestFocus. Typing into a second field is how a test leaves the first; for
        // example, the price is typed and then the city.
        Shadows.shadowOf(drawer).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * String.valueOf makes a String of the CharSequence, so assertEquals compares the text and not
     * the object types.
     */
    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * With real selection on, the listener only hears of the change after layout. Idling lets that
     * posted callback run before the caller checks anything.
     */
    static void select(View screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        TestApp.idle();
    }

    /** Opens the form from the toolbar's Add button, skips the scan dialog and waits for the form's lists. */
    View form() {
        // The toolbar's Add button belongs to the drawer activity, not to the form's view.
        drawer.findViewById(R.id.imgBtn_Add).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Admin_New_Contract);
        // The scan dialog opens together with the form, so it is the latest dialog here.
        Dialog scan = ShadowDialog.getLatestDialog();
        scan.findViewById(R.id.layoutSkipAdmin).performClick();
        View screen = TestApp.screen(drawer).getView();
        // The bank list is filled from the contractcreate reply: one bank plus the leading entry.
        // A count of two therefore means every list from that reply has been applied.
        TestApp.waitFor(() -> ((Spinner) screen.findViewById(R.id.spinnerBankAdmin)).getCount() == 2);
        return screen;
    }

    /** Picks a date in the date picker the view opens. */
    static void pickDate(View screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in DatePickerDialog count from zero, so the 1-based month is lowered by one.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's date callback may post work, so the looper is idled before the
        // caller reads the date field.
        TestApp.idle();
    }

    /** Fills the customer and the vehicle (Honda Civic 2019, new), the VIN last so that no VIN lookup is sent. */
    void fill(View screen) {
        type(screen, R.id.etFstNameAdmin, "Ann");
        type(screen, R.id.etLastNameAdmin, "Lee");
        type(screen, R.id.etAdrss_Admin, "1 Main St");
        type(screen, R.id.etCityAdmin, "Austin");
        // Typed with a four-digit suffix; submittingSendsTheWholeContract expects only the first
        // five digits to be sent as CustomerZIP.
        type(screen, R.id.etZipAdmin, "73301-1234");
        type(screen, R.id.etEmailAdmin, "ann@example.com");
        type(screen, R.id.etPhoneAdmin, "512-555-0100");
        type(screen, R.id.etAdminMIleage, "100");
        pickDate(screen, R.id.layout_DOB_Admin, 1980, 1, 2);
        // Position 1 is the only state and country in the CREATE reply, the entry after the
        // leading one.
        select(screen, R.id.spinnerStateAdmin, 1);
        select(screen, R.id.spinnerCountry_Admin, 1);
        // The year list is assumed to start at 1900 after one leading entry, so 2019 sits at 2019
        // - 1900 + 1 = 120.
        select(screen, R.id.spinner_YearAdmin, 2019 - 1900 + 1);
        select(screen, R.id.spinner_VehicleType_Admin, 1);
        // Choosing a make sends modelagainstmake. The model spinner must be waited for before it
        // can be set, or position 1 would not exist yet.
        select(screen, R.id.spinner_MakeAdmin, 1);
        TestApp.waitFor(() -> ((Spinner) screen.findViewById(R.id.spinner_Model_ADmin)).getCount() == 2);
        select(screen, R.id.spinner_Model_ADmin, 1);
        type(screen, R.id.etVinAdminNew, "1HGCM82633A004352");
    }

    /**
     * Opens the form from the drawer menu rather than the Add button, and also checks how a plan
     * choice fills the dates and price and how a VIN lookup fills the vehicle.
     */
    @Test
    public void formLoadsItsListsAndFillsFromThePlanAndTheVin() {
        TestApp.tap(drawer, R.id.admincreate_item);
        assertTrue(TestApp.screen(drawer) instanceof Admin_New_Contract);
        // The scan dialog's title is read from its decor view because its title is a custom
        // TextView, not the window title.
        assertEquals("Scan", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogueTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutSkipAdmin).performClick();
        View screen = TestApp.screen(drawer).getView();
        assertEquals("21", TestApp.request(server, "contractcreate").fields().get("pcp_user_id"));
        TestApp.waitFor(() -> ((Spinner) screen.findViewById(R.id.spinnerPlanAdmin)).getCount() == 2);

        // Choosing the plan sets the sale date to today and derives the expiry date and price from
        // the plan's fields.
        select(screen, R.id.spinnerPlanAdmin, 1);
        Calendar expiry = Calendar.getInstance();
        // The sale date uses M/d/yyyy without zero padding, while the expiry date below is
        // zero-padded.
        assertEquals(new SimpleDateFormat("M/d/yyyy").format(expiry.getTime()), text(screen, R.id.tvSaleDateADmin));
        // The expiry is today minus one day plus the plan's TotalMonth of 24 months; the day is
        // taken off first, as the form does.
        expiry.add(Calendar.DAY_OF_MONTH, -1);
        expiry.add(Calendar.MONTH, 24);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(expiry.getTime()), text(screen, R.id.tvExpiryDateAdmin));
        // Price = customerprice 499 plus OverriteAmount 50, because the adjustment is "+". That
        // gives 549, shown as a float, "549.0".
        assertEquals("549.0", text(screen, R.id.etPriceAdmin));
        // The RO field is shown once this plan is chosen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutRoAdmin).getVisibility());

        // This lookup reply lists two models with modelindex 1, so the form should select the
        // second one and also set the make and year from the reply.
        server.reply("apivin", "{\"success\":1,\"isMake\":\"1\",\"SpecifixModels\":[{\"Model\":\"Accord\",\"ModelID\":\"87\"},"
                + "{\"Model\":\"Civic\",\"ModelID\":\"88\"}],\"modelindex\":1,\"Make\":\"Honda\",\"ModelYear\":\"2019\"}");
        type(screen, R.id.etVinAdminNew, "1HGCM82633A004352");
        // Typing into the mileage takes focus from the VIN field, and that focus loss is what
        // sends the lookup captured next.
        type(screen, R.id.etAdminMIleage, "100");
        Map<String, String> vin = TestApp.request(server, "apivin").fields();
        assertEquals("1HGCM82633A004352", vin.get("VIN"));
        // DealerID is the 9 from the contractcreate reply, so the lookup depends on that reply
        // having been loaded.
        assertEquals("9", vin.get("DealerID"));
        // The reply arrives in the background, so the model is polled for before the make and year
        // are checked.
        TestApp.waitFor(() -> "Civic".equals(String.valueOf(((Spinner) screen.findViewById(R.id.spinner_Model_ADmin)).getSelectedItem())));
        assertEquals("Honda", String.valueOf(((Spinner) screen.findViewById(R.id.spinner_MakeAdmin)).getSelectedItem()));
        assertEquals("2019", String.valueOf(((Spinner) screen.findViewById(R.id.spinner_YearAdmin)).getSelectedItem()));
    }

    /**
     * A price typed below the plan's base price is refused once the field loses focus.
     */
    @Test
    public void priceBelowThePlansIsPutBack() {
        View screen = form();
        select(screen, R.id.spinnerPlanAdmin, 1);
        type(screen, R.id.etPriceAdmin, "400");
        // Typing the city only moves focus off the price field, which is what triggers the check.
        type(screen, R.id.etCityAdmin, "Austin");

        // The field is put back to the plan's base customerprice of 499, not to the adjusted 549.0
        // shown after the plan was chosen.
        assertEquals("499", text(screen, R.id.etPriceAdmin));
        assertEquals("you cannot decrease plan's price from  its actual price", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every list and the RO number are chosen before fill, so the only missing parts are the ones
     * fill supplies, and the submit passes validation.
     */
    @Test
    public void submittingSendsTheWholeContract() {
        View screen = form();
        select(screen, R.id.spinnerPlanAdmin, 1);
        select(screen, R.id.spinnerFIService_Admin, 1);
        select(screen, R.id.spinnerBankAdmin, 1);
        type(screen, R.id.etRoAdmin, "RO-9");
        fill(screen);
        server.reply("addcontract", "{\"success\":1,\"message\":\"Contract created\"}");
        screen.findViewById(R.id.btnSubmitAdmin).performClick();

        Map<String, String> sent = TestApp.request(server, "addcontract").fields();
        assertEquals("Ann", sent.get("CustomerFName"));
        // The five-digit ZIP from the "73301-1234" that fill typed.
        assertEquals("73301", sent.get("CustomerZIP"));
        assertEquals("512-555-0100", sent.get("PhoneHome"));
        assertEquals("15", sent.get("MakeID"));
        assertEquals("88", sent.get("ModelID"));
        assertEquals("2019", sent.get("VehYear"));
        assertEquals("N", sent.get("VehicleType"));
        assertEquals("3", sent.get("PlanID"));
        // ContractTotalCost is the price field's text as shown, 499 + 50 as "549.0".
        assertEquals("549.0", sent.get("ContractTotalCost"));
        // The birth date chosen in fill, sent as M/d/yyyy without zero padding.
        assertEquals("1/2/1980", sent.get("CustomerDOB"));
        assertEquals("RO-9", sent.get("RO_NUMBER"));
        // The toast carries the reply's message, and it appears only after the background reply is
        // handled.
        TestApp.waitFor(() -> "Contract created".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The checks run in a fixed order, and each refusal stops the submit. The order is a too-short
     * VIN, then empty required fields, then a bad email, then an unset list. No addcontract
     * request is sent along the way.
     */
    @Test
    public void submitChecksTheVinTheFieldsTheEmailAndTheLists() {
        View screen = form();
        // Five characters, one short of the six the check needs.
        type(screen, R.id.etVinAdminNew, "1HGCM");
        screen.findViewById(R.id.btnSubmitAdmin).performClick();
        assertEquals("Please enter minimum 6 digits", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etVinAdminNew, "1HGCM82633A004352");
        screen.findViewById(R.id.btnSubmitAdmin).performClick();
        // The VIN now passes, so the first empty required field, the first name, gets its error.
        assertEquals("Please type here", String.valueOf(((TextInputLayout) screen.findViewById(R.id.inputFstNameAdmin)).getError()));

        select(screen, R.id.spinnerPlanAdmin, 1);
        fill(screen);
        type(screen, R.id.etEmailAdmin, "ann@");
        screen.findViewById(R.id.btnSubmitAdmin).performClick();
        assertEquals("Please type correct email", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etEmailAdmin, "ann@example.com");
        screen.findViewById(R.id.btnSubmitAdmin).performClick();
        // The selling rep was never chosen, so this is the first list check to fail once every
        // typed field is valid.
        assertEquals("Please select Selling Rep", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests().stream().filter(r -> "addcontract".equals(r.function())).count());
    }

    /**
     * Saving a temporary contract needs only a VIN or a first name. It sends the form as it
     * stands, with unset lists and the contract id empty.
     */
    @Test
    public void tempSaveNeedsAVinOrANameAndSendsWhatThereIs() {
        View screen = form();
        // The temp-save button is on the drawer's toolbar, not in the form's view.
        drawer.findViewById(R.id.btn_TempSave).performClick();
        assertEquals("Please enter 6 digits vin no", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etFstNameAdmin, "Ann");
        server.reply("savetemcontract", "{\"success\":1,\"message\":\"Contract saved\"}");
        drawer.findViewById(R.id.btn_TempSave).performClick();
        Map<String, String> sent = TestApp.request(server, "savetemcontract").fields();
        assertEquals("Ann", sent.get("CustomerFName"));
        assertEquals("", sent.get("PlanID"));
        // The id is empty for a contract that was not opened from the temp list; compare the "55"
        // sent at the end of tempListOpensASavedContractInTheForm.
        assertEquals("", sent.get("id"));
        TestApp.waitFor(() -> "Contract saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * No plan or bank is chosen here, so send-to-desk goes through with the customer and vehicle
     * alone.
     */
    @Test
    public void sendToDeskSendsTheCustomerAndVehicle() {
        View screen = form();
        fill(screen);
        server.reply("senddesk", "{\"success\":1,\"message\":\"Sent to the desk\"}");
        screen.findViewById(R.id.btnSendDescAdmin).performClick();

        Map<String, String> sent = TestApp.request(server, "senddesk").fields();
        assertEquals("1HGCM82633A004352", sent.get("VIN"));
        assertEquals("Lee", sent.get("CustomerLName"));
        assertEquals("43", sent.get("StateID"));
        // The bank spinner is still on its leading entry, which is sent as an empty BankId.
        assertEquals("", sent.get("BankId"));
        assertEquals("", sent.get("id"));
        TestApp.waitFor(() -> "Sent to the desk".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tempListOpensASavedContractInTheForm() {
        server.reply("templist", TEMP);
        drawer.findViewById(R.id.btn_TempListing).performClick();
        // The temp list is requested with user_id 11, not the pcp_user_id 21 the form requests
        // use.
        assertEquals("11", TestApp.request(server, "templist").fields().get("user_id"));
        ListView list = TestApp.screen(drawer).getView().findViewById(R.id.lv_AdminTempListing);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Ann", text(list.getChildAt(0), R.id.tvAdminTem_Name));
        // The missing column shows the record's IsContractCreated value as it stands.
        assertEquals("No", text(list.getChildAt(0), R.id.tvAdminTemp_missing));

        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Admin_New_Contract);
        View screen = TestApp.screen(drawer).getView();
        // The model list comes from a background modelagainstmake call, so the form is only
        // checked once the saved model is selected.
        TestApp.waitFor(() -> "Civic".equals(String.valueOf(((Spinner) screen.findViewById(R.id.spinner_Model_ADmin)).getSelectedItem())));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1HGCM82633A004352", text(screen, R.id.etVinAdminNew));
        // The sale date is the saved one, not today as a plan choice would set.
        assertEquals("1/5/2026", text(screen, R.id.tvSaleDateADmin));
        assertEquals("Gold plan", String.valueOf(((Spinner) screen.findViewById(R.id.spinnerPlanAdmin)).getSelectedItem()));
        drawer.findViewById(R.id.btn_TempSave).performClick();
        // Saving again carries the record's id, 55, instead of the empty id of a new contract.
        assertEquals("55", TestApp.request(server, "savetemcontract").fields().get("id"));
    }

    /** The camera's photo of the licence: the JPEG it writes where the app asked, then the result handed back. */
    void photo(View screen, BufferedImage image) throws Exception {
        // Tapping the licence area starts the camera intent, which Robolectric records instead of
        // running.
        screen.findViewById(R.id.layoutDriverLicenseAdmin).performClick();
        Intent camera = Shadows.shadowOf(drawer).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is written under DCIM with the last path segment of the URI the app put in
        // EXTRA_OUTPUT, which is where the app later reads it.
        File photo = new File(Environment.getExternalStorageDirectory() + "/DCIM/",
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // The DCIM folder may not exist in the test's external storage, and ImageIO.write needs
        // the parent folder.
        photo.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", photo);
        // Result data is null because the app reads the file it named, not the intent. 1 is the
        // request code the screen handles.
        TestApp.screen(drawer).onActivityResult(1, Activity.RESULT_OK, null);
    }

    /**
     * A photo with no barcode is refused with a toast and leaves the form empty. A photo holding a
     * PDF417 licence code fills the customer's name, address, birth date, state and country.
     */
    @Test
    public void licencePhotoFillsTheCustomerFromItsBarcode() throws Exception {
        server.reply("contractcreate", CREATE.replace("United States", "USA")); // the app matches the licence's country by name
        View screen = form();
        // Both permissions are granted before the photo, so the tap goes straight to the camera.
        Shadows.shadowOf(drawer.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A blank black image, so no barcode can be found.
        photo(screen, new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB));
        TestApp.waitFor(() -> "Unable to scan the driver license. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.etFstNameAdmin));
        assertEquals("", text(screen, R.id.tvDOb));

        // The licence text is encoded as a PDF417 symbol; its lines carry the name, address, birth
        // date, state and country that the checks below read back.
        BitMatrix code = new PDF417Writer().encode("@\n\u001e\rANSI 636015090002DL00410200ZT02410007DLDAQ12345678\nDCSLEE\nDACANN\n"
                + "DBB01021980\nDAG1 MAIN ST\nDAIAUSTIN\nDAJTX\nDAK733010000  \nDCGUSA\r", BarcodeFormat.PDF_417, 600, 200);
        BufferedImage licence = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Each set module becomes a black pixel and each clear one a white pixel, giving the photo
        // a dark-on-light symbol to find.
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                licence.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        photo(screen, licence);
        TestApp.waitFor(() -> "ANN".equals(text(screen, R.id.etFstNameAdmin)));
        assertEquals("LEE", text(screen, R.id.etLastNameAdmin));
        assertEquals("1 MAIN ST", text(screen, R.id.etAdrss_Admin));
        assertEquals("AUSTIN", text(screen, R.id.etCityAdmin));
        // The ZIP keeps all nine digits from the licence, with the trailing spaces gone.
        assertEquals("733010000", text(screen, R.id.etZipAdmin));
        // The birth date is shown zero-padded as MM/dd/yyyy.
        assertEquals("01/02/1980", text(screen, R.id.tvDOb));
        // The state is chosen from the licence's state code, matching the StateCode of the one
        // state in the reply.
        assertEquals("Texas", String.valueOf(((Spinner) screen.findViewById(R.id.spinnerStateAdmin)).getSelectedItem()));
        assertEquals("USA", String.valueOf(((Spinner) screen.findViewById(R.id.spinnerCountry_Admin)).getSelectedItem()));
    }
}
