/*
 * Holds a macId string and a modes string, read and written through plain getters and setters.
 */
package com.galletra.onecontrol.Model;

public class ModeModel {

    String macId;
    String modes;

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getModes() {
        return modes;
    }

    public void setModes(String modes) {
        this.modes = modes;
    }

}
