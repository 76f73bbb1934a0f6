/*
 * Drives MainActivity's bottom-bar tabs and options menu, and the older activities, against the
 * game server on port 8089. It also calls that server directly over HttpURLConnection to create
 * other players, wins and avatars. main registers a fresh user, then open starts the activity and
 * waits for the game grid. tab, menu and find work the UI by visible text or menu item id, while
 * http, player, win and picture act as other players' apps. Because win answers with the name that
 * picture reads from the pictures file for the game id, a test can make any player win the current
 * game.
 */
package tv.zenbetix.voicistars;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.telsanex.voicistars.R;
import gameserver.GameServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import tv.zenbetix.voicistars.data.account.StarsAccountHelper;
import tv.zenbetix.voicistars.data.network.RestService;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.activity.SettingsActivity;
import tv.zenbetix.voicistars.ui.activity.olds.HistoryActivity;
import tv.zenbetix.voicistars.ui.activity.olds.RankingActivity;
import tv.zenbetix.voicistars.ui.activity.olds.TestsActivity;
import tv.zenbetix.voicistars.ui.adapter.HistoryRecyclerAdapter;
import tv.zenbetix.voicistars.ui.mvp.main.game.GameFragment;
import tv.zenbetix.voicistars.ui.mvp.main.history.HistoryFragment;
import tv.zenbetix.voicistars.ui.mvp.main.profile.ProfileFragment;
import tv.zenbetix.voicistars.ui.mvp.main.ranking.RankingFragment;
import tv.zenbetix.voicistars.ui.mvp.ranking.RankingDetailActivity;
import tv.zenbetix.voicistars.ui.view.FullSizeBottomSheetDialog;
import tv.zenbetix.voicistars.ui.view.InAppBottomSheetDialog;
import tv.zenbetix.voicistars.ui.view.StarBottomSheetDialog;

public class MainJobsTest extends AppTestCase {

