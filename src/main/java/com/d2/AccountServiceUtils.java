package com.d2;

import com.d2.client.user.Account;
import com.d2.client.user.AccountCategory;
import com.d2.client.user.AccountSID;
import com.d2.client.user.AccountService;
import com.d2.client.user.AccountServiceSngl;
import com.d2.client.user.AccountStatus;
import com.d2.client.user.AccountStatusReasonCode;
import com.d2.client.user.BirthDate;
import com.d2.client.user.EmailAddress;
import com.d2.client.user.Gender;
import com.d2.client.user.MasterAccount;
import com.d2.client.user.NameSpaceId;
import com.d2.client.user.RealName;
import com.d2.client.user.ScreenName;
import com.d2.client.user.UserId;
import com.d2.client.user.delta.AccountDelta;
import com.d2.client.user.delta.MasterAccountDelta;
import com.d2.client.user.event.UserEvent;
import com.d2.client.user.event.UserEventServiceSngl;
import com.d2.client.user.event.UserEventSubType;
import com.d2.client.user.event.UserEventType;
import com.d2.core.client.Locale;
import com.d2.core.client.service.ServiceException;
import com.d2.core.client.service.ServiceInit;

import java.security.SecureRandom;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import junit.framework.Assert;

/**
 * Provides utility functions to access the <code>AccountService</code>.
 *
 */
public class AccountServiceUtils {

    /**
     * HOUR is 3,600,000 ms. Both constants are longs so that DAY can be subtracted from epoch
     * milliseconds.
     */
    private static final long HOUR = 1000 * 60 * 60;
    private static final long DAY = HOUR * 24;

    /**
     * Initializes the services once, and then returns the
     * <code>AccountService</code> to be used in testing.
     *
     * @return an AccountService instance.
     */
    public static AccountService getAccountService() {
        // initOnceOnly lets every test call this getter freely without setting the services up
        // again.
        ServiceInit.instance().initOnceOnly();
        return AccountServiceSngl.get();
    }

    /**
     * Creates an EmailAddress of the form <prefix><index>@testmail.example, where index is the hex
     * ms time followed by 1, trimmed to fit 16 characters together with the prefix.
     *
     *
     * @return An EmailAddress that isn't the email associated to any screenname in the database,
     *         or null if the generated address is already in use.
     * @throws ServiceException
     *             if an error occurs while communicating with the AccountService.
     */
    protected static EmailAddress createUnusedEmail() throws ServiceException {
        String prefix = "rtest";
        String index = Long.toHexString(System.currentTimeMillis()) + 1;
        // The suffix is the hex millisecond clock with the character "1" appended as text, not
        // added as a number. With an 11-digit hex clock the suffix has 12 characters, so trimBy is
        // 5 + 12 - 16 = 1 and the first hex digit is dropped, leaving a 16-character local part.
        int trimBy = prefix.length() + index.length() - 16;
        // A negative trimBy means prefix and suffix already fit in 16 characters and are kept
        // whole. Dropping the leading digits keeps the fastest-changing ones, so two calls made at
        // different milliseconds still differ.
        if (0 <= trimBy && trimBy < index.length()) {
            index = index.substring(trimBy, index.length());
        } else if (index.length() <= trimBy) {
            throw new IllegalStateException(
                    "Cannot trim screenname index '" + index + "' for prefix '" + prefix + "' to create a valid screenname of 16 characters");
        }

        EmailAddress email = new EmailAddress(prefix + index + "@testmail.example");
        // The address is checked against existing accounts before it is handed out. A match makes
        // the method return null rather than retry, so callers must expect a null address.
        Account[] accounts = AccountServiceSngl.get().getAccountsByEmail(email);

        if (accounts.length == 0) {
            return email;
        }

        return null;
    }

    /**
     * Convenience function creates a particular MasterAccount that can be added to the account
     * database. Unlike normal practice, this function doesn't add the account to the database.
     *
     * @return A MasterAccount representation that may be added to the database.
     */
    public static MasterAccount createAddableMasterAccount() {
        return createAddableMasterAccount(AccountCategory.MAIN);
    }

