/*
 * Frames one command and its body for the socket: a 4-byte big-endian length that counts the 2
 * command bytes plus the body, then the command, then the body. A 10-byte body therefore gives a
 * length of 12 and 16 bytes on the wire.
 */
package com.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The socket framing, shared by the app and the stand-in server: a big-endian int with the length of what
 * follows, the command as an unsigned short, then the body.
 */
public final class Packet {

    public final int cmd;
    public final byte[] body;

    public Packet(int cmd, byte[] body) {
        this.cmd = cmd;
        this.body = body == null ? new byte[0] : body;
    }

    public static Packet read(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Rejects lengths below the command's 2 bytes or above 64 MiB before the body is
        // allocated.
        if (length < 2 || length > 64 * 1024 * 1024) {
            throw new IOException("bad packet length " + length);
        }
        int cmd = in.readUnsignedShort();
        byte[] body = new byte[length - 2];
        in.readFully(body);
        return new Packet(cmd, body);
    }

    public void write(DataOutputStream out) throws IOException {
        // Locking the stream keeps a whole frame together when two threads write.
        synchronized (out) {
            out.writeInt(body.length + 2);
            // Only the low 16 bits of cmd are sent.
            out.writeShort(cmd);
            out.write(body);
            out.flush();
        }
    }
}
