/*
 * Runs the launch screen. After the layout is set, a ConnectionHolder binds to the connection form
 * stub, and a runnable is posted to run one second later; onStop cancels it. The onboarding pager
 * is built from a JSON string resource, with one indicator dot per item. Layout click handlers
 * pick push settings, Facebook connect, registration or the connection form by view tag. In
 * ConnectionHolder, two Saripaar validators each report to their own controller. On success, the
 * controller shows the loader and calls RestService. Its callbacks then either hide the loader and
 * show a Snackbar, or open MainActivity and finish.
 */
package tv.zenbetix.voicistars.ui.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.LinearLayout

import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.Order
import com.mobsandgeeks.saripaar.annotation.Password
import com.telsanex.android.tools.ui.view.TypeFaceButton
import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.anim.ExpandAnimation
import tv.zenbetix.tools.ui.utils.UiUtils
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.OnboardingItem
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.model.network.LoginMessage
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.gcm.PushManager
import tv.zenbetix.voicistars.ui.adapter.OnboardingPagerAdapter
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class SplashActivity : StarsBaseActivity() {
    @JvmField
    val TAG = "TAG-" + javaClass.simpleName
    /**
     * Scale given to the indicator dot that marks the current page; the first dot gets it in
     * setupOnboardingPager.
     */
    @JvmField
    val indicatorScale = 1.5f
    override fun getLayoutId(): Int = R.layout.activity_splash
    /**
     * In seconds; TimeUnit.SECONDS.toMillis turns 1 into a 1000 ms delay before the pending
     * runnable runs.
     */
    private val STEP_DURATION = 1L
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * posted runnables run there.
     */
    private val handler = Handler()
    /**
     * Kept as one field so the exact instance posted in afterSetContentView can be removed in
     * onStop.
     */
    private val pendingShowFormRunnable: Runnable = SplashActivityPendingShowFormRunnableClosure(this)
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var facebookCallback: FacebookCallback<LoginResult>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        facebookCallback = SplashActivityOnCreateClosure(this)
        // register the Facebook callback through the Login Manager
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
    }

    /**
     * Return `true` if the one time onboarding has been shown already on this device,
     * `false` otherwise.
     */
    internal fun hasShownOnboarding(): Boolean = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
            Consts.PREFS_KEY_HAS_SHOWN_ONBOARDING, false)

    /**
     * Mark the onboarding process as seen.
     */
    internal fun markOnboardingAsShown() {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so
        // hasShownOnboarding returns true right after this call.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(Consts.PREFS_KEY_HAS_SHOWN_ONBOARDING, true).apply()
    }

    override fun afterSetContentView() {
        // The holder must be created while the stub is still uninflated. Its init registers the
        // inflate listener that binds the form fields when setupConnectForm later inflates the
        // stub. The stub keeps the holder reachable through that listener.
        super.afterSetContentView()
        // Bind methods to Splash Connection container views.
        ConnectionHolder(findViewById(R.id.splash_connection_container_stub) as ViewStub)
        // Change initial state.
        handler.postDelayed(pendingShowFormRunnable, TimeUnit.SECONDS.toMillis(STEP_DURATION))
    }

    override fun onStop() {
        super.onStop()
        // Cancels the delayed step if the activity stops within the first second; nothing in this
        // class posts it again except afterSetContentView.
        handler.removeCallbacks(pendingShowFormRunnable)
    }

    /**
     * Reveal the connection form with an expand animation and fade in the background layer.
     */
    fun setupConnectForm() {
        //Inflate connection container
        findViewById<View>(R.id.splash_connection_container_stub).visibility = View.VISIBLE
        // Making the ViewStub visible inflates it and fires ConnectionHolder.onInflate, so the
        // container id only resolves after the line above.
        val container = findViewById(R.id.splash_connection_container) as LinearLayout
        // Use a custom Animation for scale the layout
        val anim: ExpandAnimation = ExpandAnimation(container,0f, 2.4f)
        // Both animations last 500 ms, so the container expands while the background layer fades
        // in.
        anim.duration = 500L
        // Start the specified animation on the container
        container.startAnimation(anim)

        // Alpha animation on layer to reveal the background.
        val alphaAnimation = ObjectAnimator
                .ofFloat(findViewById(R.id.splash_layer_alpha), "alpha", 0f, 1f)
        alphaAnimation.duration = 500L
        alphaAnimation.start()
    }

    /**
     * Sets a new Adapter for {@link ViewPager}.
     * Adds indicator views to {@link LinearLayout}.
     * Binds all the views.
     */
    fun setupOnboardingPager() {
        // Inflates the onboarding stub so the indicator, pager and next button ids below can be
        // found.
        findViewById<View>(R.id.splash_onboarding_container_stub).visibility = View.VISIBLE
        val indicator = findViewById(R.id.onboarding_viewpager_indicator) as LinearLayout
        // Gson needs the full generic Type to build a list of OnboardingItem from the JSON string
        // resource; malformed JSON makes fromJson throw.
        val type: Type = SplashActivitySetupOnboardingPagerItemsTypeClosure().type
        val onboarding: List<OnboardingItem> = Gson().fromJson(getString(
                R.string.onboarding), type)
        // clean existing content
        indicator.removeAllViews()
        // Half the dimension is used for width, height and both side margins. For example, a 24 px
        // dimension gives a 12 px dot with 12 px on each side, taking 36 px per dot.
        val size = resources.getDimensionPixelSize(R.dimen.onboarding_indicator_size) / 2
        // One dot per onboarding item; an empty list gives the empty range 0..-1 and no dots.
        for (i in 0..onboarding.size-1) {
            val rect = View(applicationContext)
            rect.setBackgroundResource(R.drawable.dot)
            // square shape
            val layoutParams = LinearLayout.LayoutParams(size, size)
            layoutParams.leftMargin = size
            layoutParams.rightMargin = size
            indicator.addView(rect, layoutParams)
            // The first dot starts enlarged to mark page 0; scaleX and scaleY only change drawing,
            // not the space the dot takes in the layout.
            if (i == 0) {
                rect.scaleX = indicatorScale
                rect.scaleY = indicatorScale
            }
        }
        // Bind adapter and change page listener
        (findViewById(R.id.onboarding_viewpager) as ViewPager).adapter = OnboardingPagerAdapter(this, onboarding)
        (findViewById(R.id.onboarding_viewpager) as ViewPager)
                .addOnPageChangeListener(OnboardingPageChangeListener(this, onboarding))
        (findViewById(R.id.button_onboarding_next) as TypeFaceButton).setOnClickListener(OnboardingNextClickListener(this, onboarding))
    }

    fun action1(view: View){
        // Dispatches on the clicked view's tag compared by equality with the Consts positions; any
        // other tag does nothing.
        when(view.tag){
            Consts.ONBOARDING_POSITION_PUSH ->{
                // The selected state acts as the toggle, and target is its new value.
                val target = !view.isSelected
                view.isSelected = target
                // Stored under the same key that the login success callback reads, with a default
                // of true, to call setPushEnabled.
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean(getString(R.string.key_preferences_push), target)
                        .apply()
                // Push is disabled here in both branches; only the tag registration differs, and
                // the stored choice is applied to setPushEnabled after login.
                PushManager.setPushEnabled(false)
                if(target){
                    PushManager.registerAllTags()
                    Snackbar.make(findViewById(R.id.splash_container), "Les notifications activées, vous pouvez modifier vos préférences dans les réglages de l'application.", Snackbar.LENGTH_LONG).show()
                }else{
                    PushManager.unregisterAllTags()
                }
            }
            Consts.ONBOARDING_POSITION_CONNECT ->{
                launchFBConnect()
            }
        }

    }

    /**
     * Only the connect tag is handled. The safe call skips hiding when the onboarding container
     * has not been inflated, and the connection form is revealed either way.
     */
    fun action2(view: View){
        when(view.tag){
            Consts.ONBOARDING_POSITION_CONNECT ->{
                findViewById<View>(R.id.splash_onboarding_container)?.visibility = View.GONE
                setupConnectForm()
            }
        }
    }

    /**
     * Launch the registration form
     * @param view
     */
    public fun showRegistrationForm(view: View?){
        // SplashActivity is not finished, so going back from registration returns to this screen.
        val intent: Intent = Intent(applicationContext, RegisterActivity::class.java)
        startActivity(intent)
    }

    /**
     * For Button onClick()
     * @param view
     */
    public fun launchFbConnect(view : View){
        // A public method taking a View can be referenced from a layout onClick attribute; the
        // view itself is unused.
        launchFBConnect()
    }

    /**
     * Binds the connection form inflated from the given stub: login and password recovery.
     */
    inner class ConnectionHolder(stub: ViewStub) : ViewStub.OnInflateListener {
        /**
         * Exposes the outer activity to the listener and runnable classes that receive only the
         * holder.
         */
        val activity: SplashActivity
            get() = this@SplashActivity
        /**
         * Saripaar reads the annotated fields of each controller: the e-mail controller checks
         * userEmail only, and the full controller inherits it at Order 1 and adds userPassword at
         * Order 2.
         */
        val formController = FullFormController()
        val forgotFormController = EmailFormController()
        val formValidator = Validator(formController)
        val forgotFormValidator = Validator(forgotFormController)

        init {
            // Each controller is both the object whose fields are validated and the listener for
            // its own result.
            formValidator.setValidationListener(formController)
            forgotFormValidator.setValidationListener(forgotFormController)
            stub.setOnInflateListener(this)
        }

        /**
         * The click and editor listeners are attached only here, so validation cannot be triggered
         * before the stub is inflated and the lateinit fields are set.
         */
        override fun onInflate(stub: ViewStub?, inflated: View?) {
            // The same EditText is given to both controllers, so e-mail errors from either
            // validator land on the same input layout.
            val userEmail = findViewById(R.id.user_email) as EditText
            formController.userEmail = userEmail
            formController.userPassword = findViewById(R.id.user_password) as EditText
            forgotFormController.userEmail = userEmail
            findViewById<View>(R.id.button_connect).setOnClickListener(ConnectClickListener(this))
            findViewById<View>(R.id.button_forgotten_password).setOnClickListener(ForgottenPasswordClickListener(this))
            (findViewById(R.id.user_password) as EditText).setOnEditorActionListener(PasswordEditorActionListener(this))
        }

        /**
         * runOnUiThread lets the network callbacks call this from any thread; on the UI thread the
         * runnable runs immediately.
         */
        fun showLoader() {
            runOnUiThread(SplashActivityConnectionHolderShowLoaderClosure(this))
        }

        fun hideLoader() {
            runOnUiThread(SplashActivityConnectionHolderHideLoaderClosure(this))
        }

        /**
         * Called before each validation so that errors from a previous attempt do not stay on the
         * fields.
         */
        fun resetErrors() {
            (findViewById(R.id.user_email_input_layout) as TextInputLayout).error = null
            (findViewById(R.id.user_password_input_layout) as TextInputLayout).error = null
        }

        /**
         * Validates the e-mail field and requests a new password.
         */
        open inner class EmailFormController : Validator.ValidationListener {

            @field:[Order(1) Email(messageResId = R.string.form_error_invalid_email)]
            lateinit var userEmail: EditText

            /**
             * Shows the loader and hides the keyboard before the request, and both callbacks hide
             * the loader again. The address is re-read by id from the same view as userEmail.
             */
            override fun onValidationSucceeded() {
                showLoader()
                UiUtils.hideKeyboard(userEmail)
                RestService.with(activity.applicationContext)
                        .forgottenPassword(
                                (activity.findViewById(R.id.user_email) as EditText).text.toString(),
                                object : RestService.SimpleCallbackImpl<LoginMessage>() {
                                    override fun onResponse(loginMessage : LoginMessage?) {
                                        super.onResponse(loginMessage)
                                        hideLoader()
                                        // A null message still hides the loader but shows no
                                        // Snackbar.
                                        if(loginMessage != null){
                                            Snackbar.make(
                                                    activity.findViewById(R.id.splash_container),
                                                    loginMessage.message,
                                                    Snackbar.LENGTH_LONG).show()
                                        }
                                    }

                                    override fun onError(errorMessage: String) {
                                        super.onError(errorMessage)
                                        hideLoader()
                                        Snackbar.make(
                                                activity.findViewById(R.id.splash_container),
                                                errorMessage,
                                                Snackbar.LENGTH_LONG).show()
                                    }
                                }
                        )
            }

            /**
             * A null list throws NullPointerException. Only errors on userEmail are displayed, and
             * errors for any other view are ignored.
             */
            override fun onValidationFailed(errors: List<ValidationError>?) {
                errors!!.forEach { error ->
                    val view = error.view
                    // Joins the messages of every rule that failed for that view into one string.
                    val errorMessage = error.getCollatedErrorMessage(view.context)
                    if (view === userEmail) {
                        (activity.findViewById(R.id.user_email_input_layout) as TextInputLayout)
                                .error = errorMessage
                    }
                }
            }
        }

        /**
         * Validates the e-mail and password fields and logs the user in.
         */
        inner class FullFormController : EmailFormController() {
            /**
             * Requires at least 4 characters: "abc" fails, while "abcd" passes the length rule.
             */
            @field:[Order(2) Password(messageResId = R.string.form_error_invalid_password, min = 4)]
            lateinit var userPassword: EditText

            override fun onValidationSucceeded() {
                showLoader()
                UiUtils.hideKeyboard(userEmail)
                RestService.with(activity.applicationContext)
                        .loginUser(
                                (activity.findViewById(R.id.user_email) as EditText).text.toString(),
                                (activity.findViewById(R.id.user_password) as EditText).text.toString(),
                                object : RestService.SimpleCallbackImpl<User>() {
                                    // Runs without checking user for null. It opens MainActivity,
                                    // syncs push with the stored preference and finishes this
                                    // activity, so the loader is never hidden here.
                                    override fun onResponse(user : User?) {
                                        super.onResponse(user)
                                        activity.startActivity(
                                                Intent(
                                                        activity
                                                                .applicationContext,
                                                        MainActivity::class.java)
                                        )
                                        // Verify & update the synchronisation of Push preferences
                                        val pushAllowed = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                                                .getBoolean(activity.getString(R.string.key_preferences_push), true)
                                        // The default of true enables push when the user never
                                        // changed the onboarding toggle.
                                        PushManager.setPushEnabled(pushAllowed)
                                        activity.finish()
                                    }

                                    override fun onError(errorMessage: String) {
                                        super.onError(errorMessage)
                                        hideLoader()
                                        Snackbar.make(
                                                activity.findViewById(R.id.splash_container),
                                                errorMessage,
                                                Snackbar.LENGTH_LONG).show()
                                    }
                                }
                        )
            }

            /**
             * Each failed view is matched by identity to its own input layout; views that are
             * neither field are ignored.
             */
            override fun onValidationFailed(errors: List<ValidationError>?) {
                errors!!.forEach { error ->
                    val view = error.view
                    val errorMessage = error.getCollatedErrorMessage(view.context)
                    if (view === userEmail) {
                        (activity.findViewById(R.id.user_email_input_layout) as TextInputLayout)
                                .error = errorMessage
                    } else if (view === userPassword) {
                                (activity.findViewById(R.id.user_password_input_layout) as TextInputLayout)
                                        .error = errorMessage
                    }
                }
            }
        }
    }
}
