package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rennolin.apollo.model.Sight;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the sights API stand-in (stubs/api) on the port that strings.xml names, once per test
 * run, runs the main looper until the app's HTTP callbacks have arrived, and walks the app to a
 * screen as a user would.
 */
class SightsApi {
    static final int PORT = 8585;
    private static Process sServer;
    private static HttpServer sBadServer;

    static synchronized void start() throws Exception {
        if (sBadServer != null) {
            sBadServer.stop(0);
            sBadServer = null;
        }
        if (sServer != null && sServer.isAlive())
            return;
        sServer = new ProcessBuilder("python3", new File("stubs/api/sights_server.py").getAbsolutePath(),
                String.valueOf(PORT)).redirectErrorStream(true).redirectOutput(new File("target/sights_server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", PORT)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the sights API stand-in did not start");
    }

    static synchronized void stop() throws Exception {
        if (sServer != null) {
            sServer.destroy();
            sServer.waitFor();
            sServer = null;
        }
    }

    /**
     * Puts a server in the stand-in's place that answers every request with a body that is not
     * JSON; returns its count of requests.
     */
    static synchronized AtomicInteger serveBadResponses() throws Exception {
        stop();
        AtomicInteger requests = new AtomicInteger();
        sBadServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        sBadServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "<html>maintenance</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sBadServer.start();
        return requests;
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds (at most
     * about 10 s).
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out waiting for the app");
    }

    /**
     * Launches the app as its launcher does and returns the intent it opens the list with.
     */
    static Intent launch() throws Exception {
        start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SightListActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Taps the sight at this position of the list and returns the intent that opens its detail.
     */
    static Intent openSight(int position) throws Exception {
        SightListActivity list = Robolectric.buildActivity(SightListActivity.class, launch()).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list);
        listView.performItemClick(listView.getChildAt(position), position, position);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SightDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /**
     * Opens the detail of the sight at this position of the list and waits for its content.
     */
    static SightDetailActivity openDetail(int position) throws Exception {
        SightDetailActivity detail = Robolectric.buildActivity(SightDetailActivity.class, openSight(position)).setup().get();
        await(() -> detail.findViewById(R.id.context_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Gives the sight that the intent carries under this key an id that the API doesn't know.
     */
    static Intent forUnknownSight(Intent intent, int keyId) {
        String key = RuntimeEnvironment.getApplication().getString(keyId);
        Sight sight = intent.getExtras().getParcelable(key);
        sight.setSightId(99);
        return intent.putExtra(key, sight);
    }

    /**
     * Waits for an alert dialog and returns its message.
     */
    static String awaitDialogMessage() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
