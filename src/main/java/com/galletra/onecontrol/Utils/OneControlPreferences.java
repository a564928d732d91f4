/*
 * Keeps per-device settings in its own private SharedPreferences file, separate from
 * MyPreferences. Single values sit under fixed keys. The PIN and favourite rooms get one key per
 * gateway, made by appending the MAC address to a prefix. Every getter returns an empty string or
 * set when nothing is stored, and every setter writes with apply.
 */
package com.galletra.onecontrol.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The selected gateway, the PIN saved for each gateway, the phone's IMEI and the user mode
 * ("Master", "SuperUser" or "SubUser"), and the favourite rooms of each gateway.
 */
public class OneControlPreferences {
    private static final String PREF_NAME = "OneControlPreferences";
    private static final String BG_COLOR = "BG_COLOR";
    private static final String MAC_ADDRESS = "MAC_ADDRESS";
    /**
     * Ends in an underscore because the MAC address is appended: MAC_PIN_ plus the gateway's
     * address is the key for that gateway's PIN.
     */
    private static final String MAC_PIN = "MAC_PIN_";
    private static final String IMEI = "IMEI";
    private static final String USER_MODE = "USER_MODE";
    private static final String SSID = "SSID";
    private static final String FAV_ROOMS = "FAV_ROOMS_";

    private SharedPreferences mPreferences;

    public OneControlPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setBGColor(boolean isColored) {
        mPreferences.edit().putBoolean(BG_COLOR, isColored).apply();
    }

    public String getMACAddress() {
        return mPreferences.getString(MAC_ADDRESS, "");
    }

    public void storeMACAddress(String macAddress) {
        mPreferences.edit().putString(MAC_ADDRESS, macAddress).apply();
    }

    public String getMACPin(String macAddress) {
        // Each gateway has its own PIN, so changing the stored MAC address changes which PIN is
        // read.
        return mPreferences.getString(MAC_PIN + macAddress, "");
    }

    public void storeMACPin(String macAddress, String pin) {
        mPreferences.edit().putString(MAC_PIN + macAddress, pin).apply();
    }

    public String getIMEI() {
        return mPreferences.getString(IMEI, "");
    }

    public void storeIMEI(String imei) {
        mPreferences.edit().putString(IMEI, imei).apply();
    }

    public String getUserMode() {
        return mPreferences.getString(USER_MODE, "");
    }

    public void storeUserMode(String userMode) {
        mPreferences.edit().putString(USER_MODE, userMode).apply();
    }

    /** The Wi-Fi network of the gateway. */
    public String getSSID() {
        return mPreferences.getString(SSID, "");
    }

    public void storeSSID(String ssid) {
        mPreferences.edit().putString(SSID, ssid).apply();
    }

    /** The names of the rooms ticked as favourites on this gateway. */
    public Set<String> getFavRooms(String macAddress) {
        // The returned set belongs to SharedPreferences and must not be changed; copy it first, as
        // FavouriteRoomsActivity does with addAll.
        return mPreferences.getStringSet(FAV_ROOMS + macAddress, new HashSet<String>());
    }

    public void storeFavRooms(String macAddress, Set<String> rooms) {
        mPreferences.edit().putStringSet(FAV_ROOMS + macAddress, rooms).apply();
    }
}
