package com.galletra.onecontrol.Child;

import android.support.v7.app.AppCompatActivity;

import java.util.HashSet;

// Compile skeleton; the sub users issue makes this screen work.
public class SubuserRoomsActivity extends AppCompatActivity {

    /** The room ids chosen for the sub user. */
    public static HashSet<String> childRooms = new HashSet<>();
}
