package com.galletra.onecontrol.UI;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the PIR issue makes this screen work.
public class PIRApplianceActivity extends AppCompatActivity {
}
