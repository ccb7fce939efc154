/*
 * Checks the navigation drawer menu for each role, the about dialog, and the two ways back to
 * sign-in. Its static helpers guest(), menu() and dialogText() are also used by DashboardTest.
 * Customer and admin replies are registered in start() before any sign-in. guest() enters without
 * a server call by tapping the guest button on a freshly built Login_MyPcp.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.AdminHome;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Profile_MYPCP.Your_Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webservice.DealerWebService;

/** X2 the drawer for each role, X3 log out, X4 the about dialog, X5 a guest's prompt to sign in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        // Admin home reply with chat and VSC on and service video off.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\","
                + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"1\"}");
    }

    @After
    public void stop() {
        server.stop();
    }

    static Menu menu(Drawer_MyPCP drawer) {
        return ((NavigationView) drawer.findViewById(R.id.navigationView)).getMenu();
    }

    static Drawer_MyPCP guest() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the tap.
        Login_MyPcp login = Robolectric.buildActivity(Login_MyPcp.class).setup().get();
        ((Button) login.findViewById(R.id.btnGuest_Login)).performClick();
        return TestApp.openDrawer(login);
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is closed, so a dialog left from an earlier step
        // cannot satisfy the check.
        assertTrue(dialog.isShowing());
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    @Test
    public void customerSeesCustomerItemsAndOpensOne() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.request(server, "customerhome");
        // The XP title changing to Your XP 120 shows the home reply was applied, so visibility is
        // checked after the customer's menu was set.
        TestApp.waitFor(() -> menu(drawer).findItem(R.id.ur_xp).getTitle().toString().equals("Your XP 120"));

        assertTrue(menu(drawer).findItem(R.id.ur_profile).isVisible());
        // A customer sees the profile item but not admin search.
        assertFalse(menu(drawer).findItem(R.id.adminsearchitem).isVisible());
        TestApp.tap(drawer, R.id.ur_profile);
        assertTrue(TestApp.screen(drawer) instanceof Your_Profile);
    }

    @Test
    public void adminSeesAdminItemsAndOpensOne() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);

        // An admin sees the opposite: admin search shown, profile hidden.
        assertFalse(menu(drawer).findItem(R.id.ur_profile).isVisible());
        assertTrue(menu(drawer).findItem(R.id.adminsearchitem).isVisible());
        TestApp.tap(drawer, R.id.adminsearchitem);
        assertTrue(TestApp.screen(drawer) instanceof AdminHome);
    }

    @Test
    public void guestSeesNeitherXpNorAdminItemsAndIsAskedToSignIn() {
        Drawer_MyPCP drawer = guest();

        // A guest has no XP, resell or admin-dashboard items, and the profile item only prompts
        // for sign-in.
        assertFalse(menu(drawer).findItem(R.id.ur_xp).isVisible());
        assertFalse(menu(drawer).findItem(R.id.resell).isVisible());
        assertFalse(menu(drawer).findItem(R.id.admin_DashBoard_item).isVisible());
        TestApp.tap(drawer, R.id.ur_profile);
        assertEquals("Please login to use this feature.", dialogText(android.R.id.message));

        // button1 is the dialog's positive button. It leads to Login_MyPcp, and the guest_prefs
        // key is gone from preferences afterwards.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestApp.idle();
        TestApp.started(drawer, Login_MyPcp.class);
        assertFalse(TestApp.prefs().contains("guest_prefs"));
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        TestApp.tap(drawer, R.id.about_app);

        assertEquals("About", dialogText(R.id.tvDialogueTitle));
        // The message puts the app name and its version on two lines.
        assertEquals("MyPCP\nVersion 1.0", dialogText(android.R.id.message));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToSignIn() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        ((Button) drawer.findViewById(R.id.bnt_logout)).performClick();

        // Logout sends user_id 31 and removes user_id from preferences.
        assertEquals("31", TestApp.request(server, "logout").fields().get("user_id"));
        assertNull(TestApp.prefs().getString("user_id", null));
        Intent next = TestApp.started(drawer, Login_MyPcp.class);
        // These flags start the login screen in a new task that clears the old one, so Back cannot
        // return to the drawer.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
