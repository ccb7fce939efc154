/*
 * Drives the admin appointment schedule screen through Robolectric against a local
 * DealerWebService that answers each request function with the JSON registered for it. start
 * registers replies for the dashboard, the chat inbox, the schedule list and the info popup; each
 * test signs in as admin, and schedule() walks from the dashboard through the inbox to the
 * schedule and waits for its first row. row, popup and dialog pull out the first row, the info
 * dialog and the showing dialog's window. Tests that change an appointment register the save or
 * cancel reply before the tap that sends it, then check the recorded request fields and the row's
 * new status text.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.Admin_Chat.Admin_Appointment.Admin_Schedule_Appoinment;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import webservice.DealerWebService;

/** M21 the admin appointment schedule, M22 its info popup, M19 proposing another time, M20 cancelling an appointment. */
@RunWith(RobolectricTestRunner.class)
public class AdminScheduleJobsTest {
    /**
     * One appointment, used as the list's only row and, after string replacements, as the reply to
     * save and cancel. Replacing "\"1\"" touches only ScheduleStatus, since no other value here is
     * exactly "1", and replacing "\"null\"" touches only SuggestedDateTime.
     */
    static final String APPOINTMENT = "{\"threadid\":\"T1\",\"CustomerName\":\"Ann Lee\",\"DealerTitle\":\"Weltavan Motors\","
            + "\"CreatedDate\":\"2030-03-14 10:15:00\",\"ScheduleService\":\"Oil change<br>Tyre rotation\",\"ScheduleDateTime\":"
            + "\"2030-03-20 09:00:00\",\"ScheduleStatus\":\"1\",\"ScheduleServiceID\":\"S9\",\"IsGuest\":\"0\",\"SuggestedDateTime\":\"null\"}";
    /**
     * Created in start and stopped in stop, so each test gets a new server with only the replies
     * registered for it.
     */
    DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // Chat is enabled in this reply; schedule() waits for the dashboard's chats button to
        // become visible before tapping it.
        server.reply("adminhome", "{\"success\":1,\"DealerLogo\":\"http://127.0.0.1:9/logo.png\",\"UserChatEnable\":\"1\","
                + "\"UserServiceVideoEnable\":\"0\",\"UserVscEnable\":\"1\"}");
        // An empty inbox, so the chat screen passed through on the way to the schedule has no rows
        // of its own.
        server.reply("adminallchat", "{\"success\":1,\"offset\":10,\"message\":\"No chats\",\"allchats\":[]}");
        // A single sort option; the sort test expects its option value, CustomerName, to come back
        // as the SortColumn field.
        server.reply("adminallschedule", "{\"success\":1,\"offset\":10,\"message\":\"\",\"SortColumn\":[{\"Name\":\"Customer Name\","
                + "\"option\":\"CustomerName\"}],\"allschedule\":[" + APPOINTMENT + "]}");
        // ScheduleDate here is what the popup shows and what the update later sends as
        // schedule_time; ScheduleServiceID matches the row's, so either source gives the same
        // schedule_id.
        server.reply("adminscheduleinfo", "{\"success\":1,\"offset\":10,\"message\":\"\",\"schedule\":{\"ScheduleDate\":"
                + "\"03/20/2030 09:00\",\"DealerMessage\":\"See you then\"},\"getuserinfo\":{\"PhoneHome\":\"555-0101\","
                + "\"PrimaryEmail\":\"ann@example.com\",\"ScheduleServiceID\":\"S9\"}}");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The schedule, opened from the chat inbox's toolbar as an admin does. */
    Admin_Schedule_Appoinment schedule(Drawer_MyPCP drawer) {
        // Confirms the dashboard has asked for adminhome before the chats button is looked up.
        TestApp.request(server, "adminhome");
        View chats = TestApp.screen(drawer).getView().findViewById(R.id.btnAdminDashhBoard_Chats);
        // The button is tapped only once visible.
        TestApp.waitFor(() -> chats.getVisibility() == View.VISIBLE);
        chats.performClick();
        // Called for its effect only, between opening the inbox and tapping the toolbar's
        // appointment icon; its result is discarded.
        TestApp.screen(drawer);
        drawer.findViewById(R.id.imgAdmin_Appoint).performClick();
        Admin_Schedule_Appoinment schedule = (Admin_Schedule_Appoinment) TestApp.screen(drawer);
        // Waits for at least one adapter row, because row() always builds position 0.
        TestApp.waitFor(() -> list(schedule).getAdapter().getCount() > 0);
        return schedule;
    }

