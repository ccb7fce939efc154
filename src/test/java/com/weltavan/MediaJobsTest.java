/*
 * Robolectric tests that drive the app's media jobs against a stub dealer web service that is
 * started fresh for each test. The jobs covered are a barcode scan feeding a contract search, a
 * camera photo attached to a new chat and uploaded as a file part, a chat photo opened full size,
 * a contract PDF downloaded and opened through a content provider, and a plan's PDF opened in a
 * web viewer. Each test queues canned JSON with server.reply before the click that makes the call,
 * then reads the recorded request back with TestApp.request. The helpers customer, chats,
 * contractInformation and plans build up screen state step by step and return the drawer or list
 * the test acts on.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.sun.net.httpserver.HttpServer;
import com.weltavan.Chats_View.Add_New_Chat;
import com.weltavan.Chats_View.Chats_Content;
import com.weltavan.Chats_View.Chats_List;
import com.weltavan.Guest_Role.GuestProfile_Detail;
import com.weltavan.Guest_Role.GuestService_Information;
import com.weltavan.Guest_Role.Guest_Plan_Detail;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import webservice.DealerWebService;

/**
 * X15 VIN scan (admin search), X16 photo attach and upload (new chat), X17 full-size image viewer (a chat's photo),
 * X19 VSC contract PDF download (guest), X20 a plan's PDF (the plans of a product quote).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Stub backend created in start and stopped in stop; reply queues a canned JSON body per
     * function name, and request returns what the app sent for that function.
     */
    DealerWebService server;
    /**
     * Stays null except in the PDF download test, which is why stop checks it before stopping.
     */
    HttpServer pdfHost;
    /**
     * Runtime permissions are granted through this application's shadow, so a second click after a
     * grant behaves differently from the first.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // Queued for every test so that any customer sign-in gets a dashboard answer; tests that
        // sign in as admin simply leave it unused.
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
    }

    @After
    public void stop() {
        server.stop();
        if (pdfHost != null) {
            // A delay of zero stops the extra HTTP server at once, without waiting for exchanges
            // in progress.
            pdfHost.stop(0);
        }
    }

    /**
     * Drains the activity's queue of started intents until one with the wanted action appears.
     * Intents ahead of it are consumed and dropped, so a later call only sees starts made after
     * this one. It throws AssertionError when the queue runs dry.
     */
    static Intent started(Activity from, String action) {
        for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError(action + " was not started");
    }

    /** Types into a field as a user does: it takes the focus first. */
    static void type(Drawer_MyPCP drawer, int id, String text) {
        // Focus is moved before the text is set, so any listener that reads the current focus
        // while the text changes sees this field.
        EditText field = drawer.findViewById(id);
        Shadows.shadowOf(drawer).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * String.valueOf turns the CharSequence into a String, so a view with null text yields "null"
     * rather than throwing.
     */
    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** The customer signed in, the dashboard answered. */
    Drawer_MyPCP customer() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.request(server, "customerhome");
        // The static flag holds "-1" until the dashboard reply has been handled, so waiting for it
        // to change ensures the home screen has been filled before the caller clicks any tile.
        TestApp.waitFor(() -> !"-1".equals(Drawer_MyPCP.strIs_Schedule_Appointment));
        return drawer;
    }

    /** The chat list from the dashboard's tile. */
    Drawer_MyPCP chats() {
        // One thread only, so the list is expected to settle at exactly one row; the wait below
        // depends on that count.
        server.reply("allchat", "{\"success\":1,\"message\":\"\",\"allchats\":[{\"threadid\":\"41\",\"title\":\"Warning light\","
                + "\"msg_date\":\"06/30/2030\",\"message\":\"It is on\",\"totalUnread\":\"0\",\"user1read\":\"1\"}]}");
        Drawer_MyPCP drawer = customer();
        drawer.findViewById(R.id.layout_Chat).performClick();
        // The chat tile loads the list asynchronously, so the test waits for the screen first and
        // then for its single row.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Chats_List);
        ListView list = drawer.findViewById(R.id.listViewChats);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        return drawer;
    }

    @Test
    public void vinScanSearchesTheScannedVinAndACancelledScanSaysSo() {
        // Every feature flag is "0"; the search screen is reached from the drawer item, not from a
        // dashboard tile.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"0\",\"UserServiceVideoEnable\":\"0\","
                + "\"UserVscEnable\":\"0\"}");
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        TestApp.tap(drawer, R.id.adminsearchitem);
        Fragment search = TestApp.screen(drawer);
        search.getView().findViewById(R.id.btnVinScanner).performClick();
        // The scanner button must start the capture activity with the scan action; TestApp.started
        // finds it among the intents started so far.
        assertEquals(Intents.Scan.ACTION, TestApp.started(drawer, CaptureActivity.class).getAction());

        // A cancelled scan comes back with RESULT_CANCELED and null data, and the fragment reports
        // it with a toast instead of searching.
        search.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // The search reply is queued before the successful result because handling that result
        // sends searchcontract straight away.
        server.reply("searchcontract", "{\"success\":1,\"message\":\"No contract found\",\"contracts\":[]}");
        search.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "1HGCM82633A004352"));
        assertEquals("Scanned: 1HGCM82633A004352", ShadowToast.getTextOfLatestToast());
        // The scanned text goes to the search as a VIN search: search_by is "VIN" and the scanned
        // value becomes top_search_field.
        Map<String, String> sent = TestApp.request(server, "searchcontract").fields();
        assertEquals("VIN", sent.get("search_by"));
        assertEquals("1HGCM82633A004352", sent.get("top_search_field"));
    }

    @Test
    public void chatPhotoIsTakenWithTheCameraAndUploaded() {
        Drawer_MyPCP drawer = chats();
        drawer.findViewById(R.id.addChat).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Add_New_Chat);
        Fragment screen = TestApp.screen(drawer);
        drawer.findViewById(R.id.imgAddChatUpload).performClick();
        // The first click opens the source chooser, whose custom title view carries "Take
        // Picture".
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Take Picture", text(choice.getWindow().getDecorView(), R.id.tvDialogueTitle));
        // Item 0 is the camera entry; without the permission granted, the screen asks for CAMERA
        // instead of starting the camera.
        choice.getListView().performItemClick(null, 0, 0);
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(drawer).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back by hand with the request code the screen handles, and it must
        // answer with a toast rather than open the camera.
        screen.onRequestPermissionsResult(323, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied using camera", ShadowToast.getTextOfLatestToast());

        // After the grant, the same two clicks go straight to the capture intent, which started
        // drains from the queue.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        drawer.findViewById(R.id.imgAddChatUpload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        started(drawer, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera result is simulated as request code 1 with a 40 by 30 bitmap in the "data"
        // extra; on receiving it the screen must show its preview image.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.imgShow_Chat).getVisibility());

        type(drawer, R.id.etAddChatTitle, "Warning light");
        type(drawer, R.id.etAddChatDetail, "See the photo");
        // The reply is queued before Save because the click sends createnewthread at once.
        server.reply("createnewthread", "{\"success\":1,\"message\":\"Your question was sent\"}");
        drawer.findViewById(R.id.btnsaveChat).performClick();
        DealerWebService.Request sent = TestApp.request(server, "createnewthread");
        assertEquals("Warning light", sent.fields().get("question_title"));
        // The photo travels as a multipart file named uploadimg, and a non-zero size shows that
        // the bitmap was actually encoded into it.
        assertEquals("uploadimg", sent.files().get(0).name());
        assertTrue(sent.files().get(0).size() > 0);
        // The success toast comes only after the asynchronous reply, so it is polled for rather
        // than asserted directly.
        TestApp.waitFor(() -> "Your question was sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chatPhotoOpensFullSize() throws Exception {
        // A real PNG on disk is written so that its file URI can serve as upload_img, and the
        // image loader can decode it without any network access.
        File photo = File.createTempFile("warning", ".png");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Drawer_MyPCP drawer = chats();
        server.reply("chatdetail", "{\"success\":1,\"message\":\"\",\"from_time\":\"1700000000\",\"siteurl\":\"http://127.0.0.1:9/\","
                + "\"schedule_appointments_chat\":[{\"user1\":\"5\",\"chatdate\":\"06/30/2030\",\"chattime\":\"08:30\",\"User1Image\":\"\","
                + "\"message\":\"Is this the light?\",\"user1Name\":\"Sam Advisor\",\"User1Phone\":\"5550111\",\"upload_img\":\""
                + photo.toURI() + "\",\"message_id\":\"700\",\"id\":\"702\"}]}");
        ListView chats = drawer.findViewById(R.id.listViewChats);
        // Clicking the only thread opens its content screen, which calls chatdetail and gets the
        // single message with the photo.
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Chats_Content);
        ListView messages = drawer.findViewById(R.id.chats_content_lv);
        TestApp.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);

        // The adapter builds a fresh row outside the list, so its photo click listener can be
        // invoked directly without waiting for a layout pass.
        View row = messages.getAdapter().getView(0, null, messages);
        row.findViewById(R.id.imgChat_SenderShow).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ImageView full = viewer.findViewById(R.id.imgDialogueFull);
        // Picasso's dispatcher hands the decoded photo over after a delay on the looper's clock
        TestApp.waitFor(() -> {
            // Each poll moves the main looper's clock forward by 300 ms so that delayed loader
            // callbacks get a chance to run.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return full.getDrawable() != null;
        });
    }

    /** A guest finds contract C-100 by its VIN and opens its information tab, whose PDF is at the URL. */
    Drawer_MyPCP contractInformation(String pdfUrl) {
        // setup() takes the login activity through create, start and resume, so its views exist
        // and can be clicked.
        Login_MyPcp login = Robolectric.buildActivity(Login_MyPcp.class).setup().get();
        login.findViewById(R.id.btnGuest_Login).performClick();
        Drawer_MyPCP drawer = TestApp.openDrawer(login);
        drawer.findViewById(R.id.layoutServiceContract).performClick();
        TestApp.idle();
        server.reply("searchvsccontract", "{\"success\":1,\"ContractList\":[{\"VIN\":\"1HGCM82633A004352\",\"CustomerFName\":\"Ann\","
                + "\"CustomerLName\":\"Lee\",\"ContractNo\":\"C-100\",\"PhoneNo\":\"5550100\",\"PrimaryEmail\":\"ann@example.com\","
                + "\"Address\":\"1 Main St\",\"City\":\"Austin\",\"State\":\"TX\",\"Zip\":\"78701\",\"InquiryCallPhone\":\"5550199\","
                + "\"CompanyEmail\":\"vsc@example.com\",\"CoverageID\":\"COV-1\",\"CompanyID\":\"77\",\"RoadSideCallPhone\":\"5550111\","
                + "\"RoadsideAssistance\":\"Road Help\",\"VehMake\":\"Honda\",\"VehModel\":\"Accord\",\"VehYear\":\"2019\","
                + "\"RecentMileage\":\"42000\",\"CompanyImage\":\"http://127.0.0.1:9/c.png\"}]}");
        type(drawer, R.id.etGuestService_Search, "1HGCM82633A004352");
        drawer.findViewById(R.id.btnGuestSearch).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof GuestProfile_Detail);
        // Queued before the information tab is tapped, because opening the tab requests
        // singlevcscontract.
        server.reply("singlevcscontract", "{\"success\":1,\"html_pdf_page\":\"\",\"car_image_url\":\"\",\"singlevcscontract_url\":\"\","
                + "\"download_url\":\"" + pdfUrl + "\"}");
        drawer.findViewById(R.id.imgGuestInformation).performClick();
        TestApp.idle();
        assertTrue(TestApp.screen(drawer) instanceof GuestService_Information);
        return drawer;
    }

    @Test
    public void guestDownloadsTheContractPdfAndOpensIt() throws Exception {
        // The served body is plain ASCII, so its byte length does not depend on the default
        // charset and can be compared against the saved file.
        byte[] pdf = "%PDF-1.4 contract C-100".getBytes();
        // Port 0 lets the system pick a free port, which is read back below to build the download
        // URL.
        pdfHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pdfHost.createContext("/c.pdf", exchange -> {
            // The declared length equals the body length, so the client reads exactly these bytes
            // before the exchange is closed.
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        pdfHost.start();
        Drawer_MyPCP drawer = contractInformation("http://127.0.0.1:" + pdfHost.getAddress().getPort() + "/c.pdf");
        View download = drawer.findViewById(R.id.rl_GuestInform);
        // The download row only turns visible once the reply with a download_url has been handled.
        TestApp.waitFor(() -> download.getVisibility() == View.VISIBLE);

        download.performClick();
        // Without storage permission, the first click only requests it, and it does so with
        // request code 11.
        assertEquals(11, Shadows.shadowOf(drawer).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        // A one-slot array lets the lambda keep the intent it found; each poll drains one started
        // intent until a VIEW intent appears.
        Intent[] opened = new Intent[1];
        TestApp.waitFor(() -> (opened[0] = Shadows.shadowOf(drawer).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        assertEquals("application/pdf", opened[0].getType());
        // The PDF is handed over as a content URI from the app's file provider authority, with a
        // read grant flag so the viewer can open it.
        assertEquals("com.weltavan.provider", opened[0].getData().getAuthority());
        assertTrue((opened[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String name = opened[0].getData().getLastPathSegment();
        assertTrue(name, name.matches("MYPCP\\d{8}_\\d{6}\\.pdf"));
        // The file named in the URI lies in the external storage root and has exactly the served
        // length, which shows the whole body was written.
        assertEquals(pdf.length, new File(Environment.getExternalStorageDirectory(), name).length());
    }

    /** An admin quotes a product (API 1) through its steps, up to the plans that ldsplan returns. */
    ListView plans() {
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"0\",\"UserServiceVideoEnable\":\"0\","
                + "\"UserVscEnable\":\"1\"}");
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        // The drawer layout gets the focus as on a device, since screens that hide the keyboard
        // act on the focused view.
        Shadows.shadowOf(drawer).setCurrentFocus(drawer.findViewById(R.id.drawer));
        View more = drawer.findViewById(R.id.btnAdminDashhBoard_AddMoreP);
        TestApp.waitFor(() -> more.getVisibility() == View.VISIBLE);
        server.reply("ldsproductlist", "{\"success\":1,\"message\":\"\",\"PrimaryEmail\":\"buyer@example.com\",\"Makes\":[{\"Make\":\"Honda\","
                + "\"MakeID\":\"M1\"}],\"products\":[{\"product_title\":\"Tire & Wheel\",\"featured_img\":\"http://127.0.0.1:9/p.png\","
                + "\"product_desc\":\"\",\"ApiDealerID\":\"AD1\",\"product_id\":\"P1\",\"interest_rate\":\"5\",\"month_interval\":\"12\","
                + "\"low_percentage\":\"10\",\"high_percentage\":\"50\",\"tax_type\":\"0\",\"tax_value\":\"8\",\"extra_type\":\"0\","
                + "\"extra_value\":\"50\",\"DealerID\":\"D9\",\"SPPEnablePayment\":\"1\",\"OdometerRequired\":\"0\","
                + "\"APIEnableProduct\":\"1\",\"enableEP\":\"0\"}]}");
        more.performClick();
        TestApp.idle();
        ListView products = drawer.findViewById(R.id.lvGuest_Product);
        TestApp.waitFor(() -> products.getChildCount() > 0);
        products.getChildAt(0).findViewById(R.id.btnGuestGetStarted).performClick();
        TestApp.idle();
        ((EditText) drawer.findViewById(R.id.etPhone_Ancillary)).setText("5125550100");
        drawer.findViewById(R.id.btnAncillary_Next).performClick();
        TestApp.idle();

        server.reply("apivin", "{\"success\":1,\"isMake\":\"1\",\"SpecifixModels\":[{\"Model\":\"Accord\",\"ModelID\":\"MD1\"}],"
                + "\"modelindex\":0,\"Make\":\"Honda\",\"ModelYear\":\"2019\"}");
        EditText vin = drawer.findViewById(R.id.etVinGuestScan);
        // Focusing, typing and then clearing focus triggers the VIN lookup on focus loss; the
        // apivin reply is queued before this.
        vin.requestFocus();
        vin.setText("1HGCM82633A004352");
        vin.clearFocus();
        // modelindex 0 in the reply preselects the first model, so the wait ends once the model
        // spinner shows Accord.
        TestApp.waitFor(() -> "Accord".equals(String.valueOf(((Spinner) drawer.findViewById(R.id.spinner_GuestScan_Model)).getSelectedItem())));
        pickDate(drawer, R.id.layout_GuestPurchseDate);
        pickDate(drawer, R.id.layoutGuest_InServicedate);
        drawer.findViewById(R.id.imgBtn_Guest_subs_Fuel).performClick();
        TestApp.idle();
        ((EditText) drawer.findViewById(R.id.etGuest_Mileage)).setText("42000");
        server.reply("ldsplan", "{\"success\":1,\"order_id\":\"O77\",\"isrevoke\":\"0\",\"DealerTitle\":\"Main Motors\","
                + "\"DealerPhoneNo\":\"5550100\",\"pdf1\":\"a.pdf\",\"pdf2\":\"b.pdf\",\"pdfspp\":\"s.pdf\",\"plans\":[{"
                + "\"scPlanDescription\":\"Gold\",\"pdf_url\":\"http://127.0.0.1:9/plan_GLD.pdf\",\"plansdetail\":[{\"months\":\"24\","
                + "\"odometer\":\"24000\",\"customerCost\":\"1000\",\"deductibleAmount\":\"100\"}]}]}");
        drawer.findViewById(R.id.btnGuest_Rates).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Guest_Plan_Detail);
        return drawer.findViewById(R.id.lvGuest_Plan_Detail);
    }

    /**
     * Opens the date dialog of the given row and confirms a fixed date; the month argument is
     * zero-based, so 0 is the first month.
     */
    static void pickDate(Drawer_MyPCP drawer, int row) {
        drawer.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void planRowOpensItsPdfInTheDocsViewer() {
        ListView plans = plans();
        Drawer_MyPCP drawer = (Drawer_MyPCP) plans.getContext();
        // Clicking the plan row must start a VIEW intent, which started finds among the intents
        // started during the quote steps.
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        Intent viewer = started(drawer, Intent.ACTION_VIEW);
        // The plan's pdf_url is passed as the url parameter of the web viewer, and the intent is
        // typed text/html rather than as a PDF.
        assertEquals("http://docs.google.com/viewer?url=http://127.0.0.1:9/plan_GLD.pdf", viewer.getDataString());
        assertEquals("text/html", viewer.getType());
    }
}
