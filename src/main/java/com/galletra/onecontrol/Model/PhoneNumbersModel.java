/*
 * Stores the number as an unchecked String, which is null until setMobileNumber is called.
 */
package com.galletra.onecontrol.Model;

/**
 * A sub user's mobile number.
 */
public class PhoneNumbersModel {

    String mobileNumber;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