    /**
     * Convenience function creates any MasterAccount that may be added to the account database.
     * Unlike normal practice, this function doesn't add the account to the database.
     *
     * @return An uncreated MasterAccount.
     */
    protected static MasterAccount createAddableMasterAccount(AccountCategory category) {
        MasterAccount account = new MasterAccount();

        account.setAddress(AccountUtil.defaultAddress());
        // The account gets the same birth date, address, email, locale and SID each time. Only the
        // screen name and the password vary between calls.
        account.setBirthDate(new BirthDate(21));
        account.setEmailAddress(AccountUtil.DEFAULT_EMAIL_ADDRESS);
        account.setPassword(p_getPassword());
        account.setLocale(Locale.zh_CN);
        // The screen-name length depends on the category, so the generated name fits the rules for
        // that kind of account. The same string also serves as the real name.
        String screenname = AccountUtil.getScreenName(AccountUtil.getScreenNameLength(category));
        account.setScreenName(new ScreenName(NameSpaceId.MAIN, screenname));
        account.setRealName(new RealName(NameSpaceId.MAIN, screenname));
        account.setAccountSID(new AccountSID("420111197805045797"));
        account.setAccountCategory(category);
        // UserId.UNKNOWN marks the account as not yet stored. The service assigns the real id when
        // the account is added.
        account.setUserId(UserId.UNKNOWN);
        account.setStatusReasonCode(AccountStatusReasonCode.NONE);
        return account;
    }

    /**
     * Convenience function creates a particular MasterAccount that can be added to the account
     * database. Unlike normal practice, this function doesn't add the account to the database.
     *
     * @return A MasterAccount representation that may be added to the database.
     */
    protected static MasterAccount createAddableExpressAccount() {
        // This builds a smaller account than createAddableMasterAccount. It sets no email, screen
        // name, locale or category.
        MasterAccount account = new MasterAccount();
        account.setAddress(AccountUtil.defaultAddress());
        account.setBirthDate(new BirthDate(21));
        account.setPassword(p_getPassword());

        AccountUtil.getScreenName(AccountUtil.getScreenNameLength(AccountCategory.MAIN));
        account.setUserId(UserId.UNKNOWN);

        account.setStatusReasonCode(AccountStatusReasonCode.NONE);

        return account;
    }

    /**
     * Convenience function to provide a password for the addableMasterAccount object. Password is
     * "rtest" followed by a random integer between 0 and 9999998.
     *
     * @return A String representation of a password.
     */
    private static String p_getPassword() {
        // A new SecureRandom is made on every call, so each addable account gets its own password.
        SecureRandom rand = new SecureRandom();
        // nextInt's bound is exclusive, so the number ranges from 0 to 9999998 and the password is
        // "rtest" followed by one to seven digits.
        return "rtest" + String.valueOf(rand.nextInt(9999999));
    }

    /**
     * Utility function to compare two Accounts... anything that is specific to Accounts should be
     * compared here.
     *
     * @param accountOne  The first Account object to be compared.
     * @param accountTwo  The second Account object to be compared.
     */
    public static void compareAccounts(Account accountOne, Account accountTwo) {
        // The delta reports a change in each field that differs. Each field asserted here must be
        // unchanged between the two accounts.
        AccountDelta delta = new AccountDelta(accountOne, accountTwo);
        Assert.assertFalse("AccountCategory didn't match", delta.isAccountCategoryChanged());
        Assert.assertFalse("AccountStatus didn't match", delta.isAccountStatusChanged());
        Assert.assertFalse("AccountStatusReasonCode didn't match", delta.isAccountStatusReasonCodeChanged());
        Assert.assertFalse("BirthDate didn't match", delta.isBirthDateChanged());
        Assert.assertFalse("EmailAddress didn't match", delta.isEmailAddressChanged());
        Assert.assertFalse("EmailStateCodeChanged didn't match", delta.isEmailStateCodeChanged());
        Assert.assertFalse("Gender didn't match", delta.isGenderChanged());
        Assert.assertFalse("Password didn't match", delta.isPasswordChanged());
        Assert.assertFalse("ScreenName didn't match", delta.isScreenNameChanged());
    }

    /**
     * Utility function to compare two master accounts.
     *
     * @param accountOne  The first MasterAccount object to be compared.
     * @param accountTwo  The second MasterAccount object to be compared.
     */
    public static void compareMasterAccounts(Account accountOne, Account accountTwo) {
        // The type check comes before the casts, so a wrong type fails as an assertion and not as
        // a ClassCastException.
        Assert.assertTrue(
                "Incorrect account object",
                ((accountOne instanceof MasterAccount) && (accountTwo instanceof MasterAccount)));
        MasterAccountDelta delta = new MasterAccountDelta((MasterAccount) accountOne, (MasterAccount) accountTwo);
        Assert.assertFalse("Address did't match", delta.isAddressChanged());
        Assert.assertFalse("PhoneNumber didn't match", delta.isPhoneNumberChanged());
        // Master-only fields are checked first, then the fields shared by all accounts.
        compareAccounts(accountOne, accountTwo);
    }

