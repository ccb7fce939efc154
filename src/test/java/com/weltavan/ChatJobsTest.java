/*
 * Drives the customer's chat screens through Robolectric against a local server that answers each
 * named function with canned JSON. Every test signs in as the customer, and the helpers walk the
 * screens in a fixed order. The dashboard's home data must arrive before the chat tile is tapped,
 * and the list must show both threads before a row is tapped. The chatdetail reply must be
 * registered before the row click that sends that request. Each test then checks the fields the
 * app posted to the server and the views, toasts or activities that followed.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Chats_View.Add_New_Chat;
import com.weltavan.Chats_View.Chats_Content;
import com.weltavan.Chats_View.Chats_List;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.DealerWebService;

/** C1 the chat list, C2 a conversation and its replies, C3 starting a new chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Canned thread list with two entries. Row tests expect threadid 41 at position 0 and 42 at
     * position 1, and chats() waits until exactly two rows are laid out. Success is 1 even though
     * the message text says there are no chats; the titles the tests read come from the allchats
     * array.
     */
    private static final String ALL_CHAT = "{\"success\":1,\"message\":\"No chats yet\",\"allchats\":["
            + "{\"threadid\":\"41\",\"title\":\"Warranty question\",\"msg_date\":\"06/30/2030\",\"message\":\"Is the battery covered?\","
            + "\"totalUnread\":\"1\",\"user1read\":\"0\"},"
            + "{\"threadid\":\"42\",\"title\":\"Loaner car\",\"msg_date\":\"06/29/2030\",\"message\":\"Thanks!\","
            + "\"totalUnread\":\"0\",\"user1read\":\"1\"}]}";
    /**
     * Canned conversation for thread 41. Entry 0 carries the user1Name that the reply later sends
     * as CustomerName, and entry 1 carries the advisor's name and id 702. Both share message_id
     * 700. The second message starts with a link, so a tap on its first character can open it.
     * User1Phone in entry 0 is the string null, not a JSON null.
     */
    private static final String THREAD = "{\"success\":1,\"message\":\"\",\"from_time\":\"1700000000\",\"siteurl\":\"http://127.0.0.1:9/\","
            + "\"schedule_appointments_chat\":["
            + "{\"user1\":\"31\",\"chatdate\":\"06/30/2030\",\"chattime\":\"08:00\",\"User1Image\":\"b.png\",\"message\":\"Is the battery covered?\","
            + "\"user1Name\":\"Jane Customer\",\"User1Phone\":\"null\",\"upload_img\":\"\",\"message_id\":\"700\",\"id\":\"701\"},"
            + "{\"user1\":\"5\",\"chatdate\":\"06/30/2030\",\"chattime\":\"08:30\",\"User1Image\":\"a.png\","
            + "\"message\":\"http://bit.ly/pcp3 Yes, for 3 years\","
            + "\"user1Name\":\"Sam Advisor\",\"User1Phone\":\"5550111\",\"upload_img\":\"\",\"message_id\":\"700\",\"id\":\"702\"}]}";

    /**
     * Started fresh for each test; replies are registered on it by function name.
     */
    private DealerWebService server;

    @Before
    public void start() throws Exception {
        // Only the dashboard and thread-list replies are shared by all tests. The chatdetail and
        // createnewthread replies are registered inside the steps that trigger them.
        server = TestApp.startServer();
        server.reply("customerhome", TestApp.CUSTOMER_HOME);
        server.reply("allchat", ALL_CHAT);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Signs in as the customer, taps the dashboard's chat tile and waits for the list's rows. */
    private ListView chats(Drawer_MyPCP drawer) {
        // The next wait treats -1 in the static strIs_Schedule_Appointment as home data not yet
        // applied. The chat tile is tapped only after that value changes.
        TestApp.request(server, "customerhome");
        TestApp.waitFor(() -> !"-1".equals(Drawer_MyPCP.strIs_Schedule_Appointment));
        TestApp.screen(drawer).getView().findViewById(R.id.layout_Chat).performClick();
        // Polls until the current screen is a Chats_List, since the list view id is looked up in
        // that screen's view.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Chats_List);
        ListView list = TestApp.screen(drawer).getView().findViewById(R.id.listViewChats);
        // getChildCount counts laid-out rows only, so 2 means both ALL_CHAT threads are on screen,
        // not just loaded into the adapter.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    /** Opens the first chat and waits for its messages. */
    private ListView conversation(Drawer_MyPCP drawer) {
        ListView list = chats(drawer);
        // Must come before the row click, because that click sends the chatdetail request.
        server.reply("chatdetail", THREAD);
        // Position 0 is thread 41, which the reply test later expects as thread_id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Chats_Content);
        ListView messages = TestApp.screen(drawer).getView().findViewById(R.id.chats_content_lv);
        // The adapter can still be null when the screen first appears, hence the null check before
        // counting the two THREAD messages.
        TestApp.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        return messages;
    }

    /** Types into a field as a user does: it takes the focus first. */
    private static void type(Drawer_MyPCP drawer, int id, String text) {
        EditText field = drawer.findViewById(id);
        // setText alone does not move focus, so the shadow marks the field as focused first.
        Shadows.shadowOf(drawer).setCurrentFocus(field);
        field.setText(text);
    }

    /** Taps a message's first character as a finger does. */
    static void tapStart(TextView message) {
        // Both events land at (1, 1) near the top-left of the view, where the first character
        // sits. Without the matching ACTION_UP the gesture would not complete a tap.
        message.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String text(View view, int id) {
        // String.valueOf turns a null text into the word null instead of throwing, so a failing
        // assertion still prints a readable value.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    @Test
    public void chatTileListsTheThreads() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        ListView list = chats(drawer);

        // These are the fields of the allchat request that chats() already caused.
        Map<String, String> sent = TestApp.request(server, "allchat").fields();
        assertEquals("501", sent.get("ContractID"));
        assertEquals("tok-c", sent.get("auth_token"));
        // Row 0 shows the first thread's title, date and last message, and row 1 the second's
        // title, so the order of allchats is kept.
        assertEquals("Warranty question", text(list.getChildAt(0), R.id.tvCHatListTitle));
        assertEquals("06/30/2030", text(list.getChildAt(0), R.id.tvChatlistDate));
        assertEquals("Is the battery covered?", text(list.getChildAt(0), R.id.tvChatMSg));
        assertEquals("Loaner car", text(list.getChildAt(1), R.id.tvCHatListTitle));
    }

    @Test
    public void rowOpensTheConversationAndAReplyGoesToIt() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        ListView messages = conversation(drawer);
        // The opened thread goes out as thread_id 41, the threadid of row 0.
        assertEquals("41", TestApp.request(server, "chatdetail").fields().get("thread_id"));
        // Rows are built straight from the adapter with no recycled view, so their texts can be
        // read whether or not they are laid out.
        View mine = messages.getAdapter().getView(0, null, messages);
        View dealers = messages.getAdapter().getView(1, null, messages);
        assertEquals("Is the battery covered?", text(mine, R.id.tvChatContent_Recvr));
        // The advisor's row puts the name in tvChatSchdName and the body in tvChatContent. The
        // customer's row uses tvChatContent_Recvr instead.
        assertEquals("Sam Advisor", text(dealers, R.id.tvChatSchdName));
        assertEquals("http://bit.ly/pcp3 Yes, for 3 years", text(dealers, R.id.tvChatContent));
        // Uses the laid-out child rather than an adapter copy, because the touch must reach the
        // view attached on screen.
        tapStart(messages.getChildAt(1).findViewById(R.id.tvChatContent));
        // The started activity's data is only the link at the start of the message, not the whole
        // text.
        assertEquals("http://bit.ly/pcp3", Shadows.shadowOf(drawer).getNextStartedActivity().getDataString());
        // The link tap is also expected to send a googlerating request; only its presence is
        // checked.
        TestApp.request(server, "googlerating");

        type(drawer, R.id.etChatContent, "Great, thanks");
        drawer.findViewById(R.id.imgChatContent_Send).performClick();
        // The reply combines the typed text with IDs from THREAD. message_reply_id 702 is the id
        // of the last message, message_id 700 is the shared message_id, and CustomerName is the
        // first message's user1Name.
        Map<String, String> sent = TestApp.request(server, "chatreply").fields();
        assertEquals("Great, thanks", sent.get("message_reply"));
        assertEquals("702", sent.get("message_reply_id"));
        assertEquals("700", sent.get("message_id"));
        assertEquals("41", sent.get("thread_id"));
        assertEquals("Jane Customer", sent.get("CustomerName"));
    }

    @Test
    public void photoNeedsTextAndGoesAsAnUpload() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        conversation(drawer);
        // Camera-style result that carries a 4 by 4 bitmap under the data extra.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Delivers the result to the current fragment directly, with request code 1 and no real
        // picker.
        TestApp.screen(drawer).onActivityResult(1, Activity.RESULT_OK, photo);
        drawer.findViewById(R.id.imgChatContent_Send).performClick();
        // A photo without text is refused with this toast, and no chatreply request is recorded.
        assertEquals("Write Your Text", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().stream().anyMatch(r -> "chatreply".equals(r.function())));

        type(drawer, R.id.etChatContent, "This is the warning light");
        drawer.findViewById(R.id.imgChatContent_Send).performClick();
        // Once text is typed, the same Send goes out with the photo attached as a file part named
        // uploadimg.
        DealerWebService.Request sent = TestApp.request(server, "chatreply");
        assertEquals("This is the warning light", sent.fields().get("message_reply"));
        assertEquals("uploadimg", sent.files().get(0).name());
    }

    @Test
    public void newChatIsSentAndTheListComesBack() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        // The add button is found through the list's root view, the whole window tree, rather than
        // the list itself.
        chats(drawer).getRootView().findViewById(R.id.addChat).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Add_New_Chat);
        type(drawer, R.id.etAddChatTitle, "Brake noise");
        type(drawer, R.id.etAddChatDetail, "Squeaks when cold");
        // Registered before Save so the request gets a success answer whose message becomes the
        // toast.
        server.reply("createnewthread", "{\"success\":1,\"message\":\"Your question was sent\"}");
        drawer.findViewById(R.id.btnsaveChat).performClick();

        Map<String, String> sent = TestApp.request(server, "createnewthread").fields();
        assertEquals("Brake noise", sent.get("question_title"));
        assertEquals("Squeaks when cold", sent.get("question"));
        // New threads are sent with CustomerID 601, while the list request used ContractID.
        assertEquals("601", sent.get("CustomerID"));
        assertEquals("tok-c", sent.get("auth_token"));
        TestApp.waitFor(() -> "Your question was sent".equals(ShadowToast.getTextOfLatestToast()));
        // After success the app returns to Chats_List without further input.
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Chats_List);
    }

    @Test
    public void newChatNeedsATitleAndShowsARefusal() {
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        chats(drawer).getRootView().findViewById(R.id.addChat).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Add_New_Chat);
        type(drawer, R.id.etAddChatDetail, "Squeaks when cold");
        // Save with only the detail filled sets an error on the title layout, and no
        // createnewthread request is made.
        drawer.findViewById(R.id.btnsaveChat).performClick();
        assertEquals("Please type here", String.valueOf(((TextInputLayout) drawer.findViewById(R.id.tilAddnewChatTitle)).getError()));
        assertTrue(server.requests().stream().noneMatch(r -> "createnewthread".equals(r.function())));

        type(drawer, R.id.etAddChatTitle, "Brake noise");
        // With success 0 the server message becomes the toast. The screen stays on Add_New_Chat
        // with Save still visible, so the user can retry.
        server.reply("createnewthread", "{\"success\":0,\"message\":\"Chat is not enabled for your dealer\"}");
        drawer.findViewById(R.id.btnsaveChat).performClick();
        TestApp.waitFor(() -> "Chat is not enabled for your dealer".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestApp.screen(drawer) instanceof Add_New_Chat);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.btnsaveChat).getVisibility());
    }
}
