/*
 * Covers creating, listing, viewing, editing and deleting timers against the local service, for
 * whole house, room wise and appliance wise timers. A listener on the app's Volley queue records
 * each queued URL, so a test can check the exact SetTimer query a save sends. After a save, the
 * test follows the success dialog back to the timer tab and waits for the list to show the timer.
 * Helpers walk the screens in a user's order: timer tab, Add, type card, room or appliance list,
 * then the date and time picker. Refusal checks compare the queued count to show that nothing was
 * sent.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.volley.RequestQueue;
import com.galletra.onecontrol.Model.GetMacInfoModel;
import com.galletra.onecontrol.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimerTest extends StandInTest {
    /**
     * Every save URL starts with this prefix, built from the selected gateway and phone. Each test
     * adds TimerType and Value.
     */
    private static final String SET_TIMER = CreateTimerActivity.baseUrl + "SetTimer?MacId=" + MAC + "&IMEI=" + IMEI;
    /**
     * Day label ids from Sunday to Saturday, the same order as the day digits in the sent Value
     * and in ticked.
     */
    private static final int[] DAYS = {R.id.sun_tv, R.id.mon_tv, R.id.tue_tv, R.id.wed_tv, R.id.thu_tv, R.id.fri_tv, R.id.sat_tv};

    /** The URLs of the requests the app queued, in order. */
    private final List<String> urls = new ArrayList<>();

    @Before
    public void watchRequests() {
        selectGateway(MAC, 1, "Master");
        // The static timer model holds whichever timer was opened. Clearing it means each test
        // starts with no timer open.
        Utils.getTimerModelObj = null;
        // Records the URL of every queued request, list loads included, so last() is the most
        // recent request of any kind.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
    }

    /** 1 per day label drawn ticked, 0 per one drawn unticked, Sunday first. */
    private static String ticked(CreateTimerActivity create) {
        StringBuilder out = new StringBuilder();
        for (int day : DAYS) {
            // A label counts as ticked when its background shares its constant state with
            // oc_appliance_count_bg. With only Monday and Friday ticked, this gives "0100010".
            out.append(create.findViewById(day).getBackground().getConstantState()
                    == ContextCompat.getDrawable(create, R.drawable.oc_appliance_count_bg).getConstantState() ? '1' : '0');
        }
        return out.toString();
    }

    @Test
    public void aWholeHouseTimerIsSentAndListedAndRepeatWithNoDayIsRefused() throws Exception {
        CreateTimerActivity create = choose(add(timerTab()), R.id.building_cv, CreateTimerActivity.class);
        ((EditText) create.findViewById(R.id.scene_name_et)).setText("Test Timer");
        // DatePicker counts months from 0, so 11 is December. The field shows 18:30 as "18:30 PM".
        pickTime(create, 2030, 11, 25, 18, 30);
        assertEquals("2030-12-25 18:30 PM", ((EditText) create.findViewById(R.id.set_timer)).getText().toString());
        // Turning repeat on and then tapping all seven day labels leaves no day selected, so the
        // save is refused.
        create.findViewById(R.id.no_repeat_cb).performClick();
        for (int day : DAYS) {
            create.findViewById(day).performClick();
        }
        int queued = urls.size();
        create.findViewById(R.id.save_timer).performClick();
        assertEquals("Select atleast one day", latestMessage());
        // An unchanged count proves the refused save queued no request.
        assertEquals(queued, urls.size());

        create.findViewById(R.id.mon_tv).performClick();
        // Repeat off and on again clears the days and their labels.
        create.findViewById(R.id.no_repeat_cb).performClick();
        create.findViewById(R.id.no_repeat_cb).performClick();
        // "0000000" means no label is drawn ticked.
        assertEquals("0000000", ticked(create));

        create.findViewById(R.id.mon_tv).performClick();
        create.findViewById(R.id.fri_tv).performClick();
        create.findViewById(R.id.ad_switch).performClick();
        create.findViewById(R.id.save_timer).performClick();
        // Value is split by dashes. The name comes first with its space sent as ~, then 0, then
        // 203012251830 for 2030-12-25 18:30, then 1 for repeat. Next come the days 0100010 for
        // Monday and Friday, and last a 1 after ad_switch was tapped.
        assertEquals(SET_TIMER + "&TimerType=1&Value=Test~Timer-0-203012251830-1-0100010-1", last());
        // The new row shows the name, a newline, the time and ON.
        waitTimerList(okAfter(create, "Timer set successfully"), "Test Timer\n2030-12-25 18:30 PM  ON");
    }

    @Test
    public void roomWiseAndApplianceWiseTimersCarryTheirRoomsAndAppliances() throws Exception {
        ChooseTimerTypeActivity choose = add(timerTab());
        RoomWiseTimerActivity rooms = choose(choose, R.id.rooms_cv, RoomWiseTimerActivity.class);
        // waitRows returns once the rooms adapter has been set.
        ListView roomList = waitRows(rooms.findViewById(R.id.recycler_view));
        tapRow(roomList, 0);
        tapRow(roomList, 2);
        // The first row, recycled for the second room, leaves the first room ticked.
        roomList.getAdapter().getView(1, roomList.getAdapter().getView(0, null, roomList), roomList);
        rooms.findViewById(R.id.btn_next).performClick();
        CreateTimerActivity create = follow(rooms, CreateTimerActivity.class);
        ((EditText) create.findViewById(R.id.scene_name_et)).setText("Lights");
        pickTime(create, 2030, 0, 2, 7, 5);
        create.findViewById(R.id.save_timer).performClick();
        // No repeat: no day is asked for.
        assertEquals("", latestMessage());
        // Rooms at positions 0 and 2 are sent one-based as 1,3. Repeat is 0 with days 0000000, and
        // the last field is 0 because ad_switch was not tapped.
        assertEquals(SET_TIMER + "&TimerType=2&Value=Lights-1,3-0-203001020705-0-0000000-0", last());
        waitMessage("Timer set successfully");

        // The same type screen is used again. choose clicks another card on it, as if Back had
        // returned there.
        rooms = choose(choose, R.id.appliances_cv, RoomWiseTimerActivity.class);
        // The appliance path hides the button bar, so tapping a room row goes straight to the
        // appliance list.
        assertEquals(View.GONE, rooms.findViewById(R.id.btn_layout).getVisibility());
        tapRow(waitRows(rooms.findViewById(R.id.recycler_view)), 1);
        ApplianceWiseTimerActivity apps = follow(rooms, ApplianceWiseTimerActivity.class);
        ListView appList = apps.findViewById(R.id.app_wise_lv);
        // The second room lists six appliances.
        assertEquals(6, appList.getAdapter().getCount());
        tapRow(appList, 1);
        tapRow(appList, 3);
        apps.findViewById(R.id.btn_next).performClick();
        create = follow(apps, CreateTimerActivity.class);
        ((EditText) create.findViewById(R.id.scene_name_et)).setText("Fan");
        pickTime(create, 2030, 0, 2, 7, 5);
        create.findViewById(R.id.save_timer).performClick();
        // Room 2 (position 1) and appliances 2 and 4 (positions 1 and 3) are sent one-based.
        assertEquals(SET_TIMER + "&TimerType=3&Value=Fan-2-2,4-0-203001020705-0-0000000-0", last());
        // rows joins every row with |, so one contains check covers both timers. "Fan\n" matches
        // the name without fixing its time line.
        waitTimerList(okAfter(create, "Timer set successfully"), "Lights\n2030-01-02 07:05 AM  OFF|Fan\n");
    }

    @Test
    public void aTimerIsViewedEditedAndDeleted() throws Exception {
        MainActivity main = timerTab();
        // open finds the row whose text starts with the name and a newline.
        ViewSetAlarmActvity view = open(main, "Fan On");
        assertEquals("Timer Details", view.getSupportActionBar().getTitle());
        // Collects every visible text under the root view, so the check covers the whole details
        // layout in any order.
        assertTrue(texts(view.findViewById(R.id.name_tv).getRootView()).containsAll(Arrays.asList(
                "Fan On", "2026-01-01 18:00 PM", "ON", "No Repeat", "Room 1 Appliances 1,2 ON")));

        // From appliances 1,2 of room 1 to rooms 1 and 3.
        view.findViewById(R.id.btn_edit).performClick();
        RoomWiseTimerActivity rooms = choose(follow(view, ChooseTimerTypeActivity.class), R.id.rooms_cv, RoomWiseTimerActivity.class);
        ListView roomList = waitRows(rooms.findViewById(R.id.recycler_view));
        // Editing opens the room list with the timer's room 1 already ticked. Tapping position 2
        // adds room 3.
        assertTrue(((GetMacInfoModel) roomList.getAdapter().getItem(0)).isChecked());
        tapRow(roomList, 2);
        rooms.findViewById(R.id.btn_next).performClick();
        CreateTimerActivity create = follow(rooms, CreateTimerActivity.class);
        // The name field is disabled when editing.
        assertFalse(create.findViewById(R.id.scene_name_et).isEnabled());
        pickTime(create, 2031, 0, 5, 7, 5);
        create.findViewById(R.id.save_timer).performClick();
        // The name is kept as "Fan~On" and the type changes to 2 for rooms 1 and 3. The last field
        // stays 1, so the timer stays ON.
        assertEquals(SET_TIMER + "&TimerType=2&Value=Fan~On-1,3-0-203101050705-0-0000000-1", last());
        main = okAfter(create, "Timer set successfully");
        waitTimerList(main, "Fan On\n2031-01-05 07:05 AM  ON");

        view = open(main, "Fan On");
        // After the edit, the details read "Rooms 1,3 ON" in place of the room and appliances.
        assertTrue(texts(view.findViewById(R.id.name_tv).getRootView()).contains("Rooms 1,3 ON"));
        view.findViewById(R.id.btn_delete).performClick();
        // The positive button confirms the delete.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        main = okAfter(view, "timer_home Deleted Successfully");
        // Waiting for another seeded timer shows the list has reloaded before Fan On's absence is
        // checked.
        waitTimerList(main, "Morning Lights");
        assertFalse(rows(main.findViewById(R.id.timers_lv)).contains("Fan On"));
    }

    @Test
    public void aDeleteCanBeCancelledAndAFailedOneStaysOnTheTimer() throws Exception {
        MainActivity main = timerTab();
        ViewSetAlarmActvity view = open(main, "Night Off");
        view.findViewById(R.id.btn_delete).performClick();
        // The negative button cancels, so the last queued URL must not be a DeleteTimer.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(last().contains("DeleteTimer"));
        // Read from the static timer model after Night Off was opened.
        int id = Utils.getTimerModelObj.getId();
        // Cancel to the list and open another timer; back on this screen it is still Night Off's.
        view.findViewById(R.id.btn_cancel).performClick();
        MainActivity list = follow(view, MainActivity.class);
        waitTimerList(list, "Fan On");
        open(list, "Fan On");

        // Someone else deletes it first.
        try (InputStream in = new URL("http://127.0.0.1/OneControlService/OCService.svc/DeleteTimer?MacId=" + MAC
                + "&IMEI=" + IMEI + "&TimerId=" + id).openStream()) {
            // Calling DeleteTimer directly with the same MAC, IMEI and id removes the timer on the
            // service, so the app's own delete that follows fails.
            in.read();
        }
        view.findViewById(R.id.btn_delete).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The message must match the app's text exactly.
        waitMessage("timer_home Deletin failed, Please try again.");
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // After OK on the failure, the screen starts nothing and stays on the timer.
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void aTimerNeedsANameAFutureTimeAndSomethingToSwitch() throws Exception {
        ChooseTimerTypeActivity choose = add(timerTab());
        CreateTimerActivity create = choose(choose, R.id.building_cv, CreateTimerActivity.class);
        EditText name = create.findViewById(R.id.scene_name_et);
        EditText time = create.findViewById(R.id.set_timer);
        int queued = urls.size();
        create.findViewById(R.id.save_timer).performClick();
        // With no name, the save marks the name field and opens no dialog.
        assertEquals("Required!", name.getError().toString());
        name.setText("Late");
        create.findViewById(R.id.save_timer).performClick();
        assertEquals("Plese select time", latestMessage());
        Calendar now = Calendar.getInstance();
        // Midnight today is already past when the test runs, so the picker refuses it and leaves
        // the field empty.
        pickTime(create, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0);
        assertEquals("Please select valid time", latestMessage());
        assertEquals("", time.getText().toString());
        create.findViewById(R.id.set_timer).performClick();
        // Cancelling closes the picker without filling the time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picker_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", time.getText().toString());
        // None of these refusals queued a request.
        assertEquals(queued, urls.size());

        RoomWiseTimerActivity rooms = choose(choose, R.id.rooms_cv, RoomWiseTimerActivity.class);
        // Cancel after ticking a room leaves none selected, so Next is refused.
        tapRow(waitRows(rooms.findViewById(R.id.recycler_view)), 0);
        rooms.findViewById(R.id.btn_cancel).performClick();
        rooms.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select at least one room", latestMessage());
        // Taps before the rooms arrive (the request waits in the stopped queue).
        AppController.getInstance().getRequestQueue().stop();
        // With the queue stopped, the rooms never load, and Cancel then Next start nothing.
        rooms = choose(choose, R.id.rooms_cv, RoomWiseTimerActivity.class);
        rooms.findViewById(R.id.btn_cancel).performClick();
        rooms.findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(rooms).getNextStartedActivity());
        // Restarting lets the held request through before the next card is chosen.
        AppController.getInstance().getRequestQueue().start();
        rooms = choose(choose, R.id.appliances_cv, RoomWiseTimerActivity.class);
        tapRow(waitRows(rooms.findViewById(R.id.recycler_view)), 0);
        ApplianceWiseTimerActivity apps = follow(rooms, ApplianceWiseTimerActivity.class);
        // With no appliance tapped, Next is refused and nothing is started.
        apps.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select at least one appliance", latestMessage());
        assertNull(shadowOf(apps).getNextStartedActivity());

        // A name with query characters reaches the service whole.
        create = choose(choose, R.id.building_cv, CreateTimerActivity.class);
        ((EditText) create.findViewById(R.id.scene_name_et)).setText("Tea & Toast?");
        pickTime(create, 2030, 11, 26, 7, 0);
        create.findViewById(R.id.save_timer).performClick();
        // The row must show "Tea & Toast?" exactly, & and ? included.
        waitTimerList(okAfter(create, "Timer set successfully"), "Tea & Toast?\n2030-12-26 07:00 AM  OFF");
    }

    /** The main screen of the owner, on the timer tab once it lists the seeded timers. */
    private MainActivity timerTab() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.navigation_timer).performClick();
        // Night Off is one of the seeded timers, so its row shows that the list has loaded.
        waitTimerList(main, "Night Off");
        return main;
    }

    /** Taps Add timer; later steps come back to the screen it opens, as Back would. */
    private ChooseTimerTypeActivity add(MainActivity main) {
        main.findViewById(R.id.add_timer_btn).performClick();
        return follow(main, ChooseTimerTypeActivity.class);
    }

    private <T extends Activity> T choose(ChooseTimerTypeActivity choose, int card, Class<T> next) {
        choose.findViewById(card).performClick();
        return follow(choose, next);
    }

    /** Taps the timer of that name in the timer tab. */
    private ViewSetAlarmActvity open(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.timers_lv);
        // rows joins each adapter item's text with |, so splitting gives one string per row, each
        // starting with the name and a newline.
        String[] names = rows(list).split("\\|");
        int position = 0;
        // A name not in the list runs past the end and throws ArrayIndexOutOfBoundsException,
        // which fails the test.
        while (!names[position].startsWith(name + "\n")) {
            position++;
        }
        // The item is clicked through the shadow, which calls the list's item click listener at
        // that position.
        shadowOf(list).performItemClick(position);
        return follow(main, ViewSetAlarmActvity.class);
    }

    private void waitTimerList(MainActivity main, String text) throws Exception {
        // The match runs on the joined rows, so the text can span the end of one row and the start
        // of the next.
        waitUntil("the timer tab to list " + text, () -> rows(main.findViewById(R.id.timers_lv)).contains(text));
    }

    private static String rows(View view) {
        StringBuilder out = new StringBuilder();
        ListView list = (ListView) view;
        // A null view or adapter gives an empty string, so waitUntil keeps polling instead of
        // throwing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(list.getAdapter().getItem(i)).append('|');
        }
        return out.toString();
    }

    private static ListView waitRows(View list) throws Exception {
        waitUntil("the rooms", () -> ((ListView) list).getAdapter() != null);
        return (ListView) list;
    }

    /** Touches and taps a row of the timer room or appliance lists. */
    private static void tapRow(ListView list, int position) {
        // A fresh row view is built from the adapter instead of using the shown one, and its
        // rlRoomsLayout is tapped.
        View row = list.getAdapter().getView(position, null, list).findViewById(R.id.rlRoomsLayout);
        // The ACTION_DOWN touch goes first, as a finger's would, then the click.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.performClick();
    }

    /** Opens the date and time picker, picks the moment (month from 0) and taps Set. */
    private static void pickTime(CreateTimerActivity create, int year, int month, int day, int hour, int min) {
        create.findViewById(R.id.set_timer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(min);
        // Set either fills the time field or shows a message when the moment is refused, as the
        // checks after it show.
        picker.findViewById(R.id.btn_picker_set).performClick();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the dialog posted for the tap, so its effects are visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empty when no alert dialog has been shown yet.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void waitMessage(String message) throws Exception {
        waitUntil(message, () -> message.equals(latestMessage()));
    }

    private String last() {
        // Throws if nothing has been queued since the listener was added.
        return urls.get(urls.size() - 1);
    }

    /** Waits for the dialog with the message, taps OK and opens the timer tab it returns to. */
    private MainActivity okAfter(Activity screen, String message) throws Exception {
        waitMessage(message);
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Create, edit and delete all return to the timer tab with From set to CreateTimer.
        MainActivity main = follow(screen, MainActivity.class);
        assertEquals("CreateTimer", main.getIntent().getStringExtra("From"));
        return main;
    }
}
