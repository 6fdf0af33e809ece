/*
 * A loopback HTTP server that the network layer talks to during screen tests. handle unzips gzip
 * bodies, records each body, and picks a reply by "root/MsgType", then by the bare root, then a
 * fixed error reply. It fills in the request's MsgNum and sends the reply back as XML. The static
 * helpers drive Robolectric's main looper: idleUntil polls a condition for up to 20 s, and tap
 * sends a down and an up event at a view's centre and then idles.
 */
package com.renmelio.acquiring.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renmelio.acquiring.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Processing server on the loopback address for the screen tests: answers each request by the
 * name of its root element with the reply body given for that name ("{MsgNum}" is replaced by the
 * request's message number) and keeps every request body.
 */
class ScriptedServer implements HttpHandler {

    /**
     * Matches the first element name followed by a space or '>', so <Return MsgType="Request">
     * gives "Return".
     */
    private static final Pattern ROOT = Pattern.compile("<([A-Za-z0-9]+)[ >]");
    private static final Pattern MSG_NUM = Pattern.compile("MsgNum=\"([^\"]*)\"");
    private static final Pattern MSG_TYPE = Pattern.compile("MsgType=\"([^\"]*)\"");

    private final HttpServer server;
    /**
     * Concurrent collections are used because requests are added on the server's thread while the
     * test thread reads them.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
    final List<String> requests = new CopyOnWriteArrayList<String>();

    ScriptedServer() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** root is the root element name, or "root/MsgType" for a reply to one message type only. */
    void reply(String root, String body) {
        replies.put(root, body);
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Returns the first recorded request with that root, or null, so a later request with the same
     * root is found only after the list is cleared.
     */
    String request(String root) {
        for (String request : requests) {
            if (root.equals(rootOf(request))) {
                return request;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        // Compressed bodies are unzipped before they are recorded.
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new java.util.zip.GZIPInputStream(in);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        // read returns -1 at the end of the body, which ends the loop.
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        String request = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        requests.add(request);

        Matcher msgType = MSG_TYPE.matcher(request);
        // A "root/MsgType" reply wins over a bare-root reply; String.valueOf turns a missing root
        // into "null", since ConcurrentHashMap.get rejects a null key.
        String reply = msgType.find() ? replies.get(rootOf(request) + "/" + msgType.group(1)) : null;
        if (reply == null) {
            reply = replies.get(String.valueOf(rootOf(request)));
        }
        if (reply == null) {
            // Requests with no scripted reply still get a complete XML answer.
            reply = "<Error MsgType=\"Response\"><ResultCode>99</ResultCode><ResultStr>unknown</ResultStr></Error>";
        }
        Matcher msgNum = MSG_NUM.matcher(request);
        // If the request has no MsgNum, the placeholder is replaced with an empty string.
        reply = reply.replace("{MsgNum}", msgNum.find() ? msgNum.group(1) : "");
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        // The exact body length is sent, so the reply goes out with a fixed length.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String rootOf(String xml) {
        // Drops a leading <?...?> declaration before searching for the root element.
        Matcher matcher = ROOT.matcher(xml.replaceFirst("^<\\?[^>]*\\?>", "").trim());
        return matcher.find() ? matcher.group(1) : null;
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000L;
        // The deadline is 20000 ms with 20 ms sleeps. On timeout the method returns without
        // throwing, and the caller's assertions then fail; the final idle runs any work posted
        // just before the condition became true.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the reader chooser to show, then picks its first device. */
    static void pickFirstDevice() throws Exception {
        // The chooser may come up asynchronously, so this waits for a showing dialog that contains
        // a list.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same time for down and event, with meta state 0; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        // Taps at the view's centre, then idles so that click work posted to the main thread runs
        // before the caller continues.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
