package com.galletra.onecontrol.fragments;

import android.support.v4.app.Fragment;

// Compile skeleton; the room control issue makes it the pager of rooms.
public class PagerFragment extends Fragment {
}
