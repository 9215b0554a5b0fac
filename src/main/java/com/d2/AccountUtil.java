package com.d2;

import com.d2.client.user.Account;
import com.d2.client.user.AccountCategory;
import com.d2.client.user.AccountServiceSngl;
import com.d2.client.user.EmailAddress;
import com.d2.client.user.MasterAccount;
import com.d2.client.user.NameSpaceId;
import com.d2.core.client.service.ServiceException;

import java.security.SecureRandom;

import org.apache.commons.logging.LogFactory;

/**
 * Makes test accounts and their parts.
 */
public class AccountUtil {

    /**
     * Shared default e-mail address for test accounts.
     */
    public static final EmailAddress DEFAULT_EMAIL_ADDRESS = new EmailAddress("rtest@testmail.example");

    private static final SecureRandom RAND = new SecureRandom();

    /**
     * Stores a new master account through the account service and returns it with its plain
     * password, or null when the service fails.
     */
    public static Account newAccount() {
        MasterAccount template = AccountServiceUtils.createAddableMasterAccount();
        try {
            // The service picks the first free name "rtest" + n in MAIN; the empty suffix adds
            // nothing after the number.
            Account account = AccountServiceSngl.get().addAutoAccount(NameSpaceId.MAIN, template, "rtest", "");
            // Puts the template's plain password on the returned account, so callers can sign in
            // with it.
            account.setPassword(template.getPassword());
            return account;
        } catch (ServiceException e) {
            LogFactory.getLog(AccountUtil.class).warn("newAccount failed", e);
            return null;
        }
    }

    public static String defaultAddress() {
        return "1 Test Street, Testtown";
    }

    /**
     * A random name of length lower-case letters and digits that starts with a letter.
     */
    public static String getScreenName(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The first character draws from the 26 letters only, later ones from all 36; length 0
            // gives an empty name.
            name.append(chars.charAt(RAND.nextInt(i == 0 ? 26 : chars.length())));
        }
        return name.toString();
    }

    /**
     * Screen names of every category have 12 characters, within the limit of 16.
     */
    public static int getScreenNameLength(AccountCategory category) {
        // Same for every category.
        return 12;
    }
}
