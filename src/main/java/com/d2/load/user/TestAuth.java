/*
 * Tests authentication as a JUnit 3 case. setUp creates mAccountCount new accounts through
 * AccountUtil after initializing services, and testAuthAccount authenticates each account by
 * screen name and password, asserting that a non-null account comes back.
 */
package com.d2.load.user;

import com.d2.AccountUtil;
import com.d2.client.user.Account;
import com.d2.client.user.UserException;
import com.d2.client.user.auth.AuthService;
import com.d2.client.user.auth.AuthServiceSngl;
import com.d2.core.client.service.ServiceException;
import com.d2.core.client.service.ServiceInit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestAuth extends TestCase
{
    private static Log sLog = LogFactory.getLog(TestAuth.class);

    private List<Account> mAccounts = null;
    /**
     * The default is one account; setAccountLength replaces it only with positive values.
     */
    private int mAccountCount = 1;
    private AuthService mAuthService;

    public TestAuth(String name)
    {
        super(name);
    }
    
    public void setAccountLength(int i)
    {
    	// Must be called before setUp runs, because setUp builds the account list from mAccountCount.
    	if(i > 0)mAccountCount = i;
    }

    public void setUp() throws Exception
    {
        super.setUp();

        // Services are initialized before AuthServiceSngl.get, which runs on the next line.
        ServiceInit.instance().initOnceOnly();
        mAccounts = new ArrayList<Account>();
        mAuthService = AuthServiceSngl.get();

        for(int i=0;i<mAccountCount;i++){
            Account acct = AccountUtil.newAccount();
            // A null account fails setUp, so the test method never runs.
            assertNotNull("mAccount is null.", acct);

            mAccounts.add(acct);
        }
    }

    /**
     * This only delegates to the superclass, so the accounts created in setUp are not removed.
     */
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testAuthAccount() throws UserException, ServiceException
    {
        Iterator<Account> it = mAccounts.iterator();
        while(it.hasNext()){
            Account acct = it.next();
            sLog.info("AuthService.authAccount(" + acct + ")");
            // A fixed client address string is passed as the third argument.
            Account account = mAuthService.authAccount(acct.getScreenName(), acct.getPassword(), "127.0.0.1");
            // The first null result fails the test, and the remaining accounts are not tried.
            assertNotNull("auth failed. account is null.", account);
        }
    }
}
