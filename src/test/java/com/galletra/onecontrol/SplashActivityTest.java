/*
 * Checks where the splash screen goes once its delay has run on the main looper: to the gateway
 * list when nothing is saved, or to the main screen in the user mode of the saved level.
 * Robolectric's main looper is paused, so each test moves it on by one second instead of sleeping,
 * and the delayed start fires at a known point.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashActivityTest extends StandInTest {

    @Test
    public void withNothingSavedOpensTheGatewayListAfterTheDelay() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // Nothing has been started right after launch, so the next screen can only come from the
        // delayed task.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(SelectionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheDelayAndComingBackStillMovesOn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause();
        // A full second passes while the screen is paused, and the check below shows that nothing
        // was started in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        // It takes another second after resume, so the delay counts again from the moment the
        // screen is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(SelectionActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // This controller was built directly rather than through launch, so it is not in the base
        // class's list and has to be torn down here.
        controller.pause().stop().destroy();
    }

    @Test
    public void savedLevelOpensTheMainScreenInItsMode() {
        String[] modes = {"Master", "SuperUser", "SubUser"};
        for (int lov = 1; lov <= 3; lov++) {
            // The stored mode is "Master" for every level, so the mode check below proves the
            // splash rewrites it from the level, e.g. lov 2 gives "SuperUser".
            selectGateway(MAC, lov, "Master");
            MyPreferences.add(MyPreferences.PrefType.CHILD_ID, 7, RuntimeEnvironment.getApplication());
            MyPreferences.add(MyPreferences.PrefType.CHILD_UID, MAC, RuntimeEnvironment.getApplication());
            SplashActivity splash = launch(SplashActivity.class, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(modes[lov - 1], new OneControlPreferences(splash).getUserMode());
            // Only level 3 passes on the saved child id 7 as USER_ID. Levels 1 and 2 read as the
            // default 0.
            assertEquals(lov == 3 ? 7 : 0, next.getIntExtra("USER_ID", 0));
        }
    }
}