    /**
     * Utility function to verify that an account was properly added to the database. </br> There is
     * no return value, but rather an assertion may be incurred in the case this method fails.
     *
     * @param startAccount  The account that was input into the AccountService to create the account
     *                      in the database.
     * @param returnedAccount  The account that was returned from the AccountService's addingAutoAccount method.
     */
    public static void verifyAddAutoAccount(Account startAccount, Account returnedAccount) {
        Assert.assertEquals(returnedAccount.getAccountCategory(), startAccount.getAccountCategory());
        // This assumes a screen name of at least five characters that begins with the "rtest"
        // prefix given to addAutoAccount.
        Assert.assertEquals(returnedAccount.getScreenName().getName().substring(0, 5), "rtest");
        Assert.assertEquals(returnedAccount.getEmailAddress(), startAccount.getEmailAddress());
    }

    /**
     * Utility function to verify that a password was properly changed.
     *
     * @param account  The account to make the password change on. This account should reflect the
     *                 current state of the account.
     * @throws ServiceException
     */
    public static void verifyChangePassword(Account account) throws ServiceException {
        Assert.assertFalse(
                "This account should have a different password prior to testing",
                "newPassword".equals(account.getPassword()));

        // The current password is passed as the old one, so the account handed in must reflect
        // what is stored.
        getAccountService().changePassword(account.getUserId(), account.getPassword(), "newPassword");
        // The account is read back from the service so that the check sees the stored value.
        // Reassigning the parameter does not update the caller's object.
        account = getAccountService().getAccount(account.getUserId());
        Assert.assertEquals("The new password wasn't set", account.getPassword(), "newPassword");
    }

    /**
     * Utility function to delete an account from the AccountService database.
     *
     * @param account  The account to delete.
     */
    public static void verifyDeleteAccount(Account account) throws ServiceException {
        getAccountService().deleteAccount(account.getUserId(), AccountStatusReasonCode.NONE, null);
        // The deleted account must still be readable, so its status can be checked as DELETED.
        Account returnedAccount = getAccountService().getAccount(account.getUserId());
        Assert.assertEquals("AccountStatus is not set to deleted", returnedAccount.getStatus(), AccountStatus.DELETED);
        Assert.assertEquals(
                "AccountStatusReasonCodes do not match",
                returnedAccount.getStatusReasonCode(),
                AccountStatusReasonCode.NONE);
    }

    /**
     * Utility function to disable an account.
     *
     * @param account  The account to disable.
     */
    public static void verifyDisableAccount(Account account) throws ServiceException {
        getAccountService().disableAccount(account.getUserId(), AccountStatusReasonCode.NONE, null);
        Account returnedAccount = getAccountService().getAccount(account.getUserId());
        Assert.assertEquals(
                "AccountStatus isn't set for DISABLED",
                returnedAccount.getStatus(),
                AccountStatus.DISABLED);
        Assert.assertEquals(
                "AccountStatusReasonCodes don't match",
                returnedAccount.getStatusReasonCode(),
                AccountStatusReasonCode.NONE);
    }

