/*
 * Adds one system account for this app, named after the app label and typed by the package name.
 * It does so only when an authenticator for that type is registered and no account of that type
 * exists yet.
 */
package com.bralefen.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

/**
 * 在系统账户中添加应用商店账户（由宿主应用商店的账户类型提供），已存在则不再添加。
 * 只有系统中有该账户类型的认证器时才能添加。
 */
public class AccountHelper {
    /** 账户类型：应用包名 */
    private static String getAccountType(Context context) {
        return context.getPackageName();
    }

    public static void addAppstoreAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String accountType = getAccountType(context);
        boolean registered = false;
        for (AuthenticatorDescription description : accountManager.getAuthenticatorTypes()) {
            if (accountType.equals(description.type)) {
                registered = true;
                break;
            }
        }
        if (!registered) {
            return;
        }
        // An existing account of this type makes repeated calls add nothing.
        if (accountManager.getAccountsByType(accountType).length > 0) {
            return;
        }
        String accountName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // No password and no user data are stored with the account.
        accountManager.addAccountExplicitly(new Account(accountName, accountType), null, null);
    }
}
