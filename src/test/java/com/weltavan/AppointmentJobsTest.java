/*
 * Robolectric tests that drive the appointment screens through real taps and dialogs against a
 * DealerWebService server, which is started before each test and stopped after it. Each test signs
 * in with a canned dashboard reply, then moves through the chain of helpers: home, then
 * appointments, then newAppointment, edit or thread. Each helper registers the server's reply
 * before the tap that triggers the request, then waits for the screen to show it. The tests check
 * both what the screens display and the form fields the app posted. The JSON fixtures are built
 * from shared bases with String.replace, so each variant differs from its base in one field.
 */
package com.weltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Schedule_Appointment.Appointments_list;
import com.weltavan.Schedule_Appointment.Chats_MYPCP;
import com.weltavan.Schedule_Appointment.Schedule_Appointments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import webservice.DealerWebService;

/**
 * A1 the appointment list and its gates, A2 cancelling, A3 opening one for editing, A4 scheduling a new one (its checks,
 * the service hours, the existing-appointment confirmation), A5 updating, A6 the service hours page, A7 the
 * appointment's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {
    /**
     * The two rows cover both date cases: the first has SuggestedDateTime "null" and the second
     * has a real suggested date. The second row's services are joined by <br>, which later tests
     * expect split into separate lines. The fragment ends with "]}", which closes the enclosing
     * object in ALL_SCHEDULE.
     */
    private static final String ROWS = "\"allschedule\":["
            + "{\"title\":\"Oil visit\",\"ScheduleService\":\"OIL CHANGE\",\"message\":\"See you soon\",\"totalcomment\":\"2\","
            + "\"SuggestedDateTime\":\"null\",\"ScheduleDateTime\":\"07/01/2030 10:30:00\",\"totalUnread\":\"0\",\"ScheduleServiceID\":\"71\","
            + "\"CreatedDate\":\"06/20/2030\",\"upload_img\":\"null\",\"thread_id\":\"81\"},"
            + "{\"title\":\"Tyres\",\"ScheduleService\":\"TIRE ROTATION<br>WASH\",\"message\":\"Moved\",\"totalcomment\":\"0\","
            + "\"SuggestedDateTime\":\"07/03/2030 09:00:00\",\"ScheduleDateTime\":\"07/02/2030 09:00:00\",\"totalUnread\":\"1\","
            + "\"ScheduleServiceID\":\"72\",\"CreatedDate\":\"06/21/2030\",\"upload_img\":\"null\",\"thread_id\":\"82\"}]}";
    /**
     * An empty schduletimes array adds no closed days or hours, so any date and time picked
     * against this reply is accepted. The schedule_url is what the hours dialog is expected to
     * load.
     */
    private static final String ALL_SCHEDULE = "{\"success\":1,\"message\":\"No appointments\",\"schedule_url\":\"http://127.0.0.1:9/hours\","
            + "\"schduletimes\":[]," + ROWS;
    /**
     * Only the empty schduletimes array is swapped out, leaving a Monday from 08:00 to 17:00 as
     * the only open window. A Sunday, or 19:00 on a Monday, is therefore refused.
     */
    private static final String MONDAYS_ONLY = ALL_SCHEDULE.replace("\"schduletimes\":[]", "\"schduletimes\":[{\"DayName\":\"Monday\","
            + "\"StartTime\":\"08:00:00\",\"EndTime\":\"17:00:00\",\"OffHourStartTime\":\"N/A\",\"OffHourEndTime\":\"N/A\"}]");
    /**
     * Two services are listed here, yet the form's spinner waits for four entries, so it holds two
     * entries beyond this list. The CouponID values are what a new appointment sends back.
     */
    private static final String SERVICES = "{\"success\":1,\"message\":\"\",\"service_list\":[{\"CouponTitle\":\"OIL CHANGE\",\"CouponID\":\"12\"},"
            + "{\"CouponTitle\":\"TIRE ROTATION\",\"CouponID\":\"13\"}]}";
    /**
     * The text contains two spaces after the first sentence, and the assertions compare it
     * exactly.
     */
    private static final String CLOSED_HOURS = "The Service Department is not available for appointments during this time.  "
            + "Please choose a different date/time slot.";

    /**
     * A fresh server is created for each test, so replies and recorded requests never carry over
     * from one test to the next.
     */
    private DealerWebService server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Signs in as the customer and waits for the dashboard's reply. */
    private Drawer_MyPCP home(String customerHome) {
        // The reply has to be registered before signing in, because the sign-in is what requests
        // customerhome.
        server.reply("customerhome", customerHome);
        Drawer_MyPCP drawer = TestApp.signIn(server, TestApp.CUSTOMER);
        TestApp.request(server, "customerhome");
        // The condition is a static field on the drawer class, which holds "-1" until the
        // dashboard reply has been applied; the tiles' gates read it.
        TestApp.waitFor(() -> !"-1".equals(Drawer_MyPCP.strIs_Schedule_Appointment));
        return drawer;
    }

    /** Taps the dashboard's appointment tile and waits for the list the reply fills. */
    private ListView appointments(Drawer_MyPCP drawer, String allSchedule) {
        server.reply("allschedule", allSchedule);
        // The tile is tapped on the current screen's view, so the dashboard must be showing when
        // this runs.
        TestApp.screen(drawer).getView().findViewById(R.id.li_Appointemnt).performClick();
        ListView list = TestApp.screen(drawer).getView().findViewById(R.id.lvAppointments);
        // The condition is two children because every fixture used here carries two rows; a reply
        // with a different row count would never satisfy this wait.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    /** From the list, "Add Appointment": the form, once its services arrived. */
    private View newAppointment(Drawer_MyPCP drawer, String allSchedule) {
        appointments(drawer, allSchedule);
        // The service list is requested when the form opens, so its reply must be in place before
        // the button is tapped.
        server.reply("service", SERVICES);
        drawer.findViewById(R.id.btnAddAppointment).performClick();
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Schedule_Appointments);
        View form = TestApp.screen(drawer).getView();
        // The spinner is checked for four entries, not two, because it holds two entries beyond
        // the two services in SERVICES.
        TestApp.waitFor(() -> ((Spinner) form.findViewById(R.id.servicesSpinner)).getCount() == 4);
        return form;
    }

    /**
     * The loop adds a day before testing, so the result is always in the future and never today.
     * If today is a Monday, next(MONDAY) returns the Monday seven days later.
     */
    private static Calendar next(int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return day;
    }

    private static String shown(Calendar day) {
        // Calendar.MONTH counts from zero, hence the +1. For example, the 5th of March 2031
        // formats as "03/05/2031", with month and day zero-padded, which matches how the form
        // shows a picked date.
        return String.format("%02d/%02d/%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR));
    }

    private static void pickDate(View form, Calendar day) {
        form.findViewById(R.id.layout_DatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog itself, then confirmed with the positive button, so the
        // app's own date listener runs. Idling afterwards lets any closed-hours dialog it posts
        // appear.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private static void pickTime(View form, int hour, int minute) {
        form.findViewById(R.id.layout_TimePicker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is given in 24-hour form; 19 is used to land outside the Monday window of 08:00
        // to 17:00.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** Types into a field as a user does: it takes the focus first. */
    private static void type(View screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus is moved to the field before setting its text, so code that acts on the focused
        // view sees the field a user would have typed into.
        Shadows.shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
    }

    private static String text(View view, int id) {
        // Both TextView and its subclasses are read here, including the dialog message view, and
        // the text is turned into a plain String for exact comparison.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing keeps a dismissed earlier dialog from passing for
        // the current one.
        assertTrue(dialog.isShowing());
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void dashboardTileListsTheAppointments() {
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME);
        ListView list = appointments(drawer, ALL_SCHEDULE);

        assertTrue(TestApp.screen(drawer) instanceof Appointments_list);
        Map<String, String> sent = TestApp.request(server, "allschedule").fields();
        assertEquals("501", sent.get("ContractID"));
        assertEquals("tok-c", sent.get("auth_token"));
        // The row title shows ScheduleService, not the title field.
        assertEquals("OIL CHANGE", text(list.getChildAt(0), R.id.tvCHatListTitle));
        assertEquals("See you soon", text(list.getChildAt(0), R.id.tvCommunityMsg));
        // The first row shows its ScheduleDateTime because its SuggestedDateTime is "null". The
        // second row shows 07/03, its SuggestedDateTime, rather than its ScheduleDateTime of
        // 07/02.
        assertEquals("07/01/2030 10:30:00", text(list.getChildAt(0), R.id.tvChatlistDate));
        assertEquals("07/03/2030 09:00:00", text(list.getChildAt(1), R.id.tvChatlistDate));
    }

    @Test
    public void expiredContractKeepsTheListShut() {
        // String.replace changes nothing if the text is not found, so this relies on CUSTOMER_HOME
        // containing these exact substrings; otherwise the contract stays unexpired and the test
        // fails.
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME.replace("\"IsExpired\":0", "\"IsExpired\":1")
                .replace("\"ExpiredMessage\":\"\"", "\"ExpiredMessage\":\"Your plan has expired.\""));
        TestApp.screen(drawer).getView().findViewById(R.id.li_Appointemnt).performClick();

        assertEquals("Your plan has expired.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);
        // Besides the toast, the test proves that the gate stops the list before any allschedule
        // request is sent, not merely that the list is hidden.
        assertTrue(server.requests().stream().noneMatch(r -> "allschedule".equals(r.function())));
    }

    @Test
    public void dealerSettingTurnsSchedulingOffOrSendsToItsSite() {
        // With ScheduleAppointment set to "0", the drawer's appointment entry shows a toast and
        // leaves the dashboard in place.
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME.replace("\"ScheduleAppointment\":\"1\"", "\"ScheduleAppointment\":\"0\""));
        TestApp.tap(drawer, R.id.appointment);
        assertEquals("Schedule appointment feature is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(drawer) instanceof DashBoard_MyPCP);

        // The second reply must be queued before tapping the dashboard entry, which re-requests
        // customerhome; the wait below then holds until the stored URL is no longer empty.
        server.reply("customerhome", TestApp.CUSTOMER_HOME.replace("\"ScheduleAppointmentUrl\":\"\"",
                "\"ScheduleAppointmentUrl\":\"dealer.example/book\""));
        TestApp.tap(drawer, R.id.ur_dashboard);
        TestApp.waitFor(() -> !Drawer_MyPCP.strIs_Schedule_Appoint_URl.isEmpty());
        TestApp.screen(drawer).getView().findViewById(R.id.li_Appointemnt).performClick();
        Intent browser = Shadows.shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://dealer.example/book", browser.getDataString());
    }

    @Test
    public void cancelAsksFirstThenDropsTheRow() {
        ListView list = appointments(home(TestApp.CUSTOMER_HOME), ALL_SCHEDULE);
        list.getChildAt(0).findViewById(R.id.imgBtn_Delete_Appoint).performClick();
        // Nothing is sent before the user confirms; the request below comes only after the
        // positive button is pressed.
        assertEquals("Are you sure you to want cancel this appointment?", dialogMessage());

        server.reply("cancelschedule", "{\"success\":1,\"message\":\"Appointment cancelled\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // ScheduleServiceID 71 belongs to the first row, the one whose delete button was tapped.
        assertEquals("71", TestApp.request(server, "cancelschedule").fields().get("ScheduleServiceID"));
        TestApp.waitFor(() -> "Appointment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.waitFor(() -> list.getChildCount() == 1);
        // After the row is removed, the old second row, ScheduleServiceID 72, moves to position 0.
        assertEquals("TIRE ROTATION<br>WASH", text(list.getChildAt(0), R.id.tvCHatListTitle));
    }

    /**
     * "}]}" occurs only once in SERVICES, at its end, so this appends a scheduleservice object
     * after service_list. The edit reply thus carries both the services and the appointment being
     * edited, whose ScheduleService joins two services with <br>.
     */
    private static final String EDIT = SERVICES.replace("}]}", "}],\"scheduleservice\":{\"thread_id\":\"81\",\"ScheduleServiceID\":\"71\","
            + "\"upload_img\":null,\"ScheduleDateTime\":\"07/01/2030 10:30:00\",\"ScheduleDetail\":\"Brakes squeak\","
            + "\"ScheduleService\":\"OIL CHANGE<br>HEADLIGHT\"}}");

    /** Taps a row's edit button and returns the form the reply filled. */
    private View edit(Drawer_MyPCP drawer) {
        ListView list = appointments(drawer, ALL_SCHEDULE);
        server.reply("specificscheduleappointment", EDIT);
        View pencil = list.getChildAt(0).findViewById(R.id.imgEdit_Appoint);
        // A zero width or height would mean the edit button is not laid out, in which case the
        // click below would not test what a user can reach.
        assertTrue(pencil.getWidth() > 0 && pencil.getHeight() > 0);
        pencil.performClick();
        assertEquals("71", TestApp.request(server, "specificscheduleappointment").fields().get("ScheduleServiceID"));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Schedule_Appointments);
        return TestApp.screen(drawer).getView();
    }

    @Test
    public void editOpensTheFormFilledWithTheAppointment() {
        View form = edit(home(TestApp.CUSTOMER_HOME));

        assertEquals("07/01/2030", text(form, R.id.tvDate_Picker));
        // "07/01/2030 10:30:00" is split into the date label and a time label without seconds.
        assertEquals("10:30", text(form, R.id.tv_timePicker));
        assertEquals("Brakes squeak", text(form, R.id.etRequest_Appoint));
        ListView services = form.findViewById(R.id.lvScheduleServices);
        // "OIL CHANGE<br>HEADLIGHT" becomes two rows in the services list, one for each side of
        // the <br>.
        assertEquals(2, services.getAdapter().getCount());
        assertEquals("OIL CHANGE", text(services.getAdapter().getView(0, null, services), R.id.tvSchedule_Service_title));
        assertEquals("HEADLIGHT", text(services.getAdapter().getView(1, null, services), R.id.tvSchedule_Service_title));
    }

    @Test
    public void updateSendsTheChangedAppointment() {
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME);
        View form = edit(drawer);
        type(form, R.id.etRequest_Appoint, "Brakes squeak loudly");
        server.reply("updateschedule", "{\"success\":1,\"message\":\"Appointment updated\"}");
        form.findViewById(R.id.saveSchedule).performClick();

        Map<String, String> sent = TestApp.request(server, "updateschedule").fields();
        // threadid and ScheduleServiceID come from the edit reply, 81 and 71, and not from
        // anything typed.
        assertEquals("81", sent.get("threadid"));
        assertEquals("71", sent.get("ScheduleServiceID"));
        assertEquals("07/01/2030", sent.get("schedule_date"));
        assertEquals("10:30", sent.get("schedule_time"));
        assertEquals("Brakes squeak loudly", sent.get("schedule_detail"));
        // Unlike a new appointment, an update sends OtherServices "1" and indexed services_name[n]
        // fields, one per listed service.
        assertEquals("1", sent.get("OtherServices"));
        assertEquals("OIL CHANGE", sent.get("services_name[0]"));
        assertEquals("HEADLIGHT", sent.get("services_name[1]"));
        TestApp.waitFor(() -> "Appointment updated".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Appointments_list);
    }

    @Test
    public void newAppointmentIsSentWithTheChosenService() {
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME);
        View form = newAppointment(drawer, ALL_SCHEDULE);
        assertEquals("tok-c", TestApp.request(server, "service").fields().get("auth_token"));
        ((Spinner) form.findViewById(R.id.servicesSpinner)).setSelection(2);
        TestApp.idle();
        Calendar monday = next(Calendar.MONDAY);
        pickDate(form, monday);
        pickTime(form, 9, 30);
        type(form, R.id.etRequest_Appoint, "Rotate all four");
        server.reply("scheduleappointment", "{\"success\":1,\"message\":\"Appointment requested\"}");
        form.findViewById(R.id.saveSchedule).performClick();

        Map<String, String> sent = TestApp.request(server, "scheduleappointment").fields();
        // A first send carries isNewAppointment "0"; the confirmation test shows the resend after
        // the server's warning carrying "1".
        assertEquals("0", sent.get("isNewAppointment"));
        assertEquals(shown(monday), sent.get("schedule_date"));
        // The time is sent with its hour unpadded, as "9:30", while the date is zero-padded, as
        // built by shown.
        assertEquals("9:30", sent.get("schedule_time"));
        assertEquals("Rotate all four", sent.get("schedule_detail"));
        assertEquals("0", sent.get("OtherServices"));
        assertEquals("13,", sent.get("services_name"));
        TestApp.waitFor(() -> "Appointment requested".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Appointments_list);
    }

    @Test
    public void saveRefusesAnIncompleteForm() {
        View form = newAppointment(home(TestApp.CUSTOMER_HOME), ALL_SCHEDULE);
        // The checks run in a fixed order, so each stage below clears one check to reach the next:
        // detail text, then time, then service.
        type(form, R.id.etRequest_Appoint, "");
        form.findViewById(R.id.saveSchedule).performClick();
        assertEquals("Please type here", String.valueOf(((TextInputLayout) form.findViewById(R.id.tilDetailAppoint)).getError()));

        type(form, R.id.etRequest_Appoint, "Rotate all four");
        form.findViewById(R.id.saveSchedule).performClick();
        assertEquals("Please select time", ShadowToast.getTextOfLatestToast());
        // With no date chosen yet, opening the time picker is refused with a toast, so a time can
        // only be picked after a date.
        form.findViewById(R.id.layout_TimePicker).performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());

        pickDate(form, next(Calendar.MONDAY));
        pickTime(form, 9, 30);
        form.findViewById(R.id.saveSchedule).performClick();
        assertEquals("Please select a service", ShadowToast.getTextOfLatestToast());
        // Every refusal above stays on the device; no scheduleappointment request was ever sent.
        assertTrue(server.requests().stream().noneMatch(r -> "scheduleappointment".equals(r.function())));
    }

    @Test
    public void closedDaysAndHoursAreRefused() {
        View form = newAppointment(home(TestApp.CUSTOMER_HOME), MONDAYS_ONLY);
        // MONDAYS_ONLY lists only Monday, so a Sunday is refused and the date label goes back to
        // its placeholder.
        pickDate(form, next(Calendar.SUNDAY));
        assertEquals(CLOSED_HOURS, dialogMessage());
        assertEquals("Select Date", text(form, R.id.tvDate_Picker));

        Calendar monday = next(Calendar.MONDAY);
        pickDate(form, monday);
        assertEquals(shown(monday), text(form, R.id.tvDate_Picker));
        pickTime(form, 19, 0);
        // 19:00 is after the 17:00 EndTime, so it is refused and the time label goes back to
        // "Select Time"; 10:15 falls inside the window and is kept.
        assertEquals(CLOSED_HOURS, dialogMessage());
        assertEquals("Select Time", text(form, R.id.tv_timePicker));
        pickTime(form, 10, 15);
        assertEquals("10:15", text(form, R.id.tv_timePicker));
    }

    @Test
    public void existingAppointmentIsConfirmedBeforeANewOne() {
        View form = newAppointment(home(TestApp.CUSTOMER_HOME), ALL_SCHEDULE);
        ((Spinner) form.findViewById(R.id.servicesSpinner)).setSelection(1);
        TestApp.idle();
        pickDate(form, next(Calendar.MONDAY));
        pickTime(form, 9, 30);
        type(form, R.id.etRequest_Appoint, "Oil again");
        // success 2, with the existing appointments listed, makes the app ask for confirmation
        // instead of finishing.
        server.reply("scheduleappointment", "{\"success\":2,\"message\":\"You already have an appointment.\","
                + "\"scheduleservice\":[{\"ScheduleService\":\"OIL CHANGE\",\"ScheduleDateTime\":\"07/01/2030 10:30:00\"}]}");
        form.findViewById(R.id.saveSchedule).performClick();

        // The wait checks both the dialog's type and that it is showing, because the picker
        // dialogs opened earlier are also tracked by ShadowDialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Video Walkthrough", text(dialog, R.id.tvDialogueTitle));
        assertEquals("You already have an appointment.", text(dialog, R.id.tvConfirmAppoint_Dialoge));
        server.reply("scheduleappointment", "{\"success\":1,\"message\":\"Appointment requested\"}");
        // The confirm button sends the same form a second time; the second reply, queued just
        // before, answers it with success 1.
        dialog.findViewById(R.id.btnDel_Dialogue).performClick();
        TestApp.waitFor(() -> server.requests().stream().filter(r -> "scheduleappointment".equals(r.function())).count() == 2);
        assertEquals("1", TestApp.request(server, "scheduleappointment").fields().get("isNewAppointment"));
    }

    @Test
    public void hoursButtonShowsTheServicePage() {
        View form = newAppointment(home(TestApp.CUSTOMER_HOME), ALL_SCHEDULE);
        // Both icons must be laid out with a size, so the tap below reaches a view a user can see.
        assertTrue(form.findViewById(R.id.imgSchd_Date).getWidth() > 0 && form.findViewById(R.id.imgSchd_Date).getHeight() > 0);
        assertTrue(form.findViewById(R.id.imgSchd_Time).getWidth() > 0 && form.findViewById(R.id.imgSchd_Time).getHeight() > 0);
        form.findViewById(R.id.imgSchd_Time).performClick();

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Schedule Time & Date", text(dialog, R.id.tvDialogueTitle));
        WebView page = dialog.findViewById(R.id.webview_TermCond);
        // The web view loads the schedule_url taken from the allschedule reply that filled the
        // list.
        assertEquals("http://127.0.0.1:9/hours", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /**
     * The thread carries two messages sharing message_id 900; the reply fields below are expected
     * to take message_id from them and message_reply_id from the last id, 902.
     */
    private static final String THREAD = "{\"success\":1,\"message\":\"\",\"from_time\":\"1700000000\",\"DealerLogo\":\"http://127.0.0.1:9/d.png\","
            + "\"dealermessage\":\"Main Street Motors\",\"siteurl\":\"http://127.0.0.1:9/\",\"schedule_appointments_chat\":["
            + "{\"user1\":\"5\",\"chatdate\":\"07/01/2030\",\"chattime\":\"09:00\",\"User1Image\":\"a.png\",\"message\":\"We can do 9am\","
            + "\"user1Name\":\"Sam Advisor\",\"User1Phone\":\"5550111\",\"upload_img\":\"\",\"message_id\":\"900\",\"id\":\"901\"},"
            + "{\"user1\":\"31\",\"chatdate\":\"07/01/2030\",\"chattime\":\"09:05\",\"User1Image\":\"b.png\",\"message\":\"Thanks\","
            + "\"user1Name\":\"Jane Customer\",\"User1Phone\":\"null\",\"upload_img\":\"\",\"message_id\":\"900\",\"id\":\"902\"}]}";

    /** Taps the second appointment with a finger (the list passes over rows with a focusable child) and waits for its thread. */
    private ListView thread(Drawer_MyPCP drawer) {
        ListView list = appointments(drawer, ALL_SCHEDULE);
        server.reply("chatdetail", THREAD);
        // One pixel below the top of the second row, so the touch lands inside that row and not on
        // the divider.
        int y = list.getChildAt(1).getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        // Advancing the main looper by a second lets the list run the tap handling it posted after
        // ACTION_UP.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.waitFor(() -> TestApp.screen(drawer) instanceof Chats_MYPCP);
        ListView chat = drawer.findViewById(R.id.lv_Chat);
        // Three adapter entries for two messages: position 0 carries the appointment's title and
        // services, and the messages follow at positions 1 and 2.
        TestApp.waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 3);
        return chat;
    }

    @Test
    public void rowOpensTheAppointmentThreadAndAReplyGoesToIt() {
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME);
        ListView chat = thread(drawer);
        // thread_id 82 belongs to the second row, confirming the touched row is the one opened.
        assertEquals("82", TestApp.request(server, "chatdetail").fields().get("thread_id"));
        assertEquals("Tyres", text(chat, R.id.tvSchdChatTitle));
        // The row's <br> separators become line breaks under a "Requested Services:" heading.
        assertEquals("Requested Services:\nTIRE ROTATION\nWASH", text(chat, R.id.tvSchdChat_Service));
        assertEquals("Jane Customer (jane)", text(chat, R.id.tvSchChat_User));
        assertEquals("Main Street Motors", String.valueOf(((TextView) drawer.findViewById(R.id.tvDelaershipName)).getText()));
        View dealerRow = chat.getAdapter().getView(1, null, chat);
        assertEquals("Sam Advisor", text(dealerRow, R.id.tvChatSchdName));
        assertEquals("Thanks", text(chat.getAdapter().getView(2, null, chat), R.id.tvSchdChatRecMsg));

        type(drawer.findViewById(android.R.id.content), R.id.etSchdChat, "See you then");
        drawer.findViewById(R.id.imgSchdChatSend).performClick();
        Map<String, String> sent = TestApp.request(server, "chatreply").fields();
        assertEquals("See you then", sent.get("message_reply"));
        assertEquals("902", sent.get("message_reply_id"));
        assertEquals("900", sent.get("message_id"));
        assertEquals("82", sent.get("thread_id"));
        // from_time is echoed unchanged from the chatdetail reply.
        assertEquals("1700000000", sent.get("from_time"));

        // the dealer's service refuses the reply: the thread still polls for new messages
        long polls = server.requests().stream().filter(r -> "chatdetail".equals(r.function())).count();
        TestApp.waitFor(() -> {
            // Each check moves the looper clock ten seconds, so a delayed poll posted by the
            // screen gets to run without the test sleeping in real time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return server.requests().stream().filter(r -> "chatdetail".equals(r.function())).count() > polls;
        });
    }

    @Test
    public void photoNeedsTextAndGoesAsAnUpload() {
        Drawer_MyPCP drawer = home(TestApp.CUSTOMER_HOME);
        thread(drawer);
        // A small bitmap under the "data" extra is handed in as the result of request code 1,
        // without starting a camera.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        TestApp.screen(drawer).onActivityResult(1, Activity.RESULT_OK, photo);
        drawer.findViewById(R.id.imgSchdChatSend).performClick();
        assertEquals("Write Your Text", ShadowToast.getTextOfLatestToast());
        // A photo alone is refused with a toast, and no chatreply request is sent.
        assertFalse(server.requests().stream().anyMatch(r -> "chatreply".equals(r.function())));

        server.reply("chatreply", THREAD);
        type(drawer.findViewById(android.R.id.content), R.id.etSchdChat, "Here is the noise");
        drawer.findViewById(R.id.imgSchdChatSend).performClick();
        DealerWebService.Request sent = TestApp.request(server, "chatreply");
        assertEquals("Here is the noise", sent.fields().get("message_reply"));
        // The photo goes as a file part named uploadimg, alongside the typed text in
        // message_reply.
        assertEquals("uploadimg", sent.files().get(0).name());
    }
}
