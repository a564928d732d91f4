package com.galletra.onecontrol.UI;

import android.support.v7.app.AppCompatActivity;

import java.util.HashSet;

// Compile skeleton; the favourite rooms issue makes this screen work.
public class FavouriteRoomsActivity extends AppCompatActivity {

    /** The names of the rooms ticked as favourites. */
    public static HashSet<String> favRooms = new HashSet<>();
}
