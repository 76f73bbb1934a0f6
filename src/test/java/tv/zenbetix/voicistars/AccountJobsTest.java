/*
 * Robolectric tests of the account journeys: routing, onboarding, e-mail log-in, password reset,
 * registration, Facebook log-in and linking, profile editing, account deletion, log-out and deep
 * links. Activities are built with Robolectric and driven by clicks. Results are read from the
 * intents they start, TextInputLayout errors, window texts, AccountManager, StarsAccountHelper and
 * the push manager. Answers from RestService come back asynchronously, so tests wait with await.
 * E-mails and Facebook tokens include System.nanoTime, so each run uses new ones. The static
 * helpers at the end fill forms, open the connection form, drop the device's account and stand in
 * for Facebook's log-in and for the gallery, crop and camera activities.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.telsanex.voicistars.R;
import com.urbanairship.UAirship;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import tv.zenbetix.voicistars.data.Consts;
import tv.zenbetix.voicistars.data.account.StarsAccountHelper;
import tv.zenbetix.voicistars.data.model.User;
import tv.zenbetix.voicistars.data.model.network.FbResponse;
import tv.zenbetix.voicistars.data.network.RestService;
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.activity.RegisterActivity;
import tv.zenbetix.voicistars.ui.activity.RoutingActivity;
import tv.zenbetix.voicistars.ui.activity.SplashActivity;
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity;
import tv.zenbetix.voicistars.ui.mvp.main.game.GameFragment;
import tv.zenbetix.voicistars.ui.mvp.main.history.HistoryFragment;
import tv.zenbetix.voicistars.ui.mvp.main.profile.ProfileFragment;
import tv.zenbetix.voicistars.ui.mvp.main.ranking.RankingFragment;

public class AccountJobsTest extends AppTestCase {
    /**
     * The account type used to look up the app's accounts in AccountManager.
     */
    static final String TYPE = "com.telsanex.voicistars.type.account";

    @Test
    public void routingOpensSplashWhenLoggedOutAndMainWithAnAccount() {
        // setup() takes the activity through create, start and resume. With no account, routing
        // starts Splash and finishes itself.
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), started(routing).getComponent().getClassName());
        assertTrue(routing.isFinishing());
        // A deep link does not change the target while no account exists: Splash is still started.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("voicistars://ranking"));
        routing = Robolectric.buildActivity(RoutingActivity.class, link).setup().get();
        assertEquals(SplashActivity.class.getName(), started(routing).getComponent().getClassName());

        // Once newUser has made an account, the same routing starts Main instead.
        newUser("secret1");
        routing = Robolectric.buildActivity(RoutingActivity.class).setup().get();
        Intent main = started(routing);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        routing = Robolectric.buildActivity(RoutingActivity.class, link).setup().get();
        main = started(routing);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The host of the deep link, here "ranking", is passed on to Main as the deep-link extra.
        assertEquals("ranking", main.getStringExtra(Consts.INSTANCE.getDEEPLINK_EXTRA_KEY()));
    }

    @Test
    public void onboardingShowsItsPagesThePushOptInAndTheConnectPageOnce() {
        // splash() already idles for one second after setup, so the onboarding is in place.
        SplashActivity splash = splash();
        ViewPager pager = splash.findViewById(R.id.onboarding_viewpager);
        LinearLayout dots = splash.findViewById(R.id.onboarding_viewpager_indicator);
        View next = splash.findViewById(R.id.button_onboarding_next);
        // One indicator dot per onboarding page, so three pages are expected.
        assertEquals(3, dots.getChildCount());
        assertTrue(screen(splash).contains("Bienvenue sur Voici Stars"));

        next.performClick();
        // Gives the page change one second of looper time. The current dot is then drawn at 1.5
        // times its size.
        idle(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1.5f, dots.getChildAt(1).getScaleX(), 0.01f);
        // The push opt-in button is found by its tag among the pager's pages.
        View push = pager.findViewWithTag(Consts.INSTANCE.getONBOARDING_POSITION_PUSH());
        assertEquals("Activer les notifications", ((TextView) push).getText().toString());
        push.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("preferences_push", false));
        // Compared as sets, so the order in which the tags were added does not matter.
        assertEquals(new HashSet<>(Consts.INSTANCE.getPUSH_TAGS()), UAirship.shared().getPushManager().getTags());
        idle(1);
        // After another second, the page shows that notifications are on.
        assertTrue(screen(splash).contains("Les notifications activées"));

        next.performClick();
        idle(1);
        // On the last page the next button reads "Créer un compte" and opens RegisterActivity.
        assertEquals("Créer un compte", ((TextView) next).getText().toString());
        next.performClick();
        assertEquals(RegisterActivity.class.getName(), started(splash).getComponent().getClassName());
        // The e-mail choice is the button_action_2 of the parent of the view tagged for the
        // connect page.
        View email = ((View) pager.findViewWithTag(Consts.INSTANCE.getONBOARDING_POSITION_CONNECT()).getParent())
                .findViewById(R.id.button_action_2);
        email.performClick();
        // Choosing e-mail hides the onboarding and shows the connection form in the same activity.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_onboarding_container).getVisibility());
        assertTrue(splash.findViewById(R.id.user_email).isShown());

        // A second Splash has no pager at all and opens straight on the form, so the onboarding is
        // shown only once.
        SplashActivity again = splash();
        assertNull(again.findViewById(R.id.onboarding_viewpager));
        assertTrue(again.findViewById(R.id.user_email).isShown());
    }

    @Test
    public void logInWithEmailAndPassword() {
        User user = newUser("secret1");
        // The account is removed from the device only, so the server still knows the user for the
        // log-in below.
        forgetAccount(this);
        SplashActivity splash = connectionForm();
        // Both checks fail locally: the text is not an e-mail, and "abc" is below the
        // four-character minimum.
        logIn(splash, "not-an-email", "abc");
        assertEquals("Email invalide", error(splash, R.id.user_email_input_layout));
        assertEquals("Le mot de passe doit contenir au moins 4 caractères", error(splash, R.id.user_password_input_layout));

        // A wrong password yields the server's message, and no account is stored.
        logIn(splash, user.getEmail(), "wrong1");
        await("the server's message", () -> screen(splash).contains("Email ou mot de passe incorrect"));
        assertFalse(StarsAccountHelper.INSTANCE.hasAccount());

        // A successful log-in stores an account named after the e-mail with a Bearer token, keeps
        // the password, turns on notifications with the e-mail as alias and finishes Splash.
        logIn(splash, user.getEmail(), "secret1");
        await("Main", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        Account[] accounts = AccountManager.get(splash).getAccountsByType(TYPE);
        assertEquals(user.getEmail(), accounts[0].name);
        assertTrue(AccountManager.get(splash).peekAuthToken(accounts[0], StarsAccountHelper.INSTANCE.getTOKEN_TYPE()).startsWith("Bearer "));
        assertEquals("secret1", StarsAccountHelper.INSTANCE.getPassword());
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertEquals(user.getEmail(), UAirship.shared().getPushManager().getAlias());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resetPasswordAnswersForAKnownAndAnUnknownEmail() {
        User user = newUser("secret1");
        forgetAccount(this);
        SplashActivity splash = connectionForm();
        ((EditText) splash.findViewById(R.id.user_email)).setText(user.getEmail());
        // With a known e-mail, the message repeats the address the reset mail was sent to.
        splash.findViewById(R.id.button_forgotten_password).performClick();
        await("the message", () -> screen(splash).contains("Un email pour changer votre mot de passe a été envoyé à " + user.getEmail()));

        ((EditText) splash.findViewById(R.id.user_email)).setText("nobody." + System.nanoTime() + "@voici.fr");
        // The unknown address is new on each run, so the server answers that no account exists.
        splash.findViewById(R.id.button_forgotten_password).performClick();
        await("the error", () -> screen(splash).contains("Aucun compte n'existe pour cet email"));
    }

    @Test
    public void registerValidatesRefusesAUsedEmailAndOpensMainWithTheAvatarSent() throws Exception {
        // The other user's e-mail is reused later to get the "already used" error from the server.
        User other = newUser("secret1");
        forgetAccount(this);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty form sets all three errors before anything is sent.
        register.findViewById(R.id.button_connect).performClick();
        assertEquals("Le pseudo est obligatoire", error(register, R.id.register_user_nickname_input_layout));
        assertEquals("Email invalide", error(register, R.id.register_user_email_input_layout));
        assertEquals("Le mot de passe doit contenir au moins 4 caractères", error(register, R.id.register_user_password_input_layout));

        // The avatar is picked before the form is filled. The bytes it returns are the ones
        // expected back from the server.
        byte[] avatar = pickAvatar(register);
        fill(register, R.id.register_user_nickname, "lea", R.id.register_user_email, other.getEmail(),
                R.id.register_user_password, "secret2", R.id.register_user_password_confirm, "secret3");
        // The different confirmation is caught locally, on the confirmation field.
        register.findViewById(R.id.button_connect).performClick();
        assertEquals("Les mots de passe ne correspondent pas", error(register, R.id.register_user_password_confirm_input_layout));
        fill(register, R.id.register_user_password_confirm, "secret2");
        register.findViewById(R.id.button_connect).performClick();
        // The used e-mail is refused by the server, so its error shows up only after a wait.
        await("the used e-mail", () -> "Cet email est déjà utilisé".equals(error(register, R.id.register_user_email_input_layout)));

        String email = "lea." + System.nanoTime() + "@voici.fr";
        fill(register, R.id.register_user_email, email);
        register.findViewById(R.id.button_connect).performClick();
        await("Main", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(register).getComponent().getClassName());
        assertEquals(email, StarsAccountHelper.INSTANCE.getUserDetails().getEmail());
        // The image URL holds a {size} placeholder. The bytes served at 320x320 must equal the
        // nine bytes written as the crop result.
        String image = StarsAccountHelper.INSTANCE.getUserDetails().getImage().replace("{size}", "320x320");
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(avatar, in.readAllBytes());
        }
    }

    @Test
    public void facebookLogInFromSplash() throws Exception {
        User user = newUser("secret1");
        // The token is linked while the account is still on the device. After forgetAccount, the
        // Facebook log-in on Splash must bring back that same user.
        String fb = linkFacebook();
        forgetAccount(this);
        SplashActivity splash = connectionForm();
        facebookLogsIn(splash, fb);
        await("Main", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        // The Facebook log-in stores the user's e-mail as the login, marks the account as a
        // Facebook one and keeps a Bearer token.
        assertEquals(user.getEmail(), StarsAccountHelper.INSTANCE.getLogin());
        assertTrue(StarsAccountHelper.INSTANCE.isFbUser());
        assertTrue(StarsAccountHelper.INSTANCE.getToken().startsWith("Bearer "));
    }

    @Test
    public void linkFacebookFromMain() throws Exception {
        User user = newUser("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String fb = "fb-" + System.nanoTime();
        // From Main, a Facebook log-in links the token to the current account. The server then
        // logs in with that token to the same e-mail.
        facebookLogsIn(main, fb);
        await("the link", () -> StarsAccountHelper.INSTANCE.isFbUser());
        assertEquals(user.getEmail(), facebookLoginOnServer(fb));
    }

    @Test
    public void linkFacebookFromEditProfile() throws Exception {
        User user = newUser("secret1");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The Facebook button shows while the account has no link. After linking, a new
        // EditProfile hides it.
        assertTrue(edit.findViewById(R.id.button_facebook).isShown());
        String fb = "fb-" + System.nanoTime();
        facebookLogsIn(edit, fb);
        await("the link", edit::isFinishing);
        // Linking ends the screen with the edited result code.
        assertEquals(Consts.INSTANCE.getKEY_EDIT_PROFILE_RESULT_EDITED_CODE(), shadowOf(edit).getResultCode());
        assertEquals(user.getEmail(), facebookLoginOnServer(fb));
        edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.button_facebook).getVisibility());
    }

    @Test
    public void editProfileIsPrefilledValidatedAndSaved() throws Exception {
        User user = newUser("secret1");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Picks an avatar first, so saving also goes through the avatar path.
        pickAvatar(edit);
        assertEquals(user.getEmail(), text(edit, R.id.register_user_email));
        assertEquals(user.getUsername(), text(edit, R.id.register_user_nickname));
        assertEquals("Ana", text(edit, R.id.register_user_firstname));

        // An empty nickname and a text that is not an e-mail are both refused before anything is
        // saved.
        fill(edit, R.id.register_user_nickname, "", R.id.register_user_email, "nope");
        edit.findViewById(R.id.button_connect).performClick();
        assertEquals("Le pseudo est obligatoire", error(edit, R.id.register_user_nickname_input_layout));
        assertEquals("Email invalide", error(edit, R.id.register_user_email_input_layout));

        fill(edit, R.id.register_user_nickname, "anabel", R.id.register_user_email, user.getEmail(), R.id.register_user_lastname, "Roz");
        edit.findViewById(R.id.button_connect).performClick();
        // Success is seen through the result code. The screen and its button stay shown
        // afterwards.
        await("the edited result", () -> shadowOf(edit).getResultCode() == Consts.INSTANCE.getKEY_EDIT_PROFILE_RESULT_EDITED_CODE());
        assertTrue(edit.findViewById(R.id.button_connect).isShown());
        User[] saved = new User[1];
        // The user is fetched again from the server to check that the new nickname and last name
        // were stored.
        RestService.INSTANCE.getUser(new RestService.SimpleCallbackImpl<User>() {
            @Override
            public void onResponse(User response) {
                saved[0] = response;
            }
        });
        await("the user", () -> saved[0] != null);
        assertEquals("anabel", saved[0].getUsername());
        assertEquals("Roz", saved[0].getLastname());
    }

    @Test
    public void deleteAccountAfterTheConfirmation() {
        User user = newUser("secret1");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.button_delete).performClick();
        // Deletion asks for confirmation first. Only the dialog's positive button goes on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("Splash", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), started(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
        // No account of the app's type is left on the device.
        assertEquals(0, AccountManager.get(edit).getAccountsByType(TYPE).length);
        String[] error = new String[1];
        // Logging in again with the old credentials is refused, which shows that the server
        // account is gone too.
        RestService.INSTANCE.loginUser(user.getEmail(), "secret1", new RestService.SimpleCallbackImpl<User>() {
            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        await("the refused log-in", () -> error[0] != null);
        assertEquals("Email ou mot de passe incorrect", error[0]);
    }

    @Test
    public void logOutFromTheMenu() {
        newUser("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(Consts.INSTANCE.getHOME_POSITION_PROFILE());
        // The profile tab, with one second of looper time, gives the options menu that holds the
        // log-out item.
        idle(1);
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.action_logout));
        assertEquals(SplashActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, AccountManager.get(main).getAccountsByType(TYPE).length);
        assertFalse(StarsAccountHelper.INSTANCE.hasAccount());
        // Log-out also turns off user notifications in the push manager.
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }

    @Test
    public void deepLinksOpenEachTab() {
        newUser("secret1");
        // The position of each host in hosts is the tab it must open, and fragments holds the
        // fragment expected at the same position.
        String[] hosts = {"game", "history", "ranking", "profile"};
        Class<?>[] fragments = {GameFragment.class, HistoryFragment.class, RankingFragment.class, ProfileFragment.class};
        for (int tab = 0; tab < hosts.length; tab++) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("voicistars://" + hosts[tab]));
            // The intent that routing starts is the one used to build Main, so the deep-link extra
            // arrives as it would from routing.
            Intent main = started(Robolectric.buildActivity(RoutingActivity.class, link).setup().get());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            idle(1);
            assertEquals(hosts[tab], tab, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).getCurrentItem());
            assertEquals(fragments[tab], activity.getSupportFragmentManager().findFragmentById(R.id.frag_container).getClass());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("voicistars://profile"));
        // A Main that is already running gets the routed intent through newIntent and must switch
        // to the profile tab, position 3.
        controller.newIntent(started(Robolectric.buildActivity(RoutingActivity.class, link).setup().get()));
        idle(1);
        MainActivity running = controller.get();
        assertEquals(3, ((AHBottomNavigation) running.findViewById(R.id.bottom_navigation)).getCurrentItem());
        assertTrue(running.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof ProfileFragment);
    }

    // helpers

    static void idle(int seconds) {
        // Moves the main looper's clock ahead and runs every task due within that many seconds,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1);
        return splash;
    }

    static SplashActivity connectionForm() {
        // Marks the onboarding as shown, so Splash opens on the connection form. apply updates the
        // in-memory value at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Consts.INSTANCE.getPREFS_KEY_HAS_SHOWN_ONBOARDING(), true).apply();
        return splash();
    }

    static void logIn(Activity splash, String email, String password) {
        fill(splash, R.id.user_email, email, R.id.user_password, password);
        splash.findViewById(R.id.button_connect).performClick();
    }

    static String screen(Activity activity) {
        // Reads the whole window through its decor view instead of one view id.
        return texts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int layout) {
        // Returns null when the layout has no error, so assertEquals can also check that an error
        // is absent.
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Takes pairs of view id and text, as in fill(a, idA, "x", idB, "y"). An odd count or a
     * non-Integer id makes the cast or the i + 1 index fail.
     */
    static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Removes the account from the device only, as on a new install. */
    static void forgetAccount(AppTestCase test) {
        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(StarsAccountHelper.INSTANCE.getAccount());
        // Also clears the current Facebook token, so a later Facebook log-in starts from none.
        AccessToken.setCurrentAccessToken(null);
        try {
            // Singletons are reset so that the app reads the device state again. A checked
            // exception becomes an AssertionError so the test fails.
            test.resetSingletons();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Links a new Facebook token to the logged-in account through the app's RestService. */
    static String linkFacebook() {
        // The nanoTime suffix keeps the token unused on the server from one run to the next.
        String fb = "fb-" + System.nanoTime();
        FbResponse[] linked = new FbResponse[1];
        RestService.INSTANCE.linkFbUser(fb, new RestService.SimpleCallbackImpl<FbResponse>() {
            @Override
            public void onResponse(FbResponse response) {
                linked[0] = response;
            }
        });
        await("the Facebook link", () -> linked[0] != null);
        return fb;
    }

    /** The e-mail of the account the server logs in with this Facebook token. */
    static String facebookLoginOnServer(String fb) {
        User[] user = new User[1];
        RestService.INSTANCE.loginFbUser(fb, new RestService.SimpleCallbackImpl<User>() {
            @Override
            public void onResponse(User response) {
                user[0] = response;
            }
        });
        await("the Facebook log-in", () -> user[0] != null);
        // The e-mail of the user the server returns for this token, read after await has seen the
        // answer.
        return user[0].getEmail();
    }

    /** What Facebook's log-in hands back: the current token, then the result to the callback the activity registered. */
    @SuppressWarnings("unchecked")
    static void facebookLogsIn(StarsBaseActivity activity, String fb) throws Exception {
        Set<String> permissions = new HashSet<>(Arrays.asList(Consts.INSTANCE.getFACEBOOK_PERMISSIONS()));
        // The token string is fb, with "0" and "fb-user" as application and user ids. It carries
        // the permissions the app asks for.
        AccessToken token = new AccessToken(fb, "0", "fb-user", permissions, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // The callback manager keeps its callbacks in a private map keyed by request code. The
        // entry for the Login request code is the one the activity registered.
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        Object login = ((Map<Integer, Object>) callbacks.get(activity.getCallbackManager()))
                .get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        // That entry holds the activity's FacebookCallback in a private field. onSuccess is called
        // on it with a result that has no denied permissions.
        Field callback = login.getClass().getDeclaredField("val$callback");
        callback.setAccessible(true);
        ((FacebookCallback<LoginResult>) callback.get(login)).onSuccess(new LoginResult(token, permissions, Collections.emptySet()));
    }

    /** Picks a picture from the gallery and crops it, answering for both outside activities; the camera, asked next, gets a file of its own. */
    static byte[] pickAvatar(Activity activity) throws Exception {
        // Granting storage and camera up front means no permission prompt stands between the click
        // and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_register_avatar).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 starts the gallery pick, which is checked through its GET_CONTENT action.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        // The picked file gets eight bytes, which differ from the nine cropped bytes. A match on
        // the server can therefore only come from the crop.
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] cropped = {9, 8, 7, 6, 5, 4, 3, 2, 1};
        Files.write(new File(output.getPath()).toPath(), cropped);
        // The crop is answered with the same output URI the crop intent asked for, after the
        // cropped bytes are written there.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // One second lets the app finish handling the crop result before the camera is opened.
        idle(1);
        // MediaStore's provider, which turns the camera's file URI into a content URI for apps of targetSdk < 30, is not here
        int target = activity.getApplicationInfo().targetSdkVersion;
        // Changed only for the camera click and restored right after it, so nothing later sees the
        // changed target.
        activity.getApplicationInfo().targetSdkVersion = 30;
        activity.findViewById(R.id.iv_register_avatar).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        activity.getApplicationInfo().targetSdkVersion = target;
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a file of its own rather than the picked picture.
        assertNotEquals(Uri.fromFile(picture), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Drops the pending camera intent, so a later started() does not pick it up.
        shadowOf(activity).clearNextStartedActivities();
        return cropped;
    }
}
