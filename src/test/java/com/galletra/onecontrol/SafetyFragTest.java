/*
 * Checks the main screen's safety tab (two grids of eight sensor tiles and an all-sensors switch)
 * against the gateway over an MQTT broker on the local host. A watcher subscribed to gateway/<MAC>
 * before the app launches keeps only commands starting with b| or f|, so tests can assert exactly
 * which switch commands were published. A tile counts as on when its name is white. Each change is
 * awaited as a new grid adapter with all eight tiles back.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class SafetyFragTest extends StandInTest {
    /**
     * Written on the MQTT client's thread and read on the test thread.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private MqttClient watcher;
    private MainActivity main;
    private GridView grid, grid1;
    private Switch all;

    @Before
    public void openSafetyTab() throws Exception {
        watcher = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        watcher.connect();
        watcher.subscribe("gateway/" + MAC, (topic, message) -> {
            String command = new String(message.getPayload());
            // Matches a leading b or f followed by a literal pipe; all other traffic on the topic
            // is dropped.
            if (command.matches("[bf]\\|.*")) {
                sent.add(command);
            }
        });
        selectGateway(MAC, 1, "Master");
        main = launch(MainActivity.class, null);
        main.findViewById(R.id.navigation_safety).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid = main.findViewById(R.id.grid_view);
        grid1 = main.findViewById(R.id.grid_view1);
        all = main.findViewById(R.id.all_sensor_on_off);
        waitUntil("the sensors", () -> grid.getChildCount() == 8 && grid1.getChildCount() == 8);
    }

    @After
    public void closeWatcher() throws Exception {
        watcher.disconnect();
        watcher.close();
    }

    /** Active tiles have white names, inactive ones cyan. */
    private boolean on(GridView g, int tile) {
        TextView name = g.getChildAt(tile).findViewById(R.id.sensor_name_tv);
        return name.getCurrentTextColor() == ContextCompat.getColor(main, R.color.white);
    }

    private void waitForReload(String what, ListAdapter before, Callable<Boolean> condition) throws Exception {
        // Comparing adapter identity with the one taken before the tap skips the old tiles, since
        // a reload installs a new adapter.
        waitUntil(what, () -> grid.getAdapter() != before && grid.getChildCount() == 8 && condition.call());
    }

    @Test
    public void aTappedSensorIsSwitchedByTheGatewayButGasIsNot() throws Exception {
        // Each tile gives its glyph and its name followed by a newline and a space. Tile 2 has no
        // sensor and shows NA.
        assertEquals(Arrays.asList("D", "Main Door\n "), texts(grid.getChildAt(0)));
        assertEquals(Arrays.asList("H", "Hall 1\n "), texts(grid.getChildAt(1)));
        assertEquals(Arrays.asList(" ", "NA\n "), texts(grid.getChildAt(2)));
        assertEquals(Arrays.asList("R", "Kitchen\n "), texts(grid.getChildAt(4)));
        assertEquals(Arrays.asList("t", "Bed Room\n "), texts(grid1.getChildAt(0)));
        assertTrue(on(grid, 0));
        assertFalse(on(grid, 1));
        assertFalse(all.isChecked());

        ListAdapter before = grid.getAdapter();
        // Tile 4 is tapped first yet adds nothing to sent, so the only command is port 2's.
        grid.getChildAt(4).performClick();
        grid.getChildAt(1).performClick();
        waitForReload("port 2 on", before, () -> on(grid, 1));
        assertTrue(all.isChecked());
        waitUntil("the command", () -> sent.contains("b|0|2"));
        assertEquals(Arrays.asList("b|0|2"), sent);
    }

    @Test
    public void theAllSensorsSwitchFollowsTheGatewayAndLeavesGasAndSmokeOn() throws Exception {
        ListAdapter before = grid.getAdapter();
        // Each toggle publishes the same command. Turning all off still leaves tile 4 and the
        // first Bed Room tile on.
        all.performClick();
        waitForReload("all on", before, () -> on(grid, 1) && all.isChecked());

        ListAdapter before2 = grid.getAdapter();
        all.performClick();
        waitForReload("all off", before2, () -> !on(grid, 0) && !on(grid, 1));
        assertFalse(all.isChecked());
        assertTrue(on(grid, 4));
        assertTrue(on(grid1, 0));
        waitUntil("the commands", () -> sent.size() == 2);
        assertEquals(Arrays.asList("f|0", "f|0"), sent);
    }
}
