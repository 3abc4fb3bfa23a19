package com.talratia.otrf.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

import com.talratia.otrf.codec.LazyStrings;
import yxoteagt.B;

public final class AccountInfo {

    /**
     * Counts only accounts whose name is an email address. -1 means the permission is missing or
     * there is no AccountManager, so callers can tell that apart from zero accounts.
     */
    private static int countEmailAccounts(Context context) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if (!PermissionChecker.hasPermission(context, B.a(1848))) {
            return -1;
        }
        AccountManager manager = AccountManager.get(context);
        if (manager == null) {
            return -1;
        }
        int count = 0;
        for (Account account : manager.getAccounts()) {
            if (pattern.matcher(account.name).matches()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Lists the type of each email-named account in the order AccountManager returns them. Types
     * are not deduplicated, so two accounts of one type give that type twice.
     */
    private static String listAccountTypes(Context context) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        String types = B.a(1855);
        if (!PermissionChecker.hasPermission(context, B.a(1856))) {
            return B.a(1860);
        }
        AccountManager manager = AccountManager.get(context);
        if (manager == null) {
            return B.a(1857);
        }
        for (Account account : manager.getAccounts()) {
            if (pattern.matcher(account.name).matches()) {
                types = types + account.type + B.a(1858);
            }
        }
        // The trim drops exactly one character, so the separator appended per entry must stay one
        // character long.
        if (!types.equals(B.a(1859))) {
            types = types.substring(0, types.length() - 1);
        }
        Logger.log(LazyStrings.accountTypesLabel.get() + types);
        return types;
    }

    /**
     * Same shape as listAccountTypes, but collects the account names themselves.
     */
    private static String listAccountNames(Context context) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        String names = B.a(1849);
        if (!PermissionChecker.hasPermission(context, B.a(1850))) {
            return B.a(1854);
        }
        AccountManager manager = AccountManager.get(context);
        if (manager == null) {
            return B.a(1851);
        }
        for (Account account : manager.getAccounts()) {
            if (pattern.matcher(account.name).matches()) {
                names = names + account.name + B.a(1852);
            }
        }
        if (!names.equals(B.a(1853))) {
            names = names.substring(0, names.length() - 1);
        }
        Logger.log(LazyStrings.accountNamesLabel.get() + names);
        return names;
    }
}
