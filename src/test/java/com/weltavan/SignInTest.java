package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;

import com.weltavan.AdminMyPCP.AdminDashBoard;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.DealerWebService;

/** X1: signing in as a customer, an admin or a guest. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void customerReachesTheDashboardWithTheSession() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);

        // The server is new for this test, so the login post is the first request it recorded.
        DealerWebService.Request login = server.requests().get(0);
        assertEquals("login", login.function());
        assertEquals("jane", login.fields().get("username"));
        assertEquals("secret", login.fields().get("password"));
        // These values come from the contract_id, customer_id and auth_token of TestApp.CUSTOMER.
        assertEquals("501", TestApp.prefs().getString("contract_id", null));
        assertEquals("601", TestApp.prefs().getString("customer_id", null));
        assertEquals("tok-c", TestApp.prefs().getString("auth_token", null));
        assertFalse(TestApp.prefs().getBoolean("guest_prefs", true));
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);
        // The expected title is built from CustomerName "Jane Customer" in the login reply.
        assertEquals("Jane Cu.", String.valueOf(Drawer_MyPCP.toolbar.getTitle()));
        // The dashboard posts customerhome after it opens, so request() waits for it; this checks
        // the contract id saved at sign-in is the one sent.
        assertEquals("501", TestApp.request(server, "customerhome").fields().get("ContractID"));
    }

    @Test
    public void adminReachesTheAdminDashboard() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);

        // TestApp.ADMIN has role id "3" instead of the customer's "4" and carries pcp_user_id
        // "21", which must reach adminhome.
        assertEquals("21", TestApp.prefs().getString("pcp_user_id", null));
        assertEquals("Admin", String.valueOf(Drawer_MyPCP.toolbar.getSubtitle()));
        assertTrue(TestApp.screen(drawer) instanceof AdminDashBoard);
        assertEquals("21", TestApp.request(server, "adminhome").fields().get("pcp_user_id"));
    }

    @Test
    public void guestEntersWithoutTheServer() {
        Login_MyPcp login = Robolectric.buildActivity(Login_MyPcp.class).setup().get();
        ((Button) login.findViewById(R.id.btnGuest_Login)).performClick();
        Drawer_MyPCP drawer = TestApp.openDrawer(login);

        assertTrue(TestApp.prefs().getBoolean("guest_prefs", false));
        assertEquals("Guest", String.valueOf(Drawer_MyPCP.toolbar.getSubtitle()));
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);
        // The empty list shows the guest path posted nothing, not even login.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedAndARefusalShowsItsMessage() {
        Login_MyPcp login = Robolectric.buildActivity(Login_MyPcp.class).setup().get();
        // An empty user name is refused on the form before any request is sent.
        TestApp.typeSignIn(login, "", "secret");
        assertEquals("Please type here", String.valueOf(((TextInputLayout) login.findViewById(R.id.tiLogin_UserName)).getError()));
        assertTrue(server.requests().isEmpty());

        // The reply is set only after the empty-field attempt, so only this second attempt reaches
        // the server.
        server.reply("login", "{\"success\":0,\"message\":\"Invalid user name or password\"}");
        TestApp.typeSignIn(login, "jane", "wrong");
        // The toast follows the server's reply on another thread, so waitFor idles the looper
        // until it appears.
        TestApp.waitFor(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(null, TestApp.prefs().getString("user_id", null));
    }
}
