package com.galletra.onecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a phone would (README: "Start the app"): a phone with the permissions granted
 * and an IMEI the stand-in knows launches SplashActivity, and each screen reached is printed with
 * its visible texts. With -Dgateway=N (1 = the first row) and -Dpin=... it also picks that gateway
 * on the gateway list and enters the PIN.
 */
public class AppStart extends StandInTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch(SplashActivity.class, null);
        show(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        boolean picked = false;
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            settle();
            show(screen);
            String gateway = System.getProperty("gateway", "");
            if (screen instanceof SelectionActivity && !gateway.isEmpty() && !picked) {
                picked = true;
                RecyclerView list = screen.findViewById(R.id.mac_users_recyclerView);
                list.getChildAt(Integer.parseInt(gateway) - 1).findViewById(R.id.cardView).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog && dialog.findViewById(R.id.pir_name) != null) {
                    ((EditText) dialog.findViewById(R.id.pir_name)).setText(System.getProperty("pin", ""));
                    dialog.findViewById(R.id.btn_submit).performClick();
                }
                settle();
                showDialog();
            }
        }
    }

    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        showDialog();
    }

    private void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("    dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }
}
