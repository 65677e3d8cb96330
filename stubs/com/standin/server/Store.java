/* Part of the stand-in server (see StandInServer): the accounts it keeps. */
package com.standin.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final AtomicLong nextId = new AtomicLong(10001);

    /** A new account with a fresh id and token. */
    public Account newAccount(String phone) {
        return newAccount(String.valueOf(nextId.getAndIncrement()), phone);
    }

    /** A new account under the given id (a book's owner keeps the id its book names). */
    public Account newAccount(String account, String phone) {
        Account a = new Account();
        a.account = account;
        a.phone = phone == null ? "" : phone;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.nickName = "用户" + a.account;
        accounts.put(a.account, a);
        return a;
    }

    public Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (!token.isEmpty() && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }
}
