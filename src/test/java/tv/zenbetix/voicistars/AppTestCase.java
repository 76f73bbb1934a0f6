package tv.zenbetix.voicistars;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import gameserver.GameServer;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import tv.zenbetix.voicistars.data.account.StarsAccountHelper;
import tv.zenbetix.voicistars.data.model.User;
import tv.zenbetix.voicistars.data.network.RestService;

/** Runs the app under Robolectric against the stand-in game server (stubs/server), on the port of R.string.voici_api_url. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.Accounts.class)
public abstract class AppTestCase {
    /**
     * Counts the users newUser registered in this JVM. It is never reset, so usernames and e-mails
     * stay distinct from one test to the next.
     */
    private static int users;
    static GameServer server;

    /** Robolectric's AccountManager lacks notifyAccountAuthenticated, which the app calls after storing the password. */
    @Implements(AccountManager.class)
    public static class Accounts extends ShadowAccountManager {
        @Implementation
        protected boolean notifyAccountAuthenticated(Account account) {
            return true;
        }
    }

    @BeforeClass
    public static void startServer() {
        try {
            // The field is static, so every test class after the first reuses the running server
            // instead of opening port 8089 again.
            if (server == null) server = GameServer.start(8089);
        } catch (RuntimeException alreadyStarted) {
            // an earlier sandbox of this JVM started it
        }
    }

    /** The app's singletons outlive Robolectric's application from one test to the next. */
    @Before
    public void resetSingletons() throws Exception {
        // Cleared by reflection so that init below starts from this test's application, not from
        // the previous test's context, account and token.
        for (String name : new String[] {"ctx", "account", "token"}) {
            Field field = StarsAccountHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(StarsAccountHelper.INSTANCE, null);
        }
        StarsAccountHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Cleared before with() so the service takes this test's application and keeps no user of
        // the previous test.
        RestService.INSTANCE.setCtx(null);
        RestService.INSTANCE.setUser(null);
        RestService.INSTANCE.with(RuntimeEnvironment.getApplication());
        facebookOffline();
        // The support library's Snackbar queue too: a Snackbar still current when a test ends (its timeout went with the
        // test's looper) would hold back every Snackbar of the next test.
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        // Nulling the static drops the old manager together with its current Snackbar.
        snackbars.set(null, null);
    }

    /**
     * Each test waits at its end for the answers and Glide images it started: landing later, they would reach its windows
     * during the next test's set-up, when Robolectric has no application yet.
     */
    @After
    public void awaitStartedWork() throws Exception {
        Field engine = Glide.class.getDeclaredField("engine"), jobs = Engine.class.getDeclaredField("jobs");
        engine.setAccessible(true);
        jobs.setAccessible(true);
        // Glide's pending image jobs by key, read through its private fields "engine" and "jobs".
        // An empty map means no load is in flight.
        Map<?, ?> images = (Map<?, ?>) jobs.get(engine.get(Glide.get(RuntimeEnvironment.getApplication())));
        Dispatcher calls = ((OkHttpClient) RestService.INSTANCE.getRetrofit().callFactory()).dispatcher();
        // quiet[0] counts idle polls in a row, and any busy poll puts it back to 0. Five in a row
        // are needed because a finished call can still post work that starts another call or
        // image.
        int[] quiet = {0};
        await("the answers and images the test started", () -> (quiet[0] = images.isEmpty() && calls.runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 5);
    }

    /**
     * Facebook's SDK is kept from its background work (it would reach Facebook's servers and Google's advertising id) and
     * starts without a Facebook session, as on a new install (its state outlives Robolectric's application).
     */
    static void facebookOffline() {
        // An executor that drops every task, so the SDK's background jobs never run.
        FacebookSdk.setExecutor(command -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // Makes binding to the advertising-id service fail at once.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Initialized only after the executor and the flush behaviour are set, so its start-up
        // work also goes to the dropping executor.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // Cleared after initialization, so no token set during it survives.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Runs the main looper until the condition holds (the app's network calls run on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        // A wall-clock limit of 15 s: the network threads move in real time, which the looper's
        // clock cannot bound.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            // Runs what is due now, including callbacks the network threads posted since the last
            // poll.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition never held within the 15 s.
        fail("timed out waiting for " + what);
    }

    /** Registers a new user through the app's RestService, which stores the account as after a registration. */
    public static User newUser(String password) {
        // The counter keeps usernames distinct within a run. nanoTime keeps e-mails apart from
        // those registered earlier on a server that kept running.
        String email = "player" + (++users) + "." + System.nanoTime() + "@voici.fr";
        User[] created = new User[1];
        RestService.INSTANCE.registerUser(new User(email, password, "Ana", "Lys", "ana" + users, null, 0, null, "android", true, 0, 0, 0, 0),
                new RestService.SimpleCallbackImpl<User>() {
                    @Override
                    public void onResponse(User user) {
                        created[0] = user;
                    }
                });
        // A failed registration never fills created[0], so it ends in await's timeout rather than
        // returning null.
        await("registration", () -> created[0] != null);
        return created[0];
    }

    /** The activity that the given one started last. */
    public static Intent started(Activity activity) {
        // Takes the intent off the shadow's queue: a second call gives the next one, or null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All texts shown under a view. */
    public static String texts(View view) {
        // A view that is not visible adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Each non-empty text ends in a newline, which the assertions use as a separator, e.g. "3
        // étoiles\n0.99 EUR\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Depth-first, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
