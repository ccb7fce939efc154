package com.weltavan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.EditText;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import webservice.DealerWebService;

/** What the job tests share: the web-service stand-in, signing in through Login_MyPcp, waiting for replies. */
final class TestApp {
    /**
     * Login replies for signIn; they differ in user_cizacl_role_id ("4" and "3") and in the fields
     * each one carries.
     */
    static final String CUSTOMER = "{\"success\":1,\"user_cizacl_role_id\":\"4\",\"user_id\":\"31\",\"auth_token\":\"tok-c\","
            + "\"DealerID\":\"9\",\"CustomerName\":\"Jane Customer\",\"contract_id\":\"501\",\"customer_id\":\"601\","
            + "\"isVcsUser\":\"0\",\"dci_email\":\"dealer@example.com\",\"dci_phone\":\"5550100\",\"PrimaryEmail\":\"jane@example.com\"}";
    static final String ADMIN = "{\"success\":1,\"user_cizacl_role_id\":\"3\",\"user_id\":\"11\",\"auth_token\":\"tok-a\","
            + "\"DealerID\":\"9\",\"CustomerName\":\"Customer Name\",\"pcp_user_id\":\"21\",\"ContractNo\":\"Contract No\","
            + "\"VIN\":\"VIN\",\"PrimaryEmail\":\"Email\",\"PhoneHome\":\"Phone\"}";

    /** customerhome with every field the dashboard reads: 10 services, 3 used and 1 gifted, 6 unused. */
    static final String CUSTOMER_HOME = "{\"success\":1,\"CustomerName\":\"Jane Customer\",\"service_total\":10,"
            + "\"used_service_total\":3,\"gifted_service_total\":1,\"unused_service_total\":6,\"ValidityDate\":\"12-31-2030\","
            + "\"UnlimitedServices\":0,\"xp_enable\":1,\"IsExpired\":0,\"IsCancelled\":0,\"ExpiredMessage\":\"\","
            + "\"xp_count\":120,\"xp_text\":\"XP points\",\"store_phone_number\":\"5550100\",\"store_email\":\"store@example.com\","
            + "\"EnableCommunityShare\":\"1\",\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"notification_count\":0,"
            + "\"allreadSpecial\":\"0\",\"ShopingCartEnable\":\"1\",\"VcsEnable\":\"1\",\"EnableViewCarVideos\":\"0\","
            + "\"dealerexturl\":[],\"IsServiceCode\":\"0\",\"BadgeCount\":0,\"ScheduleAppointment\":\"1\","
            + "\"ScheduleAppointmentUrl\":\"\",\"SalesPersonChatEnable\":\"0\"}";

    private TestApp() {
    }

    /** The stand-in, with the app pointed at it (every test starts here). */
    static DealerWebService startServer() throws Exception {
        // FileProvider keeps the storage roots it read first in a static cache; each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, hence setAccessible and get(null); a support library with
        // no field of that name makes getDeclaredField throw NoSuchFieldException.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new server for each test, with no replies set; each test adds its own with reply().
        DealerWebService server = DealerWebService.start(0, null);
        // The property is process-wide, so the server started last is the one the app reaches.
        System.setProperty("mypcp.server", server.url());
        return server;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /** Types the user name and password into the launcher's form and taps "Sign In". */
    static void typeSignIn(Login_MyPcp login, String user, String password) {
        ((EditText) login.findViewById(R.id.etLogin_UserName)).setText(user);
        ((EditText) login.findViewById(R.id.etLogin_Password)).setText(password);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
    }

    /** Signs in at the launcher with the stand-in's reply to "login", and starts the drawer it opens. */
    static Drawer_MyPCP signIn(DealerWebService server, String loginReply) {
        // Set before the tap: the server looks the reply up only when the request arrives.
        server.reply("login", loginReply);
        Login_MyPcp login = Robolectric.buildActivity(Login_MyPcp.class).setup().get();
        typeSignIn(login, "jane", "secret");
        // A sign-in that never finishes the login screen fails here with "timed out" after 10 s.
        waitFor(login::isFinishing);
        return openDrawer(login);
    }

    /** The activity started from this one for the class (other starts, e.g. permission requests, are passed over). */
    static Intent started(android.app.Activity from, Class<?> activity) {
        // getNextStartedActivity removes each intent it returns, so the starts passed over here
        // are gone for a later call; intents without a component never match.
        for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    /** Starts the drawer that an activity started, as the system would. */
    static Drawer_MyPCP openDrawer(android.app.Activity from) {
        Intent started = started(from, Drawer_MyPCP.class);
        // Built from the started intent, so the drawer gets that intent's extras.
        Drawer_MyPCP drawer = Robolectric.buildActivity(Drawer_MyPCP.class, started).setup().get();
        idle();
        return drawer;
    }

    /** Taps an item of the drawer's menu. */
    static void tap(Drawer_MyPCP drawer, int itemId) {
        ((android.support.design.widget.NavigationView) drawer.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(itemId, 0);
        // Runs work the tap posted, such as a fragment commit, before the caller looks at the
        // screen.
        idle();
    }

    static Fragment screen(Drawer_MyPCP drawer) {
        // Fragment transactions commit on the main looper; without idling, findFragmentById can
        // give the previous screen or null.
        idle();
        return drawer.getSupportFragmentManager().findFragmentById(R.id.frameLay_Fragment);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper deliver the stand-in's replies until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline; with the 20 ms sleep the condition is tried about 500 times, and
        // once more after the deadline passes before the timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Replies come in on other threads and reach the main looper only as posted work,
                // so the loop sleeps between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the stand-in to receive the function and returns that request. */
    static DealerWebService.Request request(DealerWebService server, String function) {
        // Requests only accumulate, so once one matches, the get() below cannot fail.
        waitFor(() -> server.requests().stream().anyMatch(r -> function.equals(r.function())));
        // Returns the latest request for the function, which may be newer than the one that ended
        // the wait.
        return server.requests().stream().filter(r -> function.equals(r.function())).reduce((a, b) -> b).get();
    }
}
