/*
 * Part of the stand-in server (see StandInServer): app updates. It holds the app's releases and resource packs
 * (none at start; release() and resourcePack() add them) and builds a real file for each: an APK-named zip and the
 * pack's zip. POST /AppUpgrade offers the newest release above the app's version, forced if any release above it
 * is; POST /updateresource offers the newest pack when the app holds another; GET /update/<name> serves the files.
 */
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateCommands {

    /** A release or a resource pack and its file. */
    private static final class Item {
        String version;
        boolean forced;
        String desc;
        long time;
        String name;
        byte[] file;
        String md5;
    }

    private static final Map<StandInServer, UpdateCommands> servers =
            Collections.synchronizedMap(new WeakHashMap<StandInServer, UpdateCommands>());

    private final List<Item> releases = new CopyOnWriteArrayList<Item>();
    private final List<Item> packs = new CopyOnWriteArrayList<Item>();

    private UpdateCommands() {
    }

    static void register(StandInServer s) {
        UpdateCommands u = new UpdateCommands();
        servers.put(s, u);
        s.http("/AppUpgrade", ex -> {
            String appVersion = StandInServer.params(ex).getOrDefault("appversion", "0");
            Item newest = null;
            boolean forced = false;
            for (Item r : u.releases) {
                if (compare(r.version, appVersion) > 0) {
                    forced |= r.forced;
                    if (newest == null || compare(r.version, newest.version) > 0) {
                        newest = r;
                    }
                }
            }
            if (newest == null) {
                StandInServer.respondJson(ex, "{\"success\":true,\"path\":null}");
                return;
            }
            StandInServer.respondJson(ex, "{\"success\":true,\"version\":" + quote(newest.version)
                    + ",\"desc\":" + quote(newest.desc) + ",\"forced\":" + forced + ",\"md5\":" + quote(newest.md5)
                    + ",\"path\":" + quote(url(ex, newest)) + ",\"size\":" + newest.file.length
                    + ",\"time\":" + newest.time + "}");
        });
        s.http("/updateresource", ex -> {
            String resVersion = StandInServer.params(ex).getOrDefault("resversion", "0");
            Item pack = u.packs.isEmpty() ? null : u.packs.get(u.packs.size() - 1);
            if (pack == null || pack.version.equals(resVersion)) {
                StandInServer.respondJson(ex, "{\"success\":true,\"path\":null}");
                return;
            }
            StandInServer.respondJson(ex, "{\"success\":true,\"version\":" + quote(pack.version)
                    + ",\"path\":" + quote(url(ex, pack)) + ",\"md5\":" + quote(pack.md5) + "}");
        });
        s.http("/update/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/update/".length());
            for (List<Item> items : List.of(u.releases, u.packs)) {
                for (Item item : items) {
                    if (item.name.equals(name)) {
                        StandInServer.respond(ex, 200, "application/octet-stream", item.file);
                        return;
                    }
                }
            }
            StandInServer.respond(ex, 404, "text/plain", new byte[0]);
        });
    }

    /** Publishes an app release; its APK file holds the version. */
    public static void release(StandInServer s, String version, boolean forced, String desc) throws IOException {
        Item r = new Item();
        r.version = version;
        r.forced = forced;
        r.desc = desc;
        r.time = System.currentTimeMillis() / 1000;
        r.name = "shucheng-" + version + ".apk";
        r.file = zip(Map.of("assets/version.txt", version));
        r.md5 = md5(r.file);
        servers.get(s).releases.add(r);
    }

    /** Publishes a resource pack of these files (name to text). */
    public static void resourcePack(StandInServer s, String version, Map<String, String> files) throws IOException {
        Item p = new Item();
        p.version = version;
        p.name = "resource-" + version + ".zip";
        p.file = zip(files);
        p.md5 = md5(p.file);
        servers.get(s).packs.add(p);
    }

    private static String url(HttpExchange ex, Item item) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/update/" + item.name;
    }

    /** Compares dotted versions part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                out.putNextEntry(new ZipEntry(f.getKey()));
                out.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < ' ') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
