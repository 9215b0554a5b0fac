/*
 * Compares the address and phone number of two master accounts; the shared account fields are
 * compared separately by AccountDelta.
 */
package com.d2.client.user.delta;

import com.d2.client.user.MasterAccount;

import java.util.Objects;

/**
 * Tells which master-account fields differ between two master accounts.
 */
public class MasterAccountDelta {
    private final MasterAccount one;
    private final MasterAccount two;

    public MasterAccountDelta(MasterAccount one, MasterAccount two) {
        this.one = one;
        this.two = two;
    }

    public boolean isAddressChanged() {
        // Null-aware string comparison: two nulls count as unchanged.
        return !Objects.equals(one.getAddress(), two.getAddress());
    }

    public boolean isPhoneNumberChanged() {
        return !Objects.equals(one.getPhoneNumber(), two.getPhoneNumber());
    }
}
