package com.activity;

import com.app.MyApplication;
import com.standin.server.Account;

import testsupport.StandIn;

/** Logs the app in as a new stand-in account, on its connection too, as the app's login does. */
public final class MainLogin {
    private MainLogin() {
    }

    public static Account login(StandIn standIn, String phone) {
        final Account account = standIn.login(phone);
        final boolean[] done = {false};
        standIn.server().on(9991, (session, body) -> {
            session.account = account;
            done[0] = true;
            return new byte[0];
        });
        MyApplication.getInstance().connection.send(null, 9991);
        StandIn.waitFor(() -> done[0]);
        return account;
    }
}
