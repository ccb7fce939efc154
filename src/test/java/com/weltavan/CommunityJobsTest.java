/*
 * Exercises the customer's Community Share feed under Robolectric. start gives the server a
 * dashboard reply and a one-post feed. feed signs in as a customer, waits for the dashboard and
 * opens Community Share from the drawer. Each test then posts, comments, likes or filters, and
 * checks both the rows and the request fields. post and feedReply build the JSON, with a comment
 * being a post nested in another post's subcomment array. The last two tests check that Community
 * Share stays closed when the contract is cancelled or when the dealer turns it off.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Community_Share.CommunityShare;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.DealerWebService;

/** S1 community feed, S2 post a message, S3 comment on a post, S4 like a post, S5 filter the feed. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * A new server for each test, started in start and stopped in stop.
     */
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        // The default feed is post 61 with comment 62. Tests that want other posts register a new
        // customerpost reply before calling feed, and that later reply is the one the feed loads.
        server.reply("customerpost", feedReply(post("61", "Great service", "[" + post("62", "Agreed", "[]") + "]")));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The customerpost reply with these posts. */
    static String feedReply(String posts) {
        // Make and Model at the top of the reply supply the vehicle wording in the filter list.
        return "{\"success\":1,\"Make\":\"Honda\",\"Model\":\"Civic\",\"CommunityShareText\":\"Share with drivers\","
                + "\"dealerposts\":[" + posts + "]}";
    }

    static String post(String id, String message, String comments) {
        // Every post starts with 4 likes, 1 comment and is_like 0, the counts that the like and
        // comment tests see change. comments is raw JSON array text, so post calls can be nested.
        return "{\"post_id\":\"" + id + "\",\"CustomerFName\":\"Jane\",\"CustomerImage\":\"http://127.0.0.1:9/j.png\","
                + "\"Message\":\"" + message + "\",\"likes\":\"4\",\"totalcomment\":\"1\",\"Make\":\"Honda\",\"Model\":\"Civic\","
                + "\"VehYear\":\"2019\",\"xp_points\":\"15\",\"PostDate\":\"01-01-2030\",\"is_like\":\"0\",\"subcomment\":" + comments + "}";
    }

    /** Signs in as a customer and opens Community Share from the drawer once the dashboard has its data. */
    Drawer_MyPCP feed() {
        // Each call signs in afresh, so each test calls feed only once.
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        NavigationView navigation = drawer.findViewById(R.id.navigationView);
        // The XP menu title changes once the dashboard reply is in, so Community Share is not
        // tapped before the dashboard has its data.
        TestApp.waitFor(() -> navigation.getMenu().findItem(R.id.ur_xp).getTitle().toString().equals("Your XP 120"));
        TestApp.tap(drawer, R.id.community_share);
        // Looks up the feed request, so feed returns only after Community Share has asked for
        // posts.
        TestApp.request(server, "customerpost");
        return drawer;
    }

    static View row(Drawer_MyPCP drawer, int position) {
        ListView list = drawer.findViewById(R.id.lvCommunityShare);
        // getChildAt counts drawn rows, so the wait lasts until the list has laid out the row
        // asked for.
        TestApp.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static void click(View view) {
        view.performClick();
        // idle runs the work the click posted, such as showing a dialog, before the test reads the
        // result.
        TestApp.idle();
    }

    /** The first comment shown under a post. */
    static View comment(View post, int position) {
        ListView comments = post.findViewById(R.id.lvComment);
        // Builds the comment row through the adapter with no view to reuse, so it works even when
        // the nested list has not laid out its rows.
        return comments.getAdapter().getView(position, null, comments);
    }

    @Test
    public void feedShowsPostsWithTheirComments() {
        // Two posts: 61 with comments 62 and 66, and 67 with comment 68.
        server.reply("customerpost", feedReply(post("61", "Great service", "[" + post("62", "Agreed", "[]") + ","
                + post("66", "Same here", "[]") + "]") + "," + post("67", "Quick visit", "[" + post("68", "Nice", "[]") + "]")));
        Drawer_MyPCP drawer = feed();

        assertTrue(TestApp.screen(drawer) instanceof CommunityShare);
        assertEquals("tok-c", TestApp.request(server, "customerpost").fields().get("auth_token"));
        View post = row(drawer, 0);
        assertEquals("Share with drivers", text(drawer.findViewById(R.id.frameLay_Fragment), R.id.comm_share_desc));
        assertEquals("Great service", text(post, R.id.tvCommunityMsg));
        assertEquals("What I drive: Honda Civic 2019", text(post, R.id.tvComVehicleType));
        // xp_points is shown followed by " XP", so 15 gives "15 XP".
        assertEquals("15 XP", text(post, R.id.tvCOmXP));
        assertEquals("Agreed", text(comment(post, 0), R.id.tvCommunityMsgReply));

        // A row scrolled away is reused for the next post: its comment list is as tall as that post's one comment.
        ListView feed = drawer.findViewById(R.id.lvCommunityShare);
        // Passing the row built for post 61, which has two comments, as the view to reuse for post
        // 67 acts out a scrolled-away row being recycled.
        View reused = feed.getAdapter().getView(1, feed.getAdapter().getView(0, null, feed), feed);
        View comment = comment(reused, 0);
        // measure(0, 0) measures with unspecified width and height, which gives the comment row
        // its natural height.
        comment.measure(0, 0);
        assertEquals("Nice", text(comment, R.id.tvCommunityMsgReply));
        // The recycled row's comment list is sized to its single comment, so the height set for
        // two comments does not carry over.
        assertEquals(comment.getMeasuredHeight(), reused.findViewById(R.id.lvComment).getLayoutParams().height);
    }

    @Test
    public void postingAddsTheNewPostToTheFeed() {
        // Here dealerposts is a single object, the saved post, rather than an array.
        server.reply("customersavepost", "{\"success\":1,\"dealerposts\":" + post("63", "Hello all", "[]") + "}");
        Drawer_MyPCP drawer = feed();
        // Waits for the first row so the feed is on screen before any typing.
        row(drawer, 0);
        EditText message = drawer.findViewById(R.id.etComChat);
        Shadows.shadowOf(drawer).setCurrentFocus(message); // the user taps into the field
        message.setText("Hello all");
        click(drawer.findViewById(R.id.imgComSend));

        Map<String, String> sent = TestApp.request(server, "customersavepost").fields();
        // parent_post 0 marks a top-level post; a comment sends the id of its post instead.
        assertEquals("0", sent.get("parent_post"));
        assertEquals("Hello all", sent.get("Message"));
        ListView list = drawer.findViewById(R.id.lvCommunityShare);
        // The saved post is added at the end of the list, at position 1 after post 61.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Hello all", text(list.getAdapter().getView(1, null, list), R.id.tvCommunityMsg));
        // The message field is emptied once the post is added.
        assertEquals("", message.getText().toString());
    }

    /** Taps the comment icon of the first post and returns the reply dialog. */
    static Dialog replyDialog(View post) {
        click(post.findViewById(R.id.imgComComment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CommunityShare Reply", text(dialog.getWindow().getDecorView(), R.id.tvDialogueTitle));
        // Tapping the icon raises the comment count from 1 to 2 before anything is sent.
        assertEquals("2", text(post, R.id.tvComComment));
        return dialog;
    }

    @Test
    public void commentIsSentForThePostAndShownUnderIt() {
        server.reply("customersavepost", "{\"success\":1,\"dealerposts\":" + post("64", "Me too", "[]") + "}");
        Drawer_MyPCP drawer = feed();
        Dialog dialog = replyDialog(row(drawer, 0));
        ((EditText) dialog.findViewById(R.id.et_CommunityComment)).setText("Me too");
        click(dialog.findViewById(R.id.btn_CommentSend));

        Map<String, String> sent = TestApp.request(server, "customersavepost").fields();
        // A comment's parent_post is the id of the post it answers.
        assertEquals("61", sent.get("parent_post"));
        assertEquals("Me too", sent.get("Message"));
        // The new comment appears under post 61 after comment 62, making two.
        TestApp.waitFor(() -> ((ListView) row(drawer, 0).findViewById(R.id.lvComment)).getAdapter().getCount() == 2);
        assertEquals("Me too", text(comment(row(drawer, 0), 1), R.id.tvCommunityMsgReply));
    }

    @Test
    public void emptyCommentIsRefusedAndCancellingTakesBackTheCount() {
        Drawer_MyPCP drawer = feed();
        View post = row(drawer, 0);
        Dialog dialog = replyDialog(post);
        click(dialog.findViewById(R.id.btn_CommentSend));
        // An empty comment is refused on the dialog's field.
        assertEquals("Please type here",
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.inputLayout_CommunityComment)).getError()));

        click(dialog.findViewById(R.id.btnCancel_CommentAlert));
        assertFalse(dialog.isShowing());
        // Cancelling takes the count back from 2 to the 1 it had before the icon was tapped.
        assertEquals("1", text(post, R.id.tvComComment));
        // Neither the empty comment nor the cancel sent a request.
        assertTrue(server.requests().stream().noneMatch(r -> "customersavepost".equals(r.function())));
    }

    @Test
    public void likingAPostCountsItAndTellsTheServer() {
        server.reply("comunitylikes", "{\"success\":1,\"message\":\"Liked\"}");
        Drawer_MyPCP drawer = feed();
        View post = row(drawer, 0);
        click(post.findViewById(R.id.imgComLike));

        // The like count goes from 4 to 5 on screen.
        assertEquals("5", text(post, R.id.tvComLike));
        Map<String, String> sent = TestApp.request(server, "comunitylikes").fields();
        assertEquals("61", sent.get("post_id"));
        // is_like is sent as 1 because the post arrived with is_like 0.
        assertEquals("1", sent.get("is_like"));
    }

    @Test
    public void filterReloadsTheFeedWithTheChosenPosts() {
        server.reply("customerpostfilter", "{\"success\":1,\"dealerposts\":[" + post("65", "Liked one", "[]") + "]}");
        Drawer_MyPCP drawer = feed();
        row(drawer, 0);
        click(drawer.findViewById(R.id.dropdown));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of the filter list is built from the Make and Model in the feed reply.
        assertEquals("Post about Honda Civic", String.valueOf(dialog.getListView().getAdapter().getItem(3)));
        // The list's item click is driven directly with position 4, so no row view is needed.
        dialog.getListView().performItemClick(null, 4, 4);
        TestApp.idle();

        // Item 4 sends the filter "liked_post", and the header changes to "Liked posts".
        assertEquals("liked_post", TestApp.request(server, "customerpostfilter").fields().get("filter"));
        assertEquals("Liked posts", text(drawer.findViewById(R.id.frameLay_Fragment), R.id.all_posts));
        TestApp.waitFor(() -> text(row(drawer, 0), R.id.tvCommunityMsg).equals("Liked one"));
        // The filtered reply replaces the feed instead of adding to it, which leaves one row.
        assertEquals(1, ((ListView) drawer.findViewById(R.id.lvCommunityShare)).getAdapter().getCount());
    }

    @Test
    public void cancelledContractKeepsCommunityShareClosed() {
        // IsCancelled 1 together with an ExpiredMessage marks the contract cancelled, and that
        // message is what a tap on Community Share shows.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"IsCancelled\":0", "\"IsCancelled\":1")
                .replace("\"ExpiredMessage\":\"\"", "\"ExpiredMessage\":\"Your contract is cancelled\""));
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        // The flag is set when the dashboard reply arrives, so the drawer is tapped only after
        // that.
        TestApp.waitFor(() -> drawer.cancelled == 1);
        TestApp.tap(drawer, R.id.community_share);

        assertEquals("Your contract is cancelled", ShadowToast.getTextOfLatestToast());
        // The dashboard stays on screen and the feed is never requested.
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);
        assertTrue(server.requests().stream().noneMatch(r -> "customerpost".equals(r.function())));
    }

    @Test
    public void communityShareIsHiddenWhenTheDealerTurnsItOff() {
        // With EnableCommunityShare "0" in the dashboard reply, the drawer hides the menu item
        // once the reply is in.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"EnableCommunityShare\":\"1\"", "\"EnableCommunityShare\":\"0\""));
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        NavigationView navigation = drawer.findViewById(R.id.navigationView);
        TestApp.waitFor(() -> !navigation.getMenu().findItem(R.id.community_share).isVisible());
    }
}
