/*
 * Compares two accounts field by field, each method answering whether one field differs.
 */
package com.d2.client.user.delta;

import com.d2.client.user.Account;

import java.util.Objects;

/**
 * Tells which fields differ between two accounts.
 */
public class AccountDelta {
    private final Account one;
    private final Account two;

    /**
     * Neither account is checked here; a null account fails on the first method call instead.
     */
    public AccountDelta(Account one, Account two) {
        this.one = one;
        this.two = two;
    }

    public boolean isAccountCategoryChanged() {
        // Objects.equals treats two nulls as equal and null against a value as changed; enums
        // compare by identity.
        return !Objects.equals(one.getAccountCategory(), two.getAccountCategory());
    }

    public boolean isAccountStatusChanged() {
        return !Objects.equals(one.getStatus(), two.getStatus());
    }

    public boolean isAccountStatusReasonCodeChanged() {
        return !Objects.equals(one.getStatusReasonCode(), two.getStatusReasonCode());
    }

    public boolean isBirthDateChanged() {
        // Relies on BirthDate.equals, which compares the stored dates, so accounts created on
        // different days with the same age differ.
        return !Objects.equals(one.getBirthDate(), two.getBirthDate());
    }

    public boolean isEmailAddressChanged() {
        return !Objects.equals(one.getEmailAddress(), two.getEmailAddress());
    }

    public boolean isEmailStateCodeChanged() {
        // A plain int comparison, since the code has no null state.
        return one.getEmailStateCode() != two.getEmailStateCode();
    }

    public boolean isGenderChanged() {
        return !Objects.equals(one.getGender(), two.getGender());
    }

    public boolean isPasswordChanged() {
        return !Objects.equals(one.getPassword(), two.getPassword());
    }

    public boolean isScreenNameChanged() {
        // Uses ScreenName.equals, so the same name in another name space counts as changed.
        return !Objects.equals(one.getScreenName(), two.getScreenName());
    }
}