    static ListView list(Admin_Schedule_Appoinment schedule) {
        return schedule.getView().findViewById(R.id.listViewChats);
    }

    static View row(Admin_Schedule_Appoinment schedule) {
        // Builds row 0 from the adapter with no recycled view, so it shows the adapter's current
        // data even before the ListView redraws; tests call it again inside waitFor to see a row
        // change.
        return list(schedule).getAdapter().getView(0, null, list(schedule));
    }

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static View dialog() {
        // Fails if the latest dialog is not showing; the decor view lets findViewById reach every
        // view of the window, including an alert's android.R.id.message and button1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The info popup of the first row, once adminscheduleinfo answered. */
    View popup(Admin_Schedule_Appoinment schedule) {
        row(schedule).findViewById(R.id.imgAdminAppoint_Popup).performClick();
        // The popup must ask adminscheduleinfo for the tapped row's threadid, T1.
        assertEquals("T1", TestApp.request(server, "adminscheduleinfo").fields().get("threadid"));
        // Only a dialog holding the update button counts as the popup, so an earlier dialog
        // without it is not returned.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAdmin_Appoint_Dia_Update) != null);
        return dialog();
    }

    @Test
    public void scheduleListsAppointmentsAndSorts() {
        Admin_Schedule_Appoinment schedule = schedule(TestApp.signIn(server, TestApp.ADMIN));

        View row = row(schedule);
        assertEquals("Ann Lee", text(row, R.id.tvAdminAppoint_Name));
        // The <br> in ScheduleService is shown as a line break.
        assertEquals("Oil change\nTyre rotation", text(row, R.id.tvAdminAppoint_Services));
        assertEquals("Wednesday Mar 20,2030", text(row, R.id.tvAdminAppoint_Date_Time));
        // ScheduleStatus "1" gives the CONFIRM REQUEST label.
        assertEquals("CONFIRM REQUEST", text(row, R.id.btnAppointRec_Appointment));
        // The first list request marks the admin as not a guest.
        assertEquals("0", TestApp.request(server, "adminallschedule").fields().get("IsGuest"));
        // at the list's end the next page is asked for with no sort, as none was chosen
        TestApp.waitFor(() -> server.requests().stream().filter(r -> "adminallschedule".equals(r.function())).count() == 2);
        // Read again once two list requests exist, so this checks the next-page request.
        assertNull(TestApp.request(server, "adminallschedule").fields().get("SortColumn"));

        // Opens the sort popup, whose list is read from the application's latest popup window.
        schedule.getView().findViewById(R.id.btnAdminReferal_popup).performClick();
        ListView sorts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listPopUp);
        sorts.performItemClick(null, 1, 1);
        // Any recorded request may match; picking position 1 must send CustomerName with
        // descending order.
        TestApp.waitFor(() -> server.requests().stream().anyMatch(r -> "CustomerName".equals(r.fields().get("SortColumn"))
                && "desc".equals(r.fields().get("Sortorder"))));
        assertEquals("Search by Customer Name", text(schedule.getView(), R.id.tvChatsHeading));
    }

    @Test
    public void popupShowsTheAppointmentAndTheCustomer() {
        View popup = popup(schedule(TestApp.signIn(server, TestApp.ADMIN)));

        // Each value comes straight from the adminscheduleinfo reply registered in start.
        assertEquals("03/20/2030 09:00", text(popup, R.id.tvAdmin_Appoint_Dia_ReqDateTime));
        assertEquals("555-0101", text(popup, R.id.tvAdmin_Appoint_Dia_Phone));
        assertEquals("ann@example.com", text(popup, R.id.tvAdmin_Appoint_Dia_Email));
        assertEquals("See you then", text(popup, R.id.tvAdmin_Appoint_Dia_Msg));
    }

