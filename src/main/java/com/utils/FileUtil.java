/*
 * Null-safe existence checks and whole-file reads into bytes, UTF-8 text or a bitmap. The methods
 * differ in how a failure shows: as null, or as a thrown IOException.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Small file helpers. */
public class FileUtil {

    public static boolean exists(String path) {
        // A null path counts as missing instead of failing in the File constructor.
        return path != null && new File(path).exists();
    }

    /** The file's bytes, or null when it can't be read (callers check for null). */
    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(String path) throws IOException {
        // Unlike readBytes, this throws for a missing or unreadable file; the bytes are decoded as
        // UTF-8.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** The image at {@code path}, or null when there is none. */
    public static Bitmap decodeBitmap(String path) {
        // BitmapFactory.decodeFile also returns null when the file exists but cannot be decoded.
        return exists(path) ? BitmapFactory.decodeFile(path) : null;
    }
}
