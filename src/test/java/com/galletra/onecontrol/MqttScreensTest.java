/*
 * Runs three MQTT test screens through MqttConnectionManagerService and Paho's Android service,
 * wiring the services by hand. Before each test a real MqttService is created, its message store
 * is replaced, and its binder is registered so that binding to it succeeds. Robolectric only
 * queues startService intents, so after each screen action the test calls runStartedServices,
 * which feeds the queued starts to one lazily built MqttConnectionManagerService. The Paho service
 * is destroyed after every test.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.onecontrol.Utils.Main2Activity;
import com.galletra.onecontrol.Utils.Main3Activity;
import com.galletra.onecontrol.mqtt.MqttConnectionManagerService;
import com.galletra.onecontrol.mqtt.mymqtt.Main4Activity;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/** The MQTT test screens, through MqttConnectionManagerService and Paho's MqttService. */
public class MqttScreensTest extends StandInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MqttService> mqtt;
    /**
     * Null until the first queued start, then reused for all later starts within the test.
     */
    private ServiceController<MqttConnectionManagerService> service;
    /**
     * Increases with each start, so every startCommand gets a new id: 1, 2, 3, and so on.
     */
    private int startId;

    /**
     * Binds Paho's MqttService as Android would. Its message store is kept in memory: it is SQLite,
     * and Robolectric has no SQLite library for Linux on Arm.
     */
    @Before
    public void bindPahoService() throws Exception {
        mqtt = Robolectric.buildService(MqttService.class).create();
        // MessageStore is not public, so it is loaded by name and the service's private field is
        // set by reflection.
        Class<?> store = Class.forName("org.eclipse.paho.android.service.MessageStore");
        Field messageStore = MqttService.class.getDeclaredField("messageStore");
        messageStore.setAccessible(true);
        // The proxy gives every arrived message its own id, reports no stored messages, answers
        // true for every boolean method and null for everything else.
        messageStore.set(mqtt.get(), Proxy.newProxyInstance(store.getClassLoader(), new Class<?>[]{store}, (proxy, method, args) ->
                method.getName().equals("storeArrived") ? UUID.randomUUID().toString()
                        : method.getName().equals("getAllArrivedMessages") ? Collections.emptyIterator()
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        // Robolectric then returns this binder to any bindService call for the MqttService
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.get().onBind(new Intent()));
    }

    /** Paho's service disconnects its clients, as when the app's process ends. */
    @After
    public void endPahoService() {
        mqtt.destroy();
    }

    /** Hands each start of MqttConnectionManagerService to its one instance, as Android does. */
    private void runStartedServices() {
        Intent intent;
        // Drains the whole queue. Starts aimed at any other service are taken off and ignored.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MqttConnectionManagerService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(MqttConnectionManagerService.class).create();
                }
                // withIntent sets the intent that onStartCommand receives, and each start gets the
                // next startId.
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    @Test
    public void main2TogglesRoom3sAppliancesAndDrawsTheReply() throws Exception {
        Main2Activity main2 = launch(Main2Activity.class, null);
        TextView tv1 = main2.findViewById(R.id.tv1);
        TextView tv2 = main2.findViewById(R.id.tv2);
        TextView tv3 = main2.findViewById(R.id.tv3);
        tv1.performClick(); // two starts at once each send their own message
        tv2.performClick();
        // Both clicks queue their starts before either runs, so the two starts reach the service
        // in one batch.
        runStartedServices();
        waitUntil("appliance 1 on, 2 off", () -> tv1.getText().toString().equals("G") && tv2.getText().toString().equals("P"));
        // Every text on the screen in order, which checks all eight fields after the reply is
        // drawn.
        assertEquals(Arrays.asList("G", "P", "a", "j", "d", "C", "|", "|"), texts(tv1.getRootView()));
        assertEquals(ContextCompat.getColor(main2, R.color.cyan2), tv1.getCurrentTextColor());
        assertEquals(Color.GRAY, tv2.getCurrentTextColor());

        tv3.performClick(); // a later start sends its message alone
        runStartedServices();
        waitUntil("appliance 3 on", () -> tv3.getText().toString().equals("k"));
        assertEquals(Arrays.asList("G", "P", "k"), Arrays.asList(tv1.getText().toString(), tv2.getText().toString(), tv3.getText().toString()));
    }

    /** Whether Main3Activity has had RoomsInfo this many times and then the counts. */
    private static boolean roomsThenCounts(int times) {
        // Log bodies under the Main3Activity tag, in the order they were logged.
        List<String> bodies = ShadowLog.getLogsForTag("Main3Activity").stream().map(log -> log.msg).collect(Collectors.toList());
        // With no logs the count check fails first, so the last element is never read from an
        // empty list. With times 2, a second RoomsInfo must have been logged and the latest body
        // must carry the counts.
        return bodies.stream().filter(body -> body.contains("RoomsInfo")).count() >= times
                && bodies.get(bodies.size() - 1).contains("ActiveC");
    }

    @Test
    public void main3ListsTheRoomsWithTheirCounts() throws Exception {
        ActivityController<Main3Activity> controller = Robolectric.buildActivity(Main3Activity.class).setup();
        ListView list = controller.get().findViewById(R.id.recycler_view);
        // Queued starts are run on each poll, so starts the screen queues while the test waits
        // also reach the service.
        waitUntil("the rooms", () -> {
            runStartedServices();
            return texts(list).size() == 6;
        });
        // Six texts: each of the three room names followed by its count.
        assertEquals(Arrays.asList("Living Room", "2", "Kitchen", "1", "Bed Room", "1"), texts(list));

        // Pausing and resuming must make the screen ask for the rooms again.
        controller.pause().resume();
        waitUntil("the rooms again", () -> {
            runStartedServices();
            return roomsThenCounts(2);
        });
        // After the second RoomsInfo the adapter still holds 3 rows, so the repeated fetch adds no
        // duplicates.
        assertEquals(3, list.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void main4SendsHAndGetsTheReply() throws Exception {
        launch(Main4Activity.class, null);
        runStartedServices();
        // Passes once Main4Activity has logged the exact RoomsInfo body sent back for its H
        // request.
        waitUntil("the reply", () -> ShadowLog.getLogsForTag("Main4Activity").stream()
                .anyMatch(log -> log.msg.equals("stringBody:-:RoomsInfo:{1;Living Room}{2;Kitchen}{3;Bed Room}")));
    }
}
