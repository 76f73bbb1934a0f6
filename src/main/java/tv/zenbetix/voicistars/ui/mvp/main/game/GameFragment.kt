/*
 * Shows the current game's image grid and attempt count, and sends typed answers to the presenter.
 * The presenter reports back through the show and hide methods. Game loads come from three places:
 * a Handler loop that reloads every 10 seconds between onResume and onStop, swipe-to-refresh, and
 * a winning answer. The handler, its runnable and gameAdapter are shared across these paths.
 * gameAdapter is set in onViewCreated before showGame can use it.
 */
package tv.zenbetix.voicistars.ui.mvp.main.game

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.android.tools.ui.view.TypeFaceTextView
import com.telsanex.voicistars.R
import java.util.concurrent.TimeUnit
import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.tools.ui.utils.UiUtils
import com.telsanex.voicistars.R as AppR
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.model.local.LocalGame
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.activity.MainActivity
import tv.zenbetix.voicistars.ui.adapter.GameGridAdapter
import tv.zenbetix.voicistars.ui.adapter.GameGridImageAdapter
import tv.zenbetix.voicistars.ui.view.StarBottomSheetDialog

/**
 *
 * Display the grid of the current [LocalGame].
 *
 */
class GameFragment : BaseViewFragment<GameContract.Presenter>(), GameContract.View, SwipeRefreshLayout.OnRefreshListener {
    /**
     * callback handler for resfresh the game
     */
    private val handler = Handler()
    /**
     * Each run loads the game with false, while swipe and win reloads pass true. It then
     * reschedules itself, so the game keeps reloading every 10 seconds until onStop removes it.
     */
    private val pendingRefreshRunnable = Runnable {
        presenter.loadGame(false)
        startReloadLoop()
    }

    /**
     * For scheduling next refresh
     */
    fun startReloadLoop() {
        // Removing any queued run first keeps at most one refresh pending, even though both
        // onResume and the runnable call this method.
        handler.removeCallbacks(pendingRefreshRunnable)
        handler.postDelayed(pendingRefreshRunnable, TimeUnit.SECONDS.toMillis(10L))
    }

    /**
     * Track the page and start the scheduler for refresh the game
     */
    override fun onResume() {
        super.onResume()
        TrackingManager.trackPage(StarsTrackingContext(view!!.context.applicationContext!!, "Home", "home", "/home"))
        startReloadLoop()
    }

    /**
     * Update scheduler for refresh the game
     */
    override fun onStop() {
        super.onStop()
        // Drops the queued run so no reload fires while stopped. The next onResume starts the loop
        // again.
        handler.removeCallbacks(pendingRefreshRunnable)
    }

    /**
     * Assigned in onViewCreated. Reading it before then, for example from showGame, throws because
     * the property is lateinit.
     */
    private lateinit var gameAdapter: GameGridImageAdapter

    /**
     * Factory for [GameFragment].
     */
    companion object {

        fun create(): GameFragment {
            return GameFragment()
        }
    }

