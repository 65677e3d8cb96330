/*
 * Holds the helpers shared by the shop screens' tests: a login that also sets the account's coins,
 * and a pull that runs a list's refresh directly.
 */
package com.activity.shop;

import com.standin.server.Account;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.robolectric.util.ReflectionHelpers;

import testsupport.StandIn;

/** Logs the app in as a new stand-in account holding {@code money} coins; pulls a list. */
final class ShopLogin {
    private ShopLogin() {
    }

    /**
     * Coins are set after standIn.login, so they replace whatever the login gave the account.
     */
    static Account login(StandIn standIn, String phone, long money) {
        Account account = standIn.login(phone);
        account.money = money;
        return account;
    }

    /** A pull on the list: what the frame's refresh handler is told when the header is pulled down (ultra-ptr's scrolling never settles on Robolectric's paused clock). */
    static void pull(PtrFrameLayout frame) {
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
    }
}
