/*
 * Checks value rules with no server: ScreenName and UserId as HashMap keys, and the change flags
 * of AccountDelta and MasterAccountDelta. The flags reflect edits made to the second account after
 * the delta was built.
 */
package com.d2.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.d2.AccountServiceUtils;
import com.d2.client.user.delta.AccountDelta;
import com.d2.client.user.delta.MasterAccountDelta;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Value rules of the sign-in client classes: ScreenName and UserId equality, the delta flags.
 */
public class UserValuesTest {

    @Test
    public void screenNameAndUserIdEquality() {
        Map<Object, String> m = new HashMap<Object, String>();
        m.put(new ScreenName(NameSpaceId.MAIN, "rtest1"), "a");
        m.put(new UserId(7), "b");
        // Fresh but equal instances find the stored entries, so equals and hashCode must agree.
        assertEquals("a", m.get(new ScreenName(NameSpaceId.MAIN, "rtest1")));
        assertEquals("b", m.get(new UserId(7)));
        assertNotEquals(new ScreenName(NameSpaceId.MAIN, "rtest1"), new ScreenName(NameSpaceId.MAIN, "rtest2"));
        // A ScreenName and a UserId are not equal.
        assertNotEquals(new ScreenName(NameSpaceId.MAIN, "rtest1"), new UserId(7));
        assertNotEquals(new UserId(7), new UserId(8));
        assertNotEquals(new UserId(7), UserId.UNKNOWN);
    }

    @Test
    public void deltaFlags() {
        MasterAccount a = AccountServiceUtils.createAddableMasterAccount();
        MasterAccount b = AccountServiceUtils.createAddableMasterAccount();
        AccountDelta d = new AccountDelta(a, b);
        // Two separately created addable masters differ in screen name and password, and in none
        // of the other flags checked here.
        assertTrue(d.isScreenNameChanged());
        assertTrue(d.isPasswordChanged());
        assertFalse(d.isAccountCategoryChanged() || d.isAccountStatusChanged() || d.isAccountStatusReasonCodeChanged()
                || d.isBirthDateChanged() || d.isEmailAddressChanged() || d.isEmailStateCodeChanged() || d.isGenderChanged());
        // Setting gender, email and status on b afterwards turns those three flags on through the
        // existing delta d.
        b.setGender(Gender.MALE);
        b.setEmailAddress(new EmailAddress("other@testmail.example"));
        b.setStatus(AccountStatus.ACTIVE);
        assertTrue(d.isGenderChanged() && d.isEmailAddressChanged() && d.isAccountStatusChanged());

        MasterAccountDelta md = new MasterAccountDelta(a, b);
        // The earlier edits to b leave address and phone unchanged until the address is set.
        assertFalse(md.isAddressChanged() || md.isPhoneNumberChanged());
        b.setAddress("2 Other Street");
        assertTrue(md.isAddressChanged());
    }
}
