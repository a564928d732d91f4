package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.onecontrol.Offline.OfflineAppliancesActivity;
import com.galletra.onecontrol.Offline.OfflineRoomsActivity;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineTest extends StandInTest {
    /**
     * Read when the class loads, before any test changes it, so backOnline can restore it.
     */
    private static final String ONLINE = ServiceHandler.baseUrl;

    @After
    public void backOnline() {
        ServiceHandler.baseUrl = ONLINE;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static boolean readingTheGateway() {
        // An open link is recognised by a live thread whose class is named WinInputThread. The
        // last wait in the TCP test uses this to see the link close after the screen is destroyed.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().equals("WinInputThread"));
    }

    /** The service can't be reached and Wi-Fi "ssid" is in range; the gateway's Wi-Fi is HomeNet. */
    private SelectionActivity offlineNear(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Puts the SSID straight into the app's preferences file, so it is known without an online
        // session.
        app.getSharedPreferences("OneControlPreferences", Context.MODE_PRIVATE).edit().putString("SSID", "HomeNet").apply();
        ScanResult seen = new ScanResult();
        seen.SSID = ssid;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(seen));
        // A host under .example never resolves, so every service call fails.
        ServiceHandler.baseUrl = "http://unreachable.example/OneControlService/OCService.svc/";
        return launch(SelectionActivity.class, null);
    }

    private static int gatewayActiveCount() throws Exception {
        try (InputStream in = new URL(ONLINE + "GetActiveCount?MacId=" + MAC + "&IMEI=" + IMEI).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes())).getInt("ActiveCount");
        }
    }

    /** 1 per appliance button drawn on, 0 per one drawn off. */
    private static String drawn(OfflineAppliancesActivity room) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8}) {
            // A button counts as on only when its text colour equals cyan2. With only the second
            // button on, the result is "01000000".
            out.append(((TextView) room.findViewById(id)).getCurrentTextColor() == ContextCompat.getColor(room, R.color.cyan2) ? '1' : '0');
        }
        return out.toString();
    }

    @Test
    public void onTheGatewaysWifiTheCachedRoomsDriveTheGatewayOverTcp() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        // The offline screens use the rooms cached online, so the test waits for that cache first.
        waitUntil("the rooms cached online", () -> MyPreferences.getBoolean(MyPreferences.PrefType.IS_ALREADY_ENTERED, main));
        SelectionActivity selection = offlineNear("HomeNet");
        // SelectionActivity starts the next screen only after its checks, so the test waits for a
        // started intent before following it.
        waitUntil("the offline rooms", () -> shadowOf(selection).peekNextStartedActivity() != null);
        OfflineRoomsActivity rooms = follow(selection, OfflineRoomsActivity.class);
        ListView list = rooms.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Living Room", "Kitchen", "Bed Room"), texts(list));

        shadowOf(list).performItemClick(2);
        // The room screen is built from the intent the third row's click started, through a
        // controller so that it can be destroyed at the end.
        ActivityController<OfflineAppliancesActivity> screen = Robolectric.buildActivity(OfflineAppliancesActivity.class, shadowOf(rooms).getNextStartedActivity()).setup();
        OfflineAppliancesActivity bedRoom = screen.get();
        TextView btn1 = bedRoom.findViewById(R.id.btn1);
        int on = ContextCompat.getColor(bedRoom, R.color.cyan2);
        // The room's state arrives after launch; an empty button text means it has not been drawn
        // yet.
        waitUntil("the room's state", () -> btn1.getText().length() > 0);
        assertEquals(Arrays.asList("G", "Q", "K", "M", "b", "B", "|", "|"), texts(bedRoom.findViewById(R.id.device_ll)));
        assertEquals("01000000", drawn(bedRoom));
        bedRoom.findViewById(R.id.btn3).performClick();
        waitUntil("appliance 3 on", () -> drawn(bedRoom).equals("01100000"));

        btn1.performClick();
        waitUntil("appliance 1 on", () -> btn1.getCurrentTextColor() == on);
        bedRoom.findViewById(R.id.btnMode2).performClick(); // 01010100: appliance 1 off
        waitUntil("mode 2", () -> btn1.getCurrentTextColor() == Color.GRAY);
        bedRoom.findViewById(R.id.btnMode1).performClick(); // 11000000: appliance 1 on
        waitUntil("mode 1", () -> btn1.getCurrentTextColor() == on);

        bedRoom.onOptionsItemSelected(new RoboMenuItem(R.id.action_room_all));
        bedRoom.findViewById(R.id.btn5).performClick();
        // The all-room option turns the room off; the click on button 5 then turns that one
        // appliance back on.
        waitUntil("the room off but appliance 5", () -> btn1.getCurrentTextColor() == Color.GRAY
                && ((TextView) bedRoom.findViewById(R.id.btn5)).getCurrentTextColor() == on);
        bedRoom.onOptionsItemSelected(new RoboMenuItem(R.id.action_master));
        // The master option is checked through the service's active count rather than through the
        // screen.
        waitUntil("every room off", () -> gatewayActiveCount() == 0);
        screen.pause().stop().destroy();
        // Destroying the screen must end the thread that reads from the gateway.
        waitUntil("the link to the gateway closed", () -> !readingTheGateway());
    }

    @Test
    public void anUnreachableGatewayLeavesTheRoomScreenStanding() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a phone, a crash on any thread
        OfflineAppliancesActivity room = launch(OfflineAppliancesActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfflineAppliancesActivity.class)
                .putExtra("OFF_LINE_ROOM_ID", "3").putExtra("OFF_LINE_IP", "unreachable.example"));
        room.findViewById(R.id.btn1).performClick();
        // No visible sign marks the failed connection attempt, so the test waits a fixed two
        // seconds. Any exception left uncaught on any thread in that time is collected and fails
        // the assertion.
        long later = System.currentTimeMillis() + 2000;
        waitUntil("the attempt to connect", () -> System.currentTimeMillis() > later);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void awayFromTheGatewaysWifiNoOfflineScreenOpens() throws Exception {
        SelectionActivity selection = offlineNear("Neighbour");
        // The net-check dialog is a plain Dialog, not an AlertDialog. Once it has closed the check
        // is finished, and with a foreign SSID no activity must have been started.
        waitUntil("the net check", () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog)
                && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(selection).getNextStartedActivity());
    }
}
