/*
 * Part of the stand-in server (see StandInServer): the commands of the app's book area. It holds a few books
 * of its own, written from a small story into the book XML that the app's BookManager reads, compressed
 * (zlib) and Blowfish-encrypted as the app decrypts them, and keeps shelves, likes, comments, flowers,
 * purchases, share rewards and reading records per account.
 */
package com.standin.server;

import com.net.BytesReader;
import com.net.BytesWriter;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BookCommands {

    /** Fixed size of the record JSON in 8583/8584. */
    static final int RECORD_SIZE = 4096;
    /** Share rewards an account gets (coins each) and how many times. */
    static final long SHARE_MONEY = 100;
    static final int SHARE_TIMES = 3;

    static final class Book {
        long id;
        String name;
        String owner;
        String author;
        String intro;
        String style = "";
        int version = 1;
        long price;
        long originalPrice;
        byte priceType;
        long priceId;
        long cryptoId;
        String cryptoKey = "";
        byte compress;
        /** The chapters a reader may read before buying: all of a free book's. */
        int freeChapters;
        final String[][] story;
        volatile int likes;
        volatile int flowers;
        volatile int collects;
        final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

        Book(long id, String name, String[][] story) {
            this.id = id;
            this.name = name;
            this.story = story;
            this.freeChapters = story.length;
        }
    }

    static final class Record {
        int version;
        long lasttime;
        String json = "";
    }

    final Map<Long, Book> books = new ConcurrentHashMap<Long, Book>();
    private final StandInServer server;

    private BookCommands(StandInServer server) {
        this.server = server;
        // Each chapter: its name, then its paragraphs; the last chapter ends in a choice of two endings.
        String[][] story = {
                {"第一章 雨夜", "雨下了一整夜，林舟在旧书店的门口捡到一封没有署名的信。", "信上只有一行字：明早七点，码头见。"},
                {"第二章 码头", "天刚亮，码头上只有一个撑伞的老人。", "老人说：你可以跟我上船，也可以回去。"},
                {"结局", "他上了船，雾里渐渐露出一座小岛。", "他转身回到书店，把信夹进了最旧的那本书里。"}};
        Book free = new Book(1001, "雨夜来信", story);
        free.owner = "20001";
        free.author = "青禾";
        free.intro = "一封没有署名的信，一个必须做出的选择。";
        free.priceType = 1; // the reader takes 1 for a free book
        free.priceId = 1;
        books.put(free.id, free);

        story = story.clone(); // the paid book opens with its own first chapter
        story[0] = new String[] {"第一章 雾起", "雾从海上漫进小镇，林舟收到一封没有署名的信。", "信上只有一行字：明早七点，码头见。"};
        Book paid = new Book(1002, "雾中小岛", story);
        paid.owner = "20002";
        paid.author = "北屿";
        paid.intro = "雾散之前，谁也看不见那座岛。";
        paid.price = 50;
        paid.originalPrice = 80;
        paid.priceId = 7;
        paid.cryptoId = 31;
        paid.cryptoKey = "k" + Long.toHexString(Double.doubleToLongBits(Math.PI));
        paid.compress = 1;
        paid.freeChapters = 1;
        paid.style = "mist";
        books.put(paid.id, paid);
    }

    /** Each server's book store, read by the main area's ranking pages. */
    private static final Map<StandInServer, BookCommands> INSTANCES = Collections.synchronizedMap(new java.util.WeakHashMap<StandInServer, BookCommands>());

    /** The books of that server's store. */
    static List<Book> books(StandInServer s) {
        return new ArrayList<Book>(INSTANCES.get(s).books.values());
    }

    /** Puts a paid book of 北屿's into that server's store (a test's own call): each chapter its name, then its paragraphs, as xml reads them; the first ones free. */
    public static void putPaidBook(StandInServer s, long id, String name, String[][] story, int freeChapters, long price) {
        Book b = new Book(id, name, story);
        b.owner = "20002";
        b.author = "北屿";
        b.intro = "";
        b.price = price;
        b.freeChapters = freeChapters;
        INSTANCES.get(s).books.put(id, b);
        s.store().accounts.get(b.owner).works++;
    }

    static void register(StandInServer s) {
        BookCommands book = new BookCommands(s);
        INSTANCES.put(s, book);
        // each book's owner is its author's account (its works: the books it owns): phone 139000 + the id, password "author1"
        for (Book b : book.books.values()) {
            Account owner = s.store().newAccount(b.owner, "139000" + b.owner);
            owner.passwordHash = md5("author1");
            owner.nickName = b.author;
            owner.isauthor = 1;
            owner.works = book.books.values().stream().filter(o -> o.owner.equals(b.owner)).count();
        }
        // the share reward's settings, which the app asks for with the shop's 8516 (key "share_reward")
        ShopCommands.putConfig("share_reward", 3, "{\"money\":" + SHARE_MONEY + ",\"flower\":0,\"ticket\":0,\"moneycount\":0,"
                + "\"setmoney\":" + SHARE_TIMES + ",\"flowercount\":0,\"setflower\":0,\"ticketcount\":0,\"setticket\":0}");
        s.on(8536, book::detail);
        s.on(8504, book::cryptoKey);
        s.on(8514, (session, body) -> book.content(body, 20058));
        s.on(8710, (session, body) -> book.content(body, 20015));
        s.on(8568, book::price);
        s.on(8520, book::sendFlowers);
        s.on(8530, book::buy);
        s.on(8994, book::shareReward);
        s.on(8550, book::readRecord);
        s.on(8582, book::fetchRecord);
        s.on(8584, book::uploadRecord);
        s.http("/book/collection/add", book::collect);
        s.http("/book/love", book::love);
        s.http("/book/reply/new", book::reply);
        s.http("/book/h5/getbookdetail", book::httpDetail);
        s.http("/book/style/", book::style);
        s.http("/bookdetails", book::page);
        s.http("/book/h5/detail", book::page);
        s.http("/book/h5/read", book::page);
        s.http("/book/cover/", book::cover);
    }

    // ---- socket ----

    private byte[] detail(Session session, BytesReader body) {
        Book b = books.get(body.readLong());
        BytesWriter w = new BytesWriter();
        if (b == null) {
            w.writeShort(20092);
            return w.toByteArray();
        }
        Account a = session.account;
        w.writeShort(20091);
        w.writeString(b.owner, 48);
        w.writeString(b.author, 64);
        w.writeString("", 128);
        w.writeLong(b.id);
        w.writeString(b.name, 64);
        w.writeByte(1);
        w.writeByte(1);
        w.writeString("http://127.0.0.1:" + server.httpPort() + "/book/cover/" + b.id + ".png", 128);
        w.writeString(b.intro, 2048);
        w.writeString("", 64);
        w.writeString(b.style, 128);
        w.writeInt(xml(b).length());
        w.writeInt(b.version);
        w.writeByte(b.price > 0 ? 1 : 0);
        w.writeInt(0);
        w.writeInt(b.likes);
        w.writeInt(b.flowers);
        w.writeInt(b.replies.size());
        w.writeInt(b.collects);
        w.writeByte(1);
        w.writeInt(0);
        w.writeInt(0);
        w.writeLong(b.price);
        w.writeLong(b.cryptoId);
        w.writeByte(b.compress);
        w.writeString("", 64);
        w.writeByte(a != null && set(a, "book.shared").contains(b.id) ? 1 : 0);
        return w.toByteArray();
    }

    private byte[] cryptoKey(Session session, BytesReader body) {
        long cryptoId = body.readLong();
        BytesWriter w = new BytesWriter();
        for (Book b : books.values()) {
            if (b.cryptoId != 0 && b.cryptoId == cryptoId) {
                w.writeShort(20051);
                w.writeLong(cryptoId);
                w.writeString(b.cryptoKey, 64);
                return w.toByteArray();
            }
        }
        w.writeShort(20052);
        return w.toByteArray();
    }

    private byte[] content(BytesReader body, int ok) throws Exception {
        Book b = books.get(body.readLong());
        int version = body.readInt();
        BytesWriter w = new BytesWriter();
        if (b == null || version != b.version) {
            w.writeShort(20059);
            return w.toByteArray();
        }
        w.writeShort(ok);
        w.writeLong(b.id);
        w.writeLong(b.cryptoId);
        w.writeByte(b.compress);
        w.writeBytes(encode(b));
        return w.toByteArray();
    }

    private byte[] price(Session session, BytesReader body) {
        Book b = books.get(body.readLong());
        BytesWriter w = new BytesWriter();
        if (b == null) {
            w.writeShort(20128);
            return w.toByteArray();
        }
        Account a = session.account;
        w.writeShort(20127);
        w.writeLong(b.id);
        w.writeLong(b.price);
        w.writeLong(b.originalPrice);
        w.writeByte(a != null && set(a, "book.bought").contains(b.id) ? 1 : 0);
        w.writeByte(b.priceType);
        w.writeLong(b.priceId);
        return w.toByteArray();
    }

    private byte[] sendFlowers(Session session, BytesReader body) {
        Book b = books.get(body.readLong());
        long count = body.readLong();
        Account a = session.account;
        BytesWriter w = new BytesWriter();
        if (a == null || b == null || count <= 0) {
            w.writeShort(20063);
            return w.toByteArray();
        }
        synchronized (a) {
            if (a.flowers < count) {
                w.writeShort(20065);
                return w.toByteArray();
            }
            a.flowers -= count;
        }
        b.flowers += count;
        ShopCommands.recordTip(a, server.store().accounts.get(b.owner), b.name, count);
        w.writeShort(20064);
        w.writeLong(a.flowers);
        return w.toByteArray();
    }

    private byte[] buy(Session session, BytesReader body) {
        long bookId = body.readLong();
        int paymentType = body.readInt();
        int price = body.readInt();
        long priceId = body.readLong();
        Book b = books.get(bookId);
        Account a = session.account;
        BytesWriter w = new BytesWriter();
        int code;
        if (a == null || b == null) {
            code = 20071;
        } else if (priceId != b.priceId) {
            code = 20139;
        } else {
            synchronized (a) {
                if (set(a, "book.bought").contains(b.id)) {
                    code = 20069;
                } else if (a.money < b.price) {
                    code = 20070;
                } else {
                    a.money -= b.price;
                    set(a, "book.bought").add(b.id);
                    ShopCommands.recordSpent(a, 3, b.price, b.name, 1);
                    code = 20069;
                }
            }
        }
        w.writeShort(code);
        w.writeLong(bookId);
        w.writeInt(paymentType);
        w.writeInt(price);
        if (code == 20069) {
            w.writeString(a.account, 48);
            w.writeLong(a.money);
            w.writeLong(a.flowers);
            w.writeLong(a.throughcard);
        }
        return w.toByteArray();
    }

    private byte[] shareReward(Session session, BytesReader body) {
        body.readByte();
        long bookId = body.readLong();
        Account a = session.account;
        BytesWriter w = new BytesWriter();
        if (a == null || !books.containsKey(bookId)) {
            w.writeShort(20150);
            return w.toByteArray();
        }
        synchronized (a) {
            Integer times = (Integer) a.data.get("book.shareTimes");
            if (times != null && times >= SHARE_TIMES) {
                w.writeShort(20149);
                return w.toByteArray();
            }
            a.data.put("book.shareTimes", times == null ? 1 : times + 1);
            a.money += SHARE_MONEY;
        }
        set(a, "book.shared").add(bookId);
        w.writeShort(20151);
        w.writeLong(System.currentTimeMillis() / 1000);
        w.writeLong(bookId);
        w.writeLong(SHARE_MONEY);
        return w.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private Record record(Account a, long bookId, int type) {
        Map<String, Record> records = (Map<String, Record>) a.data.computeIfAbsent("book.records",
                k -> new ConcurrentHashMap<String, Record>());
        return records.computeIfAbsent(bookId + "/" + type, k -> new Record());
    }

    private byte[] readRecord(Session session, BytesReader body) {
        long bookId = body.readLong();
        byte type = body.readByte();
        BytesWriter w = new BytesWriter();
        if (session.account == null) {
            w.writeShort(20088);
            return w.toByteArray();
        }
        Record r = record(session.account, bookId, type);
        w.writeShort(20087);
        w.writeLong(bookId);
        w.writeInt(r.version);
        w.writeLong(r.lasttime);
        w.writeByte(type);
        return w.toByteArray();
    }

    private byte[] fetchRecord(Session session, BytesReader body) {
        long bookId = body.readLong();
        byte type = body.readByte();
        BytesWriter w = new BytesWriter();
        if (session.account == null) {
            w.writeShort(20090);
            return w.toByteArray();
        }
        Record r = record(session.account, bookId, type);
        w.writeShort(20089);
        w.writeLong(bookId);
        w.writeInt(r.version);
        w.writeLong(r.lasttime);
        w.writeString(r.json.isEmpty() ? "{\"path\":[],\"current\":0,\"read_flag\":[]}" : r.json, RECORD_SIZE);
        w.writeByte(type);
        return w.toByteArray();
    }

    private byte[] uploadRecord(Session session, BytesReader body) {
        long bookId = body.readLong();
        String json = body.readString(RECORD_SIZE);
        byte type = body.readByte();
        BytesWriter w = new BytesWriter();
        if (session.account == null) {
            w.writeShort(20084);
            return w.toByteArray();
        }
        Record r = record(session.account, bookId, type);
        r.json = ReaderCommands.asArrays(json);
        r.lasttime = System.currentTimeMillis() / 1000;
        w.writeShort(20083);
        w.writeLong(bookId);
        w.writeInt(r.version);
        w.writeLong(r.lasttime);
        w.writeByte(type);
        return w.toByteArray();
    }

    // ---- http ----

    /** The account whose account id and token the request carries, or null. */
    private Account caller(Map<String, String> p) {
        Account a = server.store().accounts.get(String.valueOf(p.get("account")));
        return a != null && a.token.equals(p.get("token")) ? a : null;
    }

    private static String result(boolean result, int err) {
        return "{\"result\":" + result + ",\"err\":" + err + "}";
    }

    private void collect(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        Account a = caller(p);
        if (a == null) {
            StandInServer.respondJson(ex, result(false, 14001));
            return;
        }
        // data = {"data":[{"book_id":"<id>","state":"1"}, ...]}
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "\\{\"book_id\":\"?(\\d+)\"?,\"state\":\"?(\\d+)\"?\\}").matcher(String.valueOf(p.get("data")));
        while (m.find()) {
            Book b = books.get(parseLong(m.group(1)));
            if (b == null) {
                StandInServer.respondJson(ex, result(true, 14009));
                return;
            }
            if ("1".equals(m.group(2)) && set(a, "book.shelf").add(b.id)) {
                b.collects++;
            }
        }
        StandInServer.respondJson(ex, result(true, 14008));
    }

    private void love(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        Account a = caller(p);
        Book b = books.get(parseLong(p.get("book_id")));
        if (a == null || b == null) {
            StandInServer.respondJson(ex, result(false, 14001));
            return;
        }
        if (set(a, "book.liked").add(b.id)) {
            b.likes++;
            StandInServer.respondJson(ex, result(true, 14012));
        } else {
            StandInServer.respondJson(ex, result(true, 14013));
        }
    }

    private void reply(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        Account a = caller(p);
        Book b = books.get(parseLong(p.get("book_id")));
        String text = p.get("context") == null ? "" : p.get("context").trim();
        if (a == null) {
            StandInServer.respondJson(ex, result(false, 14001));
        } else if (b == null || text.isEmpty()) {
            StandInServer.respondJson(ex, result(true, 14026));
        } else {
            b.replies.add(a.nickName + ": " + text);
            StandInServer.respondJson(ex, result(true, 14002));
        }
    }

    private void httpDetail(HttpExchange ex) throws IOException {
        Book b = books.get(parseLong(StandInServer.params(ex).get("id")));
        if (b == null) {
            StandInServer.respondJson(ex, result(false, 14009));
            return;
        }
        StandInServer.respondJson(ex, "{\"result\":true,\"err\":0,\"desc\":{\"id\":" + b.id + ",\"name\":"
                + quote(b.name) + ",\"author\":" + quote(b.author)
                + ",\"sharetext\":" + quote(b.intro) + "}}");
    }

    /** /book/style/detail?name= gives the style's zip path; /book/style/<name>.zip is the zip itself. */
    private void style(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/book/style/detail")) {
            String name = StandInServer.params(ex).get("name");
            boolean known = false;
            for (Book b : books.values()) {
                known |= !b.style.isEmpty() && b.style.equals(name);
            }
            String desc = "{\"android\":\"book/style/" + name + ".zip\"}";
            StandInServer.respondJson(ex, "{\"result\":" + known + ",\"err\":\"" + (known ? 0 : 14030) + "\",\"desc\":"
                    + quote(known ? desc : "") + "}");
        } else if (path.endsWith(".zip")) {
            StandInServer.respond(ex, 200, "application/zip", styleZip());
        } else {
            StandInServer.respond(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** /book/cover/<id>.png: a plain cover, one colour for each book. */
    private void cover(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/book/cover/".length());
        Book b = books.get(parseLong(name.replace(".png", "")));
        if (b == null) {
            StandInServer.respond(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.respond(ex, 200, "image/png", png((int) (b.id * 2654435761L) & 0xFFFFFF));
    }

    /** The book's page, with the buttons that call the app through the bridge. */
    private void page(HttpExchange ex) throws IOException {
        Book b = books.get(parseLong(StandInServer.params(ex).get("id")));
        if (b == null) {
            StandInServer.respond(ex, 404, "text/html; charset=utf-8", "<html><body>没有这本书</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>\n"
                + "function call(name){AndroidBridge.send(name,JSON.stringify({bookid:'" + b.id + "',bookname:"
                + quote(b.name) + "}),'');}\n"
                + "window.WebViewJavascriptBridge={_handleMessageFromNative:function(m){location.reload();}};\n"
                + "</script></head><body><h1>" + b.name + "</h1><p>" + b.author + "</p><p>" + b.intro + "</p>"
                + "<p>赞 " + b.likes + " · 鲜花 " + b.flowers + " · 评论 " + b.replies.size() + "</p>"
                + "<button onclick=\"call('gotoBookLove')\">赞</button><button onclick=\"call('gotoTip')\">送花</button>"
                + "<button onclick=\"call('gotoChapter')\">目录</button><button onclick=\"call('gotoBookReply')\">写评论</button><ul>");
        synchronized (b.replies) {
            for (String reply : b.replies) {
                html.append("<li>").append(reply.replace("<", "&lt;")).append("</li>");
            }
        }
        StandInServer.respond(ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- the books ----

    /** The story as book XML (chapters numbered from 0): one text item per paragraph, the last chapter's two paragraphs are the two endings. */
    static String xml(Book b) {
        StringBuilder items = new StringBuilder();
        StringBuilder actions = new StringBuilder();
        StringBuilder chapters = new StringBuilder();
        int index = 1;
        int last = b.story.length - 1;
        for (int c = 0; c < last; c++) {
            chapters.append("<chapter index=\"").append(c).append("\" name=\"").append(b.story[c][0]).append("\"/>");
            for (int p = 1; p < b.story[c].length; p++) {
                items.append("<item index=\"").append(index).append("\" chapter=\"").append(c)
                        .append("\" type=\"1\" context=\"").append(b.story[c][p]).append("\" extend=\"\"/>");
                boolean lastText = c == last - 1 && p == b.story[c].length - 1;
                if (lastText) {
                    actions.append("<action index=\"").append(index).append("\" type=\"2\" select=\"2\" select_0=\"")
                            .append(index + 1).append("\" select_1=\"").append(index + 2).append("\"/>");
                } else {
                    actions.append("<action index=\"").append(index).append("\" type=\"1\" next=\"").append(index + 1).append("\"/>");
                }
                index++;
            }
        }
        chapters.append("<chapter index=\"").append(last).append("\" name=\"").append(b.story[last][0]).append("\"/>");
        for (int p = 1; p < b.story[last].length; p++) {
            items.append("<item index=\"").append(index).append("\" chapter=\"").append(last)
                    .append("\" type=\"1\" context=\"").append(b.story[last][p]).append("\" extend=\"\"/>");
            actions.append("<action index=\"").append(index).append("\" type=\"3\"/>");
            index++;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><book id=\"" + b.id + "\" name=\"" + b.name + "\" author=\""
                + b.author + "\" first=\"1\" complete=\"true\"><items count=\"" + (index - 1) + "\" currentindex=\"1\">"
                + items + "</items><actions>" + actions + "</actions><chapters>" + chapters + "</chapters></book>";
    }

    /** The book file as sent: the XML, compressed when the book says so, then encrypted when it has a key. */
    static byte[] encode(Book b) throws Exception {
        byte[] data = xml(b).getBytes(StandardCharsets.UTF_8);
        if (b.compress == 1) {
            Deflater deflater = new Deflater();
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            data = out.toByteArray();
        }
        if (b.cryptoId > 0) {
            // Blowfish works on 8-byte blocks: zeros after a zlib stream, spaces after XML are ignored by the reader.
            byte[] padded = new byte[(data.length + 7) / 8 * 8];
            java.util.Arrays.fill(padded, data.length, padded.length, (byte) (b.compress == 1 ? 0 : ' '));
            System.arraycopy(data, 0, padded, 0, data.length);
            String key = md5(b.id + "-" + b.cryptoId + "-" + b.cryptoKey + "-" + b.owner);
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            data = cipher.doFinal(padded);
        }
        return data;
    }

    /** A style: style.txt and one small image for each picture the reader looks for. */
    static byte[] styleZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("style.txt"));
            zip.write(("{\"text\":{\"fontcolor\":\"#3A3A3A\",\"chaptercolor\":\"#8A5A2B\",\"chapterwidth\":200,"
                    + "\"chapterheight\":40},\"button\":{\"fontcolor\":\"#FFFFFF\"},\"end\":{\"fontcolor\":\"#8A5A2B\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            String[][] images = {{"bg.jpg", "F4ECD8"}, {"qianjing@2x.png", "D9CBB0"}, {"wenzibg@2x.9.png", "FFF8E8"},
                    {"btn_dis@3x.png", "B0B0B0"}, {"btn_hover@3x.png", "C0702F"}, {"btn_nor@3x.png", "E08A3C"},
                    {"btn_dis_1@3x.png", "A0A0A0"}, {"btn_hover_1@3x.png", "2F70C0"}, {"btn_nor_1@3x.png", "3C8AE0"},
                    {"jbmb@2x.9.png", "E8E0D0"}, {"chonglai@2x.png", "6A9A4A"}, {"zj_zstl@2x.png", "8A5A2B"},
                    {"zj_zstr@2x.png", "8A5A2B"}};
            for (String[] image : images) {
                zip.putNextEntry(new ZipEntry(image[0]));
                zip.write(png(Integer.parseInt(image[1], 16)));
            }
        }
        return bytes.toByteArray();
    }

    /** A 4x4 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 4; y++) {
            raw.write(0);
            for (int x = 0; x < 4; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[256];
        int n = deflater.deflate(buffer);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(data, "IHDR", new byte[] {0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0});
        chunk(data, "IDAT", java.util.Arrays.copyOf(buffer, n));
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @SuppressWarnings("unchecked")
    static Set<Long> set(Account a, String key) {
        return (Set<Long>) a.data.computeIfAbsent(key, k -> ConcurrentHashMap.<Long>newKeySet());
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }
}
