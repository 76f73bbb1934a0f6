/*
 * Covers the settings screen's push and link preferences, the tile alert texts with the dismissal
 * that clears their state, and the analytics trackers with a Trax dispatch answered by a local
 * HTTP server. Several static helpers here are also called by PushRulesTest and TrackingRulesTest.
 * These include `receive`, which builds and posts a notification the way Urban Airship does, and
 * `dispatchTrax`, which fires the Trax alarm and runs its service. Work posted to the main looper
 * runs when the looper is idled after each click or broadcast. Results produced off the test
 * thread are polled through await instead of being asserted once.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.evtelin.TrackingClient;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.sun.net.httpserver.HttpServer;
import com.telsanex.android.tools.analytics.AnswersTracker;
import com.telsanex.android.tools.analytics.GgaTracker;
import com.telsanex.android.tools.analytics.GgaV2Tracker;
import com.telsanex.android.tools.analytics.TraxTracker;
import com.telsanex.android.tools.analytics.XitiTracker;
import com.telsanex.android.tools.attribution.AttributionSdk;
import com.telsanex.android.tools.trax.TraxManager;
import com.telsanex.android.tools.trax.service.TraxDispatcherService;
import com.telsanex.voicistars.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.activity.SettingsActivity;

public class SettingsPushTrackingTest extends AppTestCase {

    /** The trackers and the push factory keep static state that outlives one test's Application. */
    @Before
    public void resetTrackersAndPush() throws Exception {
        resetTrackers();
        resetPush();
    }

    /**
     * Clears the static star flag by reflection, so tile alerts start from the no-star texts.
     */
    static void resetPush() throws Exception {
        Field newStar = tv.zenbetix.voicistars.gcm.PushManager.class.getDeclaredField("isNewStar");
        newStar.setAccessible(true);
        newStar.set(null, false);
    }

    public static void resetTrackers() throws Exception {
        // Each of these types holds its singleton in a private static field named instance.
        // Nulling it makes the next use build a fresh one, much as a new process would.
        for (Class<?> type : new Class<?>[] {XitiTracker.class, GgaTracker.class, GgaV2Tracker.class, TraxTracker.class,
                AnswersTracker.class, TraxManager.class, AttributionSdk.class, TrackingClient.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The Answers stub is a static singleton whose event list would otherwise keep earlier
        // tests' events.
        Answers.getInstance().events.clear();
    }

    @Test
    public void settingsSwitchPushTagsAndStartRateSuggestAndShare() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment prefs = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_frag);
        PushManager push = UAirship.shared().getPushManager();
        // Sets the starting tag set that the clicks below toggle. Unticking tile and general
        // leaves star and ranking; flipping star, ranking and tile then leaves only tile.
        tv.zenbetix.voicistars.gcm.PushManager.INSTANCE.registerAllTags();

        click(prefs, R.string.key_preferences_push_new_tile);
        click(prefs, R.string.key_preferences_push_general);
        assertEquals(new HashSet<>(Arrays.asList("star", "ranking")), push.getTags());
        click(prefs, R.string.key_preferences_push_new_star);
        click(prefs, R.string.key_preferences_push_ranking);
        click(prefs, R.string.key_preferences_push_new_tile);
        assertEquals(new HashSet<>(Arrays.asList("tile")), push.getTags());

        // The master push switch turns user notifications off and disables the dependent star
        // preference; a second click turns both back on.
        click(prefs, R.string.key_preferences_push);
        assertFalse(push.getUserNotificationsEnabled());
        assertFalse(pref(prefs, R.string.key_preferences_push_new_star).isEnabled());
        click(prefs, R.string.key_preferences_push);
        assertTrue(push.getUserNotificationsEnabled());
        assertTrue(pref(prefs, R.string.key_preferences_push_new_star).isEnabled());

        // The joined view texts are passed as the failure message, so a mismatch shows what the
        // screen held.
        assertTrue(texts(prefs.getView()), texts(prefs.getView()).contains("Version 1.0.0\n"));
        // Each link preference starts an activity, and the last started intent is read back after
        // the click.
        click(prefs, R.string.key_preferences_rate);
        assertEquals("market://details?id=com.telsanex.voicistars", started(activity).getDataString());
        click(prefs, R.string.key_preferences_suggest);
        Intent mail = started(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@voicistars.fr", mail.getDataString());
        click(prefs, R.string.key_preferences_share);
        // Share is wrapped in a chooser, so the text sits on the inner intent in EXTRA_INTENT.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Viens jouer à Voici Stars avec moi ! https://play.google.com/store/apps/details?id=com.telsanex.voicistars",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushIsSetUpAtStartTileAlertsAreRewrittenAndTheReceiverClearsTheirState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushManager push = UAirship.shared().getPushManager();
        // Notifications are switched on by the app's own start-up, without any click.
        assertTrue(push.getUserNotificationsEnabled());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // With no star seen, tile texts count tiles: the first gives the one-tile text, the second
        // gives "2 new tiles" and replaces notification 11.
        assertEquals("Une nouvelle case vient d'être dévoilée !", receive(push, 11, "tile"));
        assertEquals("2 nouvelles cases viennent d'être dévoilées !", receive(push, 12, "tile"));
        assertNull(shadowOf(notifications).getNotification(11));
        assertEquals(2, tv.zenbetix.voicistars.gcm.PushManager.INSTANCE.getStoredNotification(app, "tile").getInt("nbTiles"));

        // Dismissing clears the stored tile state, so the next tile counts from one again.
        app.sendBroadcast(urbanAirshipBroadcast("com.urbanairship.push.DISMISSED", 12, "tile"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", tv.zenbetix.voicistars.gcm.PushManager.INSTANCE.getStoredNotification(app, "tile").toString());
        assertEquals("Une nouvelle case vient d'être dévoilée !", receive(push, 13, "tile"));
    }

    @Test
    public void screensReachEachTrackerSwitchedOnAndTraxPostsItsQueue() throws Exception {
        newUser("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity must give one attribution session, an Answers content view for
        // /open and a queued Trax hit for /open.
        await("attribution session and page hits", () -> mat() != null && mat().sessionCount == 1
                && answered("/open") && TraxManager.loadQueue(main).toString().contains("\"url\":\"/open\""));

        Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.action_share));
        // One share click must give exactly one event hit in each Google Analytics tracker plus
        // the "home share" custom event.
        await("share event hits", () -> events(GgaTracker.class).size() == 1 && events(GgaV2Tracker.class).size() == 1
                && Answers.getInstance().events.stream().anyMatch(e -> e instanceof CustomEvent && ((CustomEvent) e).eventName.equals("home share")));
        Map<String, String> event = events(GgaTracker.class).get(0);
        // Category, action and label come from the screen and the share, and &tid is the tracker's
        // id.
        assertEquals(Arrays.asList("home", "share", "default", "UA-00000000-0"),
                Arrays.asList(event.get("&ec"), event.get("&ea"), event.get("&el"), event.get("&tid")));
        assertTrue(hits(GgaTracker.class).stream().anyMatch(hit -> "screenview".equals(hit.get("&t")) && hit.get("&cd").matches("/open|/home")));
        // TrackingClient never creates its singleton, so that tracker stays switched off.
        assertNull(field(TrackingClient.class, "instance"));

        // The handler runs on the server's thread, so the list must be safe to read from the test
        // thread.
        List<String> posted = new CopyOnWriteArrayList<>();
        // Port 8090 and path /trax are where Trax posts in this build. TrackingRulesTest binds the
        // same port, so the server must be stopped in finally.
        HttpServer trax = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
        trax.createContext("/trax", exchange -> {
            String post;
            try (InputStream body = exchange.getRequestBody()) {
                // Records method, X-Trax-App header and body as one line, so the checks below are
                // plain string tests.
                post = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Trax-App") + " "
                        + new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A 200 with length -1 sends no body, which counts as a successful dispatch.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            posted.add(post); // once answered: the test then stops this server
        });
        trax.start();
        try {
            dispatchTrax(RuntimeEnvironment.getApplication());
            await("the Trax POST", () -> !posted.isEmpty());
        } finally {
            trax.stop(0);
        }
        // One POST carries both the page hit and the share event in its user_actions array.
        assertTrue(posted.get(0), posted.get(0).startsWith("POST voicistars {\"user_actions\":["));
        assertTrue(posted.get(0), posted.get(0).contains("\"url\":\"/open\""));
        assertTrue(posted.get(0), posted.get(0).contains("\"event\":\"home_share_default_\""));
        // The queue is emptied only once the 200 answer has been read.
        await("the queue emptied once the POST is answered", () -> TraxManager.loadQueue(main).isEmpty());
    }

    /** Fires the alarm that Trax scheduled and runs the service it starts, as Android would. */
    static void dispatchTrax(Application app) {
        // Robolectric records alarms and started services without running them. The test therefore
        // fires the next alarm, checks that it started TraxDispatcherService, and drives that
        // service's onStartCommand itself.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TraxDispatcherService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(TraxDispatcherService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    /**
     * Yields null until AttributionSdk has built its singleton, so await can poll it safely from
     * the start.
     */
    private static MobileAppTracker mat() {
        return field(AttributionSdk.class, "instance") == null ? null : ((AttributionSdk) field(AttributionSdk.class, "instance")).matSdk;
    }

    private static boolean answered(String page) {
        // Iterating a Collections.synchronizedList needs the list's own lock, because trackers may
        // add events meanwhile.
        synchronized (Answers.getInstance().events) {
            for (AnswersEvent<?> event : Answers.getInstance().events) {
                if (page.equals(event.attributes.get("contentId"))) return true;
            }
        }
        return false;
    }

    private static List<Map<String, String>> hits(Class<?> tracker) {
        Object instance = field(tracker, "instance");
        // Copies the hits so later hits from other threads can't change the list while the caller
        // reads it; an uncreated tracker gives an empty list.
        return instance == null ? new ArrayList<>() : new ArrayList<>(((Tracker) field(instance, "tracker")).sentHits);
    }

    private static List<Map<String, String>> events(Class<?> tracker) {
        List<Map<String, String>> events = new ArrayList<>();
        // Keeps only event hits, dropping screenviews, by the &t type key.
        for (Map<String, String> hit : hits(tracker)) if ("event".equals(hit.get("&t"))) events.add(hit);
        return events;
    }

    /**
     * A Class owner reads a static field, and any other owner reads an instance field. Reflection
     * failures become AssertionError, so the test fails with the cause.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What Urban Airship does with a push: the app's factory builds the notification, which is then posted. */
    static String receive(PushManager push, int id, String tag) {
        Bundle bundle = new Bundle();
        // The alert is "push <id>", so untouched pushes are told apart by id. A null tag is stored
        // as given, like a push without a tag.
        bundle.putString("com.urbanairship.push.ALERT", "push " + id);
        bundle.putString("tag", tag);
        android.app.Notification notification = push.getNotificationFactory().createNotification(new PushMessage(bundle), id);
        // Posting under the same id lets later pushes be checked for cancelling or replacing this
        // one through the shadow.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).notify(id, notification);
        return shadowOf(notification).getContentText().toString();
    }

    /** The broadcast Urban Airship sends to the app's receiver when a notification is opened or dismissed. */
    static Intent urbanAirshipBroadcast(String action, int id, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        // The package and category match the app's receiver. The id extra is what makes
        // AirshipReceiver build its NotificationInfo with this id.
        return new Intent(action).setPackage("com.telsanex.voicistars").addCategory("com.telsanex.voicistars")
                .putExtra("com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE", bundle).putExtra("com.urbanairship.push.NOTIFICATION_ID", id);
    }

    private static Preference pref(PreferenceFragment prefs, int key) {
        return prefs.findPreference(prefs.getString(key));
    }

    /** Clicks the preference's row in the fragment's list, as the user does. */
    private static void click(PreferenceFragment prefs, int key) {
        // Rows are matched by identity with the fragment's Preference, and the click goes through
        // performItemClick as a tap would. After the click, the looper is idled so the listener's
        // posted work runs. A key with no row fails the test.
        ListView list = prefs.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref(prefs, key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + prefs.getString(key));
    }
}
