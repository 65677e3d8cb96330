/*
 * Wraps a byte array in a ByteBuffer and reads it front to back in big-endian order, the order
 * BytesWriter writes. Each read advances the position, and null data behaves as an empty body.
 */
package com.net;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads a packet body written by {@link BytesWriter}. Reading past the end throws
 * java.nio.BufferUnderflowException.
 */
public class BytesReader {

    private final ByteBuffer in;

    public BytesReader(byte[] data) {
        in = ByteBuffer.wrap(data == null ? new byte[0] : data);
    }

    public byte readByte() { return in.get(); }

    public int readUnsignedByte() { return in.get() & 0xFF; }

    public short readShort() { return in.getShort(); }

    public int readUnsignedShort() { return in.getShort() & 0xFFFF; }

    public int readInt() { return in.getInt(); }

    /**
     * The mask keeps all 32 bits as a positive long, so a stored -1 reads as 4294967295.
     */
    public long readUnsignedInt() { return in.getInt() & 0xFFFFFFFFL; }

    public long readLong() { return in.getLong(); }

    public float readFloat() { return in.getFloat(); }

    public double readDouble() { return in.getDouble(); }

    /** Reads a slot of {@code size} bytes and returns its text up to the first zero byte. */
    public String readString(int size) {
        byte[] slot = new byte[size];
        in.get(slot);
        int end = 0;
        // Stops at the first zero byte, so "ab" in a 4-byte slot reads as "ab". The whole slot is
        // consumed either way.
        while (end < size && slot[end] != 0) {
            end++;
        }
        return new String(slot, 0, end, StandardCharsets.UTF_8);
    }

    /** Reads the rest of the body, at most {@code max} bytes. */
    public byte[] readBytes(int max) {
        // Capped at what remains, so this never underflows; a negative max throws.
        byte[] rest = new byte[Math.min(max, in.remaining())];
        in.get(rest);
        return rest;
    }

    public int available() { return in.remaining(); }

    public void close() {
    }
}
