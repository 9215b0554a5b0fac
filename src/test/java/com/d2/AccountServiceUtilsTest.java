/*
 * Starts the sign-in stub server once, gives every test a freshly created account, and runs groups
 * of AccountServiceUtils checks against that account. No two tests share an account, so a password
 * change, rename or deletion in one test cannot affect another. Within statusChanges the order of
 * the steps is part of what is checked.
 */
package com.d2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.d2.client.user.Account;
import com.d2.client.user.MasterAccount;
import com.d2.client.user.NameSpaceId;
import com.d2.client.user.event.UserEventSubType;
import com.d2.client.user.event.UserEventType;
import com.d2.stub.SignInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every verify* helper of AccountServiceUtils on an account from AccountUtil.newAccount, against
 * the sign-in stand-in on 127.0.0.1:7420-7422 (test env/serv props).
 */
public class AccountServiceUtilsTest {
    private Account account;

    @BeforeClass
    public static void startServer() {
        // One server start serves every test; the @Before method runs after it, once per test.
        SignInServer.start();
    }

    @Before
    public void newAccount() throws InterruptedException {
        // A new account per test, because several tests change or delete it.
        account = AccountUtil.newAccount();
        assertNotNull(account);
        // createUnusedEmail names its address after the ms clock: each test starts in a new ms
        Thread.sleep(2);
    }

    @Test
    public void addAndLookUp() throws Exception {
        MasterAccount start = AccountServiceUtils.createAddableMasterAccount();
        // The new account is added under a freshly built addable master, and the helper gets both
        // the master passed in and the account returned.
        Account added = AccountServiceUtils.getAccountService().addAutoAccount(NameSpaceId.MAIN, start, "rtest", "");
        AccountServiceUtils.verifyAddAutoAccount(start, added);
        // The lookup checks use the per-test account, not the one just added.
        AccountServiceUtils.verifyGetScreenName(account);
        AccountServiceUtils.verifyGetUserId(account);
        AccountServiceUtils.verifyGetScreenNames(account);
        AccountServiceUtils.verifyGetUserIds(account);
    }

    @Test
    public void getAccountsByEmail() throws Exception {
        AccountServiceUtils.verifyGetAccountsByEmail(account);
    }

    @Test
    public void recoverAccountsByEmail() throws Exception {
        AccountServiceUtils.verifyRecoverAccountsByEmail(account);
    }

    @Test
    public void changeAndUpdate() throws Exception {
        AccountServiceUtils.verifyChangePassword(account);
        AccountServiceUtils.verifyUpdateAccount(account);
        AccountServiceUtils.verifyUpdateMasterAccountVerifiedCountry(account);
        AccountServiceUtils.verifyRecoverPassword(account);
        AccountServiceUtils.verifyRenameAccount(account);
    }

    @Test
    public void statusChanges() throws Exception {
        // Activation comes before disabling, and the removal-event check must sit between
        // disabling and verifyRemoveAccountDetails so it sees the state before removal.
        AccountServiceUtils.verifyActivateAccount(account);
        AccountServiceUtils.verifyDisableAccount(account);
        // no removal event yet for this account, though other tests' accounts may have one
        assertFalse(AccountServiceUtils.wasEventAdded(
                account.getUserId(), UserEventType.ACCOUNT_INFO, UserEventSubType.ACCOUNT_INFO_REMOVAL_DISABLE, 1));
        AccountServiceUtils.verifyRemoveAccountDetails(account);
        AccountServiceUtils.verifyDeleteAccount(account);
    }
}
