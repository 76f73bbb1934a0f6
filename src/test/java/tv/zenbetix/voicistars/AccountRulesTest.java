/*
 * Checks how the app renews a refused session, shows Facebook errors and lets the profile editor
 * change e-mail and password, against the game server on port 8089. Each test registers fresh
 * users through newUser and then damages the session by hand: a stale bearer token, a nulled token
 * field, or a changed or cleared stored password. It then calls GET /users/me through me to see
 * whether RestService and StarsAccountHelper recover. me and logIn turn the asynchronous callbacks
 * into plain return values by polling with await.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.zenbetix.voicistars.AccountJobsTest.error;
import static tv.zenbetix.voicistars.AccountJobsTest.facebookLogsIn;
import static tv.zenbetix.voicistars.AccountJobsTest.fill;
import static tv.zenbetix.voicistars.AccountJobsTest.forgetAccount;
import static tv.zenbetix.voicistars.AccountJobsTest.screen;

import android.accounts.AccountManager;
import android.view.View;
import com.facebook.AccessToken;
import com.telsanex.voicistars.R;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import tv.zenbetix.voicistars.data.account.StarsAccountHelper;
import tv.zenbetix.voicistars.data.model.User;
import tv.zenbetix.voicistars.data.network.RestService;
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.activity.SplashActivity;

public class AccountRulesTest extends AppTestCase {

    /**
     * The request sent with "Bearer stale" is refused and replayed after a new log-in. The new
     * token must differ from both the registration token and the stale one, and must be written
     * back to the AccountManager under the helper's token type.
     */
    @Test
    public void aRefusedSessionIsRenewedWithTheStoredPasswordAndTheNewTokenKeptElseTheCallFails() throws Exception {
        User user = newUser("secret1");
        // The token stored at registration, kept to prove that the renewal produced a different
        // one.
        String first = StarsAccountHelper.INSTANCE.getToken();
        StarsAccountHelper.INSTANCE.setToken("Bearer stale");
        assertEquals(user.getEmail(), me()[0]);
        String renewed = StarsAccountHelper.INSTANCE.getToken();
        assertTrue(renewed.startsWith("Bearer ") && !renewed.equals(first) && !renewed.equals("Bearer stale"));
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals(renewed, accounts.peekAuthToken(StarsAccountHelper.INSTANCE.getAccount(), StarsAccountHelper.INSTANCE.getTOKEN_TYPE()));

        // an account without a stored token
        Field token = StarsAccountHelper.class.getDeclaredField("token");
        // Clearing both the helper's field and the AccountManager's copy leaves no token anywhere,
        // so the call can only succeed by logging in with the stored password.
        token.setAccessible(true);
        token.set(StarsAccountHelper.INSTANCE, null);
        accounts.setAuthToken(StarsAccountHelper.INSTANCE.getAccount(), StarsAccountHelper.INSTANCE.getTOKEN_TYPE(), null);
        assertEquals(user.getEmail(), me()[0]);
        assertTrue(StarsAccountHelper.INSTANCE.getToken().startsWith("Bearer "));

        // a stored password that the server refuses is tried once, then the call fails
        StarsAccountHelper.INSTANCE.setPassword("changed");
        // The helper now holds a password the server refuses, so the renewal log-in fails and the
        // original 401 reaches onError as the HTTP status line.
        StarsAccountHelper.INSTANCE.setToken("Bearer stale");
        assertEquals("HTTP 401 Unauthorized", me()[1]);

        // With no stored password and no Facebook session (resetSingletons cleared it), nothing
        // can renew the token: the 401 comes back and the stale token is left in place.
        accounts.setPassword(StarsAccountHelper.INSTANCE.getAccount(), null);
        StarsAccountHelper.INSTANCE.setToken("Bearer stale");
        assertEquals("HTTP 401 Unauthorized", me()[1]);
        assertEquals("Bearer stale", StarsAccountHelper.INSTANCE.getToken());
    }

    /**
     * The account has no password, so only the Facebook access token made current here can renew
     * the session; getting the login back shows that path was taken.
     */
    @Test
    public void aRefusedSessionOfAFacebookAccountIsRenewedWithTheFacebookToken() {
        newUser("secret1");
        String fb = AccountJobsTest.linkFacebook();
        AccountManager.get(RuntimeEnvironment.getApplication()).setPassword(StarsAccountHelper.INSTANCE.getAccount(), null);
        // Builds a Facebook session from the linked token, with application id "0", user id
        // "fb-user", no permissions and null for the remaining fields.
        AccessToken.setCurrentAccessToken(new AccessToken(fb, "0", "fb-user", Collections.emptySet(), null, null, null, null));
        StarsAccountHelper.INSTANCE.setToken("Bearer stale");
        assertEquals(StarsAccountHelper.INSTANCE.getLogin(), me()[0]);
        assertNotEquals("Bearer stale", StarsAccountHelper.INSTANCE.getToken());
    }

    /**
     * First, a second user tries to link a Facebook account already linked to the first user; the
     * server's message shows and the user stays without Facebook. Then a log-in from the
     * connection form with an unknown Facebook token is refused and stores no account.
     */
    @Test
    public void facebookErrorsShowTheirMessage() throws Exception {
        newUser("secret1");
        String taken = AccountJobsTest.linkFacebook();
        forgetAccount(this);
        newUser("secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        facebookLogsIn(main, taken);
        await("the refused link", () -> screen(main).contains("Cet email est déjà utilisé"));
        assertFalse(StarsAccountHelper.INSTANCE.isFbUser());
        AccountJobsTest.idle(4); // the Snackbar's time runs out

        forgetAccount(this);
        SplashActivity splash = AccountJobsTest.connectionForm();
        // The nanoTime suffix makes this Facebook token unknown to the server on every run.
        facebookLogsIn(splash, "fb-unknown-" + System.nanoTime());
        await("the refused log-in", () -> screen(splash).contains("Aucun compte n'est lié à ce compte Facebook"));
        assertFalse(StarsAccountHelper.INSTANCE.hasAccount());
    }

    /**
     * The other user's e-mail must be rejected on the e-mail field's layout. Typing a new password
     * then reveals the confirmation field, and after saving only the new password logs in.
     */
    @Test
    public void editProfileRefusesAUsedEmailAndChangesThePasswordWhenOneIsTyped() {
        User other = newUser("secret1");
        forgetAccount(this);
        User user = newUser("secret1");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        fill(edit, R.id.register_user_email, other.getEmail());
        edit.findViewById(R.id.button_connect).performClick();
        await("the used e-mail", () -> "Cet email est déjà utilisé".equals(error(edit, R.id.register_user_email_input_layout)));

        fill(edit, R.id.register_user_email, user.getEmail(), R.id.register_user_password, "newpass");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.register_user_password_confirm_input_layout).getVisibility());
        fill(edit, R.id.register_user_password_confirm, "newpass");
        edit.findViewById(R.id.button_connect).performClick();
        // RESULT_CANCELED is 0, so any other code means the activity called setResult once the
        // save was answered.
        await("the save", () -> shadowOf(edit).getResultCode() != 0);
        forgetAccount(this);
        assertEquals("Email ou mot de passe incorrect", logIn(user.getEmail(), "secret1"));
        assertEquals(null, logIn(user.getEmail(), "newpass"));
    }

    /** The e-mail (or the error) that GET /users/me answers through the app's RestService. */
    static String[] me() {
        String[] out = new String[2];
        RestService.INSTANCE.getUser(new RestService.SimpleCallbackImpl<User>() {
            @Override
            public void onResponse(User user) {
                out[0] = user.getEmail();
            }

            @Override
            public void onError(String message) {
                out[1] = message;
            }
        });
        await("GET /users/me", () -> out[0] != null || out[1] != null);
        return out;
    }

    /** Null when the server accepts these credentials, else its message. */
    static String logIn(String email, String password) {
        // A separate done flag is needed because a success leaves out[0] null, which is also what
        // the method returns for an accepted log-in.
        String[] out = new String[1];
        boolean[] done = new boolean[1];
        RestService.INSTANCE.loginUser(email, password, new RestService.SimpleCallbackImpl<User>() {
            @Override
            public void onResponse(User user) {
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                out[0] = message;
                done[0] = true;
            }
        });
        await("the log-in", () -> done[0]);
        return out[0];
    }
}
