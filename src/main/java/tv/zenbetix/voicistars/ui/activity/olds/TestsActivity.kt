/*
 * Menu-driven screen that runs a guessing game and links to account actions and other screens.
 * loadGame fetches a game, turns its Base64 image into decrypted bytes and a bitmap, cuts that
 * bitmap for the grid, and shows the attempt count out of 3. Pressing Done in the input field
 * sends the typed text as a suggestion and shows the server message and the updated attempt count.
 * The game callbacks hide the progress indicator and show the logo again on both success and
 * error. The other menu items log out, reload the user, or open the splash, ranking or history
 * screens.
 */
package tv.zenbetix.voicistars.ui.activity.olds

import android.content.Intent
import android.graphics.BitmapFactory
import android.support.design.widget.Snackbar
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import com.telsanex.voicistars.R
import kotlinx.android.synthetic.main.activity_tests.*
import tv.zenbetix.tools.security.AesTools
import tv.zenbetix.tools.ui.utils.ImageUtils
import tv.zenbetix.tools.ui.utils.UiUtils
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.model.Game
import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.activity.SplashActivity
import tv.zenbetix.voicistars.ui.adapter.GameGridAdapter
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class TestsActivity : StarsBaseActivity() {
    private val TAG = "TAG-" + TestsActivity::class.java.simpleName

    override fun getLayoutId(): Int {
        return R.layout.activity_tests
    }

    override fun afterSetContentView() {
        super.afterSetContentView()

        // Tapping the baseline starts a new game fetch.
        game_baseline.setOnClickListener(View.OnClickListener { loadGame() })

        game_gridview.adapter = GameGridAdapter(applicationContext)

        game_input.setOnEditorActionListener({ v, actionId, event ->
            var handled = false
            // Only the Done action submits the text; for any other action the listener returns
            // false, so default handling goes on.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val input = v.text.toString()
                UiUtils.hideKeyboard(v)
                RestService.with(this@TestsActivity).suggest(input, object : RestService.SimpleCallbackImpl<Suggest>() {
                    override fun onResponse(obj: Suggest?) {
                        super.onResponse(obj)

                        // A null response leaves the screen as it is.
                        if (obj != null) {
                            game_progress.visibility = View.INVISIBLE
                            game_logo.visibility = View.VISIBLE
                            // Shows the returned attempts plus one, so attempts 0 is shown as
                            // "1/3".
                            game_attempts.text = (obj.attempts + 1).toString() + "/3"
                            Snackbar.make(tests_container, obj.message.toString(), Snackbar.LENGTH_LONG).show()


                        }
                    }

                    override fun onError(message: String) {
                        super.onError(message)
                        Snackbar.make(tests_container, message, Snackbar.LENGTH_LONG).show()
                        game_progress.visibility = View.INVISIBLE
                        game_logo.visibility = View.VISIBLE
                    }
                })
                handled = true
            }
            handled
        })
    }

    fun loadGame() {
        // Shows the progress indicator and clears the previous guess before the request; both
        // callbacks undo the visibility change.
        game_logo.visibility = View.INVISIBLE
        game_progress.visibility = View.VISIBLE
        game_input.text = null

        RestService.with(this).getGame(object : RestService.SimpleCallbackImpl<Game>() {
            override fun onResponse(obj: Game?) {
                super.onResponse(obj)

                if (obj != null) {
                    // The image field is Base64 text; its decoded bytes are decrypted in AES CBC
                    // mode without padding, using the key and IV from Consts, and the result is
                    // read as an encoded bitmap.
                    val clear = AesTools.decrypt(
                            AesTools.MODE_AES_CBC_NOPADDING,
                            Consts.IMAGE_KEY, Consts.IMAGE_IV,
                            Base64.decode(obj.image, Base64.DEFAULT)
                    )

                    val bitmap = BitmapFactory.decodeByteArray(clear, 0, clear.size)

                    ImageUtils.chunkImage(bitmap, UiUtils.getScreenWidth(this@TestsActivity), Consts.GRID_SIDE_SIZE)


                    game_progress.visibility = View.INVISIBLE
                    game_logo.visibility = View.VISIBLE
                    // Unlike the suggestion response, the attempt count is shown exactly as
                    // received, with no plus one.
                    game_attempts.text = obj.attempts.toString() + "/3"

                }
            }

            override fun onError(message: String) {
                super.onError(message)
                Snackbar.make(tests_container, message, Snackbar.LENGTH_LONG).show()
                game_progress.visibility = View.INVISIBLE
                game_logo.visibility = View.VISIBLE
            }
        })
    }

    fun loadUser() {
        RestService.with(this).getUser(object : RestService.SimpleCallbackImpl<User>() {
            // A successful response changes nothing on screen; only errors are shown.
            override fun onResponse(obj: User?) {
                super.onResponse(obj)
            }

            override fun onError(message: String) {
                super.onError(message)
                Snackbar.make(tests_container, message, Snackbar.LENGTH_LONG).show()
            }
        })
    }


    fun goSplash() {
        startActivity(Intent(this, SplashActivity::class.java))
    }

    fun loadHistory() {
        startActivity(Intent(this, HistoryActivity::class.java))
    }

    fun loadRanking(yearly: Boolean) {
        // Only opens RankingActivity with the "yearly" flag and sends no request, unlike the
        // loadRanking in RankingDetailActivity.
        startActivity(Intent(this, RankingActivity::class.java).putExtra("yearly", yearly))
    }

    fun loadMyStars() {
        val intent = Intent(this, HistoryActivity::class.java)
        // Opens the same screen as loadHistory, but with the MODE_STAR flag set to true.
        intent.putExtra(HistoryActivity.MODE_STAR, true)
        startActivity(intent)
    }

    fun logout() {
        // The account is cleared before the splash screen opens, and finish removes this screen
        // from the back stack.
        StarsAccountHelper.logout()
        startActivity(Intent(applicationContext, SplashActivity::class.java))
        finish()
    }

    /**
     * {@inheritDoc}
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unknown ids do nothing here, and even handled items still return the result of the
        // superclass call.
        when (item.itemId) {
            R.id.action_logout -> {
                logout()
            }
            R.id.action_game -> {
                loadGame()
            }
            R.id.action_onboarding -> {
                goSplash()
            }
            R.id.action_connect -> {
                loadUser()
            }
            R.id.action_rankink_yearly -> {
                loadRanking(true)
            }
            R.id.action_rankink_monthly -> {
                loadRanking(false)
            }
            R.id.action_history -> {
                loadHistory()
            }
            R.id.action_mystars -> {
                loadMyStars()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true lets the inflated menu be shown.
        menuInflater.inflate(R.menu.menu_test, menu)
        return true
    }

}