    /**
     * Utility funcion makes three accounts with the same random email address, then verify it's
     * retrieval.
     *
     * @param account  The account to add to the database.
     * @throws ServiceException
     */
    public static void verifyGetAccountsByEmail(Account account) throws ServiceException {

        // Add three random accounts with the same email address to the database
        EmailAddress email = createUnusedEmail();
        // The same account object is added three times, so all three stored accounts share this
        // email address.
        account.setEmailAddress(email);
        Account accountOne = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountTwo = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountThree = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");

        // Add created Accounts to a HashMap for later checking
        HashMap originalAccounts = new HashMap();
        // The map is keyed by UserId so that returned accounts can be matched whatever order the
        // service uses.
        originalAccounts.put(accountOne.getUserId(), accountOne);
        originalAccounts.put(accountTwo.getUserId(), accountTwo);
        originalAccounts.put(accountThree.getUserId(), accountThree);

        // Get accounts by email
        Account[] returnedAccounts = getAccountService().getAccountsByEmail(email, 3);

        // Verify that three accounts were returned
        Assert.assertEquals("Wrong number of accounts returned", returnedAccounts.length, 3);

        // Verify that the three accounts returned are the three originals
        for (int x = 0; x < 3; x++) {
            Account tmpReturnedAccount = returnedAccounts[x];
            Account tmpOriginalAccount = (Account) originalAccounts.get(returnedAccounts[x].getUserId());
            compareAccounts(tmpReturnedAccount, tmpOriginalAccount);
        }

        // Retrieve two accounts from the database
        returnedAccounts = getAccountService().getAccountsByEmail(email, 2);
        // With a limit of 2 the service must stop at two of the three matching accounts. Which two
        // it returns is not fixed.
        Assert.assertEquals(returnedAccounts.length, 2);

        // Verify that the two accounts returned are two of the accounts originally added
        for (int x = 0; x < 2; x++) {
            Account tmpReturnedAccount = returnedAccounts[x];
            Account tmpOriginalAccount = (Account) originalAccounts.get(returnedAccounts[x].getUserId());
            compareAccounts(tmpReturnedAccount, tmpOriginalAccount);
        }
    }

    /**
     * Utility function to verify that the proper screen names are returned from the database when
     * used with their respective UserIds.
     *
     * @param account
     * @throws ServiceException
     */
    public static void verifyGetScreenNames(Account account) throws ServiceException {
        // Create three accounts to add to the database
        Account accountOne = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountTwo = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountThree = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");

        // Create a HashMap with ScreenName as the key
        HashMap originalAccounts = new HashMap();
        // The map is keyed by ScreenName, so the lookup depends on ScreenName equality and
        // hashing.
        originalAccounts.put(accountOne.getScreenName(), accountOne);
        originalAccounts.put(accountTwo.getScreenName(), accountTwo);
        originalAccounts.put(accountThree.getScreenName(), accountThree);

        // Create an array then gather the screennames from the database
        UserId[] ids = { accountOne.getUserId(), accountTwo.getUserId(), accountThree.getUserId() };
        ScreenName[] screennames = getAccountService().getScreenNames(ids);

        // Verify that the number of accounts in the HashMap matches the number of screen names
        Assert.assertEquals("Incorrect number of ScreenNames gathered", screennames.length, ids.length);

        // Verify that the ScreenNames in the HashMap match the ScreenNames in the returned array
        for (int x = 0; x < screennames.length; x++) {
            ScreenName tmpSN = screennames[x];
            Account origAccount = (Account) originalAccounts.get(tmpSN);
            Assert.assertEquals("ScreenNames didn't match", tmpSN, origAccount.getScreenName());
        }
    }

    /**
     * Utility funtion to verify that the correct screen name is returned with the UsedId.
     *
     * @param account  The account whose screen name is being compared.
     * @throws ServiceException
     */
    public static void verifyGetScreenName(Account account) throws ServiceException {
        ScreenName screenname = getAccountService().getScreenName(account.getUserId());
        Assert.assertEquals("ScreenNames didn't match", screenname, account.getScreenName());
    }

    /**
     * Utility function to verify that the correct UserId is returned when user a ScreenName.
     *
     * @param account  The account that is being compared.
     * @throws ServiceException
     */
    public static void verifyGetUserId(Account account) throws ServiceException {
        UserId uid = getAccountService().getUserId(account.getScreenName());
        Assert.assertEquals("UserId's don't match", account.getUserId(), uid);
    }

    /**
     * Utility fuction to verify that the correct UserId's are returned when using the ScreenNames
     * associated with them.
     *
     * @param account
     * @throws ServiceException
     */
    public static void verifyGetUserIds(Account account) throws ServiceException {
        // Create three accounts to add to the database
        Account accountOne = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountTwo = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountThree = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");

        // Add the created accounts to a HashMap with the UsedId as the key
        HashMap accounts = new HashMap();
        accounts.put(accountOne.getUserId(), accountOne);
        accounts.put(accountTwo.getUserId(), accountTwo);
        accounts.put(accountThree.getUserId(), accountThree);

        // Create an array then gather the screennames from the database
        UserId[] ids = { accountOne.getUserId(), accountTwo.getUserId(), accountThree.getUserId() };
        ScreenName[] screennames = getAccountService().getScreenNames(ids);

        // Gather the UserId's using the ScreenNames gather in the previous step
        UserId[] returnedIds = getAccountService().getUserIds(screennames);

        // Only count and membership are checked, so returned ids may come back in any order.
        Assert.assertEquals("Incorrect number of UserId's returned", ids.length, returnedIds.length);

        // check that all UserId's that getUserIds returned map to a UserId in the account HashMap
        for (int x = 0; x < ids.length; x++) {
            Account mapAccount = (Account) accounts.get(returnedIds[x]);
            Assert.assertNotNull("UserId didn't map to an account", mapAccount);
        }
    }

