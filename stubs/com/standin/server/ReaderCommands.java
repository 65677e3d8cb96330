/*
 * Part of the stand-in server (see StandInServer): the commands of the app's reader area. It keeps, per
 * account, each book's read count, the reader's settings and the restart/穿越 records (a new branch version
 * for one 穿越 ticket), and per book the chapter list with each chapter's price.
 */
package com.standin.server;

import com.net.BytesReader;
import com.net.BytesWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReaderCommands {

    /** Fixed sizes of the JSON fields: read count (8577/8579), chapters (8519/8529), record (8592/8593). */
    static final int COUNT_SIZE = 2048;
    static final int CHAPTERS_SIZE = 8192;
    static final int RECORD_SIZE = BookCommands.RECORD_SIZE;

    /** One chapter of a book on sale: its id, name and price in coins (0 = free). */
    public static final class Chapter {
        final int id;
        final String name;
        final int price;

        public Chapter(int id, String name, int price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }
    }

    private static final Map<StandInServer, ReaderCommands> modules = new ConcurrentHashMap<StandInServer, ReaderCommands>();

    private final Map<Long, List<Chapter>> chapters = new ConcurrentHashMap<Long, List<Chapter>>();
    private final StandInServer server;

    private ReaderCommands(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        ReaderCommands reader = new ReaderCommands(s);
        modules.put(s, reader);
        s.on(8576, reader::uploadReadCount);
        s.on(8578, reader::readCount);
        s.on(8592, reader::restart);
        s.on(8210, reader::saveSettings);
        s.on(8518, reader::chapterList);
        s.on(8528, reader::chargeInfo);
    }

    /** The reader module of a running stand-in server. */
    public static ReaderCommands of(StandInServer s) {
        return modules.get(s);
    }

    /** Puts a book's chapters on sale (replacing those it had). */
    public void putChapters(long bookId, List<Chapter> list) {
        chapters.put(bookId, new ArrayList<Chapter>(list));
    }

    /** A book's chapters on sale: those put for it, else the store book's, free up to its free chapters, each later one at its price. */
    private List<Chapter> chapters(long bookId) {
        if (chapters.containsKey(bookId)) {
            return chapters.get(bookId);
        }
        for (BookCommands.Book b : BookCommands.books(server)) {
            if (b.id == bookId) {
                List<Chapter> list = new ArrayList<Chapter>();
                for (int c = 0; c < b.story.length; c++) {
                    list.add(new Chapter(c, b.story[c][0], c < b.freeChapters ? 0 : (int) b.price));
                }
                return list;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Long> counts(Account a) {
        return (Map<Long, Long>) a.data.computeIfAbsent("reader.readnum", k -> new ConcurrentHashMap<Long, Long>());
    }

    /** 8576: the app's read count of a book; the server keeps the larger of its own and the app's. */
    private byte[] uploadReadCount(Session session, BytesReader body) {
        long bookId = body.readLong();
        long count = body.readLong();
        BytesWriter w = new BytesWriter();
        if (session.account == null) {
            w.writeShort(20131);
            return w.toByteArray();
        }
        long kept = counts(session.account).merge(bookId, count, Math::max);
        w.writeShort(20130);
        w.writeLong(bookId);
        w.writeString("{\"readnum\":" + kept + "}", COUNT_SIZE);
        return w.toByteArray();
    }

    /** 8578: the server's read count of a book. */
    private byte[] readCount(Session session, BytesReader body) {
        long bookId = body.readLong();
        BytesWriter w = new BytesWriter();
        if (session.account == null) {
            w.writeShort(20133);
            return w.toByteArray();
        }
        w.writeShort(20132);
        w.writeLong(bookId);
        w.writeString("{\"readnum\":" + counts(session.account).getOrDefault(bookId, 0L) + "}", COUNT_SIZE);
        return w.toByteArray();
    }

    /**
     * 8592: restart (0) or go back to an earlier choice (1). Either takes one 穿越 ticket and starts a new branch
     * version of the book's record, holding the path up to that point; without a ticket the answer is 20119.
     */
    @SuppressWarnings("unchecked")
    private byte[] restart(Session session, BytesReader body) {
        body.readByte();
        long bookId = body.readLong();
        String json = body.readString(RECORD_SIZE);
        byte type = body.readByte();
        Account a = session.account;
        BytesWriter w = new BytesWriter();
        if (a == null) {
            w.writeShort(20086);
            return w.toByteArray();
        }
        synchronized (a) {
            if (a.throughcard < 1) {
                w.writeShort(20119);
                return w.toByteArray();
            }
            a.throughcard--;
        }
        Map<String, BookCommands.Record> records = (Map<String, BookCommands.Record>) a.data.computeIfAbsent("book.records",
                k -> new ConcurrentHashMap<String, BookCommands.Record>());
        BookCommands.Record r = records.computeIfAbsent(bookId + "/" + type, k -> new BookCommands.Record());
        r.version++;
        r.lasttime = System.currentTimeMillis() / 1000;
        r.json = asArrays(json);
        w.writeShort(20085);
        w.writeLong(bookId);
        w.writeInt(r.version);
        w.writeLong(r.lasttime);
        w.writeString(r.json, RECORD_SIZE);
        w.writeLong(a.throughcard);
        w.writeByte(type);
        return w.toByteArray();
    }

    /** The app sends "path" and "read_flag" as JSON text inside strings; the record keeps them as arrays. */
    static String asArrays(String json) {
        return json.replaceAll("\"(path|read_flag)\":\"(\\[[^\"]*\\])\"", "\"$1\":$2")
                .replaceAll("\"read_flag\":\"\"", "\"read_flag\":[]");
    }

    /** 8210: the reader's settings bits (reading mode and speed among them). */
    private byte[] saveSettings(Session session, BytesReader body) {
        long settings = body.readLong();
        BytesWriter w = new BytesWriter();
        if (session.account == null) {
            w.writeShort(10253);
            return w.toByteArray();
        }
        session.account.setting = settings;
        w.writeShort(10252);
        w.writeLong(settings);
        return w.toByteArray();
    }

    /** 8518: the chapter list of a book on sale. */
    private byte[] chapterList(Session session, BytesReader body) {
        long bookId = body.readLong();
        List<Chapter> list = chapters(bookId);
        BytesWriter w = new BytesWriter();
        if (list == null) {
            w.writeShort(20061);
            return w.toByteArray();
        }
        StringBuilder json = new StringBuilder("[");
        for (Chapter c : list) {
            json.append(json.length() > 1 ? "," : "").append("{\"chapterid\":").append(c.id)
                    .append(",\"chaptername\":\"").append(c.name.replace("\"", "\\\"")).append("\"}");
        }
        w.writeShort(20062);
        w.writeLong(bookId);
        w.writeString(json.append("]").toString(), CHAPTERS_SIZE);
        return w.toByteArray();
    }

    /** 8528: what each chapter of a book costs. */
    private byte[] chargeInfo(Session session, BytesReader body) {
        long bookId = body.readLong();
        List<Chapter> list = chapters(bookId);
        BytesWriter w = new BytesWriter();
        if (list == null) {
            w.writeShort(20068);
            return w.toByteArray();
        }
        StringBuilder json = new StringBuilder("[");
        for (Chapter c : list) {
            json.append(json.length() > 1 ? "," : "").append("{\"chapterid\":").append(c.id).append(",\"price\":")
                    .append(c.price).append(",\"chargeflag\":").append(c.price > 0 ? 1 : 0).append(",\"chargemode\":0}");
        }
        w.writeShort(20067);
        w.writeLong(bookId);
        w.writeString(json.append("]").toString(), CHAPTERS_SIZE);
        return w.toByteArray();
    }
}
