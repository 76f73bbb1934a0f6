/*
 * Covers the Trax queue when a dispatch fails, the connectivity receiver that schedules a
 * dispatch, and the install-referrer receivers. It reuses resetTrackers and dispatchTrax from
 * SettingsPushTrackingTest. A local HttpServer on port 8090 answers the Trax POSTs, first with a
 * refusal and then with a response that has no headers. A default uncaught-exception handler
 * collects crashes from any thread, and the test requires that list to stay empty.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.telsanex.android.tools.analytics2.TrackingManager;
import com.telsanex.android.tools.trax.TraxManager;
import com.telsanex.android.tools.trax.service.TraxDispatcherService;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import tv.zenbetix.voicistars.ui.StarsTrackingContext;

/** Trax's queue on failed dispatches, the connectivity receiver and the install-referrer receivers. */
public class TrackingRulesTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SettingsPushTrackingTest.resetTrackers();
    }

    @Test
    public void traxMergesTheHitsOfAFailedDispatchBackIntoItsQueueAlsoAfterARestart() throws Exception {
        // One page view gives exactly one queued Trax hit, which is kept as the set expected back
        // after each failure.
        TrackingManager.trackPage(new StarsTrackingContext(app, "Home", "home", "/home"));
        await("the Trax hit", () -> TraxManager.loadQueue(app).size() == 1);
        Set<String> queued = TraxManager.loadQueue(app);

        AtomicInteger posts = new AtomicInteger();
        HttpServer trax = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
        trax.createContext("/trax", exchange -> {
            // The first POST gets a 500. Later ones are closed without any response headers, which
            // the client sees as a broken response.
            if (posts.incrementAndGet() == 1) exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Swapping the default handler catches exceptions on dispatcher threads too; the old
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        trax.start();
        try {
            SettingsPushTrackingTest.dispatchTrax(app);
            await("the refused POST merged back", () -> posts.get() == 1 && queued.equals(TraxManager.loadQueue(app)));

            // Clearing the singletons imitates a restart, so the second failure is handled by
            // freshly built managers.
            SettingsPushTrackingTest.resetTrackers();
            SettingsPushTrackingTest.dispatchTrax(app);
            await("the broken POST merged back in a new process", () -> posts.get() >= 2 && queued.equals(TraxManager.loadQueue(app)));
            // Leaves time for a late failure on another thread to reach the handler before the
            // crash list is checked.
            Thread.sleep(200);
        } finally {
            trax.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list prints as "[]", so a failure message lists the crashes.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void aConnectivityChangeSchedulesASoonDispatchOnlyWhenConnected() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A null active network means disconnected, and then no alarm may be scheduled.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is measured after the broadcast ran, so a little under the scheduled time
        // remains. Hence the window is over 3000 ms and at most 5000 ms.
        long delay = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(delay + " ms", delay > 3000 && delay <= 5000);
        // An interval of 0 means a one-shot alarm.
        assertEquals(0, alarm.interval);
        assertEquals(TraxDispatcherService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void installReferrersStoreTheReferrerAndItsUtmParameters() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring%20sale&gclid=42"));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences ref = app.getSharedPreferences("REF", 0);
        // The REF preferences keep each utm value decoded ("spring%20sale" becomes "spring sale"),
        // and a missing utm_term reads as null.
        assertEquals("google cpc spring sale null", ref.getString("utm_source", null) + " " + ref.getString("utm_medium", null)
                + " " + ref.getString("utm_campaign", null) + " " + ref.getString("utm_term", null));
        // The other receiver stores the whole referrer with each & written as %26, while the
        // existing %20 is kept.
        assertEquals("utm_source=google%26utm_medium=cpc%26utm_campaign=spring%20sale%26gclid=42",
                app.getSharedPreferences("ATPrefs", 0).getString("ATReferrer", null));

        // a broadcast without the referrer changes nothing
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("google", ref.getString("utm_source", null));
    }
}
