/*
 * Checks the dashboards that follow sign-in for the customer, admin and guest roles against a
 * local server. Customer and admin tests register their home reply before signing in, then poll
 * the views, because the data lands after the screen is built. The guest test reuses DrawerTest's
 * guest entry and expects the server to receive no request at all.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavan.Guest_Role.GuestService_Contract;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Service_Schedule.Schedule_Services;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webservice.DealerWebService;

/** D1 the customer dashboard, M1 the admin dashboard, G1 the guest dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    static String text(Drawer_MyPCP drawer, int id) {
        return String.valueOf(((TextView) drawer.findViewById(id)).getText());
    }

    @Test
    public void customerDashboardShowsItsServiceTotals() {
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);

        // The home request is keyed by the customer's CustomerID.
        assertEquals("601", TestApp.request(server, "customerhome").fields().get("CustomerID"));
        // Both counts are polled together because they come from the same reply.
        TestApp.waitFor(() -> text(drawer, R.id.tv_ServiceCount).equals("10") && text(drawer, R.id.tv_UsedServices).equals("4"));
        assertEquals("6", text(drawer, R.id.tv_TotalServices));
        assertEquals("120", text(drawer, R.id.tvXpCount));
        ProgressBar bar = drawer.findViewById(R.id.progressBar);
        TestApp.waitFor(() -> bar.getProgress() == 4);
        // The bar is determinate with max 10 and progress 4, the same numbers as the service count
        // and used services. Joining both into one string lets a single assertion report them
        // together.
        assertEquals("false 10", bar.isIndeterminate() + " " + bar.getMax());
    }

    @Test
    public void unlimitedPlanShowsInfinityAndAnExpiredOneItsMessage() {
        // Three replacements make the plan unlimited and expired, with a message. The unlimited
        // plan shows ∞ in both count fields instead of numbers.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"UnlimitedServices\":0", "\"UnlimitedServices\":1")
                .replace("\"IsExpired\":0", "\"IsExpired\":1").replace("\"ExpiredMessage\":\"\"", "\"ExpiredMessage\":\"Your plan has expired\""));
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);

        TestApp.waitFor(() -> text(drawer, R.id.tv_ServiceCount).equals("∞"));
        assertEquals("∞", text(drawer, R.id.tv_TotalServices));
        assertEquals("Your plan has expired", text(drawer, R.id.tvEXpired));
        // The expired layout is visible and its text is the reply's ExpiredMessage.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.layoutExpired).getVisibility());
    }

    @Test
    public void adminDashboardShowsWhatTheDealerEnables() {
        // Chat is enabled and service video and VSC are off; the chat button appears and the
        // add-more button is gone.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\","
                + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"0\"}");
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);

        TestApp.waitFor(() -> drawer.findViewById(R.id.btnAdminDashhBoard_Chats).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, drawer.findViewById(R.id.btnAdminDashhBoard_AddMoreP).getVisibility());
        // The admin sign-in also stores tempback 1 in shared preferences.
        assertEquals("1", TestApp.prefs().getString("tempback", null));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.btnlogoutAdmin).getVisibility());
    }

    @Test
    public void adminServiceVideoButtonOpensTheServices() {
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"0\","
                + "\"UserServiceVideoEnable\":\"1\",\"UserVscEnable\":\"0\"}");
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.ADMIN);
        View video = drawer.findViewById(R.id.btnAdminDashhBoard_Video);
        // The video button appears only after the reply is applied, so the test waits before
        // clicking it.
        TestApp.waitFor(() -> video.getVisibility() == View.VISIBLE);

        video.performClick();
        assertTrue(TestApp.screen(drawer) instanceof Schedule_Services);
    }

    @Test
    public void guestDashboardOpensOnlyTheServiceContract() {
        Drawer_MyPCP drawer = DrawerTest.guest();

        // A positive height means the chat tile was laid out and shown to the guest.
        assertTrue(drawer.findViewById(R.id.layout_Chat).getHeight() > 0);
        drawer.findViewById(R.id.layout_Chat).performClick();
        // The guest sees a sign-in prompt instead of chat, yet can open the service-contract
        // screen.
        assertEquals("Please login to use this feature.", DrawerTest.dialogText(android.R.id.message));
        drawer.findViewById(R.id.layoutServiceContract).performClick();
        assertTrue(TestApp.screen(drawer) instanceof GuestService_Contract);
        // Neither tap sent a request to the server.
        assertTrue(server.requests().isEmpty());
    }
}
