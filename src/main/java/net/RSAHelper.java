package net;

/** Helpers of the book and login data (sections per area). */
public class RSAHelper {

    // ---- accounts ----


    // ---- book ----


    // ---- reader ----
    /** Debug switch: print decrypted book content. */
    public static boolean isprint = false;

}
