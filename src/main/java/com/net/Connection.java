/*
 * Keeps one socket to the server and matches each reply to the screen that sent the request. send
 * queues work on a single sender thread, which connects on demand, records the requesting screen
 * in pending under the command, writes the frame and schedules a timeout. A reader thread per
 * socket decodes frames and posts each one to the main thread. A pending entry ends when its reply
 * removes it, when its timeout removes and reports it, or when a write or read failure does the
 * same.
 */
package com.net;

import android.os.Handler;
import android.os.Looper;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's socket to the game server (prefs SockSrv / SockSrv_Port, filled by SrvUtil). Requests go out in
 * {@link Packet} frames; a reply (request + 1) goes to the onPacketReceived of the screen that sent the request
 * while that screen lives, else (and a reply nobody asked for) to the top screen's, on the main thread.
 * A request that can't be sent, or has no reply within {@link #TIMEOUT_MS}, reaches onNetEvent(cmd) the same way; the
 * body-less 4112 only connects and reports onNetEvent(4112) once connected. The third-party log-in 4113 is
 * answered as 4097 and the third-party registration 4114 as 4099.
 */
public class Connection {

    public static final int CONNECT = 4112;
    public static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs every connect, write and close in submission order, so connectIfNeeded is
     * never entered twice at once.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Keyed by request command, so only one screen waits per command, and a second send of the
     * same command replaces the first. A null value means no screen was given. Guarded by its own
     * lock because the sender, reader and main threads all use it.
     */
    private final Map<Integer, BaseActivity> pending = new HashMap<Integer, BaseActivity>();
    /**
     * Each pair is {request, reply}, for replies that are not request + 1.
     */
    private static final int[][] OTHER_REPLIES = {{4113, 4097}, {4114, 4099}};
    private volatile Socket socket;
    /**
     * Volatile because the sender thread sets these while the reader thread and isConnected
     * callers read them.
     */
    private volatile DataOutputStream out;

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void send(byte[] body, int cmd) {
        send(body, cmd, null);
    }

    /** Like {@link #send(byte[], int)}; the reply or failure goes to {@code from} while it lives. */
    public void send(final byte[] body, final int cmd, final BaseActivity from) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connectIfNeeded();
                    // A failed connect goes to the catch below and also reports onNetEvent(4112),
                    // so a receiver of 4112 has to check isConnected to tell the two cases apart.
                    if (body == null && cmd == CONNECT) {
                        deliverStatus(CONNECT, from);
                        return;
                    }
                    synchronized (pending) {
                        // Recorded before the frame is written, so a reply that arrives at once
                        // still finds its screen.
                        pending.put(cmd, from);
                    }
                    new Packet(cmd, body).write(out);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the reply came first, the reader has already removed the entry,
                            // so removePending returns false and nothing is reported.
                            if (removePending(cmd)) {
                                deliverStatus(cmd, from);
                            }
                        }
                    }, TIMEOUT_MS);
                } catch (IOException e) {
                    LogUtil.log("request " + cmd + " failed: " + e);
                    // Dropping the socket makes the next send reconnect.
                    drop();
                    removePending(cmd);
                    deliverStatus(cmd, from);
                }
            }
        });
    }

    private void connectIfNeeded() throws IOException {
        if (isConnected()) {
            return;
        }
        MyApplication app = MyApplication.getInstance();
        String host = app.preferences.getString("SockSrv", "");
        int port = app.preferences.getInt("SockSrv_Port", 0);
        // Until both server prefs are set, every request fails at once and is reported as
        // onNetEvent(cmd).
        if (host.isEmpty() || port == 0) {
            throw new IOException("no socket server known yet");
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 5000);
        // out is set before socket, so the stream is ready by the time isConnected turns true.
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        socket = s;
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        // Each reader receives its own socket, so it can later tell whether that socket is still
        // the current one.
        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s, in);
            }
        }, "connection-reader");
        // A daemon thread, so it does not keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private void readLoop(Socket s, DataInputStream in) {
        try {
            while (true) {
                final Packet packet = Packet.read(in);
                // The sender must be looked up before the entries are removed. For reply 4097,
                // senderOf finds the screen waiting on 4113, and then both 4096 and 4113 are
                // cleared.
                final BaseActivity from = senderOf(packet.cmd);
                removePending(packet.cmd - 1);
                for (int[] request : OTHER_REPLIES) {
                    if (request[1] == packet.cmd) {
                        removePending(request[0]);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The receiver is chosen on the main thread at delivery time, so a screen
                        // that finished in between gives way to the top screen.
                        BaseActivity top = receiver(from);
                        if (top != null) {
                            top.onPacketReceived(packet.body, packet.cmd);
                        }
                    }
                });
            }
        } catch (IOException e) {
            // Only the current socket's reader fails the pending requests. After close or a
            // reconnect, the old reader ends silently and those requests end through their
            // timeouts.
            if (socket == s) {
                drop();
                Map<Integer, BaseActivity> failed;
                synchronized (pending) {
                    // The entries are copied under the lock and reported outside it.
                    failed = new HashMap<Integer, BaseActivity>(pending);
                    pending.clear();
                }
                for (Map.Entry<Integer, BaseActivity> request : failed.entrySet()) {
                    deliverStatus(request.getKey(), request.getValue());
                }
            }
        }
    }

    private boolean removePending(int cmd) {
        synchronized (pending) {
            return pending.keySet().remove(cmd);
        }
    }

    /** The screen that sent the request {@code reply} answers, if one is waiting for it. */
    private BaseActivity senderOf(int reply) {
        synchronized (pending) {
            for (int[] request : OTHER_REPLIES) {
                // containsKey is needed because a waiting request may map to null.
                if (request[1] == reply && pending.containsKey(request[0])) {
                    return pending.get(request[0]);
                }
            }
            return pending.get(reply - 1);
        }
    }

    /** {@code from} while it lives (not finishing or destroyed), else the top screen. */
    private static BaseActivity receiver(BaseActivity from) {
        if (from != null && !from.isFinishing() && !from.isDestroyed()) {
            return from;
        }
        // When this is null, the callers drop the event.
        return MyApplication.getInstance().activityStack.currentActivity();
    }

    private void deliverStatus(final int cmd, final BaseActivity from) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity top = receiver(from);
                if (top != null) {
                    top.onNetEvent(cmd);
                }
            }
        });
    }

    private void drop() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Closes the socket; the next request connects again. */
    public void close() {
        // Queued behind earlier sends, so those are written before the socket closes; readLoop
        // then sees that socket no longer equals s and reports nothing.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                drop();
            }
        });
    }
}
