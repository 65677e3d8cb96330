/*
 * A bound service whose onBind gives every client a new plain Binder with no methods of its own.
 */
package com.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The service that a successful login binds (MyApplication.serviceIntent / serviceConnection). */
public class SocketService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
