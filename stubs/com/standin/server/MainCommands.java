/*
 * Part of the stand-in server (see StandInServer): the commands of the app's main area. Push messages per
 * account (8768 list, 8740 receipt; 8742 count, 8736 page, 8758 clear for the messages screen), the ranking
 * pages of the main screen (/bookrecommend, /bookhot, /booknew: the book store's books, each a link that
 * sends the page's bridge message) and the platform's more-games entry (/204/<version>/<id>/index.html).
 */
package com.standin.server;

import com.net.BytesWriter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class MainCommands {

    /** One message to an account: its JSON as the app reads it, and what the account did with it. */
    static final class Message {
        long id;
        String json;
        int pushType;
        long sendTime;
        volatile boolean read;
        volatile boolean deleted;
    }

    private static final AtomicLong nextId = new AtomicLong(1);
    /** The more-games entries by channel id: their newest version. */
    private static final Map<Long, String> games = new ConcurrentHashMap<Long, String>();

    static {
        games.put(1L, "1.0.1");
    }

    private MainCommands() {
    }

    /** Sends a message (its JSON: action, title, content...) to an account; the app fetches it with 8768. */
    public static long pushMessage(Account a, String json) {
        Message m = new Message();
        m.id = nextId.getAndIncrement();
        m.json = json;
        m.sendTime = System.currentTimeMillis() / 1000;
        messages(a).add(m);
        return m.id;
    }

    @SuppressWarnings("unchecked")
    static List<Message> messages(Account a) {
        return (List<Message>) a.data.computeIfAbsent("main.messages",
                k -> Collections.synchronizedList(new ArrayList<Message>()));
    }

    /** The account's messages not cleared, newest first. */
    private static List<Message> kept(Account a) {
        List<Message> list = new ArrayList<Message>();
        synchronized (messages(a)) {
            for (Message m : messages(a)) {
                if (!m.deleted) {
                    list.add(0, m);
                }
            }
        }
        return list;
    }

    private static void write(BytesWriter w, Message m) {
        w.writeLong(m.id);
        w.writeString(m.json, 32768);
        w.writeByte(m.read ? 1 : 0);
        w.writeByte(m.pushType);
        w.writeLong(m.sendTime);
        w.writeByte(m.deleted ? 1 : 0);
    }

    static void register(StandInServer s) {
        // push list: the messages newer than the last receipt, newest first
        s.on(8768, (session, body) -> {
            BytesWriter w = new BytesWriter();
            if (session.account == null) {
                w.writeShort(20149);
                return w.toByteArray();
            }
            long receipted = (Long) session.account.data.getOrDefault("main.receipt", 0L);
            List<Message> list = new ArrayList<Message>();
            for (Message m : kept(session.account)) {
                if (m.id > receipted) {
                    list.add(m);
                }
            }
            w.writeShort(20148);
            w.writeShort(list.size());
            for (Message m : list) {
                write(w, m);
            }
            return w.toByteArray();
        });
        // receipt: message id, chapter id
        s.on(8740, (session, body) -> {
            BytesWriter w = new BytesWriter();
            long id = body.readLong();
            if (session.account == null) {
                w.writeInt(20104);
            } else {
                session.account.data.put("main.receipt",
                        Math.max(id, (Long) session.account.data.getOrDefault("main.receipt", 0L)));
                w.writeInt(20103);
            }
            return w.toByteArray();
        });
        // count of the kept messages
        s.on(8742, (session, body) -> {
            BytesWriter w = new BytesWriter();
            if (session.account == null) {
                w.writeInt(20108);
            } else {
                w.writeInt(20107);
                w.writeInt(kept(session.account).size());
            }
            return w.toByteArray();
        });
        // a page: (end, start) counted from the oldest; sent newest first; the page's messages become read
        s.on(8736, (session, body) -> {
            BytesWriter w = new BytesWriter();
            long end = body.readLong();
            long start = body.readLong();
            if (session.account == null) {
                w.writeInt(20100);
                return w.toByteArray();
            }
            List<Message> oldestFirst = kept(session.account);
            Collections.reverse(oldestFirst);
            List<Message> page = new ArrayList<Message>();
            for (long i = Math.min(end, oldestFirst.size()) - 1; i >= Math.max(start, 0); i--) {
                page.add(oldestFirst.get((int) i));
            }
            w.writeInt(20099);
            w.writeInt(page.size());
            for (Message m : page) {
                write(w, m);
                m.read = true;
            }
            return w.toByteArray();
        });
        // clear: every message sent up to that time
        s.on(8758, (session, body) -> {
            BytesWriter w = new BytesWriter();
            long time = body.readLong();
            if (session.account == null) {
                w.writeInt(20144);
            } else {
                for (Message m : kept(session.account)) {
                    if (m.sendTime <= time) {
                        m.deleted = true;
                    }
                }
                w.writeInt(20143);
            }
            return w.toByteArray();
        });

        s.http("/bookrecommend", ex -> page(ex, s, "编辑推荐", Comparator.comparingLong(b -> b.id), true));
        s.http("/bookhot", ex -> page(ex, s, "热度榜",
                Comparator.comparingInt((BookCommands.Book b) -> b.likes + b.flowers + b.collects).reversed(), false));
        s.http("/booknew", ex -> page(ex, s, "最新上传",
                Comparator.comparingLong((BookCommands.Book b) -> b.id).reversed(), false));

        // the channel's more-games entry: {"url": its page, "version": newest version}
        s.http("/204/", ex -> {
            String[] parts = ex.getRequestURI().getPath().split("/");
            String version = parts.length > 4 ? games.get(Long.parseLong(parts[3])) : null;
            if (version == null) {
                StandInServer.respond(ex, 404, "text/plain", new byte[0]);
                return;
            }
            StandInServer.respondJson(ex, "{\"url\":\"http://127.0.0.1:" + s.httpPort() + "/moregame/" + parts[3]
                    + "/\",\"version\":\"" + version + "\"}");
        });
        s.http("/moregame/", ex -> StandInServer.respond(ex, 200, "text/html; charset=utf-8",
                "<html><body><h3>更多游戏</h3></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    /** A ranking page: the books in that order, each a link that sends gotoBookDetails; the first also as a banner (gotoAdInfo). */
    private static void page(com.sun.net.httpserver.HttpExchange ex, StandInServer s, String title,
            Comparator<BookCommands.Book> order, boolean banner) throws java.io.IOException {
        List<BookCommands.Book> books = BookCommands.books(s);
        books.sort(order);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>function go(n,d){"
                + "AndroidBridge.send(n,JSON.stringify(d),'');}</script></head><body><h3>" + title + "</h3>\n");
        for (int i = 0; i < books.size(); i++) {
            BookCommands.Book b = books.get(i);
            String book = "\"bookid\":\"" + b.id + "\",\"bookname\":" + BookCommands.quote(b.name)
                    + ",\"bookcover\":\"http://127.0.0.1:" + s.httpPort() + "/book/cover/" + b.id + ".png\",\"account\":\"" + b.owner + "\",\"cryptoid\":"
                    + b.cryptoId + ",\"compress\":" + b.compress + ",\"chapter\":" + b.freeChapters;
            if (i == 0 && banner) {
                html.append("<div onclick='go(\"gotoAdInfo\",{\"url\":\"\",\"type\":3,\"id\":").append(b.id)
                        .append(",\"title\":").append(BookCommands.quote(b.name)).append(',').append(book)
                        .append("})'>").append(b.name).append("</div>\n");
            }
            html.append("<p onclick='go(\"gotoBookDetails\",{\"url\":\"\",").append(book).append("})'>")
                    .append(i + 1).append(". ").append(b.name).append(" · ").append(b.author).append("</p>\n");
        }
        StandInServer.respond(ex, 200, "text/html; charset=utf-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