    /** Set up the views and their listeners. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)

        // Hide the baseline when it has no room for its text
        view.findViewById<TypeFaceTextView>(AppR.id.game_baseline).post {
            // Runs inside post, after layout, so the height is measured; before layout the height
            // would be 0 and the text would always be cleared.
            view.findViewById<TextView>(R.id.game_baseline)?.let {
                // For example, a 16px text size gives a 40px threshold: a 38px-high view loses its
                // text, a 48px-high one keeps it.
                if (it.height < it.textSize * 2.5) {
                    it.text = null
                }
            }
        }

        // Progressbar loader
        view.findViewById<ProgressBar>(AppR.id.game_progress).indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        // A pull calls onRefresh on this fragment.
        view.findViewById<SwipeRefreshLayout>(AppR.id.game_swipe_container).setOnRefreshListener(this)

        // GridView + Adapter
        view.findViewById<GridView>(AppR.id.game_gridview).apply {
            adapter = GameGridAdapter(context!!)
        }
        // Kept in a field so showGame can push new chunks and squares into the image grid.
        gameAdapter = GameGridImageAdapter(activity!!.applicationContext)
        view.findViewById<GridView>(AppR.id.game_gridview_image).apply {
            adapter = gameAdapter
        }

        // Only the Done action is handled and consumed with true. Any other action returns false,
        // so the default editor handling still runs.
        view.findViewById<EditText>(AppR.id.game_input).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // The text is sent as typed, even when empty. The reply comes back through
                    // showAnswerWin or showAnswerFail.
                    val answer = v.text.toString()
                    UiUtils.hideKeyboard(v)
                    presenter.postAnswerGame(answer)

                    TrackingManager.trackEvent(StarsTrackingContext(view.context?.applicationContext
                            ?: throw NullPointerException(), "Home", "home", "/home"), "home", "proposal", "", "")
                    true
                }
                else -> false
            }
        }

        // Any tapped cell, whatever its position, asks the host for help, but only when the host
        // is MainActivity.
        view.findViewById<GridView>(AppR.id.game_gridview_image).setOnItemClickListener { _, _, _, _ ->
            if (context is MainActivity) (context as MainActivity).requestHelp(null)
        }

    }

    /**
     * Set the menu resource.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first means only the menu_game items are shown.
        menu?.clear()
        inflater?.inflate(R.menu.menu_game, menu)
    }

    /**
     * The layout used.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_game
    }

    override fun showLastGame(star: Star) {
        // Each call opens a new bottom sheet for the given star.
        StarBottomSheetDialog(context!!, star).show()
    }

    /**
     * Manage loader
     */
    override fun showLoader() {
        // Swaps the logo for the centre progress bar and stops the swipe spinner, so only one
        // loading indicator is visible.
        if (isDisplayed()) {
            view!!.findViewById<ImageView>(AppR.id.game_logo).visibility = View.INVISIBLE
            view!!.findViewById<ProgressBar>(AppR.id.game_progress).visibility = View.VISIBLE
            view!!.findViewById<SwipeRefreshLayout>(AppR.id.game_swipe_container).isRefreshing = false
        }
    }

    /**
     * Manage loader
     */
    override fun hideLoader() {
        if (isDisplayed()) {
            view!!.findViewById<ProgressBar>(AppR.id.game_progress).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(AppR.id.game_logo).visibility = View.VISIBLE
            view!!.findViewById<SwipeRefreshLayout>(AppR.id.game_swipe_container).isRefreshing = false
        }
    }

    /**
     * Display the game attempts and grid.
     */
    override fun showGame(game: LocalGame, animate: Boolean) {
        if (isDisplayed()) {
            // The denominator is fixed: attempts 2 shows "2/3".
            view!!.findViewById<TypeFaceTextView>(AppR.id.game_attempts).text = game.attempts.toString() + "/3"
            // Chunks and squares are asserted non-null, and the animate flag is passed on to the
            // adapter.
            gameAdapter.updateDataSet(game.chunks!!, game.squares!!, animate)
        }
    }

    override fun onRefresh() {
        presenter.loadGame(true)
    }

    override fun showError(message: String) {
        if (isDisplayed()) {
            Snackbar.make(view!!.findViewById<ScrollView>(AppR.id.game_container), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showAnswerWin(response: Suggest) {
        // Shows one more than the returned count: attempts 0 gives "1/3", unlike showGame, which
        // shows attempts as is.
        view!!.findViewById<TypeFaceTextView>(AppR.id.game_attempts).text = (response.attempts + 1).toString() + "/3"

        Snackbar.make(view!!.findViewById<LinearLayout>(AppR.id.tests_container), response.message.toString(), Snackbar.LENGTH_LONG).show()
        // After a win, the game is reloaded and the history, ranking and profile pages of
        // MainActivity are asked to refresh.
        presenter.loadGame(true)
        if (context is MainActivity) {
            (context as MainActivity).refreshViewDataSource(Consts.HOME_POSITION_HISTORY)
            (context as MainActivity).refreshViewDataSource(Consts.HOME_POSITION_RANKING)
            (context as MainActivity).refreshViewDataSource(Consts.HOME_POSITION_PROFILE)
        }
    }

    override fun showAnswerFail(response: Suggest) {
        // Uses the same plus-one count as a win, but triggers no reload or page refresh.
        view!!.findViewById<TypeFaceTextView>(AppR.id.game_attempts).text = (response.attempts + 1).toString() + "/3"
        Snackbar.make(view!!.findViewById<LinearLayout>(AppR.id.tests_container), response.message.toString(), Snackbar.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
