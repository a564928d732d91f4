package com.galletra.onecontrol;

/**
 * The music player's keys on the IR blaster bound to its slot: opened in "Control" by the dashboard and
 * the room's appliance screens, and in "Learn" from ApplianceControlActivity's Learn/Control
 * choice.
 */
public class IRBlasterMusicPlayerActivity extends IRBlasterKeysActivity {
    static final String[] KEYS = {"POWER", "PLAY", "PAUSE", "NEXT", "PREV", "VOL+", "VOL-"};
}
