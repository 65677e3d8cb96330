/*
 * Part of the stand-in server (see StandInServer): the commands of the app's accounts area (log in by password or
 * token, third-party log in, register, SMS codes, bind phone, user info, avatar), the SMS codes it "sends" (a test
 * reads them with smsCode), and a stand-in for WeChat's web API (sign-in code to access token, user info), whose
 * users a test signs in with weChatAuthorize. Passwords arrive RSA-encrypted (the app holds the public key,
 * this module the private one) and are kept as the app hashes them (MD5).
 */
package com.standin.server;

import com.net.BytesReader;
import com.net.BytesWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class AccountCommands {

    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgPHPcGUGJbtyodZeYb2mkOcIBGAoWu05yRr3vDKLsVA1dcBBKG5dnr5jbpDY4XzpV23MXX36sFLF9RYks0b4N4PUhmec6yukt+lFi0+ZLUjJuT4vEs6WsAU9dOO/WLGlF9NhQHewJBqj13lmMoB9D/QrJqSy8qSm7NtVQOK+mCa4gM3MUcsLbAIPSAQgTK2WhFfG5/lRRh+3myTlg3wRszeGDfg06Slmhk1pGygv0pHkLYky0LHkHQDLe8V4BMwrBPH4lzKER0+pf11KbJC7sGuCj/6ygkMrGc2Ey0YY8TnHhOf0otoQPiRkA9KLwzvS4GTA3eWKWluaxEfNvvVRlLRAJxlf30+Zf5yp/yhqZGSHVAzGFPNYr/5Oc036J9fY5Dv7kqF+PtDhMfEFfvjXFPiKoVAoIhJ9OamCpcvW7oYj40OdUQJ7gGQPGfmp5Twnp9QLEIEaq7O7j0LFrtEJR698N2dz3463qFyL9GuM10Q8NkxE5EvyJQXkNp70ZJZMXDoYYRw8eFv3VKw2GI4IBh8yayMFnB3FaunbCHAETAc5QI+fsVCzFJKewyzqf2Md10EJZlvqfo+2ktzh5Sd5qqw+Ojpc7P5wITE8fdl7+Ncz83YOtZbAyAgyHVjtVPF1UGz1IIonQcV+uXJj2ZBysXb65te6Ykd8R29FekDvZe+g02tSmr9hn+8Z1CZuHG0sMQZOdt2XQKTPjIVIOjGrpbg67EsAsasu+npVI+xtm2UWe9hGHXS3GrloTSB683fltkbEoERWULZFGKhfxLlpkvL2oM0etKzJezN";

    /** Seconds before another code may be sent to the same number. */
    static final int CODE_SECONDS = 60;

    /** What one server keeps beside its accounts. */
    private static final class State {
        /** SMS codes by "+86" number and purpose (0 register, 3 bind): {code, sent at}. */
        final Map<String, long[]> codes = new ConcurrentHashMap<String, long[]>();
        /** WeChat: sign-in codes not yet exchanged, access tokens, users; all by open id or value. */
        final Map<String, String> weChatCodes = new ConcurrentHashMap<String, String>();
        final Map<String, String> weChatTokens = new ConcurrentHashMap<String, String>();
        final Map<String, String> weChatUsers = new ConcurrentHashMap<String, String>();
        /** Uploaded avatars by name. */
        final Map<String, byte[]> heads = new ConcurrentHashMap<String, byte[]>();
    }

    private static final Map<StandInServer, State> states = Collections.synchronizedMap(new WeakHashMap<StandInServer, State>());
    private static final Random random = new Random();

    private AccountCommands() {
    }

    /** The last SMS code sent to {@code phone} (bare number), or null. */
    public static String smsCode(StandInServer s, String phone) {
        long[] best = null;
        for (Map.Entry<String, long[]> e : states.get(s).codes.entrySet()) {
            if (e.getKey().startsWith("+86" + phone + "/") && (best == null || e.getValue()[1] >= best[1])) {
                best = e.getValue();
            }
        }
        return best == null ? null : String.valueOf(best[0]);
    }

    /** A WeChat user confirms a sign-in: returns the code WeChat hands the app (WXAPIFactory.confirmNext). */
    public static String weChatAuthorize(StandInServer s, String openId, String nickname, int sex, String headimgurl) {
        State state = states.get(s);
        String code = UUID.randomUUID().toString().replace("-", "");
        // Codes here stay valid until exchanged; WeChat's lapse five minutes after issue if
        // unused.
        state.weChatCodes.put(code, openId);
        state.weChatUsers.put(openId, "{\"openid\":" + quote(openId) + ",\"nickname\":" + quote(nickname) + ",\"sex\":" + sex
                + ",\"headimgurl\":" + quote(headimgurl) + "}");
        return code;
    }

    static void register(StandInServer s) {
        State state = new State();
        states.put(s, state);

        // 4096 log in: ver, 1, 8, 64, 64 (client and device), "+86" phone 48, RSA password 256, mode (0 password,
        // 1 token), token 32, 32, tag 32 -> 4097 status; 10000: account 48, token 32, "+86" phone 16
        s.on(4096, (session, in) -> {
            in.readShort();
            in.readShort();
            String[] device = {in.readString(8), in.readString(64), in.readString(64)};
            String phone = bare(in.readString(48));
            String password = in.readString(256);
            byte mode = in.readByte();
            String token = in.readString(32);
            Account a = s.store().byPhone(phone);
            if (a == null || phone.isEmpty()) {
                return status(10002);
            }
            if (mode == 1) {
                if (!a.token.equals(token)) {
                    return kicked(a);
                }
            } else if (!a.passwordHash.equals(decrypt(Base64.getDecoder().decode(password)))) {
                return status(10001);
            } else {
                a.token = newToken();
            }
            return loggedIn(session, a, device);
        });

        // 4113 third-party log in: ver, 1, 8, 64, 64, type (1 WeChat, 2 QQ, 4 ZhangYue), open id 256, open token 256,
        // tag 32 -> 4097 (as 4096); 10120 when no account has that open id yet (the app then registers it, 4114)
        s.on(4113, (session, in) -> {
            in.readShort();
            in.readShort();
            String[] device = {in.readString(8), in.readString(64), in.readString(64)};
            byte type = in.readByte();
            String openId = in.readString(256);
            String openToken = in.readString(256);
            byte[] reply;
            Account a = byOpenId(s, type, openId);
            if (openId.isEmpty() || !tokenValid(state, type, openId, openToken)) {
                reply = status(10121);
            } else if (a == null && type != 4) {
                reply = status(10120);
            } else {
                if (a == null) {
                    a = s.store().newAccount("");
                    a.openId = openId;
                    a.openType = type;
                }
                a.token = newToken();
                reply = loggedIn(session, a, device);
            }
            session.send(4097, reply);
            return null;
        });

        // 4102 send an SMS code: account 48, purpose short (0 register, 3 bind), "+86" phone 16 -> 4103 status;
        // 10108 sent / 10110 sent a moment ago, each with int seconds to wait; 10112 number already taken
        s.on(4102, (session, in) -> {
            in.readString(48);
            short purpose = in.readShort();
            String phone = in.readString(16);
            if (bare(phone).length() != 11) {
                return status(10109);
            }
            if (s.store().byPhone(bare(phone)) != null) {
                return status(10112);
            }
            String key = phone + "/" + purpose;
            long[] sent = state.codes.get(key);
            long now = System.currentTimeMillis();
            BytesWriter w = new BytesWriter();
            if (sent != null && now - sent[1] < CODE_SECONDS * 1000L) {
                w.writeShort(10110);
                w.writeInt(CODE_SECONDS - (int) ((now - sent[1]) / 1000));
            } else {
                state.codes.put(key, new long[] {100000 + random.nextInt(900000), now});
                w.writeShort(10108);
                w.writeInt(CODE_SECONDS);
            }
            return w.toByteArray();
        });

        // 4098 register: ver, 1, 8, 64, 64, "+86" phone 16, RSA password 256, 64, byte, int code, short, byte, byte,
        // tag 32 -> 4099 status; 10100: account 48, token 32
        s.on(4098, (session, in) -> {
            in.readShort();
            in.readShort();
            String[] device = {in.readString(8), in.readString(64), in.readString(64)};
            String phone = in.readString(16);
            String password = in.readString(256);
            in.readString(64);
            in.readByte();
            int code = in.readInt();
            if (s.store().byPhone(bare(phone)) != null) {
                return status(10112);
            }
            if (!useCode(state, phone + "/0", code)) {
                return status(10101);
            }
            Account a = s.store().newAccount(bare(phone));
            a.passwordHash = decrypt(Base64.getDecoder().decode(password));
            a.authed = true;
            loggedIn(session, a, device);
            return registered(a);
        });

        // 4114 register a WeChat/QQ user: ver, 1, 8, 64, 64, nickname 64, sex, int, year short, month, day, type,
        // open id 256, open token 256, tag 32 -> 4099 (as 4098)
        s.on(4114, (session, in) -> {
            in.readShort();
            in.readShort();
            String[] device = {in.readString(8), in.readString(64), in.readString(64)};
            String nick = in.readString(64);
            byte sex = in.readByte();
            in.readInt();
            String birthday = in.readShort() + "-" + in.readByte() + "-" + in.readByte();
            byte type = in.readByte();
            String openId = in.readString(256);
            String openToken = in.readString(256);
            byte[] reply;
            if (openId.isEmpty() || !tokenValid(state, type, openId, openToken)) {
                reply = status(10121);
            } else {
                Account a = byOpenId(s, type, openId);
                if (a == null) {
                    a = s.store().newAccount("");
                    a.openId = openId;
                    a.openType = type;
                    a.nickName = nick;
                    a.sex = sex;
                    a.birthday = birthday;
                }
                a.token = newToken();
                loggedIn(session, a, device);
                reply = registered(a);
            }
            session.send(4099, reply);
            return null;
        });

        // 4115 bind a phone to the logged-in account: "+86" phone 48, RSA password (raw, zero-padded to 256), int code
        // -> 4116 status; 14015: account 48. An account without a password (WeChat/QQ) gets this one.
        s.on(4115, (session, in) -> {
            String phone = in.readString(48);
            byte[] cipher = Arrays.copyOf(in.readBytes(256), 128);
            int code = in.readInt();
            Account a = session.account;
            if (a == null) {
                return status(14016);
            }
            String hash = decrypt(cipher);
            if (!a.passwordHash.isEmpty() && !a.passwordHash.equals(hash)) {
                return status(14016);
            }
            Account other = s.store().byPhone(bare(phone));
            if (other != null && other != a) {
                return status(14023);
            }
            if (!useCode(state, phone + "/3", code)) {
                return status(14016);
            }
            a.passwordHash = hash;
            a.phone = bare(phone);
            a.authed = true;
            BytesWriter w = new BytesWriter();
            w.writeShort(14015);
            w.writeString(a.account, 48);
            return w.toByteArray();
        });

        // 8192 user info of the logged-in account -> 8193 status; 14017: account 48, nickname 64, avatar 128, authed,
        // money, flowers, throughcard, income, works (longs), isauthor, setting (long)
        s.on(8192, (session, in) -> {
            Account a = session.account;
            if (a == null) {
                return status(14018);
            }
            BytesWriter w = new BytesWriter();
            w.writeShort(14017);
            w.writeString(a.account, 48);
            w.writeString(a.nickName, 64);
            w.writeString(a.imgUrl, 128);
            w.writeByte(a.authed ? 1 : 0);
            w.writeLong(a.money);
            w.writeLong(a.flowers);
            w.writeLong(a.throughcard);
            w.writeLong(a.income);
            w.writeLong(a.works);
            w.writeByte(a.isauthor);
            w.writeLong(a.setting);
            return w.toByteArray();
        });

        // 8464 change the logged-in user's attributes: JSON 4096 ({"cover": the avatar's path}) -> 8465 status 14020
        s.on(8464, (session, in) -> {
            Account a = session.account;
            if (a == null) {
                return status(14021);
            }
            String json = in.readString(4096);
            String cover = field(json, "cover");
            if (cover != null) {
                a.imgUrl = cover;
            }
            return status(14020);
        });

        // WeChat's web API: a confirmed sign-in code for the user's access token, the token for the user's info
        s.http("/sns/oauth2/access_token", ex -> {
            // WeChat also requires appid, secret and grant_type and answers with a refresh token;
            // this reads only the code, and the token it gives never expires despite expires_in.
            String openId = state.weChatCodes.remove(StandInServer.params(ex).getOrDefault("code", ""));
            if (openId == null) {
                StandInServer.respondJson(ex, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                return;
            }
            String token = newToken();
            state.weChatTokens.put(token, openId);
            StandInServer.respondJson(ex, "{\"access_token\":" + quote(token) + ",\"expires_in\":7200,\"openid\":"
                    + quote(openId) + ",\"scope\":\"snsapi_userinfo\"}");
        });
        s.http("/sns/userinfo", ex -> {
            Map<String, String> p = StandInServer.params(ex);
            // WeChat's reply also has province, city, country and privilege; this one holds only
            // the four fields weChatAuthorize stored.
            String openId = state.weChatTokens.get(p.getOrDefault("access_token", ""));
            StandInServer.respondJson(ex, openId == null || !openId.equals(p.get("openid"))
                    ? "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}" : state.weChatUsers.get(openId));
        });
        // WeChat's avatars: one plain colour each, from the open id
        s.http("/sns/head/", ex -> {
            BufferedImage image = new BufferedImage(132, 132, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(ex.getRequestURI().getPath().hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 132, 132);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            StandInServer.respond(ex, 200, "image/png", out.toByteArray());
        });

        // The image server: an avatar upload (the PNG as the body) -> {"url": its path here}; GET /head/<name>
        s.http("/upload/head", ex -> {
            String name = UUID.randomUUID().toString().replace("-", "") + ".png";
            state.heads.put(name, StandInServer.readAll(ex.getRequestBody()));
            StandInServer.respondJson(ex, "{\"url\":" + quote("head/" + name) + "}");
        });
        s.http("/head/", ex -> {
            byte[] image = state.heads.get(ex.getRequestURI().getPath().substring("/head/".length()));
            if (image == null) {
                StandInServer.respond(ex, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.respond(ex, 200, "image/png", image);
            }
        });
    }

    /** Logs the session in, remembers the device for a later kick, and answers 10000. */
    private static byte[] loggedIn(Session session, Account a, String[] device) {
        session.account = a;
        a.data.put("loginTime", System.currentTimeMillis());
        a.data.put("loginDevice", device);
        BytesWriter w = new BytesWriter();
        w.writeShort(10000);
        w.writeString(a.account, 48);
        w.writeString(a.token, 32);
        w.writeString(a.phone.isEmpty() ? "" : "+86" + a.phone, 16);
        return w.toByteArray();
    }

    /** 10008: the stored token is no longer the account's, another device logged in since: when and what. */
    private static byte[] kicked(Account a) {
        String[] device = (String[]) a.data.getOrDefault("loginDevice", new String[] {"", "", ""});
        BytesWriter w = new BytesWriter();
        w.writeShort(10008);
        w.writeLong((Long) a.data.getOrDefault("loginTime", 0L));
        w.writeString(device[1], 64);
        w.writeShort(0);
        w.writeString(device[0], 8);
        w.writeString(device[2], 64);
        return w.toByteArray();
    }

    private static byte[] registered(Account a) {
        BytesWriter w = new BytesWriter();
        w.writeShort(10100);
        w.writeString(a.account, 48);
        w.writeString(a.token, 32);
        return w.toByteArray();
    }

    private static byte[] status(int code) {
        BytesWriter w = new BytesWriter();
        w.writeShort(code);
        return w.toByteArray();
    }

    /** A WeChat token must be one the WeChat stand-in gave for that user; QQ and ZhangYue tokens just present. */
    private static boolean tokenValid(State state, byte type, String openId, String openToken) {
        return type == 1 ? openId.equals(state.weChatTokens.get(openToken)) : !openToken.isEmpty();
    }

    private static Account byOpenId(StandInServer s, byte type, String openId) {
        for (Account a : s.store().accounts.values()) {
            if (a.openType == type && a.openId.equals(openId)) {
                return a;
            }
        }
        return null;
    }

    /** A code is good once, while it is the one last sent for that number and purpose. */
    private static boolean useCode(State state, String key, int code) {
        long[] sent = state.codes.get(key);
        if (sent == null || sent[0] != code) {
            return false;
        }
        state.codes.remove(key);
        return true;
    }

    private static String decrypt(byte[] cipher) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            return new String(rsa.doFinal(cipher), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String bare(String phone) {
        return phone.startsWith("+86") ? phone.substring(3) : phone;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A string field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    private static String quote(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }
}
