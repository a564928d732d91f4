/*
 * Drives the owner's sub user and favourite room screens end to end against the local service.
 * owner opens the main screen and waits until the rooms are cached. Sub users are added through
 * AddSubUserActivity and SubuserRoomsActivity. Each result is checked by switching the phone's
 * IMEI to the new sub user's and reading the rooms that phone is shown. Helpers read lists back as
 * visible text, find rows by that text and read the latest alert dialog's message, so the
 * assertions compare what a user would see.
 */
package com.galletra.onecontrol;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galletra.onecontrol.Child.AddSubUserActivity;
import com.galletra.onecontrol.Child.ChildRoomsActivity;
import com.galletra.onecontrol.Child.SubuserRoomsActivity;
import com.galletra.onecontrol.UI.FavouriteRoomsActivity;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SubUsersAndFavouritesTest extends StandInTest {
    /**
     * RAVI is the sub user the reset leaves on the gateway. MEENA is added by the test, and
     * MEENA_IMEI is the IMEI subUserRooms uses to act as her phone.
     */
    private static final String RAVI = "9845054321", MEENA = "9845067890", MEENA_IMEI = "356938035643825";

    @Test
    public void aSubUserIsAddedWithTwoRoomsEditedAndDeleted() throws Exception {
        AddSubUserActivity add = subUsers(owner());
        // numbers drops the Delete labels, so only the seeded number should be listed.
        waitUntil("the seeded sub user", () -> numbers(add).equals(asList(RAVI)));
        ((EditText) add.findViewById(R.id.etMobile)).setText(MEENA);
        add.findViewById(R.id.btnAdd).performClick();
        // Positions 0 and 1 tick the first two rooms, which the new phone then sees as Living Room
        // and Kitchen.
        save(follow(add, SubuserRoomsActivity.class), 0, 1);
        // The new number is checked only after back has paused and resumed the screen and a fresh
        // adapter has been set.
        back(add);
        assertEquals(asList(RAVI, MEENA), numbers(add));
        assertEquals(asList("Living Room", "Kitchen"), subUserRooms());

        row(add, MEENA).performClick();
        SubuserRoomsActivity rooms = follow(add, SubuserRoomsActivity.class);
        assertEquals(asList(true, true, false), ticks(rooms.findViewById(R.id.rooms_lv)));
        // Saved ticks were true, true, false. Toggling 0 and 2 gives false, true, true, so the
        // phone should see Kitchen and Bed Room.
        save(rooms, 0, 2);
        back(add);
        assertEquals(asList("Kitchen", "Bed Room"), subUserRooms());

        // The second delete taps a row bound at position 1 that is now row 0.
        row(add, RAVI).findViewById(R.id.ivDelete).performClick();
        waitUntil("Ravi gone", () -> numbers(add).equals(asList(MEENA)));
        row(add, MEENA).findViewById(R.id.ivDelete).performClick();
        waitUntil("Meena gone", () -> numbers(add).isEmpty());
        // Once no sub user is left, the new phone's gateway list is empty and subUserRooms returns
        // null.
        assertNull(subUserRooms());
        back(add);
        assertTrue(numbers(add).isEmpty());
    }

    @Test
    public void aSubUserNeedsANumberARoomAndARegisteredNumberNotOnTheGatewayYet() throws Exception {
        // Level 2 in SuperUser mode has the sub user menu item disabled. The owner at level 1 has
        // it enabled.
        selectGateway(MAC, 2, "SuperUser");
        MainActivity superUser = launch(MainActivity.class, null);
        assertFalse(superUser.menu.findItem(R.id.action_sub_user).isEnabled());
        MainActivity main = owner();
        assertTrue(main.menu.findItem(R.id.action_sub_user).isEnabled());

        AddSubUserActivity add = subUsers(main);
        EditText mobile = add.findViewById(R.id.etMobile);
        // An empty number sets the field error and opens no rooms screen.
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals("Required!", mobile.getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());

        // The service refuses this number as not registered, and the rooms screen stays open after
        // the refusal.
        mobile.setText("9000000000");
        add.findViewById(R.id.btnAdd).performClick();
        SubuserRoomsActivity rooms = follow(add, SubuserRoomsActivity.class);
        // A new sub user starts with no room ticked.
        assertEquals(asList(false, false, false), ticks(rooms.findViewById(R.id.rooms_lv)));
        rooms.findViewById(R.id.btnSave).performClick();
        // This message is read with no wait, so the empty selection is caught before anything
        // comes back from the service.
        assertEquals("Please select at least one room", message());
        ((ListView) rooms.findViewById(R.id.rooms_lv)).performItemClick(null, 1, 1);
        rooms.findViewById(R.id.btnSave).performClick();
        waitUntil("the refusal", () -> "Mobile number is not registered".equals(message()));
        assertFalse(rooms.isFinishing());

        // The owner's own number is on the gateway already.
        mobile.setText("9845012345");
        add.findViewById(R.id.btnAdd).performClick();
        rooms = follow(add, SubuserRoomsActivity.class);
        ((ListView) rooms.findViewById(R.id.rooms_lv)).performItemClick(null, 0, 0);
        rooms.findViewById(R.id.btnSave).performClick();
        // The owner's own number is refused with the generic failure text, not the unregistered
        // one.
        waitUntil("the refusal", () -> "Something went wrong, Please try again".equals(message()));
        assertFalse(rooms.isFinishing());
    }

    @Test
    public void favouriteRoomsAreKeptTickedAndRemovedOneByOne() throws Exception {
        MainActivity main = owner();
        // Switches to the settings tab. favourites then waits for the entry to appear.
        main.findViewById(R.id.navigation_settings).performClick();
        FavouriteRoomsActivity favourites = favourites(main);
        assertTrue(ticked(favourites).isEmpty());
        // Rows are found by room name, and each one is ticked through its own checkbox.
        row(favourites, "Living Room").findViewById(R.id.cbRoom).performClick();
        row(favourites, "Bed Room").findViewById(R.id.cbRoom).performClick();
        favourites.findViewById(R.id.btnSave).performClick();
        // The screen is finishing right after the save tap, with no wait.
        assertTrue(favourites.isFinishing());

        // Reopening shows the saved ticks, and the remove list holds the same rooms in room order.
        FavouriteRoomsActivity again = favourites(main);
        assertEquals(asList("Living Room", "Bed Room"), ticked(again));
        RecyclerView removeList = again.findViewById(R.id.remove_recycler_view);
        assertEquals(asList("Living Room", "Bed Room"), texts(removeList));
        row(removeList, "Living Room").findViewById(R.id.ivDelete).performClick();
        waitUntil("Living Room unticked", () -> ticked(again).equals(asList("Bed Room")));
        // Bound at position 1, now row 0.
        row(removeList, "Bed Room").findViewById(R.id.ivDelete).performClick();
        waitUntil("Bed Room unticked", () -> ticked(again).isEmpty());
        // A freshly opened screen shows nothing ticked, so the removals were saved and not only
        // drawn.
        assertTrue(ticked(favourites(main)).isEmpty());
    }

    /** The owner's main screen once the rooms are cached. */
    private MainActivity owner() throws Exception {
        // Level 1 in Master mode makes this phone the owner.
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        waitUntil("the cached rooms", () -> MyPreferences.getBoolean(MyPreferences.PrefType.IS_ALREADY_ENTERED, main));
        return main;
    }

    private AddSubUserActivity subUsers(MainActivity main) {
        // The menu item is clicked through the shadow, so the menu never has to be shown.
        shadowOf(main).clickMenuItem(R.id.action_sub_user);
        return follow(main, AddSubUserActivity.class);
    }

    /** Toggles the rooms at the positions, saves, and waits for the screen to close. */
    private static void save(SubuserRoomsActivity rooms, int... positions) throws Exception {
        // Each click toggles, so the positions name rooms to flip, not rooms to end up ticked.
        for (int position : positions) {
            ((ListView) rooms.findViewById(R.id.rooms_lv)).performItemClick(null, position, position);
        }
        rooms.findViewById(R.id.btnSave).performClick();
        // The save finishes the screen when the reply arrives on another thread, so this polls for
        // it.
        waitUntil("the rooms saved", rooms::isFinishing);
    }

    /** Brings the sub users screen back to the front, as closing the rooms screen does, and waits for its list. */
    private static void back(AddSubUserActivity add) throws Exception {
        RecyclerView list = add.findViewById(R.id.recycler_view);
        // The current adapter is kept, so the wait ends when a new adapter object is set and not
        // when the old one changes.
        RecyclerView.Adapter<?> old = list.getAdapter();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then resume is the order Android uses when a screen comes back to the front.
        instrumentation.callActivityOnPause(add);
        instrumentation.callActivityOnResume(add);
        waitUntil("the sub users again", () -> list.getAdapter() != old);
    }

    private static List<String> numbers(AddSubUserActivity add) {
        List<String> numbers = texts(add.findViewById(R.id.recycler_view));
        // Each row also shows a "Delete" text. Removing it leaves only phone numbers.
        numbers.removeIf("Delete"::equals);
        return numbers;
    }

    /** The row of the list that shows the text. */
    private static View row(Activity screen, String text) {
        return row((ViewGroup) screen.findViewById(R.id.recycler_view), text);
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Any text inside the row can match, so a row is found by its number or its room name.
            // The first matching row wins.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The AssertionError fails the test and names the missing text.
        throw new AssertionError(text + " is not listed");
    }

    private static List<Boolean> ticks(ListView rooms) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < rooms.getCount(); i++) {
            // Reads the ListView's own choice state, not the row views.
            ticks.add(rooms.isItemChecked(i));
        }
        return ticks;
    }

    /**
     * The rooms of My Home that the new sub user's phone gets from GetSubUserRooms, after picking
     * the gateway (a sub user's, LOV 3) from its list; null when the list has no gateway.
     */
    private List<String> subUserRooms() throws Exception {
        // With this IMEI the gateway list is loaded as the sub user's phone sees it.
        phone(MEENA_IMEI);
        SelectionActivity selection = launch(SelectionActivity.class, null);
        // Waits for either a filled list or the banner shown when there is no gateway.
        waitUntil("the gateway list", () -> selection.adapter != null || selection.bannerTv.getVisibility() == View.VISIBLE);
        if (selection.adapter == null) {
            // The owner's IMEI is put back before returning, so later steps act as the owner
            // again.
            phone(IMEI);
            return null;
        }
        assertEquals(MAC, selection.data.get(0).getUid());
        assertEquals(3, selection.data.get(0).getLOV());
        waitUntil("the row", () -> selection.userRecyclerView.getChildCount() == 1);
        // The last dialog is kept so the click can show whether a new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        selection.userRecyclerView.getChildAt(0).findViewById(R.id.cardView).performClick();
        if (ShadowDialog.getLatestDialog() != before) {
            // The first time the phone asks for the gateway's PIN.
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pir_name)).setText(PIN);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        }
        // A one-element array lets the lambda store the intent it finds, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitUntil("the sub user's main screen", () -> (next[0] = shadowOf(selection).getNextStartedActivity()) != null);
        // The started intent's extras go onto an explicit ChildRoomsActivity intent, whatever
        // class that intent named.
        ChildRoomsActivity rooms = launch(ChildRoomsActivity.class,
                new Intent(selection, ChildRoomsActivity.class).putExtras(next[0]));
        RecyclerView list = rooms.findViewById(R.id.recycler_view);
        waitUntil("the sub user's rooms", () -> list.getChildCount() > 0);
        List<String> names = texts(list);
        // Texts made only of digits are dropped, leaving room names.
        names.removeIf(text -> text.matches("\\d+"));
        // The owner's IMEI is restored here too, before the names are returned.
        phone(IMEI);
        return names;
    }

    /** Makes the test's phone the one with that IMEI, on the seeded gateway. */
    private static void phone(String imei) {
        // The telephony device id and Utils.IMEI are both set, so code that reads either sees the
        // same phone. Utils.MACID stays on the seeded gateway.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Utils.IMEI = imei;
        Utils.MACID = MAC;
    }

    /** Opens the favourite rooms from the settings page. */
    private FavouriteRoomsActivity favourites(MainActivity main) throws Exception {
        // The settings page may not exist yet after the tab switch, so this polls until
        // findViewById finds the entry.
        waitUntil("the settings page", () -> main.findViewById(R.id.tvFavouriteRooms) != null);
        main.findViewById(R.id.tvFavouriteRooms).performClick();
        FavouriteRoomsActivity favourites = follow(main, FavouriteRoomsActivity.class);
        // Three rows means every room has been bound.
        waitUntil("the rooms", () -> ((ViewGroup) favourites.findViewById(R.id.recycler_view)).getChildCount() == 3);
        return favourites;
    }

    private static List<String> ticked(FavouriteRoomsActivity favourites) {
        List<String> ticked = new ArrayList<>();
        ViewGroup list = favourites.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cbRoom);
            if (box.isChecked()) {
                // The checkbox's own text is the room name.
                ticked.add(box.getText().toString());
            }
        }
        return ticked;
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert dialog has been shown, so equals checks inside
        // waitUntil never see null.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
