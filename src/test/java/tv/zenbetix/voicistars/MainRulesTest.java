/*
 * Checks rules of the main screen and of the REST layer behind it. Paging closures are fed lists
 * of a chosen size and a scroll listener is driven on a real RecyclerView. Other tests cover image
 * decryption and tiling, the timed game refresh, error reporting, purchase crediting, the Facebook
 * friends list and the help sheet's error state. Helpers from MainJobsTest and GameJobsTest open
 * screens and call the server. Tests that replace the service, the paid flag or the Facebook token
 * restore them in finally blocks so that later tests see normal state.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.zenbetix.voicistars.GameJobsTest.game;
import static tv.zenbetix.voicistars.MainJobsTest.http;
import static tv.zenbetix.voicistars.MainJobsTest.main;
import static tv.zenbetix.voicistars.MainJobsTest.open;
import static tv.zenbetix.voicistars.MainJobsTest.player;
import static tv.zenbetix.voicistars.MainJobsTest.tab;
import static tv.zenbetix.voicistars.MainJobsTest.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.telsanex.voicistars.R;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import retrofit2.Call;
import retrofit2.http.GET;
import rx.Observable;
import tv.zenbetix.tools.security.HashTools;
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener;
import tv.zenbetix.voicistars.billing.util.IabHelper;
import tv.zenbetix.voicistars.billing.util.Inventory;
import tv.zenbetix.voicistars.data.Consts;
import tv.zenbetix.voicistars.data.account.StarsAccountHelper;
import tv.zenbetix.voicistars.data.model.BadgeList;
import tv.zenbetix.voicistars.data.model.Game;
import tv.zenbetix.voicistars.data.model.HistoryList;
import tv.zenbetix.voicistars.data.model.RankingDetail;
import tv.zenbetix.voicistars.data.model.RankingList;
import tv.zenbetix.voicistars.data.model.StarList;
import tv.zenbetix.voicistars.data.model.User;
import tv.zenbetix.voicistars.data.model.UserList;
import tv.zenbetix.voicistars.data.model.local.LocalGame;
import tv.zenbetix.voicistars.data.model.network.FbResponse;
import tv.zenbetix.voicistars.data.network.RestAPI;
import tv.zenbetix.voicistars.data.network.RestService;
import tv.zenbetix.voicistars.data.network.RestServiceGetHistoryClosure;
import tv.zenbetix.voicistars.data.network.RestServiceGetRankingClosure;
import tv.zenbetix.voicistars.data.network.RestServiceGetRankingDetailClosure;
import tv.zenbetix.voicistars.data.network.RestServiceGetUserBadgesClosure;
import tv.zenbetix.voicistars.data.network.RestServiceGetUserFriendsClosure;
import tv.zenbetix.voicistars.data.network.RestServiceGetUserStarsClosure;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.adapter.RankingRecyclerAdapter;
import tv.zenbetix.voicistars.ui.mvp.main.game.GameFragment;
import tv.zenbetix.voicistars.ui.mvp.main.game.GamePresenter;
import tv.zenbetix.voicistars.ui.view.HelpBottomSheetDialog;

/**
 * Uses await and newUser, which are neither declared here nor statically imported, so they come
 * from AppTestCase or its ancestors.
 */
