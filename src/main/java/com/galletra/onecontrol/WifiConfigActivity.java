package com.galletra.onecontrol;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the Wi-Fi set-up issue makes this screen work.
public class WifiConfigActivity extends AppCompatActivity {
}
