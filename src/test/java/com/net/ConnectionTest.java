/*
 * Checks the socket layer as BaseActivity exposes it: where the server addresses end up, how a
 * reply reaches the topmost screen, and how a failed request is reported. Screen records every
 * callback as a string, packets as "cmd:text" and net events as "status cmd". That way the order
 * and the content of the callbacks can be compared in one list.
 */
package com.net;

import com.activity.BaseActivity;
import com.app.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Rule
    public StandIn standIn = new StandIn();

    public static class Screen extends BaseActivity {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onPacketReceived(byte[] data, int cmd) {
            // The reply body is read back as a 16-byte string, the same width the handler writes
            // it with.
            events.add(cmd + ":" + new BytesReader(data).readString(16));
        }

        @Override
        public void onNetEvent(int cmd) {
            events.add("status " + cmd);
        }
    }

    @Test
    public void serverListFillsThePrefs() {
        MyApplication app = MyApplication.getInstance();
        assertEquals("127.0.0.1", app.preferences.getString("WebSrv", ""));
        assertEquals(standIn.server().httpPort(), app.preferences.getInt("WebSrv_Port", 0));
        assertEquals(standIn.server().socketPort(), app.preferences.getInt("SockSrv_Port", 0));
    }

    @Test
    public void replyReachesTheTopScreen() {
        // The handler reads the request's 8-byte string and answers with a 16-byte one.
        standIn.server().on(9000, (session, body) -> {
            BytesWriter reply = new BytesWriter();
            reply.writeString("echo " + body.readString(8), 16);
            return reply.toByteArray();
        });
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A null body is sent first, and the test expects it back as a net event rather than a
        // packet, ahead of the echo.
        screen.sendRequest(null, 4112);
        BytesWriter request = new BytesWriter();
        request.writeString("hello", 8);
        screen.sendRequest(request.toByteArray(), 9000);
        StandIn.waitFor(() -> screen.events.size() == 2);
        assertEquals("status 4112", screen.events.get(0));
        // The reply is delivered under 9001, not under the 9000 it was sent as.
        assertEquals("9001:echo hello", screen.events.get(1));
    }

    @Test
    public void requestWithoutServerReportsFailure() {
        standIn.server().stop();
        // With the server stopped and the socket port pointed at 1, nothing answers, and the
        // request's command comes back as a net event.
        MyApplication.getInstance().editor.putInt("SockSrv_Port", 1).commit();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.sendRequest(new byte[0], 8192);
        StandIn.waitFor(() -> !screen.events.isEmpty());
        assertEquals("status 8192", screen.events.get(0));
    }
}