    @Test
    public void proposedTimeIsSentAndReplacesTheRow() {
        Admin_Schedule_Appoinment schedule = schedule(TestApp.signIn(server, TestApp.ADMIN));
        View popup = popup(schedule);
        ((EditText) popup.findViewById(R.id.etAdmin_Appoint_Dia_Msg)).setText("Friday instead?");
        // Ticking the SMS box makes the update send isSendSMS "1".
        popup.findViewById(R.id.cbAdmin_Appoint_Dia_Sms).performClick();
        popup.findViewById(R.id.tvAdmin_Appoint_Dia_SelectDate).performClick();
        ((DatePicker) ((ViewGroup) dialog().findViewById(R.id.single_day_picker)).getChildAt(0)).updateDate(2030, 2, 22);
        // dialog() now returns the picker, the latest dialog, not the popup.
        dialog().findViewById(R.id.btn_Ok_DateTime).performClick();
        // Registered before the update tap; status 3 and a filled SuggestedDateTime are what turn
        // the row into UPDATE REQUEST with a suggested date.
        server.reply("adminsavescheduleplus", "{\"success\":1,\"offset\":10,\"message\":\"\",\"schedule\":"
                + APPOINTMENT.replace("\"1\"", "\"3\"").replace("\"null\"", "\"2030-03-22 11:00:00\"") + "}");
        popup.findViewById(R.id.btnAdmin_Appoint_Dia_Update).performClick();

        DealerWebService.Request update = TestApp.request(server, "adminsavescheduleplus");
        assertEquals("T1", update.fields().get("threadid"));
        assertEquals("S9", update.fields().get("schedule_id"));
        assertEquals("03/20/2030 09:00", update.fields().get("schedule_time"));
        // Only the date part is fixed by the picker, so just the prefix is checked.
        assertTrue(update.fields().get("SuggestedDateTime").startsWith("03/22/2030 "));
        assertEquals("Friday instead?", update.fields().get("DealerMessage"));
        assertEquals("1", update.fields().get("isSendSMS"));
        TestApp.waitFor(() -> text(row(schedule), R.id.btnAppointRec_Appointment).equals("UPDATE REQUEST"));
        assertEquals("Friday Mar 22,2030", text(row(schedule), R.id.tv_Suggested_date));
    }

    @Test
    public void updateNeedsAMessageAndADate() {
        View popup = popup(schedule(TestApp.signIn(server, TestApp.ADMIN)));
        View update = popup.findViewById(R.id.btnAdmin_Appoint_Dia_Update);
        // With an empty message the update stops at an error on the message field.
        update.performClick();
        assertEquals("message", String.valueOf(((TextInputLayout) popup.findViewById(R.id.tilAddnewChatDetail)).getError()));

        ((EditText) popup.findViewById(R.id.etAdmin_Appoint_Dia_Msg)).setText("Friday instead?");
        update.performClick();
        // With a message but no date the select-date text stays empty and the popup stays open.
        assertEquals("", text(popup, R.id.tvAdmin_Appoint_Dia_SelectDate));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelAfterConfirmingMarksTheRowCancelled() {
        Admin_Schedule_Appoinment schedule = schedule(TestApp.signIn(server, TestApp.ADMIN));
        // The row's cancel icon asks for confirmation before anything is sent.
        row(schedule).findViewById(R.id.imgAdminAppoint_Cancel).performClick();
        assertEquals("Are you sure you to want cancel this appointment?", text(dialog(), android.R.id.message));
        // ScheduleStatus "5" in the reply is what the row later shows as cancelled.
        server.reply("admincancelledschedule", "{\"success\":1,\"offset\":10,\"message\":\"\",\"schedule\":"
                + APPOINTMENT.replace("\"1\"", "\"5\"") + "}");
        // button1 is the confirmation dialog's positive button.
        dialog().findViewById(android.R.id.button1).performClick();
        TestApp.idle();

        DealerWebService.Request cancel = TestApp.request(server, "admincancelledschedule");
        // Cancelling sends the thread id under message_id, next to the schedule id.
        assertEquals("T1", cancel.fields().get("message_id"));
        assertEquals("S9", cancel.fields().get("schedule_id"));
        TestApp.waitFor(() -> text(row(schedule), R.id.btnAppointRec_Appointment)
                .equals("APPOINTMENT CANCELLED FOR WEDNESDAY MAR 20,2030"));
    }
}
