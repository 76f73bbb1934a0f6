package tv.zenbetix.voicistars.ui.activity

import android.support.design.widget.TextInputLayout
import android.view.View
import android.view.ViewStub
import android.widget.EditText

import com.mobsandgeeks.saripaar.Validator
import com.telsanex.android.tools.ui.view.TypeFaceButton

import tv.zenbetix.voicistars.R

class ConnectionHolder(private val activity: SplashActivity, private val viewStub: ViewStub) : ViewStub.OnInflateListener {

    lateinit var formController: FullFormController
    lateinit var formValidator: Validator
    lateinit var forgotFormController: EmailFormController
    lateinit var forgotFormValidator: Validator

    init {
        viewStub.setOnInflateListener(this)

        formController = FullFormController(this)
        formValidator = Validator(formController).apply { setValidationListener(formController) }

        forgotFormController = EmailFormController(this)
        forgotFormValidator = Validator(forgotFormController).apply { setValidationListener(forgotFormController) }
    }

    // Binds the form fields and listeners once the connection form stub is inflated
    override fun onInflate(stub: ViewStub?, view: View?) {
        formController.setUserEmail(activity.findViewById(R.id.user_email) as EditText)
        formController.setUserPassword(activity.findViewById(R.id.user_password) as EditText)

        forgotFormController.setUserEmail(activity.findViewById(R.id.user_email) as EditText)

        val connectButton = activity.findViewById(R.id.button_connect) as TypeFaceButton
        connectButton.setOnClickListener(SplashActivityConnectionHolderOnInflateClosure(this))

        val forgottenPasswordButton = activity.findViewById(R.id.button_forgotten_password) as TypeFaceButton
        forgottenPasswordButton.setOnClickListener(SplashActivityConnectionHolderOnInflateClosure2(this))

        val userPassword = activity.findViewById(R.id.user_password) as EditText
        userPassword.setOnEditorActionListener(SplashActivityConnectionHolderOnInflateClosure3(this))
    }

    fun resetErrors() {
        (activity.findViewById(R.id.user_email_input_layout) as TextInputLayout).setError(null);
        (activity.findViewById(R.id.user_email_input_layout) as TextInputLayout).setErrorEnabled(false);
        (activity.findViewById(R.id.user_password_input_layout) as TextInputLayout).setError(null);
        (activity.findViewById(R.id.user_password_input_layout) as TextInputLayout).setErrorEnabled(false);
    }

    fun showLoader() {
        activity.runOnUiThread(SplashActivityConnectionHolderShowLoaderClosure(this))
    }

    fun hideLoader() {
        activity.runOnUiThread(SplashActivityConnectionHolderHideLoaderClosure(this))
    }
}
