package com.d2.stub;

import com.d2.client.user.Account;
import com.d2.client.user.AccountService;
import com.d2.client.user.AccountStatus;
import com.d2.client.user.AccountStatusReasonCode;
import com.d2.client.user.EmailAddress;
import com.d2.client.user.NameSpaceId;
import com.d2.client.user.ScreenName;
import com.d2.client.user.UserException;
import com.d2.client.user.UserId;
import com.d2.client.user.auth.AuthService;
import com.d2.client.user.event.UserEvent;
import com.d2.client.user.event.UserEventService;
import com.d2.client.user.event.UserEventSubType;
import com.d2.client.user.event.UserEventType;
import com.d2.core.client.proxy.BESL;
import com.d2.core.client.proxy.ServerDelegate;
import com.d2.core.client.service.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sign-in server (account, auth and user-event services), which is not part of
 * this code base. One process hosts AccountService, AuthService and UserEventService through BESL
 * on serv props account.port, auth.port and userevent.port, sharing accounts and events in memory.
 * It returns copies, passwords in plain text.
 */
public class SignInServer implements AccountService, AuthService, UserEventService {
    private static boolean started;

    /** By id, in the order they were added. */
    private final Map<UserId, Account> accounts = new LinkedHashMap<UserId, Account>();
    private final Map<ScreenName, UserId> names = new HashMap<ScreenName, UserId>();
    private final List<UserEvent> events = new ArrayList<UserEvent>();
    private long lastId;

    public static void main(String[] args) {
        start();
    }

    /** Starts the three services, once per JVM. */
    public static synchronized void start() {
        if (!started) {
            started = true;
            SignInServer store = new SignInServer();
            host(AccountService.class, store);
            host(AuthService.class, store);
            host(UserEventService.class, store);
        }
    }

    private static <T> void host(Class<T> service, final T provider) {
        BESL.startServer(service, new ServerDelegate<T>() {
            public T getServiceProvider() {
                return provider;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T o) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(o);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Account find(UserId id) throws UserException {
        Account a = accounts.get(id);
        if (a == null) {
            throw new UserException(ServiceException.GENERIC, "no account " + id);
        }
        return a;
    }

    private void store(Account a) {
        accounts.put(a.getUserId(), a);
        names.put(a.getScreenName(), a.getUserId());
    }

    private Account setStatus(UserId id, AccountStatus status, AccountStatusReasonCode reason) throws UserException {
        Account a = find(id);
        a.setStatus(status);
        a.setStatusReasonCode(reason);
        return a;
    }

    /** The accounts with address e from the 1-based position start on, at most max. */
    private Account[] byEmail(EmailAddress e, int start, int max) {
        List<Account> found = new ArrayList<Account>();
        int pos = 0;
        for (Account a : accounts.values()) {
            if (e.equals(a.getEmailAddress()) && ++pos >= start && found.size() < max) {
                found.add(copy(a));
            }
        }
        return found.toArray(new Account[found.size()]);
    }

    public synchronized Account getAccount(UserId id) throws ServiceException {
        return copy(find(id));
    }

    public synchronized Account[] getAccountsByEmail(EmailAddress email) {
        return byEmail(email, 1, Integer.MAX_VALUE);
    }

    public synchronized Account[] getAccountsByEmail(EmailAddress email, int max) {
        return byEmail(email, 1, max);
    }

    public synchronized Account[] recoverAccountsByEmail(EmailAddress email, int start) {
        return byEmail(email, start, Integer.MAX_VALUE);
    }

    public synchronized Account addAutoAccount(NameSpaceId ns, Account template, String prefix, String suffix) {
        Account a = copy(template);
        a.setUserId(new UserId(++lastId));
        ScreenName name;
        for (int n = 1; names.containsKey(name = new ScreenName(ns, prefix + n + suffix)); n++) {
        }
        a.setScreenName(name);
        a.setStatus(AccountStatus.ACTIVE);
        store(a);
        return copy(a);
    }

    public synchronized void updateAccount(Account account) throws ServiceException {
        names.remove(find(account.getUserId()).getScreenName());
        store(copy(account));
    }

    /** Accounts keep no verified country here, so there is nothing to store. */
    public void updateMasterAccountVerifiedCountry(Account account) {
    }

    public synchronized void changePassword(UserId id, String oldPassword, String newPassword) throws ServiceException {
        Account a = find(id);
        if (!a.getPassword().equals(oldPassword)) {
            throw new UserException(ServiceException.GENERIC, "wrong password");
        }
        a.setPassword(newPassword);
    }

    public synchronized void deleteAccount(UserId id, AccountStatusReasonCode reason, String comment) throws ServiceException {
        setStatus(id, AccountStatus.DELETED, reason);
    }

    public synchronized void disableAccount(UserId id, AccountStatusReasonCode reason, String comment) throws ServiceException {
        setStatus(id, AccountStatus.DISABLED, reason);
    }

    public synchronized void activateAccount(UserId id, AccountStatusReasonCode reason, String comment) throws ServiceException {
        setStatus(id, AccountStatus.ACTIVE, reason);
    }

    public synchronized Account removeAccountDetails(UserId id, String comment, AccountStatusReasonCode reason) throws ServiceException {
        Account a = setStatus(id, AccountStatus.DISABLED, reason);
        events.add(new UserEvent(id, UserEventType.ACCOUNT_INFO, UserEventSubType.ACCOUNT_INFO_REMOVAL_DISABLE, System.currentTimeMillis()));
        return copy(a);
    }

    public synchronized Account recoverPassword(UserId id) throws ServiceException {
        return copy(find(id));
    }

    public synchronized void renameAccount(UserId id, ScreenName name) throws ServiceException {
        Account a = find(id);
        if (names.containsKey(name)) {
            throw new UserException(ServiceException.GENERIC, "name taken " + name);
        }
        names.remove(a.getScreenName());
        a.setScreenName(name);
        names.put(name, id);
    }

    public synchronized ScreenName getScreenName(UserId id) throws ServiceException {
        return find(id).getScreenName();
    }

    public synchronized ScreenName[] getScreenNames(UserId[] ids) throws ServiceException {
        ScreenName[] found = new ScreenName[ids.length];
        for (int i = 0; i < ids.length; i++) {
            found[i] = getScreenName(ids[i]);
        }
        return found;
    }

    public synchronized UserId getUserId(ScreenName name) throws ServiceException {
        UserId id = names.get(name);
        if (id == null) {
            throw new UserException(ServiceException.GENERIC, "no account " + name);
        }
        return id;
    }

    public synchronized UserId[] getUserIds(ScreenName[] names) throws ServiceException {
        UserId[] found = new UserId[names.length];
        for (int i = 0; i < names.length; i++) {
            found[i] = getUserId(names[i]);
        }
        return found;
    }

    public synchronized Account authAccount(ScreenName name, String password, String ip) {
        UserId id = names.get(name);
        Account a = id == null ? null : accounts.get(id);
        if (a != null && a.getStatus() == AccountStatus.ACTIVE && a.getPassword().equals(password)) {
            return copy(a);
        }
        return null;
    }

    public synchronized UserEvent[] getEvents(UserId id, Date from, Date to, UserEventType type) {
        List<UserEvent> found = new ArrayList<UserEvent>();
        for (UserEvent e : events) {
            if (e.getUserId().equals(id) && e.getEventType() == type
                    && from.getTime() <= e.getTime() && e.getTime() <= to.getTime()) {
                found.add(e);
            }
        }
        return found.toArray(new UserEvent[found.size()]);
    }
}
