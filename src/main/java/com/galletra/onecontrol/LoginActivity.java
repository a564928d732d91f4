package com.galletra.onecontrol;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the sign-in issue makes this screen work.
public class LoginActivity extends AppCompatActivity {
}
