/*
 * Starts a ResDownloadTask for the UpdateInfo in each start intent's data extra. Being not sticky,
 * it is not restarted with a null intent after its process is killed.
 */
package com.solvefen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Downloads and unpacks the offered resource pack ({@link ResDownloadTask}). */
public class UpdateResService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ResDownloadTask(this).execute((UpdateInfo) intent.getSerializableExtra("data"));
        return START_NOT_STICKY;
    }
}
