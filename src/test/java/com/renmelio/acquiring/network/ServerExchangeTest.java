/*
 * Starts a JDK HttpServer on a free loopback port and writes its address into the app's "server"
 * preference. Requests then go through the application's HttpRequestManager, and the test checks
 * both ends: the bodies and Content-Encoding headers the server received, and which Receiver
 * callback fired. The handler answer echoes the request's root element and MsgNum with a
 * configurable ResultCode. It can also gzip the reply, send no body, or drop a set number of
 * connections. The last test uses the older InternetReader path instead. The lists are
 * CopyOnWriteArrayList and the flags volatile because the server's handler thread writes them
 * while the test thread reads them.
 */
package com.renmelio.acquiring.network;

import android.content.Context;
import android.os.Looper;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.request.CloseSessionRequest;
import com.renmelio.acquiring.network.request.NoTranslateFoundRequest;
import com.renmelio.acquiring.network.request.objects.StatementTranslate;
import com.renmelio.acquiring.network.response.BaseResponse;
import com.renmelio.acquiring.network.response.CloseSessionResponse;
import com.renmelio.acquiring.network.response.NoTranslateFoundResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.fenvavo.utils.network.HttpRequestManager;
import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.util.MappedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {

    private HttpServer server;
    /**
     * Each received body in arrival order, already unzipped when the request was gzipped; dropped
     * attempts are recorded too.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<String>();
    /**
     * Content-Encoding of each request, or "none" when the header is absent, in the same order as
     * bodies.
     */
    private final List<String> encodings = new CopyOnWriteArrayList<String>();
    /**
     * How many upcoming requests are answered by closing the exchange with no response. Each
     * request decrements it, so it goes below zero afterwards, which still means "answer
     * normally".
     */
    private final AtomicInteger dropFirst = new AtomicInteger();
    /**
     * ResultCode placed in every reply; tests change it between sends.
     */
    private volatile String replyCode = "00";
    private volatile boolean gzipReply;
    private volatile boolean noBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", url()).commit();
        // The address is stored first, and only then is initNetworkBlock called, so network setup
        // runs with this test's server in place.
        AcquiringApplication.app.initNetworkBlock();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void requestGoesToTheServerSettingAndTheReplyReachesTheReceiver() throws Exception {
        Receiver receiver = send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, null);

        assertEquals("success", receiver.outcome);
        assertEquals("00", receiver.response.getResultCode());
        String body = bodies.get(0);
        assertTrue(body, body.startsWith("<CloseSession MsgType=\"Request\" MsgNum=\""));
        assertTrue(body, body.contains("<Session>S-1</Session>"));
        // The request body is checked both for what it must carry and for the
        // authRequestDataCollector text it must not contain.
        assertFalse(body, body.contains("authRequestDataCollector"));
    }

    @Test
    public void resultCodeSplitsRepliesIntoSuccessAndError() throws Exception {
        // "i1" still counts as success while "05" is an error, so success is not limited to "00".
        replyCode = "i1";
        assertEquals("success", send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, null).outcome);
        replyCode = "05";
        assertEquals("error", send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, null).outcome);
    }

    @Test
    public void replyWithoutBodyEndsInAnException() throws Exception {
        // A 204 reply with no body ends in onException rather than onError.
        noBody = true;

        assertEquals("exception", send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, null).outcome);
    }

    @Test
    public void longBodiesGoGzippedShortOnesPlainAndGzippedRepliesAreRead() throws Exception {
        gzipReply = true;
        // Text of 300 characters makes the NoTranslateFound body long enough to be gzipped, while
        // the short CloseSession body goes plain, so encodings reads ["gzip", "none"]. Both
        // replies are gzipped and both succeed, so the client unpacks gzip replies.
        char[] text = new char[300];
        Arrays.fill(text, 'x');
        NoTranslateFoundRequest longRequest = new NoTranslateFoundRequest("eng",
                Arrays.asList(new StatementTranslate(new String(text))));

        assertEquals("success", send(longRequest, NoTranslateFoundResponse.class, null).outcome);
        assertEquals("success", send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, null).outcome);

        assertEquals(Arrays.asList("gzip", "none"), encodings);
        assertTrue(bodies.get(0), bodies.get(0).contains(new String(text)));
    }

    @Test
    public void failedAttemptIsRepeatedAndLastFailureIsReported() throws Exception {
        HttpRequestManager manager = AcquiringApplication.app.getRequestManager();
        // Uses the same URL and the default configuration's scheme. With it, one dropped
        // connection is retried once and two dropped connections use up the attempts, as the two
        // halves below show.
        HttpClientConfiguration twoAttempts = HttpClientConfiguration.createConfiguration(url(),
                manager.getClientConfiguration().getScheme(), true, 2, 2);

        // The first attempt is dropped and the second answered: onRepeat reports 1, and the server
        // sees two identical bodies, so the retry resends the same message including its MsgNum.
        dropFirst.set(1);
        Receiver repeated = send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, twoAttempts);
        assertEquals("success", repeated.outcome);
        assertEquals(1, repeated.repeats);
        assertEquals(2, bodies.size());
        assertEquals(bodies.get(0), bodies.get(1));

        bodies.clear();
        // Both attempts are dropped, so onException fires with an IOException as the cause of the
        // MappedException.
        dropFirst.set(2);
        Receiver failed = send(new CloseSessionRequest("S-1"), CloseSessionResponse.class, twoAttempts);
        assertEquals("exception", failed.outcome);
        assertTrue(String.valueOf(failed.exception.getCause()), failed.exception.getCause() instanceof IOException);
    }

    @Test
    public void oldPathRoutesCode31ToSessionTimeoutAndFailuresToNetworkError() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        // Overrides the three callbacks to record which one fired, in order.
        InternetReader reader = new InternetReader(null) {
            @Override
            public void requestFinished(String response) {
                calls.add("finished");
            }

            @Override
            public void isSessionTimeout() {
                calls.add("timeout");
            }

            @Override
            public void onNetworkError(IOException e) {
                calls.add("network");
            }
        };
        String hold = "<Hold MsgType=\"Request\" MsgNum=\"1\"><Session>S-1</Session></Hold>";

        // A reply code of "31" goes to isSessionTimeout, "00" goes to requestFinished, and
        // loopback port 1 goes to onNetworkError. waitFor after each asynchronous call keeps the
        // recorded order fixed.
        replyCode = "31";
        reader.doAsyncRequest(hold, url());
        waitFor(calls, 1);
        replyCode = "00";
        reader.doAsyncRequest(hold, url());
        waitFor(calls, 2);
        reader.doAsyncRequest(hold, "http://127.0.0.1:1");
        waitFor(calls, 3);

        assertEquals(Arrays.asList("timeout", "finished", "network"), calls);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        encodings.add(encoding == null ? "none" : encoding);
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(encoding)) {
            in = new GZIPInputStream(in);
        }
        String body = new String(readAll(in), StandardCharsets.UTF_8);
        bodies.add(body);
        // getAndDecrement compares the old value: with dropFirst 2, the first two requests see 2
        // and 1 and are dropped, and the third sees 0 and is answered.
        if (dropFirst.getAndDecrement() > 0) {
            exchange.close();
            return;
        }
        if (noBody) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }

        // root is the text between '<' and the first space: "<CloseSession MsgType=..." gives
        // "CloseSession". (?s) lets the greedy pattern cross newlines, so the last MsgNum
        // attribute is taken. If none is found, replaceFirst returns the whole body.
        String root = body.substring(1, body.indexOf(' '));
        String msgNum = body.replaceFirst("(?s).*MsgNum=\"([^\"]*)\".*", "$1");
        byte[] reply = ("<" + root + " MsgType=\"Response\" MsgNum=\"" + msgNum + "\"><ResultCode>" + replyCode
                + "</ResultCode><ResultStr>text</ResultStr></" + root + ">").getBytes(StandardCharsets.UTF_8);
        if (gzipReply) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream zipper = new GZIPOutputStream(zipped);
            zipper.write(reply);
            zipper.close();
            reply = zipped.toByteArray();
            // The header tells the client to unzip; the length sent below is the compressed
            // length.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /**
     * Reads in 4096-byte chunks until read reports no more bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    private Receiver send(Mappable request, Class<? extends Mappable> responseClass,
                          HttpClientConfiguration configuration) throws Exception {
        Receiver receiver = new Receiver();
        // The request runs off the test thread and its callback arrives through the main looper.
        // The loop therefore idles that looper every 20 ms for up to 20 s. On timeout the receiver
        // comes back with outcome null, which fails the caller's assertion.
        AcquiringApplication.app.getRequestManager().executePostRequest(request, responseClass, receiver, configuration);
        long end = System.currentTimeMillis() + 20000L;
        while (receiver.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
        return receiver;
    }

    /**
     * Polls the list size for up to 20 s without idling the looper. On timeout it returns quietly,
     * so the final assertion shows what did arrive.
     */
    private static void waitFor(List<String> calls, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000L;
        while (calls.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
    }

    /**
     * Records the last callback as outcome together with its response or exception; repeats holds
     * the latest attempt number passed to onRepeat.
     */
    private static class Receiver implements NetworkRequestCallbackReceiver<BaseResponse> {
        String outcome;
        BaseResponse response;
        MappedException exception;
        int repeats;

        @Override
        public void onSuccess(BaseResponse response) {
            this.response = response;
            outcome = "success";
        }

        @Override
        public void onError(BaseResponse response) {
            this.response = response;
            outcome = "error";
        }

        @Override
        public void onException(MappedException e) {
            exception = e;
            outcome = "exception";
        }

        @Override
        public void onRepeat(int attemptNumber) {
            repeats = attemptNumber;
        }
    }
}
