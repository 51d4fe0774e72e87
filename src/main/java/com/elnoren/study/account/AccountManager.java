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

    public Account getAccount() {
        return account;
    }

    public boolean isLoggedOut() {
        return account == null;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
