package com.dorrolio.economics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.dorrolio.economics.webservice.Api;

import java.io.IOException;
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
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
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
