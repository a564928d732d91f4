package com.galletra.onecontrol.Model;

/**
 * A room's active count; ApplianceControlActivity keeps a list of them.
 */
public class RoomCountModel {
}
