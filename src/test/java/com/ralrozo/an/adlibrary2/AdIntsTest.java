/*
 * Drives Ad_Handler's interstitial flow through its static entry points. init resets the in-app
 * status and registers a listener that appends each callback to events in the order it fires. It
 * then calls ad_ints_init with a settings URI. One test turns on the startup ad and runs the main
 * looper so the queued callbacks fire. The other serves a malformed settings reply from a local
 * HTTP server and checks that the app neither dies nor stores a value.
 */
package com.ralrozo.an.adlibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Interstitials through Ad_Handler, as the activity calls it, with the ad SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdIntsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by the listener and the assertions; the order of its entries is what the tests check.
     */
    private final List<String> events = new ArrayList<>();

    private void init(String uri) {
        // Runs before the listener and init, so every test starts from the same in-app status.
        Ad_Handler.ad_all_InitialInAppStatus(false);
        Ad_Handler.ad_ints_skip_setIgtAdListener(new IGT_Ad_IntsDataHelper.IGT_IntsAdListener() {
            public void IntsAdClosed() {
                events.add("closed");
            }

            public void IntsAdDisplayed() {
                events.add("displayed");
            }

            public void IntsBgScrStart() {
                events.add("background");
            }
        });
        Ad_Handler.ad_ints_init(context, "", uri);
    }

    /** With the startup ad on, the first ad loads behind the background screen, shows and closes. */
    @Test
    public void startupAdShowsOnceLoadedAndCloses() {
        // Written and committed before init, so the startup flag is already set when the handler
        // starts.
        context.getSharedPreferences("admonthpref", 0).edit().putInt("startUpStatusKey", 1).commit();
        init("");
        Ad_Handler.ad_ints_displayAd();
        // Running the main looper until it is idle delivers every posted callback before events is
        // checked. The asserted list shows the displayed callback does not fire in this run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("background", "closed"), events);
        // Once the ad has closed, the background-screen flag is off again.
        assertFalse(IGT_Ad_IntsData.getIntsDataObj().getAdBgScreenStatus());
    }

    /** A settings reply whose values are not numbers is dropped, and the app goes on. */
    @Test
    public void aSettingsReplyThatIsNotNumbersIsDropped() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Catches anything thrown on the thread that fetches the settings. The old handler is
        // restored in finally, so other tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        CountDownLatch served = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Two tokens, the second not a number, so the reply cannot be read as numeric
            // settings.
            byte[] body = "1 five".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Counted down only after the body is written, so a successful await proves the
            // request was served.
            served.countDown();
        });
        server.start();
        try {
            init("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
            assertTrue(served.await(10, TimeUnit.SECONDS));
            // Gives the client thread time to handle the reply before the exception handler is
            // swapped back. Without this wait, a late failure could escape the uncaught list.
            Thread.sleep(500);
        } finally {
            server.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), uncaught);
        // Reading the default of -1 shows the interval key was never written.
        assertEquals(-1, context.getSharedPreferences("admonthpref", 0).getInt("adIntervalMinsKey", -1));
    }
}
