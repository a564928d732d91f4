package com.galletra.onecontrol;

/**
 * The AC's keys on the IR blaster bound to its slot: opened in "Control" by the dashboard and
 * the room's appliance screens, and in "Learn" from ApplianceControlActivity's Learn/Control
 * choice.
 */
public class IRBlasterACActivity extends IRBlasterKeysActivity {
    static final String[] KEYS = {"POWER", "TEMP+", "TEMP-", "MODE", "FAN"};
}
