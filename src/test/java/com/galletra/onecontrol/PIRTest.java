package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.galletra.onecontrol.UI.PIRApplianceActivity;
import com.galletra.onecontrol.UI.PIRListActivity;
import com.galletra.onecontrol.UI.PIRSetttingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PIRTest extends StandInTest {

    private PIRListActivity openPirList() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        // Shows the settings tab, then idles so its fragment is attached before its PIR entry is
        // clicked.
        main.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.settings_pir).performClick();
        return follow(main, PIRListActivity.class);
    }

    private static List<String> names(PIRListActivity pirs) throws Exception {
        RecyclerView list = pirs.findViewById(R.id.recycler_view);
        // The adapter stays null until data arrives. Equal counts mean every row has been drawn.
        waitUntil("the PIRs", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvPIRName)).getText().toString());
        }
        return names;
    }

    private PIRSetttingActivity openPir(PIRListActivity pirs, int row) throws Exception {
        // Called only to wait until the rows are drawn.
        names(pirs);
        ((RecyclerView) pirs.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.tvPIRName).performClick();
        PIRSetttingActivity setting = follow(pirs, PIRSetttingActivity.class);
        RecyclerView rooms = setting.findViewById(R.id.recycler_view);
        waitUntil("the rooms", () -> rooms.getChildCount() == 3);
        return setting;
    }

    private static View room(PIRSetttingActivity setting, int row, int id) {
        return ((RecyclerView) setting.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(id);
    }

    /** Each room's box: none, all (ticked) or some (the third state). */
    private static List<String> states(PIRSetttingActivity setting) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            IndeterminateCheckBox box = (IndeterminateCheckBox) room(setting, i, R.id.app_cb_status);
            // Indeterminate is tested first, so a box in the third state reads "some" whatever
            // isChecked returns.
            states.add(box.isIndeterminate() ? "some" : box.isChecked() ? "all" : "none");
        }
        return states;
    }

    /** A finger's tap: down and up. */
    private static void tap(View view) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so both
        // events land at point (1,1) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click on ACTION_UP, so idling the main looper is what actually runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String service(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/OneControlService/OCService.svc/" + query).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void aPirIsRenamedAndSetToAWholeRoomAndTheListShowsIt() throws Exception {
        PIRListActivity pirs = openPirList();
        assertEquals(Arrays.asList("Hall PIR", "Bed PIR"), names(pirs));
        PIRSetttingActivity setting = openPir(pirs, 0);
        EditText name = setting.findViewById(R.id.etPIRLocation);
        assertEquals("Hall PIR", name.getText().toString());
        assertEquals("Bed Room", ((TextView) room(setting, 2, R.id.app_symbol_tv)).getText().toString());
        // The first PIR starts partly covering the first room and none of the others.
        assertEquals(Arrays.asList("some", "none", "none"), states(setting));

        tap(room(setting, 0, R.id.app_cb_status));
        // A tap on a box in the third state must tick the whole room.
        assertEquals(Arrays.asList("all", "none", "none"), states(setting));
        // The first row's box, recycled for the second room, leaves the first room ticked.
        RecyclerView list = setting.findViewById(R.id.recycler_view);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        name.setText("Door PIR");
        setting.findViewById(R.id.btnSave).performClick();
        waitUntil("the name saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("PIR name changed successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitUntil("the room saved", () -> service("GetPIRs?MacId=" + MAC + "&IMEI=" + IMEI)
                .contains("{\"PirNumber\":1,\"PirName\":\"Door~PIR\",\"RoomId\":1,\"Relays\":\"12345678\"}"));
        // Confirming the success dialog returns to the PIR list, which must show the new name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        pirs = follow(setting, PIRListActivity.class);
        assertEquals(Arrays.asList("Door PIR", "Bed PIR"), names(pirs));
        assertEquals(Arrays.asList("all", "none", "none"), states(openPir(pirs, 0)));
    }

    private ListView openAppliances(PIRSetttingActivity setting) throws Exception {
        room(setting, 0, R.id.app_symbol_tv).performClick();
        ListView rows = follow(setting, PIRApplianceActivity.class).findViewById(R.id.pir_appliance_lv);
        // At least five rows, since ticked() reads the first five.
        waitUntil("the appliances", () -> rows.getChildCount() >= 5);
        return rows;
    }

    private static List<Integer> ticked(ListView rows) {
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (((CheckBox) rows.getChildAt(i).findViewById(R.id.cb_app_status)).isChecked()) {
                // Records 1-based positions to match the appliance numbers.
                ticked.add(i + 1);
            }
        }
        return ticked;
    }

    @Test
    public void aRoomsAppliancesArePickedOneByOne() throws Exception {
        PIRSetttingActivity setting = openPir(openPirList(), 0);
        ListView rows = openAppliances(setting);
        assertEquals(Arrays.asList("G", "Q", "h", "K", "M"), Arrays.asList(
                texts(rows.getChildAt(0)).get(0), texts(rows.getChildAt(1)).get(0), texts(rows.getChildAt(2)).get(0),
                texts(rows.getChildAt(3)).get(0), texts(rows.getChildAt(4)).get(0)));
        // The first three appliances start ticked.
        assertEquals(Arrays.asList(1, 2, 3), ticked(rows));

        // Unticks appliance 2 and ticks appliance 5.
        tap(rows.getChildAt(1).findViewById(R.id.cb_app_status));
        tap(rows.getChildAt(4).findViewById(R.id.cb_app_status));
        // The second row, recycled for the third appliance, leaves the second unticked.
        rows.getAdapter().getView(2, rows.getAdapter().getView(1, null, rows), rows);
        PIRApplianceActivity appliances = (PIRApplianceActivity) rows.getContext();
        appliances.findViewById(R.id.btnSave).performClick();
        // Saving finishes the screen, so isFinishing is polled until the save is done.
        waitUntil("the relays saved", appliances::isFinishing);

        // Reopening must show exactly the saved choice.
        assertEquals(Arrays.asList(1, 3, 5), ticked(openAppliances(setting)));
    }

    @Test
    public void roomsWithAllTheirRelaysAreTickedAndAnUntickedRoomLosesThePir() throws Exception {
        PIRSetttingActivity setting = openPir(openPirList(), 1);
        // The second PIR starts covering rooms 2 and 3 completely.
        assertEquals(Arrays.asList("none", "all", "all"), states(setting));

        // Unticking room 2 and saving must take the PIR off that room and leave room 3 unchanged.
        tap(room(setting, 1, R.id.app_cb_status));
        setting.findViewById(R.id.btnSave).performClick();
        PIRListActivity pirs = follow(setting, PIRListActivity.class);
        setting = openPir(pirs, 1);
        assertEquals(Arrays.asList("none", "none", "all"), states(setting));

        setting.findViewById(R.id.btnCancel).performClick();
        // Cancel finishes the screen.
        assertTrue(setting.isFinishing());
    }
}
