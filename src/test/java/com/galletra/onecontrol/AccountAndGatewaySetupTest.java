/*
 * Robolectric tests that drive the real screens against the service. Each test types into
 * EditTexts, clicks buttons, and waits for the dialog message or the finishing state that the
 * screen produces. waitForMessage looks only at the newest AlertDialog, so a check passes only
 * once the latest dialog holds the expected words. The phone id and the selected gateway are set
 * through usePhone and selectGateway before a screen is launched.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Sign-in, registration, the profile name, the gateway's Wi-Fi and unpairing. */
public class AccountAndGatewaySetupTest extends StandInTest {

    /**
     * Sets the device id that TelephonyManager returns, so screens that read the IMEI from the
     * system see this value.
     */
    private static void usePhone(String imei) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForMessage(String message) throws Exception {
        waitUntil(message, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", which never matches, so a dialog
            // without a message keeps the wait going.
            return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    /** The last code the stand-in printed in its log for the number. */
    private static String issuedCode(String mobile) throws Exception {
        String code = null;
        // The log folder's name ends with the working directory with each '/' turned into '_'; for
        // example /home/ci/app gives the suffix "_home_ci_app".
        for (String line : Files.readAllLines(Paths.get("/tmp/onecontrol-standin" + System.getProperty("user.dir").replace('/', '_'), "standin.log"))) {
            // Every matching line is read and the last one wins, so a code issued again for the
            // same number replaces the earlier one. With no match the result is null.
            if (line.contains("OTP for " + mobile + ": ")) {
                // The code is the text after the line's last space; for example "OTP for
                // 9000012345: 1234" yields "1234".
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private static void unpair(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_wifi_unpair));
        // The menu item opens a confirmation dialog, and its positive button confirms the unpair.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signingInListsTheUsersGatewaysAndAWrongPasswordIsRefused() throws Exception {
        usePhone("000000000000000");
        ActivityController<SelectionActivity> selection = Robolectric.buildActivity(SelectionActivity.class).setup();
        selection.get().findViewById(R.id.btnLogin).performClick();
        // The pause here and the resume below mimic coming back from sign-in, so the list is
        // checked after the selection screen returns to the front.
        selection.pause();
        LoginActivity login = follow(selection.get(), LoginActivity.class);

        type(login, R.id.etMobile, "9845012345");
        // This password lacks the last character of the one that succeeds below, so only the
        // mismatch path runs.
        type(login, R.id.etPassword, "asha@12");
        login.findViewById(R.id.btnLogin).performClick();
        waitForMessage("Mobile number and password mismatched, Please try again");
        // A refused sign-in must leave the screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "asha@123");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the sign-in to close", login::isFinishing);
        selection.resume();
        RecyclerView list = selection.get().findViewById(R.id.mac_users_recyclerView);
        // Waits for exactly three rows, then checks the gateway names in any order.
        waitUntil("the user's gateways", () -> list.getChildCount() == 3);
        assertTrue(texts(list).containsAll(Arrays.asList("My Home", "Office", "Parents House")));
    }

    @Test
    public void registeringWithTheIssuedCodeLinksThePhoneAndAWrongCodeIsRefused() throws Exception {
        usePhone("000000000000000");
        SelectionActivity selection = launch(SelectionActivity.class, null);
        selection.findViewById(R.id.btnRegister).performClick();
        OTPActivity register = follow(selection, OTPActivity.class);

        type(register, R.id.etUserName, "Mira Nair");
        type(register, R.id.etMobile, "9000012345");
        register.findViewById(R.id.btnGetOTP).performClick();
        waitForMessage("OTP sent to 9000012345");
        String code = issuedCode("9000012345");

        // Types a code that cannot equal the issued one: "1111" if the issued code is "0000", and
        // "0000" otherwise.
        type(register, R.id.etOTP, code.equals("0000") ? "1111" : "0000");
        register.findViewById(R.id.btnVerify).performClick();
        waitForMessage("Invalid OTP, Please try again");
        assertFalse(register.isFinishing());

        type(register, R.id.etOTP, code);
        register.findViewById(R.id.btnVerify).performClick();
        waitUntil("the registration to close", register::isFinishing);
        // The stored name comes back with "~" where the typed space was.
        assertEquals("Mira~Nair", new RoomsProvider(register).GetUserName());
    }

    @Test
    public void homeShowsTheChangedUserName() throws Exception {
        selectGateway(MAC, 1, "Master");
        // Built with a controller rather than launch, so the test can pause and resume home around
        // the profile screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView userName = home.get().findViewById(R.id.tvUsername);
        waitUntil("the user name", () -> userName.getText().toString().equals("Asha Rao"));
        home.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        // Home is paused while the profile screen is in front, so the name check below happens
        // after home resumes rather than on a fresh launch.
        home.pause();
        ProfileEditActivity profile = follow(home.get(), ProfileEditActivity.class);

        EditText name = profile.findViewById(R.id.etUserName);
        waitUntil("the current name", () -> name.getText().toString().equals("Asha Rao"));
        name.setText("Asha R Rao");
        profile.findViewById(R.id.btnSave).performClick();
        waitUntil("the profile to close", profile::isFinishing);
        home.resume();
        waitUntil("the new name", () -> userName.getText().toString().equals("Asha R Rao"));
    }

    @Test
    public void theGatewayJoinsTheNewWifiAndItsNameIsSaved() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_wifi_config));
        WifiConfigActivity wifi = follow(main, WifiConfigActivity.class);

        type(wifi, R.id.etSSID, "RaoHome_5G");
        type(wifi, R.id.etPassword, "marigold55");
        wifi.findViewById(R.id.btnSave).performClick();
        waitForMessage("Saved Successfully");
        // The SSID is stored only because the reply text was "Saved Successfully".
        assertEquals("RaoHome_5G", new OneControlPreferences(wifi).getSSID());

        // The gateway holds the network now.
        wifi.findViewById(R.id.btnSave).performClick();
        // A second save of the same network gets "Already Paired", which WifiConfigActivity also
        // treats as success.
        waitForMessage("Already Paired");
    }

