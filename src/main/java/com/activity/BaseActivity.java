/*
 * Gives every screen the shared pieces it builds on: the application object, a Handler, a loading
 * dialog, helpers for opening screens and toasts, and the two account requests. onCreate sets
 * context and loadingDialog, so sendRequest, exitApp and the dialog work only after it has run.
 * onDestroy closes the dialog and leaves EventBus again. Requests go out through the app's
 * connection with the screen itself attached, and subclasses override onPacketReceived and
 * onNetEvent to take the answers.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.app.MyApplication;
import com.bean.SrvBean;
import com.widget.shapeloading.ShapeLoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * The app's screens. Each one is registered with EventBus while it lives, and gets the socket's replies
 * (onPacketReceived) and status (onNetEvent) for its own requests while it lives, and for others' while it is
 * the top screen (see {@link com.net.Connection}).
 */
public class BaseActivity extends FragmentActivity {

    public MyApplication context;
    /**
     * Created along with the activity, so its messages run on the thread that built it, which for
     * an activity is the main thread.
     */
    public Handler handler = new Handler();
    public ShapeLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MyApplication.getInstance();
        loadingDialog = new ShapeLoadingDialog(this);
        // The check avoids a second register call for the same subscriber, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the activity's window goes away, so the dialog's window
        // does not outlive the activity.
        loadingDialog.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** EventBus 2.4 takes only subscribers with an onEvent method: this one is every screen's. */
    public void onEvent(SrvBean ignored) {
    }

    /** Sends a request on the app's connection; {@code body} may be null. */
    public void sendRequest(byte[] body, int cmd) {
        context.connection.send(body, cmd, this);
    }

    /** A reply from the server: {@code cmd} is the request's command + 1. */
    public void onPacketReceived(byte[] data, int cmd) {
    }

    /** 4112: connected; any other command: that request failed (no connection or no reply). */
    public void onNetEvent(int cmd) {
    }

    public void openActivity(Class<?> target) {
        openActivity(target, null);
    }

    /**
     * A null Bundle starts the target screen with no extras.
     */
    public void openActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Closes every screen of the app. */
    public void exitApp() {
        context.activityStack.finishAll();
    }

    /** Asks for the account's coins, flowers and tickets (8962; the reply 8963 goes to the screen). */
    public void requestAccountInfo() {
        sendRequest(null, 8962);
    }

    /** Buys {@code count} flowers (type 0) or tickets (type 1) with coins under the offer {@code activityId} (8964 → 8965). */
    public void requestBuy(long type, long count, long activityId) {
        // The body is three longs in this order: type, count, then activityId.
        com.net.BytesWriter writer = new com.net.BytesWriter();
        writer.writeLong(type);
        writer.writeLong(count);
        writer.writeLong(activityId);
        sendRequest(writer.toByteArray(), 8964);
    }

    /**
     * Read once from the system display when the screen object is made; it does not follow a later
     * rotation.
     */
    public int screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
}
