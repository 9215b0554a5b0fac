package com.d2.client.user;

/**
 * The main account of a user, with postal address and phone number.
 */
public class MasterAccount extends Account {
    private String address;
    /**
     * No setter here, so it stays null on new objects; MasterAccountDelta compares it.
     */
    private String phoneNumber;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
