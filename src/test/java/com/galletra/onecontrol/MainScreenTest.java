package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import com.galletra.onecontrol.Child.AddSubUserActivity;
import com.galletra.onecontrol.UI.PortConfigurationActivity;
import com.galletra.onecontrol.dashboard.DashboardFragment;
import com.galletra.onecontrol.fragments.EnergyMgmtFragment;
import com.galletra.onecontrol.fragments.SafetyFrag;
import com.galletra.onecontrol.fragments.SettingsFragment;
import com.galletra.onecontrol.fragments.TabFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The main screen's bottom bar and pages, its drawer and its options menu. */
public class MainScreenTest extends MainScreenStandInTest {
    /**
     * The bottom bar's item ids in pager order, so index i both selects item i and is expected to
     * show page i.
     */
    private static final int[] ITEMS = {R.id.navigation_appliance, R.id.navigation_safety, R.id.navigation_surveillance,
            R.id.navigation_timer, R.id.navigation_settings};

    private static Fragment shown(MainActivity main) {
        // Runs pending fragment transactions first, so the lookup sees the fragment that a click
        // or menu action has just committed.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    private static ViewPager pager(MainActivity main) {
        shown(main);
        return main.findViewById(R.id.viewpager);
    }

    /** The page of the pager and the bottom bar's checked item, which should be the same. */
    private static String tab(MainActivity main) {
        Menu bar = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        // Stays -1 if no item is checked. Otherwise the loop keeps the last checked position, so
        // with the pager on 2 and the third item checked the result is "2/2".
        int checked = -1;
        for (int i = 0; i < bar.size(); i++) {
            checked = bar.getItem(i).isChecked() ? i : checked;
        }
        return pager(main).getCurrentItem() + "/" + checked;
    }

    private static Fragment page(MainActivity main, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which lets
        // a page be found without going through the adapter.
        return shown(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /**
     * performIdentifierAction runs the item's action as if it were picked in the drawer, without
     * opening the drawer.
     */
    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void theBottomBarShowsEachPageFollowsSwipesAndBackGoesToTabZeroThenHome() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        // Page 3 belongs to the timers.
        Class<?>[] pages = {DashboardFragment.class, SafetyFrag.class, TabFragment.PlainPage.class, Fragment.class, SettingsFragment.class};
        // Goes from the last item down to the first, so each step selects an item different from
        // the previous one.
        for (int i = 4; i >= 0; i--) {
            bar.setSelectedItemId(ITEMS[i]);
            assertEquals(i + "/" + i, tab(main));
            // The page must already exist and be of the expected class; Fragment.class at index 3
            // accepts any fragment.
            assertTrue(pages[i].isInstance(page(main, i)));
        }
        bar.setSelectedItemId(R.id.navigation_surveillance);
        assertTrue(texts(page(main, 2).getView()).contains("Surveillance is not available yet."));

        // Imitates a swipe by moving the pager directly; the bar must then check item 1.
        pager(main).setCurrentItem(1);
        assertEquals("1/1", tab(main));
        // The first back press on a tab other than 0 must return to tab 0 and start nothing. The
        // second press, made on tab 0, must start the home screen.
        main.onBackPressed();
        assertEquals("0/0", tab(main));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theTimerAndPortScreensComeBackToTheirTabs() throws Exception {
        selectGateway(MAC, 1, "Master");
        // Launched with the "From" extra set to "CreateTimer", the screen must open on tab 3, and
        // back must then go to tab 0.
        MainActivity timers = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("From", "CreateTimer"));
        assertEquals("3/3", tab(timers));
        timers.onBackPressed();
        assertEquals("0/0", tab(timers));

        PortConfigurationActivity ports = launch(PortConfigurationActivity.class, null);
        ports.onBackPressed();
        // Back from PortConfigurationActivity must start MainActivity on the settings tab, 4.
        assertEquals("4/4", tab(follow(ports, MainActivity.class)));
    }

    @Test
    public void theDrawerOpensMasterEmsEnableDisableAndHome() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = openDashboard(3);
        drawer(main, R.id.nav_item_master);
        // The master item must turn every room off: the dashboard's total drops to "0" and A|1|M
        // reaches the gateway.
        waitUntil("every room off", () -> "0".equals(total(main)));
        sent("A|1|M");
        // Counts over a copy of the synchronized list, so messages arriving meanwhile can't
        // disturb the count. A frequency of 1 shows the command was sent exactly once.
        assertEquals(1, Collections.frequency(new ArrayList<>(mqtt), "gateway/" + MAC + " A|1|M"));

        drawer(main, R.id.nav_item_ems);
        assertTrue(shown(main) instanceof EnergyMgmtFragment);
        // Energy management replaces the tabs and hides the bottom bar.
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        assertTrue(texts(main.findViewById(R.id.containerView)).contains("Energy management is not available yet."));

        drawer(main, R.id.nav_item_enable_disable);
        // Enable/disable brings back a TabFragment on position 0.
        assertEquals(0, ((TabFragment) shown(main)).curPos);

        drawer(main, R.id.nav_item_home);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Home starts a new MainActivity and finishes this one.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theOptionsMenuReachesItsScreensAndTheGateway() throws Exception {
        selectGateway(MAC, 2, "SuperUser");
        MainActivity superUser = launch(MainActivity.class, null);
        // The menu is prepared by hand on the activity's menu field, since the test never opens
        // it. For role 2 the sub-user item must be disabled.
        superUser.onPrepareOptionsMenu(superUser.menu);
        assertFalse(superUser.menu.findItem(R.id.action_sub_user).isEnabled());

        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);
        Menu menu = main.menu;
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_sub_user).isEnabled());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());

        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals("4/4", tab(main));
        main.onPrepareOptionsMenu(menu);
        // Once the settings tab is showing, the settings item is hidden.
        assertFalse(menu.findItem(R.id.action_settings).isVisible());

        main.onOptionsItemSelected(menu.findItem(R.id.action_wifi_config));
        Intent wifi = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiConfigActivity.class.getName(), wifi.getComponent().getClassName());
        // The default is true, so this passes only if IS_REGISTER is present and false.
        assertFalse(wifi.getBooleanExtra("IS_REGISTER", true));
        main.onOptionsItemSelected(menu.findItem(R.id.action_sub_user));
        assertEquals(AddSubUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.action_ir_config));
        assertEquals(IRBlasterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.action_profile));
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.action_get_imei));
        // The IMEI item opens a dialog whose message is exactly the IMEI.
        assertEquals(IMEI, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.action_wifi_unpair));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sent("u");
        waitUntil("the gateway's unpair answer", () -> mqtt.contains("mobile/" + MAC + " Notification:6"));

        main.onOptionsItemSelected(menu.findItem(R.id.action_gateways));
        assertEquals(SelectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Gateways opens SelectionActivity and finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
