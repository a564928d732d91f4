package com.galletra.onecontrol.Offline;

import android.support.v7.app.AppCompatActivity;

// Compile skeleton; the offline issue makes this screen work.
public class OfflineRoomsActivity extends AppCompatActivity {
}
