/*
 * Lets the signed-in user edit their profile: name, nickname, email, password and a cropped avatar
 * image, with an option to link a Facebook account. The avatar flow runs from a chooser dialog to
 * the camera or a file picker, then to UCrop, and ends with the cropped file shown in a circle and
 * encoded as Base64. The nested EditProfileHolder fills the form from the stored user, validates
 * it with Saripaar annotations, and on success sends a User with the Base64 image to the REST
 * service. The activity and the holder share imageB64 and imageCaptureUri, and choosenTask carries
 * the dialog choice across a permission request.
 */
package tv.zenbetix.voicistars.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Password
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.android.tools.ui.view.TypeFaceButton
import com.yalantis.ucrop.UCrop

import jp.wasabeef.glide.transformations.CropCircleTransformation
import java.io.File
import kotlinx.android.synthetic.main.activity_edit_profile.*

import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.model.network.FbResponse
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.PermissionUtils
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class EditProfileActivity : StarsBaseActivity() {

    val TAG = "TAG-" + EditProfileActivity::class.java.simpleName

    override fun getLayoutId(): Int = R.layout.activity_edit_profile

    /**
     * Set only by convertToB64 after a successful crop, and read when the User is built, so it
     * stays null unless a new avatar was cropped in this session.
     */
    private var imageB64: String? = null
    /**
     * Holds the label text of the chosen dialog item, not an index, so it can be compared with
     * string resources after the permission prompt returns.
     */
    private var choosenTask: String? = null

    /**
     * Source image for doCrop: the camera output file, or the picked content URI once the file
     * picker returns.
     */
    var imageCaptureUri: Uri? = null

    /**
     * Creating EditProfileHolder here is what fills the form and wires its buttons, so it must run
     * after the layout is set.
     */
    override fun afterSetContentView() {
        super.afterSetContentView()

        if (StarsAccountHelper.isFbUser()) {
            button_facebook.visibility = View.GONE
        }

        EditProfileHolder(this)

        TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Profile Edit", "profile/edit", "/profile/edit"))
    }

    override fun setupFb() {
        super.setupFb()
        // The Facebook login callback is registered only for users not already signed in with
        // Facebook, which matches hiding the Facebook button for them.
        if (!StarsAccountHelper.isFbUser()) {
            LoginManager.getInstance().registerCallback(callbackManager, SetupFbCallback(this)
            )
        }
    }

    fun pickImage(view: View?) {
        TrackingManager.trackEvent(StarsTrackingContext(applicationContext, "Profile Edit", "profile/edit", "/profile/edit"), "profile/edit", "picture", "", "")

        val items = resources.getStringArray(R.array.photo_choices)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.photo_choose_profile))
        builder.setItems(items, PickImageListener(this, items))
        builder.show()
    }

    /**
     * Unlike cameraIntent, this keeps any existing imageCaptureUri, and reading tempFile creates
     * one if needed, but the pick result later replaces it with the returned URI.
     */
    fun galleryIntent() {
        val intent = Intent()
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile)
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, Consts.KEY_IMAGE_PICK_FILE)
    }

    fun cameraIntent() {
        // Clearing the cached URI makes tempFile build a new timestamped file, so each capture is
        // written to its own file rather than an earlier one.
        imageCaptureUri = null
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile)
        intent.putExtra("return-data", true)
        startActivityForResult(intent, Consts.KEY_IMAGE_TAKE_SHOT)
    }

    /**
     * Lazily creates a timestamped JPEG path in the external storage root, caches it in
     * imageCaptureUri and returns the cached value on later reads until cameraIntent clears it.
     */
    val tempFile: Uri
        get() {
            if (imageCaptureUri == null) {
                imageCaptureUri = Uri.fromFile(File(Environment.getExternalStorageDirectory(),
                        "image_" + System.currentTimeMillis() + ".jpg"))
            }
            return imageCaptureUri!!
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            // Both image sources lead to doCrop, which crops whatever tempFile holds; the picker
            // branch first replaces it with the URI the picker returned.
            if (requestCode == Consts.KEY_IMAGE_TAKE_SHOT) {
                doCrop()
            } else if (requestCode == Consts.KEY_IMAGE_PICK_FILE) {
                imageCaptureUri = data?.data

                doCrop()
            } else if (requestCode == UCrop.REQUEST_CROP) {

                val resultUri = UCrop.getOutput(data!!)

                // Clearing the drawable first stops the old avatar from showing while Glide loads
                // the new crop.
                iv_register_avatar.setImageDrawable(null)

                resultUri?.let {

                    convertToB64(it)
                }

                Glide.with(this)
                        .load(resultUri)
                        .bitmapTransform(CropCircleTransformation(this))
                        .placeholder(R.drawable.ic_add_avatar_empty)
                        .error(R.drawable.ic_add_avatar_empty)
                        .into(iv_register_avatar)
            }


        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(data!!)
            val errorMessage = "Error while cropping : " + cropError?.message
            Snackbar.make(findViewById<FrameLayout>(R.id.register_container), errorMessage, Snackbar.LENGTH_LONG).show()
        }

    }

    /**
     * Reads the whole cropped file into memory and encodes it with NO_WRAP, so the Base64 string
     * has no line breaks and can be sent as one field value.
     */
    fun convertToB64(uri: Uri) {

        val stream = contentResolver.openInputStream(uri)

        val byte = stream.use { it.readBytes() }

        imageB64 = String(Base64.encode(byte, Base64.NO_WRAP))

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Runs after the storage permission prompt and repeats the action the user had picked
            // in the dialog, since PickImageListener skips it when permission is missing.
            PermissionUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (choosenTask == getString(R.string.photo_choose_camera))
                    cameraIntent()
                else if (choosenTask == getString(R.string.photo_choose_file))
                    galleryIntent()
            }
            else -> {
            }
        }
    }

    fun doCrop() {

        // The cropped copy goes to the app cache directory under a timestamped name, so the source
        // image is left as it was.
        val destinationUri = Uri.fromFile(File(cacheDir, "avatar_crop-" + System.currentTimeMillis() + ".jpg"))
        val uCrop = UCrop.of(tempFile, destinationUri)

        // A 5:3 aspect ratio is fixed, so the user cannot crop to any other shape; for example a
        // 1000x600 crop area matches it.
        uCrop.withAspectRatio(5f, 3f).start(this)
    }

    /**
     * Saripaar's Validator(this) scans the annotated fields of this holder, and this holder is
     * also its listener, so the results come back to the two callbacks below.
     */
    class EditProfileHolder(val activity: EditProfileActivity) : Validator.ValidationListener {

        var formValidator: Validator =
                Validator(this).apply {
                    setValidationListener(this@EditProfileHolder)
                }

        @NotEmpty(messageResId = R.string.form_error_invalid_nickname)
        var userNickname: EditText = activity.findViewById<TextInputEditText>(R.id.register_user_nickname)

        @Email(messageResId = R.string.form_error_invalid_email)
        var userEmail: EditText = activity.findViewById<TextInputEditText>(R.id.register_user_email)

        /**
         * The field starts with the text "null" from init; that is four characters, so it meets
         * min = 4 while the password is left unchanged.
         */
        @Password(min = 4, messageResId = R.string.form_error_invalid_password)
        var userPassword: EditText = activity.findViewById<TextInputEditText>(R.id.register_user_password)

        @ConfirmPassword(messageResId = R.string.form_error_password_not_equals)
        var userPasswordConfirm: EditText = activity.findViewById<TextInputEditText>(R.id.register_user_password_confirm)

        /**
         * Clears the message and turns the error area off on all four validated layouts, so old
         * messages do not stay after the next validation.
         */
        fun resetErrors() {
            activity.findViewById<TextInputLayout>(R.id.register_user_nickname_input_layout).error = null
            activity.findViewById<TextInputLayout>(R.id.register_user_nickname_input_layout).isErrorEnabled = false
            activity.findViewById<TextInputLayout>(R.id.register_user_email_input_layout).error = null
            activity.findViewById<TextInputLayout>(R.id.register_user_email_input_layout).isErrorEnabled = false
            activity.findViewById<TextInputLayout>(R.id.register_user_password_input_layout).error = null
            activity.findViewById<TextInputLayout>(R.id.register_user_password_input_layout).isErrorEnabled = false
            activity.findViewById<TextInputLayout>(R.id.register_user_password_confirm_input_layout).error = null
            activity.findViewById<TextInputLayout>(R.id.register_user_password_confirm_input_layout).isErrorEnabled = false
        }

        /**
         * Each error is matched to its layout by comparing view references; an error on any other
         * view sets no message.
         */
        override fun onValidationFailed(list: List<ValidationError>?) {
            for (e in list!!) {
                val failedView = e.view
                val failureMessage = e.getCollatedErrorMessage(failedView.context)
                if (failedView == userEmail) {
                    activity.findViewById<TextInputLayout>(R.id.register_user_email_input_layout).error = failureMessage
                } else if (failedView == userNickname) {
                    activity.findViewById<TextInputLayout>(R.id.register_user_nickname_input_layout).error = failureMessage
                } else if (failedView == userPassword) {
                    activity.findViewById<TextInputLayout>(R.id.register_user_password_input_layout).error = failureMessage
                } else if (failedView == userPasswordConfirm) {
                    activity.findViewById<TextInputLayout>(R.id.register_user_password_confirm_input_layout).error = failureMessage
                }
            }
        }

        /**
         * Hiding the button and showing the progress bar blocks a second submit while the update
         * request is in progress.
         */
        override fun onValidationSucceeded() {
            activity.findViewById<TypeFaceButton>(R.id.button_connect).visibility = View.INVISIBLE
            activity.findViewById<ProgressBar>(R.id.edit_progress).visibility = View.VISIBLE

            TrackingManager.trackEvent(
                    StarsTrackingContext(activity.applicationContext, "Profile Edit", "profile/edit", "/profile/edit"),
                    "profile/edit",
                    "update",
                    "",
                    "")

            val passwordString = activity.findViewById<TextInputEditText>(R.id.register_user_password).text.toString()
            // Arguments are positional, so their order must follow the User constructor; the first
            // and last names are sent without being validated.
            val currentUser = User(
                    activity.findViewById<TextInputEditText>(R.id.register_user_email).text.toString(),
                    // the "null" placeholder means the password is left unchanged
                    if (!TextUtils.isEmpty(passwordString) && !TextUtils.equals("null", passwordString)) {
                        passwordString
                    } else null,
                    activity.findViewById<TextInputEditText>(R.id.register_user_firstname).text.toString(),
                    activity.findViewById<TextInputEditText>(R.id.register_user_lastname).text.toString(),
                    activity.findViewById<TextInputEditText>(R.id.register_user_nickname).text.toString(),
                    activity.imageB64,
                    0,
                    null,
                    "android",
                    true,
                    0,
                    0,
                    0,
                    0)
            val userService = RestService.with(activity)
            userService.updateUser(
                    currentUser,
                    ProfileUpdateCallback(this))
        }

        /**
         * Kotlin runs property initializers and init blocks in declaration order, so all four
         * EditText fields and formValidator are already set when this runs.
         */
        init {
            // The placeholder is set before the watcher is added, so this first setText is not
            // seen by PasswordTextWatcher.
            activity.findViewById<TextInputEditText>(R.id.register_user_password).setText("null")
            activity.findViewById<TextInputEditText>(R.id.register_user_password).addTextChangedListener(
                    PasswordTextWatcher(this))
            val user = StarsAccountHelper.getUserDetails()
            if (user != null) {
                activity.findViewById<TextInputEditText>(R.id.register_user_firstname).setText(user.firstname)
                activity.findViewById<TextInputEditText>(R.id.register_user_lastname).setText(user.lastname)
                activity.findViewById<TextInputEditText>(R.id.register_user_nickname).setText(user.username)
                activity.findViewById<TextInputEditText>(R.id.register_user_email).setText(user.email)

                Glide.with(activity)
                        .load(user.image?.replace("{size}", "320x320"))
                        .bitmapTransform(CropCircleTransformation(activity))
                        .placeholder(R.drawable.ic_add_avatar_empty)
                        .error(R.drawable.ic_add_avatar_empty)
                        .into(activity.findViewById<ImageView>(R.id.iv_register_avatar))
                // The three button listeners are set only when stored user details exist, so with
                // no stored user the buttons have no handlers from this code.
                activity.findViewById<TypeFaceButton>(R.id.button_connect).setOnClickListener(PasswordClearClickListener(this))
                activity.findViewById<TypeFaceButton>(R.id.button_delete).setOnClickListener(DeleteAccountClickListener(this))
                activity.findViewById<TypeFaceButton>(R.id.button_facebook).setOnClickListener(FacebookConnectClickListener(this))
            }
        }
    }

    private class SetupFbSuccessCallback(private val callback: SetupFbCallback) : RestService.SimpleCallbackImpl<FbResponse>() {
        override fun onResponse(response: FbResponse?) {
            super.onResponse(response)
            // On a successful Facebook link the activity returns the edited result code to its
            // caller and closes.
            callback.activity.setResult(Consts.KEY_EDIT_PROFILE_RESULT_EDITED_CODE)
            callback.activity.finish()
        }

        override fun onError(message: String) {
            super.onError(message)
            Snackbar.make(callback.activity.findViewById<FrameLayout>(R.id.register_container),
                    message, Snackbar.LENGTH_LONG).show()
        }

    }


    private class SetupFbCallback(val activity: EditProfileActivity) : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult?) {
            val restService = RestService.with(activity.applicationContext)
            // The Facebook access token from the login result is sent to the server to link the
            // account; the server reply goes to SetupFbSuccessCallback.
            restService.linkFbUser(result?.accessToken?.token!!, SetupFbSuccessCallback(this))
        }

        override fun onCancel() {
            // nothing to do when the login is cancelled
        }

        override fun onError(error: FacebookException?) {
            // The Facebook error message is shown in a Snackbar on the form container.
            Snackbar.make(activity.findViewById<FrameLayout>(R.id.register_container), error?.message!!, Snackbar.LENGTH_LONG).show()
        }

    }


    private class PickImageListener(private val activity: EditProfileActivity,
                                    private val items: Array<String>) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // The choice is stored before checking the permission result, so
            // onRequestPermissionsResult can repeat it if the permission is granted later.
            val result = PermissionUtils.checkPermission(activity)
            // getOrNull returns null for an index outside the items array, and null matches
            // neither label, so the dialog is dismissed.
            activity.choosenTask = items.getOrNull(which)
            if (activity.choosenTask == activity.getString(R.string.photo_choose_camera)) {
                if (result)
                    activity.cameraIntent()
            } else if (activity.choosenTask == activity.getString(R.string.photo_choose_file)) {
                if (result)
                    activity.galleryIntent()
            } else {
                dialog.dismiss()
            }
        }
    }
}
