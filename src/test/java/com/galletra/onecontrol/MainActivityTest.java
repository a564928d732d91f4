/*
 * Checks that the main screen follows the role on the selected gateway. Role 1, "Master", must
 * show the asterisk bar, put a TabFragment in the container and cache the rooms. Role 3,
 * "SubUser", must hide that bar, put the DashboardFragment in the container directly and lock the
 * drawer's start edge closed.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.dashboard.DashboardFragment;
import com.galletra.onecontrol.fragments.TabFragment;

import org.junit.Test;

public class MainActivityTest extends StandInTest {

    @Test
    public void anOwnerGetsTheBottomBarAndTheTabsAndTheRoomsAreCached() throws Exception {
        selectGateway(MAC, 1, "Master");
        MainActivity main = launch(MainActivity.class, null);

        assertEquals(View.VISIBLE, main.findViewById(R.id.asteriskLinear).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabFragment);
        // The rooms are cached in the background, so the IS_ALREADY_ENTERED flag is polled.
        // MAIN_DATA is checked for a room name only once the flag is set.
        waitUntil("the cached rooms", () -> MyPreferences.getBoolean(MyPreferences.PrefType.IS_ALREADY_ENTERED, main));
        assertTrue(MyPreferences.getString(MyPreferences.PrefType.MAIN_DATA, main).contains("Living Room"));
    }

    @Test
    public void aSubUserGetsTheDashboardAndALockedDrawer() {
        selectGateway(MAC, 3, "SubUser");
        MainActivity main = launch(MainActivity.class, null);

        assertEquals(View.GONE, main.findViewById(R.id.asteriskLinear).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof DashboardFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(Gravity.START));
    }
}
