/*
 * Base class for Robolectric tests that run the app against a service listening on 127.0.0.1.
 * Before each test it resets that service over HTTP, grants the phone's permissions and sets its
 * IMEI. After each test it tears down every activity opened through launch. Subclasses save a
 * gateway choice with selectGateway and open screens with launch or follow. Replies arrive on
 * other threads, so subclasses poll for them with waitUntil, which idles the main looper between
 * checks.
 */
package com.galletra.onecontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.onecontrol.Offline.OfflineRoomsActivity;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app against the stand-ins of stubs/ (started by stubs/start): the phone has the
 * permissions and an IMEI the stand-in knows, and the stand-in's state is seeded afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * selectGateway also writes this IMEI into the preferences and Utils.IMEI, so every layer sees
     * the same phone.
     */
    public static final String IMEI = "356938035643809";
    public static final String MAC = "0123456789ab";
    public static final String PIN = "HOME12345678901";

    /**
     * Holds every controller made by launch, so destroyActivities can pause, stop and destroy each
     * one after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpPhone() throws Exception {
        // Reading one byte makes the reset request complete. If nothing listens on the port,
        // openStream throws and the test errors before it starts.
        try (InputStream in = new URL("http://127.0.0.1/reset").openStream()) {
            in.read();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // From here on, device id reads through this manager return IMEI.
        // SubUsersAndFavouritesTest switches it to play a second phone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        OfflineRoomsActivity.OFF_LINE_IP = "127.0.0.1"; // the gateway on its Wi-Fi: the stand-in's TCP port
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                // An activity that the test already finished or destroyed may throw here. The
                // exception is swallowed so the remaining controllers are still torn down.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // Runs whatever the teardown posted, so nothing carries over into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the gateway choice as SelectionActivity does, for screens that open behind it. */
    protected void selectGateway(String mac, int lov, String mode) {
        Application app = RuntimeEnvironment.getApplication();
        OneControlPreferences preferences = new OneControlPreferences(app);
        preferences.storeIMEI(IMEI);
        preferences.storeMACAddress(mac);
        preferences.storeUserMode(mode);
        MyPreferences.add(MyPreferences.PrefType.MAC_ID, mac, app);
        MyPreferences.add(MyPreferences.PrefType.LOV, lov, app);
        // The static fields in Utils and MqttHelper are set as well as the preferences. The topics
        // take the MAC as a suffix, e.g. "gateway/0123456789ab" and "mobile/0123456789ab".
        Utils.IMEI = IMEI;
        Utils.MACID = mac;
        MqttHelper.mPublishTopic = "gateway/" + mac;
        MqttHelper.mSubscribeTopic = "mobile/" + mac;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible. The idle
        // that follows runs the work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent, or one for another class, fails with the intent printed, e.g. "got null"
        // when nothing was started. fail throws, so launch is reached only on a match.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        // The started intent is handed on, so the new activity gets its extras.
        return launch(expected, next);
    }

    /** Lets the main looper run until the condition holds; the stand-ins answer on other threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 15 seconds of wall time. Each round idles the main looper
        // first, so callbacks posted from other threads run before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped. The walk is depth first, with a view's own text ahead of its
        // children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
