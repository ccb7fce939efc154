/*
 * Robolectric tests of the XP rewards screens. They cover the catalogue list filled from
 * dealershipreward, a reward's detail with its call and email buttons, and the refusal of rewards
 * for a cancelled contract. Each test signs in through signedIn with the customer home reply it
 * needs, then opens the rewards item from the drawer.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.XP_Point.XP_Reward;
import com.weltavan.XP_Point.XP_Reward_Detail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import webservice.DealerWebService;

/** P1 the XP rewards catalogue, P2 a reward's detail. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {
    /**
     * The xp_count of 250 appears as the "250 XP" total. The phone and email are shared by the
     * catalogue row and the detail buttons.
     */
    static final String REWARDS = """
            {"success":1,"xp_count":250,"message":"No rewards yet","phone":"5550199","email":"rewards@example.com",
             "text":"Redeem at the service desk","rewardlist":[{"Reward":"Free oil change","xp_points":"75",
             "Description":"One synthetic oil change","Html":"PGI+RnJlZTwvYj4=","RewardImg":""}]}""";
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        server.reply("dealershipreward", REWARDS);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Drawer_MyPCP signedIn(DealerWebService server, String customerHome) {
        // Queued after start's reply, so the test's own home data is the version served for this
        // sign-in.
        server.reply("customerhome", customerHome);
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.request(server, "customerhome");
        // The home reply is considered applied once IsMainaintance appears in the preferences;
        // menu taps made before that could see an active contract.
        TestApp.waitFor(() -> TestApp.prefs().contains("IsMainaintance"));
        return drawer;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static ListView rewards(Drawer_MyPCP drawer) {
        TestApp.tap(drawer, R.id.xp_reward);
        ListView list = TestApp.screen(drawer).getView().findViewById(R.id.lvRewardXP);
        // The adapter is set only when the dealershipreward reply has been handled, so a null
        // adapter means the list has not loaded yet.
        TestApp.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void catalogueShowsTheTotalAndEachReward() {
        Drawer_MyPCP drawer = signedIn(server, TestApp.CUSTOMER_HOME);
        ListView list = rewards(drawer);

        assertEquals("501", TestApp.request(server, "dealershipreward").fields().get("ContractID"));
        assertEquals("250 XP", text(TestApp.screen(drawer).getView(), R.id.tv_Total_rewardXP));
        // Row 0 is built straight from the adapter, so the test does not depend on the list having
        // laid out any children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Free oil change", text(row, R.id.tvRewardTitle));
        assertEquals("75 XP", text(row, R.id.tvXpReward_points));
        assertEquals("Email: rewards@example.com", text(row, R.id.tvXpReward_Email));
        assertEquals("Call for questions: 5550199", text(row, R.id.tvXP_Reward_Call));
    }

    @Test
    public void tappingARewardShowsItsDetail() {
        Drawer_MyPCP drawer = signedIn(server, TestApp.CUSTOMER_HOME);
        ListView list = rewards(drawer);
        // performItemClick invokes the list's item listener for position 0, as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        View detail = TestApp.screen(drawer).getView();
        assertTrue(TestApp.screen(drawer) instanceof XP_Reward_Detail);
        assertEquals("Free oil change", text(detail, R.id.tvRewardTitle));
        assertEquals("75 XP", text(detail, R.id.tvXpReward_points));
        assertEquals("Redeem at the service desk", text(detail, R.id.tvRewardService_Text));
        assertEquals("5550199", text(detail, R.id.btn_Callus));
        // The detail's WebView is expected to have last loaded "<b>Free</b>" through
        // loadDataWithBaseURL.
        assertEquals("<b>Free</b>", Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.webviewXp_reward))
                .getLastLoadDataWithBaseURL().data);

        // CALL_PHONE is granted before the tap, and with it the Call button is expected to start
        // an intent whose data is the tel: URI.
        Shadows.shadowOf(drawer.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.btn_Callus).performClick();
        assertEquals("tel:5550199", Shadows.shadowOf(drawer).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btnEmailus).performClick();
        // The started activity is a chooser, so the mail intent is read from its EXTRA_INTENT
        // extra.
        Intent mail = Shadows.shadowOf(drawer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("rewards@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void cancelledContractIsTurnedBackFromRewards() {
        Drawer_MyPCP drawer = signedIn(server, TestApp.CUSTOMER_HOME.replace("\"IsCancelled\":0,\"ExpiredMessage\":\"\"",
                "\"IsCancelled\":1,\"ExpiredMessage\":\"Your contract was cancelled\""));
        TestApp.tap(drawer, R.id.xp_reward);

        assertEquals("Your contract was cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);
        // A cancelled contract is turned back before the rewards list is ever requested.
        assertTrue(server.requests().stream().noneMatch(r -> "dealershipreward".equals(r.function())));
    }
}