public class MainRulesTest extends AppTestCase {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void eachPageAsksOneItemMoreThanItShowsAndDropsItToSayThereIsMore() throws Exception {
        // Each lambda feeds a closure a list of n null elements and returns "shownCount hasMore"
        // for paging to check. Only the count matters, so null elements are enough.
        paging(limit("history"), n -> {
            HistoryList[] out = new HistoryList[1];
            new RestServiceGetHistoryClosure(into(out)).call((List) Collections.nCopies(n, null));
            return out[0].getItems().size() + " " + out[0].getHasMore();
        });
        paging(limit("getUserStars"), n -> {
            StarList[] out = new StarList[1];
            new RestServiceGetUserStarsClosure(into(out)).call((List) Collections.nCopies(n, null));
            return out[0].getItems().size() + " " + out[0].getHasMore();
        });
        paging(limit("getBadges"), n -> {
            BadgeList[] out = new BadgeList[1];
            new RestServiceGetUserBadgesClosure(into(out)).call((List) Collections.nCopies(n, null));
            return out[0].getItems().size() + " " + out[0].getHasMore();
        });
        paging(limit("getUserFriends"), n -> {
            UserList[] out = new UserList[1];
            new RestServiceGetUserFriendsClosure(into(out)).call((List) Collections.nCopies(n, null));
            return out[0].getItems().size() + " " + out[0].getHasMore();
        });
        // Monthly and yearly rankings go through one closure, so their limits must match for the
        // single check below to cover both.
        assertEquals(limit("rankingMonthly"), limit("rankingYearly"));
        paging(limit("rankingMonthly"), n -> {
            RankingList[] out = new RankingList[1];
            new RestServiceGetRankingClosure(into(out)).call((List) Collections.nCopies(n, null));
            return out[0].getItems().size() + " " + out[0].getHasMore();
        });
        paging(limit("rankingDetail"), n -> {
            RankingDetail[] out = new RankingDetail[1];
            // The input already says hasMore is true, yet paging expects false for a short page,
            // so the closure must recompute hasMore from the size of others rather than copy the
            // flag.
            new RestServiceGetRankingDetailClosure(into(out)).call(new RankingDetail(null, (List) Collections.nCopies(n, null), true));
            return out[0].getOthers().size() + " " + out[0].getHasMore();
        });
    }

    @Test
    public void pagingListenerAsksOnePageAtATimeNearTheEndUntilThereIsNoMore() {
        // The RankingRecyclerAdapter rows are plain strings, far more than fit on screen, so the
        // list has an end to scroll toward.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) rows.add("row " + i);
        list.setAdapter(new RankingRecyclerAdapter(rows));
        activity.setContentView(list);
        int[] asked = {0};
        RecyclerPagingListener listener = new RecyclerPagingListener(2) {
            @Override
            public void loadMore() {
                asked[0]++;
            }
        };
        list.addOnScrollListener(listener);
        // Lets the main looper run the pending layout passes so the list has children before
        // scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // A short scroll stays far from the end, so no page is asked for.
        list.scrollBy(0, 100);
        assertEquals(0, asked[0]);
        // Jumping to the end asks for exactly one page.
        list.scrollBy(0, 100000);
        assertEquals(1, asked[0]);
        // While that page is pending, reaching the end again asks nothing more.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(1, asked[0]);
        // After loadError the listener asks again the next time the end is reached.
        listener.loadError();
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(2, asked[0]);
        // loadDone(false) marks the last page, so later scrolls to the end ask nothing.
        listener.loadDone(false);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(2, asked[0]);
    }

    @Test
    public void gameImageIsDecryptedThenCutRowByRowIntoTheGrid() throws Exception {
        // A blank 400 by 300 PNG is encrypted with the app's image key and IV, the same way the
        // game's image data arrives from the server.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Consts.INSTANCE.getIMAGE_KEY().getBytes(), "AES"),
                new IvParameterSpec(Consts.INSTANCE.getIMAGE_IV().getBytes()));
        // AES with NoPadding needs a length that is a multiple of 16, so the PNG bytes are padded
        // with zeros. For example, 1000 bytes become (1000 + 15) / 16 * 16 = 1008.
        byte[] clear = Arrays.copyOf(png.toByteArray(), (png.size() + 15) / 16 * 16);
        // Squares {3, 11} and attempts 2 are checked at the end to be carried through to the
        // LocalGame unchanged.
        Game game = new Game(7, Base64.getEncoder().encodeToString(aes.doFinal(clear)), null, new Integer[] {3, 11}, 2, null, null, null);

