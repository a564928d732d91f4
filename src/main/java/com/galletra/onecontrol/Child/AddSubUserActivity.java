package com.galletra.onecontrol.Child;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the sub users issue makes this screen work.
public class AddSubUserActivity extends AppCompatActivity {
}
