package com.galletra.onecontrol;

/**
 * The TV's keys on the IR blaster bound to its slot: opened in "Control" by the dashboard and
 * the room's appliance screens, and in "Learn" from ApplianceControlActivity's Learn/Control
 * choice.
 */
public class IRBlasterTVActivity extends IRBlasterKeysActivity {
    static final String[] KEYS = {"POWER", "MUTE", "VOL+", "VOL-", "CH+", "CH-"};
}
