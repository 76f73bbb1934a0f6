/*
 * Exercises MainActivity's game tab: the 25-square picture grid, answering, help objects paid for
 * in stars, and the in-app stars packs. Each test starts from a freshly registered user opened
 * through MainJobsTest.main. Helpers read back what the server holds (game, through the app's
 * RestService) and what the screen shows (revealed, shows), running the Robolectric main looper so
 * fades and Snackbars move on. The right answer comes from MainJobsTest.picture for the current
 * game id, so the tests pass whichever picture is current.
 */
package tv.zenbetix.voicistars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.zenbetix.voicistars.MainJobsTest.main;
import static tv.zenbetix.voicistars.MainJobsTest.picture;
import static tv.zenbetix.voicistars.MainJobsTest.tab;
import static tv.zenbetix.voicistars.MainJobsTest.text;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import com.telsanex.voicistars.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import tv.zenbetix.voicistars.billing.util.IabHelper;
import tv.zenbetix.voicistars.data.model.Game;
import tv.zenbetix.voicistars.data.network.RestService;
import tv.zenbetix.voicistars.ui.activity.MainActivity;
import tv.zenbetix.voicistars.ui.view.HelpBottomSheetDialog;
import tv.zenbetix.voicistars.ui.view.InAppBottomSheetDialog;
import tv.zenbetix.voicistars.ui.view.StarBottomSheetDialog;

public class GameJobsTest extends AppTestCase {

    /**
     * A wrong answer moves the attempts from 0/3 to 1/3. The right one resets them to 0/3, opens
     * the winner sheet headed by the picture's name and adds that name to the history tab.
     */
    @Test
    public void gameShowsTheCutPictureAndAnswersWithTheServersMessages() throws Exception {
        MainActivity main = main().get();
        GridView grid = main.findViewById(R.id.game_gridview_image);
        assertEquals(25, grid.getAdapter().getCount());
        // Item 24, the last of the 25 tiles, is a cut piece of the picture that is 64 pixels wide.
        assertEquals(64, ((Bitmap) grid.getAdapter().getItem(24)).getWidth());
        await("the server's squares", () -> showsTheServersSquares(grid));
        Game game = game();
        assertEquals("0/3", text(main, R.id.game_attempts));
        tab(main, "Historique");
        tab(main, "Jeu");

        answer(main, "Personne");
        await("the wrong answer", () -> shows(main, "Mauvaise réponse, encore 2 essais"));
        assertEquals("1/3", text(main, R.id.game_attempts));
        String name = picture(game.getGameId());
        // sent while this message shows, the answer's message queued behind it and never showed in about one run in four
        await("the wrong answer's message to go", () -> !shows(main, "Mauvaise réponse"));
        answer(main, name);
        await("the right answer", () -> shows(main, "Bravo, c'était " + name));
        await("the last winner sheet", () -> ShadowDialog.getLatestDialog() instanceof StarBottomSheetDialog);
        assertTrue(texts(((StarBottomSheetDialog) ShadowDialog.getLatestDialog()).getView()).startsWith(name + "\n"));
        assertEquals("0/3", text(main, R.id.game_attempts));
        tab(main, "Historique");
        assertTrue(texts(main.findViewById(R.id.recycler_view)).contains(name + "\n"));
    }