    @Test
    public void aFailedOrRefusedWifiChangeSavesNoName() throws Exception {
        selectGateway(MAC, 1, "Master");
        WifiConfigActivity wifi = launch(WifiConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WifiConfigActivity.class).putExtra("IS_REGISTER", false));
        type(wifi, R.id.etSSID, "RaoHome_5G");
        type(wifi, R.id.etPassword, "sunflower22");
        wifi.findViewById(R.id.btnSave).performClick();
        // Any reply other than the two success texts is shown as it is and stores nothing.
        waitForMessage("Pairing Failed");

        // The service refuses a phone that is not linked to the gateway.
        Utils.IMEI = "000000000000000";
        type(wifi, R.id.etPassword, "marigold55");
        wifi.findViewById(R.id.btnSave).performClick();
        // The refused request falls back to WifiConfigActivity's generic failure text.
        waitForMessage("Something went wrong, Please try again");
        // Neither attempt stored a name, so getSSID still returns the empty string.
        assertEquals("", new OneControlPreferences(wifi).getSSID());
    }

    @Test
    public void unpairingFromTheMainScreenShowsTheOutcome() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        // The first unpair succeeds and a second one on the same gateway fails; the same sequence
        // is checked from HomeActivity below.
        unpair(main);
        waitForMessage("UnPair Success");
        unpair(main);
        waitForMessage("UnPair Failed");
    }

    @Test
    public void unpairingFromHomeShowsTheOutcome() throws Exception {
        selectGateway(MAC, 1, "Master");
        HomeActivity home = launch(HomeActivity.class, null);
        unpair(home);
        waitForMessage("UnPair Success");
        unpair(home);
        waitForMessage("UnPair Failed");
    }
}
