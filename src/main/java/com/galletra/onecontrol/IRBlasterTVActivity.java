package com.galletra.onecontrol;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the IR blaster issue makes this screen work.
public class IRBlasterTVActivity extends AppCompatActivity {
}