    /**
     * The profile starts at 10 stars. The first help object, listed with cost 5, reveals at least
     * one more square, closes the sheet and leaves 10 - 5 = 5 stars.
     */
    @Test
    public void helpSheetListsTheObjectsAndUsingOneRevealsASquareForStars() {
        MainActivity main = main().get();
        tab(main, "Profil");
        await("the profile", () -> text(main, R.id.profile_stars).equals("10"));
        tab(main, "Jeu");
        GridView grid = main.findViewById(R.id.game_gridview_image);
        int before = revealed(grid).size();
        main.findViewById(R.id.game_help).performClick();
        HelpBottomSheetDialog sheet = (HelpBottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_help);
        // Exactly two help objects are expected once the list is laid out.
        await("the help objects", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertTrue(texts(list).startsWith("Révéler une case\n5\n"));
        list.getChildAt(0).performClick();
        await("the reply", () -> shows(main, "1 case révélée"));
        assertTrue(!sheet.isShowing());
        await("the new square", () -> showsTheServersSquares(grid));
        assertTrue(revealed(grid).size() > before);
        tab(main, "Profil");
        assertEquals("5", text(main, R.id.profile_stars));
    }

    /**
     * The first pack reads "3 étoiles" at 0.99 EUR. Clicking it unpaid shows IabHelper's error in
     * an alert dialog; only with the paid flag set is the purchase credited, taking the profile
     * from 10 to 13 stars.
     */
    @Test
    public void starsSheetListsTheStorePacksAndOnlyAPaidPurchaseIsCredited() {
        MainActivity main = main().get();
        tab(main, "Profil");
        await("the profile", () -> text(main, R.id.profile_stars).equals("10"));
        tab(main, "Jeu");
        main.findViewById(R.id.button_stars).performClick();
        InAppBottomSheetDialog sheet = (InAppBottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_inapp);
        await("the packs", () -> list.getAdapter() != null && list.getChildCount() > 0);
        View pack = list.getChildAt(0);
        assertEquals("3 étoiles\n0.99 EUR\n", texts(pack));
        pack.performClick();
        assertEquals("Error purchasing: IabResult: Unpaid: voicistars.stars_3 (response 1)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        try {
            // The flag is set through a static call, so the finally block clears it again even if
            // the click throws, keeping it out of later tests.
            IabHelper.setPaidForTest(true);
            pack.performClick();
        } finally {
            IabHelper.setPaidForTest(false);
        }
        await("the credit", () -> "3 étoiles ont été créditées sur votre compte".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!sheet.isShowing());
        tab(main, "Profil");
        await("the new stars", () -> text(main, R.id.profile_stars).equals("13"));
    }

    /** The tiles the grid shows once their fade-in ran. */
    static List<Integer> revealed(GridView grid) {
        // Builds a fresh view for each adapter position and advances the main looper by 2 seconds
        // so each fade-in runs. It then keeps the positions whose alpha reached exactly 1; for
        // example, with squares 3 and 7 shown it returns [3, 7], in ascending order.
        View[] views = new View[grid.getAdapter().getCount()];
        for (int i = 0; i < views.length; i++) views[i] = grid.getAdapter().getView(i, null, grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < views.length; i++) if (views[i].getAlpha() == 1f) shown.add(i);
        return shown;
    }

    /** Whether the grid shows the squares the server reveals (the clock reveals one a minute: the 10 s refresh follows). */
    static boolean showsTheServersSquares(GridView grid) {
        // List equality is order-sensitive: this holds only when the server lists the same
        // positions in ascending order, the order revealed produces.
        return revealed(grid).equals(Arrays.asList(game().getSquares()));
    }

    /** Whether the screen shows this text, letting the clock run (a Snackbar waits for the one before it to go). */
    static boolean shows(MainActivity main, String text) {
        // Each call moves the clock 100 ms before reading every text under the decor view, so
        // polling it through await lets a queued Snackbar get its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(main.getWindow().getDecorView()).contains(text);
    }

    static void answer(MainActivity main, String answer) {
        EditText input = main.findViewById(R.id.game_input);
        input.setText(answer);
        // Firing IME_ACTION_DONE on the field sends the answer the way the keyboard's done key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The current game as the app's service reads it. */
    static Game game() {
        // Only onResponse fills the slot, so a failed call leaves it null and await fails after
        // its time-out.
        Game[] game = new Game[1];
        RestService.INSTANCE.getGame(new RestService.SimpleCallbackImpl<Game>() {
            @Override
            public void onResponse(Game response) {
                game[0] = response;
            }
        });
        await("the game", () -> game[0] != null);
        return game[0];
    }
}
