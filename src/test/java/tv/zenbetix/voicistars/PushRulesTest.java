/*
 * Each test pushes notifications through the app's Urban Airship notification factory with
 * `receive`, shared from SettingsPushTrackingTest, which posts them under the given id and returns
 * their text. The results are checked against Robolectric's NotificationManager shadow and the
 * per-tag JSON that gcm.PushManager stores. Opened broadcasts from `urbanAirshipBroadcast` reach
 * the app's receiver only once the main looper is idled. setUp clears the static star flag first,
 * since the tile texts depend on it.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.zenbetix.voicistars.SettingsPushTrackingTest.receive;
import static tv.zenbetix.voicistars.SettingsPushTrackingTest.urbanAirshipBroadcast;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The alert rewriting of gcm/PushManager's notification factory and the stored state StarsReceiver clears. */
public class PushRulesTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushManager push;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // isNewStar is static, so a star received in an earlier test would otherwise change which
        // tile text this test gets.
        SettingsPushTrackingTest.resetPush();
        push = UAirship.shared().getPushManager();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void aStarPushReplacesStarAndTileNotificationsAndTheNextTilesAnnounceTheNewImage() throws Exception {
        // Trace: star at id 1, tile at id 2, then a second star at id 3. That star gets the
        // discovery text, cancels notifications 1 and 2, resets the tile state to "{}" and stores
        // notifId 3 for the star.
        receive(push, 1, "star");
        receive(push, 2, "tile");
        assertEquals("L'image mystère vient d'être découverte !", receive(push, 3, "star"));
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(shadowOf(notifications).getNotification(2));
        assertEquals("{}", stored("tile"));
        assertEquals(3, tv.zenbetix.voicistars.gcm.PushManager.INSTANCE.getStoredNotification(app, "star").getInt("notifId"));

        // The first tile after a star announces the new image with one tile revealed, and the star
        // notification 3 is left posted.
        assertEquals("Une nouvelle image mystère est disponible avec une case dévoilée !", receive(push, 4, "tile"));
        assertNotNull(shadowOf(notifications).getNotification(3));
        // The second tile counts 2 and replaces notification 4, so the stored nbTiles becomes 2.
        assertEquals("Une nouvelle image mystère est disponible avec 2 cases dévoilées !", receive(push, 5, "tile"));
        assertNull(shadowOf(notifications).getNotification(4));
        assertEquals(2, tv.zenbetix.voicistars.gcm.PushManager.INSTANCE.getStoredNotification(app, "tile").getInt("nbTiles"));
    }

    @Test
    public void otherPushesKeepTheirAlertAndOpeningANotificationClearsItsState() {
        // A "ranking" tag and a null tag both keep the alert "push <id>" that receive put in the
        // bundle.
        assertEquals("push 1", receive(push, 1, "ranking"));
        assertEquals("push 2", receive(push, 2, null));
        receive(push, 3, "star");
        receive(push, 4, "tile");

        // Broadcasts are only queued until the looper is idled. The second one carries a button
        // id, so it takes the action-button path of AirshipReceiver.
        app.sendBroadcast(urbanAirshipBroadcast("com.urbanairship.push.OPENED", 4, "tile"));
        app.sendBroadcast(urbanAirshipBroadcast("com.urbanairship.push.OPENED", 3, "star").putExtra("com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID", "play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", stored("tile"));
        assertEquals("{}", stored("star"));
    }

    /**
     * Returns the tag's stored JSON as text, where "{}" means the receiver or a star has cleared
     * it.
     */
    private String stored(String tag) {
        return tv.zenbetix.voicistars.gcm.PushManager.INSTANCE.getStoredNotification(app, tag).toString();
    }
}
