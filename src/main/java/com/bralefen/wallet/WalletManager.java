/*
 * Caches three wallet figures (balance, P balance, income) in preferences, each as one "uid_value"
 * string under its own key. Only the last saved user's value per figure is kept. Each getter
 * returns the value only when the stored uid equals the one asked for, and 0 otherwise.
 */
package com.bralefen.wallet;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;

public class WalletManager {
    private static final String KEY_WALLET_BALANCE = "key_wallet_balance";
    private static final String KEY_WALLET_BALANCE_P = "key_wallet_balance_p";
    private static final String KEY_WALLET_INCOME = "key_wallet_income";

    /**
     * Example: after saveBalance("42", 300) the stored text is "42_300"; getBalance("42") gives
     * 300 and getBalance("7") gives 0. An empty uid, a missing entry, a uid containing "_" (so
     * more than two parts) or an unparseable number also give 0.
     */
    public static long getBalance(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        long balance = 0;
        String b = PreferenceManager.getString(KEY_WALLET_BALANCE);
        if (!TextUtils.isEmpty(b)) {
            String[] bs = b.split("_");
            if (bs.length == 2 && uid.equals(bs[0])) {
                // Parse failures are swallowed and leave balance at 0.
                try {
                    balance = Long.parseLong(bs[1]);
                } catch (Exception e) {
                }
            }
        }
        return balance;
    }

    public static void saveBalance(String uid, long balance) {
        PreferenceManager.setString(KEY_WALLET_BALANCE, uid + "_"
                + balance);
    }

    /**
     * Same format and fallbacks as getBalance, read from the P balance key; IncomeActivity uses it
     * for its first display.
     */
    public static long getPBalance(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        long balance = 0;
        String b = PreferenceManager.getString(KEY_WALLET_BALANCE_P);
        if (!TextUtils.isEmpty(b)) {
            String[] bs = b.split("_");
            if (bs.length == 2 && uid.equals(bs[0])) {
                try {
                    balance = Long.parseLong(bs[1]);
                } catch (Exception e) {
                }
            }
        }
        return balance;
    }

    public static void savePBalance(String uid, long pBalance) {
        PreferenceManager.setString(KEY_WALLET_BALANCE_P, uid + "_"
                + pBalance);
    }

    /**
     * Same lookup on the income key; the local named balance holds the income.
     */
    public static long getIncome(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        long balance = 0;
        String b = PreferenceManager.getString(KEY_WALLET_INCOME);
        if (!TextUtils.isEmpty(b)) {
            String[] bs = b.split("_");
            if (bs.length == 2 && uid.equals(bs[0])) {
                try {
                    balance = Long.parseLong(bs[1]);
                } catch (Exception e) {
                }
            }
        }
        return balance;
    }

    public static void saveIncome(String uid, long balance) {
        PreferenceManager.setString(KEY_WALLET_INCOME, uid + "_" + balance);
    }
}
