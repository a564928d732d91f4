/*
 * Drives the room and appliance screens as the owner and as a sub user, with the gateway reached
 * through an MQTT broker on the local host. Helpers open the owner's main screen, wait for its
 * settings room list, follow a row into a room, and read the eight relay buttons' texts as one
 * string so whole room states can be compared at once. Tests that check the gateway's status
 * reports first subscribe to mobile/<MAC> and collect payloads from the client's thread. close()
 * then disconnects that client, tears down any hand-built room pager and clears the default crash
 * handler.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.galletra.onecontrol.Adapter.ApplianceAdapter;
import com.galletra.onecontrol.Child.ChildAdapters.ChildAppliancesActivity;
import com.galletra.onecontrol.Child.ChildModels.ChildRoomsModel;
import com.galletra.onecontrol.Child.ChildRoomsActivity;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.UI.ApplianceControlActivity;
import com.galletra.onecontrol.UI.RoomActivity;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.Utils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RoomControlTest extends StandInTest {
    /**
     * Text colour of an active relay button; an inactive one turns Color.GRAY.
     */
    private final int cyan = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.cyan2);
    /** What the gateway reports on mobile/<MAC>, the dashboard's feed. */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private MqttClient mqtt;
    /**
     * Kept in a field so close() can tear the hand-built pager down even when an assertion fails
     * first.
     */
    private ActivityController<RoomActivity> pager;

    @After
    public void close() throws Exception {
        // Removes the crash collector that one test installs, so it does not carry into later
        // tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (pager != null) {
            pager.pause().stop().destroy();
        }
        // Only listenToTheGateway creates the client, so tests that never subscribe leave it null.
        if (mqtt != null) {
            mqtt.disconnect();
            mqtt.close();
        }
    }

    private void listenToTheGateway() throws Exception {
        // Uses a fixed client id, in-memory persistence and default connect options. The broker
        // must already be listening on port 1883.
        mqtt = new MqttClient("tcp://127.0.0.1:1883", "room-control-test", new MemoryPersistence());
        mqtt.connect();
        // The callback runs on the MQTT client's thread, which is why reports is a copy-on-write
        // list read by the test thread.
        mqtt.subscribe("mobile/" + MAC, (topic, message) -> reports.add(new String(message.getPayload())));
    }

    /** The owner's main screen on its settings page, with the cached rooms listed. */
    private RecyclerView settingsRooms(MainActivity main) throws Exception {
        // Settings is opened only after this preference is set, so the list is built from rooms
        // the main screen has already cached.
        waitUntil("the cached rooms", () -> MyPreferences.getBoolean(MyPreferences.PrefType.IS_ALREADY_ENTERED, main));
        main.findViewById(R.id.navigation_settings).performClick();
        waitUntil("the room list", () -> main.findViewById(R.id.settings_rooms_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.settings_rooms_recycler_view)).getChildCount() > 0);
        RecyclerView list = main.findViewById(R.id.settings_rooms_recycler_view);
        // Positions 0, 1 and 2 are used below as Living Room, Kitchen and Bed Room.
        assertEquals(3, list.getAdapter().getItemCount());
        return list;
    }

    /** The row of the room at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout; idling the main looper performs it, so the holder
        // exists when it is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MainActivity owner() {
        selectGateway(MAC, 1, "Master");
        return launch(MainActivity.class, null);
    }

    /**
     * Goes through the owner's settings list and waits for the relay block to be shown before the
     * caller compares any glyphs.
     */
    private ApplianceControlActivity openRoom(int position) throws Exception {
        MainActivity main = owner();
        row(settingsRooms(main), position).findViewById(R.id.tvTitle).performClick();
        ApplianceControlActivity room = follow(main, ApplianceControlActivity.class);
        waitUntil("the relays", () -> room.findViewById(R.id.device_ll).getVisibility() == View.VISIBLE);
        return room;
    }

    /**
     * Joins the texts of btn1 to btn8 in order, so one string holds a whole room's relay state. It
     * works on a row or on a screen root, since the ids are found under the view passed in.
     */
    private static String glyphs(View room) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8}) {
            out.append(((TextView) room.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static void waitForGlyphs(Activity room, String expected) throws Exception {
        View content = room.findViewById(android.R.id.content);
        // The description captures the glyphs once, when the wait starts, so a timeout names what
        // was on screen at that moment.
        waitUntil("the relays " + expected + " (showing " + glyphs(content) + ")", () -> glyphs(content).equals(expected));
    }

    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the recorded intent, so successive calls check the
        // activities a screen started, in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aRoomOfTheSettingsListShowsItsAppliancesAndATapTogglesOneThroughTheService() throws Exception {
        MainActivity main = owner();
        RecyclerView list = settingsRooms(main);
        // Living Room's row shows layout4 and Kitchen's row hides it. The room and pager screens
        // repeat these checks.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout4).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layout4).getVisibility());
        // Each row opens a progress dialog while it loads, and the glyphs are compared only after
        // every one has closed.
        waitUntil("each row's progress dialog to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(Arrays.asList("ABCDEFGH", "ABEFGI@@"), Arrays.asList(glyphs(row(list, 0)), glyphs(row(list, 1))));
        // Subscribing just before the room opens means reports collects the gateway's traffic from
        // this point on.
        listenToTheGateway();
        row(list, 0).findViewById(R.id.tvTitle).performClick();
        ApplianceControlActivity room = follow(main, ApplianceControlActivity.class);
        // The action bar title carries two leading spaces.
        assertEquals("  Living Room", room.getSupportActionBar().getTitle().toString());

        waitForGlyphs(room, "GQfajxdp");
        assertEquals(View.VISIBLE, room.findViewById(R.id.layout4).getVisibility());
        TextView btn1 = room.findViewById(R.id.btn1);
        // btn1 starts cyan. The tap changes its glyph and greys it, and the gateway then publishes
        // this exact status report on the mobile topic.
        assertEquals(cyan, btn1.getCurrentTextColor());
        btn1.performClick();
        waitForGlyphs(room, "HQfajxdp");
        assertEquals(Color.GRAY, btn1.getCurrentTextColor());
        waitUntil("the gateway's report for the dashboard", () -> reports.contains("ReceiverStatus:{1;0;3A00B10C00D00E00F00G00H0}"));

        // In this room, btn3 and btn8 start IR screens instead of toggling. The extras carry the
        // mode string, the room id, the 1-based button position and the appliance type.
        room.findViewById(R.id.btn3).performClick();
        Intent tv = started(room, IRBlasterTVActivity.class);
        assertEquals("Control", tv.getStringExtra("CONTROLLING"));
        assertEquals("1", tv.getStringExtra("ROOM_ID"));
        assertEquals(3, tv.getIntExtra("APPLIANCE_POS", 0));
        assertEquals("TV", tv.getStringExtra("APPLIANCE_TYPE"));
        room.findViewById(R.id.btn8).performClick();
        assertEquals("MusicPlayer", started(room, IRBlasterMusicPlayerActivity.class).getStringExtra("APPLIANCE_TYPE"));
    }

    @Test
    public void modesMasterRoomAllAutoRevokeAndSyncActOnTheRoom() throws Exception {
        ApplianceControlActivity room = openRoom(0);
        // Each mode or menu step is awaited as a full relay string before the next tap.
        room.findViewById(R.id.btnMode2).performClick();
        waitForGlyphs(room, "GPhajldq");
        shadowOf(room).clickMenuItem(R.id.action_room_all);
        waitForGlyphs(room, "HPfajxdp");

        room.findViewById(R.id.btnMode1).performClick();
        waitForGlyphs(room, "GQfajxdp");
        shadowOf(room).clickMenuItem(R.id.action_master);
        waitForGlyphs(room, "HPfajxdp");
        // After Master, the rooms provider counts none as active.
        assertEquals(0, new RoomsProvider(room).GetActiveCount());

        shadowOf(room).clickMenuItem(R.id.action_auto_revoke);
        Toolbar toolbar = room.findViewById(R.id.toolbar);
        // The toggle is observed only through the icon's source drawable becoming revoke_f.
        waitUntil("the revoke icon", () -> shadowOf(toolbar.getMenu().findItem(R.id.action_auto_revoke).getIcon()).getCreatedFromResId() == R.drawable.revoke_f);

        listenToTheGateway();
        // Sync is expected to make the gateway publish the room's full status to the mobile topic.
        room.findViewById(R.id.btnSync).performClick();
        waitUntil("the synced report", () -> reports.contains("ReceiverStatus:{1;1;3A00B00C00D00E00F00G00H0}"));
    }

    @Test
    public void anIRApplianceOfAnotherRoomOpensItsScreenWithThatRoom() throws Exception {
        ApplianceControlActivity room = openRoom(2);
        // Position 2 opens Bed Room. Its btn3 starts the AC screen with room id 3 and the room's
        // name.
        waitForGlyphs(room, "HQajdC||");
        room.findViewById(R.id.btn3).performClick();
        Intent ac = started(room, IRBlasterACActivity.class);
        assertEquals("3", ac.getStringExtra("ROOM_ID"));
        assertEquals("Bed Room", ac.getStringExtra("ROOM_NAME"));
        assertEquals(3, ac.getIntExtra("APPLIANCE_POS", 0));
        assertEquals("AC", ac.getStringExtra("APPLIANCE_TYPE"));
    }

    @Test
    public void aRoomTheGatewayDoesNotHaveLeavesTheButtonsAndTheMenuQuiet() throws Exception {
        selectGateway(MAC, 1, "Master");
        // A room id the gateway lacks is passed in the same extra the settings list uses, so the
        // screen opens without going through the list.
        RoomsModel gone = new RoomsModel();
        gone.setRoomId("4");
        gone.setRoomName("Store");
        gone.setNumOfRelays("6");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplianceControlActivity.class)
                .putParcelableArrayListExtra("Data_serialize", new ArrayList<>(Arrays.asList(gone)));
        ApplianceControlActivity room = launch(ApplianceControlActivity.class, intent);
        waitUntil("the first poll", () -> room.findViewById(R.id.device_ll).getVisibility() == View.VISIBLE);
        // Invalidating the options menu and idling makes the menu be built again for this room.
        room.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on btn1 must start nothing for this room, and the same holds for the sub user
        // screen below.
        room.findViewById(R.id.btn1).performClick();
        assertNull(shadowOf(room).getNextStartedActivity());

        ChildRoomsModel store = new ChildRoomsModel();
        store.setRoomNumber("4");
        store.setRoomName("Store");
        // The sub user screen takes the room as a ChildRoomsModel and the gateway identifier under
        // USER_UID.
        ChildAppliancesActivity subUsers = launch(ChildAppliancesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChildAppliancesActivity.class)
                .putParcelableArrayListExtra("Data_serialize", new ArrayList<>(Arrays.asList(store))).putExtra("USER_UID", MAC));
        waitUntil("the sub user's first poll", () -> subUsers.findViewById(R.id.device_ll).getVisibility() == View.VISIBLE);
        subUsers.findViewById(R.id.btn1).performClick();
        assertNull(shadowOf(subUsers).getNextStartedActivity());
    }

    @Test
    public void theStatusButtonOpensTheRoomPagerThereAndEachPageSwitchesItsRoom() throws Exception {
        MainActivity main = owner();
        row(settingsRooms(main), 1).findViewById(R.id.btnStatus).performClick();
        // The status button only records the RoomActivity intent. The test builds that activity
        // from it and keeps the controller for teardown.
        pager = Robolectric.buildActivity(RoomActivity.class, started(main, RoomActivity.class)).setup();
        pager.pause().resume(); // the user comes back from another screen
        RoomActivity rooms = pager.get();
        ViewPager viewPager = rooms.findViewById(R.id.rooms_pager);
        // The pager opens on the tapped row's position, which is Kitchen.
        assertEquals(1, viewPager.getCurrentItem());
        ApplianceAdapter adapter = (ApplianceAdapter) viewPager.getAdapter();
        // Pages are fragments held by the adapter, so their views are read from it rather than
        // from the pager's children.
        View kitchen = adapter.getFragment(1).getView();
        TextView btn1 = kitchen.findViewById(R.id.btn1);
        // Waiting for the title and the cyan colour together means the page is bound to Kitchen
        // and shows its status.
        waitUntil("the kitchen page", () -> "Kitchen".contentEquals(((TextView) kitchen.findViewById(R.id.tvTitle)).getText())
                && btn1.getCurrentTextColor() == cyan);
        assertEquals("GPjxdC||", glyphs(kitchen));
        assertEquals(View.GONE, kitchen.findViewById(R.id.layout4).getVisibility());
        btn1.performClick();
        waitUntil("relay 1 of the kitchen off", () -> btn1.getCurrentTextColor() == Color.GRAY);

        // Switching pages and idling lets the adapter create and bind the Bed Room fragment.
        viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View bedRoom = adapter.getFragment(2).getView();
        waitUntil("the bed room page", () -> "Bed Room".contentEquals(((TextView) bedRoom.findViewById(R.id.tvTitle)).getText()));
        assertEquals(View.VISIBLE, bedRoom.findViewById(R.id.layout4).getVisibility());
        assertEquals(cyan, ((TextView) bedRoom.findViewById(R.id.btn2)).getCurrentTextColor());

        // Clearing the active network is expected to bring up the offline alert.
        shadowOf((ConnectivityManager) rooms.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitUntil("the offline message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No Internet.".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aSubUserOpensTheirRoomsFromTheMenuAndSwitchesOne() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a phone, a crash on any thread
        String subImei = "356938035643817";
        // The sub user's device id is set in the telephony shadow, the stored preference and the
        // static Utils.IMEI, so every place the screens read it agrees.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(subImei);
        selectGateway(MAC, 3, "SubUser");
        new OneControlPreferences(RuntimeEnvironment.getApplication()).storeIMEI(subImei);
        Utils.IMEI = subImei;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("USER_ID", 7).putExtra("USER_UID", MAC);
        MainActivity main = launch(MainActivity.class, intent);
        shadowOf(main).clickMenuItem(R.id.action_my_rooms);
        ChildRoomsActivity rooms = follow(main, ChildRoomsActivity.class);
        RecyclerView list = rooms.findViewById(R.id.recycler_view);
        waitUntil("the sub user's rooms", () -> list.getChildCount() == 2);
        // There are two rooms, and each row gives its name and one further text.
        assertEquals(Arrays.asList("Living Room", "2", "Bed Room", "1"), texts(list));

        list.getChildAt(1).findViewById(R.id.cardView).performClick();
        // Row 1 is Bed Room. Its controller is built by hand from the recorded intent so the test
        // can pause and resume it.
        ActivityController<ChildAppliancesActivity> screen = Robolectric.buildActivity(ChildAppliancesActivity.class, started(rooms, ChildAppliancesActivity.class)).setup();
        ChildAppliancesActivity bedRoom = screen.get();
        waitForGlyphs(bedRoom, "GQKMbB||");
        TextView btn2 = bedRoom.findViewById(R.id.btn2);
        assertEquals(cyan, btn2.getCurrentTextColor());
        btn2.performClick();
        waitUntil("relay 2 off", () -> btn2.getCurrentTextColor() == Color.GRAY);
        bedRoom.findViewById(R.id.btn3).performClick();
        assertEquals("Bed Room", started(bedRoom, IRBlasterACActivity.class).getStringExtra("ROOM_NAME"));

        btn2.performClick();
        screen.pause(); // the user leaves before the tap's status refresh is queued
        // SERIAL_EXECUTOR runs one task at a time in submission order. Once this latch counts
        // down, every task queued before it has finished, all while the screen is paused.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(15, TimeUnit.SECONDS));
        screen.resume();
        // While offline, exactly one alert may appear even after 2.5 more seconds of polling, so
        // repeated polls must not stack alerts.
        shadowOf((ConnectivityManager) bedRoom.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitUntil("the offline message", () -> noInternetDialogs() == 1);
        long later = System.currentTimeMillis() + 2500;
        waitUntil("more polls offline", () -> System.currentTimeMillis() > later);
        assertEquals(1, noInternetDialogs());
        // Tearing down before the crash check lets a failure during teardown land in crashes as
        // well.
        screen.pause().stop().destroy();
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * Counts across every dialog recorded as shown during the test, not only the latest one.
     */
    private static long noInternetDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "No Internet.".contentEquals(shadowOf((AlertDialog) d).getMessage())).count();
    }

    @Test
    public void aSubUserWithNoRoomsIsSentToTheGatewayList() throws Exception {
        selectGateway(MAC, 3, "SubUser");
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_my_rooms);
        ChildRoomsActivity rooms = follow(main, ChildRoomsActivity.class);
        // Waits for the gateway list to be started; started() then consumes and checks that
        // intent.
        waitUntil("the gateway list", () -> shadowOf(rooms).peekNextStartedActivity() != null);
        started(rooms, SelectionActivity.class);
        assertTrue(rooms.isFinishing()); // so Back from the list does not fetch and send it there again
    }
}
