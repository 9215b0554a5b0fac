/*
 * Runs the TestAuth class through JUnitCore against the sign-in server that SignInServer.start
 * brings up. It also checks that a new account with a wrong password gets no authentication.
 */
package com.d2.load.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.d2.AccountUtil;
import com.d2.client.user.Account;
import com.d2.client.user.auth.AuthServiceSngl;
import com.d2.stub.SignInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * TestAuth against the sign-in stand-in on 127.0.0.1:7420-7422 (test env/serv props).
 */
public class TestAuthRunTest {

    @BeforeClass
    public static void startServer() {
        SignInServer.start();
    }

    @Test
    public void newAccountAuthenticates() {
        // TestAuth runs in-process, and any failures go into the assertion message; exactly one
        // test must have run.
        Result r = JUnitCore.runClasses(TestAuth.class);
        assertTrue(r.getFailures().toString(), r.wasSuccessful());
        assertEquals(1, r.getRunCount());
    }

    @Test
    public void wrongPasswordDoesNotAuthenticate() throws Exception {
        Account acct = AccountUtil.newAccount();
        // Appending "x" makes the password differ from the account's, and null from authAccount
        // means it did not authenticate.
        assertNull(AuthServiceSngl.get().authAccount(acct.getScreenName(), acct.getPassword() + "x", "127.0.0.1"));
    }
}
