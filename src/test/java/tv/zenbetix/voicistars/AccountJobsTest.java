package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.activity.RoutingActivity;
import tv.zenbetix.voicistars.ui.activity.SplashActivity;

public class AccountJobsTest extends AppTestCase {

    @Test
    public void routingOpensSplashWhenLoggedOutAndMainWithAnAccount() {
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), started(routing).getComponent().getClassName());
        assertTrue(routing.isFinishing());

        newUser("secret1");
        routing = Robolectric.buildActivity(RoutingActivity.class).setup().get();
        Intent main = started(routing);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
