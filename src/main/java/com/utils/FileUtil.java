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
        return path != null && new File(path).exists();
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static String readText(String path) throws IOException {
        return new String(readBytes(new File(path)), StandardCharsets.UTF_8);
    }

    /** The image at {@code path}, or null when there is none. */
    public static Bitmap decodeBitmap(String path) {
        return exists(path) ? BitmapFactory.decodeFile(path) : null;
    }
}
