/*
 * Drives the dashboard inside MainActivity on a selected gateway and checks what each room row
 * draws. Inputs are taps, messages published on mobile/<MAC> and calls made through the service,
 * and each test compares the rows against them and against the commands passed to sent. Every test
 * except the last calls selectGateway with a MAC, a number and a user mode name, then
 * openDashboard, and polls with waitUntil because the app applies replies asynchronously. The
 * drawn and levels helpers turn text colours and bar backgrounds into strings of 1s and 0s, so one
 * assertion checks a whole row. The last test builds DashboardGridAdapter directly, with no
 * gateway involved.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Adapter.DashboardGridAdapter;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.model.MqttRoomStatusModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard (tab 0, and a sub user's main screen) driving the gateway stand-in over MQTT. */
public class DashboardFragmentTest extends MainScreenStandInTest {
    /**
     * The sub user test puts this IMEI in Utils.IMEI and also uses it in the GetMacInfo query, so
     * the service's stored copy is read back for that same phone.
     */
    private static final String SUB_IMEI = "356938035643817";
    /**
     * Ids of the eight appliance cells of a room row, in slot order. Arrays.copyOf(APPLIANCES, 6)
     * takes the first six, as used for the kitchen row, whose seventh cell is invisible.
     */
    private static final int[] APPLIANCES = {R.id.one_tv, R.id.two_tv, R.id.three_tv, R.id.four_tv,
            R.id.five_tv, R.id.six_tv, R.id.seven_tv, R.id.eight_tv};
    /**
     * Resolved once per test instance. drawn, levels and the grid test count a view as on only
     * when its colour equals this value exactly, so every other colour reads as off.
     */
    private final int on = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.cyan2);

    /** 1 per appliance of the row drawn on, 0 per one drawn off. */
    private String drawn(MainActivity main, int row, int... ids) {
        // Gives one character per id, in the order the ids are passed. For example, drawn(main, 1,
        // R.id.one_tv, R.id.auto_revoke_tv) returns 11 when both cells are drawn in cyan2.
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Reads the cell's text colour, not its background.
            out.append(rowView(main, row, id).getCurrentTextColor() == on ? '1' : '0');
        }
        return out.toString();
    }

    /** 1 per level bar of the dimmer dialog drawn on, 0 per one drawn off. */
    private String levels(List<View> bars) {
        // The order follows the list passed in, which the dimmer test fills from view1 to view5,
        // so 11100 means the first three bars are on.
        StringBuilder out = new StringBuilder();
        for (View bar : bars) {
            // Each background is cast to ColorDrawable, so a bar with any other drawable throws
            // ClassCastException instead of reading as off.
            out.append(((ColorDrawable) bar.getBackground()).getColor() == on ? '1' : '0');
        }
        return out.toString();
    }

    private String count(MainActivity main, int row) {
        // Returns the row's count exactly as displayed, so the waits compare it against strings
        // such as "2", not numbers.
        return rowView(main, row, R.id.active_count_tv).getText().toString();
    }

    @Test
    public void theRoomsShowTheirAppliancesAndATapSwitchesOne() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = openDashboard(3);
        assertEquals("4", total(main));
        assertEquals(Arrays.asList("Kitchen", "1", "G", "Q", "M", "l", "b", "B", "Mode 1", "Mode 2", "Mode 3", "Auto revoke"),
                texts(row(main, 1)));
        assertEquals("100000", drawn(main, 1, Arrays.copyOf(APPLIANCES, 6)));
        assertEquals(View.INVISIBLE, rowView(main, 1, R.id.seven_tv).getVisibility());
        assertEquals("1", drawn(main, 1, R.id.auto_revoke_tv));

        rowView(main, 1, R.id.two_tv).performClick();
        // The tap takes effect asynchronously, so the count is polled. The colour and total checks
        // that follow rely on the row having been redrawn by the time the count changes.
        waitUntil("the kitchen's new count", () -> count(main, 1).equals("2"));
        assertEquals("110000", drawn(main, 1, Arrays.copyOf(APPLIANCES, 6)));
        assertEquals("5", total(main));
        sent("A|2|2");
        // A count message published on mobile/<MAC> replaces the header total, so it reads 10 even
        // though 5 had just been counted.
        publish("mobile/" + MAC, "ActiveC:{0;10}");
        waitUntil("a total of 10", () -> total(main).equals("10"));

        // A TV is driven by the IR screen, not switched.
        rowView(main, 0, R.id.three_tv).performClick();
        // The started intent is inspected without being launched. Its extras carry the appliance
        // type, the Control mode, room id 1, the room name and slot position 3.
        Intent ir = shadowOf(main).getNextStartedActivity();
        assertEquals(IRBlasterTVActivity.class.getName(), ir.getComponent().getClassName());
        assertEquals(Arrays.asList("TV", "Control", "1", "Living Room", 3), Arrays.asList(ir.getStringExtra("APPLIANCE_TYPE"),
                ir.getStringExtra("CONTROLLING"), ir.getStringExtra("ROOM_ID"), ir.getStringExtra("ROOM_NAME"), ir.getIntExtra("APPLIANCE_POS", 0)));
    }

    @Test
    public void aSubUserSeesTheirRoomsAndTheGatewaysReportsGoToTheService() throws Exception {
        // Utils.IMEI is set before openDashboard, so the sub user's IMEI is in place when the
        // dashboard loads.
        selectGateway(MAC, 3, "SubUser");
        Utils.IMEI = SUB_IMEI;
        MainActivity main = openDashboard(2);
        assertEquals("Bed Room", rowView(main, 1, R.id.room_name_tv).getText().toString());
        assertEquals("3", total(main));

        // Switched at the wall: the gateway reports it, the app draws it and stores it at the service.
        publish("mobile/" + MAC, "ReceiverStatus:{3;1;0A12B10D00E00G00I00@00@0}");
        // The report is applied asynchronously: the bed room count rises to 2 and the total goes
        // from 3 to 4.
        waitUntil("the bed room's new count", () -> count(main, 1).equals("2"));
        assertEquals("11", drawn(main, 1, R.id.one_tv, R.id.auto_revoke_tv));
        assertEquals("4", total(main));
        // The same report must also reach the service. The test polls GetMacInfo for SUB_IMEI
        // until its Info field holds the reported status.
        waitUntil("the service's copy", () -> service("GetMacInfo?MacId=" + MAC + "&IMEI=" + SUB_IMEI)
                .contains("\"Info\":\"10A12B10D00E00G00I00@00@0\""));
        // One report of both rooms: each room is drawn.
        publish("mobile/" + MAC, "ReceiverStatus:{1;0;3A10B00C00D00E00F00G00H0}{3;1;0A02B10D00E00G00I00@00@0}");
        // One message carrying two room blocks must update both rows, so the wait checks row 0 and
        // row 1 together.
        waitUntil("both rooms' new counts", () -> count(main, 0).equals("1") && count(main, 1).equals("1"));

        // Master switches every room off; the reply for the kitchen, not in this list, changes nothing.
        main.findViewById(R.id.ll_header).performClick();
        // Both the total and the bed room count must reach 0. The kitchen reply mentioned in the
        // comment above must not bring either back up.
        waitUntil("everything off", () -> total(main).equals("0") && count(main, 1).equals("0"));
        sent("A|1|M");
    }

    @Test
    public void aPhoneWithNoRoomsHereTapsTheMasterHeaderInVain() throws Exception {
        selectGateway(MAC, 3, "SubUser");
        Utils.IMEI = "356938035643825"; // registered, but on no gateway: GetMacInfo lists no rooms
        MainActivity main = openDashboard(0);
        // Polled because the dialog appears only after the empty GetMacInfo reply has been
        // handled. The dialog is identified by its message text.
        waitUntil("no rooms", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Data not available"));
        main.findViewById(R.id.ll_header).performClick(); // no room to switch off: nothing happens
    }

    @Test
    public void theDimmerDialogFollowsTheGatewayEvenAfterACountArrives() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = openDashboard(3);
        rowView(main, 0, R.id.one_tv).performClick();
        // The dimmer is the latest AlertDialog. Its views are looked up once and kept, so the
        // later checks pass only if the open dialog itself is updated.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView onOff = dialog.findViewById(R.id.app_on_off);
        List<View> bars = new ArrayList<>();
        for (int id : new int[]{R.id.view1, R.id.view2, R.id.view3, R.id.view4, R.id.view5}) {
            bars.add(dialog.findViewById(id));
        }
        // The dialog opens showing text G with the first three of five bars lit.
        assertEquals("G", onOff.getText().toString());
        assertEquals("11100", levels(bars));

        // Another phone asks for the counts while the dialog is open.
        service("InvokeSwitch?MacId=" + MAC + "&IMEI=" + IMEI + "&RoomId=2&RelayNumber=2");
        publish("gateway/" + MAC, "h");
        waitUntil("the gateway's new total", () -> total(main).equals("5"));
        // Another phone switches the kitchen's light off: the living room's dialog stays as it is.
        publish("mobile/" + MAC, "ReceiverStatus:{2;1;0A00B10E00F00G00I0}");
        // Once the kitchen row drops to 1, the living room dialog's text and bars must still be
        // exactly what they were.
        waitUntil("the kitchen off", () -> count(main, 1).equals("1"));
        assertEquals("G", onOff.getText().toString());
        assertEquals("11100", levels(bars));

        // Tapping the fifth level lights all five bars. The command passed to sent afterwards is
        // the one this tap is expected to produce.
        dialog.findViewById(R.id.level_5).performClick();
        waitUntil("level 5", () -> levels(bars).equals("11111"));
        sent("B|1|15");

        // Switching off from the dialog changes its text to H, clears every bar and redraws the
        // dashboard row, where cells one and two read 01.
        onOff.performClick();
        waitUntil("the light off", () -> onOff.getText().toString().equals("H"));
        assertEquals("00000", levels(bars));
        assertEquals("01", drawn(main, 0, R.id.one_tv, R.id.two_tv));
        sent("A|1|1");
    }

    @Test
    public void modesAutoRevokeAndRoomAllReachTheGateway() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = openDashboard(3);
        // Mode 2 sets the living room row to 4 active cells, drawn as 10100101 across all eight.
        rowView(main, 0, R.id.mode_two_tv).performClick();
        waitUntil("mode 2", () -> count(main, 0).equals("4"));
        assertEquals("10100101", drawn(main, 0, APPLIANCES));

        rowView(main, 0, R.id.auto_revoke_tv).performClick();
        // Polled because the auto revoke cell changes colour asynchronously.
        waitUntil("auto revoke on", () -> drawn(main, 0, R.id.auto_revoke_tv).equals("1"));

        // ll_room_all is looked up inside row 0 rather than the activity, so only the living room
        // is switched off and the total drops to 2.
        row(main, 0).findViewById(R.id.ll_room_all).performClick();
        waitUntil("the room off", () -> count(main, 0).equals("0"));
        assertEquals("00000000", drawn(main, 0, APPLIANCES));
        assertEquals("2", total(main));
        sent("W|1|2", "J|1", "A|1|R");
    }

    @Test
    public void pullToRefreshAndRenamedRoomsComeBackOnScreen() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = openDashboard(3);
        // Switched at the wall without a report: only a refresh shows it.
        service("InvokeSwitch?MacId=" + MAC + "&IMEI=" + IMEI + "&RoomId=2&RelayNumber=2");
        // The spinner is set on first and onRefresh is called directly, as a pull gesture would
        // trigger. The wait needs both the kitchen's new count and the spinner stopping, so it
        // also checks that the refresh finished.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        dashboard(main).onRefresh();
        waitUntil("the refreshed kitchen", () -> count(main, 1).equals("2") && !swipe.isRefreshing());
        assertEquals("5", total(main));
        sent("C|0");

        // A RoomsInfo message renames room 1. The wait succeeds once GetMacInfo for this phone
        // returns Lounge, which shows the app stored the new name at the service.
        publish("mobile/" + MAC, "RoomsInfo:{1;Lounge}{2;Kitchen}{3;Bed Room}");
        waitUntil("the service's new name", () -> service("GetMacInfo?MacId=" + MAC + "&IMEI=" + IMEI).contains("\"RoomName\":\"Lounge\""));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_appliance);
        waitUntil("the new name on screen", () -> texts(main.findViewById(R.id.mac_info_lv)).contains("Lounge"));
    }

    @Test
    public void theGridAdapterDrawsARoomAndHandsTapsToItsListener() {
        // Builds the adapter with no activity: a room with two status strings, and a listener that
        // records each tap as view id/position.
        Application app = RuntimeEnvironment.getApplication();
        MqttRoomStatusModel room = new MqttRoomStatusModel();
        room.setAppDimTypeStatusArrLst(new ArrayList<>(Arrays.asList("0A1", "0B0")));
        List<String> taps = new ArrayList<>();
        DashboardGridAdapter grid = new DashboardGridAdapter(app, room, (view, position) -> taps.add(view.getId() + "/" + position));
        // With a null convertView, getView inflates a new cell; position 1 takes the second status
        // string.
        View cell = grid.getView(1, null, new FrameLayout(app));
        TextView glyph = cell.findViewById(R.id.app_symbol_tv);
        assertEquals("Q", glyph.getText().toString());
        // The second appliance's glyph is drawn in a colour other than on.
        assertFalse(glyph.getCurrentTextColor() == on);
        cell.performClick();
        // One click produces exactly one call, carrying the cell's appliance_item id and position
        // 1.
        assertEquals(Arrays.asList(R.id.appliance_item + "/1"), taps);
    }
}
