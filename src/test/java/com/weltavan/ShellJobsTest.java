/*
 * Robolectric tests of the customer dashboard's shell features: the toolbar call, e-mail and
 * countdown actions, the XP dialogs, drawer items built from the customerhome reply, push
 * notifications, the location service and the reward-list shortcuts. Each test signs in through
 * customer() with a customerhome reply, often edited by string replacement. It triggers a toolbar,
 * drawer or view action, then checks the started intents and services, the latest dialog or toast,
 * and the fields the server recorded. started() and startedService() drain Robolectric's queues of
 * started activities and services, so each call consumes the entries it passes over. Static fields
 * of Drawer_MyPCP and Location_Long_Lat are read directly, and stop() clears the push fields
 * between tests.
 */
package com.weltavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat_Content;
import com.weltavan.FireBase_Config.Push_Receiver;
import com.weltavan.FireBase_Config.Push_Service;
import com.weltavan.Location_FusedAPI.Location_Long_Lat;
import com.weltavan.Make_Model_Video.Play_Video_Detail;
import com.weltavan.Make_Model_Video.Play_Videos;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import webservice.DealerWebService;

/**
 * X6 calling the dealer, X7 e-mailing the dealer, X8 the contract countdown, X9 the XP history, X10 how to earn XP,
 * X11 dealer links, X12 make/model videos, X13 push-notification display, X14 location, X21 call/e-mail shortcuts in
 * lists (through the XP rewards list).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * A new server per test, made in start() and stopped in stop().
     */
    DealerWebService server;
    /**
     * The test application, used to grant permissions, to read started and stopped services and to
     * reach the notification and location system services.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        // Each test starts its own server, so it is stopped after every test.
        server.stop();
        // what the push receiver would have set stays for the next test otherwise
        Drawer_MyPCP.strNotify = null;
        Drawer_MyPCP.strChatPush = null;
    }

    /** Signs in as the customer with this dashboard reply and waits until the dashboard has read it. */
    Drawer_MyPCP customer(String home) {
        // Registered before sign-in, so the dashboard's first customerhome request gets this
        // reply.
        server.reply("customerhome", home);
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.request(server, "customerhome");
        // Drawer_MyPCP's static strIs_Schedule_Appointment holds "-1" until the reply has been
        // read, so any other value means the dashboard's fields are in place.
        TestApp.waitFor(() -> !"-1".equals(Drawer_MyPCP.strIs_Schedule_Appointment));
        return drawer;
    }

    static void toolbar(int id) {
        // Drives a toolbar menu item by id, as a tap would. The toolbar is a static field of
        // Drawer_MyPCP.
        Drawer_MyPCP.toolbar.getMenu().performIdentifierAction(id, 0);
        TestApp.idle();
    }

    static Menu menu(Drawer_MyPCP drawer) {
        return ((NavigationView) drawer.findViewById(R.id.navigationView)).getMenu();
    }

    /** The next activity started from this one with the action (permission requests and the like are passed over). */
    static Intent started(Activity from, String action) {
        // Scans started intents until one has the action. Every intent passed over is consumed, so
        // a later call sees only intents started afterwards.
        for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError(action + " was not started");
    }

    /** The next service started with the class. */
    Intent startedService(Class<?> service) {
        // Services are matched by the class name of their intent's component. Other started
        // services are drained and passed over.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    static String[] mailedTo(Activity from) {
        // The app's mail is an ACTION_SEND intent wrapped in a chooser. The recipients are
        // returned from its EXTRA_EMAIL array.
        Intent mail = started(from, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    /**
     * Counts the recorded requests for one function. Tests use a count of 0 to show that a refused
     * action never reached the server.
     */
    long count(String function) {
        return server.requests().stream().filter(r -> function.equals(r.function())).count();
    }

    @Test
    public void callDealerDialsTheStoreAndReportsTheCall() {
        // Changing the store number shows that both the dialed number and the reported tel come
        // from the customerhome reply.
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME.replace("\"store_phone_number\":\"5550100\"", "\"store_phone_number\":\"5550123\""));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        server.reply("customercall", "{\"success\":1}");
        toolbar(R.id.menu_Call);

        assertEquals("tel:5550123", started(drawer, Intent.ACTION_CALL).getDataString());
        Map<String, String> sent = TestApp.request(server, "customercall").fields();
        assertEquals("5550123", sent.get("tel"));
        assertEquals("501", sent.get("ContractID"));
        // regid must equal the token FirebaseInstanceId returns in the test process.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("regid"));
    }

    @Test
    public void emailDealerOpensAMailChooserAndReportsIt() {
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME);
        server.reply("customeremail", "{\"success\":1}");
        toolbar(R.id.menu_Msg);

        assertArrayEquals(new String[]{"store@example.com"}, mailedTo(drawer));
        Map<String, String> sent = TestApp.request(server, "customeremail").fields();
        assertEquals("store@example.com", sent.get("email"));
        assertEquals("601", sent.get("CustomerID"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("regid"));
    }

    @Test
    public void callAndMailNeedTheStoresNumberAndAddressAndCallingThePermission() {
        // Replacing the quoted values with JSON null leaves the store with no phone number and no
        // e-mail address.
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME.replace("\"5550100\"", "null").replace("\"store@example.com\"", "null"));
        toolbar(R.id.menu_Call);
        assertEquals("No Phone is available", ShadowToast.getTextOfLatestToast());
        toolbar(R.id.menu_Msg);
        assertEquals("No email", ShadowToast.getTextOfLatestToast());

        // Without CALL_PHONE granted, tvDCIPhone only asks for that permission, with request code
        // 212. Neither a call nor a mail is reported.
        drawer.findViewById(R.id.tvDCIPhone).performClick();
        assertEquals(212, Shadows.shadowOf(drawer).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, Shadows.shadowOf(drawer).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, count("customercall") + count("customeremail"));
    }

    @Test
    public void countdownShowsTheDaysLeftAndAnExpiredContractItsDialog() {
        // MM-dd-yyyy drops the time of day, so the target is the start of that date, less than ten
        // full days away. At 14:00 it is 9 days and 10 hours off, and the day field is expected to
        // read " 9" with its leading space.
        String inTenDays = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() + 10 * 86_400_000L));
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME.replace("12-31-2030", inTenDays));
        toolbar(R.id.menu_Time);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, countdown.findViewById(R.id.layout_CountDown).getVisibility());
        assertEquals(" 9", text(countdown, R.id.tvDay));

        // After logging out and signing in again with IsExpired 1, the same toolbar item opens the
        // expired dialog instead of the countdown.
        drawer.findViewById(R.id.bnt_logout).performClick();
        customer(TestApp.CUSTOMER_HOME.replace("\"IsExpired\":0", "\"IsExpired\":1"));
        toolbar(R.id.menu_Time);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        expired.findViewById(R.id.btnExpired).performClick();
        assertEquals("Expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yourXpListsTheHistory() {
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME);
        server.reply("customerxppoints", "{\"success\":1,\"xp_list\":[{\"xp_point\":\"50\",\"Name\":\"Oil change\"},"
                + "{\"xp_point\":\"70\",\"Name\":\"Referral\"}]}");
        // ur_xp opens the XP history dialog, which requests customerxppoints for the contract.
        TestApp.tap(drawer, R.id.ur_xp);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your XP", text(dialog, R.id.tvDialogueTitle));
        ListView list = dialog.findViewById(R.id.lvGiftedDialogue);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // The row is built straight from the adapter rather than read from laid-out children.
        // Position 1 is the second entry, Referral with 70 points.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Referral", text(row, R.id.tvXpCountHistoryName));
        assertEquals("70", text(row, R.id.tvXpCount_HistoryNo));
        assertEquals("501", TestApp.request(server, "customerxppoints").fields().get("ContractID"));
    }

    @Test
    public void howToEarnXpListsTheRulesAndAnEmptyHistoryClosesWithItsMessage() {
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME);
        // The rules reply uses a lowercase name key, unlike the history's Name, and still fills
        // the same row view.
        server.reply("dealershipsetupxppoints", "{\"success\":1,\"xp_list\":[{\"xp_point\":\"25\",\"name\":\"Write a review\"}]}");
        drawer.findViewById(R.id.img_XPShow).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("How to earn XP", text(rules, R.id.tvDialogueTitle));
        ListView list = rules.findViewById(R.id.lvGiftedDialogue);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals("Write a review", text(list.getAdapter().getView(0, null, list), R.id.tvXpCountHistoryName));
        assertEquals("601", TestApp.request(server, "dealershipsetupxppoints").fields().get("CustomerID"));
        // Dismissing the rules dialog lets the next getLatestDialog return the history dialog.
        rules.dismiss();

        // An empty xp_list with a message is expected to show the message as a toast and to close
        // the history dialog.
        server.reply("customerxppoints", "{\"success\":1,\"xp_list\":[],\"message\":\"You have no XP yet\"}");
        drawer.findViewById(R.id.tvXpShow).performClick();
        Dialog history = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> "You have no XP yet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(history.isShowing());
    }

    @Test
    public void cancelledContractGetsItsMessageInsteadOfXpOrTheCountdown() {
        // With IsCancelled 1, both the XP item and the countdown show ExpiredMessage as a toast.
        // The toasts are reset in between, so the second check cannot pass on the first toast.
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME.replace("\"IsCancelled\":0,\"ExpiredMessage\":\"\"",
                "\"IsCancelled\":1,\"ExpiredMessage\":\"Your contract was cancelled\""));
        TestApp.tap(drawer, R.id.ur_xp);
        assertEquals("Your contract was cancelled", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        toolbar(R.id.menu_Time);
        assertEquals("Your contract was cancelled", ShadowToast.getTextOfLatestToast());
        // Neither gate may send the XP request.
        assertEquals(0, count("customerxppoints"));
    }

    @Test
    public void dealerLinksAreAddedToTheDrawerAndOpenInTheBrowser() {
        // Each dealerexturl entry becomes a drawer item with its UrlTitle. Here the items have ids
        // 1 and 2.
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME.replace("\"dealerexturl\":[]", "\"dealerexturl\":["
                + "{\"UrlTitle\":\"Book a service\",\"DealerExtURL\":\"dealer.example/book\"},"
                + "{\"UrlTitle\":\"Check in\",\"DealerExtURL\":\"https://dealer.example/qrcode\"}]"));
        assertEquals("Book a service", String.valueOf(menu(drawer).findItem(1).getTitle()));
        assertEquals("Check in", String.valueOf(menu(drawer).findItem(2).getTitle()));

        TestApp.tap(drawer, 2);
        assertEquals("https://dealer.example/qrcode", started(drawer, Intent.ACTION_VIEW).getDataString());
        TestApp.tap(drawer, 1);
        assertEquals("http://dealer.example/book", started(drawer, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void makeModelVideosAreListedAndPlayed() {
        // EnableViewCarVideos "1" together with a CarVideos list adds the videos item, id 0, to
        // the drawer.
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME.replace("\"EnableViewCarVideos\":\"0\"", "\"EnableViewCarVideos\":\"1\","
                + "\"CarVideos\":[{\"VideoTitle\":\"Your dashboard lights\",\"ImageURL\":\"http://127.0.0.1:9/v.png\",\"embededid\":\"abc123\"}]"));
        assertEquals("View Make/Model Videos", String.valueOf(menu(drawer).findItem(0).getTitle()));
        TestApp.tap(drawer, 0);
        assertTrue(TestApp.screen(drawer) instanceof Play_Videos);

        ListView list = drawer.findViewById(R.id.lvPlayVideos);
        // The row is built from the adapter, so its play button can be tapped without laying the
        // list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your dashboard lights", text(row, R.id.tvVideoTitle));
        row.findViewById(R.id.btnVideoPLay).performClick();
        assertTrue(TestApp.screen(drawer) instanceof Play_Video_Detail);
        WebView player = drawer.findViewById(R.id.webViewPlayVideo);
        // The player loads an embed URL that ends with the entry's embededid.
        assertEquals("https://www.youtube.com/embed/abc123", Shadows.shadowOf(player).getLastLoadedUrl());
    }

    /** Delivers a push with this data (key, value, ...) through the messaging stand-in, as the host would. */
    static void deliver(String... data) {
        // The arguments are read in pairs, key then value, as extras of one Intent. Push_Receiver
        // is then created and given that intent as its start command with startId 1.
        Intent push = new Intent();
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(Push_Receiver.class, push).create().startCommand(0, 1);
    }

    /** Delivers a geofence push. */
    static void push(boolean isUrl, String url) {
        // isUrl "1" makes PushUrl a link to open. With "0" the same field carries Base64 HTML, as
        // the second push test sends.
        deliver("Notifi_DialogueTitle", "Main Motors", "PushTitle", "Oil change special", "PushMessage", "You are near us: 20% off today",
                "PushImage", "", "Push_Type", "GeoFence", "isUrl", isUrl ? "1" : "0", "PushUrl", url);
    }

    /** Taps the push's notification and starts the drawer that the launcher it opens goes on to. */
    Drawer_MyPCP openFromNotification() {
        // Takes the first posted notification and builds Login_MyPcp from the intent saved in its
        // PendingIntent, which is what tapping it would start. TestApp.openDrawer then yields the
        // drawer that sign-in leads to.
        Notification shown = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        return TestApp.openDrawer(Robolectric.buildActivity(Login_MyPcp.class, Shadows.shadowOf(shown.contentIntent).getSavedIntent()).setup().get());
    }

    @Test
    public void pushShowsItsDialogOnceAndAGeofenceLinkOpensInTheBrowser() {
        customer(TestApp.CUSTOMER_HOME);
        push(true, "dealer.example/offer");
        Drawer_MyPCP drawer = openFromNotification();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Main Motors", text(dialog, R.id.tvDialogueTitle));
        assertEquals("Oil change special", text(dialog, R.id.tvNotifyTitle));
        assertEquals("You are near us: 20% off today", text(dialog, R.id.tvNotifyMessage));
        assertEquals(View.GONE, dialog.findViewById(R.id.imgNotification).getVisibility());
        // The notify preference must be written as false once the dialog is shown. The default of
        // true in the read makes a missing key fail the check.
        assertFalse(TestApp.prefs().getBoolean("notify", true));
        // The receiver also starts Push_Service, which is run here from its recorded intent.
        Robolectric.buildService(Push_Service.class, startedService(Push_Service.class)).create().startCommand(0, 1);

        dialog.findViewById(R.id.btnCancel_Alert).performClick();
        assertEquals("http://dealer.example/offer", started(drawer, Intent.ACTION_VIEW).getDataString());
        assertFalse(dialog.isShowing());
        // Going back to the dashboard must not show the push again: the latest dialog is still the
        // same instance.
        TestApp.tap(drawer, R.id.ur_dashboard);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void geofencePushWithHtmlShowsItAndAnAdminChatPushOpensTheChat() {
        // This push arrives before sign-in, and its dialog appears once the dashboard is open.
        push(false, Base64.encodeToString("<p>Free car wash</p>".getBytes(), Base64.DEFAULT));
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME);
        // Tapping the dialog's button opens a second dialog. Its text layout is hidden and its
        // WebView holds the decoded HTML.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel_Alert).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, page.findViewById(R.id.layoutPushNotification).getVisibility());
        WebView web = page.findViewById(R.id.webViewPushNotification);
        assertEquals("<p>Free car wash</p>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);

        drawer.findViewById(R.id.bnt_logout).performClick();
        // After logging out, an admin signs in, and UserChatEnable "1" in this reply enables chat.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\",\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"0\"}");
        TestApp.signIn(server, TestApp.ADMIN);
        // A ChatPush with threadid 77 leads through its notification to the admin chat screen,
        // which requests that thread's details.
        deliver("ChatPush", "1", "threadid", "77", "IsGuest", "0", "PushTitle", "New message");
        assertTrue(TestApp.screen(openFromNotification()) instanceof Admin_MainChat_Content);
        assertEquals("77", TestApp.request(server, "adminchatdetail").fields().get("threadid"));
    }

    @Test
    public void dashboardAsksForLocationAndItsServiceKeepsTheLatestFix() {
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME);
        // Opening the dashboard asks for location permission with request code 20 and starts
        // Location_Long_Lat.
        assertEquals(20, Shadows.shadowOf(drawer).getLastRequestedPermission().requestCode);
        Intent service = startedService(Location_Long_Lat.class);

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both location permissions granted, the service is run by hand. A simulated GPS fix
        // is then expected in its static latitude and longitude fields, compared with zero
        // tolerance.
        Robolectric.buildService(Location_Long_Lat.class, service).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2672);
        fix.setLongitude(-97.7431);
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TestApp.idle();
        assertEquals(30.2672, Location_Long_Lat.location_Lat, 0);
        assertEquals(-97.7431, Location_Long_Lat.location_Long, 0);

        // Logging out must stop the location service.
        drawer.findViewById(R.id.bnt_logout).performClick();
        assertEquals(Location_Long_Lat.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rewardRowCallsAndMailsTheDealer() {
        Drawer_MyPCP drawer = customer(TestApp.CUSTOMER_HOME);
        // The reward reply carries its own phone number and e-mail, and the row shortcuts use them
        // instead of the store's.
        server.reply("dealershipreward", "{\"success\":1,\"xp_count\":250,\"message\":\"\",\"phone\":\"5550199\","
                + "\"email\":\"rewards@example.com\",\"text\":\"Redeem at the desk\",\"rewardlist\":[{\"Reward\":\"Free oil change\","
                + "\"xp_points\":\"75\",\"Description\":\"Synthetic\",\"Html\":\"\",\"RewardImg\":\"\"}]}");
        TestApp.tap(drawer, R.id.xp_reward);
        ListView list = drawer.findViewById(R.id.lvRewardXP);
        // The list is read only once its adapter is set, which happens after the reward reply has
        // been handled.
        TestApp.waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.tvXP_Reward_Call).performClick();
        assertEquals("tel:5550199", started(drawer, Intent.ACTION_CALL).getDataString());
        row.findViewById(R.id.tvXpReward_Email).performClick();
        assertArrayEquals(new String[]{"rewards@example.com"}, mailedTo(drawer));
    }
}
