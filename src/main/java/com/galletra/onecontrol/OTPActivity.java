package com.galletra.onecontrol;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the registration issue makes this screen work.
public class OTPActivity extends AppCompatActivity {
}
