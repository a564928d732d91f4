package com.galletra.onecontrol;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the profile issue makes this screen work.
public class ProfileEditActivity extends AppCompatActivity {
}
