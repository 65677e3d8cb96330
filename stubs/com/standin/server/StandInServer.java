/*
 * Stand-in for the app's game server, which can't be had: a small working replacement (JDK only) for the
 * socket protocol (com.net.Packet frames; a request N is answered as N+1) and the HTTP side (server list,
 * /book/*, pages, updates). Each area of the app registers its commands in its own *Commands class.
 * Run alone: java -cp target/classes com.standin.server.StandInServer [socketPort] [httpPort]
 */
package com.standin.server;

import com.net.BytesReader;
import com.net.Packet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Answers one request; the returned body goes back as cmd + 1 (null: no reply). */
    public interface CommandHandler {
        byte[] handle(Session session, BytesReader body) throws Exception;
    }

    private final Store store = new Store();
    private final Map<Integer, CommandHandler> commands = new ConcurrentHashMap<Integer, CommandHandler>();
    private ServerSocket serverSocket;
    private HttpServer http;

    private StandInServer() {
        http("/server/list", ex -> respondJson(ex, "{\"WebSrv\":\"127.0.0.1\",\"WebSrv_Port\":" + httpPort()
                + ",\"ImageSrv\":\"127.0.0.1\",\"ImageSrv_Port\":" + httpPort()
                + ",\"SockSrv\":\"127.0.0.1\",\"SockSrv_Port\":" + socketPort() + "}"));
        AccountCommands.register(this);
        ShopCommands.register(this);
        BookCommands.register(this);
        ReaderCommands.register(this);
        MainCommands.register(this);
        UpdateCommands.register(this);
        SingleCommands.register(this);
    }

    /** Starts on loopback; port 0 takes any free port. */
    public static StandInServer start(int socketPort, int httpPort) throws IOException {
        StandInServer server = new StandInServer();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.serverSocket = new ServerSocket(socketPort, 50, loopback);
        server.http.bind(new InetSocketAddress(loopback, httpPort), 0);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        Thread acceptor = new Thread(server::acceptLoop, "stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("stand-in server: socket " + server.socketPort() + ", http " + server.httpPort()
                + " (server list: http://127.0.0.1:" + server.httpPort() + "/server/list)");
    }

    public Store store() { return store; }

    public int socketPort() { return serverSocket.getLocalPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    public void on(int cmd, CommandHandler handler) {
        commands.put(cmd, handler);
    }

    private HttpServer httpServer() {
        if (http == null) {
            try {
                http = HttpServer.create();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return http;
    }

    public void http(String path, HttpHandler handler) {
        httpServer().createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                respond(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "stand-in-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Session session = new Session(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
            while (true) {
                Packet request = Packet.read(in);
                CommandHandler handler = commands.get(request.cmd);
                if (handler == null) {
                    System.err.println("stand-in: no command " + request.cmd);
                    continue;
                }
                byte[] reply;
                try {
                    reply = handler.handle(session, new BytesReader(request.body));
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (reply != null) {
                    session.send(request.cmd + 1, reply);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** The query string and, for a form POST, the form fields. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void respond(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void respondJson(HttpExchange ex, String json) throws IOException {
        respond(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
