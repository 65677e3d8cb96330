package com.activity.shop;

import android.os.Looper;

import com.app.MyApplication;
import com.standin.server.Account;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import testsupport.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** Logs the app's connection in as {@code account} on the stand-in, as the app's login does for its session. */
final class ShopLogin {
    private ShopLogin() {
    }

    static Account login(StandIn standIn, String phone, long money) {
        final Account account = standIn.login(phone);
        account.money = money;
        final boolean[] done = {false};
        standIn.server().on(9990, (session, body) -> {
            session.account = account;
            done[0] = true;
            return null;
        });
        MyApplication.getInstance().connection.send(null, 9990);
        StandIn.waitFor(() -> done[0]);
        return account;
    }

    /** Like StandIn.waitFor, letting the main looper's clock run too (the screens post delayed steps). */
    static void waitFor(BooleanSupplier condition) {
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A pull on the list: what the frame's refresh handler is told when the header is pulled down (ultra-ptr's scrolling never settles on Robolectric's paused clock). */
    static void pull(PtrFrameLayout frame) {
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
    }
}
