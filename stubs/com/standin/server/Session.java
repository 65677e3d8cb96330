/* Part of the stand-in server (see StandInServer): one app connection and who is logged in on it. */
package com.standin.server;

import com.net.Packet;

import java.io.DataOutputStream;
import java.io.IOException;

public final class Session {

    private final DataOutputStream out;
    /** The account logged in on this connection, or null. */
    public volatile Account account;

    Session(DataOutputStream out) {
        this.out = out;
    }

    /** Pushes a packet to the app. */
    public void send(int cmd, byte[] body) throws IOException {
        new Packet(cmd, body).write(out);
    }
}
