package testsupport;

import android.os.Looper;

import com.app.MyApplication;
import com.bean.UserInfo;
import com.common.Constant;
import com.net.BytesWriter;
import com.net.SrvUtil;
import com.standin.server.Account;
import com.standin.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on free loopback ports and points the app at it, as its server list would. */
public class StandIn extends ExternalResource {

    private StandInServer server;
    /**
     * Volatile so that the handler's write is seen by login()'s polling loop.
     */
    private volatile String sessionLoggedIn;
    /**
     * Read when the rule is built, before the test can change it, and put back in after().
     */
    private final Constant.PackageType packageType = Constant.packageType;

    /** Test-only command: logs this connection's session in as the account named in the body. */
    private static final int SESSION_LOGIN = 9990;

    @Override
    protected void before() throws Throwable {
        // Port 0 for both lets the system pick free ports; httpPort() then reports the one chosen.
        server = StandInServer.start(0, 0);
        server.on(SESSION_LOGIN, (session, body) -> {
            // The body is the account name in a 48-byte field, as login() writes it; commands that
            // read session.account then treat this session as that account.
            session.account = server.store().accounts.get(body.readString(48));
            sessionLoggedIn = session.account.account;
            return new byte[0];
        });
        // Set before the fetch below so the app asks this server, on the port it got, for its
        // server list.
        Constant.srvListUrl = "http://127.0.0.1:" + server.httpPort() + "/server/list";
        // Clearing and committing drops any account, token or stored list left by an earlier test.
        MyApplication.getInstance().editor.clear().commit();
        // Runs SrvUtil's private fetch by reflection and requires 0 from it, so each test begins
        // with the list already loaded from this server.
        assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(SrvUtil.getInstance(), "fetch"));
    }

    @Override
    protected void after() {
        // the fetches that this test's screens began end here, with the server up: no late server-list event or
        // stored list reaches the next test, and no commit is left queued when Robolectric clears the prefs' writer
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("server-list")));
        // screens of this test stay registered with the process-wide EventBus: the next test starts with a new one
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MyApplication.getInstance().connection.close();
        server.stop();
        // Removes everything under the app's root folder, so files such as a cached APK don't
        // reach the next test.
        delete(new File(Constant.ROOT));
        Constant.packageType = packageType;
    }

    /** The app's files (books, styles, downloads, the resource pack) go with the test that made them. */
    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which is then just deleted; a
        // folder's children go first because only an empty folder can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public StandInServer server() {
        return server;
    }

    /**
     * Makes an account on the stand-in and stores it in the app as the logged-in user, its connection's session
     * on the stand-in logged in too, as after the app's login.
     */
    public Account login(String phone) {
        Account account = server.store().newAccount(phone);
        MyApplication app = MyApplication.getInstance();
        // Stores the account name, token and phone as the app keeps them after logging in.
        app.editor.putString("Account", account.account).putString("Token", account.token)
                .putString("", phone).commit();
        app.userInfo = new UserInfo();
        app.userInfo.account = account.account;
        app.userInfo.nickName = account.nickName;
        BytesWriter body = new BytesWriter();
        body.writeString(account.account, 48);
        // Sent on the app's own connection, so the session logged in on the server is the one the
        // app's later commands use.
        app.connection.send(body.toByteArray(), SESSION_LOGIN);
        // Returns only once the server has run the command for this account.
        waitFor(() -> account.account.equals(sessionLoggedIn));
        return account;
    }

    /** Like {@link #waitFor}, letting the main looper's clock run too (the screens post delayed steps). */
    public static void runUntil(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms, running posts due by then; the
            // 10-second limit stays in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until {@code condition} holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper's clock, so other threads get 10 real
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what is already due on the main looper without moving its clock, then sleeps 10
            // ms so other threads get time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // waitFor declares no checked exceptions, so an interrupt ends the wait as an
                // unchecked error.
                throw new IllegalStateException(e);
            }
        }
    }
}
