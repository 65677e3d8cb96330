/*
 * Part of the stand-in server (see StandInServer): the commands of the app's shop area. Balances live on the
 * Account; orders and records per account in Account.data ("shop.orders", "shop.spent", "shop.tips",
 * "shop.earnings", "shop.withdrawals"), each a list, newest last. Recharge orders are paid only through
 * notifyPaid (what Alipay's notice to the merchant does): 8983 reports an order credited only after that.
 */
package com.standin.server;

import com.net.BytesReader;
import com.net.BytesWriter;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopCommands {

    /** A recharge order: coins for money; state 0 open, 1 paid and credited, 2 cancelled. */
    public static final class Order {
        public String tradeNo;
        public long time;
        public double money;
        public long coins;
        public long activityId;
        public int state;
    }

    /** One coin spending: type 0 flowers, 1 tickets, 2 chapters, 3 a whole book. */
    public static final class Spent {
        public byte type;
        public long id;
        public long coins;
        public String title;
        public int count;
        public int status = 1;
        public long balance;
        public long time;
    }

    /** A flower tip the account gave (to a work), or an earning it got (from a reader). */
    public static final class Tip {
        public String title;
        public String userId = "";
        public String nickName = "";
        public long count;
        public long time;
    }

    /** A withdrawal request: result 0 pending, 1 done; the amount; when (seconds). */
    public static final class Withdrawal {
        public byte result;
        public long amount;
        public long time;
    }

    public static final int NOT_LOGGED_IN = 20002;
    public static final int COINS_SHORT = 20035;
    private static final int PAGE_SIZE = 20;

    /**
     * The 8516 values by key: {activityId, JSON}. Other areas put theirs (e.g. share_reward) with putConfig.
     * Coin tiers: discount of the yuan paid; flowers/tickets: price in coins and extra items per section.
     */
    public static final Map<String, Object[]> config = new ConcurrentHashMap<String, Object[]>();
    private static final AtomicLong ids = new AtomicLong(1);
    private static KeyPair merchantKey;

    static {
        putConfig("buy_money_RMB_android", 1, "{\"name\":\"充值\",\"activityId\":1,\"cost\":["
                + "{\"from\":1,\"to\":49,\"discount\":\"1\"},{\"from\":50,\"to\":99,\"discount\":\"0.95\"},"
                + "{\"from\":100,\"to\":-1,\"discount\":\"0.9\"}]}");
        putConfig("buy_activity_flower", 2, "{\"name\":\"鲜花\",\"activityId\":2,\"price\":100,\"sectioncost\":["
                + "{\"from\":1,\"to\":9,\"reward\":0},{\"from\":10,\"to\":49,\"reward\":1},{\"from\":50,\"to\":-1,\"reward\":8}]}");
        putConfig("buy_activity_ticket", 3, "{\"name\":\"穿越票\",\"activityId\":3,\"price\":50,\"sectioncost\":["
                + "{\"from\":1,\"to\":9,\"reward\":0},{\"from\":10,\"to\":49,\"reward\":1},{\"from\":50,\"to\":-1,\"reward\":8}]}");
    }

    private ShopCommands() {
    }

    public static void putConfig(String key, long activityId, String json) {
        config.put(key, new Object[] {activityId, json});
    }

    static void register(StandInServer s) {
        // 8516: long 0, s(64) key -> short 20060, long activityId, s(64) key, s(1024) JSON
        s.on(8516, (session, body) -> {
            body.readLong();
            String key = body.readString(64);
            Object[] value = config.get(key);
            BytesWriter w = new BytesWriter();
            if (value == null) {
                w.writeShort(20061);
                return w.toByteArray();
            }
            w.writeShort(20060);
            w.writeLong((Long) value[0]);
            w.writeString(key, 64);
            w.writeString((String) value[1], 1024);
            return w.toByteArray();
        });
        // 8962 -> short 20032, s(48) account, long money, flowers, throughcard
        s.on(8962, (session, body) -> balances(session.account, 20032));
        // 8964: long type (0 flowers, 1 tickets), long count, long activityId -> as 8963 with 20034
        s.on(8964, (session, body) -> {
            Account a = session.account;
            long type = body.readLong();
            long count = body.readLong();
            long activityId = body.readLong();
            if (a == null) {
                return code(NOT_LOGGED_IN);
            }
            String key = type == 0 ? "buy_activity_flower" : "buy_activity_ticket";
            Object[] offer = config.get(key);
            if (offer == null || (Long) offer[0] != activityId || type < 0 || type > 1) {
                return code(20144);
            }
            String json = (String) offer[1];
            long cost = count * number(json, "price");
            synchronized (a) {
                if (count <= 0 || a.money < cost) {
                    return code(COINS_SHORT);
                }
                long got = count + reward(json, count);
                a.money -= cost;
                if (type == 0) {
                    a.flowers += got;
                } else {
                    a.throughcard += got;
                }
                Spent spent = new Spent();
                spent.type = (byte) type;
                spent.id = ids.getAndIncrement();
                spent.coins = cost;
                spent.title = type == 0 ? "鲜花" : "穿越票";
                spent.count = (int) got;
                spent.balance = a.money;
                spent.time = now();
                list(a, "shop.spent").add(spent);
            }
            return balances(a, 20034);
        });
        // 8966: int page -> short 20037, short n, n x {byte type, long id, long coins, s(64) title, int count,
        // int status, long balance, long time}, newest first
        s.on(8966, (session, body) -> {
            int page = body.readInt();
            if (session.account == null) {
                return code(NOT_LOGGED_IN);
            }
            List<Spent> items = page(list(session.account, "shop.spent"), page);
            BytesWriter w = header(20037, items.size());
            for (Spent r : items) {
                w.writeByte(r.type);
                w.writeLong(r.id);
                w.writeLong(r.coins);
                w.writeString(r.title, 64);
                w.writeInt(r.count);
                w.writeInt(r.status);
                w.writeLong(r.balance);
                w.writeLong(r.time);
            }
            return w.toByteArray();
        });
        // 8968: int page -> short 20039, short n, n x {s(64) work, long time, long flowers}
        s.on(8968, (session, body) -> {
            int page = body.readInt();
            if (session.account == null) {
                return code(NOT_LOGGED_IN);
            }
            List<Tip> items = page(list(session.account, "shop.tips"), page);
            BytesWriter w = header(20039, items.size());
            for (Tip t : items) {
                w.writeString(t.title, 64);
                w.writeLong(t.time);
                w.writeLong(t.count);
            }
            return w.toByteArray();
        });
        // 8978: int page -> short 20053, short n, n x {s(48) account, long time, s(64) tipper, s(48) tipper's nickname, s(64) work,
        // long amount, long time}
        s.on(8978, (session, body) -> {
            int page = body.readInt();
            if (session.account == null) {
                return code(NOT_LOGGED_IN);
            }
            List<Tip> items = page(list(session.account, "shop.earnings"), page);
            BytesWriter w = header(20053, items.size());
            for (Tip t : items) {
                w.writeString(session.account.account, 48);
                w.writeLong(t.time);
                w.writeString(t.userId, 64);
                w.writeString(t.nickName, 48);
                w.writeString(t.title, 64);
                w.writeLong(t.count);
                w.writeLong(t.time);
            }
            return w.toByteArray();
        });
        // 8980: int page -> short 20055, short n, n x {s(48) account, byte result, long amount, long time}
        s.on(8980, (session, body) -> {
            int page = body.readInt();
            if (session.account == null) {
                return code(NOT_LOGGED_IN);
            }
            List<Withdrawal> items = page(list(session.account, "shop.withdrawals"), page);
            BytesWriter w = header(20055, items.size());
            for (Withdrawal d : items) {
                w.writeString(session.account.account, 48);
                w.writeByte(d.result);
                w.writeLong(d.amount);
                w.writeLong(d.time);
            }
            return w.toByteArray();
        });
        // 8960 (no body) -> short 20030, short n, n x {long time, byte state, long coins}: every recharge order
        s.on(8960, (session, body) -> {
            if (session.account == null) {
                return code(NOT_LOGGED_IN);
            }
            List<Order> orders = new ArrayList<Order>(list(session.account, "shop.orders"));
            BytesWriter w = header(20030, orders.size());
            for (Order o : orders) {
                w.writeLong(o.time);
                w.writeByte(o.state);
                w.writeLong(o.coins);
            }
            return w.toByteArray();
        });
        // 8976: double money, long activityId -> short 20045, s(64) tradeNo, s(512) orderInfo, s(512) sign,
        // s(64) signType
        s.on(8976, (session, body) -> {
            double money = body.readDouble();
            long activityId = body.readLong();
            Account a = session.account;
            if (a == null) {
                return code(NOT_LOGGED_IN);
            }
            long coins = coinsFor(money, activityId);
            if (coins <= 0) {
                return code(20046);
            }
            Order o = new Order();
            o.tradeNo = "SC" + now() + ids.getAndIncrement();
            o.time = now();
            o.money = money;
            o.coins = coins;
            o.activityId = activityId;
            list(a, "shop.orders").add(o);
            String orderInfo = "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + o.tradeNo
                    + "\"&subject=\"" + coins + "馒头币\"&body=\"" + a.account + "\"&total_fee=\""
                    + String.format("%.2f", money) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"";
            BytesWriter w = new BytesWriter();
            w.writeShort(20045);
            w.writeString(o.tradeNo, 64);
            w.writeString(orderInfo, 512);
            w.writeString(sign(orderInfo), 512);
            w.writeString("RSA", 64);
            return w.toByteArray();
        });
        // 8982: s(64) tradeNo -> short 20072, byte state (1 paid and credited), long coins (the balance)
        s.on(8982, (session, body) -> {
            Order o = order(session.account, body.readString(64));
            BytesWriter w = new BytesWriter();
            w.writeShort(o == null ? 20073 : 20072);
            w.writeByte(o != null && o.state == 1 ? 1 : 0);
            w.writeLong(session.account != null ? session.account.money : 0);
            return w.toByteArray();
        });
        // 8992: s(64) tradeNo -> short 20105 cancelled, 20106 not an open order
        s.on(8992, (session, body) -> {
            Order o = order(session.account, body.readString(64));
            synchronized (ShopCommands.class) {
                if (o == null || o.state != 0) {
                    return code(20106);
                }
                o.state = 2;
            }
            return code(20105);
        });
        // 8996: float price, s(128) payMethod, byte category, long bookId -> short 20155, s(64) tradeNo,
        // s(512) orderInfo (an order with the channel's payment service; nothing is granted here)
        s.on(8996, (session, body) -> {
            float price = body.readFloat();
            String payMethod = body.readString(128);
            byte category = body.readByte();
            long bookId = body.readLong();
            if (session.account == null) {
                return code(NOT_LOGGED_IN);
            }
            String tradeNo = "ZY" + now() + ids.getAndIncrement();
            BytesWriter w = new BytesWriter();
            w.writeShort(20155);
            w.writeString(tradeNo, 64);
            w.writeString("out_trade_no=" + tradeNo + "&price=" + String.format("%.2f", price) + "&payMethod="
                    + payMethod + "&category=" + category + "&bookId=" + bookId, 512);
            return w.toByteArray();
        });
    }

    /**
     * Alipay's notice that the order was paid: credits its coins once. Only this marks an order paid
     * (tests call it where the payer would pay).
     */
    public static boolean notifyPaid(StandInServer s, String tradeNo) {
        // In this stub a bare trade number is enough to mark an order paid and credit its coins.
        // Alipay's real asynchronous notice to a merchant carries the trade details together with
        // an RSA signature, and the merchant checks that signature against Alipay's public key
        // before crediting anything. No such signature or check exists here.
        for (Account a : s.store().accounts.values()) {
            Order o = order(a, tradeNo);
            if (o != null) {
                synchronized (ShopCommands.class) {
                    if (o.state != 0) {
                        return false;
                    }
                    o.state = 1;
                }
                synchronized (a) {
                    a.money += o.coins;
                }
                return true;
            }
        }
        return false;
    }

    /** The account's recharge orders, oldest first. */
    public static List<Order> orders(Account a) {
        return list(a, "shop.orders");
    }

    /** The account's withdrawal requests, oldest first (the app makes none). */
    public static List<Withdrawal> withdrawals(Account a) {
        return list(a, "shop.withdrawals");
    }

    /** Records a flower tip of {@code from} to the work {@code title} of {@code author} (null: no author). */
    public static void recordTip(Account from, Account author, String title, long flowers) {
        Tip tip = new Tip();
        tip.title = title;
        tip.count = flowers;
        tip.time = now();
        list(from, "shop.tips").add(tip);
        if (author != null) {
            Tip earning = new Tip();
            earning.title = title;
            earning.userId = from.account;
            earning.nickName = from.nickName;
            earning.count = flowers;
            earning.time = tip.time;
            list(author, "shop.earnings").add(earning);
            author.income += flowers; // the user info's income: the sum of the earnings list
        }
    }

    /** Records coins the account spent elsewhere (chapters: type 2, a whole book: 3). */
    public static void recordSpent(Account a, int type, long coins, String title, int count) {
        Spent spent = new Spent();
        spent.type = (byte) type;
        spent.id = ids.getAndIncrement();
        spent.coins = coins;
        spent.title = title;
        spent.count = count;
        spent.balance = a.money;
        spent.time = now();
        list(a, "shop.spent").add(spent);
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Account a, String key) {
        return (List<T>) a.data.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<T>()));
    }

    private static <T> List<T> page(List<T> all, int page) {
        List<T> newestFirst = new ArrayList<T>();
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0; i--) {
                newestFirst.add(all.get(i));
            }
        }
        int from = Math.max(0, page) * PAGE_SIZE;
        return from >= newestFirst.size() ? new ArrayList<T>()
                : newestFirst.subList(from, Math.min(newestFirst.size(), from + PAGE_SIZE));
    }

    private static Order order(Account a, String tradeNo) {
        if (a == null) {
            return null;
        }
        for (Order o : ShopCommands.<Order>list(a, "shop.orders")) {
            if (o.tradeNo.equals(tradeNo)) {
                return o;
            }
        }
        return null;
    }

    /** Coins for the money paid: 100 a yuan, the yuan found through the offer's discount tiers. */
    static long coinsFor(double money, long activityId) {
        Object[] offer = config.get("buy_money_RMB_android");
        if (money <= 0) {
            return 0;
        }
        if (activityId != 0 && offer != null && (Long) offer[0] == activityId) {
            Matcher m = Pattern.compile("\\{\"from\":(-?\\d+),\"to\":(-?\\d+),\"discount\":\"([0-9.]+)\"\\}")
                    .matcher((String) offer[1]);
            while (m.find()) {
                long yuan = Math.round(money / Float.parseFloat(m.group(3)));
                long from = Long.parseLong(m.group(1));
                long to = Long.parseLong(m.group(2));
                if (yuan >= from && (yuan <= to || to == -1)
                        && Math.abs(yuan * Float.parseFloat(m.group(3)) - money) < 0.01) {
                    return yuan * 100;
                }
            }
        }
        return Math.abs(money - Math.round(money)) < 0.001 ? Math.round(money) * 100 : 0;
    }

    private static long reward(String json, long count) {
        Matcher m = Pattern.compile("\\{\"from\":(-?\\d+),\"to\":(-?\\d+),\"reward\":(-?\\d+)\\}").matcher(json);
        while (m.find()) {
            long from = Long.parseLong(m.group(1));
            long to = Long.parseLong(m.group(2));
            if (count >= from && (count <= to || to == -1)) {
                return Long.parseLong(m.group(3));
            }
        }
        return 0;
    }

    private static long number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static byte[] balances(Account a, int ok) {
        if (a == null) {
            return code(NOT_LOGGED_IN);
        }
        BytesWriter w = new BytesWriter();
        w.writeShort(ok);
        w.writeString(a.account, 48);
        w.writeLong(a.money);
        w.writeLong(a.flowers);
        w.writeLong(a.throughcard);
        return w.toByteArray();
    }

    private static BytesWriter header(int ok, int n) {
        BytesWriter w = new BytesWriter();
        w.writeShort(ok);
        w.writeShort(n);
        return w;
    }

    private static byte[] code(int code) {
        BytesWriter w = new BytesWriter();
        w.writeShort(code);
        return w.toByteArray();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The merchant's RSA signature of the order (a key made at start). */
    private static synchronized String sign(String text) throws Exception {
        // The key pair is made here on first use and kept only in memory, so every run signs with
        // a new key. A real merchant signs with a private key whose public half it has registered
        // with Alipay, and Alipay checks each order's signature against that key.
        if (merchantKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            merchantKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(merchantKey.getPrivate());
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
