/*
 * Drives IR blasters from the main screen. configure fills IRBlasterActivity's chip id and
 * spinners, then saves; the room's appliance screen then offers Learn or Control; the TV, AC and
 * music player key screens learn and send codes. Stored codes are read back through DatabaseHelper
 * for room "1". learned finds the code that came back on mobile/<MAC> among the recorded mqtt
 * messages, and sentCodes collects, in order, the I| commands published to gateway/<MAC>. Each
 * learn test compares the received, stored and sent codes with one another.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galletra.onecontrol.Database.DatabaseHelper;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.UI.ApplianceControlActivity;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IR blasters: IR config binds a chip to a room's appliance slot, the room's appliance screen offers
 * Learn while keys lack codes, and the TV, AC and music player screens learn and send codes through
 * the gateway stand-in.
 */
public class IRBlasterTest extends MainScreenStandInTest {
    /**
     * Appliance screen buttons by slot, indexed by slot - 1 the same way as APPLIANCES.
     */
    private static final int[] BUTTONS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8};
    private static final int[] APPLIANCES = {R.id.one_tv, R.id.two_tv, R.id.three_tv, R.id.four_tv,
            R.id.five_tv, R.id.six_tv, R.id.seven_tv, R.id.eight_tv};

    /** The code stored for the living room's slot, or null. */
    private static String code(String chip, String key, int slot, String type) {
        // Opens a new helper for each lookup and closes it afterwards. The room is fixed as "1"
        // and the slot is passed as a string.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        byte[] code = db.getIRDeviceKeyValue(chip, key, "1", "" + slot, type);
        db.close();
        // The stored bytes are turned back into a String, so the result can be compared with the
        // text that learned extracts.
        return code == null ? null : new String(code);
    }

    private MainActivity openMain() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = openDashboard(3);
        // Waits for MAIN_DATA to be cached, because applianceScreen builds its intent from that
        // JSON.
        waitUntil("the cached rooms", () -> MyPreferences.getString(MyPreferences.PrefType.MAIN_DATA, main) != null);
        return main;
    }

    /** IR config from the main screen's menu: chip, room, slot and type; Save. */
    private IRBlasterActivity configure(MainActivity main, String chip, int room, int slot, int type) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_ir_config));
        IRBlasterActivity config = follow(main, IRBlasterActivity.class);
        ((EditText) config.findViewById(R.id.etChipId)).setText(chip);
        select(config, R.id.spRoom, room);
        // Spinner positions are zero-based, so slot 3 selects position 2. Room and type are passed
        // as positions as they are; these tests use types 0, 1 and 2 for TV, AC and MusicPlayer.
        select(config, R.id.spPos, slot - 1);
        select(config, R.id.spType, type);
        config.findViewById(R.id.btnSave).performClick();
        return config;
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling the main looper lets work posted by the selection run, which refills the slot
        // spinner when the room changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends IRBlasterKeysActivity> T fromDashboard(MainActivity main, int slot, Class<T> screen) {
        // Slot numbers start at 1, so slot 3 taps three_tv in the living room row.
        rowView(main, 0, APPLIANCES[slot - 1]).performClick();
        return follow(main, screen);
    }

    /** The room's appliance screen, as its caller opens it for the living room, with the first poll shown. */
    private ApplianceControlActivity applianceScreen(MainActivity main) throws Exception {
        // Rebuilds the room list from the cached JSON with Gson and passes it as Data_serialize,
        // with ROOM_POSITION 0 selecting the living room.
        ArrayList<RoomsModel> rooms = new Gson().fromJson(MyPreferences.getString(MyPreferences.PrefType.MAIN_DATA, main),
                new TypeToken<ArrayList<RoomsModel>>() {
                }.getType());
        Intent intent = new Intent(main, ApplianceControlActivity.class).putParcelableArrayListExtra("Data_serialize", rooms);
        ApplianceControlActivity room = launch(ApplianceControlActivity.class, intent.putExtra("ROOM_POSITION", 0));
        // The screen counts as ready once the eighth button has text.
        waitUntil("the room's appliances", () -> ((TextView) room.findViewById(R.id.btn8)).getText().length() > 0);
        return room;
    }

    private static void tap(Activity screen, String key) {
        // Keys are found by their tag under keys_ll, so the key names used here must match those
        // tags exactly.
        screen.findViewById(R.id.keys_ll).findViewWithTag(key).performClick();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void choose(String option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Only the latest dialog is searched. found.get(0) throws if no view there has matching
        // text.
        dialog.getWindow().getDecorView().findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The code the stand-in's blaster answered for the key. */
    private String learned(String chip, String key) {
        // Messages are recorded as topic, a space, then the payload. The code is everything after
        // the chip and key fields.
        String reply = "mobile/" + MAC + " IRCode:" + chip + ";" + key + ";";
        // Scans a copy of mqtt and returns the first match, or null if none has arrived yet.
        for (String m : new ArrayList<>(mqtt)) {
            if (m.startsWith(reply)) {
                return m.substring(reply.length());
            }
        }
        return null;
    }

    private List<String> sentCodes() {
        List<String> out = new ArrayList<>();
        for (String m : new ArrayList<>(mqtt)) {
            // Keeps the I| commands for this gateway in recorded order, with the topic and the
            // space removed.
            if (m.startsWith("gateway/" + MAC + " I|")) {
                out.add(m.substring(m.indexOf(' ') + 1));
            }
        }
        return out;
    }

    /** Configure, Control says a key is unlearned, learn two keys, Control sends exactly their codes. */
    private void learnTwoKeysAndSendThem(int slot, int type, String typeName, Class<? extends IRBlasterKeysActivity> screen,
                                         String key1, String key2) throws Exception {
        MainActivity main = openMain();
        // The chip id includes the type name, so each of the three learn tests binds its own chip.
        String chip = "chip-" + typeName;
        // A valid save finishes the config screen.
        assertTrue(configure(main, chip, 0, slot, type).isFinishing());

        // Opened straight from the dashboard, the key screen reports the first key as not learned.
        tap(fromDashboard(main, slot, screen), key1);
        assertEquals(key1 + " is not learned.", message());

        ApplianceControlActivity room = applianceScreen(main);
        // With a chip bound and keys still without codes, the appliance button asks to choose
        // rather than opening a screen.
        room.findViewById(BUTTONS[slot - 1]).performClick();
        choose("Learn");
        IRBlasterKeysActivity learn = follow(room, screen);
        for (String key : new String[]{key1, key2}) {
            tap(learn, key);
            // Each key's code must be stored before the next key is tapped, and it must equal the
            // code that came back for that chip and key.
            waitUntil(key + " stored", () -> code(chip, key, slot, typeName) != null);
            assertEquals(learned(chip, key), code(chip, key, slot, typeName));
            assertEquals(key + " learned.", message());
        }

        IRBlasterKeysActivity control = fromDashboard(main, slot, screen);
        tap(control, key1);
        tap(control, key2);
        // Waits for the blaster's IRSent acknowledgement of both codes. The outgoing list must
        // then hold exactly these two commands, in tap order.
        String code1 = learned(chip, key1), code2 = learned(chip, key2);
        waitUntil("the blaster's acknowledgements", () -> mqtt.containsAll(Arrays.asList(
                "mobile/" + MAC + " IRSent:" + chip + ";" + code1, "mobile/" + MAC + " IRSent:" + chip + ";" + code2)));
        assertEquals(Arrays.asList("I|" + chip + "|" + code1, "I|" + chip + "|" + code2), sentCodes());
    }

    @Test
    public void aTvIsConfiguredLearnedAndControlled() throws Exception {
        // Slot 3 is the living room's TV cell, the same cell the dashboard test taps.
        learnTwoKeysAndSendThem(3, 0, "TV", IRBlasterTVActivity.class, "POWER", "VOL+");
    }

    @Test
    public void anAcIsConfiguredLearnedAndControlled() throws Exception {
        learnTwoKeysAndSendThem(4, 1, "AC", IRBlasterACActivity.class, "POWER", "TEMP-");
    }

    @Test
    public void aMusicPlayerIsConfiguredLearnedAndControlled() throws Exception {
        learnTwoKeysAndSendThem(8, 2, "MusicPlayer", IRBlasterMusicPlayerActivity.class, "PLAY", "NEXT");
    }

    @Test
    public void irConfigNeedsAChipIdAndOffersTheChosenRoomsSlots() throws Exception {
        MainActivity main = openMain();
        // A chip id of a single space is rejected: the message is shown, the screen stays open and
        // no UUID is stored for room 1, slot 3.
        IRBlasterActivity config = configure(main, " ", 0, 3, 0);
        assertEquals("Enter the chip id.", message());
        assertFalse(config.isFinishing());
        DatabaseHelper db = new DatabaseHelper(config);
        assertNull(db.getUUID("1", "3"));
        db.close();
        // The slot spinner offers 8 slots for the first room and 6 after the second is chosen, so
        // it is refilled for each room.
        assertEquals(8, ((Spinner) config.findViewById(R.id.spPos)).getCount());
        select(config, R.id.spRoom, 1);
        assertEquals(6, ((Spinner) config.findViewById(R.id.spPos)).getCount());
    }

    @Test
    public void theApplianceScreenOffersLearnUntilEveryKeyOfTheBoundChipHasACode() throws Exception {
        MainActivity main = openMain();
        ApplianceControlActivity room = applianceScreen(main);
        // No blaster bound: straight to Control, which has nothing to send through.
        room.findViewById(R.id.btn4).performClick();
        // Before any chip is bound, the button opens the AC screen directly.
        tap(follow(room, IRBlasterACActivity.class), "POWER");
        assertEquals("No IR blaster is configured for this appliance.", message());

        configure(main, "ac-1", 0, 4, 1);
        room.findViewById(R.id.btn4).performClick();
        // Once a chip is bound, the same button starts nothing until Learn or Control is chosen.
        assertNull(shadowOf(room).getNextStartedActivity());
        choose("Learn");
        IRBlasterKeysActivity learn = follow(room, IRBlasterACActivity.class);
        // Learns every key of IRBlasterACActivity.KEYS in order, waiting for each code to be
        // stored before tapping the next key.
        for (String key : IRBlasterACActivity.KEYS) {
            if (key.equals("FAN")) {
                // Reaches the screen before FAN's code: a code for another chip is not this blaster's.
                publish("mobile/" + MAC, "IRCode:ac-2;POWER;0BAD0BAD");
            }
            tap(learn, key);
            waitUntil(key + " stored", () -> code("ac-1", key, 4, "AC") != null);
        }
        // POWER keeps ac-1's learned code, even though a code for ac-2 was published before FAN
        // was tapped.
        assertEquals(learned("ac-1", "POWER"), code("ac-1", "POWER", 4, "AC"));
        room.findViewById(R.id.btn4).performClick();
        // With every key learned, the button goes straight to the screen in Control mode.
        assertEquals("Control", follow(room, IRBlasterACActivity.class).getIntent().getStringExtra("CONTROLLING"));

        // A new chip bound to the slot has every key to learn again.
        configure(main, "ac-2", 0, 4, 1);
        // ac-2 has no codes, so the chooser returns, and Control reports POWER as not learned.
        room.findViewById(R.id.btn4).performClick();
        assertNull(shadowOf(room).getNextStartedActivity());
        choose("Control");
        tap(follow(room, IRBlasterACActivity.class), "POWER");
        assertEquals("POWER is not learned.", message());
    }
}