    /**
     * Utility function to verify that an account can be renamed.
     *
     * @param account
     * @throws ServiceException
     */
    public static void verifyRenameAccount(Account account) throws ServiceException {
        // A fresh name of the length allowed for the category is generated. The namespace is kept
        // from the current name, so only the name part changes.
        String screenname = AccountUtil.getScreenName(AccountUtil.getScreenNameLength(account.getAccountCategory()));
        ScreenName newName = new ScreenName(account.getScreenName().getNameSpaceId(), screenname);
        getAccountService().renameAccount(account.getUserId(), newName);
        Assert.assertEquals(
                "The renamed account wasn't properly renamed",
                newName,
                getAccountService().getScreenName(account.getUserId()));
    }

    /**
     * Utility function to verify that three accounts with the same email address can be added to the
     * database and retrieved.
     *
     * @param account  The account to be added to the database.
     * @throws ServiceException
     */
    public static void verifyRecoverAccountsByEmail(Account account) throws ServiceException {
        // Add three random accounts with the same email to the database
        EmailAddress email = createUnusedEmail();
        account.setEmailAddress(email);
        Account accountOne = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountTwo = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");
        Account accountThree = getAccountService().addAutoAccount(NameSpaceId.MAIN, account, "rtest", "");

        // Add the created accounts to a HashMap for later verification
        HashMap originalAccounts = new HashMap();
        originalAccounts.put(accountOne.getUserId(), accountOne);
        originalAccounts.put(accountTwo.getUserId(), accountTwo);
        originalAccounts.put(accountThree.getUserId(), accountThree);

        // Recover the accounts by email
        Account[] returnedAccounts = getAccountService().recoverAccountsByEmail(email, 1);
        Assert.assertEquals("Incorrect number of accounts returned", returnedAccounts.length, 3);

        // Compare all three returned accounts with the three added above
        for (int x = 0; x < 3; x++) {
            Account tmpReturnedAccount = returnedAccounts[x];
            Account tmpOriginalAccount = (Account) originalAccounts.get(returnedAccounts[x].getUserId());
            compareAccounts(tmpReturnedAccount, tmpOriginalAccount);
        }

        returnedAccounts = getAccountService().recoverAccountsByEmail(email, 2);
        Assert.assertEquals("Incorrect number of accounts returned", returnedAccounts.length, 2);

        // Compare all two returned accounts with the three added above
        for (int x = 0; x < 2; x++) {
            Account tmpReturnedAccount = returnedAccounts[x];
            Account tmpOriginalAccount = (Account) originalAccounts.get(returnedAccounts[x].getUserId());
            compareAccounts(tmpReturnedAccount, tmpOriginalAccount);
        }
    }

    /**
     * Utility function to verify that a password can be recovered for an account.
     *
     * @param account  The account whose password is recovered.
     * @throws ServiceException
     */
    public static void verifyRecoverPassword(Account account) throws ServiceException {
        Account returnedAccount = getAccountService().recoverPassword(account.getUserId());
        // recoverPassword must return the same master account, address and phone included.
        compareMasterAccounts(account, returnedAccount);
    }

