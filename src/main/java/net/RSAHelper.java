/*
 * Two separate helpers: RSA encryption with a built-in public key through a lazily built shared
 * instance, and zlib inflation of byte arrays. The key is parsed once, in getInstance, and encode
 * wraps encodeToBytes in Base64.
 */
package net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

/** Helpers of the book and login data. */
public class RSAHelper {

    /*
     * Encrypts what the app sends secret (the hashed password) with the server's RSA public key (1024 bits,
     * PKCS#1 padding: 128 bytes). Only the server, which holds the private key, can read it.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6rWq7FnSZeX8z6QDkBqV2t+my6/MmFi4mWeoojEAztasntJH7AGe038zeeGDwNtZDVCdkibK97dGPQF7rH5No7brPqkpOvg0SLUnh+7BYOQ4hwuZykPy0laytGXVWZsWVKaOOqMEqS+Tf020oErepxMOyH0QRAvn2ZeawOGAK5QIDAQAB";

    private static RSAHelper instance;

    private PublicKey publicKey;

    /**
     * The key is parsed on the first call; a parse failure surfaces as IllegalStateException.
     */
    public static synchronized RSAHelper getInstance() {
        if (instance == null) {
            instance = new RSAHelper();
            try {
                instance.publicKey = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The encrypted text as Base64 (172 characters). */
    public String encode(String text) {
        return Base64.encodeToString(encodeToBytes(text), Base64.NO_WRAP);
    }

    /** The encrypted text as bytes (128). */
    public byte[] encodeToBytes(String text) {
        try {
            // A new Cipher per call keeps concurrent calls from sharing cipher state. PKCS#1
            // padding limits the input to the key's byte length minus 11, and longer UTF-8 text
            // makes doFinal throw, which surfaces as IllegalStateException. The padding is random,
            // so the same text encrypts differently each time.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inflates a compressed (zlib) book. */
    public static byte[] uncompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // Four times the input size is only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            // Zero output while the inflater wants more input means the stream ended early. A
            // request for a dictionary is also refused, since none is supplied. An empty array
            // fails this way on the first pass.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated data");
            }
            out.write(buffer, 0, n);
        }
        // end frees the inflater's native memory.
        inflater.end();
        return out.toByteArray();
    }

    /** Debug switch: print decrypted book content. */
    public static boolean isprint = false;
}
