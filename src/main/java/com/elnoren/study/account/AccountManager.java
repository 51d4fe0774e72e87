/*
 * An eagerly created singleton with one mutable account slot shared by every caller of
 * getInstance. A null slot means a guest, and setAccount and logout are the only ways it changes.
 */
package com.elnoren.study.account;

/**
 * Holds the signed-in account. Signing in is not part of this program: whoever starts it hands
 * the account in with setAccount.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private Account account;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null while the user is a guest.
     */
    public Account getAccount() {
        return account;
    }

    /** A guest uses the app with no account handed in. */
    public boolean isGuest() {
        return account == null;
    }

    /** A handed-in account has no sign-in session here, so it never expires. */
    public boolean isLoginExpired() {
        return false;
    }

    /** Drops the account: the user is a guest from then on. */
    public void logout() {
        account = null;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