    /**
     * Utility function to verify that the details of an account can be removed, disabling it.
     *
     * @param account  The account whose details are removed.
     * @throws ServiceException
     */
    public static void verifyRemoveAccountDetails(Account account) throws ServiceException {

        // Removing details is expected to disable the account, record the parental reason, and log
        // at least one ACCOUNT_INFO removal event within the last day.
        Account returnedAccount = AccountServiceSngl.get().removeAccountDetails(
                account.getUserId(),
                null,
                AccountStatusReasonCode.PARENTS_REQUEST);
        Assert.assertNotNull("returned account is null", returnedAccount);
        Assert.assertEquals("account is disabled:", AccountStatus.DISABLED, returnedAccount.getStatus());
        Assert.assertEquals(
                "reason is parental:",
                AccountStatusReasonCode.PARENTS_REQUEST,
                returnedAccount.getStatusReasonCode());
        Assert.assertTrue(
                "event was added for billinginfo change",
                wasEventAdded(
                        returnedAccount.getUserId(),
                        UserEventType.ACCOUNT_INFO,
                        UserEventSubType.ACCOUNT_INFO_REMOVAL_DISABLE,
                        1));

    }

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * Utility function to verify that the UserEvent Type and SubType were added for the specified
     * account within the last day.
     *
     * @param accountUserId
     *            UserId of account.
     * @param userEventType
     *            Event type.
     * @param userEventSubType
     *            Event sub-type.
     * @param minNumEvents
     *            minimum number of matching events, as some events can be called more than once per
     *            day (for example).
     */
    public static boolean wasEventAdded(
            UserId accountUserId,
            UserEventType userEventType,
            UserEventSubType userEventSubType,
            int minNumEvents) throws ServiceException {
        UserEvent[] userEvents = null;
        int count = 0;
        boolean passed = false;

        // The window runs over the last 24 hours up to now, since DAY is 86,400,000 ms. Both ends
        // are read from a GMT calendar and converted to java.sql.Date for the event service.
        Date startDate = new Date(Calendar.getInstance(GMT).getTime().getTime() - DAY);
        Date endDate = new Date(Calendar.getInstance(GMT).getTime().getTime());

        // A ServiceException from the event service makes this method report false, so a failed
        // query looks the same as too few events.
        try {
            userEvents = UserEventServiceSngl.get().getEvents(accountUserId, startDate, endDate, userEventType);

        } catch (ServiceException se) {
            return false;
        }

        // Only events whose sub-type matches are counted. The type was already filtered by the
        // query.
        for (int i = 0; i < userEvents.length && !passed; i++) {
            if (userEvents[i].getEventSubType().equals(userEventSubType)) {
                count++;
            }
        }
        // The result is true only when the count reaches minNumEvents, so a minimum of zero always
        // passes once the query succeeds.
        return count >= minNumEvents;
    }

    /**
     * Utility function to verify that an account can be change.
     *
     * @param account  The account to be changed.
     * @throws ServiceException
     */
    public static void verifyUpdateAccount(Account account) throws ServiceException {
        // Password, email and gender are changed together, then compareAccounts checks that all of
        // them were stored.
        account.setPassword("newpassword");
        account.setEmailAddress(new EmailAddress("newEmailAddress@testmail.example"));
        account.setGender(Gender.MALE);
        getAccountService().updateAccount(account);
        Account returnedAccount = getAccountService().getAccount(account.getUserId());
        compareAccounts(account, returnedAccount);
    }

    /**
     * Utility function to verify that a MasterAccount can be changed.
     *
     * @param account  The MasterAccount to be changed.
     * @throws ServiceException
     */
    public static void verifyUpdateMasterAccountVerifiedCountry(Account account) throws ServiceException {
        getAccountService().updateMasterAccountVerifiedCountry(account);
        Account returnedAccount = getAccountService().getAccount(account.getUserId());
        // The type check comes after the update, so a non-master account is still sent to the
        // service before the test fails.
        if (account instanceof MasterAccount) {
            compareMasterAccounts(account, returnedAccount);
        } else {
            Assert.fail("Account is not a MasterAccount");
        }
    }

    /**
     * Utility function verify that an account can be disabled and then reenabled.
     *
     * @param account  The account to be disabled, and then re-enabled.
     * @throws ServiceException
     */
    public static void verifyActivateAccount(Account account) throws ServiceException {
        // The account is disabled first, so that activating it is a real change of state that can
        // be seen.
        getAccountService().disableAccount(account.getUserId(), AccountStatusReasonCode.PARENTS_REQUEST, null);
        Account tmpAccount = (getAccountService().getAccount(account.getUserId()));
        Assert.assertEquals("The account was not disabled", tmpAccount.getStatus(), AccountStatus.DISABLED);

        // The reason code matches the one used to disable the account.
        getAccountService().activateAccount(account.getUserId(), AccountStatusReasonCode.PARENTS_REQUEST, null);
        tmpAccount = (getAccountService().getAccount(account.getUserId()));
        Assert.assertEquals("The account was not activated", tmpAccount.getStatus(), AccountStatus.ACTIVE);
    }

}
