/*
 * Accumulates a packet body in memory through a DataOutputStream, which writes numbers big-endian.
 * toByteArray returns everything written so far.
 */
package com.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Builds a packet body: big-endian numbers, strings as UTF-8 in fixed-size slots padded with zeros. */
public class BytesWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private interface Write {
        void run() throws IOException;
    }

    /**
     * Wraps the IOException that DataOutputStream declares, so the public write methods need no
     * throws clause.
     */
    private void write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeByte(int value) { write(() -> out.writeByte(value)); }

    /**
     * Only the low 16 bits of value are written; writeByte likewise keeps only the low 8.
     */
    public void writeShort(int value) { write(() -> out.writeShort(value)); }

    public void writeInt(int value) { write(() -> out.writeInt(value)); }

    public void writeLong(long value) { write(() -> out.writeLong(value)); }

    public void writeFloat(float value) { write(() -> out.writeFloat(value)); }

    public void writeDouble(double value) { write(() -> out.writeDouble(value)); }

    /** Writes exactly {@code size} bytes: the UTF-8 text, cut at a whole character or padded with zeros. */
    public void writeString(String value, int size) {
        byte[] text = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        int length = Math.min(text.length, size);
        // Steps back while the cut would land on a UTF-8 continuation byte (10xxxxxx). For "é" (C3
        // A9) with size 1, length starts at 1; text[1] is A9, so length drops to 0 and the slot
        // holds one zero byte.
        while (length > 0 && length < text.length && (text[length] & 0xC0) == 0x80) {
            length--;
        }
        // The inner copy cuts the text and the outer copy pads it with zeros up to size; a
        // negative size throws.
        writeBytes(Arrays.copyOf(Arrays.copyOf(text, length), size));
    }

    public void writeBytes(byte[] value) { write(() -> out.write(value)); }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
