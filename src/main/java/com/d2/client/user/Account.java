/*
 * Serializable bean holding one account's fields, filled in by the account service and by callers
 * through the setters. AccountUtil copies the template's plain password into an account after the
 * service stores it, and AccountDelta reads the getters to compare two accounts field by field.
 * The value fields use the value classes below, so equality of an account's parts depends on their
 * equals methods. Nothing is checked on set, so any field may be null; emailStateCode defaults to
 * 0.
 */
package com.d2.client.user;

import com.d2.core.client.Locale;

import java.io.Serializable;

/**
 * An account of the sign-in service.
 */
public class Account implements Serializable {
    private UserId userId;
    private ScreenName screenName;
    /**
     * Plain text as set by the caller; after AccountUtil.newAccount it is the template's password,
     * not anything the service returned.
     */
    private String password;
    private AccountCategory accountCategory;
    private AccountStatus status;
    private AccountStatusReasonCode statusReasonCode;
    private BirthDate birthDate;
    private EmailAddress emailAddress;
    /**
     * Has a getter but no setter, so it stays 0 unless set by deserialization.
     */
    private int emailStateCode;
    private Gender gender;
    private RealName realName;
    private AccountSID accountSID;
    private Locale locale;

    public UserId getUserId() {
        return userId;
    }

    public void setUserId(UserId userId) {
        this.userId = userId;
    }

    public ScreenName getScreenName() {
        return screenName;
    }

    public void setScreenName(ScreenName screenName) {
        this.screenName = screenName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public AccountCategory getAccountCategory() {
        return accountCategory;
    }

    public void setAccountCategory(AccountCategory accountCategory) {
        this.accountCategory = accountCategory;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
    }

    public AccountStatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    public void setStatusReasonCode(AccountStatusReasonCode statusReasonCode) {
        this.statusReasonCode = statusReasonCode;
    }

    public BirthDate getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(BirthDate birthDate) {
        this.birthDate = birthDate;
    }

    public EmailAddress getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(EmailAddress emailAddress) {
        this.emailAddress = emailAddress;
    }

    public int getEmailStateCode() {
        return emailStateCode;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setRealName(RealName realName) {
        this.realName = realName;
    }

    public void setAccountSID(AccountSID accountSID) {
        this.accountSID = accountSID;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Shows only id, screen name and status; a null field prints as "null".
     */
    public String toString() {
        return "Account[" + userId + "," + screenName + "," + status + "]";
    }
}
