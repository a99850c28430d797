/*
 * Tests the OkHttpRequest wrapper against a real local HTTP server from the JDK's
 * com.sun.net.httpserver. The server's handler decodes each posted form field into received. It
 * answers a fixed JSON body with the status held in status, and declares missing extra bytes that
 * it never sends. Tests set those fields before posting, then enqueue the request with a Recorder,
 * whose await idles the main looper until a callback has run. The tests check a signed form and
 * its signature, the fields of a saved area, and which callback each kind of failure reaches.
 */
package com.beltevex.mylife.network;

import android.os.Looper;

import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkHttpRequestTest {
    private HttpServer server;
    /**
     * Maps each field name to its decoded value. A later request with the same names overwrites
     * the earlier values.
     */
    private final Map<String, String> received = new HashMap<>();
    /**
     * Read by the handler when it answers, so a test can change it between two requests.
     */
    private int status = 200;
    /** Bytes the answer declares but never sends before the connection closes. */
    private int missing = 0;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\\A" delimiter makes next() return the whole request body as one token.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            for (String pair : body.split("&")) {
                // The limit of 2 keeps any '=' inside a value, so "a=b=c" gives key "a" and value
                // "b=c".
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] answer = "{\"data\":{\"code\":\"0\"}}".getBytes(StandardCharsets.UTF_8);
            // The declared length is answer.length + missing, but only answer is written. When
            // missing is above zero, the connection closes before the client has read the whole
            // body.
            exchange.sendResponseHeaders(status, answer.length + missing);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the callback has answered. */
    private static final class Recorder implements StringCallBack {
        String success;
        ErrorInfo failed;
        ErrorInfo error;
        Thread thread;

        @Override
        public void onSuccess(String s) {
            success = s;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailed(ErrorInfo errorInfo) {
            failed = errorInfo;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            error = errorInfo;
            thread = Thread.currentThread();
        }

        /**
         * Polls every 20 ms for at most 10 s, idling the main looper each round so that callbacks
         * posted there run. On timeout it still returns, leaving the fields null for the
         * assertions to catch.
         */
        Recorder await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (thread == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /**
     * Returns lower-case hex with two digits per byte, so a byte 0x0a becomes "0a".
     */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signedFormArrivesAndAnswerReachesMainThread() throws Exception {
        Recorder recorder = new Recorder();
        OkHttpRequest.post(url()).params(MD5.getRegister("13800000000", "secret", "一只佩奇")).build()
                .enqueueToString(recorder);
        recorder.await();

        assertEquals("{\"data\":{\"code\":\"0\"}}", recorder.success);
        // The answer must be delivered on the main looper's thread, not on the thread that did the
        // network call.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        assertEquals(WebUtil.Service_User_Regist, received.get("service"));
        assertEquals("一只佩奇", received.get("nickname"));
        // Rebuilds the expected sign: WebUtil.Secert, then every other field's value in sorted key
        // order, then MD5. For fields a=1 and b=2 that is md5(secret + "12").
        List<String> keys = new ArrayList<>(received.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sign = new StringBuilder(WebUtil.Secert);
        for (String key : keys) {
            sign.append(received.get(key));
        }
        assertEquals(md5(sign.toString()), received.get("sign"));
    }

    @Test
    public void savedAreaSendsItsNameAndRadius() throws Exception {
        Recorder recorder = new Recorder();
        OkHttpRequest.post(url()).params(MD5.saveArea("学校", "37.46,121.44", "4000", RuntimeEnvironment.getApplication())).build()
                .enqueueToString(recorder);
        recorder.await();
        assertEquals("学校", received.get("area_name"));
        assertEquals("4000", received.get("length"));
    }

    @Test
    public void httpErrorGoesToOnFailedAndNoConnectionOrCutBodyToOnError() throws Exception {
        // A 500 is a completed HTTP exchange, so it must reach onFailed with 500 as the code.
        status = 500;
        Recorder failed = new Recorder();
        OkHttpRequest.post(url()).params(MD5.getLogin("1", "2")).build().enqueueToString(failed);
        failed.await();
        assertNull(failed.success);
        assertEquals(500, failed.failed.code);

        status = 200;
        // With 200 but ten bytes short, the response arrives and then breaks off, and onError must
        // get it.
        missing = 10;
        Recorder cut = new Recorder();
        OkHttpRequest.post(url()).params(MD5.getLogin("1", "2")).build().enqueueToString(cut);
        cut.await();
        assertNull(cut.success);
        assertNotNull(cut.error);

        // The URL is taken while the server is still running, because url() needs its address.
        // Once stopped, nothing listens there, and onError gets code 0.
        String closed = url();
        server.stop(0);
        Recorder error = new Recorder();
        OkHttpRequest.post(closed).params(MD5.getLogin("1", "2")).build().enqueueToString(error);
        error.await();
        assertNull(error.success);
        assertNotNull(error.error);
        assertEquals(0, error.error.code);
    }
}
