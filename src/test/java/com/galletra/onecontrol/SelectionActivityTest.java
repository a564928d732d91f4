/*
 * Covers the gateway selection screen: the list of gateways tied to this phone, the banner shown
 * when there are none, the PIN dialog between a row and the main screen, a stored PIN that
 * bypasses it, asking again for the phone-state permission, and the IMEI button. Rows are reached
 * through openGatewayList, which waits for three laid-out rows. After a successful choice, the
 * test reads back the stored preferences and the static MQTT topics to check what the choice
 * recorded.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectionActivityTest extends StandInTest {

    private RecyclerView openGatewayList(SelectionActivity selection) throws Exception {
        final RecyclerView list = selection.findViewById(R.id.mac_users_recyclerView);
        // The tests read rows by index, so they wait for exactly three laid-out children.
        waitUntil("the gateway list", () -> list.getChildCount() == 3);
        return list;
    }

    @Test
    public void listsTheGatewaysOfThisPhoneWithTheirLevels() throws Exception {
        SelectionActivity selection = launch(SelectionActivity.class, null);
        RecyclerView list = openGatewayList(selection);

        // Row i's name and indicator colour are checked together. Going by the other tests, rows
        // 0, 1 and 2 are the Master, SuperUser and SubUser gateways.
        int[] colours = {R.color.cyan2, R.color.superusercolor, R.color.subusercolor};
        String[] names = {"My Home", "Office", "Parents House"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvSubUserName)).getText().toString());
            assertEquals(ContextCompat.getColor(selection, colours[i]), ((ColorDrawable) row.findViewById(R.id.lineIndication).getBackground()).getColor());
        }
    }

    @Test
    public void aPhoneWithNoGatewayShowsTheBanner() throws Exception {
        // The device id is changed before launch, and with it the screen is expected to hide the
        // list and show the banner.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
        SelectionActivity selection = launch(SelectionActivity.class, null);
        View banner = selection.findViewById(R.id.show_banner);
        waitUntil("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, selection.findViewById(R.id.mac_users_recyclerView).getVisibility());
    }

    private static String firstCachedRoom() {
        ArrayList<RoomsModel> rooms = Utils.getCachedRooms(RuntimeEnvironment.getApplication());
        // Returns null when nothing is cached; otherwise the first room's name tells which
        // gateway's rooms were cached last.
        return rooms == null ? null : rooms.get(0).getRoomName();
    }

    @Test
    public void thePinIsCheckedBeforeTheMainScreenOpens() throws Exception {
        // The phone was last on Office, whose rooms the main screen cached.
        selectGateway("0a1b2c3d4e5f", 2, "SuperUser");
        launch(MainActivity.class, null);
        // Waiting for Office's Cabin room means the later choice of My Home must replace this
        // cache, which the end of the test checks.
        waitUntil("Office's rooms", () -> "Cabin".equals(firstCachedRoom()));

        SelectionActivity selection = launch(SelectionActivity.class, null);
        // Row 0, My Home, opens the PIN dialog.
        openGatewayList(selection).getChildAt(0).findViewById(R.id.cardView).performClick();

        AlertDialog pinDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText pin = pinDialog.findViewById(R.id.pir_name);
        View submit = pinDialog.findViewById(R.id.btn_submit);
        // Empty and five-character PINs are refused on the field itself, and this is asserted with
        // no wait.
        submit.performClick();
        assertEquals("Required!", pin.getError().toString());
        pin.setText("12345");
        submit.performClick();
        assertEquals("Please enter valid PIN", pin.getError().toString());

        // A wrong PIN of accepted form is refused only after a wait. The wait ends once a new
        // alert replaces the PIN dialog as the latest.
        pin.setText("000000000000000");
        submit.performClick();
        waitUntil("the mismatch message", () -> ShadowAlertDialog.getLatestDialog() != pinDialog);
        assertEquals("MACID and PIN mismatched, Please try again",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // With the right PIN, the main screen is started and its rooms replace the cache. The MAC,
        // its PIN, the mode, both topics and the gateway name are stored.
        pin.setText(PIN);
        submit.performClick();
        waitUntil("the main screen", () -> shadowOf(selection).peekNextStartedActivity() != null);
        follow(selection, MainActivity.class);
        waitUntil("My Home's rooms", () -> "Living Room".equals(firstCachedRoom()));
        OneControlPreferences preferences = new OneControlPreferences(selection);
        assertEquals(Arrays.asList(MAC, PIN, "Master", "gateway/" + MAC, "mobile/" + MAC, "My Home"),
                Arrays.asList(preferences.getMACAddress(), preferences.getMACPin(MAC), preferences.getUserMode(),
                        MqttHelper.mPublishTopic, MqttHelper.mSubscribeTopic,
                        MyPreferences.getString(MyPreferences.PrefType.MacName, selection)));
    }

    @Test
    public void aSavedPinSkipsTheDialogAndTheRowSetsTheMode() throws Exception {
        // A stored PIN for the third row's gateway makes the tap start the main screen at once,
        // recording SubUser at level 3.
        new OneControlPreferences(RuntimeEnvironment.getApplication()).storeMACPin("0f1e2d3c4b5a", "ABCDEFGHIJKLMNO");
        SelectionActivity selection = launch(SelectionActivity.class, null);
        openGatewayList(selection).getChildAt(2).findViewById(R.id.cardView).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        assertEquals("SubUser", new OneControlPreferences(selection).getUserMode());
        assertEquals(3, MyPreferences.getInt(MyPreferences.PrefType.LOV, selection));
    }

    @Test
    public void okAfterADeniedPhoneStateAsksForItAgain() {
        // Phone state is denied in both the application and the telephony shadows, so launch asks
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        SelectionActivity selection = launch(SelectionActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(selection).getLastRequestedPermission();
        // A result whose first entry is denied brings up an alert. Its positive button makes the
        // screen ask again, which shows up as a new request object.
        selection.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(selection).getLastRequestedPermission());
    }

    @Test
    public void theImeiButtonShowsTheImei() {
        SelectionActivity selection = launch(SelectionActivity.class, null);
        selection.findViewById(R.id.btnGetIMEI).performClick();
        // Only containment is checked, so the message may hold other text around the IMEI.
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains(IMEI));
    }
}
