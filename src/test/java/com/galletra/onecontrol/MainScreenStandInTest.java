package com.galletra.onecontrol;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.onecontrol.dashboard.DashboardFragment;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen against the stand-ins, with a watcher on the broker that records what the app
 * sends to the gateway and what the gateway answers ("gateway/<MAC> A|1|1", "mobile/<MAC> ..."). The
 * screen is tall enough for the dashboard's three rooms.
 */
@Config(qualifiers = "h1000dp")
public abstract class MainScreenStandInTest extends StandInTest {
    protected final List<String> mqtt = Collections.synchronizedList(new ArrayList<String>());
    private MqttClient watcher;

    @Before
    public void watchTheBroker() throws Exception {
        watcher = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        watcher.connect();
        IMqttMessageListener record = (topic, m) -> mqtt.add(topic + " " + new String(m.getPayload(), StandardCharsets.UTF_8));
        watcher.subscribe("gateway/" + MAC, 1, record);
        watcher.subscribe("mobile/" + MAC, 1, record);
    }

    @After
    public void stopWatching() throws Exception {
        watcher.disconnect();
        watcher.close();
    }

    /** Sends a message as the gateway (mobile/<MAC>) or as another phone (gateway/<MAC>) would. */
    protected void publish(String topic, String message) throws Exception {
        watcher.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** Waits until the broker has carried these commands of the app to the gateway. */
    protected void sent(String... commands) throws Exception {
        List<String> seen = new ArrayList<>();
        for (String command : commands) {
            seen.add("gateway/" + MAC + " " + command);
        }
        waitUntil("the app's " + seen, () -> mqtt.containsAll(seen));
    }

    /** The web service stand-in's reply to a call such as "GetMacInfo?MacId=..&IMEI=..". */
    protected static String service(String call) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/OneControlService/OCService.svc/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the main screen and waits until the dashboard lists its rooms and its MQTT link is up. */
    protected MainActivity openDashboard(int rooms) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        ListView list = main.findViewById(R.id.mac_info_lv);
        waitUntil("the rooms", () -> list.getChildCount() == rooms);
        waitUntil("the gateway's answer to H", () -> mqtt.toString().contains("mobile/" + MAC + " RoomsInfo:"));
        return main;
    }

    protected static DashboardFragment dashboard(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.containerView);
        return (DashboardFragment) (shown instanceof DashboardFragment ? shown
                : shown.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0"));
    }

    protected static String total(MainActivity main) {
        return ((TextView) main.findViewById(R.id.total_active_count_tv)).getText().toString();
    }

    /** A row of the dashboard, as shown now. */
    protected static View row(MainActivity main, int row) {
        return ((ListView) main.findViewById(R.id.mac_info_lv)).getChildAt(row);
    }

    protected static TextView rowView(MainActivity main, int row, int id) {
        return row(main, row).findViewById(id);
    }
}
