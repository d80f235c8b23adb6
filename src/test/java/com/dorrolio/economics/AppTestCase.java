package com.dorrolio.economics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.dorrolio.economics.webservice.Api;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRouting;

/**
 * Base of the tests: the app as the manifest starts it (App, a phone screen), with every request
 * of Api.client sent to the stand-in server in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    private OkHttpClient routed;

    @Before
    public void routeToStandIn() {
        AppRouting.routeApp();
        routed = Api.client;
        // Api keeps its headers in a static map: drop a token left by an earlier test.
        Api.refreshHeaders();
    }

    /**
     * Waits for the AsyncTasks this test started (they run one after another), so none of them
     * writes into the next test's App.
     */
    @After
    public void finishTasks() throws InterruptedException {
        Api.client = routed;
        awaitTasks();
    }

    private static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    /** Waits for the AsyncTasks started so far and runs their results on the main looper. */
    protected static void tasksFinish() throws InterruptedException {
        awaitTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every request of Api.client fails as with no connection (the app reports 997). */
    protected void serverDown() {
        Api.client = routed.newBuilder().addInterceptor(chain -> {
            throw new IOException("server down");
        }).build();
    }

    /** Every request of Api.client gets this status and body. */
    protected void serverAnswers(int code, String body) {
        Api.client = routed.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build()).build();
    }

    /** Requests to this path wait until the returned latch is counted down, then fail as with no connection. */
    protected CountDownLatch heldThenFailed(String path) {
        CountDownLatch release = new CountDownLatch(1);
        Api.client = Api.client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals(path)) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new IOException("no connection");
            }
            return chain.proceed(chain.request());
        }).build();
        return release;
    }

    /**
     * Starts a server on this machine that answers /files/NAME with the stand-in's file NAME and
     * this Content-Disposition header ("%s" becomes NAME); returns its base URL.
     */
    protected static String filesWith(String disposition) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] body = Files.readAllBytes(Path.of("stubs/server/data/files", name));
            ex.getResponseHeaders().set("Content-Disposition", String.format(disposition, name));
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every answer of Api.client comes with this text of its body replaced. */
    protected void answersWith(String text, String replacement) {
        Api.client = Api.client.newBuilder().addInterceptor(chain -> {
            Response answer = chain.proceed(chain.request());
            MediaType type = answer.body().contentType();
            return answer.newBuilder().body(ResponseBody.create(answer.body().string().replace(text, replacement), type)).build();
        }).build();
    }

    protected void serverUp() {
        Api.client = routed;
    }

    /**
     * Runs the main looper's clock (animations, delayed posts, AsyncTask results) until the
     * supplier gives a value that is neither null nor false.
     */
    protected static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = supplier.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }
}