    /**
     * Each tab title must put its fragment into frag_container. Each menu item either starts an
     * activity or a view intent whose data URI is checked, and the stars item opens the in-app
     * sheet.
     */
    @Test
    public void bottomBarSwitchesTabsAndMenuOpensItsPages() {
        MainActivity main = main().get();
        assertTrue(shown(main) instanceof GameFragment);
        tab(main, "Historique");
        assertTrue(shown(main) instanceof HistoryFragment);
        tab(main, "Classement");
        assertTrue(shown(main) instanceof RankingFragment);
        tab(main, "Profil");
        assertTrue(shown(main) instanceof ProfileFragment);
        tab(main, "Jeu");
        assertTrue(shown(main) instanceof GameFragment);

        menu(main, R.id.action_settings);
        // started takes the next started intent off Robolectric's queue, so each menu item is
        // checked against its own intent.
        assertEquals(SettingsActivity.class.getName(), started(main).getComponent().getClassName());
        menu(main, R.id.action_game_rules);
        assertEquals("https://www.voici.fr/voicistars/regles-du-jeu", started(main).getDataString());
        menu(main, R.id.action_cgu);
        assertEquals("https://www.voici.fr/voicistars/cgu", started(main).getDataString());
        menu(main, R.id.action_legal);
        assertEquals("https://www.voici.fr/voicistars/mentions-legales", started(main).getDataString());
        menu(main, R.id.action_stars);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InAppBottomSheetDialog);
    }

    @Test
    public void historyTabPagesPastPicturesUnderTheirDayAndOpensTheStarSheet() throws Exception {
        // Splitting the body on "voiciId" gives one piece more than there are entries, so the loop
        // stops once the other player has at least 22 entries. That fills the app's first page and
        // leaves a second one.
        String other = player("histo");
        while (http("GET", "/history?limit=23", other, null)[1].split("\"voiciId\"").length <= 22) win(other);
        MainActivity main = main().get();
        tab(main, "Historique");
        RecyclerView list = main.findViewById(R.id.recycler_view);
        await("the first page", () -> list.getChildCount() > 1);
        // A date header, a first page of 20 pictures and one more row.
        assertEquals(1 + 20 + 1, list.getAdapter().getItemCount());
        // Formatted in the default locale, the way the header text it is compared with is expected
        // to be.
        String today = new SimpleDateFormat("EEEE d MMMM yyyy").format(new Date());
        assertEquals(today, ((TextView) list.getChildAt(0).findViewById(R.id.tv_date_text)).getText().toString());
        String name = ((TextView) list.getChildAt(1).findViewById(R.id.star_name)).getText().toString();
        list.getChildAt(1).performClick();
        assertTrue(texts(((StarBottomSheetDialog) ShadowDialog.getLatestDialog()).getView()).startsWith(name + "\n"));

        // Scrolling 20000 pixels reaches the end and loads the next page. Since every win happens
        // today, exactly one date row must remain across both pages.
        list.scrollBy(0, 20000);
        await("the second page", () -> list.getAdapter().getItemCount() > 22);
        HistoryRecyclerAdapter adapter = (HistoryRecyclerAdapter) list.getAdapter();
        assertEquals(1, IntStream.range(0, adapter.getItemCount()).filter(adapter::isDate).count());
    }

    @Test
    public void rankingTabsListThePeriodsWithTheUsersRowAndOpenTheirDetail() throws Exception {
        // Eleven other players win before the user does, so the ranking already lists others when
        // the user's own win is added.
        for (int i = 0; i < 11; i++) win(player("rank" + i));
        MainActivity main = main().get();
        String me = StarsAccountHelper.INSTANCE.getUserDetails().getUsername();
        win(StarsAccountHelper.INSTANCE.getToken());
        tab(main, "Classement");
        ViewPager pager = main.findViewById(R.id.viewpager);
        RecyclerView monthly = pager.getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView yearly = pager.getChildAt(1).findViewById(R.id.recycler_view);
        await("the lists, each under its period", () -> texts(monthly).startsWith(new SimpleDateFormat("MMMM").format(new Date()) + "\n")
                && texts(yearly).startsWith(new SimpleDateFormat("yyyy").format(new Date()) + "\n"));
        monthly.scrollToPosition(monthly.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The user's row is recognised by the colour of the shape_rank_user drawable. The loop
        // then checks that each laid-out row has that colour exactly when its name is the user's.
        int marked = ((GradientDrawable) main.getDrawable(R.drawable.shape_rank_user)).getColor().getDefaultColor();
        assertEquals(marked, rank(find(monthly, me)));
        for (int i = 0; i < monthly.getChildCount(); i++) {
            TextView name = monthly.getChildAt(i).findViewById(R.id.tv_ranking_name);
            if (name != null) assertEquals(name.getText().toString().equals(me), rank(name) == marked);
        }

        monthly.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        monthly.getChildAt(0).performClick();
        // The clicked row's intent builds the detail activity, which must be the monthly one.
        RankingDetailActivity detail = Robolectric.buildActivity(RankingDetailActivity.class, started(main)).setup().get();
        assertFalse(detail.isYearly());
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        await("the detail", () -> list.getChildCount() > 0);
        assertTrue(texts(list).startsWith("Votre classement\n"));
        assertEquals(me, ((TextView) list.getChildAt(1).findViewById(R.id.tv_ranking_name)).getText().toString());
        assertEquals("Classement général", ((TextView) list.getChildAt(2)).getText().toString());
        // The three leading rows are the "Votre classement" header, the user's row and the
        // "Classement général" title, followed by ten others and one more row.
        assertEquals(3 + 10 + 1, list.getAdapter().getItemCount());
        String others = http("GET", "/ranking/" + new SimpleDateFormat("yyyy-MM").format(new Date()) + "?limit=1000", StarsAccountHelper.INSTANCE.getToken(), null)[1];
        // Counts the other players in this month's ranking: the number of "you":false pieces minus
        // one. After scrolling, the detail must hold 3 + min(count, 20) rows, plus one when count
        // exceeds 20; with 12 others that makes 15.
        int count = others.split("\"you\":false").length - 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, 20000);
        await("the detail's next page", () -> list.getAdapter().getItemCount() == 3 + Math.min(count, 20) + (count > 20 ? 1 : 0));
    }

    @Test
    public void aWinAfterALookAtTheEmptyRankingShowsItsMessageAndTheRankingThenListsTheWinner() throws Exception {
        // Restarting the server on the same port leaves this month without a ranking, so both
        // lists show the empty message before any win.
        server.stop();
        server = GameServer.start(8089); // as freshly started: no ranking yet this month
        MainActivity main = main().get();
        String me = StarsAccountHelper.INSTANCE.getUserDetails().getUsername();
        tab(main, "Classement");
        ViewPager pager = main.findViewById(R.id.viewpager);
        await("the empty lists", () -> texts(pager).equals("Aucun classement pour le moment\nAucun classement pour le moment\n"));
        tab(main, "Jeu");
        String name = picture(GameJobsTest.game().getGameId());
        GameJobsTest.answer(main, name);
        await("the win message", () -> GameJobsTest.shows(main, "Bravo, c'était " + name));
        tab(main, "Classement");
        // The name is quoted so that regex characters in it match literally. matches needs the
        // whole pager text to be the month header and the winner, then the year header and the
        // winner, each with rank 1 and any number of points.
        String winner = "\n1\n" + Pattern.quote(me) + "\n\\d+ pts\n";
        await("the winner under the month and the year", () -> texts(main.findViewById(R.id.viewpager)).matches(
                new SimpleDateFormat("MMMM").format(new Date()) + winner + new SimpleDateFormat("yyyy").format(new Date()) + winner));
    }

    @Test
    public void profileTabShowsTheHeaderBadgesImagesAndTheFriendsEmptyState() throws Exception {
        // The 22 wins give the images page 20 + 1 rows at first and 22 after the next page loads.
        MainActivity main = main().get();
        String token = StarsAccountHelper.INSTANCE.getToken();
        for (int i = 0; i < 22; i++) win(token);
        // The base64 text can contain '+', '/' and '=', so it is URL-encoded inside the form body.
        http("PUT", "/users/me", token, "image=" + URLEncoder.encode(png(), "UTF-8"));
        String me = http("GET", "/users/me", token, null)[1];
        tab(main, "Profil");
        // The stars text is looked for in the server's JSON as "nbStars" followed by '}', so it
        // matches only when nbStars is the body's last field; polling waits until the profile has
        // loaded.
        await("the header", () -> me.contains("\"nbStars\":" + text(main, R.id.profile_stars) + "}"));
        assertTrue(me.contains("\"username\":\"" + text(main, R.id.profile_username) + "\""));
        assertTrue(me.contains("\"nbBadges\":" + text(main, R.id.profile_badges) + ","));
        // Glide cross-fades from the placeholder once the avatar came from the server
        await("the avatar", () -> ((ImageView) main.findViewById(R.id.profile_avatar)).getDrawable() instanceof TransitionDrawable);

        ViewPager pager = main.findViewById(R.id.viewpager);
        RecyclerView badges = pager.getChildAt(0).findViewById(R.id.recycler_view);
        await("the badges", () -> badges.getChildCount() > 0);
        assertEquals(6, badges.getAdapter().getItemCount());
        badges.getChildAt(0).performClick();
        FullSizeBottomSheetDialog sheet = (FullSizeBottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("Première étoile\nTrouver une première image\n"));

        RecyclerView images = pager.getChildAt(1).findViewById(R.id.recycler_view);
        await("the images", () -> images.getChildCount() > 0);
        assertEquals(20 + 1, images.getAdapter().getItemCount());
        images.scrollBy(0, 20000);
        await("the next images", () -> images.getAdapter().getItemCount() == 22);

        assertEquals(View.VISIBLE, pager.getChildAt(2).findViewById(R.id.empty_friends).getVisibility());
    }

    @Test
    public void shareSendsTheAppsTextAndInviteRunsFromTheFriendsPage() {
        MainActivity main = main().get();
        menu(main, R.id.action_share);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Viens jouer à Voici Stars avec moi ! https://play.google.com/store/apps/details?id=com.telsanex.voicistars",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tab(main, "Profil");
        // Facebook's invite dialog needs its app or servers: here the button only runs through
        find(main.findViewById(R.id.viewpager), "Inviter mes amis").performClick();
    }

    @Test
    public void mediametrieIsCalledOnEachResumeExceptAfterAnActivityResult() {
        // Log lines count the resume call's answers: one at setup and two after a pause and
        // resume. Returning from the avatar's edit screen with a result must not add a third, even
        // after one more second of the looper.
        ActivityController<MainActivity> controller = main();
        await("the first call", () -> mediametrie() == 1);
        controller.pause().resume();
        await("the second call", () -> mediametrie() == 2);
        tab(controller.get(), "Profil");
        controller.get().findViewById(R.id.avatar_container).performClick();
        Intent edit = started(controller.get());
        controller.pause();
        // The cancelled result arrives while the activity is paused, the way Android delivers a
        // result before onResume.
        shadowOf(controller.get()).receiveResult(edit, Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, mediametrie());
    }

    @Test
    public void legacyScreensOpenAndLoadTheirLists() throws Exception {
        // One win by a fresh user gives the legacy history, stars and ranking lists at least one
        // row each.
        newUser("secret1");
        win(StarsAccountHelper.INSTANCE.getToken());
        TestsActivity tests = Robolectric.buildActivity(TestsActivity.class).setup().get();
        menu(tests, R.id.action_game);
        await("the game", () -> "0/3".equals(text(tests, R.id.game_attempts)));

        menu(tests, R.id.action_history);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started(tests)).setup().get();
        await("the history", () -> ((RecyclerView) history.findViewById(R.id.recycler_view)).getChildCount() > 0);
        menu(tests, R.id.action_mystars);
        HistoryActivity stars = Robolectric.buildActivity(HistoryActivity.class, started(tests)).setup().get();
        await("my stars", () -> ((RecyclerView) stars.findViewById(R.id.recycler_view)).getChildCount() > 0);
        menu(tests, R.id.action_rankink_monthly);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, started(tests)).setup().get();
        await("the ranking", () -> texts(ranking.findViewById(R.id.recycler_view)).startsWith(new SimpleDateFormat("MMMM").format(new Date())));
        // The older RankingDetailActivity has the same simple name as the imported one, so it has
        // to be fully qualified; its intent names the current yyyy-MM month.
        Intent detail = tv.zenbetix.voicistars.ui.activity.olds.RankingDetailActivity.Companion.createIntent(tests, new SimpleDateFormat("yyyy-MM").format(new Date()));
        tv.zenbetix.voicistars.ui.activity.olds.RankingDetailActivity ranks = Robolectric.buildActivity(tv.zenbetix.voicistars.ui.activity.olds.RankingDetailActivity.class, detail).setup().get();
        assertFalse(ranks.isYearly());
        await("the ranking detail", () -> texts(ranks.findViewById(R.id.recycler_view)).startsWith("Votre classement\n"));
    }

    static ActivityController<MainActivity> main() {
        // Each call registers and stores a new user before the activity starts.
        newUser("secret1");
        return open();
    }

    static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume; the grid gets tiles only once the game call has
        // answered.
        await("the game", () -> ((GridView) main.get().findViewById(R.id.game_gridview_image)).getAdapter().getCount() > 0);
        return main;
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the bottom-bar tab with this title. */
    static void tab(MainActivity main, String title) {
        View view = find(main.findViewById(R.id.bottom_navigation), title);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the item of the options menu the activity built (or builds, when it fills the menu itself). */
    static void menu(Activity activity, int id) {
        // Idling first lets the activity finish building a menu it posted. Robolectric keeps an
        // options menu only when the activity made one; otherwise a PopupMenu supplies an empty
        // Menu for onCreateOptionsMenu to fill.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            activity.onCreateOptionsMenu(menu);
        }
        activity.onOptionsItemSelected(menu.findItem(id));
        // Runs whatever the item posted, such as a started activity or a shown sheet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, String text) {
        // A depth-first search in child order returns the first TextView whose text equals this
        // one exactly, or null. contentEquals also compares styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colour of the rank badge in the ranking row holding this view. */
    private static int rank(View inRow) {
        while (inRow.findViewById(R.id.tv_ranking_rank) == null) inRow = (View) inRow.getParent();
        // Climbs from the given view to the row that holds tv_ranking_rank, then reads the solid
        // colour of that badge's GradientDrawable background.
        return ((GradientDrawable) inRow.findViewById(R.id.tv_ranking_rank).getBackground()).getColor().getDefaultColor();
    }

    /** How many times the Médiamétrie call got its answer, as the app's REST log tells. */
    private static long mediametrie() {
        // Each answer of that call adds one line with exactly this text under RestService's log
        // tag, so the count equals the number of answers received.
        return ShadowLog.getLogsForTag(RestService.INSTANCE.getTAG()).stream()
                .filter(log -> log.msg.equals("<-- Response : http://localhost:8089/mediametrie")).count();
    }

    /** A small picture, base64 as the app sends an avatar. */
    private static String png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 RGB image written as PNG, then base64-encoded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Calls the stand-in server as another player's app would: {Authorization header, body}. */
    static String[] http(String method, String path, String auth, String form) throws IOException {
        // Returns the response's Authorization header and body. For an error status,
        // getInputStream throws IOException, so a refused call fails the calling test.
        HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:8089" + path).openConnection();
        call.setRequestMethod(method);
        if (auth != null) call.setRequestProperty("Authorization", auth);
        if (form != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            call.getOutputStream().write(form.getBytes(UTF_8));
        }
        return new String[] {call.getHeaderField("Authorization"), new String(call.getInputStream().readAllBytes(), UTF_8)};
    }

    /** A player registered straight on the server; its session token. */
    static String player(String name) throws IOException {
        // Registration answers with the session token in its Authorization header, which http
        // returns in slot 0; nanoTime keeps each e-mail new.
        String email = URLEncoder.encode(name + System.nanoTime() + "@voici.test", "UTF-8");
        return http("POST", "/users", null, "email=" + email + "&password=pw&username=" + name)[0];
    }

    /** The player finds the current picture. */
    static void win(String token) throws IOException {
        // The game id is read from the raw JSON with a regex; assertTrue fails the test when the
        // body has none, before any answer is sent.
        Matcher id = Pattern.compile("\"gameId\":(\\d+)").matcher(http("GET", "/game", token, null)[1]);
        assertTrue(id.find());
        http("POST", "/game/suggest", token, "name=" + URLEncoder.encode(picture(Long.parseLong(id.group(1))), "UTF-8"));
    }

    /** The answer of a game: the stand-in server plays stubs/server/gameserver/pictures.txt in order. */
    static String picture(long gameId) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/gameserver/pictures.txt"));
        lines.removeIf(line -> line.startsWith("#") || line.isBlank());
        // Comment and blank lines are dropped, then the id picks a line, starting over after the
        // last one: with 5 lines, game 7 gives (7 - 1) % 5 = 1, the second line. The answer is
        // that line's second ';'-separated field.
        return lines.get((int) ((gameId - 1) % lines.size())).split(";")[1];
    }
}
