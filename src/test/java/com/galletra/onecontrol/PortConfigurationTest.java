/*
 * Walks from the main screen's settings tab into the sensor-port screen and checks that its
 * sixteen rows follow the gateway's answers to edits and deletes. Helpers address rows by 1-based
 * port number and turn it into the 0-based adapter position. Each test taps a row's edit or delete
 * control, waits for the resulting alert, confirms it, then rereads the row.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.onecontrol.UI.PortConfigurationActivity;
import com.galletra.onecontrol.fragments.TabFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PortConfigurationTest extends StandInTest {
    private MainActivity main;
    private PortConfigurationActivity ports;
    private RecyclerView list;

    @Before
    public void openSensorPorts() throws Exception {
        selectGateway(MAC, 1, "Master");
        main = launch(MainActivity.class, null);
        main.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.settings_sensors).performClick();
        ports = follow(main, PortConfigurationActivity.class);
        list = ports.findViewById(R.id.port_recycler_view);
        // More than three laid-out children are required because the helpers read view holders,
        // and findViewHolderForAdapterPosition returns null for rows that are not laid out.
        waitUntil("the ports", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 16 && list.getChildCount() > 3);
    }

    private String row(int port) {
        return ((TextView) list.findViewHolderForAdapterPosition(port - 1).itemView.findViewById(R.id.tvSensor)).getText().toString();
    }

    private void waitForRow(int port, String text) throws Exception {
        // The holder is checked for null first, because row() would throw on it.
        waitUntil("port " + port + " showing " + text, () -> list.findViewHolderForAdapterPosition(port - 1) != null && row(port).equals(text));
    }

    /**
     * Fills and saves in one pass; type is a radio button id. The dialog is returned so a caller
     * can inspect a field error after a refused save.
     */
    private Dialog edit(int port, String location, int type) {
        list.findViewHolderForAdapterPosition(port - 1).itemView.findViewById(R.id.tvEditSensor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etLocation)).setText(location);
        dialog.findViewById(type).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        return dialog;
    }

    private void delete(int port) {
        list.findViewHolderForAdapterPosition(port - 1).itemView.findViewById(R.id.tvDeleteSensor).performClick();
        // The delete prompt is confirmed at once, so it must be the latest alert right after the
        // click.
        confirm("Do you want to delete?");
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void waitForMessage(String text) throws Exception {
        waitUntil(text, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() && message().equals(text));
    }

    private void confirm(String text) {
        assertEquals(text, message());
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSensorIsAddedAndDeletedThroughTheGatewayAndBackLeadsToSettings() throws Exception {
        assertEquals("Main Door - Magnetic", row(1));
        assertEquals("Sensor 3", row(3));

        // Port 3 starts on its default label. The saved location comes back with a capital first
        // letter, followed by the type name.
        edit(3, "back door", R.id.rb_magnetic);
        waitForMessage("Sensor added successfully");
        confirm("Sensor added successfully");
        waitForRow(3, "Back door - Magnetic");

        delete(3);
        waitForMessage("Sensor deletion successful");
        confirm("Sensor deletion successful");
        waitForRow(3, "Sensor 3");

        ports.onBackPressed();
        MainActivity back = follow(ports, MainActivity.class);
        // Back lands on the main screen with the tab fragment at position 4, where the sensors
        // entry is shown.
        assertEquals(4, ((TabFragment) back.getSupportFragmentManager().findFragmentById(R.id.containerView)).curPos);
        assertTrue(back.findViewById(R.id.settings_sensors).isShown());
    }

    @Test
    public void badInputAndTheGatewaysRefusalsAreShown() throws Exception {
        // An empty location is refused inside the dialog, which stays open and is dismissed by
        // hand.
        Dialog dialog = edit(3, "", R.id.rb_gas);
        assertEquals("Enter location", ((EditText) dialog.findViewById(R.id.etLocation)).getError().toString());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        edit(1, "Main Door", R.id.rb_magnetic);
        waitForMessage("Sensor adding failed");

        // There is no wait here: the message is already the latest alert once the prompt is
        // confirmed.
        delete(3);
        assertEquals("No sensor allotted", message());

        delete(2);
        waitForMessage("Sensor deletion successful");
        // Dismissing the success alert lets the next wait tell the second delete's alert apart
        // from it.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        delete(2);
        waitForMessage("Sensor deletion failed");
    }
}
