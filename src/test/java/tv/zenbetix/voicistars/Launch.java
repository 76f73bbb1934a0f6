package tv.zenbetix.voicistars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.telsanex.voicistars.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android does (the manifest's MAIN/LAUNCHER intent) against the stand-in server already running on
 * this machine, follows the activities it starts and prints each screen. With LOGIN=email:password (or -Dlogin=...) it
 * goes on through the splash to the e-mail form and logs in. Not a *Test class: run it with -Dtest=Launch (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.Accounts.class)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() throws Exception {
        AppTestCase.facebookOffline();
        // The same intent the launcher sends. follow returns the last activity it started.
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String login = System.getProperty("login", System.getenv("LOGIN"));
        // Stops after printing unless a login is given and the last screen is the splash.
        if (login == null || login.isEmpty() || screen.findViewById(R.id.splash_container) == null) return;

        View next = screen.findViewById(R.id.button_onboarding_next);
        // Onboarding shows only when its Next button is visible. Two clicks, then the button on
        // the page tagged 2, open the e-mail form.
        if (next != null && next.isShown()) {
            next.performClick();
            next.performClick();
            // The tagged view's parent holds that page's buttons.
            View connect = (View) screen.findViewById(R.id.onboarding_viewpager).findViewWithTag(2).getParent();
            connect.findViewById(R.id.button_action_2).performClick();
            settle(10);
            print(screen, "connection form");
        }
        // With limit 2 the password may itself contain ':'; with no ':' at all the password is
        // empty.
        String[] emailAndPassword = login.split(":", 2);
        ((EditText) screen.findViewById(R.id.user_email)).setText(emailAndPassword[0]);
        ((EditText) screen.findViewById(R.id.user_password)).setText(emailAndPassword.length > 1 ? emailAndPassword[1] : "");
        screen.findViewById(R.id.button_connect).performClick();
        // At most 150 steps of settle(1), about 15 s of sleep. The loop ends early once an
        // activity is started or the connect button shows again.
        for (int i = 0; i < 150 && shadowOf(app).peekNextStartedActivity() == null && !screen.findViewById(R.id.button_connect).isShown(); i++) {
            settle(1);
        }
        // No activity was started, so the form stayed up; its message is printed.
        if (shadowOf(app).peekNextStartedActivity() == null) print(screen, "log-in refused");
        // peek left the intent in place; this call takes it, and follow returns at once on null.
        follow(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the activity the intent names, prints it once its delays and calls have run, and so on for each one it starts. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // Loads the component's class by name; asSubclass throws if it is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // 30 steps: 3 s of looper time plus 3 s of real sleep.
            settle(30);
            // Only the launch intent surely carries an action.
            print(activity, intent.getAction() != null ? intent.getAction() : "started by the app");
        }
        return activity;
    }

    /** Runs the main looper for a while in steps of 100 ms, giving the app's network threads time to answer. */
    private static void settle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void print(Activity activity, String how) {
        System.out.println("\n=== " + activity.getClass().getSimpleName() + " (" + how + ")\n"
                + AppTestCase.texts(activity.getWindow().getDecorView()).trim());
    }
}