        // prepareGame decodes the Base64 text, decrypts it and cuts the image into tiles.
        LocalGame local = new GamePresenter(RestService.INSTANCE, new GameFragment()).prepareGame(game);
        // 25 tiles make a 5 by 5 grid.
        assertEquals(25, local.getChunks().size());
        // The tile's shadow records the bitmap it was cut from, and that bitmap's shadow records
        // its own source. One intermediate bitmap therefore lies between the 400 by 300 decoded
        // image and the 64-pixel tiles.
        Bitmap decoded = shadowOf(shadowOf(local.getChunks().get(0)).getCreatedFromBitmap()).getCreatedFromBitmap();
        assertEquals(400, decoded.getWidth());
        assertEquals(300, decoded.getHeight());
        for (int i = 0; i < 25; i++) {
            Bitmap tile = local.getChunks().get(i);
            assertEquals(64, tile.getWidth());
            assertEquals(64, tile.getHeight());
            // Tiles go in row order: tile i sits at column i % 5 and row i / 5. For example, tile
            // 7 is cut at x = 128, y = 64.
            assertEquals(i % 5 * 64, shadowOf(tile).getCreatedFromX());
            assertEquals(i / 5 * 64, shadowOf(tile).getCreatedFromY());
        }
        assertEquals(Arrays.asList(3, 11), local.getSquares());
        assertEquals(2, local.getAttempts());
    }

    @Test
    public void gameRefreshRedrawsEveryTenSecondsOnlyAChangedGameAndPullingForcesIt() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        GridView grid = main.findViewById(R.id.game_gridview_image);
        Object tile = grid.getAdapter().getItem(0);
        Game before = game();
        // covered a moment (paused, not stopped), the game still refreshes once every 10 s
        controller.pause().resume();
        // gameCalls counts every game response logged so far, so only the difference from this
        // snapshot matters.
        long calls = gameCalls();
        // Ten seconds of main-looper time fire the refresh timer once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("the refresh", () -> gameCalls() > calls);
        // The extra half second gives a second, unwanted refresh time to show up before the count
        // is checked.
        Thread.sleep(500);
        assertEquals(calls + 1, gameCalls());
        // unless the server's clock revealed a square meanwhile
        if (Arrays.equals(before.getSquares(), game().getSquares())) assertSame(tile, grid.getAdapter().getItem(0));

        // the player proposes a name from another device
        Object[] answered = new Object[1];
        // Calling the service directly, rather than through the screen, changes the game on the
        // server without the activity knowing.
        RestService.INSTANCE.suggest("Personne", into(answered));
        await("the proposal", () -> answered[0] != null);
        // The next timed refresh sees the changed game and redraws it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("the redraw", () -> "1/3".equals(text(main, R.id.game_attempts)));
        Object redrawn = grid.getAdapter().getItem(0);
        // A new adapter item proves the grid was rebuilt, not reused.
        assertNotSame(tile, redrawn);

        // A pull forces a redraw even though nothing changed since the last one.
        pull(main);
        await("the forced redraw", () -> grid.getAdapter().getItem(0) != redrawn);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void requestsThatFailWithoutAMessageStillReportTheirError() {
        newUser("secret1");
        RestAPI server = RestService.INSTANCE.getService();
        IOException bare = new IOException();
        // Methods returning a retrofit Call get a Call whose every method throws the bare
        // exception, and all other methods return an Observable that fails with it. Both request
        // paths therefore fail with an IOException that has no message.
        RestService.INSTANCE.setService((RestAPI) Proxy.newProxyInstance(RestAPI.class.getClassLoader(), new Class<?>[] {RestAPI.class},
                (proxy, method, args) -> method.getReturnType() != Call.class ? Observable.error(bare)
                        : Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] {Call.class}, (call, m, a) -> {
                            throw bare;
                        })));
        // A CopyOnWriteArrayList lets callbacks add from other threads while await reads the size.
        List<String> errors = new CopyOnWriteArrayList<>();
        RestService.SimpleCallbackImpl failed = new RestService.SimpleCallbackImpl() {
            @Override
            public void onError(String message) {
                errors.add(message);
            }
        };
        try {
            RestService.INSTANCE.loginUser("ana@voici.fr", "secret1", failed);
            RestService.INSTANCE.getUser(failed);
            RestService.INSTANCE.deleteUser(failed);
            RestService.INSTANCE.getGame(failed);
            RestService.INSTANCE.suggest("Personne", failed);
            RestService.INSTANCE.getHistory(0, failed);
            RestService.INSTANCE.getRanking(false, 0, failed);
            RestService.INSTANCE.getRankingDetail("2026-12", 0, failed);
            RestService.INSTANCE.getUserStars(0, failed);
            RestService.INSTANCE.getUserBadges(0, failed);
            RestService.INSTANCE.getInApps(failed);
            RestService.INSTANCE.consumeInAppPurchase("{}", "", failed);
            RestService.INSTANCE.getHelpObject(failed);
            RestService.INSTANCE.useHelpObject(1, failed);
            // Fourteen requests were made above, and each must report exactly one error.
            await("the errors", () -> errors.size() == 14);
        } finally {
            // Restoring the real service even when awaiting fails keeps later tests talking to the
            // server.
            RestService.INSTANCE.setService(server);
        }
        // With no message to give, each callback receives the exception's toString, which is never
        // empty.
        assertEquals(Collections.nCopies(14, bare.toString()), errors);
    }

    @Test
    public void startupConsumesAndCreditsOnlyTheOwnedPurchasesMadeForThisPlayer() throws Exception {
        User me = newUser("secret1");
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper is built on a plain activity with an empty key, apart from MainActivity.
        IabHelper billing = new IabHelper(store, "");
        Inventory[] owned = new Inventory[1];
        try {
            IabHelper.setPaidForTest(true);
            // The developer payload is the MD5 of "sku-playerId". The second purchase uses the id
            // plus one, so it belongs to another player.
            billing.launchPurchaseFlow(store, "voicistars.stars_7", 1, null, HashTools.INSTANCE.MD5("voicistars.stars_7-" + me.getId()));
            billing.launchPurchaseFlow(store, "voicistars.stars_15", 1, null, HashTools.INSTANCE.MD5("voicistars.stars_15-" + (me.getId() + 1)));
            IabHelper.setPaidForTest(false);
            // Startup runs after the paid flag is cleared, so only the two purchases already made
            // are owned.
            MainActivity main = open().get();
            tab(main, "Profil");
            // Waits until the profile shows 17 stars, which means the startup credit has reached
            // the screen.
            await("the credit", () -> text(main, R.id.profile_stars).equals("17"));
            billing.queryInventoryAsync((result, inventory) -> owned[0] = inventory);
        } finally {
            IabHelper.setPaidForTest(false);
            // Consumes whatever is still owned so that later tests start from an empty inventory.
            billing.queryInventoryAsync((result, inventory) -> inventory.getAllPurchases().forEach(p -> billing.consumeAsync(p, (p2, r) -> { })));
        }
        // The player's own purchase was consumed at startup, while the other player's purchase is
        // left owned.
        assertFalse(owned[0].hasPurchase("voicistars.stars_7"));
        assertTrue(owned[0].hasPurchase("voicistars.stars_15"));
    }

    @Test
    public void facebookPlayersSeeTheirFriendsInTheProfile() throws Exception {
        // player returns a token that http uses as authorization. A nanoTime suffix keeps each
        // run's Facebook token unique on the server.
        String friend = player("fbfriend");
        http("POST", "/users/me/facebook", friend, "token=fb-friend-" + System.nanoTime());
        MainActivity main = main().get();
        String token = "fb-me-" + System.nanoTime();
        // Sets the SDK's current token so the app treats the player as logged in with Facebook.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "app", "me", null, null, null, null, null));
        try {
            FbResponse[] linked = new FbResponse[1];
            RestService.INSTANCE.linkFbUser(token, into(linked));
            await("the link", () -> linked[0] != null);
            // Element 1 of the http result is the response body: the server's first friend.
            String first = http("GET", "/users/me/friends?limit=1", StarsAccountHelper.INSTANCE.getToken(), null)[1];
            tab(main, "Profil");
            // The profile pager's third child holds the friends list.
            View page = ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(2);
            RecyclerView friends = page.findViewById(R.id.recycler_view);
            await("the friends", () -> friends.getChildCount() > 0);
            String name = ((TextView) friends.getChildAt(0).findViewById(R.id.tv_ranking_name)).getText().toString();
            // The first row shown must be the same friend the server lists first.
            assertTrue(first.contains("\"username\":\"" + name + "\""));
            assertEquals(View.GONE, page.findViewById(R.id.empty_fb).getVisibility());
        } finally {
            // Clearing the token keeps later tests from seeing a Facebook login.
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void helpSheetShowsItsErrorStateAndReloadsFromIt() {
        MainActivity main = main().get();
        // the session expired and the saved password no longer opens a new one
        StarsAccountHelper.INSTANCE.setToken("Bearer expired");
        StarsAccountHelper.INSTANCE.setPassword("changed");
        // The help sheet loads its objects with the broken session and saved password, which
        // fails.
        main.findViewById(R.id.game_help).performClick();
        HelpBottomSheetDialog sheet = (HelpBottomSheetDialog) ShadowDialog.getLatestDialog();
        // The reload button exists only once the sheet shows its error state.
        await("the error state", () -> sheet.getView().findViewById(R.id.button_empty_reload) != null);
        // With the right password back, reloading can open a new session.
        StarsAccountHelper.INSTANCE.setPassword("secret1");
        sheet.getView().findViewById(R.id.button_empty_reload).performClick();
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_help);
        // The list becomes visible with the two help objects the server returns.
        await("the help objects", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
    }

    /** The limit a page of the API asks for. */
    private static int limit(String call) {
        // Finds the RestAPI method with the given name and reads the limit query parameter from
        // its GET path.
        for (Method method : RestAPI.class.getMethods()) {
            if (method.getName().equals(call)) {
                Matcher limit = Pattern.compile("limit=(\\d+)").matcher(method.getAnnotation(GET.class).value());
                assertTrue(limit.find());
                return Integer.parseInt(limit.group(1));
            }
        }
        // No method with that name, or none was found, so the test fails naming the call.
        throw new AssertionError(call);
    }

    /** A full page (the limit) shows one item less and says there is more; a shorter one is the last. */
    private static void paging(int limit, IntFunction<String> page) {
        // With a limit of 10, a page of 10 items must give "9 true" and a page of 9 must give "9
        // false".
        assertEquals((limit - 1) + " true", page.apply(limit));
        assertEquals((limit - 1) + " false", page.apply(limit - 1));
    }

    /**
     * Returns a callback that stores the response in out[0], so tests can wait for it to become
     * non-null. T is inferred from the closure that receives it.
     */
    private static <T> RestService.SimpleCallback<T> into(Object[] out) {
        return new RestService.SimpleCallbackImpl<T>() {
            @Override
            public void onResponse(T response) {
                out[0] = response;
            }
        };
    }

    /**
     * Counts logged responses from the game endpoint under RestService's log tag. The log grows
     * over the test, so callers compare counts taken before and after.
     */
    private static long gameCalls() {
        return ShadowLog.getLogsForTag(RestService.INSTANCE.getTAG()).stream()
                .filter(log -> log.msg.equals("<-- Response : http://localhost:8089/game")).count();
    }

    /**
     * Drags a finger down the game, as to pull it for a refresh. The layout then calls its listener at the end of its
     * spinner's animation, which runs only in drawn frames (not under legacy graphics): the test calls it in its place.
     */
    private static void pull(MainActivity main) {
        SwipeRefreshLayout layout = main.findViewById(R.id.game_swipe_container);
        // All events share one timestamp because only their positions matter to the gesture.
        long time = SystemClock.uptimeMillis();
        // Touches down near the top, then moves in 40-pixel steps from y = 40 to y = 600 before
        // lifting, far enough to trigger a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
        // Refreshing confirms the gesture itself was recognized before the listener is called by
        // hand.
        assertTrue(layout.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) MainJobsTest.shown(main)).onRefresh();
    }
}
