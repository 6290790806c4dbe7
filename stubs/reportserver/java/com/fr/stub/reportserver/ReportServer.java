/*
 * Stand-in for the report server (not the real server): a small HTTP server on 127.0.0.1 that
 * answers the requests of the app from the data files in stubs/reportserver/data. It also stands
 * in for the update server (version check) and the feedback server (monitor and crash posts),
 * so that nothing calls a host named in the code.
 */
package com.fr.stub.reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: routes each request by path (update and feedback addresses, static pages) or by
 * its op/cmd parameters to the handler an area registered, e.g.
 * {@code on("fs_main", "module_getfavorite", req -> ...)}.
 *
 * <p>Areas (one file each): {@link LoginArea}, {@link CatalogueArea}, {@link ReportArea},
 * {@link WriteArea}, {@link ParameterArea}, {@link FormArea}, {@link ChartArea}, {@link BIArea},
 * {@link MiscArea}. A new area is a class with a {@code register(ReportServer)} method, named in
 * {@link #registerAreas()}.
 *
 * <p>Starting a server also points the fixed-host settings of the app (system properties read
 * where those URLs are built) at it, see {@link #pointFixedHostsHere()}.
 */
public class ReportServer {
    /** Path of the report server under the host, as in the URLs the app is given. */
    public static final String SERVLET = "/WebReport/ReportServer";

    /** A handler answers one kind of request. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final Map<String, Handler> byOp = new HashMap<String, Handler>();
    private final Map<String, Handler> byPath = new HashMap<String, Handler>();
    private final List<String> unanswered = new ArrayList<String>();

    private ReportServer(int port) throws IOException {
        state = new ServerState();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in report server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        registerAreas();
    }

    private void registerAreas() {
        new LoginArea(state).register(this);
        new CatalogueArea(state).register(this);
        new ReportArea(state).register(this);
        new WriteArea(state).register(this);
        new ParameterArea(state).register(this);
        new FormArea(state).register(this);
        new ChartArea(state).register(this);
        new BIArea(state).register(this);
        new MiscArea(state).register(this);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static ReportServer start() {
        return start(0);
    }

    /** Starts on the port given (0 = a free one). */
    public static ReportServer start(int port) {
        try {
            ReportServer server = new ReportServer(port);
            server.http.start();
            server.pointFixedHostsHere();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in report server could not start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>" */
    public String root() {
        return "http://127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:<port>/WebReport/ReportServer" */
    public String url() {
        return root() + SERVLET;
    }

    public ServerState state() {
        return state;
    }

    /** Requests no handler answered ("op/cmd" or path), for whoever extends the stand-in. */
    public synchronized List<String> unanswered() {
        return new ArrayList<String>(unanswered);
    }

    /**
     * Sets the system properties that the app's fixed-host code reads (the named hosts stay the
     * defaults when a property is unset): fr.start.server (test/StartActivity),
     * fr.testload.url (test/TestLoadURL), fr.version.url (app/IFVersionHelper),
     * fr.monitor.url (tools/IFMonitor), fr.crash.url (tools/BugReportActivity).
     */
    public void pointFixedHostsHere() {
        System.setProperty("fr.start.server", url());
        System.setProperty("fr.testload.url", url() + "?reportlet=%E7%94%9F%E4%BA%A7%E7%BB%BC%E5%90%88%E7%9C%8B%E6%9D%BF.cpt");
        System.setProperty("fr.version.url", root() + "/app/AVServer?op=version");
        System.setProperty("fr.monitor.url", root() + "/monitor");
        System.setProperty("fr.crash.url", root() + "/monitor/crash/android");
    }

    // ---- registration ----

    /** Answers requests with this op and cmd (both matched without case; cmd "" = no cmd, "*" = any cmd). */
    public void on(String op, String cmd, Handler handler) {
        byOp.put(key(op, cmd), handler);
    }

    /** Answers requests to this exact path, whatever their op. */
    public void onPath(String path, Handler handler) {
        byPath.put(path, handler);
    }

    private static String key(String op, String cmd) {
        return (op == null ? "" : op.toLowerCase()) + "/" + (cmd == null ? "" : cmd.toLowerCase());
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("Cookie"),
                    exchange.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + port()
                            : exchange.getRequestHeaders().getFirst("Host"));
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (String cookie : reply.cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    Reply dispatch(Request req) throws Exception {
        Handler handler = byPath.get(req.path());
        if (handler == null) {
            handler = byOp.get(key(req.op(), req.cmd()));
        }
        if (handler == null) {
            handler = byOp.get(key(req.op(), "*"));
        }
        if (handler == null) {
            String what = req.op().isEmpty() && req.cmd().isEmpty() ? req.path() : req.op() + "/" + req.cmd();
            synchronized (this) {
                unanswered.add(what);
            }
            System.err.println("[stand-in report server] no handler for " + req);
            return Reply.status(404, "The stand-in report server does not answer " + what);
        }
        return handler.handle(req);
    }

    /** Runs the stand-in on the port given (default 8075) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8075;
        ReportServer server = start(port);
        System.out.println("Stand-in report server at " + server.url() + " (users: demo/demo, alice/alice123, w/w)");
        System.out.println("Version check: " + server.root() + "/app/AVServer?op=version; feedback posts: "
                + server.root() + "/monitor");
        Thread.currentThread().join();
    }
}
