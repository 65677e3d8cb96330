package net;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Helpers of the book and login data (sections per area). */
public class RSAHelper {

    // ---- accounts ----


    // ---- book ----
    /** Inflates a compressed (zlib) book. */
    public static byte[] uncompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated data");
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }


    // ---- reader ----
    /** Debug switch: print decrypted book content. */
    public static boolean isprint = false;

}
