/*
 * Launches HomeActivity after choosing a gateway and checks its header, tiles, options menu and
 * the path back to the gateway list. pageOf follows the intent that home started into MainActivity
 * and reports which page it shows. For a tab it checks that the bottom bar's selection agrees with
 * the tab fragment's curPos; the EMS page counts as -1 only when its fragment shows with the bar
 * gone. The menu test first loops over two modes, then drives each menu item in turn on a fresh
 * Master home.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galletra.onecontrol.Child.AddSubUserActivity;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.fragments.EnergyMgmtFragment;
import com.galletra.onecontrol.fragments.TabFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class HomeActivityTest extends StandInTest {

    /**
     * selectGateway runs before launch, so the activity starts with that gateway already chosen.
     */
    private HomeActivity home(String mac, int lov, String mode) {
        selectGateway(mac, lov, mode);
        return launch(HomeActivity.class, null);
    }

    /** The page MainActivity shows: the tab's number, or -1 for the EMS page (bottom bar hidden). */
    private int pageOf(HomeActivity home) {
        // follow moves to the screen home started, so each call inspects the page opened by the
        // most recent tile or menu tap.
        MainActivity main = follow(home, MainActivity.class);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.containerView);
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        // An EnergyMgmtFragment only counts as EMS when the bar is also GONE. Otherwise it falls
        // through to the TabFragment cast, which fails.
        if (page instanceof EnergyMgmtFragment && bar.getVisibility() == View.GONE) {
            return -1;
        }
        int curPos = ((TabFragment) page).curPos;
        // Checks that the bottom bar highlights the menu item at curPos, so the tab number and the
        // selection agree.
        assertEquals(bar.getMenu().getItem(curPos).getItemId(), bar.getSelectedItemId());
        return curPos;
    }

    @Test
    public void showsTheUserNameAndTheActiveCount() throws Exception {
        HomeActivity home = home(MAC, 1, "Master");
        TextView name = home.findViewById(R.id.tvUsername);
        TextView count = home.findViewById(R.id.tvActiveCount);
        waitUntil("the user name", () -> name.getText().toString().equals("Asha Rao"));
        // Advances the main looper's clock by two seconds, so work posted with delays up to then
        // runs before the count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitUntil("the active count", () -> count.getText().toString().equals("4"));
        // The displayed count must also be saved under ONCOUNT as the int 4.
        assertEquals(4, MyPreferences.getInt(MyPreferences.PrefType.ONCOUNT, home));
    }

    @Test
    public void eachTileAndTheSettingsItemOpenTheirTab() {
        HomeActivity home = home(MAC, 1, "Master");
        home.findViewById(R.id.tvLighting).performClick();
        assertEquals(0, pageOf(home));
        assertTrue(MyPreferences.getBoolean(MyPreferences.PrefType.IS_FROM_HOME, home));
        home.findViewById(R.id.ivSecurity1).performClick();
        assertEquals(1, pageOf(home));
        home.findViewById(R.id.tvSurveillance).performClick();
        assertEquals(2, pageOf(home));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(4, pageOf(home));
        home.findViewById(R.id.tvEMS).performClick();
        assertEquals(-1, pageOf(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theMenuOpensItsScreensAndOnlyAMasterAddsSubUsers() {
        for (String mode : new String[]{"SuperUser", "Master"}) {
            // SuperUser is paired with 2 and Master with 1. Only Master gets an enabled sub user
            // item, and neither mode shows action_home.
            HomeActivity home = home(MAC, mode.equals("Master") ? 1 : 2, mode);
            RoboMenu menu = new RoboMenu(home);
            home.onCreateOptionsMenu(menu);
            home.onPrepareOptionsMenu(menu);
            assertEquals(mode.equals("Master"), menu.findItem(R.id.action_sub_user).isEnabled());
            assertFalse(menu.findItem(R.id.action_home).isVisible());
        }
        HomeActivity home = home(MAC, 1, "Master");
        int[] items = {R.id.action_wifi_config, R.id.action_sub_user, R.id.action_ir_config, R.id.action_profile, R.id.action_gateways};
        Class<?>[] screens = {WifiConfigActivity.class, AddSubUserActivity.class, IRBlasterActivity.class, ProfileEditActivity.class, SelectionActivity.class};
        // Items and screens are parallel arrays. Taking each started intent off the queue leaves
        // the next iteration reading only its own.
        for (int i = 0; i < items.length; i++) {
            home.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                // The default given is true, so this passes only if wifi config is started with
                // IS_REGISTER explicitly set to false.
                assertFalse(next.getBooleanExtra("IS_REGISTER", true));
            }
        }
        // By the end of the loop the home screen is finishing; the dialog items below are still
        // shown on it.
        assertTrue(home.isFinishing());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_get_imei));
        assertEquals(IMEI, shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_wifi_unpair));
        assertEquals("Do you want to unpair Gateway ?", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aCountThatCantBeReadSendsBackToTheGatewayList() throws Exception {
        HomeActivity home = home("ffffffffffff", 1, "Master");
        home.findViewById(R.id.title_rl).performClick();
        // Runs seven seconds of looper time before polling for the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitUntil("the gateway list", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ((TextView) home.findViewById(R.id.tvActiveCount)).getText().toString());
    }
}
